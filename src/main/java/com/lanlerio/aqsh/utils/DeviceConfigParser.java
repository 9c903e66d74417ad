/*
 * Copies a string-keyed configuration map onto the public fields of a Device through its one
 * static method, applyConfig, taking one key at a time in a fixed order. Most fields are small
 * codes read through the parseZeroOne/parseUpToN helpers. These accept only exact digit strings
 * and fall back to 1 for any other text. When a key is absent, most fields get -1. A few get 0
 * instead, some take a DeviceModelRules check on device.model, and some are left untouched. One
 * key also sets a static flag in CallHelper, so applying a map changes state beyond the Device.
 */
package com.lanlerio.aqsh.utils;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.device.rules.DeviceModelRules;
import com.lanlerio.jccall.jcutils.CallHelper;

import java.util.Map;

public class DeviceConfigParser {

    /**
     * Maps the value for key to 1 or 0 by exact string match. Any other text also yields 1, and so
     * do a null value and a missing key. So "2", " 1" or "true" all become 1, and only the exact
     * string "0" gives 0.
     */
    private static int parseZeroOne(String key, Map<String, String> map) {
        if ("1".equals(map.get(key))) {
            return 1;
        }
        if ("0".equals(map.get(key))) {
            return 0;
        }
        return 1;
    }

    /**
     * Same exact-match scheme as parseZeroOne, widened to 0..2. Text outside that set, such as "3"
     * or "-1", falls back to 1, not to 0 or to the nearest bound.
     */
    private static int parseUpTo2(String key, Map<String, String> map) {
        if ("1".equals(map.get(key))) return 1;
        if ("2".equals(map.get(key))) return 2;
        if ("0".equals(map.get(key))) return 0;
        return 1;
    }

    /**
     * Accepts "0" to "3" as themselves. Anything else, including a null value, gives 1.
     */
    private static int parseUpTo3(String key, Map<String, String> map) {
        if ("1".equals(map.get(key))) return 1;
        if ("2".equals(map.get(key))) return 2;
        if ("3".equals(map.get(key))) return 3;
        if ("0".equals(map.get(key))) return 0;
        return 1;
    }

    /**
     * Accepts "0" to "4" as themselves. Anything else gives 1.
     */
    private static int parseUpTo4(String key, Map<String, String> map) {
        if ("1".equals(map.get(key))) return 1;
        if ("2".equals(map.get(key))) return 2;
        if ("3".equals(map.get(key))) return 3;
        if ("4".equals(map.get(key))) return 4;
        if ("0".equals(map.get(key))) return 0;
        return 1;
    }

    /**
     * Accepts "0" to "5" as themselves. Anything else gives 1.
     */
    private static int parseUpTo5(String key, Map<String, String> map) {
        if ("1".equals(map.get(key))) return 1;
        if ("2".equals(map.get(key))) return 2;
        if ("3".equals(map.get(key))) return 3;
        if ("4".equals(map.get(key))) return 4;
        if ("5".equals(map.get(key))) return 5;
        if ("0".equals(map.get(key))) return 0;
        return 1;
    }

    /**
     * Accepts "0" to "6" as themselves. Anything else gives 1, so "7" reads as 1.
     */
    private static int parseUpTo6(String key, Map<String, String> map) {
        if ("1".equals(map.get(key))) return 1;
        if ("2".equals(map.get(key))) return 2;
        if ("3".equals(map.get(key))) return 3;
        if ("4".equals(map.get(key))) return 4;
        if ("5".equals(map.get(key))) return 5;
        if ("6".equals(map.get(key))) return 6;
        if ("0".equals(map.get(key))) return 0;
        return 1;
    }

