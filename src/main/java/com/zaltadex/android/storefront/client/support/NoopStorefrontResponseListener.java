/*
 * Implements every StorefrontResponseListener callback as an empty method, for callers that need a
 * listener but ignore all outcomes.
 */
package com.zaltadex.android.storefront.client.support;

import com.zaltadex.android.storefront.client.StorefrontResponseListener;

public class NoopStorefrontResponseListener<D>implements StorefrontResponseListener<D> {
	@Override
	public void onSuccess(D result) {
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void onException(Class<?> caller, Exception e) {
	}
}
