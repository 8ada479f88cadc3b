package com.zaltadex.catalog.rest.dto.url;

/**
 * The interface that indicate that the DTO supports the track preview url.
 * 
 * 
 */
public interface HasPreviewUrl {
    /**
     * Getter and setter pair lets callers fill in preview URLs on any DTO.
     */
    String getPreviewUrl();

    void setPreviewUrl( String hasPreviewUrl );
}
