/*
 * Posts a play-count update for one content item under the user rental path and reports whether
 * the server answered 200. Both constructors build the base URL once, from the config's general
 * HTTP scheme plus the sub path. requestPlayCountUpdate works on a copy of that URL for each call,
 * adding the encoded content ID, the count, the store ID and the credentials. It sends the URL
 * through doPOST with a handler that is reused across calls.
 */
package com.zaltadex.store.storefront.client.user;

import com.zaltadex.store.storefront.client.Config;
import com.zaltadex.store.storefront.client.StorefrontConfig;
import com.zaltadex.store.storefront.client.support.AbstractStorefrontResponseHandler;
import com.zaltadex.store.storefront.client.support.BaseClient;
import com.onmobile.apache.http.client.ClientProtocolException;
import com.onmobile.apache.http.client.HttpClient;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

public class PlayCountClient
    extends BaseClient
{
    private String s_urlSubPath = "/user/rental";

    private final String m_url;

    private PlayCountResponseHandler m_playCoountResponseHandler =
                                                                   new PlayCountResponseHandler();

    @Deprecated
    public PlayCountClient(Config config, HttpClient client)
    {
        super(config, client);

        m_url =
                buildBaseURL(getConfig().getGeneralHTTPScheme()).append(
                                                                        s_urlSubPath).toString();
    }

    public PlayCountClient(StorefrontConfig config)
    {
        super(config);

        m_url =
                buildBaseURL(getConfig().getGeneralHTTPScheme()).append(
                                                                        s_urlSubPath).toString();
    }

    /**
     * URLEncoder writes spaces as "+", so they are rewritten to "%20" to suit a path segment. For
     * example, "a b" becomes "/a%20b/playcount". A literal "+" is already "%2B" before the
     * replace, so it is unaffected. licenseSlot is sent as the count value. Because the URL
     * already has "?", store_id and the credentials join with "&".
     */
    public boolean requestPlayCountUpdate(long licenseSlot,
                                          String contentPublicID,
                                          Map<String, String> credentials)
            throws ClientProtocolException, IOException
    {
        final StringBuilder url = new StringBuilder(m_url);
        url.append("/" + URLEncoder.encode(contentPublicID, "UTF-8").replace("+", "%20") + "/playcount");

        url.append("?count=" + licenseSlot);
        url.append("&store_id=").append(getConfig().getStorefrontID());
        getCredentialsAppender().append(url, credentials);

        return doPOST(url.toString(), m_playCoountResponseHandler);
    }

    private class PlayCountResponseHandler
        extends AbstractStorefrontResponseHandler<Boolean>
    {
        /**
         * Only status 200 counts as success. Any other status that reaches this method, such as
         * 201 or 204, gives false, and the body is ignored.
         */
        @Override
        protected Boolean convert(int statusCode, String body)
        {
            if (statusCode == 200)
                return true;
            else
                return false;

        }
    }
}
