/*
 * Holds the catalog data for one piece of content (item ID, artist, title, image URL, type and
 * encoding ID), plus a database ID that can be set later. The constructors reject null values for
 * every field except the image URL and the database ID. Equality and hash codes depend only on the
 * runtime class and the catalog item ID. So subclasses can be put in sets that drop duplicate item
 * IDs, and assigning a database ID later does not disturb those sets.
 */
package com.zaltadex.cds.data.content;

import com.zaltadex.catalog.client2.dto.content.ContentItemType;

import java.io.Serializable;

/**
 * Base class for content items such as a playlist item or group item.
 * 
 */
public abstract class ContentItem implements Serializable {

    /**
     * Explicit serial version allows compatibility with older versions.
     */
    private static final long serialVersionUID = 1L;
    //Internal ID for DAO.
    private Integer mID = null;
    //The ID for the item (as specified in the Catalog)
    private final String mItemID;
    private final String mArtist;
    private final String mTitle;
    /**
     * The image URL is the only catalog field left unchecked, so it may be null.
     */
    private final String mImageUrl;
    private final ContentItemType mType;
    private final String mEncodingID;

    public ContentItem(String itemID, String artist, String title, String imageUrl, ContentItemType type, String encodingID) {
        // Passes a null database ID, which stays null until setID is called.
        this(null, itemID, artist, title, imageUrl, type, encodingID);
    }
    
    /**
     * mID is assigned before the checks run. If several arguments are null, the first failing
     * check decides the exception message, in the order item ID, artist, title, encoding ID, type.
     */
    public ContentItem(Integer id, String itemID, String artist, String title, String imageUrl, ContentItemType type, String encodingID) {
        mID = id;
        if(itemID == null){
            throw new IllegalArgumentException("Item ID must not be null.");
        }
        if(artist == null){
            throw new IllegalArgumentException("Artist must not be null.");
        }
        if(title == null){
            throw new IllegalArgumentException("Title must not be null.");
        }
        if(encodingID == null){
            throw new IllegalArgumentException("Encoding ID must not be null.");
        }
        if(type == null){
            throw new IllegalArgumentException("Type string must not be null.");
        }
        mItemID = itemID;
        mArtist = artist;
        mTitle = title;
        mImageUrl = imageUrl;
        mType = type;
        mEncodingID = encodingID;
    }

    /**
     * Changing the database ID is safe for items already in hash-based collections, because
     * neither equals nor hashCode reads mID.
     */
    public void setID(Integer id){
        mID = id;
    }
    
    public Integer getID() {
        return mID;
    }
    
    public String getItemID() {
        return mItemID;
    }
    
    public String getEncodingID(){
        return mEncodingID;
    }

    public String getArtist() {
        return mArtist;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public ContentItemType getType() {
        return mType;
    }
    
    public String getTypeString() {
        // Never throws for a constructed item, because the constructor rejects a null type.
        return mType.getTypeString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash uses only the item ID, which keeps it consistent with equals. Artist, title,
        // type and database ID have no effect.
        result = prime * result + ((mItemID == null) ? 0 : mItemID.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj){
            return true;
        }
        if (obj == null){
            return false;
        }
        // Because the runtime classes are compared, a GroupedContentItem and an
        // IndividualContentItem with the same item ID are not equal. Subclass fields such as group
        // ID or position are never compared.
        if (getClass() != obj.getClass()){
            return false;
        }
        ContentItem other = (ContentItem) obj;
        if (mItemID == null) {
            if (other.mItemID != null){
                return false;
            }
        } else if (!mItemID.equals(other.mItemID)){
            return false;
        }
        return true;
    }
}
