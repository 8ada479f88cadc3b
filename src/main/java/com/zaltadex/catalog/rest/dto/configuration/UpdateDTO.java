/*
 * One entry of the configuration's updates list: a string id and the date that item last changed.
 * The date is written and read through the custom CdsJsonDate serializer and deserializer.
 */
package com.zaltadex.catalog.rest.dto.configuration;

import com.zaltadex.catalog.rest.util.CdsJsonDateDeserialize;
import com.zaltadex.catalog.rest.util.CdsJsonDateSerializer;

import java.io.Serializable;
import java.util.Date;

import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class UpdateDTO implements Serializable {

    private static final long serialVersionUID = 1962331959506482753L;

    private String id;

    private Date update;

    public UpdateDTO() {
    }

    /**
     * Both values are stored exactly as passed, and a null date stays null.
     */
    public UpdateDTO(String id, Date update) {
        this.id = id;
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
