/*
 * Jackson deserializer that parses JSON text into a Date with the format returned by
 * DateFormats.getDateTimeFormat(), the same call the date serializer uses to write dates.
 */
package com.zaltadex.catalog.rest.util;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

public class CdsJsonDateDeserialize extends JsonDeserializer<Date> {

    @Override
    public Date deserialize( JsonParser parser, DeserializationContext context ) throws IOException,
            JsonProcessingException {
        try {
            return DateFormats.getDateTimeFormat().parse( parser.getText() );
        } catch ( ParseException e ) {
            // Text that does not match the format reaches the caller as an unchecked exception
            // wrapping the ParseException.
            throw new RuntimeException( e );
        }
    }

}
