/*
 * Gson factory that turns a JSON null where a collection is expected into a parse error instead of
 * a null field. For any Collection type it takes the adapter from a Gson built by
 * StrictTypeAdapter.typeSafeGsonBuilder and wraps it. Types that are not collections are left to
 * Gson's other factories.
 */
package com.dorrotro.android.client.utils;

import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.util.Collection;

public final class NullCheckCollectionAdapterFactory implements com.google.gson.TypeAdapterFactory {

    @SuppressWarnings("unchecked")
    @Override
    public <T> com.google.gson.TypeAdapter<T> create(com.google.gson.Gson gson, com.google.gson.reflect.TypeToken<T> type) {
        if (!Collection.class.isAssignableFrom(type.getRawType())) {
            // Returning null tells Gson that this factory does not handle the type, so the lookup
            // continues with the next factory.
            return null;
        }
        com.google.gson.Gson safeGson =
                StrictTypeAdapter
                        .typeSafeGsonBuilder()
                        .create();
        com.google.gson.TypeAdapter adapter =
                safeGson
                        .getAdapter(type);
        return (com.google.gson.TypeAdapter<T>) new Adapter<>(adapter);
    }

    public static final class Adapter<E> extends com.google.gson.TypeAdapter<Collection<E>> {

        public final com.google.gson.TypeAdapter<Collection<E>> delegate;

        public Adapter(com.google.gson.TypeAdapter<Collection<E>> delegate) {
            this.delegate = delegate;
        }

        @Override
        public Collection<E> read(com.google.gson.stream.JsonReader in) throws IOException {
            // peek does not consume the token, so a non-null value is still there for the delegate
            // to read.
            if (in.peek() == JsonToken.NULL) {
                throw new JsonParseException("null is not accepted for json collections");
            }
            return delegate.read(in);
        }

        @Override
        public void write(com.google.gson.stream.JsonWriter out, Collection<E> object) throws IOException {
            // Writing passes through unchanged; the null check applies only when reading.
            delegate.write(out, object);
        }
    }

}
