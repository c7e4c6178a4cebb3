package com.dorrotro.android.client.appsdk_plus;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes SessionData as its plain map.
 */
public class SessionDataSerializer implements JsonSerializer<SessionData> {
    @Override
    public JsonElement serialize(SessionData sessionData, Type typeOfSrc, JsonSerializationContext context) {
        return new Gson().toJsonTree(sessionData.getMap());
    }
}
