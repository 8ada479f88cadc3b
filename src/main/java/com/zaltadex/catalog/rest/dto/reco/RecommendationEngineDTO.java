/*
 * Describes one recommendation engine as a chart item read from and written to JSON, with a name,
 * a description, nested filter engines of the same shape, and a type. The type is kept as a
 * ChartItemType parsed from its string form and written back through getTypeString. The id is
 * fixed at zero and left out of the JSON.
 */
package com.zaltadex.catalog.rest.dto.reco;

import com.zaltadex.catalog.rest.dto.chart.ChartableItem;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class RecommendationEngineDTO implements ChartableItem {

	private static final long serialVersionUID = -7856498495737591750L;

	@JsonProperty("name")
	private String name;

	@JsonProperty("description")
	private String description;

	@JsonProperty("filters")
	private RecommendationEngineDTO[] filters;

	private ChartItemType type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	@JsonProperty("type")
	public String getType() {
		return getChartItemType().getTypeString();
	}

	@Override
	@JsonIgnore
	public ChartItemType getChartItemType() {
		return type;
	}

	@JsonProperty("type")
	public void setType(String type) {
		this.type = ChartItemType.valueOfTypeString(type);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public RecommendationEngineDTO[] getFilters() {
		return filters;
	}

	public void setFilters(RecommendationEngineDTO[] filters) {
		this.filters = filters;
	}

	@Override
	@JsonIgnore
	public long getId() {
		return 0;
	}
}
