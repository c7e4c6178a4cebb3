package com.dorrotro.android.client.appsdk_plus;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ResultType;

/**
 * One answer of the FIDO server's REST API.
 */
public class RestResponse {
    public String statusCode;
    public String message;
    public String id;
    public JsonObject additionalErrorInfo;
    public JsonObject additionalInfo;
    public String additionalData;
    public String returnURL;
    public Long serverProcessingTime;
    public String userName;
    public SessionData sessionData;
    public JsonArray registrations;
    public JsonArray pendingAuths;
    public ModeResult modeResult;
    public String oobStatusHandle;
    public JsonObject push;

    public static class ModeResult {
        public String rawData;
        public QrCode qrCode;

        public static class QrCode {
            public String qrImage;
        }
    }

    public static Gson gson() {
        return new com.google.gson.GsonBuilder()
                .registerTypeAdapter(SessionData.class, new SessionDataDeserializer())
                .registerTypeAdapter(SessionData.class, new SessionDataSerializer())
                .create();
    }

    /**
     * An empty answer gives an empty response; text that is no JSON object is an invalid answer.
     */
    public static RestResponse fromJSON(String json) {
        if (json == null || json.trim().isEmpty()) {
            return new RestResponse();
        }
        try {
            return fromJSON(JsonParser.parseString(json).getAsJsonObject());
        } catch (JsonParseException | IllegalStateException e) {
            throw new AppSDKException(ResultType.INVALID_SERVER_RESPONSE, e);
        }
    }

    public static RestResponse fromJSON(JsonObject json) {
        try {
            return gson().fromJson(json, RestResponse.class);
        } catch (JsonParseException | NumberFormatException e) {
            throw new AppSDKException(ResultType.INVALID_SERVER_RESPONSE, e);
        }
    }

    public JsonObject toJSON() {
        return gson().toJsonTree(this).getAsJsonObject();
    }

    /**
     * 4000 and 4003 are done, 4004 and 4005 still pending (both successful answers); 4430 is an
     * unknown user; any other code is a server error.
     */
    public ResultType getResultType() {
        if (statusCode == null) {
            return ResultType.INVALID_SERVER_RESPONSE;
        }
        switch (statusCode) {
            case "4000":
            case "4003":
            case "4004":
            case "4005":
                return ResultType.SUCCESS;
            case "4430":
                return ResultType.SERVER_USER_NOT_FOUND;
            default:
                return ResultType.SERVER_ERROR;
        }
    }
}
