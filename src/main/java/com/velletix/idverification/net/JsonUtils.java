package com.velletix.idverification.net;

import com.google.gson.Gson;

/**
 * Turns the server's JSON answers into entities, with Gson.
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static Object fromJson(String json, Class<?> type) {
        return GSON.fromJson(json, type);
    }

    public static Object parse(String json, Class<?> type) {
        return fromJson(json, type);
    }
}
