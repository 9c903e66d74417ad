/*
 * Describes one device's settings row in t_setting, keyed by did, with interval, switch,
 * phone-number and time-slot fields stored through ActiveAndroid. initDefaultSetting builds a
 * fresh instance filled from the DEFAULT_ constants. clone gives a field-for-field copy that can
 * be edited without touching the original object.
 */
package com.lanlerio.aqsh.data.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

@Table(name = "t_setting")
public class Setting extends Model implements Cloneable {
    public static final int OPEN = 2;
    public static final int CLOSE = 1;

    /**
     * These defaults are static but not final, so reassigning one changes what every later
     * initDefaultSetting call puts into new objects.
     */
    public static String DEFAULT_STRING = "";
    public static String DEFAULT_TIME_SLOT = "00:00-00:00";
    /**
     * The newer slot format adds a third dash-separated part after the two HH:MM parts of
     * DEFAULT_TIME_SLOT.
     */
    public static String DEFAULT_TIME_SLOT_NEW = "00:00-00:00-0000000";
    public static int DEFAULT_UPINTERVAL = 600;

    /**
     * The JSON key id fills settingId, which keeps it apart from the row id that Model itself
     * manages.
     */
    @Column(name = "setting_id")
    @SerializedName("id")
    public long settingId;
    @Column(name = "upinterval")
    public int upinterval;
    @Column(name = "sos_open")
    public boolean sosOpen;
    @Column(name = "remove_open")
    public boolean removeOpen;
    @Column(name = "push_open")
    public boolean pushOpen;
    @Column(name = "battery_open")
    public boolean batteryOpen;
    @Column(name = "lbs_open")
    public boolean lbsOpen;
    @Column(name = "sos_number1")
    public String sosNumber1;
    @Column(name = "sos_number2")
    public String sosNumber2;
    @Column(name = "sos_number3")
    public String sosNumber3;
    @Column(name = "center_number")
    public String centerNumber;
    /**
     * did is unique with REPLACE on conflict, so saving a second Setting for the same did
     * overwrites the existing row instead of adding one.
     */
    @Column(name = "setting_did", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public String did;
    @Column(name = "dnd1")
    public String dnd1;
    @Column(name = "dnd2")
    public String dnd2;
    @Column(name = "dnd3")
    public String dnd3;
    @Column(name = "dnd1open")
    public boolean dnd1open;
    @Column(name = "dnd2open")
    public boolean dnd2open;
    @Column(name = "dnd3open")
    public boolean dnd3open;

    @Column(name = "new_dnd1")
    public String new_dnd1;
    @Column(name = "new_dnd2")
    public String new_dnd2;
    @Column(name = "new_dnd3")
    public String new_dnd3;
    @Column(name = "new_dnd4")
    public String new_dnd4;

    @Column(name = "new_dnd1_open")
    public int new_dnd1_open;
    @Column(name = "new_dnd2_open")
    public int new_dnd2_open;
    @Column(name = "new_dnd3_open")
    public int new_dnd3_open;
    @Column(name = "new_dnd4_open")
    public int new_dnd4_open;

    @Column(name = "sos_number4")
    public String sosNumber4;
    @Column(name = "sos_number5")
    public String sosNumber5;

    public static Setting initDefaultSetting(String did) {
        Setting setting = new Setting();
        setting.upinterval = DEFAULT_UPINTERVAL;
        setting.sosOpen = false;
        setting.removeOpen = false;
        setting.pushOpen = false;
        setting.batteryOpen = false;
        setting.lbsOpen = false;
        setting.sosNumber1 = DEFAULT_STRING;
        setting.sosNumber2 = DEFAULT_STRING;
        setting.sosNumber3 = DEFAULT_STRING;
        setting.centerNumber = DEFAULT_STRING;
        setting.did = did;
        // settingId starts at -1. The dndNopen booleans and the new_dndN_open ints are not set
        // here, so they keep Java's defaults of false and 0.
        setting.settingId = -1;
        setting.dnd1 = DEFAULT_TIME_SLOT;
        setting.dnd2 = DEFAULT_TIME_SLOT;
        setting.dnd3 = DEFAULT_TIME_SLOT;

        setting.new_dnd1 = DEFAULT_TIME_SLOT_NEW;
        setting.new_dnd2 = DEFAULT_TIME_SLOT_NEW;
        setting.new_dnd3 = DEFAULT_TIME_SLOT_NEW;
        setting.new_dnd4 = DEFAULT_TIME_SLOT_NEW;

        setting.sosNumber4 = DEFAULT_STRING;
        setting.sosNumber5 = DEFAULT_STRING;
        return setting;
    }

    /**
     * super.clone copies every field shallowly. The String fields are immutable, so assigning new
     * values on the copy never changes the original.
     */
    @Override
    public Setting clone() throws CloneNotSupportedException {
        return (Setting) super.clone();
    }
}
