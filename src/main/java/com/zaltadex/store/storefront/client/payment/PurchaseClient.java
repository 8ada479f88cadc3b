package com.zaltadex.store.storefront.client.payment;

import com.zaltadex.store.storefront.client.Config;
import com.zaltadex.store.storefront.client.StorefrontConfig;
import com.zaltadex.store.storefront.client.support.AbstractStorefrontResponseHandler;
import com.zaltadex.store.storefront.client.support.BaseClient;
import com.zaltadex.store.storefront.client.support.EnhancedNameValuePair;
import com.zaltadex.store.storefront.client.support.NamedSpacedParametersAppender;
import com.zaltadex.store.storefront.dto.ContentItemType;
import com.zaltadex.store.storefront.dto.GsonFactory;
import com.zaltadex.store.storefront.dto.payment.Purchase;
import com.zaltadex.store.storefront.dto.payment.Renew;
import com.onmobile.apache.http.NameValuePair;
import com.onmobile.apache.http.client.ClientProtocolException;
import com.onmobile.apache.http.client.HttpClient;
import com.onmobile.apache.http.client.utils.URLEncodedUtils;
import com.onmobile.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Client for making purchases and renewals.
 */
@Deprecated
public class PurchaseClient extends BaseClient {

    /**
     * Both URLs are fixed at construction from the general HTTP scheme.
     */
    private final String m_url;
    
    private final String m_renewUrl;

    
    /**
     * These handlers are shared by every purchase and renewal request made through this client.
     */
    private final PurchaseResponseHandler m_responseHandler = new PurchaseResponseHandler();
    private final RenewResponseHandler m_renewResponseHandler = new RenewResponseHandler();

    private final NamedSpacedParametersAppender m_paymentAppender;

    /**
     * These sub paths begin with "/" and go through the single-argument buildBaseURL. The renew
     * path has no trailing slash, so its query follows "renew" directly.
     */
    private static final String s_urlSubPath = "/payment/purchase/";
    private static final String s_renewUrlSubPath = "/payment/renew";
    
    /**
     * Describes which credits may be used for a purchase.
     */
    public enum CreditsUsage
    {
        /**
         * ANY sends credit_id=any, SPECIFIC sends the numeric credits ID, and NONE sends no
         * credit_id at all.
         */
        ANY, SPECIFIC, NONE;
    }

    
    @Deprecated
    public PurchaseClient(Config config, HttpClient httpClient) {
        super(config, httpClient);
        
        m_url = buildBaseURL();
        m_renewUrl = buildRenewURL();

        m_paymentAppender = NamedSpacedParametersAppender.createAppender("UTF-8", "pay");
    }
    
    /**
     * Constructs a new PurchaseClient based on the provided configuration
     *
     * @param config The configuration.
     */
    public PurchaseClient(StorefrontConfig config)
    {
        super(config);
        
        m_url = buildBaseURL();
        m_renewUrl = buildRenewURL();

        m_paymentAppender = NamedSpacedParametersAppender.createAppender("UTF-8", "pay");
    }
    
    
    /**
     * Produces the general-scheme base followed by "/payment/purchase/".
     */
    private String buildBaseURL()
    {
        StringBuilder url = buildBaseURL(getConfig().getGeneralHTTPScheme());

        url.append(s_urlSubPath);
    
        return url.toString();
    }

    
    private String buildRenewURL()
    {
        StringBuilder url = buildBaseURL(getConfig().getGeneralHTTPScheme());

        url.append(s_renewUrlSubPath);
    
        return url.toString();
    }
    
    /**
     * A request to purchase the item identified by mediaID.
     * 
     * @param mediaID the ID of the media item to be purchased
     * @param itemType the type of the item
     * @param encodingID the ID of the encoding to purchase
     * @param quotedPrice the price that was quoted and is to be purchased
     * @param quotedCurrency the currency that was quoted
     * @param userCredentials the user credentials the to establish their identity
     * @param paymentDetails the parameters involved in payment
     * @return a purchase
     * @throws ClientProtocolException
     * @throws IOException
     */
    @Deprecated
    public Purchase requestPurchase(String mediaID, String itemType, int encodingID, double quotedPrice, String quotedCurrency,
            Map<String, String> userCredentials, Map<String, String> paymentDetails) throws ClientProtocolException, IOException {

        // new BigDecimal(double) keeps the exact binary value of the double. For example, 0.1
        // becomes 0.1000000000000000055511151231257827021181583404541015625, not 0.1.
        return requestPurchase(mediaID, itemType, encodingID, null, null, new BigDecimal(quotedPrice), quotedCurrency, userCredentials, paymentDetails);
    }
    
    
    
