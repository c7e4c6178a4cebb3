package com.dorrotro.android.client.appsdk_plus;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Reads SessionData from its plain map.
 */
public class SessionDataDeserializer implements JsonDeserializer<SessionData> {
    @Override
    public SessionData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        SessionData sessionData = new SessionData();
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
            JsonElement value = entry.getValue();
            sessionData.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return sessionData;
    }
}
