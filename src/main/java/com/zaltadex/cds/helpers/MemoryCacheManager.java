package com.zaltadex.cds.helpers;

import java.util.Map;
import java.util.HashMap;

/**
 * A static class for caching DTOs so they are retrieved only once within Android's process space.
 * Can be used to cache activity results or other passed transient objects which cannot be attached to intents. 
 *
 */
public class MemoryCacheManager {
    /**
     * Keys are held strongly, so an entry stays until removeDto is called or the cache is replaced.
     */
    private static Map<String,Object> sCache = new HashMap<String,Object>();

    private MemoryCacheManager(){
	    //Class is static, construction is not allowed.
    }
	
	/**
	 * Save the provided DTO to the cache with the provided key. 
	 * The provided key can be obtained via a call to generateKey.
	 * Attempting to save two different objects with the same key results in the overwriting of the previously saved object.
	 * 
	 * @param key The key with which to associate with the saved DTO.
	 * @param dto The object to be saved.
	 */
	public static void saveDto(String key, Object dto){
		// Store the object under a copy of the key.
	    sCache.put(new String(key), dto);
	}
	
	/**
	 * Returns the object saved with the provided key.
	 * Passing an unused key to the method results in a null being returned.
	 * Null must be checked if object was not guaranteed to be cached.
	 * 
	 * @param key The key with which to retrieve the DTO.
	 * @return The dto which was previously saved with the provided key.
	 */
	public static Object getDto(String key){
	    // A null key returns null without a lookup. The map matches keys with equals, so a new
	    // String with the same content finds the entry.
	    return (key != null ? sCache.get(new String(key)) : null);
	}
	
	/**
	 * Removes the object with the provided key from the cache if it is present.
	 * If the provided key does not have any object associated with it, this method will result in no action being taken.
	 *  
	 * @param key The key with which to delete the associated DTO.
	 */
	public static void removeDto(String key){
	    // Unlike getDto, a null key throws NullPointerException here because of new String(key).
	    sCache.remove(new String(key));
	}
	/**
	 * Generates a key which can be used to guarantee a unique key for the object saved in the cache. 
	 * Assuming both components of the key can be used to uniquely identify a single object, then the object should have a key which is guaranteed to be unique to that object.
	 * The object itself can be used, or the id of the object can be used with an explanatory tag.
	 * Keys of dubious uniqueness should not be generated via this method.
	 * 
	 * Assuming item ID (String) and item Type (String):
	 * eg. generateKey(type,item.getID());
	 * could be used on a content item list to uniquely identify the item.
	 * 
	 * @param keyComponentA The tag for the key.
	 * @param keyComponentB The identifier for the key.
	 * @return The concatenation of both key components.
	 */
	public static String generateKey(String keyComponentA, String keyComponentB){
		// The parts are joined with no separator, so ("ab","c") and ("a","bc") both give "abc".
		return keyComponentA + keyComponentB;
	}
	
	/** Replaces the backing cache map. **/
    public static void setCache(Map<String, Object> cache){
    	// Replaces the whole cache and drops all earlier entries; any Map is accepted, including
    	// one that holds its keys strongly.
    	sCache = cache;
    }
}
