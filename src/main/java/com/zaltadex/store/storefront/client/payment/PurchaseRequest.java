/*
 * Builds the HTTP POST request that buys a content item for a user's account. A builder collects
 * the purchase fields into a parameter holder, and validate checks the auto-renew and credits
 * rules. The request then keeps its own copy of that holder. getURL extends the superclass URL
 * with the path payment/purchase and a query of store, item, price, credit and payment-detail
 * parameters, and the item type decides which of these are included. The scheme comes from the
 * config's general scheme, and the method is always POST.
 */
package com.zaltadex.store.storefront.client.payment;

import com.zaltadex.common.http.client.HTTPMethod;
import com.zaltadex.common.http.client.HTTPScheme;
import com.zaltadex.common.http.client.URLBuilder;
import com.zaltadex.store.storefront.client.support.AbstractCredentialedRequest;
import com.zaltadex.store.storefront.client.support.EnhancedNameValuePair;
import com.zaltadex.store.storefront.client.support.NamedSpacedParametersAppender;
import com.zaltadex.store.storefront.dto.ContentItemType;
import com.zaltadex.store.storefront.dto.payment.Purchase;
import com.onmobile.apache.http.message.BasicNameValuePair;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * An HTTP request for the purchase payment transaction API, which performs a purchase
 * against a user's account.
 *
 */
public class PurchaseRequest extends AbstractCredentialedRequest<Purchase, PurchaseRequest>
{
    // --------------------------------------------------------------------
    // Local attribute meta-information.
    // --------------------------------------------------------------------

    private static final NamedSpacedParametersAppender s_paymentAppender = NamedSpacedParametersAppender.createAppender("UTF-8", "pay");

    // --------------------------------------------------------------------
    // Local dynamic attributes.
    // --------------------------------------------------------------------

    private RequestPurchaseParameters m_parameters;

    // --------------------------------------------------------------------
    // Constructor.
    // --------------------------------------------------------------------

    protected PurchaseRequest(final PurchaseRequestBuilder builder)
    {
        super(builder);
        // Copies the builder's holder so later setter calls on the same builder cannot change this
        // request. The copy gets its own payment-details map; the other fields are strings,
        // numbers or enums that are shared as they are.
        m_parameters = builder.m_parameters.clone();
    }

    // --------------------------------------------------------------------
    // Local URL generation methods.
    // --------------------------------------------------------------------

    @Override
    protected URLBuilder getURL()
    {
        // Starts from the URL supplied by the superclass and adds the purchase path and query
        // parameters to it.
        final URLBuilder url = super.getURL();

        url.appendPathElements("payment", "purchase");

        url.addParam(new EnhancedNameValuePair("store_id", getConfig().getStorefrontID()));

        url.addParam(new BasicNameValuePair("media_id", m_parameters.m_mediaID));

        url.addParam(new BasicNameValuePair("item_type", m_parameters.m_itemType));

        // Item types are compared without regard to case. A bundle gets no encoding_id and every
        // other type gets one; a ringback-tone item, for example, gets encoding_id and, below,
        // auto_renew=true.
        if (!m_parameters.m_itemType.equalsIgnoreCase(ContentItemType.BUNDLE.getTypeString()))
        {
            url.addParam(new EnhancedNameValuePair("encoding_id", m_parameters.m_encodingID));
        }

        if (m_parameters.m_itemType.equalsIgnoreCase(ContentItemType.RINGBACK_TONE.getTypeString()))
        {
            // Every ringback-tone purchase sends auto_renew as true.
            url.addParam(new EnhancedNameValuePair("auto_renew", true));
        }

        url.addParam(new EnhancedNameValuePair("price", m_parameters.m_quotedPrice));

        url.addParam(new BasicNameValuePair("currency", m_parameters.m_quotedCurrency));

        // The analytics and retail-price ids are optional and are sent only when they were set on
        // the builder.
        if (m_parameters.m_itemAnalyticsID != null)
        {
            url.addParam(new BasicNameValuePair("item_analytics_id", m_parameters.m_itemAnalyticsID));
        }

        if (m_parameters.m_retailPriceID != null)
        {
            url.addParam(new BasicNameValuePair("retail_price_id", m_parameters.m_retailPriceID));
        }

        // For credit_id, ANY (the holder's default) sends the literal "any" and SPECIFIC sends the
        // numeric credits ID. Any other usage value adds no credit_id at all.
        switch (m_parameters.m_creditsUsage)
        {
            case ANY:
                url.addParam(new BasicNameValuePair("credit_id", "any"));
                break;
            case SPECIFIC:
                // Repeats the builder's rule so that a missing ID fails with
                // IllegalArgumentException rather than a NullPointerException from longValue.
                if (m_parameters.m_creditsID == null)
                {
                    throw new IllegalArgumentException("Credits ID must be provided is SPECIFIC credits is specified.");
                }
                url.addParam(new EnhancedNameValuePair("credit_id", m_parameters.m_creditsID.longValue()));
                break;
            default:
                break;
        }

        // Payment details are added last, through the appender created once with charset UTF-8 and
        // name "pay".
        s_paymentAppender.append(url, m_parameters.m_paymentDetails);

        return url;
    }

