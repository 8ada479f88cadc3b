/*
 * Serializable JSON holder pairing a numeric banner id with its update date.
 */
package com.zaltadex.catalog.rest.dto.configuration;

import com.zaltadex.catalog.rest.util.CdsJsonDateSerializer;

import java.io.Serializable;
import java.util.Date;

import org.codehaus.jackson.map.annotate.JsonSerialize;

public class BannerInfoDTO implements Serializable {

    private static final long serialVersionUID = 7740335221874711627L;

    /**
     * This is a primitive long, so an instance built with the no-arg constructor reports id 0
     * until setId is called.
     */
    private long id;

    private Date update;

    public BannerInfoDTO() {
    }

    public BannerInfoDTO(long id, Date update) {
        this.id = id;
        this.update = update;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    /**
     * Unlike the getter, this setter has no custom deserializer, so JSON input goes through
     * Jackson's default Date binding.
     */
    public void setUpdate(Date update) {
        this.update = update;
    }

    @JsonSerialize(using = CdsJsonDateSerializer.class)
    public Date getUpdate() {
        return update;
    }

}
