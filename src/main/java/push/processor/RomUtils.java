/*
 * Classifies the device ROM into one of four type strings, or an empty string when none match, by
 * looking up vendor-specific build properties. isHuaweiPushAllowed uses that result to decide its
 * answer. On newer SDKs the properties come from android.os.SystemProperties through reflection;
 * on older ones they are read from build.prop in the system root directory. Both paths test the
 * property groups in a fixed order and return on the first hit. Nothing is cached, so each call
 * repeats the lookups or the file read.
 */
package push.processor;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.util.log.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * 获取手机 ROM 信息的工具类
 */

public class RomUtils {

    /* ROM 类型 */
    private static final String ROM_TYPE_EMUI = "sys_emui";
    /**
     * In this class these strings are compared only in isHuaweiPushAllowed; callers of getRomType
     * receive them directly, and an empty string means no group matched.
     */
    private static final String ROM_TYPE_MIUI = "sys_miui";
    private static final String ROM_TYPE_VIVO = "sys_vivo";
    private static final String ROM_TYPE_FLYME = "sys_flyme";

    /* 版本属性 */
    private static final String KEY_VERSION_EMUI_API_LEVEL = "ro.build.hw_emui_api_level";
    private static final String KEY_VERSION_EMUI = "ro.build.version.emui";
    private static final String KEY_VERSION_EMUI2 = "ro.confg.hw_systemversion";
    private static final String KEY_VERSION_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_VERSION_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_VERSION_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
    private static final String KEY_VERSION_VIVO_VERSION_NAME = "ro.vivo.os.version";
    /**
     * This is read only through getSystemProperty, even on the build.prop path, and is checked for
     * the substring flyme after lower-casing.
     */
    private static final String KEY_VERSION_FLYME = "ro.build.display.id";
    private static final String FILE_NAME_BUILD_PROP = "build.prop";

    /**
     * 获取显示的ROM信息，其中 Flyme 通过 ro.build.display.id 判定
     *
     * @return displayID
     */
    public static String getDisplayId() {
        // The empty default keeps toLowerCase in getRomType from meeting null when the property is
        // absent or reflection fails.
        return getSystemProperty(KEY_VERSION_FLYME, "");
    }

    /**
     * 获取 rom 类型
     * SDK 25 以上通过系统属性判断，否则读取 build.prop
     *
     * @return rom type
     */
    public static String getRomType() {
        String result;
        // N_MR1 is API 25, so this branch covers API 26 and up.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            // Order decides ties: a device exposing keys from several groups is reported as the
            // first group that matches, KEY_VERSION_MIUI_* before KEY_VERSION_EMUI*, then the
            // display id, then the vivo key.
            if (!TextUtils.isEmpty(getSystemProperty(KEY_VERSION_MIUI_VERSION_CODE, "")) ||
                    !TextUtils.isEmpty(getSystemProperty(KEY_VERSION_MIUI_VERSION_NAME, "")) ||
                    !TextUtils.isEmpty(getSystemProperty(KEY_VERSION_MIUI_INTERNAL_STORAGE, ""))) {

                result = ROM_TYPE_MIUI;

            } else if (!TextUtils.isEmpty(getSystemProperty(KEY_VERSION_EMUI_API_LEVEL, "")) ||
                    !TextUtils.isEmpty(getSystemProperty(KEY_VERSION_EMUI, "")) ||
                    !TextUtils.isEmpty(getSystemProperty(KEY_VERSION_EMUI2, ""))) {

                result = ROM_TYPE_EMUI;

            } else if (getDisplayId().toLowerCase().contains("flyme")) {
                result = ROM_TYPE_FLYME;

            } else {
                // An empty value counts as absent here, unlike the file path below, which tests
                // for null and so accepts a key that is present with an empty value.
                if (TextUtils.isEmpty(getSystemProperty(KEY_VERSION_VIVO_VERSION_NAME, ""))) {
                    result = "";
                } else {
                    result = ROM_TYPE_VIVO;
                }
            }
            return result;

        } else {
            try {
                Properties properties = new Properties();
                // Environment.getRootDirectory() is the /system directory, so this loads
                // /system/build.prop.
                File file = new File(Environment.getRootDirectory(), FILE_NAME_BUILD_PROP);
                properties.load(new FileInputStream(file));

                // android 小米
                if (properties.getProperty(KEY_VERSION_MIUI_VERSION_CODE, null) != null
                        || properties.getProperty(KEY_VERSION_MIUI_VERSION_NAME, null) != null
                        || properties.getProperty(KEY_VERSION_MIUI_INTERNAL_STORAGE, null) != null) {
                    return ROM_TYPE_MIUI;
                }

                // android 华为
                if (properties.getProperty(KEY_VERSION_EMUI_API_LEVEL, null) != null
                        || properties.getProperty(KEY_VERSION_EMUI, null) != null
                        || properties.getProperty(KEY_VERSION_EMUI2, null) != null) {
                    return ROM_TYPE_EMUI;
                }
                // 魅族专判
                String displayId = getDisplayId();
                if (displayId.toLowerCase().contains("flyme")) {
                    return ROM_TYPE_FLYME;
                }

                // 判断是不是VIVO
                String versionName = properties.getProperty(KEY_VERSION_VIVO_VERSION_NAME, null);
                if (versionName != null) {
                    return ROM_TYPE_VIVO;
                }

                return "";
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            }
        }

    }

    /**
     * 获取系统属性
     *
     * @param property     property
     * @param defaultValue 默认值
     * @return 属性值
     */
    private static String getSystemProperty(String property, String defaultValue) {
        try {
            // SystemProperties is not public API, so it is reached by reflection; invoke ignores
            // the receiver argument for this static method.
            Class clz = Class.forName("android.os.SystemProperties");
            Method method = clz.getMethod("get", String.class, String.class);
            return (String) method.invoke(clz, property, defaultValue);
        } catch (Exception e) {
            // Any reflective failure, including a missing class or method or a failed String cast,
            // returns the default instead of throwing.
            return defaultValue;
        }
    }

    /**
     * 是否使用华为推送
     */
    public static boolean isHuaweiPushAllowed() {
        // This check short-circuits before any property lookup, so getRomType is not called when
        // it holds.
        if (AppHelper.isFeatureOff()) { // 1. 外版不接华为
            LogHelper.info("国外华为版本不使用华为厂商推送");
            return false;
        }
        // 2. EMUI 系统使用华为推送
        return RomUtils.ROM_TYPE_EMUI.equals(RomUtils.getRomType());
    }

    /**
     * 是否屏蔽当前 ROM，始终返回 false
     *
     * @return 是否屏蔽
     */
    public static boolean isBlocked() {
        return false;
    }

}
