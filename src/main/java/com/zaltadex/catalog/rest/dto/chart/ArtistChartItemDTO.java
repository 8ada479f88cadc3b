/*
 * Artist entry for charts that adds a biography to ArtistBaseDTO, exchanged under the JSON key
 * "artist_bio".
 */
package com.zaltadex.catalog.rest.dto.chart;

import com.zaltadex.catalog.rest.dto.ArtistBaseDTO;

import org.codehaus.jackson.annotate.JsonProperty;

public class ArtistChartItemDTO extends ArtistBaseDTO
{
	private static final long serialVersionUID = -1371433589836123734L;
	
	private String bio;
	
	@JsonProperty("artist_bio")
	public String getBio() 
	{
		return bio;
	}
	
	@JsonProperty("artist_bio")
	public void setBio(String bio) 
	{
		this.bio = bio;
	}
}
