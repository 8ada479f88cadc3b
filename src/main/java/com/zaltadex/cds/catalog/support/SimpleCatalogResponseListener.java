/*
 * Narrows the two-argument catalog success callback to a one-argument form that drops the HTTP
 * response, so subclasses implement only onSuccess(D). The cancel, exception and
 * configuration-change handlers behave like the parent's but log under this class's own tag.
 */
package com.zaltadex.cds.catalog.support;

import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.onmobile.apache.http.HttpResponse;
import com.onmobile.apache.http.client.HttpResponseException;

public abstract class SimpleCatalogResponseListener<D> extends BaseCatalogResponseListener<D> {

	private static String sTag = LogHelper.getLogTag(SimpleCatalogResponseListener.class);
	
	public abstract void onSuccess(D dto);

	/**
	 * The httpResponse is discarded; a subclass that needs the response must override this method
	 * instead.
	 */
	@Override
	public void onSuccess(D result, HttpResponse httpResponse) {
		onSuccess(result);
	}

	@Override
	public void onCancelled() {
		Log.d(sTag, getClass().getSimpleName() + " cancelled.");
	}

	@Override
	public void onException(Class<?> caller, Exception e) {
		if(e instanceof HttpResponseException) {
			HttpResponseException httpEx = (HttpResponseException)e;
			Log.w(sTag, String.format("Error in %s: %d %s", caller.getSimpleName(), httpEx.getStatusCode(), httpEx.getMessage()));
			
		} else {
			Log.w(sTag, "Error in catalog request: " + caller.getSimpleName(), e);
		}
	}

	@Override
	public void onConfigurationChanged(){
		//do nothing
	}
}
