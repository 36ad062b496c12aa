/*
 * Static facade for the host app: setup through init, account register, login and payment reports
 * keyed by adid, a request for an APK download URL, and the relay of permission results.
 */
package com.dallatro.adserving.report.main;

import android.app.Activity;
import android.content.Context;

import com.dallatro.adserving.report.core.config.AdservingSdkConfig;
import com.dallatro.adserving.report.core.listener.BokeRequestListener;
import com.dallatro.adserving.report.util.PermissionUtil;

/**
 * The report SDK's entry points for the game's activities; each hands straight on to AdReporter.
 */
public class BokeAdservingSDK {

    public static void init(Context context, AdservingSdkConfig sdkConfig, int projectId, String appVersion) {
        AdReporter.init(context, sdkConfig, projectId, appVersion);
    }

    public static void reportAccountRegister(int adid) {
        AdReporter.reportAccountRegister(adid);
    }

    public static void reportAccountLogin(int adid) {
        AdReporter.reportAccountLogin(adid);
    }

    public static void reportAccountInfull(int adid, int amount, int level) {
        // The payment time is fixed here as the current epoch milliseconds in decimal text, so a
        // report carries the time of the call, not the time of the send.
        AdReporter.reportAccountInfull(adid, amount, level, String.valueOf(System.currentTimeMillis()));
    }

    public static void getBokeAdsenseApkUrl(BokeRequestListener requestListener) {
        AdReporter.requestApkUrl(requestListener);
    }

    /**
     * The host activity must forward its own onRequestPermissionsResult here; this call goes to
     * PermissionUtil rather than AdReporter.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtil.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
