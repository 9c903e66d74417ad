/*
 * Static helpers for device actions and identifiers: dialler, browser, settings and contact-picker
 * intents, clipboard, keyboard, vibration, permission checks and contact reads.
 * buildDeviceFingerprint gathers the Wi-Fi MAC, the IMEI or Android ID, and the CPU serial, adds
 * the caller's model and OS version strings, and MD5-hashes them with md5Hex. Several values are
 * cached in public static fields: imei for the life of the process once it is non-empty, and the
 * MAC and BSSID for three minutes through paired timestamps. readFileText is the shared reader for
 * the /proc and /sys sources.
 */
package com.lanlerio.aqsh.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.log.LogHelper;
import com.lanlerio.util.PreferenceStore;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceUtils {
    public static void pickContact(Activity activity, int requestCode) {
        // The picked contact returns through the activity's onActivityResult under requestCode.
        // Its cursor, with a Contacts._ID column, is what readContactPhones and readContactFields
        // read from its first row.
        Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * 拨打电话
     *
     * @param context 上下文
     * @param number  电话号码
     */

    public static void dial(Context context, String number) {
        dialNumber(context, number);
    }

    public static void dialNumber(Context context, String number) {
        try {
            // ACTION_DIAL only opens the dialler with the number filled in and places no call.
            // Failures such as a missing dialler app are printed and swallowed.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + number));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasPermissions(Activity context, String[] permissions) {
        boolean result = true;
        try {
            if (permissions != null && permissions.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    if (context.checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void copyToClipboard(String text) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Uses the application instance's context, so it works without an activity. API 11 and
            // later use the content ClipboardManager with an unlabelled plain-text clip.
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) AQSHApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(null, text);
            clipboard.setPrimaryClip
                    (clip);
        } else {

            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) AQSHApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        }
    }

    /**
     * 隐藏键盘
     *
     * @param activity 当前Activity
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the decor view's window token, so the keyboard hides whichever view in the
            // window has focus.
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * 隐藏键盘
     *
     * @param context 上下文
     * @param view    当前view
     */
    public static void hideKeyboardFromView(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Scans /proc/cpuinfo for the first line starting with "Serial" and returns the text after its
     * first colon, trimmed; for example, "Serial : abc123" gives "abc123". With no such line, or
     * an unreadable file, the preset default is returned.
     */
    private static String readCpuSerial() {
        String cpuSerial = "0000000000000000";
        try {
            String sterial = readFileText("/proc/cpuinfo");
            if (sterial != null && sterial.length() > 0) {
                String[] lines = sterial.split("\n");
                for (int i = 0; i < lines.length; i++) {
                    if (lines[i].startsWith("Serial")) {
                        cpuSerial = lines[i].substring(lines[i].indexOf(":") + 1, lines[i].length()).trim();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cpuSerial;
    }

    public static String imei = null;

    public static String getImei(Context ctx) {

        // Returns the static cache only when it is non-empty; the local variable declared below
        // shadows the field for the rest of the method.
        if (!TextUtils.isEmpty(imei)) {
            LogHelper.info("缓存imei = " + imei);
            return imei;
        }

        String imei = "";
        if (ctx == null) {
            return "";
        }

        try {
            TelephonyManager telemamanger = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw without the phone-state permission; the catch lets the Android
            // ID fallback run.
            imei = telemamanger.getDeviceId();

            LogHelper.info("imei:" + imei);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(imei)) {
            try {
                // ANDROID_ID is read through Settings.System with the Settings.Secure key name.
                imei = Settings.System.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogHelper.info("Androidid imei:" + imei);
        }
        // Even an empty result is stored, but the non-empty check at the top means the next call
        // tries again.
        DeviceUtils.imei = imei;
        return imei;
    }


    /**
     * Feeds each value's default-charset bytes into one MD5 digest, treating null entries as
     * empty, and returns 32 lowercase hex characters. No separator is added, so ["ab","c"] and
     * ["a","bc"] give the same digest. A null or empty array returns null.
     */
    public static String md5Hex(final String[] values) {

        if (values == null || values.length == 0) {
            return null;
        }

        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            md.reset();
            for (String value: values) {
                if (value == null) {
                    value = "";
                }
                md.update(value.getBytes());
            }
            byte[] m = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : m) {
                // Masking turns the signed byte into 0..255, for example -1 becomes 255 and gives
                // "ff", while 10 becomes "a" and is padded to "0a".
                int ib = b & 0xff;
                if (ib < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(ib));
            }
            return sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Reached only when the platform provides no MD5 implementation.
        return null;
    }

    public static String macAddress;

    public static long macTimestamp;

    public static String getWifiMac(Context ctx) {

        // The cache is served only within three minutes and only when it is non-empty. The
        // timestamp is set before the fetch, so the window counts from the last attempt, even a
        // failed one.
        if (Math.abs(macTimestamp - System.currentTimeMillis()) < 3 * 60 * 1000 && !TextUtils.isEmpty(macAddress)) {
            LogHelper.info("3分钟内使用缓存Mac地址：" + macAddress);
            return macAddress;
        }
        LogHelper.info("重新获取Mac地址");
        macTimestamp = System.currentTimeMillis();


        // This local shadows the static field; the field is updated only at the end.
        String macAddress = null;
        try {
            WifiManager wifiman = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiinfo = wifiman.getConnectionInfo();
            macAddress = wifiinfo.getMacAddress();
            LogHelper.info("wifi Mac地址:" + macAddress);
        } catch (Exception e) {
            LogHelper.print("-----------" + e);

        }

        // Falls back to the wlan0 sysfs address. readFileText returns "" rather than null on
        // failure, so trim is called on a string and the cached value can be empty.
        if (macAddress == null) {
            macAddress = readFileText("/sys/class/net/wlan0/address");
            macAddress = macAddress.trim();
        }
        DeviceUtils.macAddress = macAddress;
        return macAddress;
    }

    /**
     * Starts from 1; when a vendor push token was obtained, it uses 8 if the Google switch is on
     * and 1 if not. In test mode the PUSH_TEST_TYPE preference overrides this: 2 gives 8 and 1
     * gives 1. Any other value gives 6, but only when PUSH_TEST_HW is true. The result is narrowed
     * to a byte.
     */
    public static byte getPushPlatform() {
        int platform = 1;

        if (AQSHApplication.noVendorPushToken == true) {
            LogHelper.info("未获取厂商推送token，bindUser传默认platform");
            platform = 1;

        } else {
            int pushSwitch = AppUtils.isGoogleSwitchOn(AQSHApplication.getInstance().getApplicationContext())? 8 : 1;
            platform = pushSwitch;

            if (AQSHApplication.testMode == true) {
                LogHelper.info("google推送开关：" + AppUtils.isGoogleSwitchOn(AQSHApplication.getInstance().getApplicationContext()));
                int pushType = PreferenceStore.getInstance(AQSHApplication.getInstance().getApplicationContext()).getIntOr("PUSH_TEST_TYPE", 0);
                    if (pushType == 2) {
                        platform = 8;
                        LogHelper.info("测试模式修改了推送配置testPushType：" + pushType + ",platform为" + platform);
                    } else if (pushType == 1) {
                        platform = 1;
                        LogHelper.info("测试模式修改了推送配置testPushType：" + pushType + ",platform为" + platform);
                    } else {
                        if (PreferenceStore.getInstance(AQSHApplication.getInstance().getApplicationContext()).getBoolean("PUSH_TEST_HW") == true) {
                            //华为推送
                            platform = 6;
                            LogHelper.info("测试模式修改了推送配置testPushType：" + pushType + ",platform为" + platform);
                        }
                    }

                }
            }
        LogHelper.info("bindUser 推送平台标识platform：" + platform);

        return (byte)platform;
    }

    public static String buildDeviceFingerprint(Context ctx, String deviceModel, String deviceOsVersion) {

        // Slot order fixes the hash, so changing it changes every device's fingerprint. If one
        // getter throws, the later slots stay null, and md5Hex hashes them as empty strings.
        String[] fingerprintComponents = new String[5];
        try {
            fingerprintComponents[0] = getWifiMac(ctx);
            fingerprintComponents[1] = getImei(ctx);
            fingerprintComponents[2] = readCpuSerial();
            fingerprintComponents[3] = deviceModel;
            fingerprintComponents[4] = deviceOsVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return DeviceUtils.md5Hex(fingerprintComponents);
    }

    /**
     * The app's versionName, or "" when the package cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String wifiBssid = "";
    public static long bssidTimestamp;

    /**
     * With useCache, a value less than three minutes old is returned even when it is empty.
     * Otherwise only an active, connected Wi-Fi network yields a BSSID; every other path,
     * including a null context or an exception, stores and returns "". The timestamp is refreshed
     * only when ctx is non-null.
     */
    public static String getWifiBssid(Context ctx, boolean useCache) {

        if (useCache && Math.abs(bssidTimestamp - System.currentTimeMillis()) < 3 * 60 * 1000) {
            LogHelper.info("小于3分钟返回缓存wifi地址：" + wifiBssid);
            return wifiBssid;
        }
        if (ctx != null) {
            bssidTimestamp = System.currentTimeMillis();
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                try {
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                    if (null != activeNetwork && activeNetwork.isConnected() && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)) {
                        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
                        WifiInfo info = wifiManager.getConnectionInfo();
                        wifiBssid = info.getBSSID(); // 00:11:22:33:44:55这样的MAC地址，即BSSID
                        return wifiBssid;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        wifiBssid = "";
        return "";
    }

    public static void openLocationSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * 跳转浏览器
     */
    public static void openBrowser(Context context, String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // Any URL string is handed to ACTION_VIEW; a failure, such as no app handling the
            // scheme, is only logged.
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            LogHelper.print("----跳转浏览器失败----" + e);

        }
    }

    /**
     * Takes the contact ID from the first row of the picked-contact cursor and queries that
     * contact's phone rows, collecting non-empty numbers in row order. Returns null when the
     * cursor is null or empty, when the phone query returns null, when no number is collected, or
     * on any exception.
     */
    public static String[] readContactPhones(Context context, Cursor cursor) {
        String[] results = null;
        try {
            if (cursor != null && cursor.getCount()>0) {
                cursor.moveToFirst();
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                Cursor phoneCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
                if (phoneCursor == null)
                    return null;
                List<String> list = new ArrayList<>();
                if (phoneCursor.moveToFirst()) {
                    while(phoneCursor.isAfterLast() == false) {
                        int telephoneType = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        String telephoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        //phone_type==2是手机
                        LogHelper.info("phone_type="+telephoneType+",phoneNumber="+telephoneNumber);
                        if (!TextUtils.isEmpty(telephoneNumber)) {
                            list.add(telephoneNumber);
                        }
                        phoneCursor.moveToNext();
                    }
                    if (!phoneCursor.isClosed()) {
                        phoneCursor.close();
                    }
                }
                if (!list.isEmpty()) {
                    results = new String[list.size()];
                    for (int i=0; i < list.size(); ++i) {
                        results[i] = list.get(i);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * For each requested key, reads that column from the first Data row of the picked contact. A
     * key whose column is missing logs its exception and is left out, so the map holds only the
     * keys that could be read. It returns an empty map for empty input or a null query.
     */
    public static Map<String, String> readContactFields(Context context, Cursor cursor, String[] keys) {
        Map<String, String> results = new HashMap<>();
        try {
            if (keys != null && keys.length > 0 && cursor != null && cursor.getCount()>0) {
                cursor.moveToFirst();
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
                if (c == null)
                    return results;
                if (c.moveToFirst()) {
                    for (String key : keys) {
                        try {
                            results.put(key, c.getString(c.getColumnIndex(key)));
                        } catch (Exception e) {
                            LogHelper.print(e);
                        }
                    }
                    if (!c.isClosed()) {
                        c.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Makes a single read of at most 8192 bytes and decodes them as UTF-8. It returns "" for a
     * missing file, an empty read or any exception, and never returns null.
     */
    private static String readFileText(String filePath) {
        String sterial = "";
        try {
            File f = new File(filePath);
            if (f.exists()) {
                FileInputStream fis = new FileInputStream(filePath);
                byte[] buffer =  new byte[8192];
                int len = fis.read(buffer);
                if (len > 0) {
                    sterial = new String(buffer, 0, len, "utf-8");
                }
                fis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sterial;
    }

    /**
     * 跳入白名单
     */
    public static void openAutoStartSettings(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // The brand is lowercased and compared against a fixed list of vendor auto-start
            // screens. letv sets only an action; unknown brands get this app's details page.
            String manufacturer = android.os.Build.BRAND.toLowerCase();
            LogHelper.info("brand="+manufacturer);

            ComponentName cn = null;
            if (manufacturer != null) {
                if (manufacturer.toLowerCase().equals("huawei") || manufacturer.toLowerCase().equals("honor")) {
                    cn = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
                } else if (manufacturer.toLowerCase().equals("xiaomi")) {
                    cn = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
                } else if (manufacturer.toLowerCase().equals("oppo")) {
                    cn = new ComponentName("com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity");
                } else if (manufacturer.toLowerCase().equals("vivo")) {
                    cn = new ComponentName("com.iqoo.secure", ".ui.phoneoptimize.AddWhiteListActivity");
                } else if (manufacturer.toLowerCase().equals("letv")) {
                    intent.setAction("com.letv.android.permissionautoboot");
                } else if (manufacturer.toLowerCase().equals("samsung")) {
                    cn = ComponentName.unflattenFromString("com.samsung.android.sm/.app.dashboard.SmartManagerDashBoardActivity");
                } else if (manufacturer.toLowerCase().equals("meizu")) {
                    cn = ComponentName.unflattenFromString("com.meizu.safe/.permission.SmartBGActivity");
                } else if (manufacturer.toLowerCase().equals("ulong")) {
                    cn = new ComponentName("com.yulong.android.coolsafe", ".ui.activity.autorun.AutoRunListActivity");
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        LogHelper.info("HLQ_StruggleAPPLICATION_DETAILS_SETTINGS");
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                        intent.setAction(Intent.ACTION_VIEW);

                        intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                        intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
                    }
                }
            }
            // For letv and the fallback branches cn is null, so no explicit component is set and
            // the action and data decide the target.
            intent.setComponent(cn);
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure, typically ActivityNotFoundException when the vendor screen is absent,
            // opens the general Settings screen instead.
            intent = new Intent(Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    //震动
    public static void vibrateBriefly(Context context) {
        final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern {100,100} with repeat index 0 means wait 100 ms, then vibrate 100 ms,
        // repeating indefinitely; the cancel 200 ms later leaves about one 100 ms pulse.
        vibrator.vibrate(new long[] { 100, 100 }, 0);
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                vibrator.cancel();
            }
        }, 200);
    }
}
