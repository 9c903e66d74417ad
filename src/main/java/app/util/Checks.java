/*
 * Static helper that compares org.json objects by content rather than by identity, recursing into
 * nested objects.
 */
package app.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * 比较工具
 */
public class Checks {

    /**
     * Two JSON objects are equal when they hold the same keys with equal values, whatever the key
     * order. Nested objects are compared the same way; arrays and other values by their text.
     * Two nulls are equal, null and an object are not.
     */
    public static boolean jsonEquals(JSONObject first, JSONObject second) {
        if (first == second) {
            return true;
        }
        // Equal key counts, together with every key of first being found in second, means the two
        // key sets match. The loop therefore only walks first.
        if (first == null || second == null || first.length() != second.length()) {
            return false;
        }
        Iterator<String> keys = first.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!second.has(key)) {
                return false;
            }
            Object value = first.opt(key);
            Object other = second.opt(key);
            if (value instanceof JSONObject && other instanceof JSONObject) {
                if (!jsonEquals((JSONObject) value, (JSONObject) other)) {
                    return false;
                }
            } else if (value instanceof JSONArray && other instanceof JSONArray) {
                // Arrays match only when their serialized text matches, so element order counts:
                // [1,2] and [2,1] are unequal.
                if (!value.toString().equals(other.toString())) {
                    return false;
                }
            } else if (!String.valueOf(value).equals(String.valueOf(other))) {
                return false;
            }
        }
        return true;
    }
}
