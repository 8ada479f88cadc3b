/*
 * Base AsyncTask that runs a subclass's request off the main thread and routes its outcome to a
 * ResultsResponder.
 */
package com.zaltadex.android.storefront.client.support;

import android.os.AsyncTask;

import com.zaltadex.store.storefront.client.support.EnhancedHttpResponseException;

public abstract class StorefrontResponseAsyncTask<RESPONSE> extends AsyncTask<Void, Void, RESPONSE> {

	protected Exception mExecutionException = null;
	protected ResultsResponder<RESPONSE> mResponder;

	public StorefrontResponseAsyncTask(ResultsResponder<RESPONSE> responder) {
		mResponder = responder;
	}

	@Override
	protected final RESPONSE doInBackground(Void... params) {
		RESPONSE response = null;
		try {
			response = doBackgroundRequest(params);
		} catch (Exception e) {
			mExecutionException = e;
		}
		return response;
	}

	protected abstract RESPONSE doBackgroundRequest(Void... params) throws Exception;

	@Override
	protected void onPostExecute(RESPONSE result) {
		super.onPostExecute(result);
		// For example, an EnhancedHttpResponseException goes to onFailure and an IOException goes
		// to onException. A request that returns null without throwing still goes to
		// onSuccess(null). The responder must be non-null, since it is called without a check.
		if (mExecutionException == null) {
			mResponder.onSuccess(result);
		} else {
			if (mExecutionException instanceof EnhancedHttpResponseException) {
				mResponder.onFailure((EnhancedHttpResponseException) mExecutionException);
			} else {
				mResponder.onException(mExecutionException);
			}
		}
	}
}
