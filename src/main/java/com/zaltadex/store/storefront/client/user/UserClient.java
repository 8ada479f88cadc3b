package com.zaltadex.store.storefront.client.user;

import com.zaltadex.store.storefront.client.Config;
import com.zaltadex.store.storefront.client.StorefrontConfig;
import com.zaltadex.store.storefront.client.support.AbstractStorefrontResponseHandler;
import com.zaltadex.store.storefront.client.support.BaseClient;
import com.zaltadex.store.storefront.dto.GsonFactory;
import com.zaltadex.store.storefront.dto.user.User;
import com.onmobile.apache.http.client.ClientProtocolException;
import com.onmobile.apache.http.client.HttpClient;

import java.io.IOException;
import java.util.Map;

/**
 * Client to communicate with the storefront to retrieve user data.
 */

public class UserClient extends BaseClient {

    private static final String s_urlSubPath = "/user";
    
    private UserResponseHandler m_responseHandler = new UserResponseHandler();
    private final String m_url;

    /**
     * Creates an instance which will communicate with the storefront as
     * described by the given {@link Config}.
     * 
     * @param config
     *            A non-null {@link Config}.
     * @deprecated Migrate to new class.
     */
    @Deprecated
    public UserClient(Config config, HttpClient httpClient) {
        super(config, httpClient);
        // Built once here, so the scheme is fixed when the client is created. Later config changes
        // do not reach m_url.
        m_url = buildBaseURL();
    }
    
    public UserClient(StorefrontConfig config) {
        super(config);
        m_url = buildBaseURL();
    }
    
    private String buildBaseURL() {
        return buildBaseURL(getConfig().getGeneralHTTPScheme()).append(s_urlSubPath).toString();
    }

    /**
     * Allows retrieval of the users details from the storefront.
     * 
     * @param userCredentials
     *            The credentials appended to the request URL by the
     *            credentials appender.
     * @return The users details.
     * @throws ClientProtocolException
     *             Unexpected response.
     * @throws IOException
     *             An I/O error.
     */
    public User requestUserData(final Map<String, String> userCredentials) throws ClientProtocolException, IOException {
        // A new builder on each call, so the cached base URL is never altered.
        StringBuilder url = new StringBuilder(m_url);
        // STORE_ID is added to the url not the entity
        url.append("?");
        url.append("store_id");
        url.append("=");
        url.append(getConfig().getStorefrontID());

        // The query was already opened with "?", so store_id is always the first parameter and the
        // credentials follow it, e.g. base + "/user?store_id=12" then the credentials.
        getCredentialsAppender().append(url, userCredentials);
        
        return doGET(url.toString(), m_responseHandler);
    }

    private class UserResponseHandler extends AbstractStorefrontResponseHandler<User> {

        @Override
        protected User convert(int statusCode, String entity) {
            // The status code is not consulted; any body that reaches here is parsed as a User.
            return GsonFactory.getGson().fromJson(entity, User.class);
        }
    }
}
