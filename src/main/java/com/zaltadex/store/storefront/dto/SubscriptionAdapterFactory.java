/*
 * Supplies a Gson adapter only for Subscription and returns null for every other type, so Gson
 * falls through to other factories. Reading delegates unchanged. Writing serialises through the
 * delegate and then replaces the id member with a numeric value.
 */
package com.zaltadex.store.storefront.dto;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.zaltadex.store.storefront.dto.user.Subscription;

import java.io.IOException;

public class SubscriptionAdapterFactory implements TypeAdapterFactory {

    public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
        @SuppressWarnings("unchecked")
        TypeAdapter<T> ap = null;
        if (type.getRawType() == Subscription.class) {
            // Asking for the delegate past this factory keeps the adapter from finding itself and
            // recursing.
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
            ap = new TypeAdapter<T>() {

                // Writes the subscription with its ID as a numeric JSON value
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    JsonElement jsonElement = delegate.toJsonTree(value);
                    String id = ((Subscription) value).getID();
                    
                    // The string ID is parsed with Long.valueOf, so an ID of "42" is written as
                    // 42, and a non-numeric ID throws NumberFormatException.
                    JsonElement idJsonElement = gson.toJsonTree(Long.valueOf(id));
                    jsonElement.getAsJsonObject().add("id", idJsonElement);
                    Streams.write(jsonElement, out);
                }

                public T read(JsonReader in) throws IOException {
                    return delegate.read(in);
                }
            };
        } else {
            ap = null;
        }

        return ap;
    }
}
