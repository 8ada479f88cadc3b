package com.zaltadex.common.json.gson;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and writes values declared as the base type T as one of its registered subtypes, chosen
 * by a label in a field of the JSON object ("type" unless named otherwise).
 * <p>
 * Reading picks the subtype registered under the label; an object without the field, or with an
 * unregistered label, is read as the default subtype if one is registered, else it fails. The
 * field stays in the object, so a subtype field of that name is read from it too. Writing puts the
 * label of the value's class into the field, first.
 */
public final class RuntimeTypeAdapterFactory<T> implements TypeAdapterFactory {

	private final Class<T> mBaseType;
	private final String mTypeFieldName;
	private final Map<String, Class<? extends T>> mLabelToSubtype = new LinkedHashMap<String, Class<? extends T>>();
	private final Map<Class<?>, String> mSubtypeToLabel = new HashMap<Class<?>, String>();
	private Class<? extends T> mDefaultSubtype;

	private RuntimeTypeAdapterFactory(final Class<T> baseType, final String typeFieldName) {
		if (baseType == null || typeFieldName == null) {
			throw new NullPointerException();
		}
		mBaseType = baseType;
		mTypeFieldName = typeFieldName;
	}

	public static <T> RuntimeTypeAdapterFactory<T> of(final Class<T> baseType, final String typeFieldName) {
		return new RuntimeTypeAdapterFactory<T>(baseType, typeFieldName);
	}

	public static <T> RuntimeTypeAdapterFactory<T> of(final Class<T> baseType) {
		return new RuntimeTypeAdapterFactory<T>(baseType, "type");
	}

	public RuntimeTypeAdapterFactory<T> registerSubtype(final Class<? extends T> type, final String label) {
		if (type == null || label == null) {
			throw new NullPointerException();
		}
		if (mSubtypeToLabel.containsKey(type) || mLabelToSubtype.containsKey(label)) {
			throw new IllegalArgumentException("types and labels must be unique");
		}
		mLabelToSubtype.put(label, type);
		mSubtypeToLabel.put(type, label);
		return this;
	}

	/**
	 * The subtype read when the label is missing or not registered.
	 */
	public RuntimeTypeAdapterFactory<T> registerDefaultSubtype(final Class<? extends T> type) {
		if (type == null) {
			throw new NullPointerException();
		}
		mDefaultSubtype = type;
		return this;
	}

	@Override
	public <R> TypeAdapter<R> create(final Gson gson, final TypeToken<R> type) {
		if (type.getRawType() != mBaseType) {
			return null;
		}
		final Map<String, TypeAdapter<?>> labelToAdapter = new HashMap<String, TypeAdapter<?>>();
		final Map<Class<?>, TypeAdapter<?>> subtypeToAdapter = new HashMap<Class<?>, TypeAdapter<?>>();
		for (Map.Entry<String, Class<? extends T>> entry : mLabelToSubtype.entrySet()) {
			final TypeAdapter<?> adapter = adapterFor(gson, entry.getValue());
			labelToAdapter.put(entry.getKey(), adapter);
			subtypeToAdapter.put(entry.getValue(), adapter);
		}
		final TypeAdapter<?> defaultAdapter = mDefaultSubtype == null ? null : adapterFor(gson, mDefaultSubtype);
		if (mDefaultSubtype != null && !subtypeToAdapter.containsKey(mDefaultSubtype)) {
			subtypeToAdapter.put(mDefaultSubtype, defaultAdapter);
		}

		return new TypeAdapter<R>() {
			@Override
			@SuppressWarnings("unchecked")
			public R read(final JsonReader in) throws IOException {
				final JsonElement element = Streams.parse(in);
				final JsonElement labelElement = element.getAsJsonObject().get(mTypeFieldName);
				final String label = labelElement == null || labelElement.isJsonNull() ? null : labelElement.getAsString();
				TypeAdapter<?> delegate = labelToAdapter.get(label);
				if (delegate == null) {
					delegate = defaultAdapter;
				}
				if (delegate == null) {
					throw new JsonParseException("cannot deserialize " + mBaseType + " subtype named " + label
							+ "; did you forget to register a subtype?");
				}
				return (R) delegate.fromJsonTree(element);
			}

			@Override
			@SuppressWarnings("unchecked")
			public void write(final JsonWriter out, final R value) throws IOException {
				final Class<?> srcType = value.getClass();
				final TypeAdapter<R> delegate = (TypeAdapter<R>) subtypeToAdapter.get(srcType);
				if (delegate == null) {
					throw new JsonParseException("cannot serialize " + srcType.getName()
							+ "; did you forget to register a subtype?");
				}
				final JsonObject source = delegate.toJsonTree(value).getAsJsonObject();
				final JsonObject clone = new JsonObject();
				final String label = mSubtypeToLabel.get(srcType);
				if (label != null) {
					clone.add(mTypeFieldName, new JsonPrimitive(label));
				}
				for (Map.Entry<String, JsonElement> e : source.entrySet()) {
					if (label == null || !e.getKey().equals(mTypeFieldName)) {
						clone.add(e.getKey(), e.getValue());
					}
				}
				Streams.write(clone, out);
			}
		}.nullSafe();
	}

	/**
	 * Looked up through the whole Gson, so factories registered for the subtype itself (e.g. one
	 * that post-processes it) apply; only the base type itself must skip this factory.
	 */
	private TypeAdapter<?> adapterFor(final Gson gson, final Class<? extends T> subtype) {
		if (subtype == mBaseType) {
			return gson.getDelegateAdapter(this, TypeToken.get(subtype));
		}
		return gson.getAdapter(subtype);
	}
}
