/*
 * Gets and caches a short-lived storefront auth token, using credentials from the configured user
 * credential strategy. getUserCredentials checks the cached Token's state. A valid token is
 * returned as is, one past its renewal time is traded in for a new one, and a missing or expired
 * one triggers a fresh credential prompt. When the credential strategy needs the mobile network
 * and the device is on Wi-Fi, the token request waits until a network dialog reports back through
 * a responder and a WaitLock. getUserCredentialsNonBlocking wraps the same blocking flow in an
 * AsyncTask and reports to a responder on the UI thread.
 */
package com.zaltadex.cds.auth;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.JsonParseException;
import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.auth.support.AbstractAuthenticationStrategy;
import com.zaltadex.cds.auth.support.WaitLock;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.helpers.StorefrontErrorHelper;
import com.zaltadex.store.storefront.client.authentication.TokenClient;
import com.zaltadex.store.storefront.client.support.EnhancedHttpResponseException;
import com.zaltadex.store.storefront.dto.authentication.AuthenticationToken;
import com.onmobile.apache.http.client.ClientProtocolException;
import com.onmobile.apache.http.conn.ConnectTimeoutException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.crypto.NoSuchPaddingException;

public class TokenAuthenticationStrategy extends AbstractAuthenticationStrategy {
	
	/**
	 * Outcome recorded by the network dialog responder and read by the thread waiting in
	 * networkChangingAuthentication.
	 */
	private enum Result {
		SUCCESS,
		FAILURE,
		CANCELLED,
	}
	
	private static final String sTag = LogHelper.getLogTag(TokenAuthenticationStrategy.class);
	
	/**
	 * Cached token. It is null until the first successful request, and again after an expiry error
	 * or an unparseable response.
	 */
	private Token mToken;

