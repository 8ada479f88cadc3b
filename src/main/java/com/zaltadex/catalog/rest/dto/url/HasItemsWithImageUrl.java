package com.zaltadex.catalog.rest.dto.url;

import java.util.Collection;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Implementers of this interface has access to the collection with items that support imageURL (
 * HasImageUrl ).
 */
public interface HasItemsWithImageUrl {
    /**
     * Without JsonIgnore, Jackson would write this getter out as a JSON property.
     */
    @JsonIgnore
    <T extends HasImageUrl> Collection<T> getItemsWhichSupportsImageUrl();
}
