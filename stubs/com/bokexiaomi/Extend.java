/*
 * Stand-in for the channel SDK's extension entry, which cannot be had here. Function 0 answers the
 * CPS id, which this stand-in reads from the manifest setting BOKE_CPS_ID; other functions answer "".
 */
package com.bokexiaomi;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Extend {

    private static final Extend instance = new Extend();

    public static Extend getInstance() {
        return instance;
    }

    public String callFunction(Activity activity, int function) {
        try {
            Bundle metaData = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return function == 0 ? String.valueOf(metaData.get("BOKE_CPS_ID")) : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