    /**
     * A single background thread, so non-blocking requests made on Honeycomb and later run one
     * after another instead of overlapping on mToken.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
	
	public TokenAuthenticationStrategy() throws NoSuchAlgorithmException, NoSuchPaddingException {
	}

    @Override
    public Map<String,String> getUserCredentials(Activity activity) throws UserCancelledException, AuthenticationException, UserCredentialException {
    	// A null token counts as INVALID, so the first call always asks the credential strategy.
    	Token.State state = Token.getState(mToken);
    	switch (state) {
    		case VALID:
    			break;
    		// Renewal sends the current token as the credential. If that request fails, the
    		// exception propagates even though the current token has not yet expired.
    		case RENEWAL_SUGGESTED:
    			Map<String,String> creds = new HashMap<String,String>();
    			creds.put("token", mToken.getToken());
    			authenticate(activity, creds);
    			break;
    		case INVALID:
    			// May prompt the user. A cancellation or credential error propagates before any
    			// token request is made.
    			creds = getUserCredentialStrategy().getUserCredentials(activity);
    			authenticate(activity, creds);
    			break;
    		default:
    			throw new UnsupportedOperationException("Unknown state: " + state.name());
    	}
		// mToken is set by this point. VALID already had it, and each other branch either stored a
		// new token through authenticate or threw.
		Map<String,String> creds = new HashMap<String,String>();
		creds.put("token", mToken.getToken());
		return creds;
    }
    
    @Override
    public AsyncTask<?,?,?> getUserCredentialsNonBlocking(Activity activity, AuthenticationResultsResponder responder) {
    	AuthenticationTask authenticationTask = new AuthenticationTask(activity, responder);
        // executeOnExecutor exists only from API 11, so older releases fall back to execute().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	executeOnExecutor(authenticationTask);
        } else {
        	authenticationTask.execute();
        }
        return authenticationTask;
    }

    /**
     * Kept in its own method so the API 11 call carries the TargetApi annotation and is only
     * reached behind the version check.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void executeOnExecutor(AuthenticationTask authenticationTask) {
        authenticationTask.executeOnExecutor(mExecutor);
    }
    
    @Override
    public boolean handleAuthenticationError(String errorMessage) {
    	boolean handled = false;
    	if (errorMessage.equals("AUTHENTICATION_TOKEN_EXPIRED")) {
    		mToken = null;
    		handled = true;
    	}
		return handled;
    }
    
    private void authenticate(Activity activity, Map<String,String> creds) throws AuthenticationException, UserCancelledException {
    	// When the device is on Wi-Fi and the strategy needs the mobile network, the request goes
    	// through the network dialog. Otherwise it goes straight out.
    	if (getUserCredentialStrategy().requiresMobileNetwork()) {
			if (getApplication().usingWifi()) {
				networkChangingAuthentication(activity, creds);
				return;
			}
    	}
		authenticate(creds);
    }
    
    private void authenticate(Map<String,String> creds) throws AuthenticationException {
    	TokenClient tokenClient;
		try {
			// A new client is built for each request, and its crypto setup exceptions are wrapped
			// just like request failures.
			tokenClient = new TokenClient(Configuration.getStorefrontAuthTokenConfig(), Configuration.getHttpClient());
		} catch (NoSuchAlgorithmException e) {
			throw new AuthenticationException(e);
		} catch (NoSuchPaddingException e) {
			throw new AuthenticationException(e);
		}
		try {
			AuthenticationToken authenticationToken = tokenClient.requestNewAuthenticationToken(creds);
			mToken = new Token(authenticationToken);
			Log.d(sTag, "Token recieved");
			return ;
		} catch (ConnectTimeoutException e) {
			throw new AuthenticationException(e);
		} catch (EnhancedHttpResponseException e) {
			// Server error responses are turned into readable text from app resources, and that
			// text becomes the exception message.
			String errorText = StorefrontErrorHelper.getErrorText(e, getApplication().getResources());
			Log.e(sTag, errorText);
			throw new AuthenticationException(errorText, e);
		} catch (ClientProtocolException e) {
			throw new AuthenticationException(e);
		} catch (JsonParseException e) {
			// Only a malformed response discards the cached token. Other failures leave any
			// previous token in place.
			mToken = null;
			throw new AuthenticationException(e);
		} catch (IOException e) {
			throw new AuthenticationException(e);
		} catch (com.zaltadex.store.storefront.client.authentication.AuthenticationException e) {
			throw new AuthenticationException(e);
		}
    }

	/**
	 * Blocks the calling thread until the dialog reports, so it must run off the UI thread. Called
	 * there, the dialog could never be answered while await holds the thread.
	 */
	private void networkChangingAuthentication(final Activity activity, final Map<String,String> creds) throws UserCancelledException, AuthenticationException {
		final WaitLock lock = new WaitLock();
		final MyNetworkDialogResultResponder responder = new MyNetworkDialogResultResponder(lock);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Dialog dialog = new NetworkDialog((LwmMusicStoreApp) activity.getApplication(), activity, responder);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						responder.cancelled();
					}
				});
				dialog.setOwnerActivity(activity);
				dialog.show();
			}
		});
		try {
			// Released by the responder's success, failure or cancelled callback.
			lock.await();
		} catch (InterruptedException e) {
			throw new AuthenticationException(e);
		}
		if( responder.mResult == null) {
			throw new AuthenticationException("No network result");
		}
		switch (responder.mResult) {
			case SUCCESS:
				// Starts as failure, so any throwable not caught below, such as an Error, still
				// reports failure to the dialog.
				int what = UserCredentialStrategy.TOKEN_MESSAGE_FAILURE;
				try {
					authenticate(creds);
					what = UserCredentialStrategy.TOKEN_MESSAGE_SUCCESS;
				} catch (AuthenticationException e) {
					what = UserCredentialStrategy.TOKEN_MESSAGE_FAILURE;
					throw e;
				} catch (RuntimeException e) {
					what = UserCredentialStrategy.TOKEN_MESSAGE_FAILURE;
					throw e;
				} finally {
					// The finally block sends the outcome to the dialog's handler whether or not
					// the request threw. The lock travels as the message object so the handler can
					// release it. On failure the exception propagates after this, so the second
					// wait below happens only on success.
					if (responder.mHandler != null) {
						// Re-arms the lock that success() cleared, so the second await waits for
						// the handler.
						lock.setWait();
						final Message message = responder.mHandler.obtainMessage(what, lock);
						responder.mHandler.sendMessage(message);
					}
				}
				// Wait for the dialog's handler to finish with the success message
				try {
					lock.await();
					return ;
				} catch (InterruptedException e) {
					throw new AuthenticationException(e);
				}
			case FAILURE:
				throw new AuthenticationException("Could not switch network");
			case CANCELLED:
				throw new UserCancelledException("User cancelled network change");
		}
		throw new AuthenticationException("Result: " + responder.mResult);
		
	}
    
    /**
     * Snapshot of one server token with its renewal advisory time and hard expiry time.
     */
    public static class Token {
        private final Date mApproachExpiryDate;
        private final Date mExpiryDate;
        private final String mToken;
        private Token(AuthenticationToken authenticationToken) {
			this.mToken = authenticationToken.getToken();
			this.mApproachExpiryDate = authenticationToken.getRenewDate();
			this.mExpiryDate = authenticationToken.getExpiryDate();
		}
        public boolean isValid() {
        	// The comparison is strict, so at the exact expiry instant the token is already
        	// invalid.
        	return new Date().before(mExpiryDate);
        }
        public boolean isAfterRenewalAdvisory() {
        	// Without a renewal time the token never suggests renewal and stays VALID until
        	// expiry.
        	if (mApproachExpiryDate == null) {
        		return false;
        	}
        	return new Date().after(mApproachExpiryDate);
        }
        public String getToken() {
			return mToken;
		}
		public enum State {VALID, RENEWAL_SUGGESTED, INVALID};
        public State getState() {
        	// Example: with renew time 100 and expiry 200, the state is VALID at 50,
        	// RENEWAL_SUGGESTED at 150, and INVALID at 200 or later regardless of the renew time.
        	return isValid() ? (isAfterRenewalAdvisory() ? State.RENEWAL_SUGGESTED : State.VALID) : State.INVALID;
		}
        public static State getState(Token token) {
        	return token != null ? token.getState() : State.INVALID;
        }
    }
    
    /**
     * Bridges dialog callbacks to the waiting thread. Each method stores the result before
     * clearing the lock, so the waiter finds it set on wake-up.
     */
    private final class MyNetworkDialogResultResponder implements NetworkDialog.NetworkDialogResultResponder {

		private final WaitLock mLock;
		public Result mResult;
		/**
		 * Supplied only on success, and used to post the token outcome back to the dialog.
		 */
		public Handler mHandler;

		private MyNetworkDialogResultResponder(WaitLock lock) {
			mLock = lock;
		}

		@Override
		public void success(Handler handler) {
			mResult = Result.SUCCESS;
			this.mHandler = handler;
			mLock.clearWait();
		}

		@Override
		public void failure() {
			mResult = Result.FAILURE;
			mLock.clearWait();
		}

		@Override
		public void cancelled() {
			mResult = Result.CANCELLED;
			mLock.clearWait();
		}

	}
    
	private class AuthenticationTask extends AsyncTask<Void,Void,AuthenticationResults> {

		private final AuthenticationResultsResponder mResponder;
		private Exception mException;
		private final Activity mActivity;

		private AuthenticationTask(Activity activity, AuthenticationResultsResponder responder) {
			mActivity = activity;
			mResponder = responder;
		}

		@Override
		protected AuthenticationResults doInBackground(Void... params) {
			AuthenticationResults results = new AuthenticationResults();
			try {
				results.mUserCredentials = getUserCredentials(mActivity);
			} catch (UserCancelledException e) {
				// No user credentials returned
			} catch (Exception e) {
				// Any other exception, checked or runtime, is kept for the failure callback.
				Log.e(sTag, "auth error", e);
				this.mException = e;
			}
			return results;
		}
		
		@Override
		protected void onPostExecute(AuthenticationResults result) {
			super.onPostExecute(result);
			if (result.mUserCredentials != null) {
				mResponder.authenticationSuccess(result.mUserCredentials);
			} else if (mException == null) {
				mResponder.authenticationCancelled();
			} else {
				mResponder.authenticationFailure(mException);
			}
		}
	}

	private class AuthenticationResults {
		public Map<String, String> mUserCredentials;
	}
	
}