    /**
     * The map is only read, never changed. Once data is non-null, device must be non-null or the
     * first assignment throws. device.model should already be set, because several absent-key
     * defaults are chosen from it.
     */
    public static void applyConfig(Device device, Map<String, String> data) {
        // A null map returns before any field is touched, so earlier values stay in place. An
        // empty map runs every branch instead and resets most fields to their absent defaults.
        if (data == null) return;

        // DD and VD default to 0 when absent, not to the -1 used by most later keys. For these two
        // fields an absent key and an explicit "0" give the same result.
        if (data.containsKey("DD")) {
            device.DD = parseUpTo2("DD", data);
        } else {
            device.DD = 0;
        }

        if (data.containsKey("VD")) {
            // VD: default 1 if not zero
            device.VD = parseZeroOne("VD", data);
        } else {
            device.VD = 0;
        }

        // CM, SY and HR take their absent default from a model rule: 1 when device.model matches
        // it, otherwise 0. For example, a model that passes isG75Model with no CM key gets CM = 1,
        // while an explicit "0" still gives 0.
        if (data.containsKey("CM")) {
            device.CM = parseZeroOne("CM", data);
        } else {
            device.CM = DeviceModelRules.isG75Model(device.model)? 1 : 0;
        }

        if (data.containsKey("SY")) {
            device.SY = parseZeroOne("SY", data);
        } else {
            device.SY = DeviceModelRules.isG601(device.model)? 1: 0;
        }

        if (data.containsKey("HR")) {
            device.HR = parseZeroOne("HR", data);
        } else {
            device.HR = DeviceModelRules.isG66(device.model)? 1 : 0;
        }


        // An absent AB is written only for legacy models, which get 1. For any other model, AB
        // keeps whatever value the Device already held.
        if (data.containsKey("AB")) {
            device.AB = parseZeroOne("AB", data);
        } else {
            if (DeviceModelRules.isLegacyDevice(device.model)) device.AB = 1;
        }

        // CS takes codes 0..4. When it is absent, only a model passing isG75Device is set to 1;
        // this is a different check from the isG75Model used for CM. Other models keep their prior
        // CS.
        if (data.containsKey("CS")) {
            device.CS = parseUpTo4("CS", data);
        } else {
            if (DeviceModelRules.isG75Device(device.model)) device.CS = 1;
        }

        // HH takes codes 0..3. When it is absent, HH is 1 for compatible models and 0 otherwise.
        if (data.containsKey("HH")) {
            device.HH = parseUpTo3("HH", data);
        } else {
            device.HH = DeviceModelRules.isCompatibleModel(device.model)? 1 : 0;
        }

        if (data.containsKey("TB")) {
            // Decoded inline with the same table as parseUpTo5: "0" to "5" map to themselves, and
            // any other text maps to 1.
            if ("1".equals(data.get("TB"))) device.TB = 1;
            else if ("2".equals(data.get("TB"))) device.TB = 2;
            else if ("3".equals(data.get("TB"))) device.TB = 3;
            else if ("4".equals(data.get("TB"))) device.TB = 4;
            else if ("5".equals(data.get("TB"))) device.TB = 5;
            else if ("0".equals(data.get("TB"))) device.TB = 0;
            else device.TB = 1;
        } else {
            device.TB = -1;
        }

        // From here most keys follow one pattern: if present, the field gets the helper's result;
        // if absent, it gets -1. This lets later code tell a key that was never sent from an
        // explicit 0.
        if (data.containsKey("PP")) {
            device.PP = parseUpTo2("PP", data);
        } else {
            device.PP = -1;
        }

        if (data.containsKey("MO")) {
            device.MO = parseZeroOne("MO", data);
        } else {
            device.MO = -1;
        }

        if (data.containsKey("FL")) {
            device.FL = parseZeroOne("FL", data);
        } else {
            device.FL = -1;
        }

        if (data.containsKey("SD")) {
            device.SD = parseZeroOne("SD", data);
        } else {
            device.SD = -1;
        }

        if (data.containsKey("WX")) {
            device.WX = parseZeroOne("WX", data);
        } else {
            device.WX = -1;
        }

        if (data.containsKey("HF")) {
            device.HF = parseZeroOne("HF", data);
        } else {
            device.HF = -1;
        }

        if (data.containsKey("JX")) {
            device.JX = parseZeroOne("JX", data);
        } else {
            device.JX = -1;
        }

        if (data.containsKey("WL")) {
            // WL differs from the helpers: unknown text becomes 0, not 1. So "3" gives 0, while
            // "1" and "2" pass through unchanged.
            if ("1".equals(data.get("WL"))) device.WL = 1;
            else if ("2".equals(data.get("WL"))) device.WL = 2;
            else device.WL = 0;
        } else {
            device.WL = -1;
        }

        if (data.containsKey("WF")) {
            device.WF = parseZeroOne("WF", data);
        } else {
            device.WF = -1;
        }

        if (data.containsKey("PH")) {
            device.PH = parseZeroOne("PH", data);
        } else {
            device.PH = -1;
        }

        if (data.containsKey("RW")) {
            device.RW = parseZeroOne("RW", data);
        } else {
            device.RW = -1;
        }

        if (data.containsKey("XY")) {
            device.XY = parseUpTo2("XY", data);
        } else {
            device.XY = -1;
        }

        if (data.containsKey("MT")) {
            device.MT = parseZeroOne("MT", data);
        } else {
            device.MT = -1;
        }
        // YF is only ever lowered to 0. A present non-zero value, or an absent key, leaves the
        // field unchanged.
        if (data.containsKey("YF")) {
            if ("0".equals((data.get("YF")))) {
                device.YF = 0;
            }
        }
        // When PB is absent it is left untouched rather than set to -1.
        if (data.containsKey("PB")) {
            device.PB = parseZeroOne("PB", data);
        }
        // RS is stored as the raw string, which is null if the map holds a null value. When the
        // key is absent, the previous value is kept.
        if (data.containsKey("RS")) {
            device.RS = data.get("RS");
        }
        if (data.containsKey("XD")) {
            device.XD = parseZeroOne("XD", data);
        } else {
            device.XD = -1;
        }
        if (data.containsKey("XL")) {
            device.XL = parseZeroOne("XL", data);
        } else {
            device.XL = -1;
        }
        if (data.containsKey("SM")) {
            device.SM = parseZeroOne("SM", data);
        } else {
            device.SM = -1;
        }
        if (data.containsKey("BQ")) {
            device.BQ = parseUpTo2("BQ", data);
        } else {
            device.BQ = -1;
        }
        if (data.containsKey("QQ")) {
            device.QQ = parseZeroOne("QQ", data);
        } else {
            device.QQ = -1;
        }
        if (data.containsKey("DL")) {
            device.DL = parseZeroOne("DL", data);
        } else {
            device.DL = -1;
        }
        if (data.containsKey("HT")) {
            device.HT = parseZeroOne("HT", data);
        } else {
            device.HT = -1;
        }
        if (data.containsKey("DW")) {
            device.DW = parseZeroOne("DW", data);
        } else {
            device.DW = -1;
        }
        if (data.containsKey("OF")) {
            device.OF = parseZeroOne("OF", data);
        } else {
            device.OF = -1;
        }
        // LG is copied raw and set to null when absent. RS, LS and VC, by contrast, keep their
        // prior value when absent.
        if (data.containsKey("LG")) {
            device.LG = data.get("LG");
        } else {
            device.LG = null;
        }
        if (data.containsKey("CL")) {
            device.CL = parseZeroOne("CL", data);
        } else {
            device.CL = -1;
        }
        if (data.containsKey("FA")) {
            device.FA = parseZeroOne("FA", data);
        } else {
            device.FA = -1;
        }
        if (data.containsKey("FD")) {
            device.FD = parseZeroOne("FD", data);
        } else {
            device.FD = -1;
        }
        if (data.containsKey("CT")) {
            device.CT = parseZeroOne("CT", data);
        } else {
            device.CT = -1;
        }
        if (data.containsKey("SO")) {
            device.SO = parseUpTo2("SO", data);
        } else {
            device.SO = -1;
        }
        if (data.containsKey("ME")) {
            device.ME = parseZeroOne("ME", data);
        } else {
            device.ME = -1;
        }
        if (data.containsKey("LR")) {
            device.LR = parseZeroOne("LR", data);
        } else {
            device.LR = -1;
        }
        if (data.containsKey("TO")) {
            device.TO = parseZeroOne("TO", data);
        } else {
            device.TO = -1;
        }
        if (data.containsKey("RR")) {
            device.RR = parseZeroOne("RR", data);
        } else {
            device.RR = -1;
        }
        if (data.containsKey("AC")) {
            device.AC = parseZeroOne("AC", data);
        } else {
            device.AC = -1;
        }
        if (data.containsKey("DC")) {
            device.DC = parseUpTo2("DC", data);
        } else {
            device.DC = -1;
        }
        if (data.containsKey("JT")) {
            device.JT = parseZeroOne("JT", data);
        } else {
            device.JT = -1;
        }
        if (data.containsKey("RD")) {
            device.RD = parseZeroOne("RD", data);
        } else {
            device.RD = -1;
        }
        if (data.containsKey("XM")) {
            device.XM = parseZeroOne("XM", data);
        } else {
            device.XM = -1;
        }
        if (data.containsKey("YJ")) {
            // YJ stores a flag plus text. "0" gives 0. Any other value, such as "5", sets YJ to 1
            // and keeps the raw "5" in YJ_TIME. YJ_TIME is not cleared when YJ is "0" or absent.
            if ("0".equals(data.get("YJ"))) {
                device.YJ = 0;
            } else {
                device.YJ = 1;
                device.YJ_TIME = data.get("YJ");
            }
        } else {
            device.YJ = -1;
        }


        if (data.containsKey("RY")) {
            // RY takes codes 0..6. Values 3 and 5 also set the static
            // CallHelper.speakerphoneActive to true. This method never sets that flag to false, so
            // a later call with another RY value does not undo it.
            device.RY = parseUpTo6("RY", data);
            if (device.RY == 3 || device.RY == 5) {
                CallHelper.speakerphoneActive = true;
            }
        } else {
            device.RY = -1;
        }
        if (data.containsKey("DM")) {
            device.DM = parseZeroOne("DM", data);
        } else {
            device.DM = -1;
        }
        if (data.containsKey("RP")) {
            device.RP = parseZeroOne("RP", data);
        } else {
            device.RP = -1;
        }
        if (data.containsKey("BT")) {
            device.BT = parseUpTo2("BT", data);
        } else {
            device.BT = -1;
        }
        if (data.containsKey("MP")) {
            device.MP = parseZeroOne("MP", data);
        } else {
            device.MP = -1;
        }
        if (data.containsKey("TM")) {
            device.TM = parseZeroOne("TM", data);
        } else {
            device.TM = -1;
        }
        if (data.containsKey("BW")) {
            device.BW = parseZeroOne("BW", data);
        } else {
            device.BW = -1;
        }
        if (data.containsKey("PV")) {
            device.PV = parseZeroOne("PV", data);
        } else {
            device.PV = -1;
        }
        // When LS is absent it keeps its prior value; there is no -1 reset.
        if (data.containsKey("LS")) {
            device.LS = data.get("LS");

        }
        if (data.containsKey("DS")) {
            device.DS = parseUpTo2("DS", data);
        } else {
            device.DS = -1;
        }
        if (data.containsKey("AD")) {
            device.AD = parseUpTo2("AD", data);
        } else {
            device.AD = -1;
        }
        if (data.containsKey("DA")) {
            device.DA = parseUpTo2("DA", data);
        } else {
            device.DA = -1;
        }
        // VS takes codes 0..5. Text such as "9" reads as 1.
        if (data.containsKey("VS")) {
            device.VS = parseUpTo5("VS", data);
        } else {
            device.VS = -1;
        }
        // CN, ST, VCDCT, YD, GS and CAS are passed as raw text to ParseUtils.parseIntOrZero
        // instead of the code helpers, so they are not limited to a small range. Only an absent
        // key yields -1.
        if (data.containsKey("CN")) {
            device.CN = ParseUtils.parseIntOrZero(data.get("CN"));
        } else {
            device.CN = -1;
        }
        if (data.containsKey("ST")) {
            device.ST = ParseUtils.parseIntOrZero(data.get("ST"));
        } else {
            device.ST = -1;
        }
        if (data.containsKey("BO")) {
            device.BO = parseZeroOne("BO", data);
        } else {
            device.BO = -1;
        }
        if (data.containsKey("FR")) {
            device.FR = parseZeroOne("FR", data);
        } else {
            device.FR = -1;
        }
        if (data.containsKey("AA")) {
            device.AA = parseZeroOne("AA", data);
        } else {
            device.AA = -1;
        }
        if (data.containsKey("VCDCT")) {
            device.VCDCT = ParseUtils.parseIntOrZero(data.get("VCDCT"));
        } else {
            device.VCDCT = -1;
        }
        if (data.containsKey("YD")) {
            device.YD = ParseUtils.parseIntOrZero(data.get("YD"));
        } else {
            device.YD = -1;
        }
        if (data.containsKey("GS")) {
            device.GS = ParseUtils.parseIntOrZero(data.get("GS"));
        } else {
            device.GS = -1;
        }
        if (data.containsKey("RA")) {
            device.RA = parseZeroOne("RA", data);
        } else {
            device.RA = -1;
        }
        if (data.containsKey("CAS")) {
            device.CAS = ParseUtils.parseIntOrZero(data.get("CAS"));
        } else {
            device.CAS = -1;
        }
        if (data.containsKey("TS")) {
            device.TS = parseZeroOne("TS", data);
        } else {
            device.TS = -1;
        }
        if (data.containsKey("TE")) {
            device.TE = parseUpTo2("TE", data);
        } else {
            device.TE = -1;
        }
        if (data.containsKey("JL")) {
            device.JL = parseZeroOne("JL", data);
        } else {
            device.JL = -1;
        }
        if (data.containsKey("BP")) {
            device.BP = parseUpTo2("BP", data);
        } else {
            device.BP = -1;
        }

        if (data.containsKey("JG")) {
            device.JG = parseZeroOne("JG", data);
        } else {
            device.JG = -1;
        }

        if (data.containsKey("CR")) {
            device.CR = parseZeroOne("CR", data);
        } else {
            device.CR = -1;
        }

        if (data.containsKey("NSEC")) {
            device.NSEC = parseZeroOne("NSEC", data);
        } else {
            device.NSEC = -1;
        }

        if (data.containsKey("SI")) {
            device.SI = parseZeroOne("SI", data);
        } else {
            device.SI = -1;
        }

        if (data.containsKey("AYD")) {
            device.AYD = parseZeroOne("AYD", data);
        } else {
            device.AYD = -1;
        }

        if (data.containsKey("UT")) {
            device.UT = parseZeroOne("UT", data);
        } else {
            device.UT = -1;
        }

        if (data.containsKey("DCAH")) {
            device.DCAH = parseZeroOne("DCAH", data);
        } else {
            device.DCAH = -1;
        }

        if (data.containsKey("ULAH")) {
            device.ULAH = parseZeroOne("ULAH", data);
        } else {
            device.ULAH = -1;
        }

        if (data.containsKey("RT")) {
            device.RT = parseZeroOne("RT", data);
        } else {
            device.RT = -1;
        }

        if (data.containsKey("DP")) {
            device.DP = parseZeroOne("DP", data);
        } else {
            device.DP = -1;
        }

        if (data.containsKey("AT")) {
            device.AT = parseZeroOne("AT", data);
        } else {
            device.AT = -1;
        }

        if (data.containsKey("WI")) {
            device.WI = parseZeroOne("WI", data);
        } else {
            device.WI = -1;
        }

        if (data.containsKey("HA")) {
            device.HA = parseZeroOne("HA", data);
        } else {
            device.HA = -1;
        }

        // VC is copied raw. When it is absent, the earlier value stays.
        if (data.containsKey("VC")) {
            device.VC = data.get("VC");
        }

        if (data.containsKey("LB")) {
            device.LB = parseZeroOne("LB", data);
        } else {
            device.LB = -1;
        }

        if (data.containsKey("JZ")) {
            device.JZ = parseZeroOne("JZ", data);
        } else {
            device.JZ = -1;
        }

        if (data.containsKey("HP")) {
            device.HP = parseZeroOne("HP", data);
        } else {
            device.HP = -1;
        }

        // WP is the last key read. Any other key in the map that this method does not name is
        // ignored.
        if (data.containsKey("WP")) {
            device.WP = parseZeroOne("WP", data);
        } else {
            device.WP = -1;
        }
    }
}
