/*
 * Holds app-wide settings in one instance: status, level, mode, label and tag strings, a float
 * ratio, and a string map of extras, accessed through plain unsynchronized methods.
 */
package com.lanlerio.aqsh.settings;

import java.util.HashMap;
import java.util.Map;

public final class AppSettings {

    public static AppSettings getInstance(){
        return InstanceHolder.instance;
    }

    private AppSettings(){}

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * creates the instance once, even across threads.
     */
    static class InstanceHolder{
        static AppSettings instance = new AppSettings();
    }

    /**
     * status, level, mode and tag start as "0", label as null and ratio as 0f.
     */
    private String status = "0";

    public String getStatus() {
        return status;
    }

    private String level = "0";

    public String getLevel() {
        return level;
    }

    private float ratio;

    public float getRatio() {
        return ratio;
    }

    private String mode = "0";

    public String getMode() {
        return mode;
    }

    private String label;

    public String getLabel() {
        return label;
    }

    private Map<String, String> extras = new HashMap<>();

    public String getExtra(String key) {
        // extras is recreated if null; a missing key returns null.
        if (null == extras)
            extras = new HashMap<String, String>();
        return extras.get(key);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void putExtra(String key, String value) {
        if (extras == null) {
            extras = new HashMap<String, String>();
        }
        extras.put(key, value);
    }

    private String tag  = "0";

    public void setTag(String tag) {
        this.tag = tag;
    }
}
