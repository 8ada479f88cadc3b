/*
 * Fetches a user's purchase history over GET in two shapes: the locker history as a Purchase array
 * and the full purchase history as one PurchaseHistory object. Both methods build the same query,
 * store_id followed by the credentials, as a list of name-value pairs. That list is form-encoded
 * in UTF-8 after "?". The methods differ only in the sub path and in the handler that parses the
 * JSON body. Each handler is created once per client and reused on every call.
 */
package com.zaltadex.store.storefront.client.user;

import com.zaltadex.store.storefront.client.Config;
import com.zaltadex.store.storefront.client.StorefrontConfig;
import com.zaltadex.store.storefront.client.support.AbstractStorefrontResponseHandler;
import com.zaltadex.store.storefront.client.support.BaseClient;
import com.zaltadex.store.storefront.client.support.EnhancedNameValuePair;
import com.zaltadex.store.storefront.dto.GsonFactory;
import com.zaltadex.store.storefront.dto.purchase.Purchase;
import com.zaltadex.store.storefront.dto.purchase.PurchaseHistory;
import com.onmobile.apache.http.NameValuePair;
import com.onmobile.apache.http.client.ClientProtocolException;
import com.onmobile.apache.http.client.HttpClient;
import com.onmobile.apache.http.client.utils.URLEncodedUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PurchaseHistoryClient
    extends BaseClient
{
    /**
     * Path used by requestPurchaseHistory for the Purchase array.
     */
    private static final String s_urlSubPath = "/user/locker/history";

    /**
     * Path used by requestFullPurchaseHistory for the PurchaseHistory object.
     */
    private static final String s_urlFullSubPath = "/user/purchase/history";

    private PurchaseHistoryResponseHandler m_PurchaseHistoryResponseHandler =
                                                                              new PurchaseHistoryResponseHandler();

    private FullPurchaseHistoryResponseHandler m_FullPurchaseHistoryResponseHandler =
                                                                                      new FullPurchaseHistoryResponseHandler();

    @Deprecated
    public PurchaseHistoryClient(Config config, HttpClient client)
    {
        super(config, client);
    }

    public PurchaseHistoryClient(StorefrontConfig config)
    {
        super(config);
    }

    /**
     * The query is built as a list rather than a string, so URLEncodedUtils.format encodes every
     * name and value and joins them with "&". store_id comes first because it is added to the list
     * before the credentials appender runs. The scheme is read from the config on each call, since
     * this class keeps no cached URL.
     */
    public Purchase[] requestPurchaseHistory(Map<String, String> credentials)
            throws ClientProtocolException, IOException
    {
        final StringBuilder url =
                                  new StringBuilder(
                                                    buildBaseURL(getConfig().getGeneralHTTPScheme())
                                                            .append(s_urlSubPath).toString());
        url.append("?");

        List<NameValuePair> query = new ArrayList<NameValuePair>();
        query.add(new EnhancedNameValuePair("store_id",
                                            getConfig().getStorefrontID()));

        getCredentialsAppender().append(query, credentials);

        url.append(URLEncodedUtils.format(query, "UTF-8"));

        return doGET(url.toString(), m_PurchaseHistoryResponseHandler);
    }

    /**
     * Builds the same query as requestPurchaseHistory under the full-history path. A change to the
     * parameters of one method usually needs the same change in the other.
     */
    public PurchaseHistory requestFullPurchaseHistory(Map<String, String> credentials)
            throws ClientProtocolException, IOException
    {
        final StringBuilder url =
                                  new StringBuilder(
                                                    buildBaseURL(getConfig().getGeneralHTTPScheme())
                                                            .append(s_urlFullSubPath).toString());
        url.append("?");

        List<NameValuePair> query = new ArrayList<NameValuePair>();
        query.add(new EnhancedNameValuePair("store_id",
                                            getConfig().getStorefrontID()));

        getCredentialsAppender().append(query, credentials);

        url.append(URLEncodedUtils.format(query, "UTF-8"));

        return doGET(url.toString(), m_FullPurchaseHistoryResponseHandler);
    }

    private class PurchaseHistoryResponseHandler
        extends AbstractStorefrontResponseHandler<Purchase[]>
    {
        /**
         * The status is ignored and the body is parsed as a JSON array. An empty body makes Gson
         * return null rather than an empty array, since this handler has no 204 case.
         */
        @Override
        protected Purchase[] convert(int status, String body)
        {
            return GsonFactory.getGson().fromJson(body, Purchase[].class);
        }
    }

    private class FullPurchaseHistoryResponseHandler
        extends AbstractStorefrontResponseHandler<PurchaseHistory>
    {
        @Override
        protected PurchaseHistory convert(int status, String body)
        {
            // Parses the whole body into one PurchaseHistory; the status is ignored here as well.
            return GsonFactory.getGson().fromJson(body, PurchaseHistory.class);
        }
    }
}
