/*
 * Every public getter sends its lookup through orEmpty, which turns both a null result and any
 * thrown Exception into an empty string, so callers need no null or permission checks of their
 * own.
 */
package com.dallatro.adserving.report.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * The device's facts. Each answer is "" rather than null where a value is unknown or its
 * permission is missing.
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class DeviceUtil {

    private interface Lookup {
        String get() throws Exception;
    }

    // Catches Exception only, so a missing permission (SecurityException), an absent system
    // service (a null cast, then NullPointerException) and an index error all end as an empty
    // string.
    private static String orEmpty(Lookup lookup) {
        try {
            String value = lookup.get();
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getBrand() {
        return orEmpty(() -> Build.BRAND);
    }

    public static String getModel() {
        return orEmpty(() -> Build.MODEL);
    }

    public static String getOsVersion() {
        return orEmpty(() -> Build.VERSION.RELEASE);
    }

    public static String getCpuAbi() {
        // The first entry is the device's preferred ABI; an empty array throws and yields an empty
        // string.
        return orEmpty(() -> Build.SUPPORTED_ABIS[0]);
    }

    public static String getAndroidId(Context context) {
        return orEmpty(() -> Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public static String getImei(Context context) {
        // Without the needed phone permission the call throws SecurityException, which orEmpty
        // absorbs.
        return orEmpty(() -> getTelephonyManager(context).getImei());
    }

    public static String getImsi(Context context) {
        return orEmpty(() -> getTelephonyManager(context).getSubscriberId());
    }

    public static String getWifiMac(Context context) {
        return orEmpty(() -> ((WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress());
    }

    public static String getMacAddress(Context context) {
        // Same value as getWifiMac; only the Wi-Fi interface is consulted.
        return getWifiMac(context);
    }

    public static String getAppVersion(Context context) {
        // versionName is null when the manifest sets none, and a failed lookup throws; both cases
        // come back empty.
        return orEmpty(() -> context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
