/*
 * Lets Gson read and write EnumSet values: for any type whose raw class is EnumSet or a subclass,
 * create wraps the adapter Gson would otherwise pick, and for every other type it returns null so
 * Gson asks its next factory. Writing passes straight to that delegate, and reading copies the Set
 * the delegate builds into an EnumSet.
 */
package com.zaltadex.common.json.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.EnumSet;
import java.util.Set;

public final class EnumSetAdapterFactory implements TypeAdapterFactory {

    @SuppressWarnings({"unchecked"})
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Create gson TypeAdapter according to TypeToken's type
        return !EnumSet.class.isAssignableFrom(type.getRawType()) ? null
                : (TypeAdapter<T>) newEnumSetAdapter(gson, type);
    }

    /**
     * getDelegateAdapter is given this factory so the lookup skips it and returns a later
     * factory's adapter rather than this one.
     */
    @SuppressWarnings({"unchecked"})
    private <E extends Enum<E>>
    TypeAdapter<EnumSet<E>> newEnumSetAdapter(Gson gson, TypeToken<?> type) {
        // Fetch gson TypeAdapter for EnumSet class
        final TypeAdapter<Set<E>> adapter = (TypeAdapter<Set<E>>) gson
                .getDelegateAdapter(this, type);
        return new TypeAdapter<EnumSet<E>>() {
            public void write(JsonWriter out, EnumSet<E> value) throws IOException {
                adapter.write(out, value);
            }

            public EnumSet<E> read(JsonReader in) throws IOException {
                // Read as `Set<E>` with gson 'adapter'
                Set<E> set = adapter.read(in);
                // A JSON null read by the delegate yields null here, before copyOf is reached.
                if (set == null) {
                    return null;
                }
                // Then use EnumSet.copyOf(Set<E>) to create EnumSet efficiently
                return EnumSet.copyOf(set);
            }
        };
    }
}
