/*
 * Jackson serializer that writes a Date as a JSON string formatted by
 * DateFormats.getDateTimeFormat(). The date deserializer parses with the same call, so a value
 * written here can be read back there.
 */
package com.zaltadex.catalog.rest.util;

import java.io.IOException;
import java.util.Date;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

public class CdsJsonDateSerializer extends JsonSerializer<Date> {

    @Override
    public void serialize( final Date date, final JsonGenerator jsonGenerator,
            final SerializerProvider serializerProvider ) throws IOException,
            JsonProcessingException {
        final String formattedDate = DateFormats.getDateTimeFormat().format( date );
        jsonGenerator.writeString( formattedDate );
    }

}
