package com.zaltadex.cds.auth;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.Map;

/**
 * Collects authentication credentials before a server request is made.
 * 
 */

public interface AuthenticationStrategy {
    /**
     * Collect the Authentication Credentials from the user.
     * 
     * @return Returns Authentication Key/Value Pairs.
     * @throws AuthenticationException Any Authentication Exception.
     */
    public Map<String, String> getUserCredentials(Activity invokingActivity)
            throws UserCancelledException, AuthenticationException, UserCredentialException;

    public Map<String, String> getUserCredentials() throws UserCancelledException,
            AuthenticationException, UserCredentialException;

    public void setUserCredentialStrategy(UserCredentialStrategy userCredentialStrategy);

    public boolean handleAuthenticationError(String errorCode);

    public AsyncTask<?, ?, ?> getUserCredentialsNonBlocking(Activity callerActivity,
            AuthenticationResultsResponder authenticationResultsResponder);

    public interface AuthenticationResultsResponder {
        public void authenticationSuccess(Map<String, String> credentialKeyValues);

        public void authenticationFailure(Exception exception);

        public void authenticationCancelled();
    }
}
