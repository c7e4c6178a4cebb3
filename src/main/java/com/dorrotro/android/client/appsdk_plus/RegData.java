/*
 * Holds a registration's new authenticator name and wraps it for UPDATE_REG as a one-element JSON
 * array.
 */
package com.dorrotro.android.client.appsdk_plus;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

/**
 * New values of a registration, sent with UPDATE_REG.
 */
public class RegData {
    @Expose
    public String authenticatorName;

    public RegData() {
    }

    public RegData(String authenticatorName) {
        this.authenticatorName = authenticatorName;
    }

    /**
     * For example, "Phone" gives [{AUTHENTICATOR_NAME: "Phone"}]. A null name still gives one
     * element, because addProperty stores null as JSON null.
     */
    public JsonArray toJsonArray() {
        JsonObject item = new JsonObject();
        item.addProperty(AppSDKPlus.AUTHENTICATOR_NAME, authenticatorName);
        JsonArray array = new JsonArray();
        array.add(item);
        return array;
    }
}
