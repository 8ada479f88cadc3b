package com.zaltadex.catalog.client2.dto;

/**
 * One page of a list: the offset of its first item and the size of the whole list.
 */
public abstract class AbstractCollectionDTO {

	private int offset;
	private int totalItemCount;

	public int getOffset() {
		return offset;
	}

	public int getTotalItemCount() {
		return totalItemCount;
	}
}
