/*
 * A generic page of artist-created content items with a configuration ID. The list starts empty,
 * so getItems is non-null unless setItems is given null.
 */
package com.zaltadex.catalog.client2.dto;

import com.zaltadex.catalog.client2.dto.content.ArtistCreatedContentDTO;

import java.util.ArrayList;
import java.util.List;

public class ArtistItemsDTO <T extends ArtistCreatedContentDTO> extends AbstractCollectionDTO {

	private long cfg;
	private List<? extends ArtistCreatedContentDTO> items = new ArrayList<ArtistCreatedContentDTO>();
	
	public long getConfigurationID() {
		return cfg;
	}
	
	public void setConfigurationID(long configurationID) {
		this.cfg = configurationID;
	}
	
	public final void setItems(List<T> items) {
		this.items = items;

	}
	
	/**
	 * The field has a wildcard type, so this cast is unchecked; elements are only as typed as what
	 * was stored.
	 */
	@SuppressWarnings("unchecked")
	public List<T> getItems() {
		return (List<T>) items;
	}
}
