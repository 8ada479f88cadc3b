/*
 * Supplies a Jackson deserializer factory that hands out ArtistJsonDeserializer for any bean type
 * whose string form contains ArtistBaseDTO, and defers to the standard bean deserializer for every
 * other type.
 */
package com.zaltadex.catalog.client.deserializer;

import com.zaltadex.catalog.client.HttpHelper.ArtistJsonDeserializer;

import org.codehaus.jackson.map.BeanProperty;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.DeserializerProvider;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.deser.CustomDeserializerFactory;
import org.codehaus.jackson.type.JavaType;

public class ArtistDeserializerFactory extends CustomDeserializerFactory {

    @Override
    public JsonDeserializer<Object> createBeanDeserializer(DeserializationConfig config, DeserializerProvider p, JavaType type, BeanProperty property) throws JsonMappingException {
        // This is a substring test on the type's string form, so a class whose name merely
        // contains ArtistBaseDTO also matches.
        if (type.toString().contains("ArtistBaseDTO")) {
            return new ArtistJsonDeserializer();
        } else {
            return super.createBeanDeserializer(config, p, type, property);
        }
    }

}
