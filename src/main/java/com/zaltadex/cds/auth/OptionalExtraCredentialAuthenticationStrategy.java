package com.zaltadex.cds.auth;

import android.app.Activity;
import android.os.AsyncTask;

import com.zaltadex.cds.configuration.Configuration;

import java.util.Map;

/**
 * An {@link AuthenticationStrategy} that allows some other optional credential to be mixed in to the user credentials as
 * they're retrieved.
 */
public class OptionalExtraCredentialAuthenticationStrategy implements AuthenticationStrategy {
    /** The credential name to set */
    private final String mOptionalCredentialName;
    /** The main authentication strategy */
    private final AuthenticationStrategy mMainAuthenticationStrategy;

    /** The current optional credential value, null if none */
    private String mOptionalCredentialValue;

    /** The number of times, if any, we have retries the optional value left */
    private int mTriesRemaining;

    /** The timestamp that the optional credential will no longer be valid */
    private long mTimestamp;

    /**
     * Creates a new OptionalExtraCredentialAuthenticationStrategy
     * @param mainAuthenticationStrategy The main AuthenticationStrategy
     * @param optionalCredentialName The name of the optional credential
     */
    public OptionalExtraCredentialAuthenticationStrategy(AuthenticationStrategy mainAuthenticationStrategy, String optionalCredentialName) {
        mMainAuthenticationStrategy = mainAuthenticationStrategy;
        mOptionalCredentialName = optionalCredentialName;
    }

    /**
     * @see com.zaltadex.cds.auth.AuthenticationStrategy#getUserCredentials(android.app.Activity)
     */
    @Override
    public Map<String, String> getUserCredentials(Activity callingActivity) throws UserCancelledException, AuthenticationException, UserCredentialException {
        // The map returned by the main strategy is modified in place, so it must be mutable.
        final Map<String, String> userCredentials = mMainAuthenticationStrategy.getUserCredentials(callingActivity);
        final String optionalCredentialValue = getOptionalCredentialValue();
        if (optionalCredentialValue != null) {
            userCredentials.put(mOptionalCredentialName, optionalCredentialValue);
        }
        return userCredentials;
    }

    /**
     * @see com.zaltadex.cds.auth.AuthenticationStrategy#getUserCredentials()
     */
    public Map<String, String> getUserCredentials() throws UserCancelledException, AuthenticationException, UserCredentialException {
        // This variant neither adds the optional credential nor uses up one of its tries.
        return mMainAuthenticationStrategy.getUserCredentials();
    }

    /**
     * @see com.zaltadex.cds.auth.AuthenticationStrategy#getUserCredentialsNonBlocking(android.app.Activity, com.zaltadex.cds.auth.AuthenticationStrategy.AuthenticationResultsResponder)
     */
    @Override
    public AsyncTask<?, ?, ?> getUserCredentialsNonBlocking(final Activity callingActivity, final AuthenticationResultsResponder responder) {
        return mMainAuthenticationStrategy.getUserCredentialsNonBlocking(callingActivity, new AuthenticationResultsResponder() {
            @Override
            public void authenticationSuccess(Map<String, String> credentials) {
                // The value is read when authentication succeeds, not when the request starts, so
                // a slow request counts against the expiry and the try count.
                final String optionalCredentialValue = getOptionalCredentialValue();
                if (optionalCredentialValue != null) {
                    credentials.put(mOptionalCredentialName, optionalCredentialValue);
                }
                responder.authenticationSuccess(credentials);
            }

            @Override
            public void authenticationCancelled() {
                responder.authenticationCancelled();
            }

            @Override
            public void authenticationFailure(Exception e) {
                responder.authenticationFailure(e);
            }

        });
    }

    /**
     * @see com.zaltadex.cds.auth.AuthenticationStrategy#setUserCredentialStrategy(com.zaltadex.cds.auth.AuthenticationStrategy.UserCredentialStrategy)
     */
    @Override
    public void setUserCredentialStrategy(UserCredentialStrategy userCredentialStrategy) {
        mMainAuthenticationStrategy.setUserCredentialStrategy(userCredentialStrategy);
    }

    /**
     * @see com.zaltadex.cds.auth.AuthenticationStrategy#handleAuthenticationError(java.lang.String)
     */
    public boolean handleAuthenticationError(String message) {
        return mMainAuthenticationStrategy.handleAuthenticationError(message);
    }

    /**
     * @return the optional credential to use if there is one known or valid, null if not.
     */
    public synchronized String getOptionalCredentialValue() {
        // Each read uses up one try, even one that returns null. After a set, three reads return
        // the value and the fourth returns null. Before any set, mTimestamp is 0, so reads return
        // null.
        if (mTimestamp < System.currentTimeMillis() || mTriesRemaining <= 0) {
            mOptionalCredentialValue = null;
        }
        mTriesRemaining--;
        return mOptionalCredentialValue;
    }

    /**
     * Sets the optional credential value to use
     * @param optionalCredentialValue The value to use
     */
    public synchronized void setOptionalCredentialValue(String optionalCredentialValue) {
        this.mOptionalCredentialValue = optionalCredentialValue;
        mTriesRemaining = 3;
        // The value stays valid for three socket timeouts, added as milliseconds. For example, a
        // timeout of 20000 keeps it valid for 60000 ms after this call.
        mTimestamp = System.currentTimeMillis() + (Configuration.getSocketTimeout() * mTriesRemaining);
    }

    /**
     * Clears the optional credential value
     */
    public synchronized void clearOptionalCredentialValue() {
        this.mOptionalCredentialValue = null;
        // Setting the tries to 0 keeps later reads null regardless of the expiry time.
        mTriesRemaining = 0;
    }


}
