package com.zaltadex.splashscreen.client.support.deserialize;

/**
 * A Deserializer can take a String (typically JSON) and convert that String into 
 * an object instance of type T specified by classOfT parameter
 * 
 *
 */
public interface Deserializer {
  
  /**
   * Converts a string into an object instance of type classOfT using a deserializer.
   * The deserializer that should be used is an implementation detail of the method.
   * @param json
   * @param classOfT expected class
   * @return a deserialised object of type classOfT
   */
  public <T> T fromJson(String json, Class<T> classOfT);  
}
