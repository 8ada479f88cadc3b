package com.zaltadex.catalog.rest.dto.chart;

import com.zaltadex.catalog.rest.dto.ChartNameDTO;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * A chart listed among chart items.
 */
public class ChartChartItemDTO extends ChartNameDTO implements ChartableItem {

    private static final long serialVersionUID = -6893010417102713573L;

    @Override
    public String getType() {
        return getChartItemType().getTypeString();
    }

    /**
     * The type is fixed; a "type" read from JSON is dropped.
     */
    public void setType(String type) {
    }

    @Override
    @JsonIgnore
    public ChartItemType getChartItemType() {
        return ChartItemType.CHART;
    }
}
