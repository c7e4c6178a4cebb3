/*
 * Returns a new GsonBuilder with the SafeJsonObject adapter registered, HTML escaping disabled,
 * and only @Expose fields handled.
 */
package com.dorrotro.android.client.utils;

import com.google.gson.GsonBuilder;

public class JsonObjectAdapter {
    public static GsonBuilder GsonBuilder() {

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(SafeJsonObject.class, new SafeJsonObjectAdapter());
        gsonBuilder.disableHtmlEscaping();
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();

        return gsonBuilder;
    }
}
