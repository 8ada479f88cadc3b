package com.zaltadex.catalog.rest.util;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

/**
 * Writes a number as a JSON string, so 42 becomes "42"; CdsJsonLongDeserializer reads it back.
 */
public class CdsJsonLongToStringSerializer extends JsonSerializer<Long> {

    @Override
    public void serialize( final Long value, final JsonGenerator jsonGenerator,
            final SerializerProvider serializerProvider ) throws IOException,
            JsonProcessingException {
        jsonGenerator.writeString( value.toString() );
    }
}
