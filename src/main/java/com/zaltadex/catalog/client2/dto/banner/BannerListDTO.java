/*
 * Holds a collection of banners plus a cfg number. The no-arg form starts with an empty ArrayList,
 * while the other constructor keeps the caller's collection itself.
 */
package com.zaltadex.catalog.client2.dto.banner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class BannerListDTO implements Serializable {

    private static final long serialVersionUID = -8445366962956142213L;

    private Collection<BannerDTO> banners = new ArrayList<BannerDTO>();
    private long cfg;

    public BannerListDTO() {
        super();
    }

    public BannerListDTO(Collection<BannerDTO> banners) {
        super();
        // No copy is made, and passing null leaves banners null.
        this.banners = banners;
    }

    public void setBanners(Collection<BannerDTO> banners) {
        this.banners = banners;
    }

    public Collection<BannerDTO> getBanners() {
        return this.banners;
    }

    public void setCfg(long cfg) {
        this.cfg = cfg;
    }

    public long getCfg() {
        return this.cfg;
    }
}
