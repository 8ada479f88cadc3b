package com.zaltadex.catalog.rest.dto.url;

/**
 * The interface that indicate that the DTO supports the purchase URL for the content item.
 * 
 */
public interface HasPurchaseUrl {

    /**
     * Lets callers set purchase URLs on any DTO without knowing its concrete type.
     */
    String getPurchaseUrl();

    void setPurchaseUrl( String purchaseUrl );

}
