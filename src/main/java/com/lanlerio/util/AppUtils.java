/*
 * Static app helpers, most of which read flags and names from the shared "AQSH" preference file
 * through a fresh PreferenceStore on each call, so they reflect the latest stored values. Account
 * checks build on each other: isDttl1Enabled and isDttl2Enabled combine a per-slot switch with
 * isTestOrEmptyAccount or isAutoLogin. The class also keeps process-wide static state, such as the
 * lazily cached SSL socket factory and the timestamp used by isWithinThrottle. Date-window checks
 * are delegated to DateUtils2.
 */
package com.lanlerio.util;

import android.app.PendingIntent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.lanlerio.util.log.LogHelper;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * app 工具
 */
public class AppUtils {
	/**
	 * Built once by getSslSocketFactory and then reused; it stays null while creation fails, so
	 * the next call tries again.
	 */
	private static SSLSocketFactory sslSocketFactory;
    public static boolean wifiCorrectionEnabled = false;
    public static long lastSyncTime;
    public static String defaultName;
    public static int retryCount = 5;
    /**
     * Time of the last accepted action, shared by every caller of isWithinThrottle, so a tap
     * handled in one place also blocks taps elsewhere for the next second.
     */
    private static long lastActionTime;
    public  static boolean lixianShown = false;
    /**
     * Debug build: full HTTP bodies are logged.
     */
    public static boolean debug;
    /**
     * The map chosen by the map switch in this run; it is also saved as USE_HMS_MAP.
     */
    public static boolean useHmsMap;

	/**
	 * Only 2 yields true; getDefaultType returns 2, so isType2(getDefaultType()) is true.
	 */
	public static boolean isType2(int type) {
		if (2 == type)
			return true;
		return false;
	}

	/**
	 * Ignores the context and always returns false.
	 */
	public static boolean isFeatureDisabled(Context context) {
		return false;
	}

	public static int getDefaultType() {
		return 2;
	}


	/**
	 * 是否自动登录
	 */
	public static boolean isAutoLogin(Context context) {
		PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
		String account = preferenceStore.getString("AUTO_LOGIN_ACCOUNT");
		// An empty account and the three demo accounts are treated alike; isTestOrEmptyAccount
		// repeats this exact test.
		boolean isAutoLogin = TextUtils.isEmpty(account)
				|| "demouser".equals(account)
				|| "demouser2".equals(account)
				|| "demouser3".equals(account);
        // MEMBER_IS_ACCOUNT defaults to true, so when that key was never written the result is
        // true whatever the account is.
        isAutoLogin = isAutoLogin || PreferenceStore.getInstance(context).getBooleanOr("MEMBER_IS_ACCOUNT",true);
        // LOGIN_STATUS equal to 4 also counts; a missing key reads as 0 and does not.
        boolean isScanDeviceCode = preferenceStore.getInt("LOGIN_STATUS") == 4;
        isAutoLogin = isAutoLogin || isScanDeviceCode;
        return isAutoLogin;
	}


    public static boolean isTestOrEmptyAccount(Context context){
        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        String account = preferenceStore.getString("AUTO_LOGIN_ACCOUNT");
        boolean isTestOrEmptyAccount = TextUtils.isEmpty(account)
                || "demouser".equals(account)
                || "demouser2".equals(account)
                || "demouser3".equals(account);
        return isTestOrEmptyAccount;
    }

	public static boolean isTrackingEnabled(Context context) {
		PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
		// The switch counts as on only when the stored int is exactly 1; a missing key reads as 0.
		int i = preferenceStore.getInt("cpggdjsanzkg");
		return i == 1;
	}

	public static boolean isLanguage(String language, Context context) {
		// A stored LANGUAGE wins over the device locale; only the part before the first underscore
		// is compared, so "zh_CN" matches "zh", and the comparison is case-sensitive.
		String lan = PreferenceStore.getInstance(context).getStringOr(
				"LANGUAGE", Locale.getDefault().toString());
		if (lan.contains("_")) {
			lan = lan.split("_")[0];
		}
		return language.equals(lan);
	}

	public static int getBroadcastInterval(PreferenceStore preferenceStore) {
		int i = preferenceStore.getIntOr("brdcthscxz", 5);
		// A missing key and a stored 0 both give 5; any other value, negatives included, is
		// returned unchanged.
		if (i == 0) {
			i = 5;
		}
		return i;
	}

    public static int getJfInterval(PreferenceStore preferenceStore) {
        int i = preferenceStore.getIntOr("jfdcthscxz", 5);
        // Same rule as getBroadcastInterval, read from its own key.
        if (i == 0) {
            i = 5;
        }
        return i;
    }

    public static SSLSocketFactory getSslSocketFactory(Context context) {
        if (sslSocketFactory != null) {
            return sslSocketFactory;
        }
        SSLContext sslContext;
        try {
            // Passing null key and trust managers to init makes the context use the platform
            // defaults; on any failure the cached factory stays null and null is returned.
            sslContext = SSLContext.getInstance("TLS");
            // 使用系统默认的证书校验
            sslContext.init(null, null, new SecureRandom());
        } catch (Exception e) {
            e.printStackTrace();
            sslContext = null;
        }
        sslSocketFactory = sslContext == null ? null : sslContext.getSocketFactory();
        return sslSocketFactory;
    }

    public static int getPendingIntentFlags() {
        int flags = 0;
        // From API 23 (M) on, only FLAG_IMMUTABLE is set; older releases get FLAG_UPDATE_CURRENT
        // instead. The info log runs on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = PendingIntent.FLAG_IMMUTABLE;
            LogHelper.logInfo("使用google建议的方式，避免", false, true);
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        return flags;
    }

