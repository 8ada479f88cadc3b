package com.zaltadex.catalog.client2.dto.content.availability;

import java.io.Serializable;

/**
 * A subscription an item is available through, and the credits it costs there.
 */
public class SubscriptionDTO implements Serializable {

	private static final long serialVersionUID = -1230446393390883218L;

	private long subscriptionId;
	private int credit;

	public SubscriptionDTO() { }

	public SubscriptionDTO(SubscriptionDTO origObj) {
		this.subscriptionId = origObj.subscriptionId;
		this.credit = origObj.credit;
	}
}
