/*
 * Groups chart names under a chart_group_name, together with a cfg value and an update timestamp
 * that is hidden from JSON.
 */
package com.zaltadex.catalog.rest.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class ChartCollectionDTO implements Serializable, HasUpdateDate {
			
	private static final long serialVersionUID = -5606232062525030105L;
	/**
	 * Starts empty, so a bean made with the no-argument constructor serialises an empty charts
	 * array rather than null.
	 */
	private List<ChartNameDTO> charts = new ArrayList<ChartNameDTO>();
	private long cfg;
	private Date update;
    private String name;
		
	public ChartCollectionDTO() { 
		super(); 
	}

    /**
     * Sets only the timestamp and the charts; name stays null and cfg stays 0 until their setters
     * run, and charts keeps the caller's list rather than a copy.
     */
    public ChartCollectionDTO( Date update, List<ChartNameDTO> charts ) {
        this.update = update;
        this.charts = charts;        
    }    
	
	@Override
	public void setUpdate(Date update) { this.update = update; }

	@JsonIgnore
	@Override
	public Date getUpdate() {
		return this.update;
	}
	
	public void setCharts(List<ChartNameDTO> charts) { this.charts = charts; }
	
	public List<ChartNameDTO> getCharts() { return this.charts; }
	
	public long getCfg() { return cfg; }
	
	public void setCfg(long cfg) { this.cfg = cfg; }

    @JsonProperty("chart_group_name")
    public void setName(String name) { this.name = name; }
    
    @JsonProperty("chart_group_name")
    public String getName() { return name; }
}
