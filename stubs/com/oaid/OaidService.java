/*
 * Stand-in for the phone's OAID service (the handset's advertising-id provider), which cannot be
 * had here. Once readied, it answers the OAID given by this machine's system property "oaid", or
 * that the device does not support it when the property is unset.
 */
package com.oaid;

import android.content.Context;

public class OaidService {

    public interface Listener {
        void onAnswer(boolean supported, String oaid);
    }

    private static boolean ready;

    public static void init(Context context) {
        ready = context != null;
    }

    public static void requestOaid(Context context, Listener listener) {
        String oaid = System.getProperty("oaid", "");
        boolean supported = ready && context != null && !oaid.isEmpty();
        listener.onAnswer(supported, supported ? oaid : "");
    }
}
