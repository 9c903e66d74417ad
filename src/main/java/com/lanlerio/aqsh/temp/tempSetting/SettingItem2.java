/*
 * A settings row: its item type and title string resource.
 */
package com.lanlerio.aqsh.temp.tempSetting;

public class SettingItem2 {

    public int type;
    public int titleRes;

    public SettingItem2(int type, int titleRes) {
        this.type = type;
        this.titleRes = titleRes;
    }

}
