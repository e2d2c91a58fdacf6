package com.pelrorix.module_utils.CustomizeView.wheelCityView;

import com.google.gson.Gson;

public class JsonUtil {
    private static final Gson gson = new Gson();

    /**
     * Parses JSON into the class with Gson; empty text gives null.
     */
    public static <T> T parseJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }
}
