/*
 * Holds a catalog subscription as final fields set once by the constructor: id, type, renewal
 * flag, end of availability, period as length and unit, and lists of per-store prices, credits and
 * translations. The lists and the date are stored as passed, not copied, so whoever built them can
 * still change what the getters return.
 */
package com.zaltadex.catalog.rest.dom.catalog;

import java.util.Date;
import java.util.List;

/**
 * A subscription of the catalog with its prices per store, credits and translated texts.
 */
public class Subscription {

	private final long mId;
	private final String mType;
	private final boolean mAutomaticRenewal;
	/**
	 * Returned as is by getAvilableUntil, so changing the Date from outside alters this
	 * subscription.
	 */
	private final Date mAvailableUntil;
	/**
	 * Read together with mPeriodUnit: length 3 with unit "month" makes three months.
	 */
	private final int mPeriodLength;
	private final String mPeriodUnit;
	private final List<StoreSubscriptionPrice> mStoreSubscriptionPrices;
	private final List<SubscriptionCredit> mCredits;
	private final List<SubscriptionTranslation> mTranslations;

	public Subscription(long id, String type, boolean automaticRenewal, Date availableUntil, int periodLength,
			String periodUnit, List<StoreSubscriptionPrice> storeSubscriptionPrices, List<SubscriptionCredit> credits,
			List<SubscriptionTranslation> translations) {
		mId = id;
		mType = type;
		mAutomaticRenewal = automaticRenewal;
		mAvailableUntil = availableUntil;
		mPeriodLength = periodLength;
		mPeriodUnit = periodUnit;
		mStoreSubscriptionPrices = storeSubscriptionPrices;
		mCredits = credits;
		mTranslations = translations;
	}

	public long getID() {
		return mId;
	}

	public String getType() {
		return mType;
	}

	public boolean isAutomaticRenewal() {
		return mAutomaticRenewal;
	}

	public Date getAvilableUntil() {
		return mAvailableUntil;
	}

	public int getPeriodLength() {
		return mPeriodLength;
	}

	public String getPeriodUnit() {
		return mPeriodUnit;
	}

	public List<StoreSubscriptionPrice> getStoreSubscriptionPrices() {
		return mStoreSubscriptionPrices;
	}

	public List<SubscriptionCredit> getCredits() {
		return mCredits;
	}

	public List<SubscriptionTranslation> getTranslations() {
		return mTranslations;
	}
}
