package com.zalnerex.service.utils;

import com.zaze.utils.JsonUtil;

public class ServiceJsonUtil {

    /**
     * The object json describes, or null when json is empty or not JSON of that shape.
     */
    public static <T> T parseJson(String json, Class<T> clazz) {
        return JsonUtil.parseJson(json, clazz);
    }
}
