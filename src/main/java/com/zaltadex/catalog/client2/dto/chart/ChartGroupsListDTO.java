/*
 * Holds chart group references plus a cfg number. The list starts empty, and cfg is a public field
 * that the ConfigurationID accessors read and write directly.
 */
package com.zaltadex.catalog.client2.dto.chart;

import java.util.ArrayList;
import java.util.List;

public class ChartGroupsListDTO {
	private List<ChartGroupReferenceDTO> chartGroups = new ArrayList<ChartGroupReferenceDTO>();
	
	public long cfg;

    public long getConfigurationID() {
        return cfg;
    }

    public void setConfigurationID(long cfg) {
        this.cfg = cfg;
    }
	
	public List<ChartGroupReferenceDTO>  getChartGroups() {
		return chartGroups;
	}

	public void setChartGroups(List<ChartGroupReferenceDTO> chartGroups) {
		this.chartGroups = chartGroups;
	}
	
	
}
