/*
 * Reads a user's rental locker over GET, either as a list of every item or as one item by its
 * public ID. The base URL, ending in "/user/rental/", is computed once in either constructor. Each
 * call copies it, adds an optional escaped ID segment, then store_id and the credentials. The body
 * is parsed with one of two handlers created once per client.
 */
package com.zaltadex.store.storefront.client.user;

import com.google.gdata.util.common.base.CharEscapers;
import com.google.gdata.util.common.base.Escaper;
import com.zaltadex.store.storefront.client.Config;
import com.zaltadex.store.storefront.client.StorefrontConfig;
import com.zaltadex.store.storefront.client.support.AbstractStorefrontResponseHandler;
import com.zaltadex.store.storefront.client.support.BaseClient;
import com.zaltadex.store.storefront.dto.GsonFactory;
import com.zaltadex.store.storefront.dto.user.RentalLockerItem;
import com.onmobile.apache.http.client.ClientProtocolException;
import com.onmobile.apache.http.client.HttpClient;

import java.io.IOException;
import java.util.Map;

public class RentalLockerItemClient
    extends BaseClient
{
    /**
     * The trailing "/" lets a public ID follow directly, and makes the list URL end in "/" before
     * its "?".
     */
    private static final String s_urlSubPath = "/user/rental/";

    /**
     * Escapes a public ID as a path segment, so spaces and reserved characters do not change the
     * URL's structure.
     */
    private Escaper m_uriPathEscaper = CharEscapers.uriPathEscaper();

    private final String m_url;

    private SingleResponseHandler m_singleResponseHandler =
                                                            new SingleResponseHandler();

    private CollectionResponseHandler m_collectionResponseHandler =
                                                                    new CollectionResponseHandler();

    @Deprecated
    public RentalLockerItemClient(Config config, HttpClient client)
    {
        super(config, client);

        m_url =
                buildBaseURL(getConfig().getGeneralHTTPScheme()).append(
                                                                        s_urlSubPath).toString();
    }

    public RentalLockerItemClient(StorefrontConfig config)
    {
        super(config);

        m_url =
                buildBaseURL(getConfig().getGeneralHTTPScheme()).append(
                                                                        s_urlSubPath).toString();
    }

    public RentalLockerItem[] requestRentalLockerItemList(Map<String, String> credentials)
            throws ClientProtocolException, IOException
    {
        // The list URL is the base followed directly by the query, for example
        // ".../user/rental/?store_id=7" before the credentials are added.
        final StringBuilder url = new StringBuilder(m_url);
        url.append("?store_id=");
        url.append(getConfig().getStorefrontID());
        getCredentialsAppender().append(url, credentials);

        return doGET(url.toString(), m_collectionResponseHandler);
    }

    public RentalLockerItem requestRentalLockerItemData(String publicID,
                                                        Map<String, String> credentials)
            throws ClientProtocolException, IOException
    {
        final StringBuilder url = new StringBuilder(m_url);
        // For ID "abc" the URL becomes ".../user/rental/abc/?store_id=..."; the "/" after the ID
        // comes before the query.
        url.append(m_uriPathEscaper.escape(publicID)).append("/");
        url.append("?store_id=");
        url.append(getConfig().getStorefrontID());
        getCredentialsAppender().append(url, credentials);

        return doGET(url.toString(), m_singleResponseHandler);
    }

    private class CollectionResponseHandler
        extends AbstractStorefrontResponseHandler<RentalLockerItem[]>
    {

        @Override
        protected RentalLockerItem[] convert(int statusCode, String body)
        {
            // A 204 carries no body to parse, so it becomes an empty array. Any other status that
            // reaches this method is parsed as a JSON array.
            if (statusCode == 204)
            {
                return new RentalLockerItem[0];
            }
            else
            {
                return GsonFactory.getGson().fromJson(body,
                                                      RentalLockerItem[].class);
            }
        }
    }

    private class SingleResponseHandler
        extends AbstractStorefrontResponseHandler<RentalLockerItem>
    {
        @Override
        protected RentalLockerItem convert(int statusCode, String body)
        {
            // Has no 204 case and ignores the status; the body is parsed as one item.
            return GsonFactory.getGson()
                              .fromJson(body, RentalLockerItem.class);
        }
    }

}
