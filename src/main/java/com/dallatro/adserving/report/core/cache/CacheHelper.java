/*
 * Persists SDK state in one private SharedPreferences file under three keys. The failed-message
 * queue is a JSON array of strings held in a single preference and rewritten whole on every
 * change, so its methods are synchronized to keep concurrent read-modify-write cycles from losing
 * entries. getRequestMsg only peeks at the oldest entry; it stays queued until removeRequestMsg
 * drops it by uniqueId. The device message and IMEI are single-value reads and writes made without
 * the lock.
 */
package com.dallatro.adserving.report.core.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.dallatro.adserving.report.main.AdReporter;
import com.dallatro.adserving.report.request.model.ReportMsg;
import com.dallatro.adserving.report.request.model.body.DeviceActivateMsg;
import com.dallatro.adserving.report.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the SDK keeps across starts, in the app's SharedPreferences: messages whose send failed
 * (oldest first, as their unsigned JSON), the device's DeviceActivateMsg and the last known IMEI.
 */
public class CacheHelper {

    private static final String PREFS_NAME = "adserving_report_cache";
    private static final String REQUEST_MSGS_KEY = "requestMsgs";
    private static final String DEVICE_ACTIVATE_MSG_KEY = "deviceActivateMsg";
    private static final String IMEI_KEY = "imei";

    /**
     * Each call fetches AdReporter's context afresh, so every method here needs that context to be
     * available when it runs.
     */
    private static SharedPreferences getPrefs() {
        return AdReporter.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static JSONArray getRequestMsgs() throws Exception {
        // A queue that was never written reads as an empty array. Stored text that does not parse
        // throws, and each caller catches it, so the queue then counts as 0, yields null and drops
        // new saves.
        return new JSONArray(getPrefs().getString(REQUEST_MSGS_KEY, "[]"));
    }

    public static synchronized void saveRequestMsg(ReportMsg reportMsg) {
        try {
            // Each entry is a string of unsigned JSON, not a nested object, so it is parsed again
            // on read; put appends, which keeps index 0 the oldest.
            JSONArray msgs = getRequestMsgs().put(reportMsg.getUnsignedMsg());
            // commit writes synchronously, so the file is current before the lock is released.
            getPrefs().edit().putString(REQUEST_MSGS_KEY, msgs.toString()).commit();
        } catch (Exception e) {
            Logger.error("saveRequestMsg error. msg: " + e.getLocalizedMessage());
        }
    }

    /**
     * How many failed messages wait in the cache.
     */
    public static synchronized int selectActiveSlot() {
        try {
            return getRequestMsgs().length();
        } catch (Exception e) {
            Logger.error("selectActiveSlot error. msg: " + e.getLocalizedMessage());
            return 0;
        }
    }

    /**
     * The oldest cached message, rebuilt, or null when there is none.
     */
    public static synchronized ReportMsg getRequestMsg() {
        try {
            JSONArray msgs = getRequestMsgs();
            if (msgs.length() == 0) {
                return null;
            }
            return ReportMsg.fromJson(new JSONObject(msgs.getString(0)), new ReportMsg());
        } catch (Exception e) {
            Logger.error("getRequestMsg error. msg: " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Drops the cached message with reportMsg's uniqueId.
     */
    public static synchronized void removeRequestMsg(ReportMsg reportMsg) {
        try {
            JSONArray msgs = getRequestMsgs();
            JSONArray kept = new JSONArray();
            for (int i = 0; i < msgs.length(); i++) {
                JSONObject msg = new JSONObject(msgs.getString(i));
                // Every entry with a matching uniqueId goes, duplicates included; an entry without
                // baseMsg throws, and the whole removal is then abandoned with nothing written.
                if (!msg.getJSONObject("baseMsg").getString("uniqueId").equals(reportMsg.getBaseMsg().getUniqueId())) {
                    kept.put(msgs.getString(i));
                }
            }
            getPrefs().edit().putString(REQUEST_MSGS_KEY, kept.toString()).commit();
        } catch (Exception e) {
            Logger.error("removeRequestMsg error. msg: " + e.getLocalizedMessage());
        }
    }

    public static DeviceActivateMsg getDeviceActivateMsg() {
        try {
            String json = getPrefs().getString(DEVICE_ACTIVATE_MSG_KEY, null);
            return json == null ? null : ReportMsg.fromJson(new JSONObject(json), new DeviceActivateMsg());
        } catch (Exception e) {
            Logger.error("getDeviceActivateMsg error. msg: " + e.getLocalizedMessage());
            return null;
        }
    }

    public static void saveDeviceActivateMsg(DeviceActivateMsg deviceActivateMsg) {
        // apply writes in the background, and a toJson failure is not caught here.
        getPrefs().edit().putString(DEVICE_ACTIVATE_MSG_KEY, ReportMsg.toJson(deviceActivateMsg).toString()).apply();
    }

    public static String getImei() {
        // Returns an empty string until saveImei has stored a value.
        return getPrefs().getString(IMEI_KEY, "");
    }

    public static void saveImei(String imei) {
        getPrefs().edit().putString(IMEI_KEY, imei).apply();
    }
}
