/*
 * Supplies default cancel and error handling for a StorefrontResponseListener that only logs, and
 * leaves onSuccess to subclasses.
 */
package com.zaltadex.android.storefront.client.support;

import android.util.Log;

import com.zaltadex.android.storefront.client.StorefrontResponseListener;
import com.onmobile.apache.http.client.HttpResponseException;

public abstract class BaseStorefrontResponseListener<D>  implements StorefrontResponseListener<D> {
	private static String sTag = BaseStorefrontResponseListener.class.getSimpleName();

	@Override
	public void onCancelled() {
		Log.d(sTag, getClass().getSimpleName() + " cancelled.");
	}

	@Override
	public void onException(Class<?> caller, Exception e) {
		// HTTP errors are logged as one line with the status code and message; any other exception
		// is logged with its stack trace.
		if (e instanceof HttpResponseException) {
			HttpResponseException httpEx = (HttpResponseException) e;
			Log.w(sTag, String.format("Error in %s: %d %s", caller.getSimpleName(), httpEx.getStatusCode(), httpEx.getMessage()));
		} else {
			Log.w(sTag, "Error in catalog request: " + caller.getSimpleName(), e);
		}
	}
}
