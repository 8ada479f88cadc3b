package com.zaltadex.catalog.rest.dto.url;

/**
 * The interface that indicate that the DTO supports the content item (image) url.
 * 
 */
public interface HasImageUrl {
    /**
     * Getter and setter pair lets callers fill in image URLs on any DTO generically.
     */
    String getImageURL();

    void setImageURL( String imageURL );
}
