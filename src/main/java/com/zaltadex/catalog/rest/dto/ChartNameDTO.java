package com.zaltadex.catalog.rest.dto;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A chart named in a chart group; its items are fetched by its id.
 */
public class ChartNameDTO implements Serializable {

    private static final long serialVersionUID = 3032813389938493436L;

    private long id;
    private String name;

    @JsonProperty("id")
    public long getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(long id) {
        this.id = id;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }
}
