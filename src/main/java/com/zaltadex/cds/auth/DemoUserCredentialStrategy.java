/*
 * Wraps another credential strategy and adds the configured demo token under demo_token to
 * whatever credentials it returns, on both the blocking and the callback path. Failures and the
 * mobile-network requirement pass through from the wrapped strategy unchanged.
 */
package com.zaltadex.cds.auth;

import android.app.Activity;

import com.zaltadex.cds.configuration.Configuration;

import java.util.Map;

/**
 * This is used for demo users. It adds the configured demo token to the credentials of the
 * wrapped strategy.
 * 
 */
public class DemoUserCredentialStrategy implements UserCredentialStrategy {

    private static final String DEMO_TOKEN_PARAMETER_NAME = "demo_token";
    private UserCredentialStrategy m_credentialStrategy;

    public DemoUserCredentialStrategy(UserCredentialStrategy credentialStrategy) {
        super();
        m_credentialStrategy = credentialStrategy;
    }

    @Override
    public Map<String, String> getUserCredentials(Activity invokingActivity)
            throws UserCredentialException {
        Map<String, String> demoUserParameterMap = m_credentialStrategy.getUserCredentials(invokingActivity);
        // Writes into the map returned by the wrapped strategy, so that map must be mutable; an
        // existing demo_token entry is replaced.
        demoUserParameterMap.put(DEMO_TOKEN_PARAMETER_NAME, Configuration.demo_token);
        return demoUserParameterMap;
    }

    @Override
    public void getUserCredentialsNonBlocking(Activity callerActivity,
            UserCredentialResultsResponder userCredentialResultsResponder) {

        // The wrapping responder adds the token before forwarding success to the caller's
        // responder.
        m_credentialStrategy.getUserCredentialsNonBlocking(
                callerActivity,
                new WrappingUserCredentialResultsResponder(userCredentialResultsResponder));
    }

    private class WrappingUserCredentialResultsResponder implements UserCredentialResultsResponder {

        UserCredentialResultsResponder m_wrappedResponder;

        private WrappingUserCredentialResultsResponder(
                UserCredentialResultsResponder userCredentialResultsResponder) {
            super();
            m_wrappedResponder = userCredentialResultsResponder;
        }

        @Override
        public void userCredentialsRetrieved(Map<String, String> credentialsKeyValues) {
            // Mutates the map supplied by the wrapped strategy before passing that same map on.
            credentialsKeyValues.put(DEMO_TOKEN_PARAMETER_NAME, Configuration.demo_token);
            m_wrappedResponder.userCredentialsRetrieved(credentialsKeyValues);
        }

        @Override
        public void userCredentialFailure(
                UserCredentialException userCredentialChainException) {
            // Failures reach the caller unchanged, with no token involved.
            m_wrappedResponder.userCredentialFailure(userCredentialChainException);
        }

        @Override
        public void userCredentialFailure(RuntimeException runtimeException) {
            m_wrappedResponder.userCredentialFailure(runtimeException);
        }

    }
    @Override
    public boolean requiresMobileNetwork() {
        return m_credentialStrategy.requiresMobileNetwork();
    }
}
