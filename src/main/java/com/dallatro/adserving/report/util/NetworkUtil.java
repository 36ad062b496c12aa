/*
 * Answers connectivity questions from ConnectivityManager and the network interface list without
 * ever throwing: failures come back as false or an empty string.
 */
package com.dallatro.adserving.report.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkUtil {

    /**
     * null when the service is missing or the call throws, for example without the network-state
     * permission; both public callers treat null as no network.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // isConnected leaves out a network that is still connecting.
        return info != null && info.isConnected();
    }

    /**
     * "WIFI", "MOBILE" and so on, or "" without a network.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info == null || info.getTypeName() == null ? "" : info.getTypeName();
    }

    /**
     * The device's first IPv4 address outside loopback, or "".
     */
    public static String getIp(Context context) {
        try {
            // getNetworkInterfaces returns null when there are no interfaces, which makes
            // Collections.list throw; that is logged and an empty string is returned. The first
            // match follows the system's interface order, and IPv6 addresses are skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("getIp error. msg: " + e.getLocalizedMessage());
        }
        return "";
    }
}
