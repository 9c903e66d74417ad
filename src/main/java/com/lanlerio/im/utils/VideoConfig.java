/*
 * Process-wide singleton that keeps a SharedPreferences file in a static field, along with
 * in-memory call and log-configuration state. The typed getters return false, 0 or an empty string
 * while the file is not open, and the put overloads then skip the write but still return the
 * value. Tokens and IMEIs are stored under keys prefixed with the current user's uniqueid, with a
 * "_time" companion key holding the save time. Reads accept a stored value only if that time falls
 * on the same day as now.
 */
package com.lanlerio.im.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.log.LogHelper;

import java.util.Date;

/**
 * 键值对存储
 */
public class VideoConfig {

    private VideoConfig() {
    }

    /**
     * Static and shared; it is set by init(Context) or, lazily, by the private init().
     */
    private static SharedPreferences sharedPreferences;

    private Context context;
    private boolean isSDKInit;

    public static VideoConfig getInstance() {
        return Holder.instance;
    }

    /**
     * Stores the context on the singleton and opens the same file name as SETTING_OPTIONS;
     * MediaUtils later builds its manager from this context.
     */
    public static void init(Context context) {
        VideoConfig.getInstance().context = context;
        sharedPreferences = context.getSharedPreferences(
                "SETTING_OPTIONS", Context.MODE_PRIVATE);
    }

    /**
     * Writes an empty string instead of removing the key, so contains still reports the key, and
     * the "_time" entry is left untouched.
     */
    public void clearToken(String key) {
        put(AQSHApplication.getInstance().getCurrentUser().uniqueid + key, "");
    }

    public boolean contains(String key) {
        if (sharedPreferences == null)
            return false;
        return sharedPreferences.contains(key);
    }

    public Boolean getBoolean(String key) {
        if (sharedPreferences == null)
            return false;
        return sharedPreferences.getBoolean(key, false);
    }

    public Context getContext() {
        return context;
    }

    //获取用户实际使用的IMEI
    public String getImei(String deviceDID) {
        // Key example: uniqueid "u1" and did "d9" give "u1d9imei", with the save time kept at
        // "u1d9imei_time".
        String key = AQSHApplication.getInstance().getCurrentUser().uniqueid+ deviceDID +  IMEI;
        init();
        // getLong yields 0 when no save time was stored.
        Date saveDate = DateUtils2.formatMillisToDate(
                "yyyy-MM-dd HH:mm:ss", getLong(key + TOKEN_SAVE_TIME));
        Date currentDate = DateUtils2.formatMillisToDate(
                "yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
        if (saveDate != null && currentDate != null) {
            if (DateUtils2.isSameDayDates(saveDate, currentDate))
                return sharedPreferences.getString(key, "");
        }
        // Unlike getToken, this path does not overwrite the stale value.
        return "";
    }

    public int getInt(String key) {
        if (sharedPreferences == null)
            return 0;
        return sharedPreferences.getInt(key, 0);
    }

    public Long getLong(String key) {
        // Boxed Long, so the result can be compared with the long overload of put.
        if (sharedPreferences == null)
            return 0l;
        return sharedPreferences.getLong(key, 0);
    }

    /**
     * 获取融云日志大小
     * @return long
     */
    public long getRongLogSize() {
        // Logs on every call, so frequent polling fills the log.
        LogHelper.info("融云日志大小（解析后）：rongLogSize=" + rongLogSize);
        return rongLogSize;
    }

    public String getString(String key) {
        if (sharedPreferences == null)
            return "";
        return sharedPreferences.getString(key, "");
    }

    public String getTalkingRoomNum() {
        return talkingRoomNum;
    }

    public String getToken(String deviceId) {
        // The token's save time is read for deviceId.
        String key = AQSHApplication.getInstance().getCurrentUser().uniqueid + deviceId;
        Date  saveDate = DateUtils2.formatMillisToDate("yyyy-MM-dd HH:mm:ss", getLong(key + TOKEN_SAVE_TIME));
        Date currentDate = DateUtils2.formatMillisToDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());

        if (saveDate != null && currentDate != null) {
            if (DateUtils2.isSameDayDates(saveDate, currentDate))
                return sharedPreferences.getString(key, "");
        }
        // A token saved on another day, or a date that cannot be read, is overwritten with an
        // empty string before "" is returned.
        clearToken(deviceId);
        return "";
    }

    /**
     * 获取token保存时间
     */
    public long getTokenSaveTime(){
        Device currentDevice = AQSHApplication.getInstance().getCurrentDevice();
        // Matches the key setToken writes only when setToken was given the current device's did.
        return getLong(AQSHApplication.getInstance().getCurrentUser().uniqueid + currentDevice.did + TOKEN_SAVE_TIME);
    }

    /**
     * 融云日志是否启用
     * @return boolean
     */
    public boolean isEnableRongSDKLog() {
        return enableRongSDKLog;
    }

    public boolean isOnPhone() {
        return isOnPhone;
    }

    /**
     * 获取融云日志配置是否过期
     *
     * @return boolean
     */
    public boolean isRYLogConfigExpired() {
        return isRYLogConfigExpired;
    }

    /**
     * 是否初始化
     *
     * @return boolean
     */
    public boolean isSDKInit() {
        return isSDKInit;
    }

    /**
     * 是否上传融云日志
     * @return boolean
     */
    public boolean isUploadRongLog() {
        LogHelper.info("是否上传日志：isUploadRongLog=" + isUploadRongLog);
        // True only when both the upload flag and the enable flag are set; the log shows the
        // upload flag alone.
        return isUploadRongLog && isEnableRongSDKLog();
    }

