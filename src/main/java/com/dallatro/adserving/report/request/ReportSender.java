package com.dallatro.adserving.report.request;

import com.dallatro.adserving.report.util.Logger;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Posts the SDK's log entries to the report server's log (of the mode set when the entry is
 * made), one at a time in the order given, on a thread of its own. It never throws: a lost entry
 * is only logged.
 */
public class ReportSender {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "reportLogThread");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void sendLog(int level, String content, HashMap<String, Object> params) {
        send(level, null, content, params, null);
    }

    /**
     * id names the message the entry is about: its uniqueId, timestamp or createTime.
     */
    public static void sendMsgLog(int level, int msgType, String content, HashMap<String, Object> params, Object id) {
        send(level, msgType, content, params, id);
    }

    private static void send(int level, Integer msgType, String content, HashMap<String, Object> params, Object id) {
        try {
            final String url = ReportRequester.getUrl("/log");
            final String entry = new JSONObject()
                    .put("level", level)
                    .put("msgType", msgType)
                    .put("content", content)
                    .put("params", params == null ? null : new JSONObject(params))
                    .put("id", id)
                    .toString();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        ReportRequester.request(url, entry);
                    } catch (Exception e) {
                        Logger.debug("sendLog error. msg: " + e.getLocalizedMessage());
                    }
                }
            });
        } catch (Exception e) {
            Logger.error("sendLog error. msg: " + e.getLocalizedMessage());
        }
    }
}
