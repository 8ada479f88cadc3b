package com.zaltadex.catalog.client2.dto.chart;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class ChartGroupDTO.
 */
public class ChartGroupDTO {
    private String chartGroupId;
    private String chartGroupName;
    private List<ChartReferenceDTO> charts = new ArrayList<ChartReferenceDTO>();
    /**
     * Stays 0 unless setCfg is called; no constructor sets it.
     */
    private long cfg;

    /**
     * Leaves id and name null; charts starts as an empty list.
     */
    public ChartGroupDTO() {

    }

    public ChartGroupDTO(String chartGroupId, String chartGroupName) {
        this.chartGroupId = chartGroupId;
        this.chartGroupName = chartGroupName;
    }

    /**
     * @return the chartGroupId
     */
    public String getID() {
        return chartGroupId;
    }

    /**
     * @param chartGroupId
     *            the chartGroupId to set
     */
    public void setID(String chartGroupId) {
        this.chartGroupId = chartGroupId;
    }

    /**
     * @return the chartGroupName
     */
    public String getChartGroupName() {
        return chartGroupName;
    }

    /**
     * @param chartGroupName
     *            the chartGroupName to set
     */
    public void setChartGroupName(String chartGroupName) {
        this.chartGroupName = chartGroupName;
    }

    /**
     * @return the charts
     */
    public List<ChartReferenceDTO> getCharts() {
        return charts;
    }

    /**
     * @param charts
     *            the charts to set
     */
    public void setCharts(List<ChartReferenceDTO> charts) {
        this.charts = charts;
    }

    /**
     * @return the cfg
     */
    public long getCfg() {
        return cfg;
    }

    /**
     * @param cfg
     *            the cfg to set
     */
    public void setCfg(long cfg) {
        this.cfg = cfg;
    }

}
