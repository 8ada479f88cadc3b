/*
 * Top-level configuration payload holding version strings, an overall update date, a list of
 * per-item update stamps and a nested ConfigurationSectionDTO with banner-group, chart-group,
 * chart and genre-group lists. The full constructor hands its list arguments to that nested
 * section and derives cfg from the update date. After construction, each setter changes only its
 * own field.
 */
package com.zaltadex.catalog.rest.dto.configuration;

import com.zaltadex.catalog.rest.util.CdsJsonDateDeserialize;
import com.zaltadex.catalog.rest.util.CdsJsonDateSerializer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class ConfigurationDTO implements Serializable {

	private static final long serialVersionUID = 8369368360126454407L;

	private String apiVersion = "0.0.1";
    private String compatibleWith = "0.0.1";

    private Date update;

    /**
     * This list starts empty, so a no-arg instance serializes an empty list. The full constructor
     * replaces it with whatever list is passed, including null.
     */
    private List<UpdateDTO> updates = new ArrayList<UpdateDTO>();

    private ConfigurationSectionDTO config = new ConfigurationSectionDTO();

	/**
	 * Holds the update date as milliseconds. It stays 0 when the constructor gets a null date, and
	 * setUpdate does not refresh it.
	 */
	private long cfg;

    public ConfigurationDTO() {
    }

    public ConfigurationDTO(Date update, List<UpdateDTO> updates, List<BannerGroupDTO> bannerCollections,
            List<GenreGroupDTO> genreGroups, List<ChartGroupDTO> chartCollections, List<ChartInfoDTO> charts) {

        this.update = update;
        this.updates = updates;

        // The lists go into the section created when the field was initialized, and they are
        // stored as references. Later changes to the caller's lists therefore show up in the
        // serialized output.
        this.config.setBannerGroups(bannerCollections);

        this.config.setChartGroups(chartCollections);
        this.config.setCharts(charts);

        this.config.setGenreGroups(genreGroups);

        // For example, a date 1000 ms after the epoch gives cfg 1000.
        if (update != null) {
        	this.cfg = update.getTime();
        }
    }

	public long getCfg() {
		return cfg;
	}

	public void setCfg(long cfg) {
		this.cfg = cfg;
	}

	@JsonProperty("API_version")
    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    @JsonProperty("API_version")
    public String getApiVersion() {
        return apiVersion;
    }

    @JsonProperty("compatible_with")
    public void setCompatibleWith(String compatibleWith) {
        this.compatibleWith = compatibleWith;
    }

    @JsonProperty("compatible_with")
    public String getCompatibleWith() {
        return compatibleWith;
    }

    @JsonDeserialize(using = CdsJsonDateDeserialize.class)
    public void setUpdate(Date update) {
        this.update = update;
    }

    @JsonSerialize(using = CdsJsonDateSerializer.class)
    public Date getUpdate() {
        return update;
    }

    public List<UpdateDTO> getUpdates() {
        return updates;
    }

    public void setUpdates(List<UpdateDTO> updates) {
        this.updates = updates;
    }

    public void setConfig(ConfigurationSectionDTO config) {
        this.config = config;
    }

    public ConfigurationSectionDTO getConfig() {
        return config;
    }
}
