/*
 * Stand-in for the KittyCache library's KCache interface (com.spaceprogram.kittycache), which no
 * registry serves; only the members the project calls.
 */
package com.spaceprogram.kittycache;

/**
 * A cache whose entries expire.
 */
public interface KCache<K, V> {

	/**
	 * @return the value stored under key, or null when there is none or it has expired.
	 */
	V get(K key);

	/**
	 * Stores value under key for secondsToLive seconds.
	 */
	void put(K key, V value, int secondsToLive);
}
