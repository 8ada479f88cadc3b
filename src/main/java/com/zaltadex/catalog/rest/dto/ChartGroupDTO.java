package com.zaltadex.catalog.rest.dto;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One chart group of the chart group list; its charts are fetched by its id.
 */
public class ChartGroupDTO implements Serializable {

    private static final long serialVersionUID = -6164516306226283702L;

    private String id;
    private String name;

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(String id) {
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
