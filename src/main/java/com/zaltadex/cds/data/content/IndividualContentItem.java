package com.zaltadex.cds.data.content;

import com.zaltadex.catalog.client2.dto.content.ContentItemType;

/**
 * A content item which exists independently from any groups.
 * 
 */
public class IndividualContentItem extends ContentItem {

    /**
     * Explicit serial version allows compatibility with older versions.
     */
    private static final long serialVersionUID = 1L;


    /**
     * This class has no group fields. Because equals compares exact classes, it never equals a
     * grouped item.
     */
    public IndividualContentItem(String itemID, String artist, String title, String imageUrl, ContentItemType type, String encodingID) {
        super(itemID, artist, title, imageUrl, type, encodingID);
    }

    public IndividualContentItem(Integer id, String itemID, String artist, String title, String imageUrl, ContentItemType type, String encodingID) {
        super(id, itemID, artist, title, imageUrl, type, encodingID);
    }
}
