/*
 * Groups banners with an update timestamp, which is hidden from JSON, and a cfg value.
 */
package com.zaltadex.catalog.rest.dto;

import com.zaltadex.catalog.rest.dto.url.HasImageUrl;
import com.zaltadex.catalog.rest.dto.url.HasItemsWithImageUrl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;

public class BannerListDTO implements Serializable, HasItemsWithImageUrl, HasUpdateDate {

	private static final long serialVersionUID = -780610753349793724L;
	private Collection<BannerBaseDTO> banners = new ArrayList<BannerBaseDTO>();
    private Date update;
    private long cfg;

    public BannerListDTO() {
        super();
    }
    
    /**
     * Leaves cfg at 0, and keeps the collection passed in as given rather than copying it.
     */
    public BannerListDTO(Date update, Collection<BannerBaseDTO> banners) {
		super();
		this.update = update;
		this.banners = banners;
	}
    
    public void setBanners(Collection<BannerBaseDTO> banners){
        this.banners = banners;
    }
    public Collection<BannerBaseDTO> getBanners(){
        return banners;
    }
    
    @Override
    public void setUpdate(Date update) { this.update = update; }

    @JsonIgnore
    @Override
    public Date getUpdate() {
        return this.update;
    }
    
    public void setCfg(long cfg)
    {
        this.cfg = cfg;
    }

    public long getCfg()
    {
        return cfg;
    }

    /**
     * Returns the banners collection itself, not a filtered copy, because every BannerBaseDTO
     * already is a HasImageUrl; changes made through the result change banners.
     */
    @Override
    public <T extends HasImageUrl> Collection<T> getItemsWhichSupportsImageUrl() {
        return (Collection<T>)banners;
    }
}
