/*
 * Deserializes one polymorphic chart item. It reads the item as a JSON tree, picks a concrete
 * chart-item DTO from its "type" text and binds the tree to that class through the parser's codec.
 * ChartsDeserializerFactory installs it for items declared as Object or ChartableItem.
 */
package com.zaltadex.catalog.client.deserializer;

import com.zaltadex.catalog.rest.dto.chart.AlbumChartItemDTO;
import com.zaltadex.catalog.rest.dto.chart.ArtistChartItemDTO;
import com.zaltadex.catalog.rest.dto.chart.ChartChartItemDTO;
import com.zaltadex.catalog.rest.dto.chart.RbtChartItemDTO;
import com.zaltadex.catalog.rest.dto.chart.TrackChartItemDTO;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

public class ChartJsonDeserializer extends JsonDeserializer<Object> {

    @Override
    public Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        // Reading the whole item as a tree lets the type be inspected before binding, and the same
        // node is then passed to treeToValue.
        JsonNode node = jp.readValueAsTree();
        // The item's own "type" field decides. findValue, which also searches child nodes, is
        // used only when the item itself has none.
        JsonNode typeNode = node.has("type") ? node.get("type") : node.findValue("type");

        if (typeNode != null){
            String type = typeNode.getValueAsText();
            // Matching is exact and case-sensitive, so "Album" or an unlisted value matches none
            // of the five names.
            if ("album".equals(type))
                return jp.getCodec().treeToValue(node, AlbumChartItemDTO.class);
            else if ("track".equals(type))
                return jp.getCodec().treeToValue(node, TrackChartItemDTO.class);
            else if ("artist".equals(type))
                return jp.getCodec().treeToValue(node, ArtistChartItemDTO.class);
            else if ("chart".equals(type))
                return jp.getCodec().treeToValue(node, ChartChartItemDTO.class);
            else if ("ringback".equals(type))
                return jp.getCodec().treeToValue(node, RbtChartItemDTO.class);
        }

        // A missing or unknown type gives null rather than an exception, so such an item
        // deserializes to null instead of failing the whole response.
        return null;
    }

}
