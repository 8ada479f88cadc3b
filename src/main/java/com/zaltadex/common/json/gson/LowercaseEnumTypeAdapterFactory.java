package com.zaltadex.common.json.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Writes every enum as its toString() in lower case, so RING_TONE is "ring_tone", or "realtone"
 * where toString() gives that type string, and reads those strings back. An unknown string reads
 * as null.
 */
public class LowercaseEnumTypeAdapterFactory implements TypeAdapterFactory {

	private final boolean mIgnoreCase;

	public LowercaseEnumTypeAdapterFactory() {
		this(false);
	}

	/**
	 * @param ignoreCase true to also read names in any case, e.g. "EXPIRED" as well as "expired".
	 */
	public LowercaseEnumTypeAdapterFactory(final boolean ignoreCase) {
		mIgnoreCase = ignoreCase;
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
		Class<? super T> rawType = type.getRawType();
		if (!Enum.class.isAssignableFrom(rawType) || rawType == Enum.class) {
			return null;
		}
		if (!rawType.isEnum()) {
			// A constant with a body has an anonymous subclass of its enum as its class.
			rawType = rawType.getSuperclass();
		}
		final Map<String, Object> constants = new HashMap<String, Object>();
		for (Object constant : rawType.getEnumConstants()) {
			constants.put(toLowercase(constant), constant);
		}
		return (TypeAdapter<T>) new TypeAdapter<Object>() {
			@Override
			public void write(final JsonWriter out, final Object value) throws IOException {
				if (value == null) {
					out.nullValue();
				} else {
					out.value(toLowercase(value));
				}
			}

			@Override
			public Object read(final JsonReader in) throws IOException {
				if (in.peek() == JsonToken.NULL) {
					in.nextNull();
					return null;
				}
				final String name = in.nextString();
				return constants.get(mIgnoreCase ? name.toLowerCase(Locale.US) : name);
			}
		};
	}

	private static String toLowercase(final Object constant) {
		return constant.toString().toLowerCase(Locale.US);
	}
}
