/*
 * Holds an artist's id, name, amg_p_id value and primary image for JSON exchange, and serves as a
 * chart entry of kind ARTIST whose type is computed from that kind rather than stored.
 */
package com.zaltadex.catalog.rest.dto;

import com.zaltadex.catalog.rest.dto.chart.ChartableItem;
import com.zaltadex.catalog.rest.dto.url.HasImageUrl;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class ArtistBaseDTO implements Serializable, HasImageUrl, ChartableItem {

    private static final long serialVersionUID = -3005572622468298002L;

    @Override
    public String getType() {
        return getChartItemType().getTypeString();
    }

    @JsonIgnore
    @Override
    public ChartItemType getChartItemType() {
        return ChartItemType.ARTIST;
    }

    /**
     * Empty body: a type value in incoming JSON binds here and is dropped, so in this class
     * getType keeps returning the ARTIST string whatever the input says.
     */
    public void setType(String type) {

    }

    private String imageUrl;

    /**
     * A primitive, so an artist never given an id reports 0.
     */
    private long id;

    private String name;

    private String amgPId;

    @JsonProperty("artist_name")
    public String getName() {
        return name;
    }

    @JsonProperty("artist_name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("id")
    public long getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(long id) {
        this.id = id;
    }

    @JsonProperty("amg_p_id")
    public String getAmgPId() {
        return amgPId;
    }

    @JsonProperty("amg_p_id")
    public void setAmgPId(String amgPId) {
        this.amgPId = amgPId;
    }

    @Override
    @JsonProperty("primary_image")
    public String getImageURL() {
        return imageUrl;
    }

    @Override
    @JsonProperty("primary_image")
    public void setImageURL(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
