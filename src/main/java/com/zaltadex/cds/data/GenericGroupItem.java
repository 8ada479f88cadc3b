/*
 * Holds one group entry's id, text, int image value, whether it has more, and child counts as
 * public fields.
 */
package com.zaltadex.cds.data;

public class GenericGroupItem {
	public String mId;
	public boolean mHasMore;
	public String mText;
	public int mImage;
	/**
	 * No constructor sets the child counts, so both start at 0.
	 */
	public int mTotalChildren;
	public int mLoadedChildren;

	public GenericGroupItem(String id, String text, boolean hasMore) {
		this(id, 0, text, hasMore);
	}

	public GenericGroupItem(String id, int image, String text, boolean hasMore) {
		mId = id;
		mImage = image;
		mText = text;
		mHasMore = hasMore;
	}

	/**
	 * This constructor leaves mImage at 0 and mHasMore false.
	 */
	public GenericGroupItem(String text, String id) {
		mText = text;
		mId = id;
	}
}
