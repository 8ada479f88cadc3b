/*
 * Adds a track id and a one-character clearance code to the inherited availability. Neither getter
 * is written to JSON, and the inherited equals and hashCode ignore both fields.
 */
package com.zaltadex.catalog.rest.dto.availability;

import org.codehaus.jackson.annotate.JsonIgnore;

public class TrackAvailabilityDTO extends AvailabilityDTO {

    private static final long serialVersionUID = -4424238463649265173L;
    
    private Long trackId;
    
    private Character clearanceStatusCode;
    
    public void setTrackId(Long trackId) {
        this.trackId = trackId;
    }

    @JsonIgnore
    public Long getTrackId() {
        return trackId;
    }

    @JsonIgnore
    public Character getClearanceStatusCode() {
        return clearanceStatusCode;
    }

    public void setClearanceStatusCode(Character clearanceStatusCode) {
        this.clearanceStatusCode = clearanceStatusCode;
    }

}
