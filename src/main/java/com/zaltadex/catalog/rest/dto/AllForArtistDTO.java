/*
 * Extends a chart result with the artist's name, biography text and primary image, so one response
 * carries both the artist details and the chart content inherited from ChartDTO. Implementing
 * HasImageUrl lets it be handled like any other image-bearing DTO.
 */
package com.zaltadex.catalog.rest.dto;

import com.zaltadex.catalog.rest.dto.chart.ChartDTO;
import com.zaltadex.catalog.rest.dto.url.HasImageUrl;

import org.codehaus.jackson.annotate.JsonProperty;

public class AllForArtistDTO extends ChartDTO implements HasImageUrl {

    private static final long serialVersionUID = 2039161336826426940L;

    private String imageUrl;

    private String artistName;

    private String bio;

    @JsonProperty("artist_bio")
    public String getBio() {
        return bio;
    }

    @JsonProperty("artist_bio")
    public void setBio(String bio) {
        this.bio = bio;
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

    @JsonProperty("artist_name")
    public String getArtistName() {
        return artistName;
    }

    @JsonProperty("artist_name")
    public void setArtistName(String value) {
        this.artistName = value;
    }
}
