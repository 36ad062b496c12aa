package com.dallatro.adserving.report.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.dallatro.adserving.report.core.listener.PermissionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Asks for runtime permissions and answers each request's listener, found by its request code,
 * once the activity hands the result on.
 */
public class PermissionUtil {

    private static final HashMap<Integer, PermissionListener> listeners = new HashMap<>();

    public static boolean hasPermission(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermission(Activity activity, int requestCode, PermissionListener listener, String... permissions) {
        synchronized (listeners) {
            listeners.put(requestCode, listener);
        }
        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * Answers the listener of requestCode once: granted when every permission was granted, else
     * denied with the ones refused (none when the request was cancelled and the arrays are
     * empty). Results of requests made elsewhere are ignored.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionListener listener;
        synchronized (listeners) {
            listener = listeners.remove(requestCode);
        }
        if (listener == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (permissions.length > 0 && denied.isEmpty()) {
            listener.onPermissionGranted(permissions);
        } else {
            listener.onPermissionDenied(denied.toArray(new String[0]));
        }
    }
}
