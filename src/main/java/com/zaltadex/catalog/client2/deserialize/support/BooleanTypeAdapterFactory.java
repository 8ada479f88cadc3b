/*
 * Supplies a Gson adapter for primitive boolean fields. When reading, JSON null becomes false and
 * the strings "Y" and "N" (in any case) become true and false; any other value goes to the next
 * boolean adapter in Gson's chain. Writing is left entirely to that delegate. Boxed Boolean fields
 * are not matched, since only boolean.class is checked.
 */
package com.zaltadex.catalog.client2.deserialize.support;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BooleanTypeAdapterFactory implements TypeAdapterFactory {
  
  private static Logger s_logger = LoggerFactory.getLogger(BooleanTypeAdapterFactory.class);

  @SuppressWarnings("unchecked")
  @Override
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
    
    @SuppressWarnings("rawtypes")
    Class rawType = type.getRawType();
    // Returning null tells Gson this factory does not handle the type, so Gson keeps looking
    // through the other factories.
    if (rawType != boolean.class) {
      return null;
    }
    
    // getDelegateAdapter skips this factory, so the delegate is Gson's own boolean adapter and
    // calling it cannot loop back into this one.
    final TypeAdapter<Boolean> delegate = gson.getDelegateAdapter(this, TypeToken.get(boolean.class));
    return (TypeAdapter<T>) new TypeAdapter<Boolean>() {
      
      @Override
      public Boolean read(JsonReader in) throws IOException {
        JsonElement jsonElement = Streams.parse(in);
        
        Boolean b;
        s_logger.debug("Got boolean object: " + jsonElement.toString());
        
        if (jsonElement instanceof JsonNull) {
          b = false;
        } else {
          // A JSON true also gives the string "true" here; it matches neither flag and so reaches
          // the delegate.
          String asString = jsonElement.getAsString();
          s_logger.debug("String evaulation: " + asString);
          // "Y"/"N" flags are accepted alongside regular JSON booleans
          if (asString.equalsIgnoreCase("Y")) {
            b = true;
          } else if (asString.equalsIgnoreCase("N")) {
            b = false;
          } else {
            b = delegate.fromJsonTree(jsonElement);
          }
        }
        
        return b;
      }
      
      @Override
      public void write(JsonWriter out, Boolean value) throws IOException {
        JsonElement jsonElement = delegate.toJsonTree(value);
        Streams.write(jsonElement, out);
      }
    };
    
  }

}
