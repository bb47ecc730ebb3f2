/*
 * Shares one Gson instance, which is thread-safe, for serializing objects and for parsing JSON
 * into a given class.
 */
package com.renreria.crash.util;

import com.google.gson.Gson;

public class JsonUtils {

    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * json 为 null 时返回 null
     */
    public static <T> T fromJson(String json, Class<T> type) {
        return json == null ? null : gson.fromJson(json, type);
    }
}
