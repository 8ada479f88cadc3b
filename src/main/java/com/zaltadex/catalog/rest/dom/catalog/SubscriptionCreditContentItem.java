package com.zaltadex.catalog.rest.dom.catalog;

/**
 * A content item a subscription credit can be spent on.
 */
public class SubscriptionCreditContentItem {

	private final String mContentItemId;

	public SubscriptionCreditContentItem(String contentItemId) {
		mContentItemId = contentItemId;
	}

	public String getContentItemId() {
		return mContentItemId;
	}
}
