/*
 * Sets up the app's main process and serves as the process-wide holder for session, user, device,
 * baby-info and setting state. In onCreate, every process records the singleton instance. Only the
 * main process then enables logging and crash files, applies the language, and initialises the API
 * client, toasts and the encrypted ActiveAndroid database. It also registers the locale receiver
 * and the foreground monitor. Getters fill their fields lazily from preference stores or DAOs, and
 * setters write to memory and storage. The named "AQSH" store is assigned only in that
 * main-process branch, so methods that use prefs need onCreate to have run there first.
 */
package com.lanlerio.aqsh.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.lanlerio.aqsh.activity.LoginActivity;
import com.lanlerio.aqsh.device.rules.LanguageOptions;
import com.lanlerio.aqsh.exception.ConfigException;
import com.lanlerio.aqsh.data.dao.DeviceDao;
import com.lanlerio.aqsh.data.dao.SettingDao;
import com.lanlerio.aqsh.data.dao.UserDao;
import com.lanlerio.aqsh.data.dao.BabyInfoDao;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.entity.BabyInfo;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.Setting;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.events.DeviceActionEvent;
import com.lanlerio.aqsh.core.language.LanguageEntry;
import com.lanlerio.aqsh.service.CoreService;
import com.lanlerio.aqsh.service.NotifyReceiver;
import com.lanlerio.aqsh.ui.model.Notify;
import com.lanlerio.aqsh.utils.AdConfig;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.CrashHandler;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.aqsh.utils.DeviceUtils;
import com.lanlerio.aqsh.utils.StorageUtils;
import com.lanlerio.aqsh.utils.ToastUtils;
import com.lanlerio.aqsh.utils.ads.AppAdController;
import com.lanlerio.im.AppStateMonitor;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;
import com.lanlerio.util.log.LogManager;
import app.api.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

import net.sqlcipher.database.SQLiteDatabase;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.plugins.RxJavaErrorHandler;
import rx.plugins.RxJavaPlugins;
import rx.schedulers.Schedulers;

/**
 * 注意全局变量一定要注意安全性
 */
public class AQSHApplication extends Application {

    public static int appFlavor;
    public static Map<String, String> stringCache = new HashMap<String, String>();
    public static boolean jfChecked;
    public static boolean hasJfCache;
    public static boolean checkingNotice = false;
    public static boolean loggingOut = false;
    public static boolean initialized = true;
    public static boolean featureEnabled;
    /**
     * Debug switches: when set, the RongCloud, Juphoon and Tencent dial screens put the SDK name in
     * front of their title. Off unless a build sets them.
     */
    public static boolean flagD;
    public static boolean showJcTitle;
    public static boolean showSdkName;
    /**
     * Debug switches, off unless a build sets them: debugMode shows the log popup on each screen,
     * DEBUG lets the TEST_OLD_UI setting force the old UI, testMode lets the PUSH_TEST_* settings
     * choose the push platform.
     */
    public static boolean debugMode;
    public static boolean DEBUG;
    public static boolean testMode;
    /**
     * showTestServer mirrors SHOW_TEST_SERVER4 as read at start; useTestServer is set once the
     * login screen switches to the test server.
     */
    public static boolean showTestServer;
    public static boolean useTestServer;
    public static int languageType;
    /**
     * 没有厂商推送token: set from the rebind request, push binding then uses the default platform.
     */
    public static boolean noVendorPushToken;
    /**
     * The Juphoon engine is set up at most once per process.
     */
    public static boolean jcInitialized;
    /**
     * While this is 0 or less, AppAdController opens the screen for an incoming Juphoon call.
     */
    public static int jcEventActCount;
    /**
     * Set when a screen closes while logged in; the main screen reads and clears it.
     */
    public static boolean sgActFinish;

    /**
     * Assigned in onCreate after super.onCreate, in every process; getInstance returns null before
     * that.
     */
    private static AQSHApplication instance = null;

