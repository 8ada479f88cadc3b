/*
 * Carries one album's catalog data as a JSON-bound bean. Each field has a getter and setter joined
 * by @JsonProperty to a snake_case key, so Jackson reads and writes the same key both ways. The id
 * lives in ContentDTO but is routed here through dedicated album-id serializer and deserializer
 * classes. The class also acts as a chart entry of kind ALBUM: its type string comes from that
 * kind and its caption from the album name. Image and purchase URLs are exposed through the URL
 * marker interfaces.
 */
package com.zaltadex.catalog.rest.dto;

import com.zaltadex.catalog.rest.dto.chart.ChartableItem;
import com.zaltadex.catalog.rest.dto.url.HasImageUrl;
import com.zaltadex.catalog.rest.dto.url.HasPurchaseUrl;
import com.zaltadex.catalog.rest.util.CdsJsonAlbumIdDeserializer;
import com.zaltadex.catalog.rest.util.CdsJsonAlbumIdSerializer;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class AlbumBaseDTO extends ContentDTO implements Serializable, HasImageUrl, HasPurchaseUrl, ChartableItem {

    private static final long serialVersionUID = 7972818870455292022L;

    private String explicitFlag;
    private long labelId;
    private String labelName;
    private String UPC;
    private String releaseDate;
    private String labelSpecificId;
    private int trackCount;
    private String imageUrl;
    /**
     * Starts non-null, so an album whose purchase URL is never set still has a purchase_url value
     * when written out; setPurchaseUrl replaces it.
     */
    private String purchaseUrl = "url1";
    private String amgAId;
    private String genreId;
    private String genreName;
    private String artistName;
    private Long artistId;
    private String albumName;

    public AlbumBaseDTO() {
        super();
    }

    /**
     * The long artistId is boxed into the Long field, so albums built here always have a non-null
     * artist id, while the no-argument path leaves it null until setArtistId runs.
     */
    public AlbumBaseDTO(String artistName, long artistId, String albumName) {
        super();
        this.artistName = artistName;
        this.artistId = artistId;
        this.albumName = albumName;
    }

    /**
     * Overridden only so the annotation can attach the album-specific serializer; the value itself
     * still comes unchanged from ContentDTO.
     */
    @JsonSerialize(using = CdsJsonAlbumIdSerializer.class)
    @Override
    public long getId() {
        return super.getId();
    }

    /**
     * Pairs with getId so JSON input passes through the album-id deserializer before reaching
     * ContentDTO's setter.
     */
    @JsonDeserialize(using = CdsJsonAlbumIdDeserializer.class)
    @Override
    public void setId(long albumId) {
        super.setId(albumId);
    }

    @JsonProperty("primary_artist_name")
    public String getArtistName() {
        return artistName;
    }

    @JsonProperty("primary_artist_name")
    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    @JsonProperty("primary_artist_id")
    public Long getArtistId() {
        return artistId;
    }

    @JsonProperty("primary_artist_id")
    public void setArtistId(Long artistId) {
        this.artistId = artistId;
    }

    @JsonProperty("album_name")
    public String getAlbumName() {
        return albumName;
    }

    @JsonProperty("album_name")
    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    @JsonProperty("explicit_flag")
    public String getExplicitFlag() {
        return explicitFlag;
    }

    @JsonProperty("explicit_flag")
    public void setExplicitFlag(String explicitFlag) {
        this.explicitFlag = explicitFlag;
    }

    @JsonProperty("label_id")
    public long getLabelId() {
        return labelId;
    }

    /**
     * The name differs in case from getLabelId, so the shared label_id annotation is what makes
     * Jackson treat the two as one property.
     */
    @JsonProperty("label_id")
    public void setLabelID(long labelId) {
        this.labelId = labelId;
    }

    @JsonProperty("label_name")
    public String getLabelName() {
        return labelName;
    }

    @JsonProperty("label_name")
    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    @JsonProperty("upc")
    public String getUPC() {
        return UPC;
    }

    /**
     * Named unlike getUPC as well; the shared upc key joins them into one property.
     */
    @JsonProperty("upc")
    public void setUpc(String upc) {
        this.UPC = upc;
    }

    @JsonProperty("release_date")
    public String getReleaseDate() {
        return releaseDate;
    }

    @JsonProperty("release_date")
    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    @JsonProperty("track_count")
    public int getTrackCount() {
        return trackCount;
    }

    @JsonProperty("track_count")
    public void setTrackCount(int trackCount) {
        this.trackCount = trackCount;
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

    @Override
    @JsonProperty("purchase_url")
    public String getPurchaseUrl() {
        return purchaseUrl;
    }

    @Override
    @JsonProperty("purchase_url")
    public void setPurchaseUrl(String purchaseUrl) {
        this.purchaseUrl = purchaseUrl;
    }

    @JsonProperty("amg_a_id")
    public String getAmgAId() {
        return amgAId;
    }

    @JsonProperty("amg_a_id")
    public void setAmgAId(String amgAId) {
        this.amgAId = amgAId;
    }

    @JsonProperty("genre_id")
    public String getGenreId() {
        return genreId;
    }

    @JsonProperty("genre_id")
    public void setGenreId(String genreId) {
        this.genreId = genreId;
    }

    @JsonProperty("genre_name")
    public String getGenreName() {
        return genreName;
    }

    @JsonProperty("genre_name")
    public void setGenreName(String genreName) {
        this.genreName = genreName;
    }

    /**
     * Derived, not stored: nothing in this class holds a type value, and this always returns the
     * type string of ALBUM.
     */
    @Override
    public String getType() {
        return getChartItemType().getTypeString();
    }

    @Override
    @JsonIgnore
    public ChartItemType getChartItemType() {
        return ChartItemType.ALBUM;
    }

    @Override
    public String getCaption() {
        return getAlbumName();
    }

    @JsonProperty("label_specific_id")
    public String getLabelSpecificId() {
        return labelSpecificId;
    }

    @JsonProperty("label_specific_id")
    public void setLabelSpecificId(String labelSpecificId) {
        this.labelSpecificId = labelSpecificId;
    }

}
