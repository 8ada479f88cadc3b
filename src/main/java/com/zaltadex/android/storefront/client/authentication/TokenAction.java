/*
 * Wraps a TokenClient built from the given configuration and HTTP client, and offers a blocking
 * token request plus a non-blocking variant. The blocking method calls the client directly on the
 * caller's thread. The non-blocking one packs the credentials and responder into a fresh
 * RequestAuthenticationTokenTask and starts it, and that task later makes the same client call
 * from its doBackgroundRequest. Both paths share the single TokenClient held by this object.
 */
package com.zaltadex.android.storefront.client.authentication;

import com.zaltadex.android.storefront.client.support.ResultsResponder;
import com.zaltadex.android.storefront.client.support.StorefrontResponseAsyncTask;
import com.zaltadex.store.storefront.client.Config;
import com.zaltadex.store.storefront.client.authentication.AuthenticationException;
import com.zaltadex.store.storefront.client.authentication.TokenClient;
import com.zaltadex.store.storefront.dto.authentication.AuthenticationToken;
import com.onmobile.apache.http.client.ClientProtocolException;
import com.onmobile.apache.http.client.HttpClient;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

public class TokenAction {

    private TokenClient m_tokenClient;

    /**
     * The two crypto exceptions are declared here, so any caller constructing a TokenAction has to
     * handle or rethrow them.
     */
    public TokenAction(Config configuration, HttpClient httpClient)
            throws NoSuchAlgorithmException, NoSuchPaddingException  {

        m_tokenClient = new TokenClient(configuration, httpClient);
    }

    public AuthenticationToken requestNewAuthenticationToken(Map<String, String> userCredentials)
            throws ClientProtocolException, IOException, AuthenticationException {

        return m_tokenClient.requestNewAuthenticationToken(userCredentials);
    }

    /**
     * A non-blocking version of {@link #requestNewAuthenticationToken}. This method should always be called from
     * the UI thread to correctly marshal the method callbacks.
     *
     * @param responder Callbacks for resource loading
     * @throws IOException If error occurs between client and service
     * @throws ClientProtocolException HTTP communication related error when attempting to request the resource
     */
    public void requestNewAuthenticationTokenNonBlocking(
            Map<String, String> userCredentials,
            ResultsResponder<AuthenticationToken> responder) throws ClientProtocolException, IOException {

        // A new task is built on every call, so several token requests can be in flight at once,
        // each with its own responder.
        RequestAuthenticationTokenTask authenticationTask = new RequestAuthenticationTokenTask(
                userCredentials,
                responder);
        authenticationTask.execute();
    }

    /**
     * A non-static inner class, so doBackgroundRequest can reach m_tokenClient of the enclosing
     * TokenAction.
     */
    private class RequestAuthenticationTokenTask
            extends StorefrontResponseAsyncTask<AuthenticationToken> {

        /**
         * Holds the caller's map reference, not a copy, so changes made to that map before the
         * request runs are seen by it.
         */
        private Map<String, String> mUserCredentials;

        private RequestAuthenticationTokenTask(
                Map<String, String> userCredentials,
                ResultsResponder<AuthenticationToken> responder) {
            super(responder);
            mUserCredentials = userCredentials;
        }

        @Override
        protected AuthenticationToken doBackgroundRequest(Void... params) throws Exception {

            return m_tokenClient.requestNewAuthenticationToken(mUserCredentials);
        }
    }
}
