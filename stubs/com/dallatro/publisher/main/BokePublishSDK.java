/*
 * Stand-in for the publish/login SDK, a sign-in service that cannot be had here. init keeps its
 * arguments; login answers failure (code 1, "not initialized") before init, and afterwards success
 * with an auth code made from the app key, so each key gives its own code.
 */
package com.dallatro.publisher.main;

import android.app.Activity;
import android.content.Context;

import com.dallatro.publisher.core.callback.BokeLoginListener;
import com.dallatro.publisher.core.config.PublishSdkConfig;

public class BokePublishSDK {

    private static String appKey;
    private static String channel;
    private static PublishSdkConfig config;

    public static void init(Context context, PublishSdkConfig config, String appKey, String channel) {
        BokePublishSDK.config = config;
        BokePublishSDK.appKey = appKey;
        BokePublishSDK.channel = channel;
    }

    public static void login(Activity activity, BokeLoginListener listener) {
        if (appKey == null) {
            listener.onFailed(1, "not initialized");
            return;
        }
        listener.onSuccess(Integer.toHexString(appKey.hashCode()));
    }
}
