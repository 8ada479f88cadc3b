/*
 * Stand-in for the KittyCache library's KittyCache class (com.spaceprogram.kittycache), which no
 * registry serves; only the members the project calls.
 */
package com.spaceprogram.kittycache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A thread-safe cache of at most maxSize entries, each kept until its time to live runs out; when
 * full, the least recently used entry is dropped.
 */
public class KittyCache<K, V> implements KCache<K, V> {

	private final Map<K, Entry<V>> mEntries;

	public KittyCache(final int maxSize) {
		mEntries = new LinkedHashMap<K, Entry<V>>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(final Map.Entry<K, Entry<V>> eldest) {
				return size() > maxSize;
			}
		};
	}

	@Override
	public synchronized V get(final K key) {
		final Entry<V> entry = mEntries.get(key);
		if (entry == null) {
			return null;
		}
		if (System.currentTimeMillis() >= entry.mExpiresAt) {
			mEntries.remove(key);
			return null;
		}
		return entry.mValue;
	}

	@Override
	public synchronized void put(final K key, final V value, final int secondsToLive) {
		mEntries.put(key, new Entry<V>(value, System.currentTimeMillis() + secondsToLive * 1000L));
	}

	private static final class Entry<V> {
		private final V mValue;
		private final long mExpiresAt;

		Entry(final V value, final long expiresAt) {
			mValue = value;
			mExpiresAt = expiresAt;
		}
	}
}
