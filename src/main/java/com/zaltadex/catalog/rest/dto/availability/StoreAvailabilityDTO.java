/*
 * Extends availability with a catalog Track and Album, a Song held as rbt, a clearance code and a
 * wholesale price. Each of their getters is ignored by Jackson, so JSON carries only the inherited
 * fields. The inherited equals and hashCode disregard all five, so two objects that differ only in
 * these values compare equal.
 */
package com.zaltadex.catalog.rest.dto.availability;

import com.zaltadex.catalog.rest.dom.catalog.Album;
import com.zaltadex.catalog.rest.dom.catalog.Track;
import com.lwm.rbt.model.asset.Song;

import org.codehaus.jackson.annotate.JsonIgnore;

public class StoreAvailabilityDTO extends AvailabilityDTO {
    private static final long serialVersionUID = 380625339705712783L;
    
    private Track track;

    private Album album;
    
    private Song rbt;
    
    /**
     * A Character, unlike the String code on TrackDTO, so it holds a single character or null.
     */
    private Character clearanceStatusCode;
    
    private Double wholesalePrice;
    
    @JsonIgnore
    public Double getWholesalePrice() {
        return wholesalePrice;
    }

    public void setWholesalePrice(Double wholesalePrice) {
        this.wholesalePrice = wholesalePrice;
    }

    @JsonIgnore
    public Album getAlbum() {
        return album;
    }

    public void setAlbum(Album album) {
        this.album = album;
    }

    @JsonIgnore
    public Track getTrack() {
        return track;
    }

    public void setTrack(Track track) {
        this.track = track;
    }

    @JsonIgnore
    public Song getRbt() {
        return rbt;
    }

    public void setRbt(Song rbt) {
        this.rbt = rbt;
    }
    
    public void setClearanceStatusCode(Character clearanceStatusCode) {
        this.clearanceStatusCode = clearanceStatusCode;
    }

    @JsonIgnore
    public Character getClearanceStatusCode() {
        return clearanceStatusCode;
    }

}
