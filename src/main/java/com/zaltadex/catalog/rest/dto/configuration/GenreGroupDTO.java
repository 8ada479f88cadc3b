/*
 * Serializable JSON holder for a genre group, with a string id and an update date. The date goes
 * through the same CdsJsonDate serializer and deserializer pair used by the banner group holder.
 */
package com.zaltadex.catalog.rest.dto.configuration;

import com.zaltadex.catalog.rest.util.CdsJsonDateDeserialize;
import com.zaltadex.catalog.rest.util.CdsJsonDateSerializer;

import java.io.Serializable;
import java.util.Date;

import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class GenreGroupDTO implements Serializable {

    private static final long serialVersionUID = 6642288830917194343L;

    private String id;

    private Date update;

    public GenreGroupDTO() {
    }

    /**
     * The first argument becomes the id, and the date reference is kept as passed, so mutating
     * that Date afterwards changes this object's date.
     */
    public GenreGroupDTO(String code, Date update) {
        this.id = code;
        this.update = update;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @JsonDeserialize(using = CdsJsonDateDeserialize.class)
    public void setUpdate(Date update) {
        this.update = update;
    }

    @JsonSerialize(using = CdsJsonDateSerializer.class)
    public Date getUpdate() {
        return update;
    }
}
