/*
 * Carries a list of chart groups with a client feature check value and an update date, for Jackson
 * to map to and from JSON; the list appears under the key chart_groups, and the date getter is
 * marked JsonIgnore so the date is not written out.
 */
package com.zaltadex.catalog.rest.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Holds a list of {@link ChartGroupDTO}s
 */
public class ChartGroupsListDTO implements Serializable, HasUpdateDate {

    private static final long serialVersionUID = 1L;

    /** Client feature check value. */
    public long cfg;

    private Date update;

    /**
     * Starts as an empty list, so getChartGroups is non-null until setChartGroups swaps in the
     * caller's own list object, whose later changes then show through.
     */
    private List<ChartGroupDTO> chartGroups = new ArrayList<ChartGroupDTO>();

    public long getCfg() {
        return cfg;
    }

    public void setCfg(long cfg) {
        this.cfg = cfg;
    }

    @Override
    public void setUpdate(Date update) {
        this.update = update;
    }

    @Override
    @JsonIgnore
    public Date getUpdate() {
        return this.update;
    }

    /**
     * @return list of chart groups
     */
    @JsonProperty("chart_groups")
    public List<ChartGroupDTO> getChartGroups() {
        return chartGroups;
    }

    /**
     * @param chartGroups list of chart groups
     */
    @JsonProperty("chart_groups")
    public void setChartGroups(List<ChartGroupDTO> chartGroups) {
        this.chartGroups = chartGroups;
    }

}