    /**
     * Uses apply, so the write is queued asynchronously and no failure is reported back.
     */
    public String put(String key, String value) {
        if (sharedPreferences == null) {
            return value;
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(key, value);
        edit.apply();
        return value;
    }

    public void remove(String key) {
        if (sharedPreferences == null)
            return;
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.remove(key);
        edit.apply();
    }

    /**
     * 保存房间号 ,最后 进入等待接听界面时的时间
     */
    public void saveEnterAnswerActTime(String roomNum) {
        LogHelper.info("Tester保存对应房间号最后 进入等待接听界面时的时间：" + roomNum);
        if (!TextUtils.isEmpty(roomNum)) {
            // Copies the value stored under the bare room number to "answer"+roomNum, so "1001"
            // copies from key "1001" to "answer1001"; nothing is written if either value is empty.
            String date = getString(roomNum);
            LogHelper.info("Tester 最后保存的查询房间时间：" + date);
            if (!TextUtils.isEmpty(date)) {
                put("answer" + roomNum, date);
            }
        }
    }

    /**
     * 设置融云日志是否启用
     * @param config 远程配置参数
     */
    public void setEnableRongSDKLog(String config) {
        // A null or empty config leaves every earlier setting unchanged.
        if (TextUtils.isEmpty(config)) {
            return;
        }

        // Format is enable-sizeMB-upload: "1-50-1" gives enabled, 50*1024*1024 = 52428800 bytes
        // and upload on, while "0-10" disables logging, sets 10 MB and leaves the upload flag as
        // it was.
        String[] split = config.split("-");
        if (split.length > 0) {
            enableRongSDKLog = "1".equals(split[0]);
        }
        if (split.length > 1) {
            try {
                // A non-numeric size is logged and the previous size is kept.
                rongLogSize = Integer.parseInt(split[1]) * 1024 * 1024;
            } catch (Exception e) {
                LogHelper.error("融云日志配置解析异常：ry_config=" + config);
                LogHelper.error("融云日志配置解析异常：Exception=" + e.getMessage());
            }
        }
        if (split.length > 2) {
            isUploadRongLog = "1".equals(split[2]);
        }
    }

    //保存用户实际使用的IMEI
    public void setImei(String imei, String deviceDID) {
        if (!TextUtils.isEmpty(imei)) {
            String key = AQSHApplication.getInstance().getCurrentUser().uniqueid + deviceDID + IMEI;
            // Opens the preferences from the application instance if no earlier init did so.
            init();
            put(key,imei);
            // currentTimeMillis returns a long, which boxes into the Long overload of put; the int
            // overload cannot take a long.
            put(key + TOKEN_SAVE_TIME, System.currentTimeMillis());
        }
    }

    /**
     * Kept only in memory, so this state is lost when the process restarts.
     */
    public void setOnTalking(boolean isOnPhone, String roomNum) {
        this.isOnPhone = isOnPhone;
        this.talkingRoomNum = roomNum;
    }

    /**
     * 设置融云日志配置是否过期
     * @param RYLogConfigExpired boolean
     */
    public void setRYLogConfigExpired(boolean RYLogConfigExpired) {
        isRYLogConfigExpired = RYLogConfigExpired;
    }

    /**
     * A one-way flag; no method in this class resets it.
     */
    public void setSDKInit() {
        isSDKInit = true;
    }

    public void setToken(String token, String deviceId) {
        if (!TextUtils.isEmpty(token)) {
            String key = AQSHApplication.getInstance().getCurrentUser().uniqueid + deviceId;
            put(key,token);
            put(key + TOKEN_SAVE_TIME, System.currentTimeMillis());
        }
    }

    /**
     * Fallback used by the IMEI methods; if the preferences are already open, it changes neither
     * them nor the context.
     */
    private void init() {
        if (sharedPreferences == null) {
            context = AQSHApplication.getInstance();
            sharedPreferences = context.getSharedPreferences(
                    SETTING_OPTIONS, Context.MODE_PRIVATE);
        }
    }

    public long put(String key, Long value) {
        // A null value throws NullPointerException on unboxing, even on this early return.
        if (sharedPreferences == null)
            return value;
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong(key, value);
        edit.apply();
        return value;
    }

    public int put(String key, int value) {
        if (sharedPreferences == null)
            return value;
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(key, value);
        edit.apply();
        return value;
    }

    public boolean put(String key, Boolean value) {
        if (sharedPreferences == null)
            return value;
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(key, value);
        edit.apply();
        return value;
    }

    private static final String SETTING_OPTIONS = "SETTING_OPTIONS";
    /**
     * Suffix appended to a token or IMEI key to form the key of its save time.
     */
    private final String TOKEN_SAVE_TIME = "_time";
    private String IMEI = "imei";
    public static final String NOTIFY_TIME = "lanlerio.notify.time";

    private String talkingRoomNum;
    private boolean isOnPhone;
    // 融云日志是否启用
    private boolean enableRongSDKLog;
    // 融云日志大小
    private long rongLogSize;
    private boolean isRYLogConfigExpired;
    // 是否上传融云日志
    private boolean isUploadRongLog;

    // 融云SDK版本
    public static final String RONG_VERSION = "3.0";
    /**
     * Lazy holder, built once on the first getInstance call.
     */
    static class Holder {
        static VideoConfig instance = new VideoConfig();
    }
}
