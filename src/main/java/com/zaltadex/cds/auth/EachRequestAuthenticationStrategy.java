/*
 * Fetches credentials from the configured user credential strategy on every call, with no caching.
 * It turns that strategy's callback results into authentication results.
 */
package com.zaltadex.cds.auth;

import android.app.Activity;
import android.os.AsyncTask;

import com.zaltadex.cds.auth.support.AbstractAuthenticationStrategy;

import java.util.Map;

/**
 * This strategy collects user authentication credentials on every request.
 * 
 */

public class EachRequestAuthenticationStrategy extends AbstractAuthenticationStrategy {

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, String> getUserCredentials(Activity invokingActivity)
            throws UserCancelledException, AuthenticationException, UserCredentialException {
        return getUserCredentialStrategy().getUserCredentials(invokingActivity);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AsyncTask<?, ?, ?> getUserCredentialsNonBlocking(
            Activity callerActivity,
            final AuthenticationResultsResponder authenticationResultsResponder) {
        // Adapts the callbacks: retrieved credentials become authenticationSuccess, and runtime
        // errors become authenticationFailure.
        getUserCredentialStrategy().getUserCredentialsNonBlocking(
                callerActivity,
                new UserCredentialStrategy.UserCredentialResultsResponder() {

                    @Override
                    public void userCredentialsRetrieved(Map<String, String> credentialKeyValues) {
                        authenticationResultsResponder.authenticationSuccess(credentialKeyValues);
                    }

                    @Override
                    public void userCredentialFailure(RuntimeException runtimeException) {
                        authenticationResultsResponder.authenticationFailure(runtimeException);
                    }

                    /**{@inheritDoc}*/
                    @Override
                    public void userCredentialFailure(
                            UserCredentialException userCredentialChainException) {
                        // A UserCancelledException is reported as a cancel, not a failure, so
                        // callers can tell a user abort from an error.
                        if (userCredentialChainException instanceof UserCancelledException) {
                            authenticationResultsResponder.authenticationCancelled();
                        } else {
                            authenticationResultsResponder
                                    .authenticationFailure(userCredentialChainException);
                        }
                    }

                });
        // No AsyncTask is returned, so callers get results only through the responder and cannot
        // cancel the work through this return value.
        return null;
    }
}
