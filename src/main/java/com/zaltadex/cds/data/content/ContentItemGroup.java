package com.zaltadex.cds.data.content;

import com.zaltadex.catalog.client2.dto.content.ContentItemType;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A content item which groups other content items.
 * 
 */
public class ContentItemGroup extends ContentItem {

    /**
     * Explicit serial version allows compatibility with older versions.
     */
    private static final long serialVersionUID = 1L;
    //This must be a LinkedHashSet in order to retain order.
    //Entries with the same item ID are treated as duplicates (see ContentItem.equals()).
    private LinkedHashSet<GroupedContentItem> mItems = new LinkedHashSet<GroupedContentItem>();

    /**
     * Keeps the caller's set itself rather than a copy, so later changes to that set show through
     * getItems(). The encoding ID is "" so the base null check passes.
     */
    public ContentItemGroup(Integer id, String itemID, String artist, String title, String imageUrl, ContentItemType type, LinkedHashSet<GroupedContentItem> items) {
        super(id, itemID, artist, title, imageUrl, type, "");
        mItems = items;
    }

    /**
     * Adds items in iteration order. A later entry whose item ID is already present is dropped.
     */
    public ContentItemGroup(String itemID, String artist, String title, String imageUrl, ContentItemType type, Collection<GroupedContentItem> items) {
        super(itemID, artist, title, imageUrl, type, "");
        mItems.addAll(items);
    }

    /**
     * This is a read-only view, and it still reflects changes to the backing set.
     */
    public Set<GroupedContentItem> getItems() {
        return Collections.unmodifiableSet(mItems);
    }
}
