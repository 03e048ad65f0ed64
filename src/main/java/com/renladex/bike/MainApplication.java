/*
 * Application object for the rider app. In the app's main process only, it sets up push, login,
 * image loading, analytics and the Bluetooth LE client, and registers activity lifecycle
 * callbacks. It holds app-wide session state that screens read and write through getters and
 * setters: cached user info, device and city locations, member id and billing rules. The callbacks
 * count started activities to tell foreground from background. On each return to the foreground it
 * may look up a stored zero-speed ride order and, if that order is confirmed, show a dialog on the
 * top activity. It also builds the common parameter maps and URL query strings.
 */
package com.renladex.bike;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;

import cn.jpush.android.api.JPushInterface;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.volleyresponse.GetOrderResponse;
import com.renladex.bike.api.volleyresponse.RentalBillingRulesResponse;
import com.renladex.bike.common.AppConstants;
import com.renladex.bike.jpush.SendNotificationIdService;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.model.request.Order;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.WelcomeActivity;
import com.renladex.bike.util.ApiBridge;
import com.renladex.bike.util.BikeIconManager;
import com.renladex.bike.util.DiskCacheUtil;
import com.renladex.bike.util.ProcessUtil;
import com.renladex.bike.util.SharedPreferencesUtil;
import com.renladex.bike.util.SnappyDBUtil;
import com.renladex.bike.util.StringFormatHelper;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.event.SignedInEvent;
import com.bratarel.loginlib.util.ChannelUtil;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;
import com.polidea.rxandroidble.RxBleClient;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class MainApplication extends MultiDexApplication {

    /**
     * Assigned only in onAppCreate, so getApplication returns null in secondary processes and
     * before the main process has run onCreate.
     */
    private static MainApplication instance;
    public static final String BILLINGCODE_SINGLE = "Time30";
    @Deprecated
    public static final String BILLINGCODE_DAILY = "Day1";
    public static final String BILLINGCODE_SINGLEB = "Time30B";
    public static final String WXAPP_ID = "YOUR_WXAPP_ID";
    /**
     * Set when the first activity started after being in the background is WelcomeActivity,
     * deferring the order check; checkOrderState resets it to false.
     */
    private boolean shouldCheckOrderAtMain = false;
    /**
     * True while at least one activity is between onActivityStarted and onActivityStopped, as
     * tracked by mStartCount.
     */
    private boolean isAppForeground = false;
    /**
     * Starts true so the first foreground check reads the stored order id; set false after the
     * confirmed-order dialog has been shown.
     */
    private boolean hasSpeedZeroOrder = true;

    public static RxBleClient bleClient;

    private Activity mTopActivity;

    private UserInfo userInfo;
    private LocationInfo appLocation;
    private LocationInfo lastCityInfo;
    private LocationInfo serviceCityInfo;

    private RentalBillingRulesResponse rentalBillingRules;

    public static final boolean ENABLE_STRICT_MODE = false;

    public static final boolean ENABLE_LEAK_CANARY = false;

    public static final boolean IS_VERSION_JAN_10 = true;

    public String currentLocale;
    public Boolean currentLocaleChanged = false;
    // DEBUG settings
    public static final boolean DEBUG_WEB_CONTENTS = false;

    private DisplayMetrics displayMetrics;

    public static MainApplication getApplication() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before onCreate, so classes outside the main dex can be
        // loaded by the setup code.
        MultiDex.install(this);
    }

    private Map<String, String> urlQueryParameter;
    private static String channelName;

    @Override
    public void onCreate() {
        super.onCreate();

        // Other processes of the same app have names that differ from the package name, so they
        // skip all of the setup below.
        if (getPackageName().equals(getCurrentProcessName())) {
            onAppCreate();
        }
    }

    private void onAppCreate() {
        DebugLog.d("MainApplication----------------------------start");

        // Set before the other init calls so static accessors such as getApplication and
        // getAppChannel work while setup runs.
        instance = this;

        initJPush();

        LoginLibrary.getInstance().init(this, AppConstants.MEMBER_CREDENTIAL_KIND);

        // Restores the user cached in SnappyDB from a previous session; the value may be null if
        // no user was cached.
        setUserInfo(SnappyDBUtil.getUserInfoFromCache());
        initFresco();
        initDebugWebContents();
        initUmeng();
        bleClient = RxBleClient.create(this);

        // Registered during startup, before any activity starts, so mStartCount begins counting
        // from zero.
        registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);

        // Baseline used by onConfigurationChanged to detect a locale switch.
        currentLocale = Locale.getDefault().toString();

        //预取在线sring_resource 信息
        StringFormatHelper.getOnlineStringResource();

        BikeIconManager.getIns().initLocalIcons();

        //using ApiBridge to initialize the runtime environment.
        ApiBridge.getInstance().init();
    }

    /**
     * Linear scan of running processes for this pid; returns "" when none matches, which makes the
     * onCreate comparison fail and skips setup.
     */
    private String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
                break;
            }
        }
        return processName;
    }

    private void initStrictMode() {
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ApiBridge.getInstance().destroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (!getPackageName().equals(getCurrentProcessName())) {
            return;
        }
        String newLocale = newConfig.locale.toString();
        // A changed locale, for example "en_GB" becoming "zh_CN", only records the new value and
        // raises currentLocaleChanged, and skips the super call; any other configuration change is
        // passed on to super. This method never resets the flag.
        if (!instance.currentLocale.equals(newLocale)) {
            currentLocale = newLocale;
            currentLocaleChanged = true;
        } else {
            super.onConfigurationChanged(newConfig);
        }

    }

    private void initJPush() {
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        // Limits the tray to the single most recent push notification.
        JPushInterface.setLatestNotificationNumber(this, 1);
    }

    private void initFresco() {
        // Fresco's main disk cache lives in a "photos" folder under the directory returned by
        // DiskCacheUtil.
        DiskCacheConfig defaultCacheConfig = DiskCacheConfig.newBuilder(this)
                .setBaseDirectoryPath(DiskCacheUtil.getFrescoImageCacheParrent(this)).setBaseDirectoryName("photos")
                .build();

        // Images are fetched through OkHttp with 10-second connect, read and write timeouts.
        // Downsampling lets large images decode at a smaller size.
        ImagePipelineConfig cfg = OkHttpImagePipelineConfigFactory.newBuilder(this,
                new OkHttpClient.Builder()
                        .connectTimeout(10000, TimeUnit.MILLISECONDS)
                        .readTimeout(10000, TimeUnit.MILLISECONDS)
                        .writeTimeout(10000, TimeUnit.MILLISECONDS)
                        .build()
        ).setMainDiskCacheConfig(defaultCacheConfig)
                .setDownsampleEnabled(true)
                .build();
        Fresco.initialize(this, cfg);

    }

    private void initUmeng() {
        // Analytics is tagged with the same channel value that getAppChannel returns.
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, "YOUR_UMENG_APP_KEY", ChannelUtil.getChannel(this), MobclickAgent.EScenarioType.E_UM_NORMAL, true));
        MobclickAgent.enableEncrypt(true);
        // 日志加密设置
        // false为关闭  true为开启
        MobclickAgent.setDebugMode(false);
    }

    private void initBugly() {
        Context context = getApplicationContext();
        String packageName = context.getPackageName();
        String processName = ProcessUtil.getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Crash reports upload only from the main process, or from any process whose name could
        // not be read (null).
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        CrashReport.setIsDevelopmentDevice(context, false);
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);
    }

    @Nullable
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Nullable
    public LocationInfo getAppLocation() {
        return appLocation;
    }

    public void setAppLocation(LocationInfo location) {
        this.appLocation = location;
    }

    @Nullable
    public LocationInfo getLastCityInfo() {
        // Lazily rebuilt from SharedPreferences whenever the field is null, so
        // setLastCityInfo(null) forces the next call to reload the stored city and its bounds.
        if (lastCityInfo == null) {
            String cityName = SharedPreferencesUtil.getLastCityName(this);
            String cityPlaceId = SharedPreferencesUtil.getLastCityPlaceId(this);
            Pair<Double, Double> cityLocation = SharedPreferencesUtil.getLastCityLocation(this);
            Pair<Double, Double> cityNortheastLocation = SharedPreferencesUtil.getLastCityNortheastLocation(this);
            Pair<Double, Double> citySouthwestLocation = SharedPreferencesUtil.getLastCitySouthwestLocation(this);
            lastCityInfo = new LocationInfo(cityLocation.first, cityLocation.second, cityName, cityPlaceId);
            lastCityInfo.city_northeast_lat = cityNortheastLocation.first;
            lastCityInfo.city_northeast_lng = cityNortheastLocation.second;
            lastCityInfo.city_southwest_lat = citySouthwestLocation.first;
            lastCityInfo.city_southwest_lng = citySouthwestLocation.second;
        }
        return this.lastCityInfo;
    }

    public void setLastCityInfo(LocationInfo info) {
        this.lastCityInfo = info;
    }

    @Nullable
    public LocationInfo getServiceCityInfo() {
        return serviceCityInfo;
    }

    public void setServiceCityInfo(LocationInfo serviceCityInfo) {
        this.serviceCityInfo = serviceCityInfo;
    }

    public int getScreenWithPixels() {
        return getDisplayMetrics().widthPixels;
    }

    public int getScreenHeightPixels() {
        return getDisplayMetrics().heightPixels;
    }

    /**
     * Cached after the first call; the width and height getters both read this one object.
     */
    private DisplayMetrics getDisplayMetrics() {
        if (displayMetrics == null) {
            displayMetrics = getResources().getDisplayMetrics();
            DebugLog.d(displayMetrics.toString());
        }
        return displayMetrics;
    }

    /**
     * A fresh map is returned on each call, so callers may add entries without affecting each
     * other.
     */
    public Map<String, Object> getAdsParamsMap() {
        Map<String, Object> params = new HashMap<>();
        params.put("application", LoginLibrary.getInstance().sApplication);
        params.put("channel", getAppChannel());
        params.put("platform", "android");
        return params;
    }

    public Map<String, Object> getActivitiesParamsMap() {
        Map<String, Object> params = new HashMap<>();
        params.put("ApiVersion", "2.0");
        params.put("application", LoginLibrary.getInstance().sApplication);
        params.put("channel", getAppChannel());
        params.put("version", "1.5.1");
        // The session id is read at call time, so the map reflects the current sign-in state.
        params.put("SessionId", LoginLibrary.getInstance().getSessionId());
        return params;
    }

    private void initDebugWebContents() {
    }

    /**
     * Lazily cached on first use; it relies on getApplication, so it must not be called before
     * onAppCreate has set instance.
     */
    public static String getAppChannel() {
        if (channelName == null) {
            channelName = ChannelUtil.getChannel(getApplication());
        }
        return channelName;
    }

    /**
     * 获取公用的拼接Url参数字段
     */
    private void initUrlQueryParameters() {
        // Built once on first use. SessionId is excluded here because appendExtraParams refreshes
        // it on every call.
        urlQueryParameter = new HashMap<>();
        urlQueryParameter.put("App", LoginLibrary.getInstance().sApplication);
        urlQueryParameter.put("from", LoginLibrary.getInstance().sApplication);
        urlQueryParameter.put("AppVersion", "1.5.1");
        urlQueryParameter.put("OS", "Android");
        urlQueryParameter.put("OSVersion", Build.VERSION.RELEASE);
        urlQueryParameter.put("Channel", getAppChannel());
    }

    /**
     * Returns "" for a null or empty url. Otherwise it appends each non-empty common parameter.
     * For example, "/page?a=1" becomes "/page?a=1&OS=Android&AppVersion=1.5.1&…". Keys follow
     * HashMap order rather than insertion order, and a key already in the url is appended again,
     * not replaced.
     */
    public String appendExtraParams(String url) {
        if (TextUtils.isEmpty(url)) return "";
        if (urlQueryParameter == null) {
            initUrlQueryParameters();
        }
        // Refreshed on every call because the session can change after sign-in or sign-out; a null
        // or empty session id is skipped by the loop below.
        urlQueryParameter.put("SessionId", LoginLibrary.getInstance().getSessionId());

        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (String key : urlQueryParameter.keySet()) {
            String value = urlQueryParameter.get(key);
            if (!TextUtils.isEmpty(value)) {
                builder.appendQueryParameter(key, value);
            }
        }
        return builder.toString();
    }

    private String mMemberId;

    public final String getMemberId() {
        return mMemberId;
    }

    /**
     * Every change, including null on sign-out, is followed by
     * SendNotificationIdService.bindAlias.
     */
    private void setMemberId(String id) {
        this.mMemberId = id;
        SendNotificationIdService.bindAlias();
    }

    /**
     * 清除session
     */
    public void clearSession() {
        // Only acts when a user is cached; with no user, the member id is left unchanged.
        if (userInfo != null) {
            userInfo = null;
            SnappyDBUtil.clearCachedUserInfo();
            setMemberId(null);
        }
    }

    public final void setJPushMember(SignedInEvent event, String id) {
        DebugLog.i("hhhhhhhhhhhhhhhh id: " + id);
        setMemberId(id);
    }

    public boolean isShouldCheckOrderAtMain() {
        return shouldCheckOrderAtMain;
    }

    public void setHasSpeedZeroOrder(boolean hasSpeedZeroOrder) {
        this.hasSpeedZeroOrder = hasSpeedZeroOrder;
    }

    /**
     * The pending-at-main flag is cleared first, so a deferred check runs only once. The call then
     * returns early unless a zero-speed order may exist, the app is in the foreground, the user is
     * signed in and a stored order id is non-empty. Only then does it fetch the order. Request
     * errors go to ErrorCodeAction.
     */
    public void checkOrderState() {
        if (shouldCheckOrderAtMain) {
            shouldCheckOrderAtMain = false;
        }
        if (!hasSpeedZeroOrder) {
            return;
        }
        if (!isAppForeground) {
            return;
        }
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            return;
        }
        final String orderId = SharedPreferencesUtil.getRideSpeedZeroOrder(this);
        if (TextUtils.isEmpty(orderId)) {
            DebugLog.i("there's no riding-speed-zero order");
            return;
        } else {
            DebugLog.i("there's a riding-speed-zero order[" + orderId + "]");
        }

        Order ord = new Order();
        ord.id = orderId;
        // The request is tagged with the top activity's toString, and its result is observed on
        // the main thread because the success path shows a dialog.
        ApiClient.requestGetOrder(mTopActivity.toString(), ord).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Action1<GetOrderResponse>() {
                    @Override
                    public void call(GetOrderResponse response) {
                        // An empty result or a status other than Confirmed leaves the stored id
                        // and flag in place, so the next foreground check asks again.
                        if (response.data.items == null || response.data.items.isEmpty())
                            return;

                        if (response.data.items.get(0).status != OrderStatus.Confirmed)
                            return;

                        DialogUtil.showDialogOk(mTopActivity, mTopActivity.getString(R.string.P1_0_6_W17),
                                mTopActivity.getString(R.string.P1_0_6_W18),
                                mTopActivity.getString(R.string.P1_0_6_W19),
                                true,
                                null);
                        // The stored id and the flag are cleared only after the dialog, so the
                        // same confirmed order is announced once.
                        SharedPreferencesUtil.saveRideSpeedZeroOrder(getApplication(), "");
                        setHasSpeedZeroOrder(false);
                    }
                },
                new ErrorCodeAction(this));
    }

    /**
     * Three cases: already in the foreground, do nothing. A known top activity, restart its class
     * from that activity. No activity yet, launch WelcomeActivity.
     */
    public void bringAppToForeground() {
        DebugLog.i("bringAppToForeground");
        if (isAppForeground) {
            DebugLog.i("process is in the foreground");
            return;
        } else if (mTopActivity != null) {
            DebugLog.i("Bring activity [" + mTopActivity.getClass().getName() + "]to top.");
            Intent intent = new Intent(this, mTopActivity.getClass());
            Class cls = mTopActivity.getClass();
            DebugLog.i(cls.getName());
            DebugLog.i(MainActivity.class.getName());
            mTopActivity.startActivity(intent);
        } else {
            DebugLog.i("restart activity");
            Intent intent = new Intent(this, WelcomeActivity.class);
            // NEW_TASK is needed because this intent is started from the application context
            // rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    /**
     * Number of activities started and not yet stopped. For example, A starts (1), B starts (2), A
     * stops (1). During a switch between screens the new one starts before the old one stops, so
     * the count only reaches 0 when the whole app is hidden.
     */
    private int mStartCount = 0;
    private ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            mStartCount++;
            DebugLog.i("onActivityStarted: " + mStartCount);
            // Holds the most recently started activity. Nothing clears it on stop or destroy, so
            // it can point to an activity that is no longer visible.
            mTopActivity = activity;

            if (mStartCount == 1) {
                DebugLog.i("background ------>>>>>> foreground");
                isAppForeground = true;

                // When the app resumes into WelcomeActivity, the check is not run here; the flag
                // is left for a later caller of isShouldCheckOrderAtMain.
                if (!(activity instanceof WelcomeActivity)) {
                    checkOrderState();
                } else {
                    shouldCheckOrderAtMain = true;
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            mStartCount--;
            DebugLog.i("onActivityStopped: " + mStartCount);

            // Reaching zero marks the move to the background; the next start that brings the count
            // to 1 triggers the order check again.
            if (mStartCount == 0) {
                DebugLog.i("foreground ------>>>>>> background");
                isAppForeground = false;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public Activity getTopActivity() {
        return mTopActivity;
    }
}
