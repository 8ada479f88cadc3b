/*
 * A page of search hits: the items are chartable items, while the offset and total count come from
 * the paging base.
 */
package com.zaltadex.catalog.client2.dto;

import com.zaltadex.catalog.client2.dto.chart.ChartableItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of search hits.
 */
public class SearchResultsDTO extends AbstractCollectionDTO {

	private List<ChartableItem> items = new ArrayList<ChartableItem>();

	public List<ChartableItem> getItems() {
		return items;
	}
}
