/*
 * Checks each entry point the app's activity offers to the game script: init in release and debug,
 * account, pay and APK URL reports, publish-SDK login, AppLog events, the QQ group link, the
 * version name and permission results. Each test launches AppActivity and then waits for the
 * matching server body, AppLog line or Unity log line. Answers to Unity are read as log lines
 * under the tag "Unity", in the form BokeMediater.Method(value).
 */
package com.dallatro.daimeng;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dallatro.adserving.report.core.listener.PermissionListener;
import com.dallatro.adserving.report.util.PermissionUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest extends ServerTestBase {

    /**
     * The OAID property is read at launch, so clearing it stops one test's value from reaching the
     * launches in later tests.
     */
    @After
    public void clearOaid() {
        System.clearProperty("oaid");
    }

    @Test
    public void launchStartsAppLogAndReportsDeviceActivationInReleaseMode() throws Exception {
        // Set before launch so that the activation's baseMsg carries this OAID, and the report can
        // be told apart from activations sent in earlier tests.
        System.setProperty("oaid", "oaid-launch");
        launch(AppActivity.class);

        awaitLogcat("AppLog", "init appId=YOUR_APPLOG_APP_ID channel=daimengqishi uriConfig=0 enablePlay=true enableLog=false");
        JSONObject activation = awaitReport("/release", msg -> msg.optInt("msgType") == 0
                && msg.optJSONObject("baseMsg").optString("oaid").equals("oaid-launch"));
        assertEquals(3, activation.getJSONObject("baseMsg").getInt("projectId"));
        // "1.0.0" is the manifest's version name, the same value getAppVersionName gives.
        assertEquals("1.0.0", activation.getJSONObject("baseMsg").getString("appVersion"));
        assertEquals(12, activation.getInt("adsenseId"));
        assertEquals("SDK init success.", awaitLog("/release", "SDK init success.").getString("content"));
        // Release mode keeps the SDK's Logger off.
        assertTrue(ShadowLog.getLogsForTag("AdservingSDK").isEmpty());
    }

    @Test
    public void adservingInitInDebugTurnsLoggerOnAndUsesTheTestServer() throws Exception {
        AppActivity activity = launch(AppActivity.class);

        // Calling init again with debug on sends this init's log to the test path and not the
        // release path.
        AppActivity.OnAdservingInit(activity, true, "dev");

        awaitLogcat("AdservingSDK", "SDK init success.");
        JSONObject params = awaitLog("/test", "SDK init success.").getJSONObject("params");
        // In debug the projectId in the log params equals Log.ERROR, and appVersion takes the
        // third argument.
        assertEquals(Log.ERROR, params.getInt("projectId"));
        assertEquals("dev", params.getString("appVersion"));
    }

    @Test
    public void registerAndLoginReportAccountActivation() throws Exception {
        launch(AppActivity.class);

        AppActivity.OnReportRegister(701);
        AppActivity.OnReportLogin(702);

        // Register and login both send message type 1 and differ only in accountType: 1 for
        // register and 2 for login.
        awaitReport("/release", msg -> msg.optInt("msgType") == 1
                && msg.optJSONObject("body").optInt("adid") == 701 && msg.optJSONObject("body").optInt("accountType") == 1);
        awaitReport("/release", msg -> msg.optInt("msgType") == 1
                && msg.optJSONObject("body").optInt("adid") == 702 && msg.optJSONObject("body").optInt("accountType") == 2);
    }

    @Test
    public void payReportsAccountInfullWithTheAmount() throws Exception {
        launch(AppActivity.class);

        AppActivity.OnReportPay(703, 600);

        JSONObject body = awaitReport("/release", msg -> msg.optInt("msgType") == 2
                && msg.optJSONObject("body").optInt("adid") == 703).getJSONObject("body");
        assertEquals(600, body.getInt("amount"));
        // The pay body carries the amount exactly as given, and its level is 0.
        assertEquals(0, body.getInt("level"));
    }

    @Test
    public void getApkUrlAnswersUnityWithTheServersUrl() throws Exception {
        launch(AppActivity.class);

        AppActivity.GetApkUrl();

        // The expected URL has projectId 3 and adsense id 12 as path segments.
        awaitLogcat("Unity", "BokeMediater.OnGetApkUrl(http://127.0.0.1:18086/apk/3/12/game.apk)");
    }

    @Test
    public void loginAnswersFailureBeforeInitAndTheAuthCodeAfter() throws Exception {
        AppActivity activity = launch(AppActivity.class);

        // Login is called once before and once after InitPublishSDK, so the first answer must be
        // the failure with code 1.
        AppActivity.LoginPublishSDK(activity);
        AppActivity.InitPublishSDK(activity, false, "release");
        AppActivity.LoginPublishSDK(activity);

        List<String> answers = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) answers.add(item.msg);
        // Reads answers by position, so no other Unity line may come before these two in this
        // test.
        assertEquals("BokeMediater.OnLogin(not initialized_1)", answers.get(0));
        // After init, the answer is "ok_" followed by an auth code of word characters.
        assertTrue(answers.get(1), answers.get(1).matches("BokeMediater\\.OnLogin\\(ok_\\w+\\)"));
    }

    @Test
    public void rangersEventsReachAppLogWithAllTheirValues() throws Exception {
        launch(AppActivity.class);

        AppActivity.OnRangersEventRegister("phone", true);
        AppActivity.OnRangersEventPurchase("acc", "ord", "gem", 3, "alipay", "CNY", false, 7);
        AppActivity.OnRangersEventLogin();

        awaitLogcat("AppLog", "register appId=YOUR_APPLOG_APP_ID phone true");
        awaitLogcat("AppLog", "purchase appId=YOUR_APPLOG_APP_ID acc ord gem 3 alipay CNY false 7");
        // OnRangersEventLogin passes an empty method, which leaves two spaces before true.
        awaitLogcat("AppLog", "log_in appId=YOUR_APPLOG_APP_ID  true");
    }

    @Test
    public void joinQQGroupStartsTheGroupLinkOrAnswersFalseWhenNothingHandlesIt() {
        AppActivity activity = launch(AppActivity.class);

        // The link must end with the key as the last URL-encoded parameter.
        assertTrue(activity.joinQQGroup("key42"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertTrue(started.getDataString(), started.getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
        assertTrue(started.getDataString().endsWith("%26k%3Dkey42"));

        // When Robolectric checks started activities, nothing handles the group link's scheme, so
        // joinQQGroup answers false.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(activity.joinQQGroup("key42"));
    }

    @Test
    public void getAppVersionNameGivesTheManifestsVersionName() {
        assertEquals("1.0.0", AppActivity.getAppVersionName(launch(AppActivity.class)));
    }

    @Test
    public void permissionResultsAnswerTheListenerThatAsked() {
        AppActivity activity = launch(AppActivity.class);
        List<String> answers = new ArrayList<>();
        PermissionListener listener = new PermissionListener() {
            @Override
            public void onPermissionGranted(String[] permissions) {
                answers.add("granted " + String.join(",", permissions));
            }

            @Override
            public void onPermissionDenied(String[] permissions) {
                answers.add("denied " + String.join(",", permissions));
            }
        };
        String[] both = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE};
        int[] allGranted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        int[] oneDenied = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};

        // The activity must pass results on to PermissionUtil for the listener to be answered.
        PermissionUtil.requestPermission(activity, 11, listener, both);
        // One of two denied gives a denied answer that lists only the refused permission.
        activity.onRequestPermissionsResult(11, both, oneDenied);
        // The host lets an activity ask once at a time: the next request comes from another.
        AppActivity other = launch(AppActivity.class);
        PermissionUtil.requestPermission(other, 12, listener, both);
        other.onRequestPermissionsResult(12, both, allGranted);
        // A second result for an answered request, and one nobody asked for, reach no listener.
        other.onRequestPermissionsResult(12, both, oneDenied);
        // Request code 13 was never asked for, so the result is ignored.
        other.onRequestPermissionsResult(13, both, allGranted);

        assertArrayEquals(new String[]{"denied android.permission.ACCESS_WIFI_STATE",
                "granted android.permission.READ_PHONE_STATE,android.permission.ACCESS_WIFI_STATE"}, answers.toArray());
    }
}
