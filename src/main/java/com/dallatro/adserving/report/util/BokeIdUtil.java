package com.dallatro.adserving.report.util;

import android.content.Context;

public class BokeIdUtil {

    private static final String ADSENSE_ID_KEY = "BOKE_ADSENSE_ID";

    /**
     * The build's adsense id from the manifest, 0 when it is absent, not a number, or there is
     * no context.
     */
    public static int getAdsenseId(Context context) {
        try {
            return Integer.parseInt(AppUtil.getMetaData(context, ADSENSE_ID_KEY));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
