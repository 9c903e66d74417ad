/*
 * Lenient conversions from text to booleans and numbers that return a caller's default, or zero,
 * instead of throwing on null or malformed input.
 */
package com.lanlerio.aqsh.utils;

public class ParseUtils {
    public static boolean parseBooleanOr(String text, boolean defaultValue) {
        try {
            // Only "true" or "false" in any letter case parse; "yes" or null return the default.
            if (!"true".equalsIgnoreCase(text) && !"false".equalsIgnoreCase(text)) {
                return defaultValue;
            }
            return Boolean.parseBoolean(text);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int parseBoxedIntOr(String text, int defaultValue) {
        try {
            return Integer.valueOf(text).intValue();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Returns a boxed Double; on failure it prints the stack trace and gives 0.0, for example for
     * null or "x".
     */
    public static Double parseDoubleOrZero(String text) {
        try {
            return Double.parseDouble(text);
        } catch (Exception e) {
            e.printStackTrace();
            return 0.0D;
        }
    }

    /**
     * 解析一个数据如果解释失败或者抛出异常都返回0
     *
     * @param str
     * @return
     */
    public static int parseIntOrZero(String str) {
        return parseIntOr(str, 0);
    }

    /**
     * Any exception yields the default, so null, "12.5" and the out-of-range "3000000000" all
     * return defaultValue.
     */
    public static int parseIntOr(String str, int defaultValue) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            return defaultValue;
        }
    }


    public static int parseIntOrZeroSafe(String str) {
        return parseIntOrDefault(str, 0);
    }

    public static int parseIntOrDefault(String str, int defaultValue) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 解析一个数据如果解释失败或者抛出异常都返回0
     *
     * @param str
     * @return
     */
    public static long parseLongOrZero(String str) {
        return parseLongOr(str, 0);
    }

    /**
     * The default is an int widened to long, so a default outside the int range cannot be passed.
     */
    public static long parseLongOr(String str, int defaultValue) {
        try {
            return Long.parseLong(str);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
