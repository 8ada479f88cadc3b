/*
 * Executes a credentialed storefront request using credentials from the application's
 * authentication strategy, and recovers from authentication failures. When the server answers with
 * an EnhancedHttpResponseException, the error is logged. For an expired token or an authentication
 * error, the strategy is asked to handle it, and if it succeeds the whole request runs again with
 * newly fetched credentials. All other server errors, and those the strategy declines, are
 * rethrown; other exceptions pass straight to the caller.
 */
package com.zaltadex.cds.storefront;

import android.app.Activity;
import android.util.Log;

import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.auth.AuthenticationException;
import com.zaltadex.cds.auth.UserCancelledException;
import com.zaltadex.cds.auth.UserCredentialException;
import com.zaltadex.store.storefront.client.support.AbstractCredentialedRequest;
import com.zaltadex.store.storefront.client.support.EnhancedHttpResponseException;
import com.zaltadex.store.storefront.dto.ErrorCode;
import com.zaltadex.store.storefront.dto.ErrorResponse;
import com.onmobile.apache.http.client.ClientProtocolException;

import java.io.IOException;
import java.util.Map;

public abstract class AuthenticatedStorefrontRequestRunner
{
	private static final String sTag = AuthenticatedStorefrontRequestRunner.class.getSimpleName();
	
	@SuppressWarnings("fallthrough")
	public static <D> D run(AbstractCredentialedRequest<? extends D, ? extends AbstractCredentialedRequest<D, ?>> request, LwmMusicStoreApp application)
			throws ClientProtocolException, IOException, UserCancelledException, AuthenticationException, UserCredentialException
	{
		try
		{
			// Credentials are fetched again on every attempt, so a retry picks up whatever
			// handleAuthenticationError changed.
			Map<String, String> credentialMap = application.getAuthenticationStrategy().getUserCredentials();
			return request.execute(credentialMap);
		}
		catch (EnhancedHttpResponseException e)
		{
			// handle authentication token issues
			ErrorResponse errorResponse = e.getErrorResponse();
			ErrorCode code = errorResponse.getCode();
			
			// The string concatenation lets a null code print as "null" instead of failing before
			// the null check below.
			Log.e(sTag, "" + code + ": " + errorResponse.getSummary() + "; " + errorResponse.getDescription(), e);
			
			if (code != null)
			{
				switch (code)
				{
					case AUTHENTICATION_TOKEN_EXPIRED:
					case AUTHENTICATION_ERROR:
						// Each true result starts another full attempt. A false result falls
						// through to default and rethrows the original exception.
						if (application.getAuthenticationStrategy().handleAuthenticationError(code.name())) return run(request, application);
					
					default:
						// rethrow error, it will be handled downstream
						throw e;
				}
			}
			else
				Log.w(sTag, "Error code returned by server was null.");
			
			// Reached only when the server sent no error code.
			throw e;
		}
	}
	
	/**
	 * Takes the application from the activity and delegates to the three-argument overload.
	 */
	public static <D> D run(AbstractCredentialedRequest<? extends D, ? extends AbstractCredentialedRequest<D, ?>> request, AbstractActivity activity)
			throws ClientProtocolException, IOException, UserCancelledException, AuthenticationException, UserCredentialException
	{
		return run(request, activity, activity.getLwmApplication());
	}
	
	@SuppressWarnings("fallthrough")
	public static <D> D run(AbstractCredentialedRequest<? extends D, ? extends AbstractCredentialedRequest<D, ?>> request, Activity activity, LwmMusicStoreApp application)
			throws ClientProtocolException, IOException, UserCancelledException, AuthenticationException, UserCredentialException
	{
		try
		{
			// Credentials are fetched with the activity here, but the retry below goes through the
			// application-only overload, which fetches them without it.
			Map<String, String> credentialMap = application.getAuthenticationStrategy().getUserCredentials(activity);
			return request.execute(credentialMap);
		}
		catch (EnhancedHttpResponseException e)
		{
			// handle authentication token issues
			ErrorResponse errorResponse = e.getErrorResponse();
			ErrorCode code = errorResponse.getCode();
			
			Log.e(sTag, "" + code + ": " + errorResponse.getSummary() + "; " + errorResponse.getDescription(), e);
			
			if (code != null)
			{
				switch (code)
				{
					case AUTHENTICATION_TOKEN_EXPIRED:
					case AUTHENTICATION_ERROR:
						if (application.getAuthenticationStrategy().handleAuthenticationError(code.name()))
							return run(request, application);
						
					default:
						// rethrow error, it will be handled downstream
						throw e;
				}
			}
			else
				Log.w(sTag, "Error code returned by server was null.");
			
			throw e;
		}
	}
}
