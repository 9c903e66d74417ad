/*
 * Gathers static helpers for the app's users, devices, clocks, ads, notifications and startup.
 * initApp sets up the shared utilities, the ad SDKs and the background services, then sets
 * appInitialized. The other helpers mostly read or write PreferenceStore keys or derive keys and
 * flags from Device, User, Clock and DevicePositionMemberEntry fields. Several static flags carry
 * state between calls: topOnInitialized gates initTopOnIfNeeded, cancelVideoNotification clears
 * videoNotifyActive, and lastCallTime holds the time of the previous isRapidRepeat call.
 */
package com.lanlerio.aqsh.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.anythink.core.api.ATGDPRConsentDismissListener;
import com.anythink.core.api.ATSDK;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.common.service.CollectionService;
import com.lanlerio.aqsh.data.entity.Advertise2;
import com.lanlerio.aqsh.data.entity.Clock;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.DevicePositionMemberEntry;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.image.ui.ImageLoader;
import com.lanlerio.aqsh.service.ActionService;
import com.lanlerio.aqsh.service.CoreService;
import com.lanlerio.aqsh.service.NotifyReceiver;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.aqsh.ui.common.dialog.SgDialog;
import com.lanlerio.aqsh.utils.image.GlideImageLoader;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.utils.VideoConfig;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogManager;
import com.lanlerio.util.log.LogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.api.ApiClient;
import app.request.AppContext;

/**
 * App相关对象统一工具类
 */
public class AppHelper {
    /**
     * 视频通知是否正在显示
     */
    public static boolean videoNotifyActive = false;

    /**
     * 标记App是否已初始化配置完毕
     */
    public static boolean appInitialized = false;

    /**
     * 标记Topon是否已初始化配置完毕
     */
    public static boolean topOnInitialized = false;

    /**
     * Time in milliseconds of the previous isRapidRepeat call; it starts at 0, so the first call
     * never counts as a repeat.
     */
    private static long lastCallTime = 0;

    /**
     * Returns null when no password was saved; otherwise it decrypts the stored value with the
     * same key that saveAutoLoginPassword uses to encrypt it, so both methods must keep that key
     * in step.
     */
    public static String getAutoLoginPassword(@NonNull PreferenceStore preferenceStore) {
        String autoLoginPassword = preferenceStore.getString("AUTO_LOGIN_PASSWORD");
        if (autoLoginPassword != null) {
            return Rc4Util.decrypt(autoLoginPassword, "YOUR_RC4_KEY");
        }
        return autoLoginPassword;
    }


    /**
     * Stores only the encrypted hex text, never the plain password, under the key that
     * getAutoLoginPassword reads.
     */
    public static void saveAutoLoginPassword(@NonNull String userPassword,@NonNull PreferenceStore preferenceStore) {
        preferenceStore.putString2("AUTO_LOGIN_PASSWORD", Rc4Util.encryptToHex(userPassword, "YOUR_RC4_KEY"));
    }


    /**
     * Sets the flag that hasServerConfigured accepts in place of a stored BASE_URL.
     */
    public static void markLocationServerChosen(@NonNull PreferenceStore preferenceStore) {
        preferenceStore.putBoolean2("HAVE_CHOOSE_LOCATION_SERVER", true);
    }

    public static boolean hasManyDevices() {
        int devicesSize = AQSHApplication.getInstance().getDevices().size();
        // Strictly more than three, so four or more devices count as many.
        return devicesSize > 3;
    }

    public static void setConfigurationLocale(Configuration configuration, Locale locale) {
        // Configuration.setLocale exists from API 17; older releases only have the public locale
        // field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
    }

    public static SgDialog createPwdRuleDialog(Context context) {
        // The rule dialog has no cancel button, so it only closes through the ensure button.
        return SgAlertDialog.newInstance(context.getString(R.string.pwd_rule_content))
                .setTextGravity(Gravity.LEFT)
                .setTitle(context.getString(R.string.pwd_rule_title))
                .setEnsureText(R.string.i_know)
                .setCancelVisible(false);
    }

