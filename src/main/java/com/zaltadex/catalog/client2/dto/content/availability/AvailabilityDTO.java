/*
 * Holds the serializable availability record for a catalog item: one rights kind (download or
 * rental), a codec, retail prices, subscriptions and a list of per-item-type availability entries.
 * The copy constructors build a deep copy by passing each nested value and list element through
 * that element type's own copy constructor. Edits to a copy's lists therefore leave the source
 * object unchanged.
 */
package com.zaltadex.catalog.client2.dto.content.availability;

import com.zaltadex.catalog.client2.dto.content.ContentItemType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AvailabilityDTO implements Serializable
{

	private static final long serialVersionUID = 5845045182144186556L;

	/**
	 * The two rights kinds. The top-level record and each ContentAvailabilityDTO entry use them.
	 */
	public enum AvailabilityRights
	{
		DOWNLOAD,
		RENTAL
	};
	
	private AvailabilityRights right;
	private CodecDTO codec;
	/**
	 * The lists start out empty, so a fresh instance can be iterated at once. A setter that stores
	 * null makes the copy constructor fail with NullPointerException when it loops over that list.
	 */
	private List<RetailPriceDTO> individual = new ArrayList<RetailPriceDTO>();
	private List<SubscriptionDTO> subscriptions = new ArrayList<SubscriptionDTO>();

	private List<ContentAvailabilityDTO> content = new ArrayList<ContentAvailabilityDTO>();

	public AvailabilityDTO() { }

	/**
	 * Builds new lists and a new copy of every element instead of sharing references. Adding to or
	 * removing from the copy's lists does not touch origObj. Enum values are shared because they
	 * are immutable.
	 */
	public AvailabilityDTO(AvailabilityDTO origObj)
	{
	    this.right = origObj.right;
	    
	    this.codec = new CodecDTO(origObj.codec);
	    
	    this.individual = new ArrayList<RetailPriceDTO>();
	    for (RetailPriceDTO origRetailPriceDto : origObj.individual)
	    {
	        this.individual.add(new RetailPriceDTO(origRetailPriceDto));
	    }
	    
	    this.subscriptions = new ArrayList<SubscriptionDTO>();
	    for (SubscriptionDTO origSubscriptionDto : origObj.subscriptions)
	    {
	        this.subscriptions.add(new SubscriptionDTO(origSubscriptionDto));
	    }
	    
	    this.content = new ArrayList<ContentAvailabilityDTO>();
	    for (ContentAvailabilityDTO origContentDto : origObj.content)
	    {
	        this.content.add(new ContentAvailabilityDTO(origContentDto));
	    }
	}
	
	public AvailabilityRights getRight() {
		return right;
	}
	public void setRight(AvailabilityRights right) {
		this.right = right;
	}
	public CodecDTO getCodec() {
		return codec;
	}
	public void setCodec(CodecDTO codec) {
		this.codec = codec;
	}
	public List<RetailPriceDTO> getIndividual() {
		return individual;
	}
	public void setIndividual(List<RetailPriceDTO> individual) {
		this.individual = individual;
	}
	public List<SubscriptionDTO> getSubscriptions() {
		return subscriptions;
	}
	public void setSubscriptions(List<SubscriptionDTO> subscriptions) {
		this.subscriptions = subscriptions;
	}
	public List<ContentAvailabilityDTO> getContent() {
		return content;
	}
	public void setContent(List<ContentAvailabilityDTO> content) {
		this.content = content;
	}
	
	/**
	 * One availability entry for a single content item type, with its own rights kind and codec.
	 * It is copied element by element in the outer copy constructor.
	 */
	public static class ContentAvailabilityDTO implements Serializable
	{
		private static final long serialVersionUID = 622534546094408572L;
		
		private ContentItemType type;

		private AvailabilityRights right;
		private CodecDTO codec;

		public ContentAvailabilityDTO() { }
		

	    /**
	     * Copies type and right by reference because both are enums. The codec is rebuilt through
	     * CodecDTO's copy constructor.
	     */
	    public ContentAvailabilityDTO(ContentAvailabilityDTO origObj)
	    {
	        this.type = origObj.type;
	        
	        this.right = origObj.right;
	        
	        this.codec = new CodecDTO(origObj.codec);
	    }
		
		
		public ContentItemType getType() {
			return type;
		}
		public void setType(ContentItemType type) {
			this.type = type;
		}
	
		public AvailabilityRights getRight() {
			return right;
		}
		public void setRight(AvailabilityRights right) {
			this.right = right;
		}
		public CodecDTO getCodec() {
			return codec;
		}
		public void setCodec(CodecDTO codec) {
			this.codec = codec;
		}
	}

}
