/*
 * Wraps a list of URL mappings together with an update timestamp and a cfg number for JSON
 * exchange. The list is bound to url_mappings and cfg uses Jackson's default name. The timestamp
 * is set when the object is built and is kept out of JSON output by its ignored getter.
 */
package com.zaltadex.catalog.rest.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class UrlMappingsDTO implements Serializable, HasUpdateDate {

	private static final long serialVersionUID = 1029360988309213195L;
	
	private long cfg;
	
	private Date update = new Date();
	
	private List<UrlMappingDTO> urlMappings = new ArrayList<UrlMappingDTO>();
	
	@JsonProperty("url_mappings")
	public void setUrlMappings(List<UrlMappingDTO> urlMappings) {
		this.urlMappings = urlMappings;
	}
	
	@JsonProperty("url_mappings")
	public List<UrlMappingDTO> getUrlMappings() {
		return urlMappings;
	}

	@Override
	public void setUpdate(Date update) {
		this.update = update;
	}

	@JsonIgnore
	@Override
	public Date getUpdate() {
		return update;
	}

	public long getCfg() {
		return cfg;
	}

	public void setCfg(long cfg) {
		this.cfg = cfg;
	}
}
