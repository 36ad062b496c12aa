package com.dallatro.adserving.report.util;

import android.util.Log;

/**
 * The SDK's log, written under one tag while it is enabled (off until init's config turns it on).
 */
public class Logger {
    private static final String TAG = "AdservingSDK";
    private static boolean enabled;

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static void debug(String msg) {
        if (enabled) Log.d(TAG, msg);
    }

    public static void info(String msg) {
        if (enabled) Log.i(TAG, msg);
    }

    public static void error(String msg) {
        if (enabled) Log.e(TAG, msg);
    }
}
