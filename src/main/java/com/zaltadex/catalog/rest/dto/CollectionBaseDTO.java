package com.zaltadex.catalog.rest.dto;

import java.io.Serializable;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The base DTO class for all CDS resources that could be in the form of a collection.
 * It holds the paging attributes {@link #itemCount}, {@link #offset} and
 * {@link #totalItemCount}, together with the update date and client feature check value.
 */
public class CollectionBaseDTO implements Serializable, HasUpdateDate {
	private static final long serialVersionUID = -7793731999254479606L;
	/** Client feature check value */
	private long cfg;
	/** The date and time the parent CDS resource was updated */
	private Date update;
	/** The offset in the collection for this page of data. */
    private int offset; 
    /** The number of items on this page of data. */
    private int itemCount;
    /** The total number of items in the collection. This should be the same or more than 'itemCount' */
    private int totalItemCount;
    
	/**
	 * Empty constructor
	 */
	public CollectionBaseDTO() {
		super();
	}
	
	/**
	 * This constructor allows the cloning of attributes of the {@link CollectionBaseDTO}, intended for
	 * use in composition.
	 * @param collectionBase - the DTO to clone from
	 */
	public CollectionBaseDTO(CollectionBaseDTO collectionBase) {
		super();
		// Copies every field of the source; a null source throws NullPointerException.
		this.cfg = collectionBase.getCfg();
		// The Date is shared, not copied, so changing it in place through either DTO shows in
		// both.
		this.update = collectionBase.getUpdate();
		this.offset = collectionBase.getOffset();
		this.itemCount = collectionBase.getItemCount();
		this.totalItemCount = collectionBase.getTotalItemCount();
	}
	
	/**
	 * @see com.zaltadex.catalog.rest.dto.HasUpdateDate#getUpdate()
	 */
	@JsonIgnore
	@Override
	public Date getUpdate() {
		// Excluded from JSON, so only item_count, total_item_count, offset and cfg are written.
		return update;
	}

	/**
	 * @see com.zaltadex.catalog.rest.dto.HasUpdateDate#setUpdate(java.util.Date)
	 */
	@Override
	public void setUpdate(Date update) {
		this.update = update;
	}

	/**
	 * Json implementation of {@link #itemCount}
	 * @return number of items in this page
	 */
    @JsonProperty("item_count")
	public int getItemCount() {
		return itemCount;
	}

    /**
     * Json implementation of {@link #itemCount}
	 * @param itemCount - number of items in this page
	 */
    @JsonProperty("item_count")
	public final void setItemCount(int itemCount) {
		// The setter is final, so subclasses cannot change how the item count is stored.
		this.itemCount = itemCount;
	}

	/**
	 * @return client feature check value of the DTO
	 */
	public long getCfg() {
		return cfg;
	}

	/**
	 * @param cfg - client feature check value of the DTO
	 */
	public void setCfg(long cfg) {
		this.cfg = cfg;
	}
	
	/**
	 * @return offset position in collection for this page
	 */
	public int getOffset() {
		return offset;
	}

	/**
	 * @param offset  - offset place in collection of the current page
	 */
	public void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * @return total number of items in this collection
	 */
	@JsonProperty("total_item_count")
	public int getTotalItemCount() {
		// Example: offset 20 with itemCount 10 and totalItemCount 45 describes items 20 to 29 of
		// 45. Nothing here checks that totalItemCount is at least itemCount.
		return totalItemCount;
	}

	/**
	 * @param totalItemCount - total number of items in collection
	 */
	@JsonProperty("total_item_count")
	public void setTotalItemCount(int totalItemCount) {
		this.totalItemCount = totalItemCount;
	}
	
	
}
