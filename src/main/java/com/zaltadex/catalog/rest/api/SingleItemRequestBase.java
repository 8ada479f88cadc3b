package com.zaltadex.catalog.rest.api;

/**
 * What every request for a single item carries: the store, the user and the language asked for.
 */
public class SingleItemRequestBase {

	private long mStoreId;
	private String mUserId;
	private String mLanguage;

	public long getStoreId() {
		return mStoreId;
	}

	public void setStoreId(long storeId) {
		mStoreId = storeId;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

	public String getLanguage() {
		return mLanguage;
	}

	public void setLanguage(String language) {
		mLanguage = language;
	}
}
