/*
 * Fixes, at construction, the price of one subscription in one store: the store id, its price
 * code, the retail amount as a BigDecimal and the currency. Every field is final and has only a
 * getter.
 */
package com.zaltadex.catalog.rest.dom.catalog;

import java.math.BigDecimal;

/**
 * The price of a subscription in one store.
 */
public class StoreSubscriptionPrice {

	private final long mStoreId;
	private final Pricecode mPricecode;
	private final BigDecimal mRetailPrice;
	private final String mCurrency;

	public StoreSubscriptionPrice(long storeId, Pricecode pricecode, BigDecimal retailPrice, String currency) {
		mStoreId = storeId;
		mPricecode = pricecode;
		mRetailPrice = retailPrice;
		mCurrency = currency;
	}

	public long getStoreId() {
		return mStoreId;
	}

	public Pricecode getPricecode() {
		return mPricecode;
	}

	public BigDecimal getRetailPrice() {
		return mRetailPrice;
	}

	public String getCurrency() {
		return mCurrency;
	}
}
