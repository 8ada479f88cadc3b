/*
 * Jackson deserializer that reads a Long from the current token's text, so both a quoted "42" and
 * a bare 42 give 42. Empty or whitespace-only text gives null.
 */
package com.zaltadex.catalog.rest.util;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.springframework.util.StringUtils;

public class CdsJsonLongDeserializer extends JsonDeserializer<Long> {

    @Override
    public Long deserialize( final JsonParser jsonParser, final DeserializationContext deserializationContext )
            throws IOException,
            JsonProcessingException {
        Long result = null;

        final String value = jsonParser.getText();
        if ( StringUtils.hasText( value ) ) {
            try {
                result = Long.parseLong( value );
            } catch ( Throwable t ) {
                throw new RuntimeException( String.format(
                        "Failed parse Long value '%s'", value ), t );
            }
        }
        return result;
    }

}
