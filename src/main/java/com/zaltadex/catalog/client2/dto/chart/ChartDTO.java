package com.zaltadex.catalog.client2.dto.chart;

import com.zaltadex.catalog.client2.dto.AbstractCollectionDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of chart items (content, artists or chart references), as answered for charts, album
 * lists, bundle alternatives and recommendations.
 */
public class ChartDTO extends AbstractCollectionDTO {

    private String chartName;
    private String description;
    private List<ChartableItem> items = new ArrayList<ChartableItem>();

    public String getChartName() {
        return chartName;
    }

    public String getDescription() {
        return description;
    }

    public List<ChartableItem> getItems() {
        return items;
    }
}
