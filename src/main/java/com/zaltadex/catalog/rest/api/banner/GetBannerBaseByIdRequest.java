package com.zaltadex.catalog.rest.api.banner;

import com.zaltadex.catalog.rest.api.SingleItemRequestBase;

/**
 * Asks for one banner by its id.
 */
public class GetBannerBaseByIdRequest extends SingleItemRequestBase {

	private long mId;

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		mId = id;
	}
}
