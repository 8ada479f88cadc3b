/*
 * A page of artists with a configuration ID. The list starts empty, so getItems is non-null unless
 * null is passed to setItems.
 */
package com.zaltadex.catalog.client2.dto;

import java.util.ArrayList;
import java.util.List;

public class ArtistListDTO extends AbstractCollectionDTO {

	private long cfg;
	private List<ArtistDTO> items = new ArrayList<ArtistDTO>();
	
	public long getConfigurationID() {
		return cfg;
	}
	
	public void setConfigurationID(long configurationID) {
		this.cfg = configurationID;
	}
	
	public final void setItems(List<ArtistDTO> items) {
		this.items = items;
	}
	
	public List<ArtistDTO> getItems() {
		return items;
	}
}
