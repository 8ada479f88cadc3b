/*
 * Ringtone chart item returned by search. It adds a "search_id" and keeps the clearance status
 * code out of the JSON.
 */
package com.zaltadex.catalog.rest.dto.chart;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class RingtoneSearchItemDTO extends RingtoneChartItemDTO
{
    private static final long serialVersionUID = -4851743651869054320L;
    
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
     * Both overrides only add JsonIgnore, and TrackDTO still stores the value.
     */
    @JsonIgnore
    @Override
    public String getClearanceStatusCode()
    {
        return super.getClearanceStatusCode();
    }
    
    @JsonIgnore
    @Override
    public void setClearanceStatusCode(String clearanceStatusCode)
    {
        super.setClearanceStatusCode(clearanceStatusCode);
    }
}
