/*
 * Offers the same SDK bridge as AppActivity, but extends SplashActivity instead of the Unity
 * player activity. onCreate saves the instance, starts AppLog and, on API 28 and later, lays the
 * window out full screen into the display cutout. Unlike AppActivity, it never starts the
 * adserving SDK itself; that happens only through a call to OnAdservingInit. The static report,
 * login and APK-URL methods forward to the SDKs and answer Unity through BokeMediater messages.
 * GetCpsId adds a lookup through Extend.
 */
package com.dallatro.daimeng;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dallatro.adserving.report.core.config.AdservingSdkConfig;
import com.dallatro.adserving.report.core.listener.BokeRequestListener;
import com.dallatro.adserving.report.main.BokeAdservingSDK;
import com.dallatro.publisher.core.callback.BokeLoginListener;
import com.dallatro.publisher.core.config.PublishSdkConfig;
import com.dallatro.publisher.main.BokePublishSDK;
import com.bokexiaomi.Extend;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.qk.game.SplashActivity;
import com.unity3d.player.UnityPlayer;

public class BokeActivity extends SplashActivity
{
    /**
     * Assigned in onCreate and never reset, so getInstance returns null until then and afterwards
     * the latest instance, even one already destroyed.
     */
    private static BokeActivity activity;

    public static BokeActivity getInstance() {
        return activity;
    }

    @Override protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity = this;

        // Only AppLog is started here; the cutout layout is applied after it, and only where the
        // platform supports it.
        OnRangersInit();
        // Pie is the API level that introduced layoutInDisplayCutoutMode. Older devices skip the
        // call, which keeps them from touching a field they lack.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
         applyNotchAfterPie(this);
        }
    }

    /**
     * Combines the two full-screen flags with OR (1024 | 4 = 1028) and replaces the decor view's
     * whole system UI visibility with that value. It then sets short-edges cutout mode on the window
     * attributes and writes them back with setAttributes, which is what applies the change.
     * Callers must check SDK_INT >= P first, as onCreate does.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public static void applyNotchAfterPie(Activity activity){
        Log.e("Cav", "BokeActivity applyNotchAfterPie");

        Window window = activity.getWindow();
        // 全屏并延伸到刘海区域
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);

        final WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(attributes);
    }

    /**
     * Yields versionName from the package manager, or "" when NameNotFoundException is caught; a
     * found value is logged under the Cav tag.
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

    @Override protected void onPause()
    {
        super.onPause();
    }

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
        // Runs after super so the adserving SDK also receives each permission outcome.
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
        // isDebug true selects projectId 6 (Log.ERROR) and false selects 3 (Log.DEBUG). The report
        // switch is fixed on, and logging and server mode copy isDebug.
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
        // The account id is forwarded unchanged; this only sends the login report and records
        // nothing locally.
        BokeAdservingSDK.reportAccountLogin(accountId);
    }
    // 上报充值事件
    public static void OnReportPay(int accountId, int pay) {
        Log.d("Cav", "OnReportPay accountId = " + accountId);
        // Only accountId appears in the log. pay is forwarded as is, with a constant 0 as the
        // third argument.
        BokeAdservingSDK.reportAccountInfull(accountId, pay, 0);
    }

    // 波可渠道获取apk下载地址
    public static void GetApkUrl(){
        Log.d("Cav", "GetApkUrl");
        // Results arrive later on the listener. Success sends the URL to OnGetApkUrl, and failure
        // logs ret and msg, then sends "" so the Unity side still gets exactly one reply.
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
        // One flag drives server mode, logging and which app key is passed. channel_name is
        // printed under the label version.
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
        // The Context is cast to Activity, so a non-Activity context fails with
        // ClassCastException. Replies go to OnLogin as "ok_" plus authCode, or as message + "_" +
        // errorCode; for example, "denied" with code 2 becomes "denied_2".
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
        // Disables AppLog's own logging before init, enables play tracking and initializes with
        // this activity.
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
        // The values are logged under labels that differ from the parameter names. They are passed
        // to onEventPurchase in exactly the order received.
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
        // The login event always carries an empty method and success true.
        GameReportHelper.onEventLogin("", true);
    }

    //玩家点击客服按钮
    public boolean joinQQGroup(String key) {
        // key is concatenated raw onto an already percent-encoded URL. If no activity accepts the
        // link, startActivity throws, the exception is swallowed and false is returned.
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

    /**
     * Casts context to Activity, so other contexts throw ClassCastException. It passes 0 to
     * Extend's callFunction and returns its string unchanged.
     */
    public static String GetCpsId(Context context) {
        return Extend.getInstance().callFunction((Activity)context, 0);
    }
}
