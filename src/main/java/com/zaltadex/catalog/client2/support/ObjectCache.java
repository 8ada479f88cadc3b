package com.zaltadex.catalog.client2.support;

import com.spaceprogram.kittycache.KCache;
import com.spaceprogram.kittycache.KittyCache;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves as a thread safe map of class -> Object cache (String -> Object).<br/>
 * Provides type safety only.
 * 
 *
 */
public class ObjectCache {

	private final Map<Class<?>, KCache<String, ?>> mCaches;
	
	public ObjectCache() {
		mCaches = new HashMap<Class<?>, KCache<String,?>>();
	}
	
	@SuppressWarnings("unchecked")
	public synchronized <T> KCache<String, T> getCacheFor(final Class<T> type) {
		KCache<String, T> map = (KCache<String, T>) mCaches.get(type);
		if (map == null) {
			map = new KittyCache<String, T>(20);
			mCaches.put(type, map);
		}
		return map;
	}
	
}
