package com.zaltadex.catalog.rest.dto.url;

import java.util.Collection;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Implementers of this interface has access to the collection with items that support purchaseUrl (
 * HasPurchaseUrl ).
 * 
 */
public interface HasItemsWithPurchaseUrl {
    /**
     * JsonIgnore stops Jackson from writing this getter out as a JSON property.
     */
    @JsonIgnore
    <T extends HasPurchaseUrl> Collection<T> getItemsWhichSupportsPurchaseUrl();
}
