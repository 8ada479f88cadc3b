/*
 * Runs a credentialed storefront request through AuthenticatedStorefrontRequestRunner on an
 * AsyncTask background thread and reports the outcome to a StorefrontResponseListener on the UI
 * thread. doInBackground wraps either the result or any thrown exception in an AsyncTaskResponse.
 * onPostExecute then calls onSuccess or onException, while a cancelled task calls onCancelled
 * instead. The listener must be set, through the constructor or setResponseListener, before the
 * task finishes or is cancelled.
 */
package com.zaltadex.cds.storefront;

import android.os.AsyncTask;
import android.util.Log;

import com.zaltadex.android.storefront.client.StorefrontResponseListener;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.store.storefront.client.support.AbstractCredentialedRequest;

import java.io.InterruptedIOException;

public class AuthenticatedStorefrontRequestTask<D> extends AsyncTask<Void, Void, AuthenticatedStorefrontRequestTask.AsyncTaskResponse<D>>
{
	private static final String sTag = AuthenticatedStorefrontRequestTask.class.getSimpleName();
	private final AbstractCredentialedRequest<? extends D, ? extends AbstractCredentialedRequest<D, ?>> mRequest;
	private final LwmMusicStoreApp mApplication;
	
	/**
	 * Not final so it can be supplied after construction; the two-argument constructor leaves it
	 * null.
	 */
	private StorefrontResponseListener<D> mResponseListener;
	
	public AuthenticatedStorefrontRequestTask(AbstractCredentialedRequest<? extends D, ? extends AbstractCredentialedRequest<D, ?>> request,
			LwmMusicStoreApp application, StorefrontResponseListener<D> responseListener)
	{
		super();
		
		mRequest = request;
		mApplication = application;
		mResponseListener = responseListener;
	}
	
	public AuthenticatedStorefrontRequestTask(AbstractCredentialedRequest<? extends D, ? extends AbstractCredentialedRequest<D, ?>> request,
			LwmMusicStoreApp application)
	{
		super();
		
		mRequest = request;
		mApplication = application;
	}
	
	public void setResponseListener(StorefrontResponseListener<D> responseListener)
	{
		mResponseListener = responseListener;
	}
	
	/**
	 * Holds either a result or an exception. A request that returns null still counts as a
	 * success, because isError looks only at the exception.
	 */
	protected static class AsyncTaskResponse<T>
	{
		private T mResult;
		private Exception mException;
		
		public AsyncTaskResponse(T result)
		{
			mResult = result;
		}
		
		public AsyncTaskResponse(Exception exception)
		{
			mException = exception;
		}
		
		public boolean isError()
		{
			return mException != null;
		}
		
		public T getResult()
		{
			return mResult;
		}
		
		public Exception getException()
		{
			return mException;
		}
		
	}
	
	@Override
	protected AsyncTaskResponse<D> doInBackground(Void... params)
	{
		AsyncTaskResponse<D> response;
		
		try
		{
			response = new AsyncTaskResponse<D>(AuthenticatedStorefrontRequestRunner.run(mRequest, mApplication));
		}
		catch (Exception e)
		{
			// The log level depends on why the request failed. After cancel(), any error is logged
			// with its stack trace; an interrupt without the cancel flag is logged at debug level;
			// anything else is logged as an unexpected warning.
			if (isCancelled())
			{
				Log.w(sTag, String.format("StorefrontRequestTask error from: %s", mRequest.toString()), e);
			}
			else if (e instanceof InterruptedIOException || e instanceof InterruptedException)
			{
				Log.d(sTag, String.format("StorefrontRequestTask cancelled with interrupt: %s", mRequest.toString()));
			}
			else
			{
				Log.w(sTag, String.format("StorefrontRequestTask ended with unexpected error: %s", mRequest.toString()), e);
			}
			
			// Every exception, including authentication and user-cancel exceptions from the
			// runner, is carried to the UI thread instead of being thrown.
			response = new AsyncTaskResponse<D>(e);
		}
		
		return response;
	}
	
	@Override
	protected void onCancelled()
	{
		Log.d(sTag, String.format("StorefrontRequestTask cancelled: %s", mRequest.toString()));
		super.onCancelled();
		// AsyncTask calls this on the UI thread in place of onPostExecute, so the listener
		// receives exactly one of its three callbacks.
		mResponseListener.onCancelled();
	}
	
	@Override
	protected void onPostExecute(AsyncTaskResponse<D> result)
	{
		super.onPostExecute(result);
		if (result.isError())
		{
			Log.d(sTag, String.format("StorefrontRequestTask calling error callback: %s", mRequest.toString()));
			// The request's class is passed along so the listener can tell which request failed.
			mResponseListener.onException(mRequest.getClass(), result.getException());
		}
		else
		{
			Log.d(sTag, String.format("StorefrontRequestTask calling success: %s", mRequest.toString()));
			mResponseListener.onSuccess(result.getResult());
		}
	}
}
