/*
 * Adds an update timestamp, hidden from JSON, and a cfg value to the artist chart item. Its type
 * accessors only delegate to the parent, but they carry an explicit type mapping so the property
 * is bound under that key in both directions.
 */
package com.zaltadex.catalog.rest.dto;

import com.zaltadex.catalog.rest.dto.chart.ArtistChartItemDTO;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class ArtistInfoDTO extends ArtistChartItemDTO implements HasUpdateDate {

    private static final long serialVersionUID = -3005572622468298002L;

    private Date update;

	@Override
    public void setUpdate(Date update) {
        this.update = update;
    }

    @JsonIgnore
	@Override
    public Date getUpdate() {
        return this.update;
    }

    private long cfg;

    public void setCfg(long cfg) {
        this.cfg = cfg;
    }

    public long getCfg() {
        return cfg;
    }
    
    @JsonProperty("type")
    @Override
    public String getType() {
    	return super.getType();
    }
    
    @JsonProperty("type")
    @Override
    public void setType(String type) {
    	super.setType(type);
    }
}
