/*
 * Wraps one shared Gson instance for parsing and hands out fresh GsonBuilders to callers that need
 * their own settings.
 */
package com.lanlerio.aqsh.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Gson helpers for push payloads and local JSON tables. Bad JSON throws Gson's
 * JsonSyntaxException, which the callers catch.
 */
public class JsonUtils {

    /**
     * Gson is thread-safe, so one instance serves every caller.
     */
    private static final Gson GSON = new Gson();

    public static GsonBuilder createGsonBuilder() {
        return new GsonBuilder();
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    /**
     * The same as fromJson.
     */
    public static <T> T fromJson2(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    /**
     * A JSON object as a map; nested objects become maps and numbers doubles.
     */
    public static Map<String, Object> parseJsonToMap(String json) {
        // The anonymous TypeToken subclass keeps the generic Map type at runtime, which a plain
        // Map.class would lose.
        return GSON.fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }
}