    // --------------------------------------------------------------------
    // Builder.
    // --------------------------------------------------------------------

    public static PurchaseRequestBuilder newRequest()
    {
        // Entry point for callers, who chain setters on the returned builder.
        return new PurchaseRequestBuilder();
    }

    @Override
    protected HTTPScheme getHTTPScheme()
    {
        return getConfig().getGeneralHTTPScheme();
    }

    @Override
    protected HTTPMethod getHTTPMethod()
    {
        return HTTPMethod.POST;
    }

    /**
     * Keeps its own mutable holder. Each setter overwrites one field without checking it and
     * returns the builder for chaining.
     */
    public static class PurchaseRequestBuilder extends AbstractCredentialedRequest.AbstractCredentialedRequestBuilder<Purchase, PurchaseRequest, PurchaseRequestBuilder>
    {
        private RequestPurchaseParameters m_parameters = new RequestPurchaseParameters();

        public PurchaseRequestBuilder mediaID(final String mediaID)
        {
            m_parameters.m_mediaID = mediaID;
            return this;
        }

        public PurchaseRequestBuilder itemType(final String itemType)
        {
            m_parameters.m_itemType = itemType;
            return this;
        }

        public PurchaseRequestBuilder encodingID(final String encodingID)
        {
            m_parameters.m_encodingID = encodingID;
            return this;
        }

        public PurchaseRequestBuilder itemAnalyticsID(final String itemAnalyticsID)
        {
            m_parameters.m_itemAnalyticsID = itemAnalyticsID;
            return this;
        }

        public PurchaseRequestBuilder retailPriceID(final String retailPriceID)
        {
            m_parameters.m_retailPriceID = retailPriceID;
            return this;
        }

        public PurchaseRequestBuilder quotedPrice(final BigDecimal quotedPrice)
        {
            m_parameters.m_quotedPrice = quotedPrice;
            return this;
        }

        public PurchaseRequestBuilder quotedCurrency(final String quotedCurrency)
        {
            m_parameters.m_quotedCurrency = quotedCurrency;
            return this;
        }

        public PurchaseRequestBuilder creditsUsage(final PurchaseClient.CreditsUsage creditsUsage)
        {
            m_parameters.m_creditsUsage = creditsUsage;
            return this;
        }

        /**
         * The primitive is autoboxed into the holder's Long, where null means no credits ID was
         * given.
         */
        public PurchaseRequestBuilder creditsID(final long creditsID)
        {
            m_parameters.m_creditsID = creditsID;
            return this;
        }

        /**
         * Stored as a Boolean so that null means unset. Any set value, true or false, is rejected
         * by validate unless the item type is ringback tone.
         */
        public PurchaseRequestBuilder autoRenew(final boolean autoRenew)
        {
            m_parameters.m_autoRenew = autoRenew;
            return this;
        }

        public PurchaseRequestBuilder paymentDetails(final Map<String, String> paymentDetails)
        {
            m_parameters.m_paymentDetails = paymentDetails;
            return this;
        }

        @Override
        protected void validate()
        {
            // The superclass checks run before the purchase-specific ones.
            super.validate();

            // Example: itemType BUNDLE with autoRenew(false) fails here, while RINGBACK_TONE with
            // autoRenew(true) passes.
            if (!m_parameters.m_itemType.equalsIgnoreCase(ContentItemType.RINGBACK_TONE.getTypeString()) && m_parameters.m_autoRenew != null)
            {
                throw new IllegalStateException(String.format("Auto renew is set to %s but type is not ringback tone.", m_parameters.m_autoRenew));
            }

            // The same credits rule that getURL enforces, raised here from the builder.
            if (m_parameters.m_creditsUsage == PurchaseClient.CreditsUsage.SPECIFIC && m_parameters.m_creditsID == null)
            {
                throw new IllegalArgumentException("Credits ID must be provided is SPECIFIC credits is specified.");
            }
        }
    }

    /**
     * A plain field holder used by both the builder and the request. creditsUsage defaults to ANY
     * and every other field starts as null.
     */
    private static class RequestPurchaseParameters implements Cloneable
    {
        public String m_mediaID;
        public String m_itemType;
        public String m_encodingID;
        public String m_itemAnalyticsID;
        public String m_retailPriceID;
        public BigDecimal m_quotedPrice;
        public String m_quotedCurrency;
        public PurchaseClient.CreditsUsage m_creditsUsage = PurchaseClient.CreditsUsage.ANY;
        public Long m_creditsID;
        public Boolean m_autoRenew;
        public Map<String, String> m_paymentDetails;

        @Override
        protected RequestPurchaseParameters clone()
        {
            RequestPurchaseParameters parameters = null;
            try
            {
                // This class implements Cloneable, so super.clone makes a field-by-field copy. The
                // payment-details map is then replaced by a new HashMap with the same entries, so
                // the request and the builder do not share one map.
                parameters = (RequestPurchaseParameters)super.clone();
                parameters.m_paymentDetails = new HashMap<String, String>(m_paymentDetails);
            }
            catch (CloneNotSupportedException e)
            {
                e.printStackTrace();
            }
            return parameters;
        }
    }
}