    private String password;
    private User currentUser;
    private String sessionId;
    /**
     * 软token
     */
    private String softToken;
    private Device currentDevice;
    /**
     * Final and refilled in place by setDevices, reloadDevices and getDevices, so a list reference
     * a caller already holds sees later contents; the lookups lock on this list while walking it.
     */
    private final List<Device> devices = new ArrayList<Device>();
    /**
     * The named "AQSH" store, set only in the main-process branch of onCreate; getCurrentDevice,
     * setCurrentDevice, setSoftToken and setTotalDidId read or write through it.
     */
    private PreferenceStore prefs;

    private boolean accessible = true;
    /**
     * Pending 3-second logout timer from onLoginTimeout; a new timeout cancels it first, so at
     * most one is waiting.
     */
    private Subscription loginTimeout;

    public static boolean chatEnabled;
    public static boolean videoCallEnabled;
    public static boolean voiceCallEnabled;
    private Setting setting;
    /**
     * 记录当前的模式
     */
    public static int processMode;
    /**
     * -1001 is the sentinel for "not yet read from storage"; getLoginStatus replaces it with the
     * saved LOGIN_STATUS on first use.
     */
    private int loginStatus = -1001;
    /**
     * Loaded lazily through BabyInfoDao; an empty list is treated the same as not loaded.
     */
    private List<BabyInfo> babyInfos;
    public List<String> newFmkConfig = new ArrayList<>();
    public static Notify notify;
    public static boolean appVisible;
    private String totalDidId;
    private AppStateMonitor appStateMonitor;
    private Object bindInfo;

    static {
        //全局拦截异常，防止程序崩溃
        RxJavaPlugins.getInstance().registerErrorHandler(new RxJavaErrorHandler() {
            @Override
            public void handleError(Throwable e) {
                super.handleError(e);
                LogHelper.info("------------未知异常------------" + e.toString());
            }
        });
    }

