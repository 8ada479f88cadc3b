/*
 * Carries a list of recommendation engines with a client feature check value and an update date
 * through HasUpdateDate; the date starts as the time of construction and is left out of written
 * JSON because its getter is ignored.
 */
package com.zaltadex.catalog.rest.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Holds recommendation engine data.
 *
 */
public class RecommendationsDTO implements Serializable, HasUpdateDate {
    private static final long serialVersionUID = -8108750610203582491L;

    /** Client feature check value. */
    private long cfg;

    /** The date and time of this record. */
    private Date update = new Date();

    /**
     * Starts empty; setEngines stores the given list object itself, so passing null makes
     * getEngines return null.
     */
    private List<EngineDTO> engines = new ArrayList<EngineDTO>();

    @Override
    public void setUpdate(Date update) {
    	this.update = update;
    }

    @Override
    @JsonIgnore
    public Date getUpdate() {
        return update;
    }

    public void setEngines(List<EngineDTO> engines) {
    	this.engines = engines;
    }

    public List<EngineDTO> getEngines() {
    	return this.engines;
    }

	public long getCfg() {
		return cfg;
	}

	public void setCfg(long cfg) {
		this.cfg = cfg;
	}

}
