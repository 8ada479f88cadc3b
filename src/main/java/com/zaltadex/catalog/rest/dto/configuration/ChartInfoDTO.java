/*
 * Serializable JSON holder for one chart, with its id and its last-updated date; the date appears
 * in JSON under the key "update" rather than under the field name.
 */
package com.zaltadex.catalog.rest.dto.configuration;

import com.zaltadex.catalog.rest.util.CdsJsonDateDeserialize;
import com.zaltadex.catalog.rest.util.CdsJsonDateSerializer;

import java.io.Serializable;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class ChartInfoDTO implements Serializable {

    private static final long serialVersionUID = 4451795784637118052L;

    private String id;

    private Date lastUpdated;

    public ChartInfoDTO(String id, Date update) {
        this.id = id;
        this.lastUpdated = update;
    }

    public ChartInfoDTO() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Both accessors use the "update" key and the matching custom serializer and deserializer
     * pair, so a chart written here reads back into the same field. Renaming the key on one side
     * alone would split it into two JSON properties.
     */
    @JsonProperty("update")
    @JsonDeserialize(using = CdsJsonDateDeserialize.class)
    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    @JsonProperty("update")
    @JsonSerialize(using = CdsJsonDateSerializer.class)
    public Date getLastUpdated() {
        return lastUpdated;
    }
}