    /**
     * As per requestPurchase with the the following additional parameters:
     * 
     * @param itemAnalyticsID the (optional) analytics ID for this purchase
     * @param retailPriceID the (optional) pricing tier to be used when analysing this purchase
     */
    @Deprecated
    public Purchase requestPurchase(String mediaID, String itemType, int encodingID, String itemAnalyticsID, String retailPriceID, double quotedPrice, String quotedCurrency,
                                    Map<String, String> userCredentials, Map<String, String> paymentDetails) throws ClientProtocolException,
                                                                                                                    IOException {

        // Same exact double-to-BigDecimal conversion as above. The analytics and retail price IDs
        // pass through unchanged.
        return requestPurchase(mediaID, itemType, encodingID, itemAnalyticsID, retailPriceID, new BigDecimal(quotedPrice), quotedCurrency, userCredentials, paymentDetails);
    }
    
    /**
     * A request to purchase the item identified by mediaID.
     * 
     * @param mediaID the ID of the media item to be purchased
     * @param itemType the type of the item
     * @param encodingID the ID of the encoding to purchase
     * @param quotedPrice the price that was quoted and is to be purchased
     * @param quotedCurrency the currency that was quoted
     * @param userCredentials the user credentials the to establish their identity
     * @param paymentDetails the parameters involved in payment
     * @return a purchase
     * @throws ClientProtocolException
     * @throws IOException
     */
    @Deprecated
    public Purchase requestPurchase(String mediaID, String itemType, int encodingID, BigDecimal quotedPrice, String quotedCurrency,
            Map<String, String> userCredentials, Map<String, String> paymentDetails) throws ClientProtocolException, IOException {

        return requestPurchase(mediaID, itemType, encodingID, null, null, quotedPrice, quotedCurrency, userCredentials, paymentDetails);
    }
    
    /**
     * A request to purchase the item identified by mediaID.
     * 
     * @param mediaID the ID of the media item to be purchased
     * @param itemType the type of the item
     * @param encodingID the ID of the encoding to purchase
     * @param quotedPrice the price that was quoted and is to be purchased
     * @param quotedCurrency the currency that was quoted
     * @param userCredentials the user credentials the to establish their identity
     * @param paymentDetails the parameters involved in payment
     * @return a purchase
     * @throws ClientProtocolException
     * @throws IOException
     */
    public Purchase requestPurchase(String mediaID, String itemType, String encodingID, BigDecimal quotedPrice, String quotedCurrency,
                                    Map<String, String> userCredentials, Map<String, String> paymentDetails) throws ClientProtocolException, IOException {

        return requestPurchase(mediaID, itemType, encodingID, null, null, quotedPrice, quotedCurrency, userCredentials, paymentDetails);
    }
    
    /**
     * A request to purchase the item identified by mediaID and using an specified credit.
     * 
     * @param mediaID the ID of the media item to be purchased
     * @param itemType the type of the item
     * @param encodingID the ID of the encoding to purchase
     * @param quotedPrice the price that was quoted and is to be purchased
     * @param quotedCurrency the currency that was quoted
     * @param creditsUsage what credits should be used in purchase
     * @param creditsID the ID of the credits, required for SPECIFIC credits usage
     * @param userCredentials the user credentials the to establish their identity
     * @param paymentDetails the parameters involved in payment
     * @return a purchase
     * @throws ClientProtocolException
     * @throws IOException
     */
    public Purchase requestPurchase(String mediaID, String itemType, String encodingID, BigDecimal quotedPrice, String quotedCurrency,
                                    CreditsUsage creditsUsage, Long creditsID, Map<String, String> userCredentials, Map<String, String> paymentDetails)
                                    throws ClientProtocolException,
                                           IOException {

        // Passes null analytics and retail price IDs, so neither parameter is sent.
        return requestPurchase(mediaID, itemType, encodingID, null, null, quotedPrice, quotedCurrency, creditsUsage, creditsID, userCredentials, paymentDetails);
    }
    