    public static String getStringWithFormat(Context context, int id, String format) {
        String temp = context.getString(id);
        try {
            // Formatting is tried only when the resource text has a %1$s placeholder; otherwise,
            // or if formatting throws, the raw text is returned.
            if (temp.contains("%1$s")) {
                temp = context.getString(id, format);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return temp;
    }

    public static String getDttlName(Context context, int i, String defaultName2) {
        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        // i equal to 1 selects the first slot's name; every other value selects the second.
        String name = i == 1 ? preferenceStore.getString("dttl1_name")
                : preferenceStore.getString("dttl2_name");
        return !TextUtils.isEmpty(name) ? name : defaultName2;
    }

    /**
     * Returns the first X509TrustManager of the platform default factory initialised with the
     * system trust store (null key store), or an empty array if none is found or setup throws.
     */
    public static X509TrustManager[] getTrustAllManagers() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return new X509TrustManager[]{(X509TrustManager) tm};
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new X509TrustManager[0];
    }

    public static boolean isDttl1Enabled(Context context) {
        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        int kg = preferenceStore.getInt("dttl1_kg");
        String link = preferenceStore.getString("dttl1_link");
        // && binds tighter than ||: enabled for switch 1 with a non-test account, or switch 2
        // without auto-login, and in both cases only with a non-empty link; any other switch value
        // gives false.
        return (kg == 1 && !AppUtils.isTestOrEmptyAccount(context)
						|| kg == 2 && !AppUtils.isAutoLogin(context)) && !TextUtils.isEmpty(link);
    }

    public static boolean isDttl2Enabled(Context context) {
        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        int kg = preferenceStore.getInt("dttl2_kg");
        String link = preferenceStore.getString("dttl2_link");
        // Same rule as isDttl1Enabled, using the second slot's keys.
        return (kg == 1 && !AppUtils.isTestOrEmptyAccount(context)
        			|| kg == 2 && !AppUtils.isAutoLogin(context)) && !TextUtils.isEmpty(link);
    }

    /**
     * 防止短时间连续点击的快速限流。
     *
     * 如果上一次操作不超过1秒则返回true，否则返回false并更新最新操作时间。
     *
     * 使用方式：允许点击的方法前：if(isWithinThrottle()) return;
     */
    public static synchronized boolean isWithinThrottle() {
        // Blocked calls leave lastActionTime untouched, so the window runs from the last accepted
        // call: accepted at 0 ms, a call at 900 ms returns true, one at 1000 ms returns false and
        // becomes the new start.
        long now = System.currentTimeMillis();
        if (now - lastActionTime < 1000) {
            return true;
        }
        lastActionTime = now;
        return false;
    }

     public static boolean isHuaweiDevice() {
        // The brand is lower-cased before it is compared with "huawei" and "honor".
        String brand = Build.BRAND.toLowerCase();

        if (!TextUtils.isEmpty(brand) && brand.equals("huawei") || brand.equals("honor")) {
            return true;
        }
        return false;
    }

   	 public static boolean isLiXianShown(Context context) {
   	 	boolean show = false;
		PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        // A missing key defaults to 0, so the result is true only when 1 is stored; the value is
        // logged on every call.
        int isShow = preferenceStore.getIntOr("hyqgggn",0);

        show = isShow == 1;
        LogHelper.debug("LiXian =====isShow====== isShow = "+show);
       return show;
	}

	public static boolean isInDateRange(Date realStartTime, Date realEndTime) {
        // Both bounds are moved forward by the current zone plus DST offset before the inclusive
        // check against now; in UTC+8 without DST, a bound at 02:00 UTC becomes 10:00 UTC.
        Date now = new Date();
        // 起止时间加上时区偏移量
        realStartTime = DateUtils2.addTimeZoneOffset(realStartTime);
        realEndTime = DateUtils2.addTimeZoneOffset(realEndTime);
       return DateUtils2.isBetween(now, realStartTime, realEndTime);
    }

    /**
     * 判断是否启用wifi定位纠正
     * @param context
     * @return
     */
    public static boolean isWifiCorrectionEnabled(Context context) {
        // getBoolean defaults to false, so a missing key means correction is off; the value is
        // logged on every call.
        boolean wifi = PreferenceStore.getInstance(context).getBoolean("sjwzthsbwfdwwz");
        LogHelper.info("开启wifi位置纠正：" + wifi);
        return wifi;
    }

    public static boolean isFzdwEnabled(Context context){
        // The switch is stored as a String; only exactly "1" enables it.
        return "1".equals(PreferenceStore.getInstance(context).getString("fzdwkg"));
    }

    public static boolean isAndroidOreoOrLater(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * 判断是否开启google消息推送
     */
    public static boolean isGoogleSwitchOn(Context context) {
        // A missing key reads as 0, so the switch is on only when 1 is stored.
        int kg = PreferenceStore.getInstance(context).getInt("ggtskg");
        LogHelper.info("google推送开关ggtskg："+kg);
        return kg == 1;
    }

    /**
     * Whether the Huawei map was chosen with the map switch (saved as USE_HMS_MAP).
     */
    public static boolean isUseHmsMap(Context context) {
        // Defaults to false when nothing has been saved.
        return PreferenceStore.getInstance(context).getBoolean("USE_HMS_MAP");
    }

    /**
     * The switch between Google and Huawei maps is offered on Huawei phones.
     */
    public static boolean isMapSwitchEnabled() {
        return isHuaweiDevice();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both mean unavailable; a network that
        // exists but is not connected also gives false.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
