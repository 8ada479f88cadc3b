package com.zaltadex.catalog.client.deserializer;

import com.zaltadex.catalog.client.CatalogServiceException;
import com.zaltadex.catalog.rest.dto.error.ErrorsDTO;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.DeserializerFactory;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.deser.StdDeserializerProvider;

public class DeserializerHelper {

    /**
     * @param <T>
     * @param clazz
     * @param jsonToDeserialize JSON string to deserialize to the object
     * @return the deserialized object instance (with populated fields) of the class {@code clazz}
     * @throws IOException if I/O error occured will processing source
     * @throws JsonProcessingException
     * @throws CatalogServiceException if result contains <b>errors</b>
     * @throws JsonParseException
     * @throws JsonMappingException
     */
    public static <T> T doDeserialize(Class<T> clazz, DeserializerFactory factory, String jsonToDeserialize) throws IOException,
            JsonProcessingException, CatalogServiceException, JsonParseException, JsonMappingException {
        // A new mapper is built per call, so the given factory applies to this call only.
        ObjectMapper mapper = new ObjectMapper();
        // Properties with no matching DTO field are ignored instead of failing the whole response.
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        // The factory decides which deserializer handles each bean type, such as routing untyped
        // items to the chart or search deserializers.
        mapper.setDeserializerProvider(new StdDeserializerProvider(factory));

        JsonNode jsonNode = mapper.readTree(jsonToDeserialize);
        // findValue searches nested nodes too, so an "errors" field at any depth turns the whole
        // response into a CatalogServiceException.
        if (jsonNode.findValue("errors") != null) {
            throw new CatalogServiceException(mapper.treeToValue(jsonNode, ErrorsDTO.class));
        }
        return mapper.treeToValue(jsonNode, clazz);
    }

}
