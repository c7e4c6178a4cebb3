package com.dorrotro.android.client.utils;

import com.google.gson.JsonObject;

/**
 * This is a wrapper class for the JsonObject class.
 */
public class SafeJsonObject {

    /**
     * Wraps a JsonObject so it can get its own Gson adapter.
     */
    public JsonObject jsonObject;

    public SafeJsonObject(JsonObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JsonObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JsonObject jsonObject) {
        this.jsonObject = jsonObject;
    }
}
