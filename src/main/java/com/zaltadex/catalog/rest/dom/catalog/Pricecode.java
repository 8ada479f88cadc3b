package com.zaltadex.catalog.rest.dom.catalog;

/**
 * A price code of the catalog; retail prices are known by it.
 */
public class Pricecode {

	private final String mPricecode;

	public Pricecode(String pricecode) {
		mPricecode = pricecode;
	}

	public String getPricecode() {
		return mPricecode;
	}
}
