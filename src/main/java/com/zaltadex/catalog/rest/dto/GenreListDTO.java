/*
 * Carries a list of genres with a client feature check value and an update date through
 * HasUpdateDate; the date getter is marked JsonIgnore, so the date is left out of the JSON that is
 * written.
 */
package com.zaltadex.catalog.rest.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Holds a list of {@link GenreDTO}s
 */
public class GenreListDTO implements Serializable, HasUpdateDate {
    
    private static final long serialVersionUID = 7556485681121416489L;

    /** Client feature check value. */
    public long cfg;

    private Date update;
    
    /**
     * Starts empty rather than null; setGenres stores the caller's list object as it is.
     */
    private List<GenreDTO> genres = new ArrayList<GenreDTO>();

    @Override
    public void setUpdate(Date update) {
    	this.update = update;
    }

    /**
     * @return the date and time of this list
     */
    @Override
    @JsonIgnore
    public Date getUpdate() {
    	return this.update;
    }

    public void setGenres(List<GenreDTO> genres) {
        this.genres = genres;
    }

    public List<GenreDTO> getGenres() {
        return genres;
    }

	public long getCfg() {
		return cfg;
	}

	public void setCfg(long cfg) {
		this.cfg = cfg;
	}

}
