package com.zaltadex.cds.data.list.header;

/**
 * A row of the link list shown above a detail screen: an icon, a title and an optional
 * description. The type tells the screen what a click on the row does.
 */
public class HeaderListItem {

	public enum HeaderListItemType {
		TYPE_PREVIEW,
		TYPE_ARTIST,
		TYPE_ALBUM,
		TYPE_RECOMMENDATION,
		TYPE_BUY
	}

	public HeaderListItemType mType;

	/** Drawable resource of the icon; 0 means no icon. */
	public int mImage;

	public String mTitle;

	public String mDescription;

	public HeaderListItem(HeaderListItemType type, int drawable, String title) {
		mType = type;
		mImage = drawable;
		mTitle = title;
	}
}
