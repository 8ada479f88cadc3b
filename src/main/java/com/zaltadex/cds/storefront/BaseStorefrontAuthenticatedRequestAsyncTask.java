/*
 * Base AsyncTask for storefront requests. doInBackground fetches credentials from the
 * application's authentication strategy and passes them to the subclass's doBackgroundRequest.
 * onPostExecute then routes the outcome to a ResultsResponder on the UI thread. Exceptions thrown
 * in the background are stored in a field instead of propagating, and are later delivered as
 * onFailure for HTTP error responses or onException for anything else.
 */
package com.zaltadex.cds.storefront;

import android.os.AsyncTask;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.storefront.client.support.ResultsResponder;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.store.storefront.client.support.EnhancedHttpResponseException;

import java.util.Map;

public abstract class BaseStorefrontAuthenticatedRequestAsyncTask<RESPONSE> extends AsyncTask<Void, Void, RESPONSE>
{
	private final static String sTag = LogHelper.getLogTag(BaseStorefrontAuthenticatedRequestAsyncTask.class);
	
	private final LwmMusicStoreApp mApplication;
	protected ResultsResponder<RESPONSE> mResponder;
	/**
	 * Written on the background thread and read in onPostExecute; null means the request did not
	 * throw.
	 */
	protected Exception mExecutionException = null;
	
	public BaseStorefrontAuthenticatedRequestAsyncTask(ResultsResponder<RESPONSE> responder, LwmMusicStoreApp application)
	{
		super();
		
		mResponder = responder;
		mApplication = application;
	}
	
	/**
	 * this method should invoke the http transport with the provided parameters using the supplied authentication map
	 */
	abstract protected RESPONSE doBackgroundRequest(Map<String, String> credentialMap, Void... params) throws Exception;
	
	/**
	 * Final so every subclass gets the credential lookup and exception capture. The lookup sits
	 * inside the try, so its failures are reported the same way as request failures.
	 */
	@Override
	final protected RESPONSE doInBackground(Void... params)
	{
		try
		{
			// credentials come from the application's authentication strategy
			Map<String, String> credentialMap = mApplication.getAuthenticationStrategy().getUserCredentials();
			
			return doBackgroundRequest(credentialMap, params);
		}
		catch (Exception e)
		{
			// cache exception
			mExecutionException = e;
		}
		
		// Null also marks a failure, which onPostExecute tells apart from a real null response
		// only through mExecutionException.
		return null;
	}
	
	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		Log.d(sTag, "Cancelled");
	}
	
	/**
	 * Does not call super, so the no-argument onCancelled is not reached through this path, and
	 * the responder is never told about the cancellation.
	 */
	@Override
	protected void onCancelled(RESPONSE result)
	{
		Log.d(sTag, "Cancelled");
		
	}
	
	@Override
	protected void onPostExecute(RESPONSE result)
	{
		super.onPostExecute(result);
		
		if (mExecutionException == null)
		{
			// A null result without an exception triggers no callback at all.
			if (result != null) mResponder.onSuccess(result);
		}
		else
		{
			if (mExecutionException instanceof EnhancedHttpResponseException)
				mResponder.onFailure((EnhancedHttpResponseException) mExecutionException);
			else
				mResponder.onException(mExecutionException);
		}
	}
}
