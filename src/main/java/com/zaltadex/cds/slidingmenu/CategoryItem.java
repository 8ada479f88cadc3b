/*
 * Menu section header: a text label from SlidingMenuItem plus an optional image resource, left
 * null when built with the text-only or empty constructor.
 */
package com.zaltadex.cds.slidingmenu;

public class CategoryItem extends SlidingMenuItem {

	private Integer mImageResource;

	public CategoryItem() {	}
	
	public CategoryItem(int textResourceID) {
		super(textResourceID);
	}
	
	public CategoryItem(int nameResourceID, int imageResource) {
		this(nameResourceID);
		mImageResource = imageResource;
	}

	public Integer getImageResource() {
		return mImageResource;
	}

	public void setImageResource(Integer imageResource) {
		this.mImageResource = imageResource;
	}

}
