/*
 * Stand-in for the maker's report server, which cannot be had here: a small HTTP server on this
 * machine, at 127.0.0.1:18086 where the shipped manifest points the SDK (path /release, or /test in
 * server mode). Under either path:
 *   .../report   checks the message's MD5 signature (SIGN_ERROR on a mismatch), refuses adsenseId 0
 *                with ret 1 "ads id is 0", and answers ret 0 otherwise;
 *   .../apkurl   answers an APK URL made from the projectId and adsenseId asked for;
 *   .../log      takes one log entry.
 * Each request is printed with the path it came on, and kept in received for a test to read.
 */
package com.dallatro.reportserver;

import com.dallatro.adserving.report.core.constant.ErrorCode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportServer {

    public static final int PORT = 18086;
    public static final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/", ReportServer::handle);
            server.start();
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String line = exchange.getRequestURI() + " " + body;
        received.add(line);
        System.out.println("[report server] " + line);
        String reply;
        try {
            reply = answer(exchange.getRequestURI(), body);
        } catch (Exception e) {
            reply = "{\"ret\":1,\"msg\":\"bad request\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String answer(URI uri, String body) throws Exception {
        String path = uri.getPath();
        if (path.endsWith("/apkurl")) {
            String projectId = "", adsenseId = "";
            for (String pair : uri.getQuery().split("&")) {
                String[] nameValue = pair.split("=", 2);
                if (nameValue[0].equals("projectId")) projectId = nameValue[1];
                if (nameValue[0].equals("adsenseId")) adsenseId = nameValue[1];
            }
            return new JSONObject().put("ret", 0)
                    .put("url", "http://127.0.0.1:" + PORT + "/apk/" + projectId + "/" + adsenseId + "/game.apk").toString();
        }
        if (path.endsWith("/report")) {
            JSONObject signed = new JSONObject(body);
            String msg = signed.getString("msg");
            byte[] digest = MessageDigest.getInstance("MD5").digest(msg.getBytes(StandardCharsets.UTF_8));
            if (!String.format("%032x", new BigInteger(1, digest)).equals(signed.optString("sign"))) {
                return reply(ErrorCode.SIGN_ERROR.getCode(), ErrorCode.SIGN_ERROR.getMessage());
            }
            if (new JSONObject(msg).optInt("adsenseId") == 0) {
                return reply(1, "ads id is 0");
            }
        }
        return reply(0, "ok");
    }

    private static String reply(int ret, String msg) throws Exception {
        return new JSONObject().put("ret", ret).put("msg", msg).toString();
    }
}