    /**
     * As per requestPurchase with the the following additional parameters:
     * 
     * @param itemAnalyticsID the (optional) analytics ID for this purchase
     * @param retailPriceID the (optional) pricing tier to be used when analysing this purchase
     */
    @Deprecated
    public Purchase requestPurchase(String mediaID, String itemType, int encodingID, String itemAnalyticsID, String retailPriceID, BigDecimal quotedPrice, String quotedCurrency,
                                    Map<String, String> userCredentials, Map<String, String> paymentDetails) throws ClientProtocolException,
                                                                                                                    IOException {

        // The encoding ID is converted to decimal text before delegating.
        return requestPurchase(mediaID, itemType, Integer.toString(encodingID), itemAnalyticsID, retailPriceID, quotedPrice, quotedCurrency, userCredentials, paymentDetails);
    }
    
    /**
     * As per requestPurchase with the the following additional parameters:
     * 
     * @param itemAnalyticsID the (optional) analytics ID for this purchase
     * @param retailPriceID the (optional) pricing tier to be used when analysing this purchase
     */
    public Purchase requestPurchase(String mediaID, String itemType, String encodingID, String itemAnalyticsID, String retailPriceID, BigDecimal quotedPrice, String quotedCurrency,
                                    Map<String, String> userCredentials, Map<String, String> paymentDetails) throws ClientProtocolException,
                                                                                                                    IOException {

        // Callers that do not choose a credits usage get ANY, which sends credit_id=any.
        return requestPurchase(mediaID, itemType, encodingID, itemAnalyticsID, retailPriceID, quotedPrice, quotedCurrency, CreditsUsage.ANY, null, userCredentials, paymentDetails);
    }
    
    /**
     * As per requestPurchase with the the following additional parameters:
     * 
     * @param itemAnalyticsID the (optional) analytics ID for this purchase
     * @param retailPriceID the (optional) pricing tier to be used when analysing this purchase
     */
    public Purchase requestPurchase(String mediaID, String itemType, String encodingID, String itemAnalyticsID, String retailPriceID, BigDecimal quotedPrice, String quotedCurrency,
                                    CreditsUsage creditsUsage, Long creditsID, Map<String, String> userCredentials, Map<String, String> paymentDetails)throws ClientProtocolException, IOException {
        
        
        // itemType must not be null because equalsIgnoreCase is called on it. creditsUsage must
        // not be null because the switch on a null enum throws NullPointerException.
        StringBuilder url = new StringBuilder(m_url);
        
        // Append URL parameters and user credentials to the base URL. 
        url.append("?");
        
        final List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
        
        queryParams.add(new EnhancedNameValuePair("store_id", getConfig().getStorefrontID()));
        queryParams.add(new BasicNameValuePair("media_id", mediaID));
        queryParams.add(new BasicNameValuePair("item_type", itemType));
        
        // For bundle purchases, there is no encoding ID in the request.
        if (!itemType.equalsIgnoreCase(ContentItemType.BUNDLE.getTypeString()))
        {
            queryParams.add(new EnhancedNameValuePair("encoding_id", encodingID));
        }
        
        // Ringback tones are purchased with auto renew.
        if (itemType.equalsIgnoreCase(ContentItemType.RINGBACK_TONE.getTypeString()))
        {
            queryParams.add(new EnhancedNameValuePair("auto_renew", true));
        }

        queryParams.add(new EnhancedNameValuePair("price", quotedPrice));
        queryParams.add(new BasicNameValuePair("currency", quotedCurrency));
        
        // Optional IDs are left out of the query when null, rather than sent empty.
        if (itemAnalyticsID != null)
        {
            queryParams.add(new BasicNameValuePair("item_analytics_id", itemAnalyticsID));
        }
        if (retailPriceID != null)
        {
            queryParams.add(new BasicNameValuePair("retail_price_id", retailPriceID));
        }
        switch (creditsUsage)
        {
            case ANY:
                queryParams.add(new BasicNameValuePair("credit_id", "any"));
                break;
            case SPECIFIC:
                if (creditsID == null)
                {
                    // Thrown before any request is made, so nothing is sent for a SPECIFIC usage
                    // without an ID.
                    throw new IllegalArgumentException("Credits ID must be provided is SPECIFIC credits is specified.");
                }
                queryParams.add(new EnhancedNameValuePair("credit_id", creditsID.longValue()));
                break;
            case NONE:
                // noop
                break;
        }
        
        // Credentials follow the fixed parameters, and payment details, under the "pay" namespace,
        // come last.
        getCredentialsAppender().append(queryParams, userCredentials);
        
        m_paymentAppender.append(queryParams, paymentDetails);
        
        // All names and values are form-encoded as UTF-8 by URLEncodedUtils.
        url.append(URLEncodedUtils.format(queryParams, "UTF-8"));
        
        // The parameters travel in the query string of this POST.
        return doPOST(url.toString(), m_responseHandler);
    }
    
