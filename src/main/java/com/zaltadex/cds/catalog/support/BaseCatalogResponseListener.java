/*
 * Supplies default callbacks for catalog response listeners: cancellation is logged at debug
 * level, exceptions are logged as warnings, and configuration changes are ignored.
 */
package com.zaltadex.cds.catalog.support;

import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.catalog.CatalogResponseListener;
import com.onmobile.apache.http.client.HttpResponseException;

public abstract class BaseCatalogResponseListener<D> implements CatalogResponseListener<D> {

	private static String sTag = LogHelper.getLogTag(BaseCatalogResponseListener.class);
	
	@Override
	public void onCancelled() {
		Log.d(sTag, getClass().getSimpleName() + " cancelled.");
	}

	@Override
	public void onException(Class<?> caller, Exception e) {
		// HTTP status failures are logged on one line with status code and message but no stack
		// trace; any other exception is logged with its stack trace.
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
