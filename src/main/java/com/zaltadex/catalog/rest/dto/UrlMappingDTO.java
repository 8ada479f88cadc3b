/*
 * Pairs a name with a URL, both bound to the JSON keys "name" and "url" through Jackson
 * annotations on getters and setters; the URL is kept as a plain string, not parsed.
 */
package com.zaltadex.catalog.rest.dto;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A named URL of the store.
 */
public class UrlMappingDTO implements Serializable {

    private static final long serialVersionUID = -583150964433305829L;

    private String name;
    private String url;

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("url")
    public String getUrl() {
        return url;
    }

    @JsonProperty("url")
    public void setUrl(String url) {
        this.url = url;
    }
}
