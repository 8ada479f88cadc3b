/*
 * Contract for collecting credentials, either blocking or through a responder callback, and for
 * saying whether the mobile network is needed. TokenAuthenticationStrategy sends
 * TOKEN_MESSAGE_FAILURE and TOKEN_MESSAGE_SUCCESS as the what of a handler Message after a token
 * request.
 */
package com.zaltadex.cds.auth;

import android.app.Activity;

import java.util.Map;

public interface UserCredentialStrategy {
	
	public int TOKEN_MESSAGE_FAILURE = 0;
	public int TOKEN_MESSAGE_SUCCESS = 1;
	public int TOKEN_MESSAGE_CANCEL = 2;
	public int TOKEN_MESSAGE_FAILURE_GPRS = -1;
	
    public Map<String,String> getUserCredentials(Activity activity) throws UserCredentialException;
	public void getUserCredentialsNonBlocking(Activity activity, UserCredentialResultsResponder responder);
	/**
	 * If true, TokenAuthenticationStrategy routes the token request through the network dialog
	 * when the device is on Wi-Fi.
	 */
	public boolean requiresMobileNetwork();

    public interface UserCredentialResultsResponder {
        public void userCredentialsRetrieved(Map<String, String> userCredentials);

		public void userCredentialFailure(UserCredentialException e);

        public void userCredentialFailure(RuntimeException runtimeException);
    }

}
