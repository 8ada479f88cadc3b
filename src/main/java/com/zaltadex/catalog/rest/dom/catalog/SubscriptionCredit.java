package com.zaltadex.catalog.rest.dom.catalog;

import java.util.List;

/**
 * A number of items a subscription gives, limited to content items or to content types.
 */
public class SubscriptionCredit {

	private final int mCount;
	private final List<SubscriptionCreditContentItem> mContentItems;
	private final List<SubscriptionCreditContentType> mContentTypes;

	public SubscriptionCredit(int count, List<SubscriptionCreditContentItem> contentItems,
			List<SubscriptionCreditContentType> contentTypes) {
		mCount = count;
		mContentItems = contentItems;
		mContentTypes = contentTypes;
	}

	public int getCount() {
		return mCount;
	}

	public List<SubscriptionCreditContentItem> getContentItems() {
		return mContentItems;
	}

	public List<SubscriptionCreditContentType> getContentTypes() {
		return mContentTypes;
	}
}
