/*
 * Deserializes one polymorphic search item in the same way as the chart items, but knows only
 * "album" and "track", binding them to AlbumSearchItemDTO or TrackSearchItemDTO.
 * SearchDeserializerFactory installs it.
 */
package com.zaltadex.catalog.client.deserializer;

import com.zaltadex.catalog.rest.dto.chart.AlbumSearchItemDTO;
import com.zaltadex.catalog.rest.dto.chart.TrackSearchItemDTO;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

public class SearchJsonDeserializer extends JsonDeserializer<Object> {

    @Override
    public Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        // The tree is read once and reused for both the type lookup and the binding through the
        // codec.
        JsonNode node = jp.readValueAsTree();
        // The item's own "type" field decides. findValue, which also searches child nodes, is
        // used only when the item itself has none.
        JsonNode typeNode = node.has("type") ? node.get("type") : node.findValue("type");

        if (typeNode != null){
            String type = typeNode.getValueAsText();
            if ("album".equals(type))
                return jp.getCodec().treeToValue(node, AlbumSearchItemDTO.class);
            else if ("track".equals(type))
                return jp.getCodec().treeToValue(node, TrackSearchItemDTO.class);
        }

        // Any other type, such as "artist", or no type at all, yields null instead of an error.
        return null;
    }

}
