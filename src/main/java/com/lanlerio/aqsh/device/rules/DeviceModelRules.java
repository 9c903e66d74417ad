/*
 * Classifies device model strings by comparing them with fixed literals and with the
 * supportedModels list, and decides on the old UI from debug settings and the current device's
 * state. Each check calls equals on the literal, so a null model matches nothing: positive checks
 * return false and negated checks return true. Many checks build on isRestricted, which matches
 * g36a, nt and nw.
 */
package com.lanlerio.aqsh.device.rules;

import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

public class DeviceModelRules {

    public static List<String> supportedModels;

    static {
        (supportedModels = new ArrayList<>(5)).add("g36c");
        supportedModels.add("g66");
        supportedModels.add("g69");
        supportedModels.add("g72");
        supportedModels.add("g75");
        supportedModels.add("g601");
    }

    public static boolean isLegacyModel(String model) {
        return "g36".equals(model) || "td05".equals(model);
    }

    public static boolean isRestricted(String model) {
        return "g36a".equals(model) || "nt".equals(model) || "nw".equals(model);
    }

    public static boolean isStandardModel(String model) {
        // Example: "nw" and "g58" give false, while "g72" and null give true.
        return !isRestricted(model) && !"g58".equals(model);
    }

    public static boolean isG75Model(String model) {
        return "g75".equals(model);
    }

    public static boolean isG75Device(String model) {
        return "g75".equals(model);
    }

    public static boolean isNotRestrictedG72(String model) {
        return !isRestricted(model) && !"g58".equals(model) && !"g72grb".equals(model);
    }

    public static boolean isG75Product(String model) {
        return "g75".equals(model);
    }

    public static boolean isNotRestrictedBasic(String model) {
        return !isRestricted(model) && !"g58".equals(model);
    }

    public static boolean isNotG58(String model) {
        return !"g58".equals(model);
    }

    public static boolean isCompatibleModel(String model) {
        return !"g58".equals(model) && !"g36f".equals(model) && !"r36".equals(model);
    }

    public static boolean isG66(String model) {
        return "g66".equals(model);
    }

    public static boolean isSupportedNonRestricted(String model) {
        return !"g58".equals(model) && !isRestricted(model) && !"g601x".equals(model);
    }

    public static boolean isUnclassifiedModel(String model) {
        // True only for a model outside all twelve literals tested here, counting those inside
        // isLegacyModel and isRestricted; for example, "g66" and "g72" give true.
        return !isLegacyModel(model) && !"g36c".equals(model) && !"g65".equals(model) && !"g75".equals(model) && !"g601".equals(model) && !"r36".equals(model) && !"g36f".equals(model) && !"g58".equals(model) && !isRestricted(model);
    }


    public static boolean isSupportedModel(String model) {
        // Linear scan that calls equals on each list entry, so a null model gives false.
        for (String model1 : supportedModels) {
            if (model1.equals(model)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isModelNotCertified(String model) {
        return !isRestricted(model) && !"g36f".equals(model) && !"g66".equals(model) && !"r36".equals(model) && !"g75".equals(model);
    }

    public static boolean isG601(String model) {
        return "g601".equals(model);
    }

    public static boolean isG72OrLater(String model) {
        // Matches exactly three models; g66 is not among them, although it is in supportedModels.
        return "g72".equals(model) || "g75".equals(model) || "g601".equals(model);
    }

    public static boolean isLegacyDevice(String model) {
        return isLegacyModel(model);
    }

    public static boolean isNtFamily(String model) {
        return "nt".equals(model) || "nw".equals(model);
    }

    /**
     * The debug preference is read only when DEBUG is set, and isCrEnabled runs only if the first
     * two tests fail, because || stops at the first true operand.
     */
    public static boolean isOldUiEnabled(String model) {
        // 调试模式下可通过 TEST_OLD_UI 开关强制使用旧版 UI
        return ((AQSHApplication.DEBUG && PreferenceStore.getInstance(AQSHApplication.getInstance()).getBoolean("TEST_OLD_UI")) ||
                "g601x".equals(model) || DeviceStatusUtils.isCrEnabled(AQSHApplication.getInstance().getCurrentDevice()));
    }
}
