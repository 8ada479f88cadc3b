/*
 * Callbacks through which a StorefrontResponseAsyncTask reports one outcome: a result, an HTTP
 * failure, or any other exception.
 */
package com.zaltadex.android.storefront.client.support;

import com.zaltadex.store.storefront.client.support.EnhancedHttpResponseException;

public interface ResultsResponder<T> {

	void onSuccess(T result);

	void onFailure(EnhancedHttpResponseException failure);

	void onException(Exception exception);
}
