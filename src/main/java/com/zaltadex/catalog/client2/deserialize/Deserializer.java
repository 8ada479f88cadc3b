package com.zaltadex.catalog.client2.deserialize;

/**
 * This interface contains the deserialization methods for the response-to-object conversions
 *
 */
public interface Deserializer {
	/**
	 * Converts a JSON string into an instance of the requested class.
	 */
	public <T> T fromJson(String json, Class<T> classOfT);
}
