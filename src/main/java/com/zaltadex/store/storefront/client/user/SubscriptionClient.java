/*
 * Manages a user's subscriptions through query strings built by hand on one base URL ending in
 * "/user/subscription/". It creates a subscription by POST, lists and reads them by GET, and stops
 * automatic renewal by POST. Each method copies m_url and appends store_id first, then its own
 * parameters, then the credentials; new subscriptions may also add payment entries through
 * m_paymentAppender. Replies are parsed by two handlers kept for the client's life: one for a
 * single Subscription, and one for arrays, where 204 means empty.
 */
package com.zaltadex.store.storefront.client.user;

import com.zaltadex.store.storefront.client.Config;
import com.zaltadex.store.storefront.client.StorefrontConfig;
import com.zaltadex.store.storefront.client.support.AbstractStorefrontResponseHandler;
import com.zaltadex.store.storefront.client.support.BaseClient;
import com.zaltadex.store.storefront.client.support.NamedSpacedParametersAppender;
import com.zaltadex.store.storefront.dto.GsonFactory;
import com.zaltadex.store.storefront.dto.user.Subscription;
import com.onmobile.apache.http.client.ClientProtocolException;
import com.onmobile.apache.http.client.HttpClient;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

public class SubscriptionClient
    extends BaseClient
{
    private static final String s_urlSubPath = "/user/subscription/";

    private final String m_url;

    private final SingleSubscriptionResponseHandler m_singleSubscriptionResponseHandler =
                                                                                         new SingleSubscriptionResponseHandler();

    private final CollectionSubscriptionResponseHandler m_collectionSubscriptionResponseHandler =
                                                                                                 new CollectionSubscriptionResponseHandler();

    @Deprecated
    public SubscriptionClient(Config config, HttpClient client)
    {
        super(config, client);

        m_url = buildBaseURL();
    }

    public SubscriptionClient(StorefrontConfig config)
    {
        super(config);

        m_url = buildBaseURL();
    }

    /**
     * Wraps the base class's scheme-taking overload and returns a String. Both constructors call
     * it, so m_url is fixed for the client's life.
     */
    private String buildBaseURL()
    {
        return buildBaseURL(getConfig().getGeneralHTTPScheme()).append(s_urlSubPath)
                                                               .toString();
    }

    /**
     * Parameters are appended in a fixed order as plain text. For example, store 7, catalog 12,
     * autoRenew true and units 3 give
     * "?store_id=7&catalog_subscription_id=12&automatic_renewal=true&units=3", followed by the
     * credentials and then any payment entries.
     */
    public Subscription requestNewSubscription(int subscriptionCatalogID,
                                               boolean autoRenew,
                                               int units,
                                               Map<String, String> credentials,
                                               Map<String, String> payment)
            throws ClientProtocolException, IOException
    {
        final StringBuilder url = new StringBuilder(m_url);
        url.append("?store_id=");
        url.append(getConfig().getStorefrontID());
        url.append("&catalog_subscription_id=");
        url.append(subscriptionCatalogID);
        url.append("&automatic_renewal=");
        url.append(autoRenew);
        url.append("&units=");
        url.append(units);
        getCredentialsAppender().append(url, credentials);
        // A null payment map leaves out the "pay" parameters entirely.
        if (payment != null)
        {
            m_paymentAppender.append(url, payment);
        }
        return doPOST(url.toString(), m_singleSubscriptionResponseHandler);
    }

    /**
     * Both filters are optional; null leaves that parameter out of the URL. The type is sent as
     * its enum constant name in lower case, so a constant named ABC is sent as "abc".
     */
    public Subscription[] requestSubscriptionList(final Boolean activeOnly,
                                                  final Subscription.SubscriptionType type,
                                                  Map<String, String> credentials)
            throws ClientProtocolException, IOException
    {
        final StringBuilder url = new StringBuilder(m_url);
        url.append("?store_id=");
        url.append(getConfig().getStorefrontID());

        if (activeOnly != null)
        {
            url.append("&active_only=");
            url.append(activeOnly);
        }

        if (type != null)
        {
            url.append("&type=");
            url.append(type.name().toLowerCase());
        }
        getCredentialsAppender().append(url, credentials);

        return doGET(url.toString(), m_collectionSubscriptionResponseHandler);
    }

    public Subscription requestSubscriptionData(String id,
                                                Map<String, String> credentials)
            throws ClientProtocolException, IOException
    {
        final StringBuilder url = new StringBuilder(m_url);
        // URLEncoder uses form encoding, which writes spaces as "+", so "+" is rewritten to "%20"
        // for the path. A literal "+" in the ID is already "%2B" and stays that way. The "/" after
        // the ID comes before the query.
        url.append(URLEncoder.encode(id, "UTF-8").replace("+", "%20")).append("/");
        url.append("?store_id=");
        url.append(getConfig().getStorefrontID());
        getCredentialsAppender().append(url, credentials);

        return doGET(url.toString(), m_singleSubscriptionResponseHandler);
    }

    /**
     * Reads by item.getID(), so item must be non-null.
     */
    public Subscription requestSubscriptionData(Subscription item,
                                                Map<String, String> credentials)
            throws ClientProtocolException, IOException
    {
        return requestSubscriptionData(item.getID(),
                                       credentials);
    }

    /**
     * Posts automatic_renewal=false to the subscription's own URL. The parsed Subscription reply
     * is discarded, so nothing is returned, while the declared exceptions still reach the caller.
     */
    public void requestUnsubscribe(String id,
                                   Map<String, String> credentials)
            throws ClientProtocolException, IOException
    {
        final StringBuilder url = new StringBuilder(m_url);
        url.append(URLEncoder.encode(id, "UTF-8").replace("+", "%20")).append("/");
        url.append("?store_id=");
        url.append(getConfig().getStorefrontID());
        url.append("&automatic_renewal=");
        url.append(false);
        getCredentialsAppender().append(url, credentials);

        doPOST(url.toString(), m_singleSubscriptionResponseHandler);
    }

    private class CollectionSubscriptionResponseHandler
        extends AbstractStorefrontResponseHandler<Subscription[]>
    {

        @Override
        protected Subscription[] convert(int statusCode, String body)
        {
            // A 204 has no body, so it becomes an empty array rather than being passed to Gson.
            if (statusCode == 204)
            {
                return new Subscription[0];
            }
            else
            {
                return GsonFactory.getGson().fromJson(body,
                                                      Subscription[].class);
            }
        }
    }

    private class SingleSubscriptionResponseHandler
        extends AbstractStorefrontResponseHandler<Subscription>
    {
        @Override
        protected Subscription convert(int statusCode, String body)
        {
            // Ignores the status and parses the body as one Subscription. This handler is shared
            // by requestNewSubscription, requestSubscriptionData and requestUnsubscribe.
            return GsonFactory.getGson().fromJson(body, Subscription.class);
        }
    }

    /**
     * Created with "UTF-8" and the name "pay". It is used only for the payment map in
     * requestNewSubscription.
     */
    private final NamedSpacedParametersAppender m_paymentAppender =
                                                                    NamedSpacedParametersAppender.createAppender("UTF-8",
                                                                                                                 "pay");
}
