/*
 * Extends the album bean with its track list, paging counts, a free-text album_info and an update
 * timestamp that is kept out of JSON output. Through the items-with-URL interfaces, it hands out
 * its tracks filtered to those that support purchase or preview URLs. Code that works on those
 * interfaces can therefore reach each track without dealing with the album type.
 */
package com.zaltadex.catalog.rest.dto;

import com.zaltadex.catalog.rest.dto.url.HasItemsWithPreviewUrl;
import com.zaltadex.catalog.rest.dto.url.HasItemsWithPurchaseUrl;
import com.zaltadex.catalog.rest.dto.url.HasPreviewUrl;
import com.zaltadex.catalog.rest.dto.url.HasPurchaseUrl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class AlbumFullDTO extends AlbumBaseDTO implements HasUpdateDate, HasItemsWithPreviewUrl,
        HasItemsWithPurchaseUrl {

    private static final long serialVersionUID = -1456672460105181798L;

	/**
	 * Starts empty rather than null because both URL filters iterate it directly; setting it to
	 * null makes them throw NullPointerException.
	 */
	private List<AlbumTrackDTO> tracks = new ArrayList<AlbumTrackDTO>();
    /**
     * Carries no annotation, so Jackson maps it under its bean name cfg; the same holds for
     * offset.
     */
    private long cfg;
    private Date update;
    private String albumInfo;
    private int offset;
    private int totalItemCount;
    private int itemCount;

    public List<AlbumTrackDTO> getTracks() {
        return tracks;
    }

    public void setTracks(List<AlbumTrackDTO> tracks) {
        this.tracks = tracks;
    }

    public long getCfg() {
        return cfg;
    }

    public void setCfg(long cfg) {
        this.cfg = cfg;
    }

    @JsonProperty("album_info")
    public void setAlbumInfo(String albumInfo) {
        this.albumInfo = albumInfo;
    }

    @JsonProperty("album_info")
    public String getAlbumInfo() {
        return albumInfo;
    }

    @Override
    public void setUpdate(Date update) {
        this.update = update;
    }

    /**
     * Ignored on output, so the timestamp stays available to Java callers but is not written to
     * JSON.
     */
    @JsonIgnore
    @Override
    public Date getUpdate() {
        return this.update;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * total_item_count and item_count are set apart from tracks; nothing here keeps item_count
     * equal to tracks.size().
     */
    @JsonProperty("total_item_count")
    public int getTotalItemCount() {
        return totalItemCount;
    }

    @JsonProperty("total_item_count")
    public void setTotalItemCount(int totalItemCount) {
        this.totalItemCount = totalItemCount;
    }

    @JsonProperty("item_count")
    public int getItemCount() {
        return itemCount;
    }

    @JsonProperty("item_count")
    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    /**
     * Builds a fresh list of the tracks that pass the instanceof check, and null entries fail it
     * and are skipped. The unchecked cast lets the caller choose T, so T must match the real
     * element type, or a ClassCastException appears later when an element is read.
     */
    @Override
    public <T extends HasPurchaseUrl> Collection<T> getItemsWhichSupportsPurchaseUrl() {
        List<HasPurchaseUrl> hasImageUrl = new ArrayList<HasPurchaseUrl>();
        for (AlbumTrackDTO i : getTracks()) {
            if (i instanceof HasPurchaseUrl) {
                hasImageUrl.add((HasPurchaseUrl) i);
            }
        }
        return (Collection<T>) hasImageUrl;
    }

    /**
     * Filters the same way as the purchase variant but for preview URLs; the returned list is new,
     * so adding or removing entries leaves tracks unchanged.
     */
    @Override
    public <T extends HasPreviewUrl> Collection<T> getItemsWhichSupportsPreviewUrl() {
        List<HasPreviewUrl> hasImageUrl = new ArrayList<HasPreviewUrl>();
        for (AlbumTrackDTO i : getTracks()) {
            if (i instanceof HasPreviewUrl) {
                hasImageUrl.add((HasPreviewUrl) i);
            }
        }
        return (Collection<T>) hasImageUrl;
    }
}