    public static String getDeviceNickname(String deviceId, List<Device> devices) {
        //获取设备名称
        String deviceName = deviceId;
        // With a null or empty list the device id itself is the fallback name. Otherwise deviceId
        // must not be null, because equals is called on it.
        if (devices != null && devices.size() > 0) {
            for (int i = 0; i < devices.size(); i++) {
                Device device = devices.get(i);
                if (device != null && deviceId.equals(device.did)) {
                    // The first device whose did matches wins, and its nickname is returned even
                    // when it is null.
                    deviceName = device.nickname;
                    return deviceName;
                }
            }
        }
        return deviceName;
    }

    /**
     * 获取用户设备关系引用ID
     *
     * @param device 设备
     * @param user  用户关系
     * @return 用户设备关系引用ID
     */
    public static String getUserDeviceKey(@NonNull Device device, @NonNull User user) {
        return device.did + "_" + user.loginname;
    }

    /**
     * 获取安全的用户设备key
     *
     * @param device
     * @param user
     * @return
     */
    public static String getSafeUserDeviceKey(@NonNull Device device, @NonNull User user) {
        String userDeviceKey = device.did + "_" + user.loginname;
        // Every '@' and '.' becomes '_', so the same example gives "A1_a_b_c". The dot is escaped
        // because replaceAll takes a regular expression.
        return userDeviceKey.replaceAll("@", "_")
                .replaceAll("\\.", "_");
    }

    public static boolean isSaveLogFileEnabled(Context appContext) {
        PreferenceStore preferenceStore = PreferenceStore.getInstance(appContext);
        // The default is 1, so log saving stays on until some other value is stored.
        int openLogSwitch = preferenceStore.getIntOr("OPEN_SAVE_LOG_FILE", 1);
        return openLogSwitch == 1;
    }

    public static boolean isEntryActive(DevicePositionMemberEntry memberEntry) {
        // A null entry counts as inactive; only over_flag 0 counts as active.
        return memberEntry != null && memberEntry.over_flag == 0;
    }

    /**
     * @param memberEntry 入群信息
     * @param day         n天内
     */
    public static boolean isEndingWithinDays(DevicePositionMemberEntry memberEntry, int day) {
        // memberEntry must not be null. The end time is parsed, shifted by DateUtils2's time-zone
        // offset, then formatted back into text so it can be compared with the current time in the
        // same pattern.
        Date endDate = DateUtils2.parseDateOrNow("yyyy-MM-dd HH:mm:ss", memberEntry.end_time);
        endDate = DateUtils2.addTimeZoneOffset(endDate);
        String formatDatePattern = DateUtils2.formatDatePattern("yyyy-MM-dd HH:mm:ss", endDate);
        String nowDate = DateUtils2.getCurrentDateString("yyyy-MM-dd HH:mm:ss");
        long diffTime = DateUtils2.diffMillis(formatDatePattern, nowDate);
        // The end must lie in the future but closer than the window. For day 3 the limit is
        // 3*24*3600*1000 = 259,200,000 ms, so an end two days away returns true and a past end
        // returns false.
        if (diffTime > 0 && diffTime < (day * 24 * 3600 * 1000L)) {
            return true;
        }
        return false;
    }

    public static boolean isVideoAdvertise(Advertise2 advertise2) {
        // advertise2 must not be null; only ad_img_type 3 counts as video.
        return advertise2.ad_img_type == 3;
    }

    /**
     * Always returns false.
     */
    public static boolean isFeatureOff() {
        return false;
    }

    public static int getRoleIconRes(int role) {
        // Roles 1 to 4 pick their own icon. Any other value, 0 included, falls through to the
        // father icon.
        switch (role) {
            case 1:
                return R.drawable.icon_mother_new;
            case 2:
                return R.drawable.icon_grandpa_new;
            case 3:
                return R.drawable.icon_grandma_new;
            case 4:
                return R.drawable.icon_other_new;
        }
        return R.drawable.icon_father_new;
    }

    public static String getGroupKey(@NonNull Device device) {
        return device.did + "_group";
    }

    public static String getSafeGroupKey(@NonNull Device device) {
        // Like getSafeUserDeviceKey: a did of "x.y" gives "x_y_group".
        String groupKey = device.did + "_group";
        return groupKey.replaceAll("@", "_")
                .replaceAll("\\.", "_");
    }

