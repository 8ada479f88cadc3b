package com.zaltadex.catalog.rest.dto.chart;

import com.zaltadex.catalog.rest.dto.TrackDTO;
import com.zaltadex.catalog.rest.dto.url.HasImageUrl;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A track listed among chart items, with its image.
 */
public class TrackChartItemDTO extends TrackDTO implements HasImageUrl {

    private static final long serialVersionUID = -3530063911802154347L;

    private String imageUrl;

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
