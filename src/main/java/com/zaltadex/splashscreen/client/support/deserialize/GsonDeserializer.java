package com.zaltadex.splashscreen.client.support.deserialize;

import com.zaltadex.splashscreen.client.dto.GsonFactory;

/**
 * Deserializer backed by the splash-screen {@link GsonFactory#getGson()} settings.
 */
public class GsonDeserializer implements Deserializer {

	@Override
	public <T> T fromJson(String json, Class<T> classOfT) {
		return GsonFactory.getGson().fromJson(json, classOfT);
	}
}
