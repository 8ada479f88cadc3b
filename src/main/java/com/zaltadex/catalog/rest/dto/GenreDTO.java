/*
 * Holds one genre as an id string and a name, each bound by Jackson's JsonProperty on both getter
 * and setter to the JSON keys "id" and "name".
 */
package com.zaltadex.catalog.rest.dto;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A genre of a genre group.
 */
public class GenreDTO implements Serializable {

    private static final long serialVersionUID = 8129466640880440186L;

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
