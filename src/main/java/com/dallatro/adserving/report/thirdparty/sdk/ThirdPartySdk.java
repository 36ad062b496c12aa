package com.dallatro.adserving.report.thirdparty.sdk;

import android.content.Context;

import com.oaid.OaidService;

/**
 * Readies the outside services that the SDK asks: the phone's OAID service.
 */
public class ThirdPartySdk {
    public static void init(Context context) {
        OaidService.init(context);
    }
}
