package com.zaltadex.catalog.client2.deserialize;

import com.google.gson.Gson;
import com.zaltadex.catalog.client2.deserialize.support.GsonFactory;

/**
 * Reads catalog JSON with the Gson of {@link GsonFactory}.
 */
public class GsonDeserializer implements Deserializer {

	private final Gson mGson = GsonFactory.getGson();

	@Override
	public <T> T fromJson(String json, Class<T> classOfT) {
		return mGson.fromJson(json, classOfT);
	}
}
