package com.zaltadex.catalog.rest.dto.configuration;

import com.zaltadex.catalog.rest.util.CdsJsonDateDeserialize;
import com.zaltadex.catalog.rest.util.CdsJsonDateSerializer;

import java.io.Serializable;
import java.util.Date;

import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Chart group entry in the configuration; id and update form the JSON keys "id" and "update".
 */
public class ChartGroupDTO implements Serializable {

    private static final long serialVersionUID = -4705781402894903952L;

    /** The update. */
    private Date update;

    private String id;

    /**
     * Instantiates a new chart collection dto.
     */
    public ChartGroupDTO() {
    }

    /**
     * Instantiates a new chart collection dto.
     *
     * @param code
     *            the id
     * @param update
     *            the update
     */
    public ChartGroupDTO(String code, Date update) {
        // The code argument becomes the id; the date is kept as given, null included.
        this.update = update;
        this.id = code;
    }

    /**
     * Sets the update.
     *
     * @param update
     *            the new update
     */
    @JsonDeserialize(using = CdsJsonDateDeserialize.class)
    public void setUpdate(Date update) {
        this.update = update;
    }

    /**
     * Gets the update.
     *
     * @return the update
     */
    @JsonSerialize(using = CdsJsonDateSerializer.class)
    public Date getUpdate() {
        return update;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

}
