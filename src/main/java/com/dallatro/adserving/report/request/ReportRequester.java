package com.dallatro.adserving.report.request;

import com.dallatro.adserving.report.core.config.ReportConfig;
import com.dallatro.adserving.report.core.constant.ErrorCode;
import com.dallatro.adserving.report.core.listener.BokeRequestListener;
import com.dallatro.adserving.report.core.listener.ReportCallback;
import com.dallatro.adserving.report.request.model.ReportMsg;
import com.dallatro.adserving.report.util.AppUtil;
import com.dallatro.adserving.report.util.Logger;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Talks to the report server, whose address is a manifest setting: BOKE_REPORT_URL, or
 * BOKE_REPORT_TEST_URL in server mode. Every reply is JSON with ret (0 for success) and msg.
 */
public class ReportRequester {

    private static final String URL_KEY = "BOKE_REPORT_URL";
    private static final String TEST_URL_KEY = "BOKE_REPORT_TEST_URL";

    /**
     * The report server's address for path, in the mode set at the time of the call.
     */
    static String getUrl(String path) {
        return AppUtil.getMetaData(ReportConfig.serverMode ? TEST_URL_KEY : URL_KEY) + path;
    }

    /**
     * POSTs body to url, or GETs url when body is null, and returns the server's JSON reply.
     */
    static JSONObject request(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        try {
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Sends the signed message on the caller's thread and answers the callback once; no
     * connection or an unreadable reply gives REQUEST_ERROR.
     */
    public static void sendMsg(ReportMsg reportMsg, ReportCallback callback) {
        JSONObject reply;
        try {
            reply = request(getUrl("/report"), reportMsg.getSignedMsg());
        } catch (Exception e) {
            Logger.error("sendMsg error. msg: " + e.getLocalizedMessage());
            callback.onFail(ErrorCode.REQUEST_ERROR.getCode(), ErrorCode.REQUEST_ERROR.getMessage());
            return;
        }
        int ret = reply.optInt("ret", ErrorCode.REQUEST_ERROR.getCode());
        if (ret == 0) {
            callback.onSuccess();
        } else {
            callback.onFail(ret, reply.optString("msg"));
        }
    }

    /**
     * Asks on a worker thread for the APK download URL of the project and adsense id.
     */
    public static void requestApkUrl(final int projectId, final int adsenseId, final BokeRequestListener listener) {
        request("/apkurl?projectId=" + projectId + "&adsenseId=" + adsenseId, null, "url", listener);
    }

    /**
     * Posts the signed message on a worker thread and hands the whole reply to the listener.
     */
    public static void requestMsg(ReportMsg reportMsg, BokeRequestListener listener) {
        request("/report", reportMsg.getSignedMsg(), null, listener);
    }

    private static void request(String path, final String body, final String resultKey, final BokeRequestListener listener) {
        final String url = getUrl(path);
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply;
                try {
                    reply = request(url, body);
                } catch (Exception e) {
                    Logger.error("request " + url + " error. msg: " + e.getLocalizedMessage());
                    listener.onFail(ErrorCode.REQUEST_ERROR.getCode(), ErrorCode.REQUEST_ERROR.getMessage());
                    return;
                }
                int ret = reply.optInt("ret", ErrorCode.REQUEST_ERROR.getCode());
                if (ret == 0) {
                    listener.onSuccess(resultKey == null ? reply.toString() : reply.optString(resultKey));
                } else {
                    listener.onFail(ret, reply.optString("msg"));
                }
            }
        }).start();
    }
}
