/*
 * Cancels one subscription with a credentialed POST whose JSON body sets the status "canceled".
 * The builder takes the ID either as a long or from a Subscription whose string ID is parsed, and
 * validate() rejects a missing ID. The constructor copies the ID, which getURL() turns into the
 * last path element under user/subscription. getEntity() serializes the status-only modification,
 * trying the ContentType constructor first and the charset-name constructor if that fails.
 */
package com.zaltadex.store.storefront.client.user;

import com.google.gson.Gson;
import com.zaltadex.common.http.client.HTTPMethod;
import com.zaltadex.common.http.client.HTTPScheme;
import com.zaltadex.common.http.client.URLBuilder;
import com.zaltadex.store.storefront.client.support.AbstractCredentialedRequest;
import com.zaltadex.store.storefront.dto.GsonFactory;
import com.zaltadex.store.storefront.dto.user.Subscription;
import com.zaltadex.store.storefront.dto.user.SubscriptionModification;
import com.onmobile.apache.http.HttpEntity;
import com.onmobile.apache.http.entity.ContentType;
import com.onmobile.apache.http.entity.StringEntity;

import java.io.UnsupportedEncodingException;

public class UnsubscribeRequest
    extends AbstractCredentialedRequest<Subscription, UnsubscribeRequest>
{

    public static class UnsubscribeRequestBuilder
        extends
        AbstractCredentialedRequestBuilder<Subscription, UnsubscribeRequest, UnsubscribeRequestBuilder>
    {
        /**
         * Boxed so that null means no ID was set, which validate() checks.
         */
        private Long mSubscriptionID;

        /**
         * Parses the Subscription's string ID, so "123" becomes 123. A non-numeric ID throws
         * NumberFormatException here, when it is set, not later in validate(). A null subscription
         * throws a NullPointerException.
         */
        public UnsubscribeRequestBuilder subscription(Subscription subscription)
        {
            mSubscriptionID = Long.parseLong(subscription.getID());
            return this;
        }

        public UnsubscribeRequestBuilder subscription(long subscriptionID)
        {
            mSubscriptionID = subscriptionID;
            return this;
        }
        
        @Override
        public void validate()
        {
            // Base checks run first, then the ID check.
            super.validate();
            
            if (mSubscriptionID == null)
            {
                throw new IllegalStateException(
                    "A subscription ID to be unsubscribed must be provided.");
            }
        }
    }

    private long mSubscriptionID;
    
    private SubscriptionModification mSubscriptionModification;

    protected UnsubscribeRequest(UnsubscribeRequestBuilder builder)
    {
        super(builder);
        // Unboxing a null ID throws a NullPointerException here, so the builder must have an ID
        // before the request is constructed.
        mSubscriptionID = builder.mSubscriptionID;
        
        // Only the status is set, so the body carries no renewal, catalog ID or price, unlike a
        // new-subscription request.
        mSubscriptionModification = new SubscriptionModification();
        mSubscriptionModification.setStatus("canceled");
    }

    @Override
    protected URLBuilder getURL()
    {
        URLBuilder url = super.getURL();

        // The ID becomes its own path element; for example, 55 gives user/subscription/55 with no
        // query parameters added here.
        url.appendPathElements("user", "subscription",
                               Long.toString(mSubscriptionID));
        
        return url;
    }
    
    @Deprecated
    public static UnsubscribeRequestBuilder request()
    {
        return new UnsubscribeRequestBuilder();
    }

    public static UnsubscribeRequestBuilder newRequest()
    {
        return new UnsubscribeRequestBuilder();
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

    @Override
    protected HttpEntity getEntity()
    {
        final Gson gson = GsonFactory.getGson();

        HttpEntity entity;
        
        try
        {
            // The entity is typed as HttpEntity. NoSuchMethodError is an Error, so it is caught by
            // name to fall back when the runtime HTTP library has no ContentType constructor.
            entity = new StringEntity(gson.toJson(mSubscriptionModification),
                ContentType.APPLICATION_JSON);
        }
        catch (final NoSuchMethodError e)
        {
            try
            {
                entity = new StringEntity(gson.toJson(mSubscriptionModification), "utf-8");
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
}