    public static boolean hasServerConfigured(@NonNull PreferenceStore preferenceStore) {
        String baseUrl = preferenceStore.getStringOr("BASE_URL", "");
        // Either a non-empty BASE_URL or the flag set by markLocationServerChosen is enough.
        return !TextUtils.isEmpty(baseUrl) || preferenceStore.getBoolean("HAVE_CHOOSE_LOCATION_SERVER");
    }

    /**
     * 加载头像
     *
     * @param context       上下文
     * @param user         关联用户信息
     * @param headImg       头像视图
     * @param device
     * @param lowQuality
     */
    public static void loadUserAvatar(Context context, User user, ImageView headImg,
                                      Device device, boolean lowQuality) {
        //先判断是否存在本地加载路径
        if (TextUtils.isEmpty(user.path)) {
            // With no remote path, a local file is used only if that file still exists on disk;
            // otherwise the fixed resource id below is shown.
            if (!TextUtils.isEmpty(user.local) && new File(user.local).exists()) {
                LogHelper.info("使用本地路径加载头像");
                GlideImageLoader.loadImageWithPlaceholder(context, user.local, headImg);
            } else {
                LogHelper.info("使用默认加载头像");
                // 默认头像
                headImg.setImageResource(2131231581);
            }
        } else {
            // The signature joins the user id with upload_time, or with "" when upload_time is
            // null. A new upload time therefore changes the cache key and forces a fresh download.
            // The cookie header carries ApiClient's session to the image request.
            ImageLoader.getInstance()
                    .newBuilder(context)
                    .setUrl((String) GlideImageLoader.getUserAvatarPath(user.path, user, device, user.userId, false))
                    .setDiskCache(true)
                    .setSignature(user.getUserId() + (user.upload_time == null ? "" : user.upload_time))
                    .setHeaders(ImageLoader.HeadersBuilder.create().setCookie(ApiClient.getCookieString()))
                    .setSkipMemoryCache(false)
                    .setPlaceholder(R.drawable.personal_info_account)
                    .setErrorRes(R.drawable.personal_info_account)
                    .into(headImg);
        }
    }

