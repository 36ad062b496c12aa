/*
 * Hosts the Unity player and bridges it to the AppLog, adserving and publish SDKs through static
 * methods that game scripts call. onCreate stores the instance in a static field, starts AppLog,
 * then starts the adserving SDK in release mode with the app's version name as channel. Report
 * methods log and forward ids directly to the SDKs. Asynchronous results (APK URL, login) return
 * to Unity as string messages sent to the BokeMediater object. The publish SDK is started only
 * when a caller invokes InitPublishSDK.
 */
package com.dallatro.daimeng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.dallatro.adserving.report.core.config.AdservingSdkConfig;
import com.dallatro.adserving.report.core.listener.BokeRequestListener;
import com.dallatro.adserving.report.main.BokeAdservingSDK;
import com.dallatro.publisher.core.callback.BokeLoginListener;
import com.dallatro.publisher.core.config.PublishSdkConfig;
import com.dallatro.publisher.main.BokePublishSDK;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class AppActivity extends UnityPlayerActivity
{
    /**
     * Set in onCreate and never cleared, so it is null before the first onCreate and afterwards
     * holds the most recently created instance, even after onDestroy.
     */
    private static AppActivity activity;

    public static AppActivity getInstance() {
        return activity;
    }

    @Override protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Stored right after super.onCreate, so static callers going through getInstance see this
        // activity from this point on.
        activity = this;

        // AppLog starts first. Then adserving init runs with isDebug false: reporting is on, its
        // logging and server mode are off, and the version name is passed as channel_name.
        OnRangersInit();

        OnAdservingInit(this, false, getAppVersionName(this));
    }

    /**
     * Returns the manifest versionName, or "" when the package lookup throws
     * NameNotFoundException. A found name is also logged at error level.
     */
    public static String getAppVersionName(Context context) {
        String appVersionName = "";
        try {
            PackageInfo packageInfo = context.getApplicationContext().getPackageManager().
                    getPackageInfo(context.getPackageName(), 0);
            appVersionName = packageInfo.versionName;
            Log.e("Cav", "appVersionName = " + appVersionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }
        return appVersionName;
    }

    // Pause Unity
    @Override protected void onPause()
    {
        super.onPause();
    }

    // Resume Unity
    @Override protected void onResume()
    {
        super.onResume();
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded after the superclass handles it, so the adserving SDK sees every permission
        // result this activity receives.
        BokeAdservingSDK.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override protected void onStart() {
        super.onStart();
    }

    @Override protected void onStop() {
        super.onStop();
    }

    @Override protected void onRestart() {
        super.onRestart();

    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    // 初始化波可聚合SDK
    public static void OnAdservingInit(Context context, boolean isDebug, String channel_name) {
        // The int argument is the projectId: 6 (Log.ERROR) when isDebug is true, 3 (Log.DEBUG) otherwise.
        // Reporting is always enabled, while logging and server mode follow isDebug.
        BokeAdservingSDK.init(context,
                new AdservingSdkConfig.builder()
                        .setReportEnable(true)
                        .setLogEnable(isDebug)
                        .setServerMode(isDebug)
                        .build(),
                isDebug ? Log.ERROR : Log.DEBUG, channel_name);
    }

    // 上报注册事件
    public static void OnReportRegister(int accountId) {
        Log.d("Cav", "OnReportRegister accountId = " + accountId);
        BokeAdservingSDK.reportAccountRegister(accountId);
    }
    // 上报登录事件
    public static void OnReportLogin(int accountId){
        Log.d("Cav", "OnReportLogin accountId = " + accountId);
        BokeAdservingSDK.reportAccountLogin(accountId);
    }
    // 上报充值事件
    public static void OnReportPay(int accountId, int pay) {
        Log.d("Cav", "OnReportPay accountId = " + accountId);
        // The pay amount passes through unchanged and the third argument is always 0. Only the
        // account id is logged.
        BokeAdservingSDK.reportAccountInfull(accountId, pay, 0);
    }

    // 波可渠道获取apk下载地址
    public static void GetApkUrl(){
        Log.d("Cav", "GetApkUrl");
        // The listener replies asynchronously and both paths send OnGetApkUrl to BokeMediater. On
        // failure the argument is an empty string, which is how Unity learns the request failed.
        BokeAdservingSDK.getBokeAdsenseApkUrl(new BokeRequestListener() {
            @Override
            public void onSuccess(String url) {
                Log.d("Cav", "url = " + url);
                UnityPlayer.UnitySendMessage("BokeMediater", "OnGetApkUrl", url);
            }

            @Override
            public void onFail(int ret, String msg) {
                Log.d("Cav", "GetApkUrl ret = " + ret + ", msg = " + msg);
                UnityPlayer.UnitySendMessage("BokeMediater", "OnGetApkUrl", "");
            }
        });
    }

    // 初始化发布SDK
    public static void InitPublishSDK(Context context, boolean isDebug, String channel_name) {
        Log.d("Cav", "InitPublishSDK version = " + channel_name);
        // Server mode, logging and the choice between debug and release app key all follow
        // isDebug. The log line labels channel_name as version.
        BokePublishSDK.init(context,
                new PublishSdkConfig.builder()
                        .setServerMode(isDebug)
                        .setLogEnable(isDebug)
                        .build(),
                isDebug ? "YOUR_DEBUG_APP_KEY" : "YOUR_RELEASE_APP_KEY",
                channel_name);

    }

    // 登录发布SDK
    public static void LoginPublishSDK(Context context) {
        Log.d("Cav", "LoginPublishSDK ");
        // context must be an Activity, or the cast throws ClassCastException before login starts.
        // Unity gets "ok_" plus the auth code on success, or the message, an underscore and the
        // code on failure; for example, message "cancel" with code 3 gives "cancel_3".
        BokePublishSDK.login((Activity) context, new BokeLoginListener() {
            @Override
            public void onSuccess(String authCode) {
                Log.d("MainActivity", "callback onSuccess!");
                UnityPlayer.UnitySendMessage("BokeMediater", "OnLogin", "ok_"+authCode);
            }

            @Override
            public void onFailed(int errorCode, String message) {

                Log.d("MainActivity", "callback onFailed! code: " + errorCode + ", message: " + message);
                UnityPlayer.UnitySendMessage("BokeMediater", "OnLogin", message+"_"+errorCode);
            }
        });
    }

    // 初始化AppLog SDK
    public void OnRangersInit() {
        Log.d("Cav", "OnRangersInit");
        // AppLog logging is switched off before init and play tracking is enabled; this activity
        // is the init context.
        InitConfig config = new InitConfig("YOUR_APPLOG_APP_ID", "daimengqishi");
        config.setUriConfig(0);
        AppLog.setEnableLog(false);
        config.setEnablePlay(true);
        AppLog.init(this, config);
    }

    // AppLog注册埋点
    public static void OnRangersEventRegister(String method, boolean is_ok) {
        Log.d("Cav", "OnRangersEventRegister method = " + method + ", is_ok = " + is_ok);
        GameReportHelper.onEventRegister(method, is_ok);
    }

    // AppLog充值事件
    public static void OnRangersEventPurchase(String account_id, String order_id, String item, int amount, String channel, String cash_type, boolean is_success, int reason_code) {
        // The log labels are not the parameter names, so read the values by position. All eight
        // arguments reach onEventPurchase in the order received.
        Log.d("Cav", "OnRangersEventPurchase shop_type = " + account_id
                + ", shop_name = " + order_id
                + ", shop_id = " + item
                + ", num = " + amount
                + ", channel = " + channel
                + ", currency = " + cash_type
                + ", is_success = " + is_success
                + ", price = " + reason_code);
        GameReportHelper.onEventPurchase(account_id, order_id, item, amount, channel, cash_type, is_success, reason_code);
    }

    // AppLog登录事件
    public static void OnRangersEventLogin() {
        Log.d("Cav", "OnRangersEventLogin");
        // Always reports a successful login with an empty method string.
        GameReportHelper.onEventLogin("", true);
    }

    //玩家点击客服按钮
    public boolean joinQQGroup(String key) {
        // The key is appended as given, without further encoding, after the already encoded k=
        // parameter. If no installed app handles the scheme, startActivity throws and the method
        // returns false instead of crashing.
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }
}
