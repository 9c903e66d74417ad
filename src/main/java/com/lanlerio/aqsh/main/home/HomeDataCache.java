/*
 * Keeps one shared, in-memory store of Setting objects and text strings, each looked up by a
 * string key and reached through getInstance(), which builds the instance on first use through the
 * holder class. putSetting and putText overwrite any earlier value for a key, clear() empties both
 * maps, and reads of a missing key differ: getText returns null while getSetting returns a blank
 * Setting.
 */
package com.lanlerio.aqsh.main.home;

import com.lanlerio.aqsh.data.entity.Setting;

import java.util.HashMap;
import java.util.Map;

public class HomeDataCache {
    private final Map<String, Setting> settingsByKey = new HashMap<>();
    private final Map<String, String> textsByKey = new HashMap<>();

    public static HomeDataCache getInstance() {
        return InstanceHolder.instance;
    }

    public void putText(String key, String val) {
        textsByKey.put(key, val);
    }

    public void putSetting(String key, Setting value) {
        settingsByKey.put(key, value);
    }

    public void clear() {
        settingsByKey.clear();
        textsByKey.clear();
    }

    public String getText(String key) {
        return textsByKey.get(key);
    }

    public Setting getSetting(String key) {
        Setting setting = settingsByKey.get(key);
        // A missing key gives a new blank Setting on each call, and it is not stored, so changes
        // made to it are lost.
        return setting == null ? new Setting() : setting;
    }

    private HomeDataCache() {
    }

    private static class InstanceHolder {
        private static HomeDataCache instance = new HomeDataCache();
    }
}
