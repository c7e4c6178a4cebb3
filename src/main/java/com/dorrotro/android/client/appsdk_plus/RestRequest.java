/*
 * Builds a REST request through chained setters, each of which sets one field and returns this;
 * toJSON then turns the whole object into a Gson tree. The fields are public, so callers can also
 * assign them directly. Gson leaves out null fields by default, so only fields that were set
 * appear, while OobMode's booleans are written whenever oobMode is set.
 */
package com.dorrotro.android.client.appsdk_plus;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dorrotro.android.client.appsdk.OperationType;

import java.util.Map;

/**
 * One request of the FIDO server's REST API. Unset fields are left out of the JSON.
 */
public class RestRequest {
    /**
     * Holds the enum's name, for example "INIT_AUTH", as setOperation stores it.
     */
    public String operation;
    public String request;
    public String handle;
    public JsonArray regData;
    public String protocolFamily;
    public String correlationId;
    public String displayName;
    public String authenticatorName;
    public String additionalData;
    public String transactionId;
    public OobMode oobMode;
    public String oobRefId;
    public String authNotificationText;
    public String oobStatusHandle;
    public String deviceId;
    public String appName;
    public String nnlData;
    public JsonObject options;
    /**
     * No setter fills it, so callers assign it directly; it is written as a nested object of
     * string pairs.
     */
    public Map<String, String> sessionData;

    public static class OobMode {
        public boolean qr;
        public String qrType;
        public String qrWebUrl;
        public boolean rawData;
    }

    /**
     * The argument must not be null, since name() is called on it.
     */
    public RestRequest setOperation(OperationType operation) {
        this.operation = operation.name();
        return this;
    }

    public RestRequest setRequest(String request) {
        this.request = request;
        return this;
    }

    public RestRequest setHandle(String handle) {
        this.handle = handle;
        return this;
    }

    public RestRequest setRegData(JsonArray regData) {
        this.regData = regData;
        return this;
    }

    public RestRequest setProtocolFamily(String protocolFamily) {
        this.protocolFamily = protocolFamily;
        return this;
    }

    public RestRequest setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
        return this;
    }

    public RestRequest setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public RestRequest setAuthenticatorName(String authenticatorName) {
        this.authenticatorName = authenticatorName;
        return this;
    }

    public RestRequest setAdditionalData(String additionalData) {
        this.additionalData = additionalData;
        return this;
    }

    public RestRequest setTransactionId(String transactionId) {
        this.transactionId = transactionId;
        return this;
    }

    /**
     * Always builds a fresh OobMode and replaces any earlier one. qrType is stored by name, and a
     * null qrType stays null and is left out of the JSON. For example, (true, null, url, false)
     * gives oobMode {qr: true, qrWebUrl: url, rawData: false}.
     */
    public RestRequest setOobMode(boolean qr, AppSDKPlus.QRType qrType, String qrWebUrl, boolean rawData) {
        oobMode = new OobMode();
        oobMode.qr = qr;
        oobMode.qrType = qrType == null ? null : qrType.name();
        oobMode.qrWebUrl = qrWebUrl;
        oobMode.rawData = rawData;
        return this;
    }

    public RestRequest setOobRefId(String oobRefId) {
        this.oobRefId = oobRefId;
        return this;
    }

    public RestRequest setAuthNotificationText(String authNotificationText) {
        this.authNotificationText = authNotificationText;
        return this;
    }

    public RestRequest setOobStatusHandle(String oobStatusHandle) {
        this.oobStatusHandle = oobStatusHandle;
        return this;
    }

    public RestRequest setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public RestRequest setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public RestRequest setNnlData(String nnlData) {
        this.nnlData = nnlData;
        return this;
    }

    public RestRequest setOptionsData(JsonObject options) {
        this.options = options;
        return this;
    }

    public JsonObject toJSON() {
        return new Gson().toJsonTree(this).getAsJsonObject();
    }
}
