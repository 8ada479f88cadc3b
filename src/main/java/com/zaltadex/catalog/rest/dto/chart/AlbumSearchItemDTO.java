/*
 * Album chart item that also carries a search id under the JSON key "search_id", with visitor
 * dispatch inherited unchanged.
 */
package com.zaltadex.catalog.rest.dto.chart;

import org.codehaus.jackson.annotate.JsonProperty;

public class AlbumSearchItemDTO extends AlbumChartItemDTO {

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
}
