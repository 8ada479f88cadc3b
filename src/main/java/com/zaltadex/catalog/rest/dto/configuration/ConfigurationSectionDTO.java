/*
 * Nested config section of the configuration payload, holding four lists: banner groups, chart
 * groups, charts and genre groups. All four start empty. They serialize under snake_case keys,
 * except charts, which keeps its property name.
 */
package com.zaltadex.catalog.rest.dto.configuration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class ConfigurationSectionDTO implements Serializable {

    private static final long serialVersionUID = -2535101085784953655L;

    /**
     * Setters store the given list reference rather than a copy, and getters return the live list,
     * so appending to a returned list changes what gets serialized. Passing null replaces the
     * empty default with null.
     */
    private List<BannerGroupDTO> bannerGroups = new ArrayList<BannerGroupDTO>();

    private List<ChartGroupDTO> chartGroups = new ArrayList<ChartGroupDTO>();

    private List<ChartInfoDTO> charts = new ArrayList<ChartInfoDTO>();

    private List<GenreGroupDTO> genreGroups = new ArrayList<GenreGroupDTO>();

    @JsonProperty("banner_groups")
    public List<BannerGroupDTO> getBannerGroups() {
        return bannerGroups;
    }

    @JsonProperty("banner_groups")
    public void setBannerGroups(List<BannerGroupDTO> bannerCollections) {
        this.bannerGroups = bannerCollections;
    }

    @JsonProperty("chart_groups")
    public List<ChartGroupDTO> getChartGroups() {
        return chartGroups;
    }

    @JsonProperty("chart_groups")
    public void setChartGroups(List<ChartGroupDTO> chartCollections) {
        this.chartGroups = chartCollections;
    }

    public List<ChartInfoDTO> getCharts() {
        return charts;
    }

    public void setCharts(List<ChartInfoDTO> charts) {
        this.charts = charts;
    }

    @JsonProperty("genre_groups")
    public void setGenreGroups(List<GenreGroupDTO> genreGroups) {
        this.genreGroups = genreGroups;
    }

    @JsonProperty("genre_groups")
    public List<GenreGroupDTO> getGenreGroups() {
        return genreGroups;
    }

}
