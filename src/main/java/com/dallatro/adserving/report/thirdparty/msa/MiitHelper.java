package com.dallatro.adserving.report.thirdparty.msa;

import android.content.Context;

import androidx.annotation.NonNull;

import com.oaid.OaidService;

import org.json.JSONObject;

/**
 * Asks the phone's OAID service for the device's ids and hands them on as JSON text, such as
 * {"support":true,"OAID":"…"} or {"support":false}.
 */
public class MiitHelper {

    public interface AppIdsUpdater {
        void OnIdsAvalid(@NonNull String ids);
    }

    private final AppIdsUpdater appIdsUpdater;

    public MiitHelper(AppIdsUpdater appIdsUpdater) {
        this.appIdsUpdater = appIdsUpdater;
    }

    /**
     * Calls OnIdsAvalid exactly once, with "" when the answer cannot be written.
     */
    public void getDeviceIds(Context context) {
        OaidService.requestOaid(context, new OaidService.Listener() {
            @Override
            public void onAnswer(boolean supported, String oaid) {
                String ids = "";
                try {
                    JSONObject json = new JSONObject().put("support", supported);
                    if (supported) {
                        json.put("OAID", oaid);
                    }
                    ids = json.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (appIdsUpdater != null) {
                    appIdsUpdater.OnIdsAvalid(ids);
                }
            }
        });
    }
}
