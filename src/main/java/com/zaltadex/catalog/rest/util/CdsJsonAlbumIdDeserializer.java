/*
 * Jackson deserializer that reads an album id from JSON text into a Long. It accepts either the
 * bare number or the number behind the album prefix that the album id serializer writes, so that
 * serializer's output reads back unchanged.
 */
package com.zaltadex.catalog.rest.util;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.springframework.util.StringUtils;

public class CdsJsonAlbumIdDeserializer extends JsonDeserializer<Long> {

    public static final String PREFIX_ALBUM_ID = "7:";

    @Override
    public Long deserialize( final JsonParser jsonParser, final DeserializationContext deserializationContext )
            throws IOException,
            JsonProcessingException {
        Long result = null;

        final String value = jsonParser.getText();
        // StringUtils.hasText is false for null, empty or whitespace-only text, and in that case
        // the method returns null instead of throwing.
        if ( StringUtils.hasText( value ) ) {
            try {
                if ( !value.startsWith( PREFIX_ALBUM_ID ) ) {
                    // There is no prefix.
                    result = Long.parseLong( value );
                } else {
                    // "7:123" loses its two prefix characters and parses to 123, while "7:" alone
                    // leaves an empty string, which fails to parse and is rethrown.
                    result = Long.parseLong( value.substring( PREFIX_ALBUM_ID.length() ) );
                }
            } catch ( Throwable t ) {
                throw new RuntimeException( String.format(
                        "Failed to parse album id, which expecte format is '%s\\d+', but we received '%s'",
                        PREFIX_ALBUM_ID, value ), t );
            }
        }
        return result;
    }

}
