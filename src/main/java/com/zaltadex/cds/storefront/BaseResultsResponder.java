/*
 * Base ResultsResponder that shows a fatal error through StorefrontErrorHelper for both HTTP error
 * responses and other exceptions, leaving success handling to subclasses. The context passed to
 * the constructor is the one used to display the error.
 */
package com.zaltadex.cds.storefront;

import android.content.Context;

import com.zaltadex.android.storefront.client.support.ResultsResponder;
import com.zaltadex.cds.helpers.StorefrontErrorHelper;
import com.zaltadex.store.storefront.client.support.EnhancedHttpResponseException;

public abstract class BaseResultsResponder<RESPONSE> implements ResultsResponder<RESPONSE>
{
	private final Context mContext;
	
	public BaseResultsResponder(Context context)
	{
		super();
		
		mContext = context;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.zaltadex.android.storefront.client.support.ResultsResponder#onFailure(com.zaltadex.store.storefront.client.support.EnhancedHttpResponseException)
	 */
	@Override
	public void onFailure(EnhancedHttpResponseException response)
	{
		StorefrontErrorHelper.showFatal(mContext, response);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.zaltadex.android.storefront.client.support.ResultsResponder#onException(java.lang.Exception)
	 */
	@Override
	public void onException(Exception exception)
	{
		StorefrontErrorHelper.showFatal(mContext, exception);
	}
	
}
