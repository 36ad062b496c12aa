/*
 * Stand-in for ByteDance's AppLog analytics SDK, which the registry does not serve. init keeps the
 * config and writes it as one log line under the tag "AppLog"; events are written by
 * GameReportHelper through event().
 */
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

public class AppLog {

    private static InitConfig config;
    private static boolean enableLog;

    public static void setEnableLog(boolean enableLog) {
        AppLog.enableLog = enableLog;
    }

    public static void init(Context context, InitConfig config) {
        AppLog.config = config;
        Log.i("AppLog", "init appId=" + config.appId + " channel=" + config.channel + " uriConfig=" + config.uriConfig
                + " enablePlay=" + config.enablePlay + " enableLog=" + enableLog);
    }

    static void event(String name, Object... values) {
        StringBuilder line = new StringBuilder(name).append(" appId=").append(config == null ? null : config.appId);
        for (Object value : values) {
            line.append(' ').append(value);
        }
        Log.i("AppLog", line.toString());
    }
}
