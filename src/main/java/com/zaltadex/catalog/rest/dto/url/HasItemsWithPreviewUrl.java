package com.zaltadex.catalog.rest.dto.url;

import java.util.Collection;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Implementers of this interface has access to the collection with items that support previewUrl (
 * HasPreviewUrl ).
 * 
 */
public interface HasItemsWithPreviewUrl {
    /**
     * JsonIgnore stops Jackson from writing this getter out as a JSON property.
     */
    @JsonIgnore
    <T extends HasPreviewUrl> Collection<T> getItemsWhichSupportsPreviewUrl();
}
