package com.zaltadex.catalog.rest.dom.catalog;

/**
 * A content type a subscription credit can be spent on, e.g. "RINGBACK".
 */
public class SubscriptionCreditContentType {

	private final String mContentType;

	public SubscriptionCreditContentType(String contentType) {
		mContentType = contentType;
	}

	public String getContentType() {
		return mContentType;
	}
}
