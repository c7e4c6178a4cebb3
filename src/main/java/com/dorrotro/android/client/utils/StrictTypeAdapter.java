/*
 * Builds Gson configurations whose deserializers refuse implicit type conversion: a boolean,
 * integer, short, long or string field accepts only a JSON primitive of that exact kind, and a
 * JsonArray accepts only a JSON array. The second builder method adds a null-checking collection
 * factory on top of the first. Types with no adapter registered here, such as double, keep Gson's
 * default handling.
 */
package com.dorrotro.android.client.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * This class is for referencing a type adapter that should always be used, regardless of the request
 */
public class StrictTypeAdapter {

    /**
     * Returns a GsonBuilder that uses strict type adapters
     */
    public static GsonBuilder typeSafeGsonBuilder() {
        // Gson matches adapters by exact type, so int.class and Integer.class are separate keys
        // and each primitive is registered twice. Gson wraps serializer/deserializer pairs so that
        // a JSON null is handled before deserialize is called.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(boolean.class, new JsonBooleanSerializer());
        gsonBuilder.registerTypeAdapter(Boolean.class, new JsonBooleanSerializer());
        gsonBuilder.registerTypeAdapter(int.class, new JsonIntegerSerializer());
        gsonBuilder.registerTypeAdapter(Integer.class, new JsonIntegerSerializer());
        gsonBuilder.registerTypeAdapter(short.class, new JsonShortSerializer());
        gsonBuilder.registerTypeAdapter(Short.class, new JsonShortSerializer());
        gsonBuilder.registerTypeAdapter(long.class, new JsonLongSerializer());
        gsonBuilder.registerTypeAdapter(Long.class, new JsonLongSerializer());
        gsonBuilder.registerTypeAdapter(String.class, new JsonStringSerializer());
        gsonBuilder.registerTypeAdapterFactory(new JsonArrayTypeAdapterFactory());
        return gsonBuilder;
    }

    /**
     * Returns a GsonBuilder that uses strict type adapters plus a null-checking collection adapter factory.
     */
    public static GsonBuilder GsonBuilder() {
        // Each call starts from a fresh builder, so the extra factory never appears in builders
        // returned by typeSafeGsonBuilder.
        return typeSafeGsonBuilder()
          .registerTypeAdapterFactory(new NullCheckCollectionAdapterFactory());
    }


    public static class JsonBooleanSerializer implements JsonSerializer<Boolean>, JsonDeserializer<Boolean> {
        @Override
        public JsonElement serialize(Boolean src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src);
        }

        @Override
        public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // Only a JSON true or false passes; the string "true" is rejected here.
            if(!json.isJsonPrimitive() || !json.getAsJsonPrimitive().isBoolean()) {
                throw new JsonParseException(json+" is not a boolean value");
            }
            return json.getAsBoolean();
        }
    }

    public static class JsonIntegerSerializer implements JsonSerializer<Integer>, JsonDeserializer<Integer> {
        @Override
        public JsonElement serialize(Integer src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src);
        }

        @Override
        public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // getAsJsonPrimitive throws for an object or array, so only primitives reach the
            // check. The bounds test uses the number's long value: 3000000000 exceeds 2147483647
            // and is rejected, while a quoted "5" fails isNumber.
            JsonPrimitive jsonValue = json.getAsJsonPrimitive();
            if(!jsonValue.isNumber() || jsonValue.getAsLong() > Integer.MAX_VALUE || jsonValue.getAsLong() < Integer.MIN_VALUE) {
                throw new JsonParseException(json+" is not a valid integer value");
            }
            return jsonValue.getAsInt();
        }
    }

    public static class JsonShortSerializer implements JsonSerializer<Short>, JsonDeserializer<Short> {
        @Override
        public JsonElement serialize(Short src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src);
        }

        @Override
        public Short deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonPrimitive jsonValue = json.getAsJsonPrimitive();
            // Same test against the short range: 40000 is above 32767 and throws, while -32768
            // passes.
            if(!jsonValue.isNumber() || jsonValue.getAsLong() > Short.MAX_VALUE || jsonValue.getAsLong() < Short.MIN_VALUE) {
                throw new JsonParseException(json+" is not a valid short value");
            }
            return jsonValue.getAsShort();
        }
    }

    public static class JsonLongSerializer implements JsonSerializer<Long>, JsonDeserializer<Long> {
        @Override
        public JsonElement serialize(Long src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src);
        }

        @Override
        public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonPrimitive jsonValue = json.getAsJsonPrimitive();
            // A quoted number such as "7" fails isNumber and throws.
            if(!jsonValue.isNumber()) {
                throw new JsonParseException(json+" is not a valid long value");
            }
            jsonValue.getAsLong();
            return jsonValue.getAsLong();
        }
    }

    public static class JsonStringSerializer implements JsonSerializer<String>, JsonDeserializer<String> {
        @Override
        public JsonElement serialize(String src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src);
        }

        @Override
        public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // Numbers and booleans are refused, so 42 for a String field throws rather than
            // becoming "42".
            if(!json.isJsonPrimitive() || !json.getAsJsonPrimitive().isString()) {
                throw new JsonParseException(json+" is not a valid String value");
            }
            return json.getAsString();
        }
    }

    // This TypeAdapterFactory supplies a strict adapter for JsonArray values
    public static class JsonArrayTypeAdapterFactory implements TypeAdapterFactory {
        /**
         * Returning null tells Gson this factory does not handle the type, so lookup moves on to
         * other factories.
         */
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            if (type.getRawType() == JsonArray.class) {
                return (TypeAdapter<T>) new JsonArrayAdapter();
            }
            return null;
        }
    }

    /**
     * The factory returns this adapter without a null-safe wrapper, so read sees a JSON null token
     * and rejects it like any other non-array.
     */
    public static class JsonArrayAdapter extends TypeAdapter<JsonArray> {
        @Override
        public JsonArray read(final JsonReader in) throws IOException {
            if (in.peek() != JsonToken.BEGIN_ARRAY) {
                throw new JsonParseException("Expected JsonArray but found " + in.peek());
            }
            JsonArray jsonArray = new JsonArray();
            in.beginArray();
            while (in.hasNext()) {
                // parseReader consumes one complete element per pass, including nested arrays and
                // objects, leaving the reader at the next element or the closing bracket.
                jsonArray.add(JsonParser.parseReader(in));
            }
            in.endArray();
            return jsonArray;
        }

        @Override
        public void write(final JsonWriter out, final JsonArray value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            // Each element's toString is its compact JSON text, which jsonValue inserts unescaped,
            // so nested structure survives; an empty array writes [].
            out.beginArray();
            for (JsonElement element : value) {
                out.jsonValue(element.toString()); // Write the element as raw JSON
            }
            out.endArray();
        }
    }
}
