/*
 * Collects device and account events and delivers them to a reporting server on background
 * threads, keeping all state in static fields. Init applies the config, stores the application
 * context and project parameters, puts a device-activation message at the head of an in-memory
 * queue, starts a handler thread and a cache-retry thread, then looks up device ids on a thread of
 * its own. The public report methods build a message from shared device info, append it to the
 * queue and wake the handler, which sends one message at a time and waits for its callback. Some
 * failed sends are saved to a cache that CacheReportThread resends. Nothing queued is sent until
 * the device-id lookup finishes and sets the initialized flag.
 */
package com.dallatro.adserving.report.main;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.dallatro.adserving.report.request.ReportRequester;
import com.dallatro.adserving.report.request.ReportSender;
import com.dallatro.adserving.report.request.model.MsgType;
import com.dallatro.adserving.report.request.model.ReportMsg;
import com.dallatro.adserving.report.request.model.base.BaseMsg;
import com.dallatro.adserving.report.request.model.body.AccountActivateMsg;
import com.dallatro.adserving.report.request.model.body.AccountInfullMsg;
import com.dallatro.adserving.report.request.model.body.CustomEventMsg;
import com.dallatro.adserving.report.request.model.body.DeviceActivateMsg;
import com.dallatro.adserving.report.request.model.body.EffectiveUserMsg;
import com.dallatro.adserving.report.request.model.body.PackageUpdateMsg;
import com.dallatro.adserving.report.util.AppUtil;
import com.dallatro.adserving.report.util.BokeIdUtil;
import com.dallatro.adserving.report.util.DeviceUtil;
import com.dallatro.adserving.report.util.Logger;
import com.dallatro.adserving.report.util.NetworkUtil;
import com.dallatro.adserving.report.util.PermissionUtil;
import com.dallatro.adserving.report.util.StringUtil;
import com.dallatro.adserving.report.core.constant.ErrorCode;
import com.dallatro.adserving.report.core.constant.ReportLevel;
import com.dallatro.adserving.report.core.cache.CacheHelper;
import com.dallatro.adserving.report.core.config.AdservingSdkConfig;
import com.dallatro.adserving.report.core.config.ReportConfig;
import com.dallatro.adserving.report.core.listener.BokeRequestListener;
import com.dallatro.adserving.report.core.listener.PermissionListener;
import com.dallatro.adserving.report.core.listener.ReportCallback;
import com.dallatro.adserving.report.thirdparty.sdk.ThirdPartySdk;
import com.dallatro.adserving.report.thirdparty.msa.MiitHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AdReporter {

    /**
     * Holds the application context rather than the one passed in, so an Activity given to init is
     * not retained; getContext returns null before init or after collection.
     */
    private static WeakReference<Context> contextRef;
    /**
     * Shared key/value store read by every message builder and log call. It holds projectId and
     * appVersion from init, and support, ids and oaid once the device-id lookup answers.
     */
    private static HashMap<String, Object> params;

    private static final String PROJECT_ID_KEY = "projectId";
    private static final String APP_VERSION_KEY = "appVersion";

    private static final String SUPPORT_KEY = "support";
    private static final String IDS_KEY = "ids";
    private static final String OAID_KEY = "oaid";

    /**
     * Queue of messages awaiting delivery: report methods append at the tail, device activation
     * goes at the head, and ReportHandler pops from the head, so app threads and the handler
     * thread share it.
     */
    private static ConcurrentLinkedDeque<ReportMsg> pendingMsgs;

    private static ReportHandler reportHandler;
    private static HandlerThread reportThread;
    /**
     * The only message code ReportHandler acts on; any other what value is ignored.
     */
    private static final int MSG_REPORT = 1;

    private static Thread cacheThread;

    /**
     * Set only by the device-id thread, after the ids arrive or the 5-second wait ends. Until then
     * notifyReportThread does nothing, so earlier messages wait in pendingMsgs and go out on the
     * first wake-up afterwards.
     */
    private static boolean initialized;

    public static Context getContext() {
        if (contextRef == null) return null;
        return contextRef.get();
    }

    /**
     * Public entry point. When reporting is disabled it returns right after applyConfig and leaves
     * the context, queue and threads unset. Any exception, including a null context at the
     * getApplicationContext call, is caught and recorded as ReportConfig.initialized = false.
     */
    public static void init(Context context, AdservingSdkConfig sdkConfig, int projectId, String appVersion) {
        try {
            // Runs before the enabled check, so a config that disables reporting takes effect here
            // and stops everything that follows.
            applyConfig(sdkConfig);
            if (!ReportConfig.reportEnabled) {
                return;
            }
            // The context and params must be set before the activation message is built, because
            // buildCommonInfo and buildDeviceInfo read both.
            contextRef = new WeakReference<>(context.getApplicationContext());
            AppUtil.init(context);
            params = new HashMap<>();
            params.put(PROJECT_ID_KEY, projectId);
            params.put(APP_VERSION_KEY, appVersion);
            // Keeps the queue, so messages reported before this init are still sent.
            pendingMsgs = getPendingMsgs();
            // The activation message queued here has an empty oaid because the ids are not known
            // yet; reportDeviceActivate later replaces its BaseMsg in place.
            addDeviceActivateMsgFirst();
            ThirdPartySdk.init(getContext());
            // Threads start before initDeviceIds so that the reportDeviceActivate call at the end
            // of that lookup has a handler to post to.
            initReportThreads();
            // Returns at once; the initialized flag is set later on the lookup thread.
            initDeviceIds(context);
            ReportConfig.initialized = true;
            Logger.info("SDK init success.");
            ReportSender.sendLog(ReportLevel.NORMAL.ordinal(), "SDK init success.", getParams());
        } catch (Exception e) {
            e.printStackTrace();
            ReportConfig.initialized = false;
            String errMsg = "SDK init error: " + e.getLocalizedMessage();
            Logger.error(errMsg);
            ReportSender.sendLog(ReportLevel.NORMAL.ordinal(), errMsg, getParams());
        }
    }

    /**
     * A null config leaves every ReportConfig default in place. reportEnabled is overridden only
     * by a non-null Boolean, while serverMode and the log flag are always taken from the config.
     */
    private static void applyConfig(AdservingSdkConfig sdkConfig) {
        if (sdkConfig == null) {
            return;
        }
        if (sdkConfig.isReportEnable() != null) {
            ReportConfig.reportEnabled = sdkConfig.isReportEnable();
        }
        ReportConfig.serverMode = sdkConfig.isServerMode();
        Logger.setEnabled(sdkConfig.isLogEnable());
    }

    /**
     * Runs the MiitHelper lookup on a new thread and joins it through a one-count latch. The latch
     * is released on empty ids, after parsing, or when MiitHelper throws. If the callback never
     * fires, the wait times out after 5 seconds and activation is reported without an oaid.
     */
    private static void initDeviceIds(Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CountDownLatch latch = new CountDownLatch(1);
                try {
                    new MiitHelper(new MiitHelper.AppIdsUpdater() {
                        @Override
                        public void OnIdsAvalid(@NonNull String ids) {
                            Logger.debug("getDeviceIds(oaid) ids: " + ids);
                            if (StringUtil.isEmpty(ids)) {
                                latch.countDown();
                                return;
                            }
                            try {
                                JSONObject json = new JSONObject(ids);
                                boolean support = false;
                                // A missing or JSON-null support key counts as unsupported. With
                                // support false only support=false is stored, so buildCommonInfo
                                // sends an empty oaid.
                                if (!json.isNull(SUPPORT_KEY) && json.getBoolean(SUPPORT_KEY)) {
                                    support = true;
                                }
                                getParams().put(SUPPORT_KEY, support);
                                if (support) {
                                    String oaid = "";
                                    if (!json.isNull("OAID")) {
                                        oaid = json.getString("OAID");
                                    }
                                    // The raw JSON string is kept under ids so getDeviceIds2 can
                                    // hand it back unchanged.
                                    getParams().put(IDS_KEY, ids);
                                    getParams().put(OAID_KEY, oaid);
                                }
                            } catch (JSONException je) {
                                je.printStackTrace();
                            }
                            // Also reached after a JSONException, because the catch falls through,
                            // so a malformed reply never holds the latch until the timeout.
                            latch.countDown();
                        }
                    }).getDeviceIds(context);
                } catch (Throwable e) {
                    Logger.error("initMiitSDK MiitHelper error. msg: " + e.getLocalizedMessage());
                    latch.countDown();
                }
                // Wait at most 5 seconds for the device ids before reporting the activation
                try {
                    // The boolean result of await is ignored, so a timeout or an interrupt
                    // proceeds exactly like a successful lookup.
                    latch.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Must precede reportDeviceActivate, whose notifyReportThread call would otherwise
                // return without posting.
                initialized = true;
                reportDeviceActivate();
            }
        }).start();
    }

    /**
     * Answers from params when the map is non-empty, and otherwise queries MiitHelper directly.
     * Once init has stored projectId the map is never empty, so this branch is taken even before
     * the lookup answers, and the callback gets an empty string until support is recorded.
     */
    public static void getDeviceIds2(MiitHelper.AppIdsUpdater callback) {
        final HashMap<String, Object> params = getParams();
        if (params != null && params.size() > 0){
            try {
                // The cast expects a Boolean. Any other value throws ClassCastException, and the
                // catch below answers with an empty string.
                boolean support = getParams().containsKey(SUPPORT_KEY) && (Boolean)getParams().get(SUPPORT_KEY);
                if (!support) {
                    if (callback != null) {
                        callback.OnIdsAvalid("");
                    }
                    return;
                }
                String ids = "";
                if (params.containsKey(IDS_KEY)) {
                    ids = String.valueOf(params.get(IDS_KEY));
                }
                if (callback != null) {
                    callback.OnIdsAvalid(ids);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.OnIdsAvalid("");
                }
            }
        } else {
            try {
                new MiitHelper(callback).getDeviceIds(getContext());
            } catch (Throwable e) {
                Logger.error("getMdidSdkIds error. msg: " + e.getLocalizedMessage());
                if (callback != null) {
                    callback.OnIdsAvalid("");
                }
            }
        }
    }

    @Deprecated
    private static void requestPermission(Activity context, PermissionListener listener, String... permissions) {
        // Delegates to PermissionUtil with the fixed request code 1111; within this class only
        // checkPermission calls it.
        PermissionUtil.requestPermission(context, 1111, listener, permissions);
    }

    @Deprecated
    private static void requestPermissionWithCode(Activity context, int requestCode, PermissionListener listener, String... permissions) {
        PermissionUtil.requestPermission(context, requestCode, listener, permissions);
    }

    @Deprecated
    private static void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtil.onRequestPermissionsResult(context, requestCode, permissions, grantResults);
    }

    /**
     * Created lazily so callers never see null. Before init, or with reporting disabled, the map
     * is empty, so buildCommonInfo falls back to projectId 0 and the app's own version.
     */
    public static HashMap<String, Object> getParams() {
        if (params == null) {
            params = new HashMap<>();
        }
        return params;
    }

    /**
     * Lazy creation keeps report methods called before init from throwing; their messages wait
     * here until delivery starts.
     */
    private static ConcurrentLinkedDeque<ReportMsg> getPendingMsgs() {
        if (pendingMsgs == null) {
            pendingMsgs = new ConcurrentLinkedDeque<>();
        }
        return pendingMsgs;
    }

    /**
     * Each piece is created only when null, so a second init reuses the running threads.
     * HandlerThread.getLooper blocks until the thread's looper exists, so the handler is always
     * bound to a live looper.
     */
    private static void initReportThreads() {
        if (reportThread == null) {
            reportThread = new HandlerThread("reportHandlerThread");
            reportThread.start();
        }
        if (reportHandler == null) {
            reportHandler = new ReportHandler(reportThread.getLooper());
        }
        if (cacheThread == null) {
            cacheThread = new CacheReportThread();
            cacheThread.start();
        }
    }

    @Deprecated
    private static void checkPermission(Context context) {
        if (!ReportConfig.permissionRequestEnabled) {
            Logger.debug("注意：您关闭了SDK权限申请，请自行申请[android.permission.READ_PHONE_STATE]并在申请之后初始化SDK！否则会影响数据统计。如果已处理，请忽略。");
            reportDeviceActivate();
            return;
        }
        if (context == null || !(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Logger.debug("no permission required");
            reportDeviceActivate();
            return;
        }
        Logger.debug("check permission");
        String permission = "android.permission.READ_PHONE_STATE";
        if (PermissionUtil.hasPermission(context, new String[]{permission})) {
            Logger.debug("application has permission");
            reportDeviceActivate();
        } else {
            Logger.debug("need request permissions");
            requestPermission((Activity)context, new PermissionListener() {
                @Override
                public void onPermissionGranted(String[] permissions) {
                    Logger.debug("request permissions, permissionGranted");
                    reportDeviceActivate();
                }

                @Override
                public void onPermissionDenied(String[] denied) {
                    Logger.debug("request permissions, permissionDenied");
                    reportDeviceActivate();
                }
            }, permission);
        }
    }

    /**
     * Head position puts activation ahead of any event that reaches the queue before delivery
     * starts.
     */
    private static void addDeviceActivateMsgFirst() {
        ReportMsg reportMsg = new ReportMsg()
                .setMsgType(MsgType.DeviceActivateMsgType.ordinal())
                .setAdsenseId(BokeIdUtil.getAdsenseId(getContext()))
                .setBaseMsg(buildCommonInfo())
                .setBody(buildDeviceInfo());
        getPendingMsgs().addFirst(reportMsg);
    }

    /**
     * Called once device ids are resolved. If the head is still the activation message queued by
     * init, only its BaseMsg is replaced, so the new oaid is included without a duplicate.
     * Otherwise a fresh activation is pushed to the head. It then wakes the handler.
     */
    private static void reportDeviceActivate() {
        try {
            BaseMsg baseMsg = buildCommonInfo();
            // Refresh the queued activation message if it is already at the head of the queue
            if (getPendingMsgs().isEmpty()
                    || getPendingMsgs().peek().getMsgType() != MsgType.DeviceActivateMsgType.ordinal()) {
                ReportMsg reportMsg = new ReportMsg()
                        .setMsgType(MsgType.DeviceActivateMsgType.ordinal())
                        .setAdsenseId(BokeIdUtil.getAdsenseId(getContext()))
                        .setBaseMsg(baseMsg)
                        .setBody(buildDeviceInfo());
                getPendingMsgs().addFirst(reportMsg);
            } else {
                getPendingMsgs().peek().setBaseMsg(baseMsg);
            }
            // Unlike the other report methods, this log entry is keyed by the BaseMsg timestamp,
            // not its uniqueId.
            ReportSender.sendMsgLog(ReportLevel.NORMAL.ordinal(), MsgType.DeviceActivateMsgType.ordinal(), "reportDeviceActivateMsg 1", getParams(), baseMsg.getTimestamp());
            notifyReportThread();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("reportDeviceActivate error. msg: " + e.getLocalizedMessage());
        }
    }

    /**
     * Returns the cached DeviceActivateMsg whenever CacheHelper has one, so device fields are read
     * only when nothing is cached; a freshly built one is saved for later calls.
     */
    private static DeviceActivateMsg buildDeviceInfo() {
        DeviceActivateMsg deviceActivateMsg = CacheHelper.getDeviceActivateMsg();
        if (deviceActivateMsg != null) {
            return deviceActivateMsg;
        }
        deviceActivateMsg = new DeviceActivateMsg();
        deviceActivateMsg.setBrand(DeviceUtil.getBrand());
        deviceActivateMsg.setModel(DeviceUtil.getModel());
        deviceActivateMsg.setOsVersion(DeviceUtil.getOsVersion());
        deviceActivateMsg.setMacAddress(DeviceUtil.getMacAddress(getContext()));
        deviceActivateMsg.setAndroidId(DeviceUtil.getAndroidId(getContext()));
        deviceActivateMsg.setCpuAbi(DeviceUtil.getCpuAbi());
        CacheHelper.saveDeviceActivateMsg(deviceActivateMsg);
        return deviceActivateMsg;
    }

    /**
     * Builds the identity and network block shared by every message. It reads identifiers from
     * DeviceUtil and NetworkUtil and project data from params at call time, so each message
     * reflects the state at the moment it is built.
     */
    private static BaseMsg buildCommonInfo() {
        BaseMsg baseMsg = new BaseMsg();

        String imei;
        // An empty IMEI falls back to the cached value. Whichever value is chosen is saved back,
        // so a known IMEI outlives later empty reads.
        if (StringUtil.isEmpty(DeviceUtil.getImei(getContext()))) {
            imei = CacheHelper.getImei();
        } else {
            imei = DeviceUtil.getImei(getContext());
        }
        CacheHelper.saveImei(imei);
        baseMsg.setImei(imei);

        String mac = DeviceUtil.getWifiMac(getContext());
        // Two forms of the same address: for example aa:bb:cc:dd:ee:ff gives AABBCCDDEEFF and
        // AA:BB:CC:DD:EE:FF. A null return would throw here, and the calling method's catch would
        // drop the message.
        baseMsg.setMacNoColon(mac.replace(":", "").toUpperCase());
        baseMsg.setMac(mac.toUpperCase());

        String oaid = "";
        // Stays empty until the device-id lookup has stored an oaid.
        if (getParams().containsKey(OAID_KEY)) {
            oaid = (String)getParams().get(OAID_KEY);
        }
        baseMsg.setOaid(oaid);

        baseMsg.setImsi(DeviceUtil.getImsi(getContext()));
        baseMsg.setIpAddress(NetworkUtil.getIp(getContext()));
        baseMsg.setNetworkType(NetworkUtil.getNetworkType(getContext()));
        baseMsg.setPlatform(1);
        baseMsg.setSdkVersion("1.0.9");

        String appVersion;
        if (getParams().containsKey(APP_VERSION_KEY)) {
            // The appVersion given to init wins, turned into a string; the installed app version
            // is used only when init never stored one.
            appVersion = String.valueOf(getParams().get(APP_VERSION_KEY));
        } else {
            appVersion = String.valueOf(DeviceUtil.getAppVersion(getContext()));
        }
        baseMsg.setAppVersion(appVersion);
        int projectId = 0;
        if (getParams().containsKey(PROJECT_ID_KEY)) {
            // Unboxes the Integer stored by init; 0 is sent when init has not run.
            projectId = (int)getParams().get(PROJECT_ID_KEY);
        }
        baseMsg.setProjectId(projectId);
        return baseMsg;
    }

    public static void reportAccountRegister(int adid) {
        // Register and login share one message type and differ only in the accountType value, 1 or
        // 2.
        reportAccountActivate(adid, 1);
    }

    public static void reportAccountLogin(int adid) {
        reportAccountActivate(adid, 2);
    }

    /**
     * Appends to the queue tail and logs stage 1 under the BaseMsg uniqueId. If device ids are not
     * resolved yet, the message simply waits in the queue.
     */
    private static void reportAccountActivate(int adid, int accountType){
        try {
            ReportMsg reportMsg = new ReportMsg()
                    .setMsgType(MsgType.AccountActivateMsgType.ordinal())
                    .setAdsenseId(BokeIdUtil.getAdsenseId(getContext()))
                    .setBaseMsg(buildCommonInfo())
                    .setBody(new AccountActivateMsg(adid, accountType));
            getPendingMsgs().add(reportMsg);
            ReportSender.sendMsgLog(ReportLevel.NORMAL.ordinal(), MsgType.AccountActivateMsgType.ordinal(), "reportAccountActivateMsg 1", getParams(), reportMsg.getBaseMsg().getUniqueId());
            notifyReportThread();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("reportAccountActivate error. msg: " + e.getLocalizedMessage());
        }
    }

    /**
     * Same queue-and-notify path as reportAccountActivate, with an AccountInfullMsg body carrying
     * amount, level and createTime as given.
     */
    public static void reportAccountInfull(int adid, int amount, int level, String createTime) {
        try {
            ReportMsg reportMsg = new ReportMsg()
                    .setMsgType(MsgType.AccountInfullMsgType.ordinal())
                    .setAdsenseId(BokeIdUtil.getAdsenseId(getContext()))
                    .setBaseMsg(buildCommonInfo())
                    .setBody(new AccountInfullMsg(adid, amount, level, createTime));
            getPendingMsgs().add(reportMsg);
            ReportSender.sendMsgLog(ReportLevel.NORMAL.ordinal(), MsgType.AccountInfullMsgType.ordinal(), "reportAccountInfullMsg 1", getParams(), reportMsg.getBaseMsg().getUniqueId());
            notifyReportThread();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("reportAccountInfull error. msg: " + e.getLocalizedMessage());
        }
    }

    /**
     * Same queue-and-notify path; the content string goes into the body unchanged.
     */
    public static void reportCustomEvent(int adid, String content) {
        try {
            ReportMsg reportMsg = new ReportMsg()
                    .setMsgType(MsgType.CustomEventMsgType.ordinal())
                    .setAdsenseId(BokeIdUtil.getAdsenseId(getContext()))
                    .setBaseMsg(buildCommonInfo())
                    .setBody(new CustomEventMsg(adid, content));
            getPendingMsgs().add(reportMsg);
            ReportSender.sendMsgLog(ReportLevel.NORMAL.ordinal(), MsgType.CustomEventMsgType.ordinal(), "reportCustomEventMsg 1", getParams(), reportMsg.getBaseMsg().getUniqueId());
            notifyReportThread();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("reportCustomEvent error. msg: " + e.getLocalizedMessage());
        }
    }

    /**
     * Same queue-and-notify path, with an EffectiveUserMsg body that carries only adid.
     */
    public static void reportEffectiveUser(int adid) {
        try {
            ReportMsg reportMsg = new ReportMsg()
                    .setMsgType(MsgType.EffectiveUserMsgType.ordinal())
                    .setAdsenseId(BokeIdUtil.getAdsenseId(getContext()))
                    .setBaseMsg(buildCommonInfo())
                    .setBody(new EffectiveUserMsg(adid));
            getPendingMsgs().add(reportMsg);
            ReportSender.sendMsgLog(ReportLevel.NORMAL.ordinal(), MsgType.EffectiveUserMsgType.ordinal(), "reportEffectiveUserMsg 1", getParams(), reportMsg.getBaseMsg().getUniqueId());
            notifyReportThread();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("reportEffectiveUserEvent error. msg: " + e.getLocalizedMessage());
        }
    }

    /**
     * Returns silently before initialized, leaving the message queued. A dead handler thread or
     * cache thread is replaced before use. Each call posts one MSG_REPORT; extra posts are
     * harmless because the handler returns at once on an empty queue.
     */
    private static void notifyReportThread() {
        if (!initialized) {
            return;
        }

        if (!reportThread.isAlive()) {
            reportThread = new HandlerThread("reportHandlerThread");
            reportThread.start();
            reportHandler = new ReportHandler(reportThread.getLooper());
        }
        reportHandler.sendEmptyMessage(MSG_REPORT);

        if (!cacheThread.isAlive()) {
            cacheThread = new CacheReportThread();
            cacheThread.start();
        }
    }

    /**
     * Runs on reportThread and handles one queued message per MSG_REPORT. It logs stage 2, sends
     * the message, blocks on a latch until a callback fires, then re-posts itself while the queue
     * has more. The await has no timeout, so later messages wait until the current callback
     * answers.
     */
    private static class ReportHandler extends Handler {
        public ReportHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REPORT) {
                try {
                    ConcurrentLinkedDeque<ReportMsg> pendingMsgs = getPendingMsgs();
                    // This return also skips the re-post at the end, so processing stops until the
                    // next notifyReportThread call.
                    if (getPendingMsgs().isEmpty()) {
                        return;
                    }
                    // Pop removes the message before sending, so a failed send is never requeued
                    // in memory; only the cache save in onFail keeps it.
                    final ReportMsg reportMsg = pendingMsgs.pop();
                    if (reportMsg == null) {
                        // A null entry is skipped and the handler re-posts to continue with the
                        // next one.
                        sendEmptyMessage(MSG_REPORT);
                        return;
                    }
                    final String msgName = reportMsg.getMsgName();
                    final String content2 = String.format("report%s 2", msgName);
                    ReportSender.sendMsgLog(ReportLevel.NORMAL.ordinal(), reportMsg.getMsgType(), content2, getParams(), reportMsg.getCreateTime());
                    final CountDownLatch latch = new CountDownLatch(1);
                    ReportRequester.sendMsg(reportMsg, new ReportCallback() {
                        @Override
                        public void onSuccess() {
                            final String content3 = String.format("report%s onSuccess", msgName);
                            Logger.debug(content3);
                            ReportSender.sendMsgLog(ReportLevel.NORMAL.ordinal(), reportMsg.getMsgType(), content3, getParams(), reportMsg.getBaseMsg().getUniqueId());
                            latch.countDown();
                        }

                        @Override
                        public void onFail(int ret, String msg) {
                            // Keep the message in the cache for a later retry
                            if (ret < ErrorCode.ACCOUNT_REGISTERED.getCode() && !msg.equals("ads id is 0")) {
                                CacheHelper.saveRequestMsg(reportMsg);
                            }
                            String content4 = String.format("report%s onFail. ret:%s msg:%s.", msgName, ret, msg);
                            // On a signature error both the unsigned and signed forms are added to
                            // the log entry.
                            if (ret == ErrorCode.SIGN_ERROR.getCode()) {
                                content4 += String.format(" unsignedMsg:%s signedMsg:%s", reportMsg.getUnsignedMsg(), reportMsg.getSignedMsg());
                            }
                            Logger.debug(content4);
                            ReportSender.sendMsgLog(ReportLevel.NORMAL.ordinal(), reportMsg.getMsgType(), content4, getParams(), reportMsg.getBaseMsg().getUniqueId());
                            latch.countDown();
                        }
                    });
                    latch.await();
                } catch (Exception e) {
                    e.printStackTrace();
                    String errMsg = "handleMessage error. msg: " + e.getLocalizedMessage();
                    Logger.error(errMsg);
                    ReportSender.sendLog(ReportLevel.ERROR.ordinal(), errMsg, getParams());
                }
                // Re-posting instead of looping hands the looper back between messages, so each
                // send is its own MSG_REPORT.
                if (!getPendingMsgs().isEmpty()) {
                    sendEmptyMessage(MSG_REPORT);
                }
            }
        }
    }

    /**
     * Endless loop that resends cached messages one at a time. It sleeps 5 minutes when there is
     * no network or the cache is empty, and removes each message after one attempt, on success and
     * failure alike. Any exception, including an interrupt during sleep, ends the thread; the next
     * notifyReportThread call starts a new one.
     */
    private static class CacheReportThread extends Thread {
        @Override
        public void run() {
            try {
                while (true) {
                    // The returned count decides whether to sleep; 0 means there is nothing to
                    // resend.
                    final int length = CacheHelper.selectActiveSlot();
                    Logger.debug("check RequestCache length = " + length);
                    // Without network or cached messages, check again in 5 minutes
                    if (!NetworkUtil.isNetworkAvailable(getContext()) || length == 0) {
                        Thread.sleep(300000);
                        continue;
                    }
                    final ReportMsg reportMsg = CacheHelper.getRequestMsg();
                    // A null result loops straight back to the count check without sleeping.
                    if (reportMsg == null) {
                        continue;
                    }
                    final String msgName = reportMsg.getMsgName();
                    final String content2 = String.format("reportCacheMsg %s", msgName);
                    ReportSender.sendMsgLog(ReportLevel.CACHE_NORMAL.ordinal(), reportMsg.getMsgType(), content2, getParams(), reportMsg.getCreateTime());
                    final CountDownLatch latch = new CountDownLatch(1);
                    ReportRequester.sendMsg(reportMsg, new ReportCallback() {
                        @Override
                        public void onSuccess() {
                            CacheHelper.removeRequestMsg(reportMsg);
                            final String content3 = String.format("reportCacheMsg %s successed", msgName);
                            Logger.debug(content3);
                            ReportSender.sendMsgLog(ReportLevel.CACHE_NORMAL.ordinal(), reportMsg.getMsgType(), content3, getParams(), reportMsg.getBaseMsg().getUniqueId());
                            latch.countDown();
                        }

                        @Override
                        public void onFail(int ret, String msg) {
                            String content4 = String.format("reportCacheMsg %s failed. ret:%s msg:%s.", msgName, ret, msg);
                            Logger.debug(content4);
                            CacheHelper.removeRequestMsg(reportMsg);
                            if (ret == ErrorCode.SIGN_ERROR.getCode()) {
                                content4 += String.format(" unsignedMsg:%s signedMsg:%s", reportMsg.getUnsignedMsg(), reportMsg.getSignedMsg());
                            }
                            ReportSender.sendMsgLog(ReportLevel.CACHE_NORMAL.ordinal(), reportMsg.getMsgType(), content4, getParams(), reportMsg.getBaseMsg().getUniqueId());
                            latch.countDown();
                        }
                    });
                    // Blocks until the callback answers, so cached messages never go out in
                    // parallel with each other.
                    latch.await();
                }
            } catch (Exception e) {
                String errMsg = "ReportCacheThread error. msg: " + e.getLocalizedMessage();
                Logger.error(errMsg);
                ReportSender.sendLog(ReportLevel.CACHE_ERROR.ordinal(), errMsg, getParams());
            }
        }
    }

    /**
     * Sends caller text at REPORT_PARAMS_ERROR level along with the current params.
     */
    public static void reportLog(String msg) {
        try {
            ReportSender.sendLog(ReportLevel.REPORT_PARAMS_ERROR.ordinal(), msg, getParams());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("reportLog error. msg: " + e.getLocalizedMessage());
        }
    }

    public static int getAdsenseId() {
        return BokeIdUtil.getAdsenseId(getContext());
    }

    /**
     * Checks locally before any network call: a projectId below 1, which includes before init, or
     * an adsenseId below 1 is answered with PARAM_ERROR through the listener. A request that
     * throws is answered with REQUEST_ERROR.
     */
    public static void requestApkUrl(final BokeRequestListener requestListener) {
        int projectId = 0;
        if (getParams().containsKey(PROJECT_ID_KEY)) {
            projectId = (int)getParams().get(PROJECT_ID_KEY);
        }
        if (projectId < 1) {
            requestListener.onFail(ErrorCode.PARAM_ERROR.getCode(), "projectId error");
            return;
        }
        int adsenseId = BokeIdUtil.getAdsenseId(getContext());
        if (adsenseId < 1) {
            requestListener.onFail(ErrorCode.PARAM_ERROR.getCode(), "adsenseId error");
            return;
        }
        try {
            ReportRequester.requestApkUrl(projectId, adsenseId, requestListener);
        } catch (Exception e) {
            e.printStackTrace();
            requestListener.onFail(ErrorCode.REQUEST_ERROR.getCode(), ErrorCode.REQUEST_ERROR.getMessage());
            Logger.error("getBokeAdsenseApkUrl error. msg: " + e.getLocalizedMessage());
        }
    }

    @Deprecated
    private static void requestPackageUpdate(final BokeRequestListener requestListener) {
        try {
            int adsenseId = BokeIdUtil.getAdsenseId(getContext());
            ReportRequester.requestMsg(new ReportMsg()
                    .setMsgType(MsgType.PackageUpdateMsgType.ordinal())
                    .setAdsenseId(adsenseId)
                    .setBaseMsg(buildCommonInfo())
                    .setBody(new PackageUpdateMsg()), requestListener);
        } catch (Exception e) {
            e.printStackTrace();
            requestListener.onFail(ErrorCode.REQUEST_ERROR.getCode(), ErrorCode.REQUEST_ERROR.getMessage());
            Logger.error("getBokeAdsenseApkUrl error. msg: " + e.getLocalizedMessage());
        }
    }

}
