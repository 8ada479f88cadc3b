/*
 * Groups four lists into one serializable section: banner groups, chart groups, chart infos and
 * genre groups. Each list starts empty, and each setter replaces it by reference. Jackson
 * annotations on the accessor pairs rename three properties to snake_case keys, while charts keeps
 * its default name. equals and hashCode check the four lists in a fixed order through List
 * equality, so the order of elements matters.
 */
package com.zaltadex.catalog.client2.dto.configuration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class ConfigurationSectionDTO implements Serializable {

    private static final long serialVersionUID = -2535101085784953655L;

    private List<BannerGroupDTO> bannerGroups = new ArrayList<BannerGroupDTO>();

    private List<ChartGroupDTO> chartGroups = new ArrayList<ChartGroupDTO>();

    private List<ChartInfoDTO> charts = new ArrayList<ChartInfoDTO>();

    private List<GenreGroupDTO> genreGroups = new ArrayList<GenreGroupDTO>();

    /**
     * Getter and setter carry the same name, so serialization and deserialization both use
     * banner_groups. Annotating only one of them would leave the two directions using different
     * keys.
     */
    @JsonProperty("banner_groups")
    public List<BannerGroupDTO> getBannerGroups() {
        return bannerGroups;
    }

    @JsonProperty("banner_groups")
    public void setBannerGroups(List<BannerGroupDTO> bannerCollections) {
        this.bannerGroups = bannerCollections;
    }

    /**
     * The chart_groups key must stay identical on both accessors for round trips to match.
     */
    @JsonProperty("chart_groups")
    public List<ChartGroupDTO> getChartGroups() {
        return chartGroups;
    }

    @JsonProperty("chart_groups")
    public void setChartGroups(List<ChartGroupDTO> chartCollections) {
        this.chartGroups = chartCollections;
    }

    /**
     * Has no annotation, so Jackson derives the property name charts from the accessor.
     */
    public List<ChartInfoDTO> getCharts() {
        return charts;
    }

    public void setCharts(List<ChartInfoDTO> charts) {
        this.charts = charts;
    }

    /**
     * The setter comes before the getter here, which makes no difference; only the shared
     * genre_groups name matters.
     */
    @JsonProperty("genre_groups")
    public void setGenreGroups(List<GenreGroupDTO> genreGroups) {
        this.genreGroups = genreGroups;
    }

    @JsonProperty("genre_groups")
    public List<GenreGroupDTO> getGenreGroups() {
        return this.genreGroups;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // List.hashCode combines the element hashes in order, so two sections with the same banner
        // groups in a different order usually hash differently.
        result = prime * result + ((bannerGroups == null) ? 0 : bannerGroups.hashCode());
        result = prime * result + ((chartGroups == null) ? 0 : chartGroups.hashCode());
        result = prime * result + ((charts == null) ? 0 : charts.hashCode());
        result = prime * result + ((genreGroups == null) ? 0 : genreGroups.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Requires an exact class match, so a subclass instance is never equal to this section.
        if (getClass() != obj.getClass()) return false;
        ConfigurationSectionDTO other = (ConfigurationSectionDTO) obj;
        if (bannerGroups == null) {
            if (other.bannerGroups != null) return false;
        } else if (!bannerGroups.equals(other.bannerGroups)) return false;
        if (chartGroups == null) {
            if (other.chartGroups != null) return false;
        } else if (!chartGroups.equals(other.chartGroups)) return false;
        if (charts == null) {
            if (other.charts != null) return false;
        } else if (!charts.equals(other.charts)) return false;
        if (genreGroups == null) {
            if (other.genreGroups != null) return false;
        } else if (!genreGroups.equals(other.genreGroups)) return false;
        return true;
    }

}