    /**
     * Runs before super.onCreate so the suffix is set before any WebView is created. Since Android
     * 9 a WebView data directory can't be shared between processes of one app, so each non-main
     * process gets a suffix named after its process; the main process keeps the default and marks
     * processMode as 0.
     */
    private void setupWebViewDataDir(){
        final String processName = getProcessName(this);
        Log.i("processName:", "" + processName);
        if(!"com.example.guardian".equals(processName)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WebView.setDataDirectorySuffix(processName);
            }
        }else {
            processMode = 0;
        }
    }

    /**
     * Saves the locale string under LANGUAGE in the default store so later starts pick it again,
     * passes it to ApiClient, then updates the resource configuration and flushes the layout cache
     * so that later inflations use the new locale.
     */
    private void applyLanguage(LanguageEntry l) {
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();

        PreferenceStore.getInstance(getApplicationContext()).putString2("LANGUAGE", l.locale.toString());
        ApiClient.setLanguage(l);

        AppHelper.setConfigurationLocale(config, l.locale);

        resources.updateConfiguration(config, resources.getDisplayMetrics());
        resources.flushLayoutCache();
    }

    public static AQSHApplication getInstance() {
        return instance;
    }

    /**
     * Takes the saved LANGUAGE, or the system locale string, and splits it on "_" into language
     * and country. A list entry matches when its language is equal and either side has no country,
     * the countries are equal, or the entry is Chinese with a country other than CN. For example,
     * saved "zh_HK" against zh_CN and zh_TW skips zh_CN (CN, unequal) and picks zh_TW. Saved "fr"
     * picks the first fr entry.
     */
    private void initLanguage() {
        LogHelper.info("初始化语言");

        int size = LanguageOptions.primaryLanguages.size();
        String language = null;
        String country = null;

        String languageLocale = PreferenceStore.getInstance(getApplicationContext())
                .getStringOr("LANGUAGE", Locale.getDefault().toString());

        if (languageLocale.contains("_")) {
            // Only the first two parts are used; anything after a second "_" is ignored.
            String[] eles = languageLocale.split("_");
            language = eles[0];
            country = eles[1];
        } else {
            language = languageLocale;
        }

        boolean found = false;
        for (int i = 0; i < size; i++) {
            LanguageEntry l = LanguageOptions.primaryLanguages.get(i);

            if (l.locale.getLanguage().equals(language)) {
                if (!TextUtils.isEmpty(country)
                        && !TextUtils.isEmpty(l.locale.getCountry())) {

                    if (l.locale.getCountry().equals(country)
                            || ("zh".equals(l.locale.getLanguage())) && !"CN".equals(l.locale.getCountry())) { // 两岸互认
                        found = true;
                    }
                } else {
                    found = true;
                }

                if (found) {
                    LogHelper.print("------------缓存语言为--------------" + languageLocale);
                    LogHelper.print("----------onItemSelected----------- l: " + l.code + ", " + l.name);
                    applyLanguage(l);

                    break;
                }
            }
        }

        // Entry 0 of primaryLanguages is the fallback when no entry matches.
        if (!found) {
            LogHelper.print("--------------系统语言不存在，使用英文-------------");
            applyLanguage(LanguageOptions.primaryLanguages.get(0));
        }
    }

    /**
     * 是不是要显示测试环境
     */
    private boolean isShowTestServer() {
        // Read from the default store, not the named "AQSH" one held in prefs.
        return PreferenceStore.getInstance(this).getBoolean("SHOW_TEST_SERVER4");
    }

    /**
     * 登录超时
     */
    public void onLoginTimeout(ConfigException exception) {
        ToastUtils.obtain().setType(0).setMessage("login timeout").show();
        if (loginTimeout != null && !loginTimeout.isUnsubscribed()) {
            loginTimeout.unsubscribe();
        }
        // 延迟3秒后会自动踢掉当前用户进入登陆页面
        loginTimeout = Observable.timer(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<Long>() {
            @Override
            public void onNext(Long aLong) {
                super.onNext(aLong);
                NotifyReceiver.sendUnsubscribe(getBaseContext());
                finishAllActivities();
                NotifyReceiver.sendUnsubscribe(getApplicationContext());
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                // NEW_TASK is required because the activity is started from the Application
                // context rather than from an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("KEY_AUTO_LOGIN_STOP", true);
                intent.putExtra("CHECK_NOTICE_INFO", false);
                startActivity(intent);
            }
        });
    }

    /**
     * When a non-empty list is cached, it is cleared and refilled in place, so holders of the old
     * reference see fresh data. Otherwise the DAO result replaces the field under the lock,
     * rechecking inside so that two threads don't both load.
     */
    public List<BabyInfo> reloadBabyInfos() {
        if (babyInfos != null && !babyInfos.isEmpty()) {
            babyInfos.clear();
            babyInfos.addAll(new BabyInfoDao().findAll());
        } else {
            synchronized (this) {
                if (babyInfos == null || babyInfos.isEmpty()) {
                    babyInfos = new BabyInfoDao().findAll();
                }
            }
        }

        return babyInfos;
    }

    /**
     * Loads the list if it is empty, then scans a copy so that a concurrent reloadBabyInfos
     * clearing the cached list can't disturb the walk. Returns the first entry whose did equals
     * the argument, or null; did itself must be non-null.
     */
    public BabyInfo getBabyInfoByDid(String did) {
        if (babyInfos == null || babyInfos.size() <= 0) {
            reloadBabyInfos();
        }
        if (babyInfos != null && babyInfos.size() > 0) {
            List<BabyInfo> tempBabyInfos = new ArrayList<>();
            tempBabyInfos.addAll(babyInfos);
            for (int i = 0; i < tempBabyInfos.size(); i++) {
                BabyInfo babyInfo = tempBabyInfos.get(i);
                if (babyInfo != null && did.equals(babyInfo.getDid())) {
                    return babyInfo;
                }
            }
        }
        return null;
    }

    /**
     * Reloads from DeviceDao by the current user's id. getCurrentUser never returns null, so a
     * blank User is queried when no one is logged in, and a null DAO result leaves the list empty.
     */
    public List<Device> reloadDevices() {
        if (!devices.isEmpty()) {
            devices.clear();
        }

        List<Device> devices = new DeviceDao().listByUserId(getCurrentUser().getUserId());

        if (devices != null) {
            this.devices.addAll(devices);
        }

        return this.devices;
    }

    public void setMonitorTarget(String deviceName) {
        DeviceActionEvent.sendDeviceName(deviceName);
    }

    /**
     * 初始化日志目录，方便现场查看日志
     */
    public boolean initLogDir() {
        boolean shouldInit = isShowTestServer() || AppHelper.isSaveLogFileEnabled(this);
        if (shouldInit) {
            AppUtils.defaultName = "/storage/emulated/0/Android/data/" + getPackageName() + "/files/Download/.3glogfile/";
        }
        return shouldInit;
    }

    /**
     * On first call, looks up the did saved under CURRENT_DID in the device list. If no device
     * matches, it caches a placeholder with model g36 and didId "0", so callers never get null.
     * The cached device stays until setCurrentDevice replaces it.
     */
    public synchronized Device getCurrentDevice() {
        if (currentDevice == null) {
            currentDevice = getDeviceByDid(prefs.getStringOr("CURRENT_DID", ""));
            if (currentDevice == null) {
                currentDevice = new Device();
                currentDevice.did = "";
                currentDevice.model = "g36";
                currentDevice.didId = "0";
                currentDevice.nickname = "";
            }
        }

        return currentDevice;
    }

    /**
     * Saves the did under CURRENT_DID. When the cached Setting belongs to another device, it
     * reloads that device's Setting on an io thread, so setting can briefly still hold the old
     * one. The device-list event is sent even when the argument is null.
     */
    public void setCurrentDevice(final Device currentDevice) {
        this.currentDevice = currentDevice;
        if (this.currentDevice != null) {
            this.prefs.putString2("CURRENT_DID", this.currentDevice.getDid());

            if (setting == null || !this.currentDevice.getDid().equals(setting.did)) {
                Observable.just(this.currentUser).observeOn(Schedulers.io())
                        .subscribe(new BaseSubscriber<User>() {
                            @Override
                            public void onNext(User user) {
                                super.onNext(user);

                                setting = new SettingDao().findSetting(currentDevice.getDid());
                            }
                        });
            }
        }
        DeviceActionEvent.sendDeviceListLoad();
    }

    /**
     * Replaces contents in place, keeping the same list object; null leaves the list empty.
     */
    public void setDevices(List<Device> devices) {
        this.devices.clear(); // 清除列表数据

        if (devices != null) {
            this.devices.addAll(devices);
        }
    }

    public Device getDevice() {
        return getCurrentDevice();
    }

    /**
     * Bind info of the add-device flow; AddDevicePresenter clears it once the user is the device's
     * admin.
     */
    public void setBindInfo(Object bindInfo) {
        this.bindInfo = bindInfo;
    }

    /**
     * getDevices may first load from the DAO; the first device whose did equals the argument wins,
     * otherwise null.
     */
    public Device getDeviceByDid(String did) {
        List<Device> mAllDevices = getDevices();
        synchronized (devices) {
            for (Device device : mAllDevices) {
                if (device.did.equals(did)) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * The device with this did, or the current device when the user has none with it.
     */
    public Device getDeviceByDidOrCurrent(String did) {
        Device device = getDeviceByDid(did);
        return device != null ? device : getCurrentDevice();
    }

    /**
     * Same walk as getDeviceByDid: first match by did under the list lock, or null.
     */
    public Device findDevice(String targetDid) {
        List<Device> mAllDevices = getDevices();
        synchronized (devices) {
            for (Device device : mAllDevices) {
                if (device.did.equals(targetDid)) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * Loads only while the list is empty and returns the live list, not a copy, so changes a
     * caller makes to it change the app's state.
     */
    public List<Device> getDevices() {
        if (devices.isEmpty()) {
            List<Device> devices = new DeviceDao().listByUserId(getCurrentUser().getUserId());

            if (devices != null) {
                this.devices.addAll(devices);
            }
        }

        return this.devices;
    }

    public void setAccessible(boolean accessible) {
        this.accessible = accessible;
    }

    public int getLoginStatus() {
        // 考虑到应用刚刚被杀掉的情况，认证状态在此取本地文件保存的值，与原流程基本不冲突
        if (loginStatus == -1001) {
            // After this read, the in-memory value wins until setLoginStatus writes a new one.
            loginStatus = PreferenceStore.getInstance(this).getInt("LOGIN_STATUS");
        }
        return loginStatus;
    }

    /**
     * Keeps memory and LOGIN_STATUS in step, so getLoginStatus after a process restart returns the
     * same value.
     */
    public void setLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
        PreferenceStore.getInstance(this).putInt2("LOGIN_STATUS", loginStatus);
    }

    @Override
    public void onCreate() {
        // Must come before super.onCreate; see setupWebViewDataDir.
        setupWebViewDataDir();
        super.onCreate();
        instance = this;
        String processName = getProcessName(this);
        if (processName != null) {
            boolean flag = "com.example.guardian".equals(processName);
            if (flag) {
                // The rest of setup only happens in the main process; other processes just log
                // their name.
                LogManager.getInstance().setEnabled(initLogDir()).setVerbose(false).init(getApplicationContext());

                initCrashReport();

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // AppAdController keeps the activity stack that finishAllActivities empties.
                    registerActivityLifecycleCallbacks(new AppAdController(this));
                }

                // 初始化当前语言
                initLanguage();

                // prefs is assigned here, after initLanguage, which uses the default store
                // instead.
                prefs = PreferenceStore.getInstanceByName(this, "AQSH");

                ApiClient.init(this);
                // The saved session id, if any, becomes the API token at startup.
                ApiClient.setToken(getSessionId());
                ToastUtils.obtain().init(this);

                CoreService.setLogEnabled(false);

                // The SQLCipher native libraries must be loaded before ActiveAndroid opens the
                // encrypted database on the next line.
                SQLiteDatabase.loadLibs(this);
                ActiveAndroid.initialize(new com.activeandroid.Configuration.Builder(this).setDatabasePwd("<DB_PASSWORD>").create(), false);

                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
                intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
                if (AppUtils.isAndroidOreoOrLater()) {
                    //注意：这里需要指定接收广播的类型
                    registerReceiver(localeReceiver, intentFilter, AppUtils.getDefaultType());
                } else {
                    registerReceiver(localeReceiver, intentFilter);
                }

                //监听应用前后台状态
                appStateMonitor = new AppStateMonitor();
                registerActivityLifecycleCallbacks(appStateMonitor);

                //初始化广告配置
                if (PreferenceStore.getInstance(this).getBoolean("CHECKED_USE_PROTOCOL")) {
                    AdConfig.applyAdConfig(PreferenceStore.getInstance(this).getString("kpgg1") + PreferenceStore.getInstance(this).getString("cpgg1"));
                }

                LogHelper.info("AqshApplication:onCreate--");//日志打印，用于问题排查时便于读取流程
            }else {
                LogHelper.info("AQSHApplication:OnCreate-- processName :" + processName);
            }
        } else {
            LogHelper.info("AQSHApplication:OnCreate-- processName is null");
        }
    }

    /**
     * Resets both the stored HAS_JF and the memory flags, so the next hasFeature call works out
     * the answer again.
     */
    public void clearJfFlag() {
        PreferenceStore.getInstance(this).putBoolean2("HAS_JF", false);
        hasJfCache = false;
        jfChecked = false;
    }

    /**
     * Pops and finishes each activity that AppAdController tracks, leaving its stack empty.
     */
    public void finishAllActivities() {
        Stack<Activity> activityStack = AppAdController.getActivityStack();
        while (!activityStack.isEmpty()) {
            Activity pop = activityStack.pop();
            pop.finish();
        }
    }

    public void initCrashReport() {
        // Crash files are only written when the test-server switch is on; they go to the CRASH_KEY
        // app directory with a "crash" prefix and a ".txt" suffix.
        if (isShowTestServer()) {
            CrashHandler.configure(
                    StorageUtils.getAppDirectory(this, "CRASH_KEY"),
                    "crash",
                    ".txt").init(this);
            LogHelper.info("crash路径：" + StorageUtils.getAppDirectory(this, "CRASH_KEY"));
        }
    }

    /**
     * Saves the cached Setting so edits held only in memory survive if the process is then killed.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (setting != null) {
            new SettingDao().saveSetting(setting);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Secondary dex files must be installed before onCreate touches classes that live in them.
        MultiDex.install(this);
    }

    @Override
    public void onTerminate() {
        // The system calls onTerminate only in emulated processes, so this cleanup does not run on
        // real devices.
        super.onTerminate();
        Cache.clear();
        Cache.closeDatabase();
        ActiveAndroid.dispose();
        unregisterReceiver(localeReceiver);
    }

    /**
     * A configuration change resets the resource locale, so the receiver runs initLanguage again.
     * Because applyLanguage always saves LANGUAGE, the saved choice, not the new system locale, is
     * put back.
     */
    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())
                    || Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction())) {
                LogHelper.print("语言环境改变了");
                initLanguage();
            }
        }
    };

    public boolean isAppOnForeground() {
        // False before onCreate creates the monitor, and in every non-main process.
        if (appStateMonitor != null) {
            return appStateMonitor.isAppOnForeground();
        }
        return false;
    }

    public boolean isAccessible() {
        return accessible;
    }

    /**
     * Finds this process's name by matching its own pid among the running app processes; returns
     * null for a null context or when no pid matches.
     */
    public String getProcessName(Context cxt) {
        if (cxt == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == android.os.Process.myPid()) {
                return procInfo.processName;
            }
        }
        return null;
    }

    public List<String> getNewFmkConfig() {
        // Parsed once from the comma-separated "newfmkconf" value, for example "a,b" becomes [a,
        // b]. While the saved value is empty, each call reads it again. The public list itself is
        // returned.
        if(newFmkConfig.isEmpty()){
            String newfmkconf = PreferenceStore.getInstance(getInstance()).getString("newfmkconf");
            if(!TextUtils.isEmpty(newfmkconf)){
                String[] fmks = newfmkconf.split(",");
                for(String s:fmks){
                    newFmkConfig.add(s);
                }
            }
        }
        return newFmkConfig;
    }

    /**
     * Always false while featureEnabled is off. Otherwise the answer is worked out once: true for
     * current devices that pass isRyThree or isRyFive, otherwise the saved HAS_JF (default false).
     * It is then cached in hasJfCache until clearJfFlag.
     */
    public boolean hasFeature() {
        if (!featureEnabled) {
            return false;
        }

        if (!hasJfCache) {
            Device device = getCurrentDevice();
            if (DeviceStatusUtils.isRyThree(device) || DeviceStatusUtils.isRyFive(device)) {
                hasJfCache = true;
            } else {
                hasJfCache = PreferenceStore.getInstance(this).getBooleanOr("HAS_JF", false);
            }
        }

        return hasJfCache;
    }

    /**
     * Loads once with the same double check as reloadBabyInfos; once the list is non-empty it is
     * never refreshed here, and reloadBabyInfos is the way to refresh it.
     */
    public List<BabyInfo> getBabyInfos() {
        if (babyInfos == null || babyInfos.isEmpty()) {
            synchronized (this) {
                if (babyInfos == null || babyInfos.isEmpty()) {
                    babyInfos = new BabyInfoDao().findAll();
                }
            }
        }
        return babyInfos;
    }

    public AppStateMonitor getAppStateMonitor() {
        return appStateMonitor;
    }

    public String getSessionId() {
        // Reads session_id from the "AQSH" SharedPreferences again on every call while the value
        // is empty; when nothing is saved, the empty string is returned.
        if(TextUtils.isEmpty(sessionId)) {

            SharedPreferences prefs = getSharedPreferences("AQSH", MODE_PRIVATE);
            sessionId = prefs.getString("session_id", "");
        }

        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
        // 开始保存
        SharedPreferences prefs = getSharedPreferences("AQSH", MODE_PRIVATE);
        // commit writes synchronously, so the id is on disk before the method returns.
        prefs.edit().putString("session_id", this.sessionId).commit();
    }

    public String getPassword() {
        if (TextUtils.isEmpty(password)) {
            // 使用统一的应用密码
            password = "<APP_KEY>";
        }

        return password;
    }

    /**
     * Derives the token from the app password and the current login name, then stores it in the
     * field and under softToken through setSoftToken.
     */
    public String refreshSoftToken() {
        if (getCurrentUser() != null) {
            softToken = DeviceUtils.buildDeviceFingerprint(this, getPassword(), getCurrentUser().getLoginname());
            setSoftToken(softToken);
        } else {
            softToken = "";
        }

        return softToken;
    }

    public void setSoftToken(String softToken) {
        this.softToken = softToken;
        prefs.putString2("softToken", this.softToken);
    }

    /**
     * Looks up the account saved under AUTO_LOGIN_ACCOUNT by login name, or falls back to the
     * DAO's current user. If both give null, a blank User is cached, so the result is never null,
     * and that blank user stays until setCurrentUser.
     */
    public User getCurrentUser() {
        if (currentUser == null) {
            String account = PreferenceStore.getInstance(getInstance()).getStringOr("AUTO_LOGIN_ACCOUNT", "");
            if (TextUtils.isEmpty(account)) {
                currentUser = new UserDao().findCurrentUser();
            } else {
                currentUser = new UserDao().findByLoginName(account);
            }
        }
        if (currentUser == null) {
            currentUser = new User();
        }
        return currentUser;
    }

    /**
     * Kept in memory and in the named store under TOTAL_DID_ID.
     */
    public void setTotalDidId(String totalDidId) {
        this.totalDidId = totalDidId;
        prefs.putString2("TOTAL_DID_ID",totalDidId);
    }

    public void setCurrentUser(User currentUser) {
        if (currentUser != null) {
            LogHelper.info("newUser.id=" + currentUser.getUserId() + ",reg_hours:" + currentUser.reg_hours);
            // A reply with reg_hours 0 for the same user keeps the known value: cached user 42
            // with 15 hours plus new user 42 with 0 gives 15; new user 43 keeps 0.
            if (currentUser.reg_hours == 0 && this.currentUser != null && this.currentUser.getUserId() == currentUser.getUserId()) {
                currentUser.reg_hours = this.currentUser.reg_hours;
                LogHelper.info("newUser.reg_hours:" + currentUser.reg_hours);
            }
        }
        // Null is accepted; the next getCurrentUser then reloads from storage.
        this.currentUser = currentUser;
        if (this.currentUser != null) {
            // The ActiveAndroid save runs on an io thread, so the database row may lag behind the
            // field.
            Observable.just(this.currentUser).observeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<User>() {
                        @Override
                        public void onNext(User user) {
                            super.onNext(user);
                            user.save();
                        }
                    });
        }
    }
}
