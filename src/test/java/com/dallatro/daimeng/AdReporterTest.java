package com.dallatro.daimeng;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.dallatro.adserving.report.core.cache.CacheHelper;
import com.dallatro.adserving.report.core.constant.ReportLevel;
import com.dallatro.adserving.report.core.listener.BokeRequestListener;
import com.dallatro.adserving.report.main.AdReporter;
import com.dallatro.adserving.report.request.model.MsgType;
import com.dallatro.adserving.report.request.model.ReportMsg;
import com.dallatro.adserving.report.request.model.base.BaseMsg;
import com.dallatro.adserving.report.request.model.body.CustomEventMsg;
import com.dallatro.reportserver.ReportServer;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class AdReporterTest extends ServerTestBase {

    @After
    public void restore() throws Exception {
        System.clearProperty("oaid");
        ReportServer.start();
    }

    /**
     * Reaches the package's mutable manifest metadata through Robolectric's package-manager
     * shadow, so a test can change BOKE_ADSENSE_ID after launch and have the SDK's next check see
     * it.
     */
    private static Bundle manifestMetaData() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.dallatro.daimeng").applicationInfo.metaData;
    }

    /**
     * getDeviceIds2 answers through a callback, and the array lets the lambda store that answer.
     * The value is read as soon as the call returns, so this gives null unless the callback ran
     * before then.
     */
    private static String deviceIds() {
        String[] ids = new String[1];
        AdReporter.getDeviceIds2(answer -> ids[0] = answer);
        return ids[0];
    }

    /**
     * Message types are compared by enum ordinal because the server body carries msgType as a
     * number; the adid is read from the nested body.
     */
    private static boolean isBody(JSONObject msg, MsgType type, int adid) {
        return msg.optInt("msgType") == type.ordinal() && msg.optJSONObject("body").optInt("adid") == adid;
    }

    @Test
    public void customEventAndEffectiveUserReachTheServer() throws Exception {
        launch(AppActivity.class);

        AdReporter.reportCustomEvent(801, "level up");
        AdReporter.reportEffectiveUser(802);

        // Each report is awaited on its own, so the two may reach the server in either order.
        JSONObject event = awaitReport("/release", msg -> isBody(msg, MsgType.CustomEventMsgType, 801));
        assertEquals("level up", event.getJSONObject("body").getString("content"));
        awaitReport("/release", msg -> isBody(msg, MsgType.EffectiveUserMsgType, 802));
    }

    /**
     * Init must run a second time while a message is still waiting on the report thread, and that
     * message must not be lost.
     */
    @Test
    public void aMessageStillQueuedWhenInitRunsAgainIsSent() throws Exception {
        launch(AppActivity.class);
        // Waiting for the activation report shows the first init has finished before the report
        // thread is blocked.
        awaitReport("/release", msg -> msg.optInt("msgType") == MsgType.DeviceActivateMsgType.ordinal());
        // Holds the report thread, so the event waits in the queue while init runs again.
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // Finds the report thread by name and posts a blocking task to its looper. The test relies
        // on that thread being a HandlerThread.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("reportHandlerThread")) {
                new Handler(((HandlerThread) thread).getLooper()).post(() -> {
                    held.countDown();
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                });
            }
        }
        // Once held is counted down, the blocking task is running, so the next report can only
        // queue behind it.
        held.await();

        AdReporter.reportCustomEvent(808, "queued");
        launch(AppActivity.class);
        // Lets the report thread go only after the second launch, so the queued event is sent
        // after init has run again.
        release.countDown();

        awaitReport("/release", msg -> isBody(msg, MsgType.CustomEventMsgType, 808));
    }

    @Test
    public void reportLogSendsTheParamsAtReportParamsErrorLevel() throws Exception {
        launch(AppActivity.class);

        // reportLog sends its text as a log entry on the release path, not as a report.
        AdReporter.reportLog("bad params 803");

        JSONObject entry = awaitLog("/release", "bad params 803");
        assertEquals(ReportLevel.REPORT_PARAMS_ERROR.ordinal(), entry.getInt("level"));
        // The log entry's params carry the projectId of 3 that launch set up.
        assertEquals(3, entry.getJSONObject("params").getInt("projectId"));
    }

    @Test
    public void getDeviceIds2AnswersTheIdsOnlyWhenTheOaidServiceSupportsThem() throws Exception {
        // The OAID answer follows this system property. Each launch waits until the params hold
        // "support", which shows the lookup that init starts has finished.
        System.setProperty("oaid", "oaid-ids");
        launch(AppActivity.class);
        waitFor("the OAID lookup", () -> AdReporter.getParams().containsKey("support"));
        assertEquals("{\"support\":true,\"OAID\":\"oaid-ids\"}", deviceIds());

        System.clearProperty("oaid");
        launch(AppActivity.class);
        waitFor("the OAID lookup", () -> AdReporter.getParams().containsKey("support"));
        // With the property cleared the lookup is unsupported, and getDeviceIds2 answers the empty
        // string rather than JSON.
        assertEquals("", deviceIds());

        // Without params, as before init, the OAID service is asked directly.
        AdReporter.getParams().clear();
        System.setProperty("oaid", "oaid-direct");
        assertEquals("{\"support\":true,\"OAID\":\"oaid-direct\"}", deviceIds());
    }

    @Test
    public void getAdsenseIdIsTheManifestsSetting() {
        launch(AppActivity.class);
        // 12 is the manifest's BOKE_ADSENSE_ID; the activation report in AppActivityTest carries
        // the same value.
        assertEquals(12, AdReporter.getAdsenseId());
    }

    @Test
    public void requestApkUrlChecksProjectIdAndAdsenseIdBeforeAsking() {
        launch(AppActivity.class);
        List<String> answers = new ArrayList<>();
        BokeRequestListener listener = new BokeRequestListener() {
            @Override
            public void onSuccess(String url) {
                answers.add(url);
            }

            @Override
            public void onFail(int ret, String msg) {
                answers.add(ret + " " + msg);
            }
        };

        // A projectId of 0 fails the first check. Restoring 3 and then zeroing the adsense id
        // makes the second request fail on the next check instead.
        AdReporter.getParams().put("projectId", 0);
        AdReporter.requestApkUrl(listener);
        AdReporter.getParams().put("projectId", 3);
        manifestMetaData().putInt("BOKE_ADSENSE_ID", 0);
        AdReporter.requestApkUrl(listener);

        // Asserted right after the two calls, so both failures must be answered before
        // requestApkUrl returns, with ret -2 and no request to the server.
        assertEquals(Arrays.asList("-2 projectId error", "-2 adsenseId error"), answers);
    }

    @Test
    public void aSendThatCannotConnectIsCachedAndResentByTheCacheThread() throws Exception {
        launch(AppActivity.class);
        awaitReport("/release", msg -> msg.optInt("msgType") == MsgType.DeviceActivateMsgType.ordinal());

        // With the server down, the send cannot connect, and the message goes into the cache;
        // selectActiveSlot then counts 1.
        ReportServer.stop();
        AdReporter.reportCustomEvent(804, "offline");
        waitFor("the failed send to be cached", () -> CacheHelper.selectActiveSlot() == 1);
        ReportServer.start();

        // The cache thread sleeps between rounds; end it, as a new start of the app would, and the
        // next report starts a fresh one.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Threads are matched by class name and joined, so no cache thread is left running
            // before the next report starts a fresh one.
            if (thread.getClass().getName().endsWith("AdReporter$CacheReportThread")) {
                thread.interrupt();
                thread.join();
            }
        }
        AdReporter.reportEffectiveUser(805);

        awaitReport("/release", msg -> isBody(msg, MsgType.CustomEventMsgType, 804));
        // A count of 0 after the resend shows that a message sent successfully is taken out of the
        // cache.
        waitFor("the resent message to leave the cache", () -> CacheHelper.selectActiveSlot() == 0);
    }

    @Test
    public void refusalsThatNoRetryCanPassAreNotCached() throws Exception {
        launch(AppActivity.class);
        awaitReport("/release", msg -> msg.optInt("msgType") == MsgType.DeviceActivateMsgType.ordinal());

        // An adsense id of 0 makes the send come back refused with ret 1, which the SDK logs to
        // the release log path.
        manifestMetaData().putInt("BOKE_ADSENSE_ID", 0);
        AdReporter.reportCustomEvent(806, "no ads id");
        awaitLog("/release", "reportCustomEventMsg onFail. ret:1 msg:ads id is 0.");

        // A server that already has the account.
        ReportServer.stop();
        List<String> logs = Collections.synchronizedList(new ArrayList<>());
        // Binds the server's port with a plain HttpServer that answers every request with ret 100,
        // and keeps each request body so the SDK's own failure log can be found.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", ReportServer.PORT), 0);
        server.createContext("/", exchange -> {
            logs.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = "{\"ret\":100,\"msg\":\"account registered\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            AdReporter.reportAccountRegister(807);
            // The list is copied before it is read, because the server thread can add to it during
            // the check.
            waitFor("the refusal", () -> new ArrayList<>(logs).toString().contains("reportAccountActivateMsg onFail. ret:100"));
        } finally {
            server.stop(0);
        }

        // Neither the ret 1 nor the ret 100 refusal was cached, so the cache is still empty.
        assertEquals(0, CacheHelper.selectActiveSlot());
    }

    @Test
    public void cacheKeepsMessagesOldestFirstUntilRemoved() throws Exception {
        launch(AppActivity.class);
        awaitReport("/release", msg -> msg.optInt("msgType") == MsgType.DeviceActivateMsgType.ordinal());
        ReportMsg first = new ReportMsg().setMsgType(MsgType.CustomEventMsgType.ordinal()).setAdsenseId(12)
                .setBaseMsg(new BaseMsg()).setBody(new CustomEventMsg(1, "first"));
        ReportMsg second = new ReportMsg().setMsgType(MsgType.CustomEventMsgType.ordinal()).setAdsenseId(12)
                .setBaseMsg(new BaseMsg()).setBody(new CustomEventMsg(2, "second"));

        CacheHelper.saveRequestMsg(first);
        CacheHelper.saveRequestMsg(second);
        // getRequestMsg answers the oldest saved message, matched here by its signed form, and
        // gives its name from the body type.
        ReportMsg oldest = CacheHelper.getRequestMsg();
        assertEquals(first.getSignedMsg(), oldest.getSignedMsg());
        assertEquals("CustomEventMsg", oldest.getMsgName());
        CacheHelper.removeRequestMsg(oldest);

        // Taking out the first message leaves one in the cache, and the second is now the oldest.
        assertEquals(1, CacheHelper.selectActiveSlot());
        assertEquals(second.getSignedMsg(), CacheHelper.getRequestMsg().getSignedMsg());
    }
}
