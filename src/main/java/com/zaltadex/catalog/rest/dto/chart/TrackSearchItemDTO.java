/*
 * Track chart item used as a search result: it adds a search_id JSON field and keeps the inherited
 * clearance status code out of JSON.
 */
package com.zaltadex.catalog.rest.dto.chart;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class TrackSearchItemDTO extends TrackChartItemDTO {

	private static final long serialVersionUID = 1L;

	private String searchId;

	public TrackSearchItemDTO() {
	}

	@JsonProperty("search_id")
	public void setSearchId(String searchId) {
		this.searchId = searchId;
	}

	@JsonProperty("search_id")
	public String getSearchId() {
		return searchId;
	}

	@JsonIgnore
	@Override
	public String getClearanceStatusCode() {
		return super.getClearanceStatusCode();
	}

	@JsonIgnore
	@Override
	public void setClearanceStatusCode(String clearanceStatusCode) {
		super.setClearanceStatusCode(clearanceStatusCode);
	}

}
