package com.zaltadex.catalog.rest.dom.catalog;

/**
 * A subscription as a store offers it: the store's external id for it, its status, and the banner
 * shown after a successful purchase (0 for none).
 */
public class StoreSubscription {

	private final Subscription mSubscription;
	private final String mExternalId;
	private final long mNextSuccess;
	private final String mStatus;

	public StoreSubscription(Subscription subscription, String externalId, long nextSuccess, String status) {
		mSubscription = subscription;
		mExternalId = externalId;
		mNextSuccess = nextSuccess;
		mStatus = status;
	}

	public Subscription getSubscription() {
		return mSubscription;
	}

	public String getExternalId() {
		return mExternalId;
	}

	public long getNextSuccess() {
		return mNextSuccess;
	}

	/**
	 * @return a SubscriptionStatus name, e.g. "ACTIVE", or null.
	 */
	public String getStatus() {
		return mStatus;
	}
}
