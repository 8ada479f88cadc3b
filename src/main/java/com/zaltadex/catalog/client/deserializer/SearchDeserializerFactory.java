package com.zaltadex.catalog.client.deserializer;

import com.zaltadex.catalog.rest.dto.chart.ChartableItem;

import org.codehaus.jackson.map.BeanProperty;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.DeserializerProvider;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.deser.CustomDeserializerFactory;
import org.codehaus.jackson.type.JavaType;

public class SearchDeserializerFactory extends CustomDeserializerFactory {

    @Override
    public JsonDeserializer<Object> createBeanDeserializer(DeserializationConfig config, DeserializerProvider p, JavaType type, BeanProperty property) throws JsonMappingException {
        // Items declared as Object (a substring test on the type's string form) or as the DTOs'
        // ChartableItem get SearchJsonDeserializer, all others the default bean deserializer.
        if (type.toString().contains("java.lang.Object") || type.getRawClass() == ChartableItem.class) {
            return new SearchJsonDeserializer();
        } else {
            return super.createBeanDeserializer(config, p, type, property);
        }
    }

}
