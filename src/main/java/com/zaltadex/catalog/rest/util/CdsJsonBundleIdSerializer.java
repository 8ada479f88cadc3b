package com.zaltadex.catalog.rest.util;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

/**
 * Writes a bundle id ("subtype:id") with the bundle prefix, so "3:42" becomes "8:3:42".
 */
public class CdsJsonBundleIdSerializer extends JsonSerializer<String> {

    @Override
    public void serialize( final String value, final JsonGenerator jsonGenerator,
            final SerializerProvider serializerProvider ) throws IOException,
            JsonProcessingException {
        jsonGenerator.writeString( CdsJsonBundleIdDeserializer.PREFIX_BUNDLE_ID + value );
    }
}
