package com.zaltadex.store.storefront.client.deserialize;

/**
 * A simple Deserializer of JSON objects
 */
public interface Deserializer
{
    /**
     * From the JSON String create the object of the target class
     * @param json The json string
     * @param targetClass The target class
     * @return The class object
     */
    public <T> T fromJson(String json, Class<T> targetClass);
}
