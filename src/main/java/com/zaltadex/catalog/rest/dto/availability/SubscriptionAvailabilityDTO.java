/*
 * Pairs a subscription id with a credit count, bound to subscription_id and credit in JSON, and
 * offers a copy constructor that AvailabilityDTO's copy constructor uses.
 */
package com.zaltadex.catalog.rest.dto.availability;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * No equals is defined here, so lists of these entries, as compared in AvailabilityDTO.equals,
 * match only when they hold the same instances.
 */
public class SubscriptionAvailabilityDTO implements Serializable {
	private static final long serialVersionUID = 5168582473160139220L;

	private long subscriptionID;
	
	/**
	 * Defaults to 1, so JSON without a credit key yields 1, while subscriptionID defaults to 0.
	 */
	private int credit = 1;
	
	public SubscriptionAvailabilityDTO() {}
	
	public SubscriptionAvailabilityDTO(SubscriptionAvailabilityDTO subscriptionAvailabilityDTO) {
		this.credit = subscriptionAvailabilityDTO.getCredit();
		this.subscriptionID = subscriptionAvailabilityDTO.getSubscriptionID();
	}

	@JsonProperty("subscription_id")
	public void setSubscriptionID(long subscriptionId) {
		this.subscriptionID = subscriptionId;
	}

	@JsonProperty("subscription_id")
	public long getSubscriptionID() {
		return subscriptionID;
	}

	@JsonProperty("credit")
	public void setCredit(int value) {
		this.credit = value;
	}

	@JsonProperty("credit")	
	public int getCredit() {
		return credit;
	}
}
