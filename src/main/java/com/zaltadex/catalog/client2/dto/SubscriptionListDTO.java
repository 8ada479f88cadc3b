/*
 * Wraps the store's subscriptions in one list, which starts empty rather than null when nothing
 * fills it.
 */
package com.zaltadex.catalog.client2.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * The subscriptions offered by the store.
 */
public class SubscriptionListDTO {

	private List<SubscriptionDTO> subscriptions = new ArrayList<SubscriptionDTO>();

	public List<SubscriptionDTO> getSubscriptions() {
		return subscriptions;
	}
}