    /**
     * 设备转成string
     */
    public static String joinDeviceIds(List<Device> arrayList) {
        //参数验证
        if (arrayList == null || arrayList.size() <= 0) {
            // Null and empty lists both give an empty string rather than null.
            return "";
        }
        //获取设备列表ID
        List<Device> frList = new ArrayList<>();
        for (int i = 0; i < arrayList.size(); i++) {
            Device device = arrayList.get(i);
            // Only devices for which DeviceStatusUtils.isFrEnabled returns true are joined.
            if (DeviceStatusUtils.isFrEnabled(device)) {
                frList.add(device);
            }
        }
        if (frList.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < frList.size(); i++) {
                // The comma goes after every id except the last, so ids "a" and "b" give "a,b".
                if (i == frList.size() - 1) {
                    builder.append(frList.get(i).did);
                } else {
                    builder.append(frList.get(i).did + ",");
                }
            }
            return builder.toString();
        }
        // Also empty when no device passed the isFrEnabled filter.
        return "";
    }

    /**
     * 查询设备刷新间隔时间，单位:秒
     *
     * @param device 当前选中设备
     * @return 设备刷新间隔时间，单位:秒
     */
    public static int getRefreshInterval(Device device) {
        // 10 seconds is the default when no model check matches.
        int refreshInterval = 10;
        // The checks run in order and the first match wins, so a device passing more than one
        // check gets the earlier interval.
        if (DeviceStatusUtils.isTbThree(device)) {
            refreshInterval = 30;
        } else if (DeviceStatusUtils.isTbFour(device)) {
            refreshInterval = 100;
        } else if (DeviceStatusUtils.isTbTwoOrModel(device)) {
            refreshInterval = 15;
        } else if (DeviceStatusUtils.isTbFive(device)) {
            refreshInterval = 30;
        }
        return refreshInterval;
    }

    public static boolean isBannerUrlUpdated(Context context) {
        // Keys are prefixed with the current language, so each language keeps its own flag. The
        // flag defaults to true while unset.
        return PreferenceStore.getInstance(context).getBooleanOr(ApiClient.getLanguage() + "rBannerUrlIsUpdate", true);
    }

    public static String getBannerUrl(@NonNull Context context) {
        // Uses the same per-language prefix as isBannerUrlUpdated; an unset URL gives "".
        return PreferenceStore.getInstance(context).getStringOr(ApiClient.getLanguage() + "rbannerurl", "");
    }

    public static boolean hasClockConflict(int editingIndex, Clock editingClock, List<Clock> clockList) {
        // clock_type: 1（响一次）统一为"0000000"，2（每天）统一为"1111111"
        if (editingClock.clock_type == 2) {
            editingClock.clock_week = "1111111";
        } else if (editingClock.clock_type == 1) {
            editingClock.clock_week = "0000000";
        }

        //执行与其他闹钟的时间碰撞检测
        if (clockList != null) {
            for (int i = 0; i < clockList.size(); i++) {
                // editingIndex 从1开始计数，跳过正在编辑的闹钟
                int position = i + 1;
                // editingIndex is 1-based. An editingIndex of 2 skips clockList.get(1), so the
                // clock never conflicts with its own saved copy.
                if (editingIndex == position) {
                    continue;
                }
                Clock contrastClock = clockList.get(i);

                // 时间相等时判断碰撞
                if (contrastClock != null && editingClock.clock_time.equals(contrastClock.clock_time)) {
                    int contrastType = contrastClock.clock_type;
                    if (contrastType == 2) {
                        contrastClock.clock_week = "1111111";
                    } else if (contrastType == 1) {
                        contrastClock.clock_week = "0000000";
                    }

                    //只要有一个为只响一次
                    if (editingClock.clock_type == 1 || contrastType == 1) {
                        LogHelper.info("有只响一次");
                        return true;
                    }
                    //只要有一个为每天
                    if ("1111111".equals(editingClock.clock_week) || "1111111".equals(contrastClock.clock_week)) {
                        LogHelper.info("有一个是每天");
                        return true;
                    }
                    //周期全等
                    if (editingClock.clock_week.equals(contrastClock.clock_week)) {
                        LogHelper.info("日期相同");
                        return true;
                    }
                    //每周交集判断
                    if (isWeekOverlap(editingClock.clock_week, contrastClock.clock_week)) {
                        LogHelper.info("包含相同日期");
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public static void initApp(Context application) {
        LogHelper.info("app相关初始化");
        // The shared singletons get the application context first, before the ads and services
        // that may rely on them start.
        ToastUtils.obtain().init(application);
        AppSettings.getInstance().init(application);
        ImageLoader.getInstance().setContext(application);
        VideoConfig.init(application);
        AppContext.init(application);

        //google广告初始化
        initMobileAds(application);

        //开启个性化广告
        ATSDK.setPersonalizedAdStatus(1);
        // false here only changes the log text; ATSDK.init runs on every call.
        initTopOn(application, false);

        // One try block covers all four starts. An exception stops the starts after it but does
        // not abort initApp.
        try {
            application.startService(new Intent(application, ActionService.class));
            application.startService(new Intent(application, NotifyReceiver.NotifyService.class));
            CoreService.start(application, null);
            application.startService(new Intent(application, CollectionService.class));
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        // Logging is re-initialised only when LogManager has no dispatcher, so an existing setup
        // is left alone.
        if (LogManager.getInstance().isDispatcherNull()) {
            LogHelper.info("日志输出被关闭，重新开启");
            try {
                LogManager.getInstance().setEnabled(AQSHApplication.getInstance().initLogDir()).setVerbose(false).init(application);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        } else {
            LogHelper.info("日志输出是开启状态");
        }

        // Set last, so the flag is true only after every step above has run.
        appInitialized = true;
    }


    public static boolean isWeekOverlap(String value1, String value2) {
        // The loop runs over value1's length, so value2 must be at least as long or substring
        // throws. Position i in one string is compared with position i in the other.
        for (int i = 0; i < value1.length(); i++) {
            String valueS1 = value1.substring(i, i + 1);
            String valueS2 = value2.substring(i, i + 1);
            if ("1".equals(valueS1) && "1".equals(valueS2)) {
                //存在星期交集，未通过
                return true;
            }
        }

        return false;
    }

    public static boolean isMidnightOpenChange(int i, Clock editingClock, List<Clock> clockList, boolean isChangeOpen) {
        if (editingClock != null) {
            // When the open state is being toggled, the result is checked for the state after the
            // toggle. Otherwise it is checked for the current state.
            if (isChangeOpen) {
                // 是否需要翻转状态，默认原状态
                isChangeOpen = !editingClock.clock_open;
            } else {
                isChangeOpen = editingClock.clock_open;
            }
            LogHelper.info("isChangeOpen:" + isChangeOpen + ",clock.clock_time:" + editingClock.clock_time);
            // True only when the clock would end up open and its time is exactly "00:00". A null
            // clock gives false.
            if (isChangeOpen && "00:00".equals(editingClock.clock_time)) {
                // 开启状态且是零点
                return true;
            }
        }
        return false;
    }

    private static void initMobileAds(Context application) {
        // The completion listener is empty, so nothing waits for the SDK to finish.
        MobileAds.initialize(application, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {

            }
        });
    }


    /**
     * 未初始化时重新初始化TopOn
     */
    public static void initTopOnIfNeeded() {
        // Uses the application instance rather than an activity, so it can be called without a UI
        // context.
        if (!AppHelper.topOnInitialized) {
            AppHelper.initTopOn(AQSHApplication.getInstance(), true);
        }
    }

    /**
     * 初始化TopOn广告配置
     */
    public static void initTopOn(Context context, boolean doInit) {
        LogHelper.info("初始化Topon sdk isReInit:" + doInit + ",mHaveInitTopOn:" + topOnInitialized);
        // topOnInitialized is set right after this call returns, and initTopOnIfNeeded reads it to
        // skip repeat setups.
        ATSDK.init(context, "YOUR_TOPON_APP_ID", "YOUR_TOPON_APP_KEY");
        topOnInitialized = true;
    }

    public static void showGdprConsent(@NonNull Context context, @NonNull Activity activity) {
        // The activity hosts the dialog. The SDK is set up again with context once the user
        // dismisses it.
        ATSDK.showGDPRConsentDialog(activity, new ATGDPRConsentDismissListener() {
            @Override
            public void onDismiss(ATGDPRConsentDismissListener.ConsentDismissInfo consentDismissInfo) {
                initTopOn(context, false);
            }
        });
    }


    public static void cancelVideoNotification(Context context) {
        try {
            // The flag is cleared first, so it ends up false even when notifications are disabled
            // or the cancel throws.
            AppHelper.videoNotifyActive = false;
            if (PermissionUtils2.areNotificationsEnabled(context)) {
                LogHelper.info("取消视频通知");
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    // Only the notification posted with id 1001 is removed.
                    notificationManager.cancel(1001);
                }
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    public static boolean isRapidRepeat() {
        long now = System.currentTimeMillis();
        // lastCallTime is updated on every call, so calls at 0, 800 and 1700 ms give false, true,
        // true: each gap is under 1000 ms even though the first and last are 1700 ms apart.
        boolean isRepeat = (now - lastCallTime) < 1000;
        lastCallTime = now;
        return isRepeat;
    }

    public static boolean isFreeOpenEnabled(Context context) {
        // Auto-login users always get false. Otherwise the current language must appear in
        // getNewFmkConfig before its "RFREEOPEN" flag is read.
        if (!AppUtils.isAutoLogin(context)) {
            PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
            String languageParameter = ApiClient.getLanguage();
            List<String> listOfDevices = AQSHApplication.getInstance().getNewFmkConfig();
            if (listOfDevices.contains(languageParameter)) {
                return preferenceStore.getBoolean(languageParameter + "RFREEOPEN");
            }
        }
        return false;
    }


    public static boolean isUnsupported(Context context) {
        // Always returns false, whatever the context.
        return false;
    }

    public static boolean isAndroid13Plus() {
        // TIRAMISU is API level 33.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
