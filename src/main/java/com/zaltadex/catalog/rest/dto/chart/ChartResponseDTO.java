/*
 * Chart that can itself stand as an item in another chart, so it implements ChartableItem and
 * carries a chart id under the JSON key "chart_id".
 */
package com.zaltadex.catalog.rest.dto.chart;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class ChartResponseDTO extends ChartDTO implements ChartableItem
{

	private static final long serialVersionUID = -7942816210825603606L;
	private Long chartId;
	
	public ChartResponseDTO()
	{
		super();
	}
	
	public ChartResponseDTO(ChartResponseDTO dto)
	{
		super(dto);
		// ChartDTO copies the chart fields, and only the chart id is added here.
		this.chartId = dto.getChartId();
	}
	
	@JsonProperty("chart_id")
	public void setChartId(Long chartId) {
		this.chartId = chartId;
	}

	@JsonProperty("chart_id")
	public Long getChartId() {
		return chartId;
	}
	
	@Override
	public long getId() {
		// A null chart id is reported as 0.
		return getChartId() == null ? 0 : getChartId();
	}

    @Override
    public String getType()
    {
        // Always "chart", the first string of CHART.
        return getChartItemType().getTypeString();
    }
    
    @Override
    @JsonIgnore
    public ChartItemType getChartItemType()
    {
        return ChartItemType.CHART;
    }
    
}
