package com.dallatro.daimeng;

import static org.junit.Assert.fail;

import android.app.Activity;

import com.dallatro.reportserver.ReportServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/**
 * Runs the report-server stand-in on the manifest's address and reads what it got since the test
 * began. The SDK keeps static state across tests, so each test launches the activity it needs.
 */
public abstract class ServerTestBase {

    private int mark;

    @BeforeClass
    public static void startServer() throws Exception {
        ReportServer.start();
    }

    @Before
    public void markServer() {
        mark = ReportServer.received.size();
    }

    static <T extends Activity> T launch(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    /** Waits for the first body the server got on base + kind since the test began that matches; a report is read unsigned. */
    private JSONObject await(String base, String kind, Predicate<JSONObject> matches) throws Exception {
        JSONObject[] found = new JSONObject[1];
        waitFor(kind + " on " + base, () -> {
            List<String> all = new ArrayList<>(ReportServer.received);
            for (String line : all.subList(Math.min(mark, all.size()), all.size())) {
                String path = line.substring(0, line.indexOf(' '));
                if (!path.startsWith(base + "/") || !path.endsWith(kind)) continue;
                JSONObject body = new JSONObject(line.substring(path.length() + 1));
                if (kind.equals("/report")) body = new JSONObject(body.getString("msg"));
                if (matches.test(body)) {
                    found[0] = body;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    JSONObject awaitReport(String base, Predicate<JSONObject> matches) throws Exception {
        return await(base, "/report", matches);
    }

    /** Waits for the first log entry on server path base whose content holds content. */
    JSONObject awaitLog(String base, String content) throws Exception {
        return await(base, "/log", entry -> entry.optString("content").contains(content));
    }

    /** Waits for a log line under tag that equals message. */
    static void awaitLogcat(String tag, String message) throws Exception {
        waitFor(tag + ": " + message, () -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (item.msg.equals(message)) return true;
            }
            return false;
        });
    }
}
