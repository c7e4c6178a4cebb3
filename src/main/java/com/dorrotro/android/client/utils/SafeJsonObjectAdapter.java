/*
 * Reads and writes SafeJsonObject as a raw JSON object. read parses the next value whole and
 * accepts only an object; an array, a primitive or JSON null throws JsonParseException naming the
 * element class, such as JsonArray. write emits JSON null for a missing wrapper or inner object,
 * and otherwise serializes the object with a new default Gson.
 */
package com.dorrotro.android.client.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class SafeJsonObjectAdapter extends TypeAdapter<SafeJsonObject> {

    @Override
    public SafeJsonObject read(JsonReader in) {
        JsonElement jsonElement = JsonParser.parseReader(in);
        if (jsonElement.isJsonObject()) {
            return new SafeJsonObject(jsonElement.getAsJsonObject());
        }
        throw new JsonParseException("Expected JsonObject but found " + jsonElement.getClass().getSimpleName());
    }

    @Override
    public void write(JsonWriter out, SafeJsonObject value) throws IOException {
        if (value == null || value.getJsonObject() == null) {
            out.nullValue();
        } else {
            Gson gson = new Gson();
            gson.toJson(value.getJsonObject(), out);
        }
    }
}
