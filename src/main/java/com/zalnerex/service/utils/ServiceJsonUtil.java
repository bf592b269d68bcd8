package com.zalnerex.service.utils;

import com.google.gson.Gson;

public class ServiceJsonUtil {

    private static final Gson gson = new Gson();

    /**
     * The object json describes, or null when json is empty or not JSON of that shape.
     */
    public static <T> T parseJson(String json, Class<T> clazz) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
