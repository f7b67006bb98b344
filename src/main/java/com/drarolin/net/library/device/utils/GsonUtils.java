package com.drarolin.net.library.device.utils;

import b.e.a.p;
import b.e.a.q;

import java.lang.reflect.Type;

public class GsonUtils {

    /**
     * Created once when the class loads and shared by every method below.
     */
    private static p gson;

    static {
        q builder = new q();
        builder.b();
        gson = builder.a();
    }

    public static <T> T fromJson(String json, final Class<T> tClass) {
        return gson.a(json, tClass);
    }

    public static String toJson(final Object object) {
        return gson.a(object);
    }

    public static <T> T fromJson(String json, final Type type) {
        return gson.a(json, type);
    }
}
