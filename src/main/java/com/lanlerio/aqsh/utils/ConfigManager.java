/*
 * Turns a server configuration string into stored preferences, keeps the application's list of
 * free-feature countries in step with it, and separately replaces the stored and cached device
 * list. applyServerConfig splits the text into a key map and writes each known key to the
 * PreferenceStore, using a fixed default when the key is absent. It passes the newfmkconf value to
 * applyFmkConf and posts the joined ad settings to the main thread. applyFmkConf and
 * parseCountryEntry fill both the preference store and AQSHApplication.newFmkConfig, which
 * applyServerConfig clears first. saveDevices builds Device objects, picks the current device and
 * resets per-device daily SMS counters, then rewrites the database and cache and notifies
 * listeners.
 */
package com.lanlerio.aqsh.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.dao.DeviceDao;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.events.DeviceListEvent;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConfigManager {

    /**
     * Stores an empty newfmkconf value and leaves the in-memory newFmkConfig list alone, which
     * callers clear or fill themselves.
     */
    private static void clearFmkConf(PreferenceStore prefStore) {
        prefStore.putString2("newfmkconf", "");
    }

    /**
     * Parses one country entry of four '**'-separated fields: country, free flag, banner URL and
     * free URL. For "XX**1**a**b" it stores XXRFREEOPEN=true, XXrbannerurl=a and XXRFREEURL=b,
     * then returns XX; any other field count stores nothing and returns null.
     */
    private static String parseCountryEntry(String entryStr, PreferenceStore preferenceStore) {
        // The pattern is a regex, so the asterisks are escaped; String.split drops trailing empty
        // fields, so "XX**1**a**" gives three parts and is rejected.
        String[] entrys = entryStr.split("\\*\\*");
        if (entrys.length == 4) {
            String country = entrys[0];
            preferenceStore.putBoolean2(country + "RFREEOPEN", "1".equals(entrys[1]));
            // The URL that AppHelper reports is read before the new one is written, so the update
            // flag is true only when the incoming URL differs from it.
            String oldBarnnerUrl = AppHelper.getBannerUrl(AQSHApplication.getInstance());
            String newBarnnerUrl = entrys[2];
            preferenceStore.putString2(country + "rbannerurl", newBarnnerUrl);
            if (!newBarnnerUrl.equals(oldBarnnerUrl)) {
                preferenceStore.putBoolean2(country + "rBannerUrlIsUpdate", true);
            } else {
                preferenceStore.putBoolean2(country + "rBannerUrlIsUpdate", false);
            }
            preferenceStore.putString2(country + "RFREEURL", entrys[3]);
            return country;
        }
        return null;
    }

    /**
     * A null text returns before anything is written, keeping the previous settings. Otherwise a
     * present key stores its parsed value and an absent key its default, except jfdcthscxz,
     * brdcthscxz and kpggxsfs, which keep their old stored value when absent.
     */
    public static void applyServerConfig(Context context, String configText) {
        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        if (configText == null) {
            return;
        }
        // StringHelper.splitToMap receives ',' and '-' as its two separators; the rest of the
        // method only reads the resulting map.
        Map<String, String> map = StringHelper.splitToMap(configText, ",", "-");
        if (map.containsKey("apn")) {
            // Boolean switches are true only for the exact value "1"; "0", "true" or an empty
            // value all store false.
            preferenceStore.putBoolean2("apn", "1".equals(map.get("apn")));
        } else {
            preferenceStore.putBoolean2("apn", false);
        }
        if (map.containsKey("umengReport")) {
            preferenceStore.putBoolean2("umengReport", "1".equals(map.get("umengReport")));
        } else {
            preferenceStore.putBoolean2("umengReport", true);
        }
        if (map.containsKey("push")) {
            // An unparseable value stores the same default as a missing key, so "abc" for push
            // gives 72.
            preferenceStore.putInt2("push", ParseUtils.parseBoxedIntOr(map.get("push"), 72));
        } else {
            preferenceStore.putInt2("push", 72);
        }
        if (map.containsKey("location")) {
            preferenceStore.putInt2("location", ParseUtils.parseBoxedIntOr(map.get("location"), 72));
        } else {
            preferenceStore.putInt2("location", 72);
        }
        if (map.containsKey("phoneinfo")) {
            preferenceStore.putInt2("phoneinfo", ParseUtils.parseBoxedIntOr(map.get("phoneinfo"), 24));
        } else {
            preferenceStore.putInt2("phoneinfo", 24);
        }
        if (map.containsKey("appadshow")) {
            preferenceStore.putInt2("appadshow", ParseUtils.parseBoxedIntOr(map.get("appadshow"), 5));
        } else {
            preferenceStore.putInt2("appadshow", 5);
        }
        if (map.containsKey("wxhp")) {
            preferenceStore.putBoolean2("APPCONFIG_SHOW_FIVE_STAR", "1".equals(map.get("wxhp")));
        } else {
            preferenceStore.putBoolean2("APPCONFIG_SHOW_FIVE_STAR", true);
        }
        if (map.containsKey("wzjzszgn")) {
            preferenceStore.putInt2("wzjzszgn", ParseUtils.parseIntOrDefault(map.get("wzjzszgn"), 0));
        } else {
            preferenceStore.putInt2("wzjzszgn", 0);
        }
        if (map.containsKey("hyqgggn")) {
            preferenceStore.putInt2("hyqgggn", ParseUtils.parseIntOrDefault(map.get("hyqgggn"), 0));
        } else {
            preferenceStore.putInt2("hyqgggn", 0);
        }
        // Cleared before rebuilding so that countries from an earlier config never survive,
        // including when newfmkconf is now absent.
        AQSHApplication.getInstance().newFmkConfig.clear();
        if (map.containsKey("newfmkconf")) {
            String fmkConfText = map.get("newfmkconf");
            applyFmkConf(fmkConfText, preferenceStore);
        } else {
            clearFmkConf(preferenceStore);
        }
        // Collects kpgg1, cpgg1 and sybnone1 in that order with no separator; absent keys add
        // nothing, so with only cpgg1="x" the result is "x".
        final StringBuilder adSettings = new StringBuilder();
        if (map.containsKey("kpgg1")) {
            preferenceStore.putString2("kpgg1", map.get("kpgg1"));
            adSettings.append(map.get("kpgg1"));
        } else {
            preferenceStore.putString2("kpgg1", "");
        }
        if (map.containsKey("cpgg1")) {
            preferenceStore.putString2("cpgg1", map.get("cpgg1"));
            adSettings.append(map.get("cpgg1"));
        } else {
            preferenceStore.putString2("cpgg1", "");
        }
        if (map.containsKey("sybnone1")) {
            preferenceStore.putString2("sybnone1", map.get("sybnone1"));
            adSettings.append(map.get("sybnone1"));
        } else {
            preferenceStore.putString2("sybnone1", "");
        }


        // These keys are reset to empty on every non-null config, whatever the map holds.
        preferenceStore.putString2("newqdygg", "");
        preferenceStore.putString2("qpgg", "");
        preferenceStore.putString2("sybnone", "");
        preferenceStore.putString2("sybntwo", "");
        preferenceStore.putString2("sybnthree", "");
        preferenceStore.putString2("sybnfour", "");
        preferenceStore.putString2("sybnfive", "");
        // AdConfig.applyAdConfig runs later on the main looper, not inside this call; adSettings
        // is not changed after this point, so the posted text is final.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdConfig.applyAdConfig(adSettings.toString());
            }
        });
        if (map.containsKey("hsfyjfw")) {
            preferenceStore.putString2("hsfyjfw", map.get("hsfyjfw"));
        } else {
            preferenceStore.putString2("hsfyjfw", "");
        }
        if (map.containsKey("yyscyyflgnkg")) {
            preferenceStore.putString2("yyscyyflgnkg", map.get("yyscyyflgnkg"));
        } else {
            preferenceStore.putString2("yyscyyflgnkg", "");
        }
        if (map.containsKey("fzdwkg")) {
            preferenceStore.putString2("fzdwkg", map.get("fzdwkg"));
        } else {
            preferenceStore.putString2("fzdwkg", "");
        }

        if (map.containsKey("jfdcthscxz")) {
            // With no else branch, an absent jfdcthscxz leaves the previously stored count as it
            // was.
            preferenceStore.putInt2("jfdcthscxz", ParseUtils.parseIntOrZero(map.get("jfdcthscxz")));
        }

        if (map.containsKey("brdcthscxz")) {
            preferenceStore.putInt2("brdcthscxz", ParseUtils.parseIntOrZero(map.get("brdcthscxz")));
        }

        if (map.containsKey("kpggxsfs")) {
            // kpggxsfs falls back to 1 only for an unparseable value; an absent key keeps the
            // earlier value.
            preferenceStore.putInt2("kpggxsfs", ParseUtils.parseIntOr(map.get("kpggxsfs"), 1));
        }

        if (map.containsKey("cpggdjsanzkg")) {
            preferenceStore.putInt2("cpggdjsanzkg", ParseUtils.parseIntOrZero(map.get("cpggdjsanzkg")));
        } else {
            preferenceStore.putInt2("cpggdjsanzkg", 0);
        }

        if (map.containsKey("yltabxskg")) {
            preferenceStore.putInt2("yltabxskg", ParseUtils.parseIntOrZero(map.get("yltabxskg")));
        } else {
            preferenceStore.putInt2("yltabxskg", 0);
        }

        if (map.containsKey("ylh5wldz")) {
            preferenceStore.putString2("ylh5wldz", map.get("ylh5wldz"));
        } else {
            preferenceStore.putString2("ylh5wldz", "");
        }

        if (map.containsKey("sjwzthsbwfdwwz")) {
            preferenceStore.putBoolean2("sjwzthsbwfdwwz", "1".equals(map.get("sjwzthsbwfdwwz")));
        } else {
            preferenceStore.putBoolean2("sjwzthsbwfdwwz", false);
        }

        if (map.containsKey("zxtabxskg")) {
            preferenceStore.putInt2("zxtabxskg", ParseUtils.parseIntOrZero(map.get("zxtabxskg")));
        } else {
            preferenceStore.putInt2("zxtabxskg", 0);
        }

        if (map.containsKey("zxh5wldz")) {
            preferenceStore.putString2("zxh5wldz", map.get("zxh5wldz"));
        } else {
            preferenceStore.putString2("zxh5wldz", "");
        }

        if (map.containsKey("jffwqpz")) {
            preferenceStore.putString2("jffwqpz", map.get("jffwqpz"));
        } else {
            preferenceStore.putString2("jffwqpz", "");
        }

        if (map.containsKey("ggtskg")) {
            preferenceStore.putInt2("ggtskg", ParseUtils.parseIntOrZero(map.get("ggtskg")));
        } else {
            preferenceStore.putInt2("ggtskg", 0);
        }


        // Two banner slots follow, dttl1 and dttl2, each with a numeric switch, a link, a numeric
        // language field and a name; absent numbers store 0 and absent texts an empty string.
        if (map.containsKey("dttl1_kg")) {
            preferenceStore.putInt2("dttl1_kg", ParseUtils.parseIntOrZero(map.get("dttl1_kg")));
        } else {
            preferenceStore.putInt2("dttl1_kg", 0);
        }

        if (map.containsKey("dttl1_link")) {
            preferenceStore.putString2("dttl1_link", map.get("dttl1_link"));
        } else {
            preferenceStore.putString2("dttl1_link", "");
        }

        if (map.containsKey("dttl1_lang")) {
            preferenceStore.putInt2("dttl1_lang", ParseUtils.parseIntOrZero(map.get("dttl1_lang")));
        } else {
            preferenceStore.putInt2("dttl1_lang", 0);
        }

        if (map.containsKey("dttl1_name")) {
            preferenceStore.putString2("dttl1_name", map.get("dttl1_name"));
        } else {
            preferenceStore.putString2("dttl1_name", "");
        }

        if (map.containsKey("dttl2_kg")) {
            preferenceStore.putInt2("dttl2_kg", ParseUtils.parseIntOrZero(map.get("dttl2_kg")));
        } else {
            preferenceStore.putInt2("dttl2_kg", 0);
        }

        if (map.containsKey("dttl2_link")) {
            preferenceStore.putString2("dttl2_link", map.get("dttl2_link"));
        } else {
            preferenceStore.putString2("dttl2_link", "");
        }

        if (map.containsKey("dttl2_lang")) {
            preferenceStore.putInt2("dttl2_lang", ParseUtils.parseIntOrZero(map.get("dttl2_lang")));
        } else {
            preferenceStore.putInt2("dttl2_lang", 0);
        }

        if (map.containsKey("dttl2_name")) {
            preferenceStore.putString2("dttl2_name", map.get("dttl2_name"));
        } else {
            preferenceStore.putString2("dttl2_name", "");
        }

    }

    /**
     * Splits the value on "__", parses each non-empty part as a country entry, adds every accepted
     * country to newFmkConfig and stores them joined by commas. For "AA**1**a**b__BB**0" only AA
     * is accepted, so "AA" is stored. Empty input, no accepted entry or any exception stores an
     * empty value instead.
     */
    private static void applyFmkConf(String newfmkconf, PreferenceStore preferenceStore) {
        try {
            LogHelper.info("newfmkconf:" + newfmkconf);
            if (TextUtils.isEmpty(newfmkconf)) {
                preferenceStore.putString2("newfmkconf", "");
                return;
            }
            StringBuilder oneCountry = new StringBuilder();
            // Input made only of separators, such as "__", splits into a zero-length array because
            // trailing empty strings are removed, and so takes the else branch.
            String[] newconfig = newfmkconf.split("__");
            if (newconfig.length > 0) {
                boolean isFirst = true;
                for (int i = 0; i < newconfig.length; i++) {
                    String country = newconfig[i];
                    if (!TextUtils.isEmpty(country)) {
                        String entryString = parseCountryEntry(country, preferenceStore);
                        if (!TextUtils.isEmpty(entryString)) {
                            // isFirst keeps a comma off the front, giving "AA,BB" rather than
                            // ",AA,BB".
                            if (isFirst) {
                                oneCountry.append(entryString);
                                isFirst = false;
                            } else {
                                oneCountry.append("," + entryString);
                            }
                            AQSHApplication.getInstance().newFmkConfig.add(entryString);
                        }
                    }
                }
                // This test depends on applyServerConfig clearing the list before the call, so it
                // counts only entries accepted in this run.
                if (AQSHApplication.getInstance().newFmkConfig.isEmpty()) {
                    clearFmkConf(preferenceStore);
                } else {
                    String refreeCountrys = oneCountry.toString();
                    LogHelper.info("refreeCountrys:" + refreeCountrys);
                    preferenceStore.putString2("newfmkconf", refreeCountrys);
                }
            } else {
                clearFmkConf(preferenceStore);
            }
        } catch (Exception e) {
            e.printStackTrace();
            clearFmkConf(preferenceStore);
        }
    }

    /**
     * 保存设备列表
     */
    public static void saveDevices(List<String[]> didInfo,
                                   Map<String, String> didModelMap,
                                   Map<String, String> didRoleMap,
                                   Map<String, String> didNickMap,
                                   Map<String, Map<String, String>> didConfigMap,
                                   String selected_did,
                                   String selected_sid,
                                   AQSHApplication application,
                                   User user,
                                   PreferenceStore preferenceStore) {

        // An empty didInfo returns with nothing changed: no current device, no database write and
        // no update event.
        if (didInfo.size() > 0) {
            List<Device> devices = new ArrayList<>(didInfo.size());
            String selectedSid = selected_sid;
            for (String[] parts : didInfo) {
                // Each entry must be exactly [did, didId]; null or differently sized arrays are
                // skipped, and all the lookup maps are keyed by did.
                if (parts == null || parts.length != 2) {
                    continue;
                }

                Device d = new Device();
                d.setDidId(parts[1]);
                d.setDid(parts[0]);
                String model = didModelMap.get(parts[0]);
                if (TextUtils.isEmpty(model)) {
                    // A device whose model in didModelMap is missing or empty gets model "g36".
                    model = "g36";
                }
                d.setModel(model);
                d.role = didRoleMap.get(parts[0]);
                d.nickname = didNickMap.get(parts[0]);


                if (didConfigMap.containsKey(parts[0])) {
                    DeviceConfigParser.applyConfig(d, didConfigMap.get(parts[0]));
                }

                // selectedSid starts as selected_sid, so the first-device fallback below runs only
                // when selected_sid was null and no did equals selected_did; a match sets the
                // current device during the loop.
                if (parts[0].equals(selected_did)) {
                    selectedSid = parts[0];
                    //如果列表里包含默认的设备，那么选中
                    application.setCurrentDevice(d);
                }
                d.setUserId(user.getUserId());
                devices.add(d);

                LogHelper.info("d.did=" + d.did);
                // The key is SEND_APN_SMS_TIME joined with the did; this method writes it with the
                // current time whenever it resets that device's counter.
                long passTime = preferenceStore.getLong(StringHelper.concat("SEND_APN_SMS_TIME", d.did));
                LogHelper.info("passTime=" + (Math.abs(System.currentTimeMillis() - passTime) / 1000) + "秒");


                // Only the day-of-month field of the stored time and of now is compared, and a
                // stored time of 0 gives saveDate -1, which always differs. For example, with a
                // time stored on the 5th and today the 6th, the count goes to 0 and the time to
                // now.
                Calendar calendar = Calendar.getInstance();
                int now_Date = calendar.get(Calendar.DATE);
                int saveDate = -1;
                if (passTime != 0L) {
                    calendar.setTime(new Date(passTime));
                    saveDate = calendar.get(Calendar.DATE);
                }
                LogHelper.info("now_Date=" + now_Date + "-----" + ",saveDate=" + saveDate);
                if (now_Date != saveDate) {
                    preferenceStore.putInt2(StringHelper.concat("SEND_APN_SMS_COUNT", d.did), 0);
                    preferenceStore.putLong2(StringHelper.concat("SEND_APN_SMS_TIME", d.did), System.currentTimeMillis());
                }
            }
            // An empty devices list, where every entry was malformed, leaves the current device
            // unchanged.
            if (selectedSid == null && !devices.isEmpty()) {
                // 默认选中第一个。
                application.setCurrentDevice(devices.get(0));
            }

            // 保存设备信息到数据库中
            DeviceDao deviceDao = new DeviceDao();
            // 删除本地数据库中的设备列表
            deviceDao.deleteAll();

            // 保存新的设备列表
            deviceDao.saveAll3(devices);

            // 保存到缓存中
            application.setDevices(devices);

            // 发送更新事件。
            if (AppHelper.hasManyDevices()) {
                // When AppHelper.hasManyDevices() is true, listeners get a one-item list holding
                // only the current device; otherwise they get the full new list.
                List<Device> devices_ = new ArrayList<>();
                devices_.add(application.getCurrentDevice());
                DeviceListEvent.sendDeviceListUpdate(devices_);
            } else {
                DeviceListEvent.sendDeviceListUpdate(devices);
            }
        }
    }

}
