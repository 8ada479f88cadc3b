/*
 * Describes how an item can be obtained: a right string, a codec, individual retail prices and
 * subscription entries. The copy constructor rebuilds the codec and each list entry as new
 * objects. equals and hashCode cover the same four fields and treat null as a value. Rights are
 * plain strings, so the enum only supplies names that callers lowercase.
 */
package com.zaltadex.catalog.rest.dto.availability;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class AvailabilityDTO implements Serializable {

	/**
	 * Supplies names only; right holds a string, so values outside this enum are accepted as they
	 * are.
	 */
	public enum AvailabilityRights {DOWNLOAD, RENTAL}
	
	private static final long serialVersionUID = 4367634135731437806L;

	/**
	 * Both lists start empty so a new object can be filled with add; the setters may still replace
	 * them with null.
	 */
	private List<RetailPriceDTO> individual = new ArrayList<RetailPriceDTO>();
	
	private List<SubscriptionAvailabilityDTO> subscriptions = new ArrayList<SubscriptionAvailabilityDTO>();

    private String right;
	
    private CodecDTO codec;

    public AvailabilityDTO() {}
    
    
    /**
     * The source and both of its lists must be non-null, since the loops below iterate them
     * directly; right is shared because strings are immutable.
     */
    public AvailabilityDTO(AvailabilityDTO availability) {
        this.right = availability.right;
        
        // A new CodecDTO is built from the source's codec instead of sharing the reference.
        this.codec = new CodecDTO(availability.getCodec());
        
		// Entries are appended to this object's own initial lists, each through its copy
		// constructor, so order is kept and the two objects share no list.
		for (RetailPriceDTO retailPriceDTO: availability.getIndividual()) {
			this.individual.add(new RetailPriceDTO(retailPriceDTO));
		}
		
		for (SubscriptionAvailabilityDTO subscriptionAvailabilityDTO: availability.getSubscriptions()) {
			this.subscriptions.add(new SubscriptionAvailabilityDTO(subscriptionAvailabilityDTO));
		}		
    }
	
	@JsonProperty("right")
	public String getRight() {
		return right;
	}

	@JsonProperty("right")
	public void setRight(String right) {
		this.right = right;
	}

	@JsonProperty("codec")
	public CodecDTO getCodec() {
		return codec;
	}

	@JsonProperty("codec")
	public void setCodec(CodecDTO codec) {
		this.codec = codec;
	}

	@JsonProperty("individual")
	public List<RetailPriceDTO> getIndividual() {
		return individual;
	}

	@JsonProperty("individual")
	public void setIndividual(List<RetailPriceDTO> individual) {
		this.individual = individual;
	}

	@JsonProperty("subscriptions")
	public void setSubscriptions(List<SubscriptionAvailabilityDTO> subscriptions) {
		this.subscriptions = subscriptions;
	}
	
	@JsonProperty("subscriptions")
	public List<SubscriptionAvailabilityDTO> getSubscriptions() {
		return subscriptions;
	}

	@Override
	public String toString() {
		// Subscriptions are left out of the text form.
		return "AvailabilityDTO [right=" + right + ", codec=" + codec
				+ ", individual=" + individual + "]";
	}

	@Override
	public int hashCode() {
		// Example: a new object has a null codec, a null right and two empty lists whose hash is
		// 1, which gives 31, then 962, then 29822, then 924483.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((codec == null) ? 0 : codec.hashCode());
		result = prime * result
				+ ((individual == null) ? 0 : individual.hashCode());
		result = prime * result + ((right == null) ? 0 : right.hashCode());
		result = prime * result + ((subscriptions != null) ? subscriptions.hashCode() : 0); 
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so a subclass instance never equals a plain AvailabilityDTO, and
		// fields that only subclasses add play no part.
		if (getClass() != obj.getClass())
			return false;
		AvailabilityDTO other = (AvailabilityDTO) obj;
		if (codec == null) {
			if (other.codec != null)
				return false;
		} else if (!codec.equals(other.codec))
			return false;
		// List.equals compares entries pairwise in order, so the same prices in another order make
		// the objects unequal.
		if (individual == null) {
			if (other.individual != null)
				return false;
		} else if (!individual.equals(other.individual))
			return false;
		if (right == null) {
			if (other.right != null)
				return false;
		} else if (!right.equals(other.right))
			return false;
        if (subscriptions == null) {
            if (other.subscriptions != null)
                return false;
        } else if (!subscriptions.equals(other.subscriptions))
            return false;
		return true;
	}
	
}
