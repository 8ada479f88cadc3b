/*
 * Extends a content item with the group it belongs to, namely the group ID, the group name and the
 * item's position in that group. None of these three values is checked for null, and none takes
 * part in equals or hashCode. Two entries with the same item ID but different positions or groups
 * therefore count as duplicates, and a LinkedHashSet keeps only the first one added.
 */
package com.zaltadex.cds.data.content;

import com.zaltadex.catalog.client2.dto.content.ContentItemType;

/**
 * A content item which is grouped within a group.
 * 
 */
public class GroupedContentItem extends ContentItem {

    /**
     * Explicit serial version allows compatibility with older versions.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The position is an Integer that may be null. It is stored as given, with no range check.
     */
    private final Integer mItemPosition;
    private final String mGroupID;
    private final String mGroupName;

    public GroupedContentItem(String itemID, String artist, String title, String imageUrl, ContentItemType type, String encodingID, String groupID, String groupName, Integer itemPosition) {
        super(itemID, artist, title, imageUrl, type, encodingID);
        mItemPosition = itemPosition;
        mGroupID = groupID;
        mGroupName = groupName;
    }

    public GroupedContentItem(Integer id, String itemID, String artist, String title, String imageUrl, ContentItemType typeString, String encodingID, String groupID, String groupName,
            Integer itemPosition) {
        super(id, itemID, artist, title, imageUrl, typeString, encodingID);
        mItemPosition = itemPosition;
        mGroupID = groupID;
        mGroupName = groupName;
    }

    public String getGroupID() {
        return mGroupID;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public Integer getItemPosition() {
        return mItemPosition;
    }
}
