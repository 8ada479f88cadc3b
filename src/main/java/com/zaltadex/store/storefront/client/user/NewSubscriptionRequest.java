/*
 * Builds a credentialed POST that creates a subscription to one catalog subscription ID. Callers
 * get a builder from newRequest(), set the ID, the renewal flag, the retail price and optional
 * payment details, and call validate() to reject incomplete state. The constructor copies the
 * builder's state into fields and folds renewal, ID and price into a SubscriptionModification.
 * getEntity() sends that object as the JSON body. getURL() carries the catalog ID and any payment
 * details as query parameters.
 */
package com.zaltadex.store.storefront.client.user;

import com.google.gson.Gson;
import com.zaltadex.common.http.client.HTTPMethod;
import com.zaltadex.common.http.client.HTTPScheme;
import com.zaltadex.common.http.client.URLBuilder;
import com.zaltadex.store.storefront.client.support.AbstractCredentialedRequest;
import com.zaltadex.store.storefront.client.support.EnhancedNameValuePair;
import com.zaltadex.store.storefront.client.support.NamedSpacedParametersAppender;
import com.zaltadex.store.storefront.dto.GsonFactory;
import com.zaltadex.store.storefront.dto.RetailPrice;
import com.zaltadex.store.storefront.dto.user.Subscription;
import com.zaltadex.store.storefront.dto.user.SubscriptionModification;
import com.onmobile.apache.http.HttpEntity;
import com.onmobile.apache.http.entity.ContentType;
import com.onmobile.apache.http.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class NewSubscriptionRequest
    extends AbstractCredentialedRequest<Subscription, NewSubscriptionRequest>
{

    /**
     * Collects the inputs for one request. Each setter returns this so calls chain, and the price
     * and payment map are copied on entry so later edits by the caller do not reach the builder.
     */
    public static class NewSubscriptionRequestBuilder
        extends AbstractCredentialedRequestBuilder<Subscription, NewSubscriptionRequest, NewSubscriptionRequestBuilder>
    {
        /**
         * Boxed so that validate() can tell "never set" (null) from any real ID, including 0.
         */
        private Long mCatalogSubscriptionID;
        /**
         * Renewal is on by default unless autoRenewal(false) is called.
         */
        private boolean mAutoRenewal = true;
        private RetailPrice mRetailPrice;
        private Map<String, String> mPaymentDetails;
        /**
         * Strict mode is on by default, so a complete retail price is required unless
         * strict(false) is called first.
         */
        private boolean mStrict = true;

        public NewSubscriptionRequestBuilder subscription(long catalogSubscriptionID)
        {
            mCatalogSubscriptionID = catalogSubscriptionID;
            return this;
        }

        public NewSubscriptionRequestBuilder autoRenewal(boolean autoRenewal)
        {
            mAutoRenewal = autoRenewal;
            return this;
        }

        public NewSubscriptionRequestBuilder retail(RetailPrice retailPrice)
        {
            // Stores a clone so the caller can keep changing its own RetailPrice. A null argument
            // fails here with a NullPointerException instead of being stored as "no price".
            mRetailPrice = retailPrice.clone();
            return this;
        }

        public NewSubscriptionRequestBuilder payment(Map<String, String> paymentDetails)
        {
            // Copies into a new HashMap, so a null map throws here. To send no payment details,
            // never call this setter.
            mPaymentDetails = new HashMap<String, String>(paymentDetails);
            return this;
        }

        public NewSubscriptionRequestBuilder strict(boolean strict)
        {
            mStrict = strict;
            return this;
        }

        /**
         * Runs the base checks first, then requires the ID. In strict mode it requires the price,
         * then its amount, currency and ID, in that order, and throws at the first one missing;
         * for example, a price with an amount but no currency fails with the currency message.
         * With strict(false) the price may be absent and is passed on as null.
         */
        @Override
        public void validate()
        {
            super.validate();

            if (mCatalogSubscriptionID == null)
            {
                throw new IllegalStateException(
                    "A subscription ID to be unsubscribed must be provided.");
            }

            if (mStrict)
            {
                if (mRetailPrice == null)
                {
                    throw new IllegalStateException("Strict-mode requires a retail price be provided.");
                }

                if (mRetailPrice.getAmount() == null)
                {
                    throw new IllegalStateException(
                        "Strict-mode requires a retail price amount be provided.");
                }

                if (mRetailPrice.getCurrency() == null)
                {
                    throw new IllegalStateException(
                        "Strict-mode requires a retail price currency be provided.");
                }
                if (mRetailPrice.getID() == null)
                {
                    throw new IllegalStateException(
                        "Strict-mode requires a retail price ID be provided.");
                }
            }
        }
    }

    /**
     * Unboxed from the builder's Long in the constructor, so building from a builder with no ID
     * set throws a NullPointerException there; validate() is what reports that case clearly.
     */
    private long mCatalogSubscriptionID;
    /**
     * Null means getURL() adds no payment parameters.
     */
    private Map<String, String> mPaymentDetails;

    private SubscriptionModification mSubscriptionModification;

    protected NewSubscriptionRequest(NewSubscriptionRequestBuilder builder)
    {
        super(builder);
        mCatalogSubscriptionID = builder.mCatalogSubscriptionID;
        mPaymentDetails = builder.mPaymentDetails;

        // The body carries only renewal, catalog ID and price. The price is the builder's clone,
        // shared with the builder and not copied again.
        mSubscriptionModification = new SubscriptionModification();
        mSubscriptionModification.setAutomaticRenewal(builder.mAutoRenewal);
        mSubscriptionModification.setCatalogSubscriptionID((int)mCatalogSubscriptionID);
        mSubscriptionModification.setRetailPrice(builder.mRetailPrice);
    }

    @Override
    protected URLBuilder getURL()
    {
        // Starts from the base URL, adds the user/subscription path and the
        // catalog_subscription_id parameter, then passes payment details to m_paymentAppender only
        // when some were given.
        URLBuilder url = super.getURL();

        url.appendPathElements("user", "subscription");

        url.addParam(new EnhancedNameValuePair("catalog_subscription_id",
                                               mCatalogSubscriptionID));

        if (mPaymentDetails != null)
        {
            m_paymentAppender.append(url, mPaymentDetails);
        }
        return url;
    }

    /**
     * Returns the same fresh builder as newRequest(); it is marked deprecated.
     */
    @Deprecated
    public static NewSubscriptionRequestBuilder request()
    {
        return new NewSubscriptionRequestBuilder();
    }

    public static NewSubscriptionRequestBuilder newRequest()
    {
        return new NewSubscriptionRequestBuilder();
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
     * Serializes the modification with the shared Gson. NoSuchMethodError is an Error and not an
     * Exception, so it has to be caught by name for the fallback path to run.
     */
    @Override
    protected HttpEntity getEntity()
    {
        final Gson gson = GsonFactory.getGson();

        StringEntity entity;

        try
        {
            entity =
                     new StringEntity(gson.toJson(mSubscriptionModification),
                                      ContentType.APPLICATION_JSON);
        }
        catch (final NoSuchMethodError e)
        {
            // Older HTTP libraries lack the ContentType constructor
            try
            {
                entity =
                         new StringEntity(gson.toJson(mSubscriptionModification),
                                          "utf-8");
                // The charset-name constructor sets no JSON type, so it is set here by hand to
                // keep the request labelled as JSON.
                entity.setContentType("application/json");
            }
            catch (final UnsupportedEncodingException e1)
            {
                // Turns the checked encoding exception into an unchecked one, because getEntity()
                // declares none.
                throw new IllegalStateException("UTF-8 is not a valid encoding.");
            }
        }

        return entity;
    }

    /**
     * Built with "UTF-8" and the name "pay". getURL() uses it for the payment map.
     */
    private final NamedSpacedParametersAppender m_paymentAppender =
                                                                    NamedSpacedParametersAppender.createAppender("UTF-8",
                                                                                                                 "pay");
}
