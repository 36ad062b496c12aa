/*
 * Stand-in for AppLog's game events (AppLog is not served by the registry): each event is one
 * AppLog log line with all its values in order.
 */
package com.bytedance.applog;

public class GameReportHelper {

    public static void onEventRegister(String method, boolean isSuccess) {
        AppLog.event("register", method, isSuccess);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        AppLog.event("purchase", contentType, contentName, contentId, contentNumber, paymentChannel, currency,
                isSuccess, currencyAmount);
    }

    public static void onEventLogin(String method, boolean isSuccess) {
        AppLog.event("log_in", method, isSuccess);
    }
}
