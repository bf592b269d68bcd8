/** Stand-in for the zaze utility library's JsonUtil (not served by any registry): Gson parsing and writing. */
package com.zaze.utils;

import com.google.gson.Gson;

public class JsonUtil {

    private static final Gson GSON = new Gson();

    /**
     * Parses json into clazz; null when json is empty or not parsable.
     */
    public static <T> T parseJson(String json, Class<T> clazz) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static String objToJson(Object obj) {
        return GSON.toJson(obj);
    }
}
