/*
 * Jackson serializer that writes an ItemAnalyticsDTO as nothing but its content index, turned into
 * text with String.valueOf, so no other field of the DTO reaches the output. Because it is written
 * as a string, an index of 5 appears as the quoted "5" and not as a JSON number.
 */
package com.zaltadex.catalog.rest.util;

import com.zaltadex.catalog.rest.dto.ItemAnalyticsDTO;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

public class CdsJsonItemAnalyticsIdSerializer extends JsonSerializer<ItemAnalyticsDTO> {

    public static final String SEPARATOR = "_";

    @Override
    public void serialize( final ItemAnalyticsDTO item, final JsonGenerator jsonGenerator,
            final SerializerProvider serializerProvider ) throws IOException, JsonProcessingException {
        jsonGenerator.writeString( String.valueOf( item.getContentIndex() ) );
    }

}
