/*
 * Wraps one shared Gson, built once in the static initializer, behind static helpers that convert
 * to and from JSON for a Class or a generic Type.
 */
package com.drarolin.net.library.device.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class GsonUtils {

    private static Gson gson;

    static {
        GsonBuilder builder = new GsonBuilder();
        // Makes toJson write null fields as explicit nulls instead of leaving them out.
        builder.serializeNulls();
        gson = builder.create();
    }

    public static <T> T fromJson(String json, final Class<T> tClass) {
        return gson.fromJson(json, tClass);
    }

    public static String toJson(final Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, final Type type) {
        return gson.fromJson(json, type);
    }
}
