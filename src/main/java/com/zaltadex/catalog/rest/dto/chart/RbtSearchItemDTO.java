/*
 * Ringback-tone chart item returned by search. It adds a "search_id" and keeps the clearance
 * status code out of the JSON.
 */
package com.zaltadex.catalog.rest.dto.chart;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class RbtSearchItemDTO extends RbtChartItemDTO
{
    private static final long serialVersionUID = 1L;
    private String searchId;

    @JsonProperty("search_id")
    public void setSearchId(String id)
    {
        this.searchId = id;
    }
    
    @JsonProperty("search_id")
    public String getSearchId()
    {
        return this.searchId;
    }
    
    /**
     * Both overrides only add JsonIgnore, so the value still reaches and comes from TrackDTO while
     * being neither written nor read as JSON.
     */
    @Override
    @JsonIgnore
    public String getClearanceStatusCode()
    {
        return super.getClearanceStatusCode();
    }
    
    @Override
    @JsonIgnore
    public void setClearanceStatusCode(String clearanceStatusCode)
    {
        super.setClearanceStatusCode(clearanceStatusCode);
    }
}
