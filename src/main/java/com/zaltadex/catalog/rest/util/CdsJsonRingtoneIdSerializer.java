/*
 * Jackson serializer that writes a ringtone id as a JSON string, putting the ringtone
 * deserializer's prefix before the number, so 15 becomes "3:15", which that deserializer parses
 * back to 15.
 */
package com.zaltadex.catalog.rest.util;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

public class CdsJsonRingtoneIdSerializer extends JsonSerializer<Long> {

    @Override
    public void serialize( final Long value, final JsonGenerator jsonGenerator,
            final SerializerProvider serializerProvider ) throws IOException,
            JsonProcessingException {
        jsonGenerator.writeString( CdsJsonRingtoneIdDeserializer.PREFIX_RINGTONE_ID + value.toString() );
    }

}