    /**
     * A request to renew the purchase which identified by itemID.
     * 
     * @param itemID the ID of the purchased item to be renewed
     * @param itemType the type of the item
     * @param quotedPrice the price that was quoted and is to be purchased
     * @param quotedCurrency the currency that was quoted
     * @param userCredentials the user credentials the to establish their identity
     * @param paymentDetails the parameters involved in payment
     * @return a renewal request
     * @throws ClientProtocolException
     * @throws IOException
     */
    public Renew renewPurchase(String itemID, String itemType, BigDecimal quotedPrice, String quotedCurrency,
            Map<String, String> userCredentials, Map<String, String> paymentDetails) throws ClientProtocolException, IOException {

        // Unlike a purchase, a renewal sends no encoding, auto-renew, analytics or credits
        // parameters.
        StringBuilder url = new StringBuilder(m_renewUrl);
        
        // Append URL parameters to the base URL.
        url.append("?");
        
        
        final List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
        
        queryParams.add(new EnhancedNameValuePair("store_id", getConfig().getStorefrontID()));
        queryParams.add(new BasicNameValuePair("item_id", itemID));
        queryParams.add(new BasicNameValuePair("item_type", itemType));
        queryParams.add(new EnhancedNameValuePair("price", quotedPrice));
        queryParams.add(new BasicNameValuePair("currency", quotedCurrency));
        
        getCredentialsAppender().append(queryParams, userCredentials);
        
        m_paymentAppender.append(queryParams, paymentDetails);
        
        url.append(URLEncodedUtils.format(queryParams, "UTF-8"));
        
        return doPOST(url.toString(), m_renewResponseHandler);
    }
    
    /**
     * Appends a Map to a StringBuilder that is later used as the url 
     * to the backend.  It URL encodes each key=value pair before appending
     * make certain that when the values are decoded by the backend they are
     * % decoded only once.
     * 
     * @param baseURL the url to append
     * @param paymentDetails a map of values to append
     * @return a string builder instance with the map appended
     */
    public StringBuilder appendPaymentDetails(StringBuilder baseURL, Map<String, String> paymentDetails)
    {
        // paymentDetails must not be null, and no value may be null, or URLEncoder throws
        // NullPointerException. Each entry begins with "&", so baseURL should already hold a
        // query. Example: {"card": "a b"} appends "&pay.card=a+b". Entries are appended in the
        // map's iteration order.
        try
        {
            for (Map.Entry<String, String> entry : paymentDetails.entrySet())
            {
                baseURL.append("&").append("pay.");
                baseURL.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=");
                baseURL.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return baseURL;
        }
        catch (UnsupportedEncodingException e)
        {
            // Every Java platform must support UTF-8, so this is not expected to happen.
            throw new Error("'UTF-8' is unsupported, but we already checked for it's presence.", e);
        }
    }
    
    /**
     * Custom response handler for converting responses to Purchase instances.
     */
    private class PurchaseResponseHandler extends AbstractStorefrontResponseHandler<Purchase>
    {
        /**
         * statusCode is not consulted. Whatever content reaches this handler is parsed as a
         * Purchase.
         */
        @Override
        protected Purchase convert(int statusCode, String content)
        {
            return GsonFactory.getGson().fromJson(content, Purchase.class);
        }
    }
    
    /**
     * Custom response handler for converting responses to Renew instances.
     */
    private class RenewResponseHandler extends AbstractStorefrontResponseHandler<Renew>
    {
        /**
         * statusCode is not consulted. Whatever content reaches this handler is parsed as a Renew.
         */
        @Override
        protected Renew convert(int statusCode, String content)
        {
            return GsonFactory.getGson().fromJson(content, Renew.class);
        }
    }
}
