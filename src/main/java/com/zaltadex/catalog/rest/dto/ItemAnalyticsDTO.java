/*
 * Holds four numeric indexes that together identify an item for analytics and renders them as one
 * underscore-joined string. The category index is set from a CategoryType constant, which maps
 * each category to a fixed number, while ContentDTO.setId keeps the content index equal to the
 * content's id.
 */
package com.zaltadex.catalog.rest.dto;

import java.io.Serializable;

public class ItemAnalyticsDTO implements Serializable{
	private static final long serialVersionUID = -2736371953789188291L;
	private long categoryIndex;
	private long galleryIndex;
	private long contentIndex;
	private long contentGroupIndex;
	
	public enum CategoryType
	{
		CATEGORY_ALBUM(265), CATEGORY_TRACK(205), CATEGORY_RBT(267), CATEGORY_RT(150);
		
		private long type;
		
		CategoryType(long index)
		{
			this.type = index;
		}
		
		public long getCategoryType()
		{
			return type;
		}
	};
	
	public ItemAnalyticsDTO()
	{
		super();
		this.categoryIndex = 0;
		this.galleryIndex = 0;
		this.contentGroupIndex = 0;
	}
	
	/**
	 * Reads back what CdsJsonItemAnalyticsIdSerializer writes: the content index as text.
	 */
	public ItemAnalyticsDTO(String contentIndex)
	{
		// Starts from the zeroed defaults, then parses the text; a non-numeric string throws
		// NumberFormatException.
		this();
		setContentIndex(Long.parseLong(contentIndex));
	}
	
	/**
	 * Sets all four indexes; categoryIndex must not be null, since setCategoryIndex calls a method
	 * on it.
	 */
	public ItemAnalyticsDTO(CategoryType categoryIndex, long galleryIndex, long contentIndex, long contentGroupIndex)
	{
		setCategoryIndex(categoryIndex);
		setGalleryIndex(galleryIndex);
		setContentIndex(contentIndex);
		setContentGroupIndex(contentGroupIndex);
	}

	public long getCategoryIndex() {
		return categoryIndex;
	}

	public void setCategoryIndex(CategoryType categoryIndex) {
		this.categoryIndex = categoryIndex.getCategoryType();
	}

	public long getGalleryIndex() {
		return galleryIndex;
	}

	public void setGalleryIndex(long galleryIndex) {
		this.galleryIndex = galleryIndex;
	}

	public long getContentIndex() {
		return contentIndex;
	}

	public void setContentIndex(long contentIndex) {
		this.contentIndex = contentIndex;
	}

	public long getContentGroupIndex() {
		return contentGroupIndex;
	}

	public void setContentGroupIndex(long contentGroupIndex) {
		this.contentGroupIndex = contentGroupIndex;
	}
	
	/**
	 * Joins the indexes in field order, so CATEGORY_TRACK, gallery 3, content 42 and group 0 give
	 * 205_3_42_0.
	 */
	@Override
	public String 	toString()
	{
		return  this.categoryIndex + "_" +
			    this.galleryIndex + "_" +
			    this.contentIndex + "_" +
			    this.contentGroupIndex;
	}
}
