/*
 * Describes a configuration snapshot: two version strings, an update date, a cfg number, a list of
 * update entries, and a ConfigurationSectionDTO holding banner, chart group, chart info and genre
 * lists. The full constructor spreads its group lists into that section object and derives cfg
 * from the date. equals and hashCode cover all six fields, with config compared through the
 * section's own list-based equality.
 */
package com.zaltadex.catalog.client2.dto.configuration;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConfigurationDTO {
	
	/**
	 * With Gson this field is written and read under the key API_version. Both version strings
	 * default to 0.0.1 until set.
	 */
	@SerializedName("API_version")
	private String apiVersion = "0.0.1";
	
	private String compatibleWith = "0.0.1";
	
	private Date update;
	
	private long cfg;
	
	private List<UpdateDTO> updates = new ArrayList<UpdateDTO>();
	/**
	 * Created eagerly so the full constructor can call its setters without a null check. setConfig
	 * can replace it, even with null.
	 */
	private ConfigurationSectionDTO config = new ConfigurationSectionDTO();

	public ConfigurationDTO() {
		
	}

	/**
	 * Stores upds and every group list by reference without copying; a null list stays null in the
	 * section.
	 */
	public ConfigurationDTO(Date update, List<UpdateDTO> upds, List<BannerGroupDTO> bannerCollections,
			List<GenreGroupDTO> genreGroups,List<ChartGroupDTO> chartCollections, List<ChartInfoDTO> charts) {
		this.update = update;
		this.updates = upds;
		this.config.setBannerGroups(bannerCollections);
		this.config.setChartGroups(chartCollections);
		this.config.setCharts(charts);
		this.config.setGenreGroups(genreGroups);
		
		// the configuration id is the update timestamp in milliseconds
		if (update != null) {
		    // For example, a date 1000 ms past the epoch yields cfg 1000. With a null date, cfg
		    // stays 0.
		    this.cfg = update.getTime();
		}
	}
	

	
    public long getConfigurationID() {
        return cfg;
    }

    /** Sets the configuration id despite its getter-like name. */
    public void getConfigurationID(long cfg) {
        this.cfg = cfg;
    }
	public void setApiVersion(String apiVersion) {
		this.apiVersion = apiVersion;
	}

	public String getApiVersion() {
		return apiVersion;
	}
	public void setCompatibleWith(String compatibleWith) {
		this.compatibleWith = compatibleWith;
	}

	public String getCompatibleWith() {
		return compatibleWith;
	}
	
	/**
	 * Changing the date here does not recompute cfg, because only the full constructor derives it.
	 */
	public void setUpdate(Date update) {
		this.update = update;
	}
	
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
		return this.config;
	}
   @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((apiVersion == null) ? 0 : apiVersion.hashCode());
        // Folds the 64-bit cfg into an int by xoring its high and low halves, the same way
        // Long.hashCode does.
        result = prime * result + (int) (cfg ^ (cfg >>> 32));
        result = prime * result + ((compatibleWith == null) ? 0 : compatibleWith.hashCode());
        // Delegates to ConfigurationSectionDTO.hashCode, which keeps the hash consistent with the
        // config check in equals.
        result = prime * result + ((config == null) ? 0 : config.hashCode());
        result = prime * result + ((update == null) ? 0 : update.hashCode());
        result = prime * result + ((updates == null) ? 0 : updates.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Requires an exact class match, so a subclass instance never equals a ConfigurationDTO.
        if (getClass() != obj.getClass()) return false;
        ConfigurationDTO other = (ConfigurationDTO) obj;
        if (apiVersion == null) {
            if (other.apiVersion != null) return false;
        } else if (!apiVersion.equals(other.apiVersion)) return false;
        if (cfg != other.cfg) return false;
        if (compatibleWith == null) {
            if (other.compatibleWith != null) return false;
        } else if (!compatibleWith.equals(other.compatibleWith)) return false;
        if (config == null) {
            if (other.config != null) return false;
        } else if (!config.equals(other.config)) return false;
        if (update == null) {
            if (other.update != null) return false;
        } else if (!update.equals(other.update)) return false;
        if (updates == null) {
            if (other.updates != null) return false;
        } else if (!updates.equals(other.updates)) return false;
        return true;
    }
	

}
