/*
 * Wraps a list of subscription DTOs under the JSON property subscriptions. The list starts empty,
 * so an instance that is never filled serializes as an empty array.
 */
package com.zaltadex.catalog.rest.dto.subscription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class SubscriptionsDTO implements Serializable {

	private static final long serialVersionUID = 3176650975765053795L;

	private List<SubscriptionDTO> items = new ArrayList<SubscriptionDTO>();

	@JsonProperty("subscriptions")
	public List<SubscriptionDTO> getItems() {
		return items;
	}
    @JsonProperty("subscriptions")
	public void setItems(List<SubscriptionDTO> items) {
		this.items = items;
	}

}
