package com.zaltadex.store.storefront.client.deserialize;

import com.zaltadex.store.storefront.dto.GsonFactory;

/**
 * Deserializer backed by the Storefront {@link GsonFactory#getGson()} settings.
 */
public class GsonDeserializer implements Deserializer {

	@Override
	public <T> T fromJson(String json, Class<T> targetClass) {
		return GsonFactory.getGson().fromJson(json, targetClass);
	}
}
