/*
 * Jackson deserializer that reads a track id from JSON text into a Long. It takes either the
 * number alone or the number after the track prefix that the track id serializer writes.
 */
package com.zaltadex.catalog.rest.util;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.springframework.util.StringUtils;

public class CdsJsonTrackIdDeserializer extends JsonDeserializer<Long> {

    public static final String PREFIX_TRACK_ID = "1:";

    @Override
    public Long deserialize( final JsonParser jsonParser, final DeserializationContext deserializationContext )
            throws IOException,
            JsonProcessingException {
        Long result = null;

        final String value = jsonParser.getText();
        // Text that is null, empty or only whitespace gives null and not an exception.
        if ( StringUtils.hasText( value ) ) {
            try {
                if ( !value.startsWith( PREFIX_TRACK_ID ) ) {
                    // There is no prefix.
                    result = Long.parseLong( value );
                } else {
                    // For "1:2048" the substring from index 2 is "2048", which parses to 2048.
                    result = Long.parseLong( value.substring( PREFIX_TRACK_ID.length() ) );
                }
            } catch ( Throwable t ) {
                throw new RuntimeException( String.format(
                        "Failed to parse track id, which expecte format is '%s\\d+', but we received '%s'",
                        PREFIX_TRACK_ID, value ), t );
            }
        }
        return result;
    }

}
