/*
 * Adds an album id to the inherited availability. The id is not written to JSON, and the inherited
 * equals and hashCode ignore it, so two objects that differ only in albumId compare equal.
 */
package com.zaltadex.catalog.rest.dto.availability;

import org.codehaus.jackson.annotate.JsonIgnore;

public class AlbumAvailabilityDTO extends AvailabilityDTO {
    
    private static final long serialVersionUID = 182710313542722477L;
    
    private Long albumId;
    
    public void setAlbumId(Long albumId) {
        this.albumId = albumId;
    }
    
    @JsonIgnore
    public Long getAlbumId() {
        return albumId;
    }
    
}
