/*
 * Reuses the chart's item list for error output: the overridden accessors only rename the JSON
 * property to errors, for both reading and writing.
 */
package com.zaltadex.catalog.rest.dto.reco;

import com.zaltadex.catalog.rest.dto.chart.ChartDTO;
import com.zaltadex.catalog.rest.dto.chart.ChartableItem;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class ChartErrorDTO extends ChartDTO {

	private static final long serialVersionUID = 369206390461100699L;

	@Override
	@JsonProperty("errors")
	public List<ChartableItem> getItems() {
		return super.getItems();
	}

	@Override
	@JsonProperty("errors")
	public void setItems(List<ChartableItem> items) {
		super.setItems(items);
	}
}
