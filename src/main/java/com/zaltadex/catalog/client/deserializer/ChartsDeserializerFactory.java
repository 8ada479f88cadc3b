package com.zaltadex.catalog.client.deserializer;

import org.codehaus.jackson.map.BeanProperty;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.DeserializerProvider;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.deser.CustomDeserializerFactory;
import org.codehaus.jackson.type.JavaType;

public class ChartsDeserializerFactory extends CustomDeserializerFactory {

    @Override
    public JsonDeserializer<Object> createBeanDeserializer(DeserializationConfig config, DeserializerProvider p, JavaType type, BeanProperty property) throws JsonMappingException {
        // This is a substring test on the type's string form, not an exact class match; matching
        // types get ChartJsonDeserializer, all others the default bean deserializer.
        if (type.toString().contains("java.lang.Object")) {
            return new ChartJsonDeserializer();
        } else {
            return super.createBeanDeserializer(config, p, type, property);
        }
    }

}
