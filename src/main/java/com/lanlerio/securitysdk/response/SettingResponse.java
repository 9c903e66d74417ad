/*
 * Converts the nested Setting records held in data into app entity Setting objects, one record per
 * parseSetting call. The byte flags become booleans, with 2 read as on. The dnd1 to dnd3 open
 * flags are derived from the copied time-range strings rather than sent as flags. The new_dnd
 * fields and their int open flags are copied unchanged. Each call builds a fresh entity, so
 * nothing is shared between conversions.
 */
package com.lanlerio.securitysdk.response;

import java.util.List;

public class SettingResponse extends BaseResponse {

    public List<Setting> data;

    /**
     * Static and reads the argument directly, so a null setting throws NullPointerException on the
     * first field access.
     */
    public static com.lanlerio.aqsh.data.entity.Setting parseSetting(Setting setting) {
        com.lanlerio.aqsh.data.entity.Setting setting1 = new com.lanlerio.aqsh.data.entity.Setting();
        setting1.settingId = setting.id;
        // Only the byte value 2 means enabled; 0, 1 or any other value gives false, so batteryopen
        // 1 maps to false and 2 maps to true.
        setting1.batteryOpen = setting.batteryopen == 2;
        setting1.centerNumber = setting.centernumber;
        setting1.dnd1 = setting.dnd1;
        setting1.dnd2 = setting.dnd2;
        setting1.dnd3 = setting.dnd3;
        // "00:00-00:00" means the do-not-disturb period is off
        setting1.dnd1open = !"00:00-00:00".equals(setting1.dnd1);
        // These flags read setting1's own dnd fields, so they must come after the copies above. A
        // null range gives open true, because the equals call on the literal returns false for
        // null.
        setting1.dnd2open = !"00:00-00:00".equals(setting1.dnd2);
        setting1.dnd3open = !"00:00-00:00".equals(setting1.dnd3);
        // Same rule as batteryOpen: lbsopen 2 gives true, anything else gives false.
        setting1.lbsOpen = setting.lbsopen == 2;
        setting1.pushOpen = setting.pushopen == 2;
        setting1.removeOpen = setting.removeopen == 2;
        setting1.sosNumber1 = setting.sosnumber1;
        setting1.sosNumber2 = setting.sosnumber2;
        setting1.sosNumber3 = setting.sosnumber3;
        setting1.sosOpen = setting.sosopen == 2;
        // upinterval is copied as an int with no range check or unit change.
        setting1.upinterval = setting.upinterval;
        setting1.new_dnd1 = setting.new_dnd1;
        setting1.new_dnd2 = setting.new_dnd2;
        setting1.new_dnd3 = setting.new_dnd3;
        setting1.new_dnd4 = setting.new_dnd4;
        // Unlike the byte flags, the new_dnd open values stay ints and are not run through the
        // equals-2 rule, so callers see the raw numbers.
        setting1.new_dnd1_open = setting.new_dnd1_open;
        setting1.new_dnd2_open = setting.new_dnd2_open;
        setting1.new_dnd3_open = setting.new_dnd3_open;
        setting1.new_dnd4_open = setting.new_dnd4_open;
        setting1.sosNumber4 = setting.sosnumber4;
        setting1.sosNumber5 = setting.sosnumber5;
        return setting1;
    }

    public List<Setting> getData() {
        return data;
    }

    public void setData(List<Setting> data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so creating an instance needs an enclosing SettingResponse. Its
     * lower-case field names are the source that parseSetting maps onto the entity's camelCase
     * fields.
     */
    public class Setting {

        /**
         * parseSetting compares these strings with "00:00-00:00" to decide each dnd open flag.
         */
        public String dnd1, dnd2, dnd3;
        public long id;
        public String centernumber;
        /**
         * pushopen, removeopen, sosopen, lbsopen and batteryopen are bytes that parseSetting
         * treats as on only when equal to 2.
         */
        public byte pushopen;
        public byte removeopen;
        public String sosnumber3;
        public String sosnumber4;
        public String sosnumber5;

        public String sosnumber1;
        public String sosnumber2;
        public String listennumber;
        public byte sosopen;
        public byte lbsopen;
        public byte batteryopen;
        public byte gpsworktime;
        public int upinterval;

        public String gpsdaypart1;
        public String gpsdaypart2;
        public String gpsdaypart3;
        public String gpsdaypart4;
        public String gpsdaypart5;
        public String gpsdaypart6;

        public String new_dnd1, new_dnd2, new_dnd3, new_dnd4;
        public int new_dnd1_open, new_dnd2_open, new_dnd3_open, new_dnd4_open;
    }
}
