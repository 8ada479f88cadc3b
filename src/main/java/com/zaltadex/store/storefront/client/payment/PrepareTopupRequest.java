/*
 * Sends a credentialed POST to the user/topup path, with the PIN as the cred.pin query parameter
 * and the payment resource serialized to JSON as the body. The reply is read as a Response holding
 * the Money to be added. Callers get a builder from newRequest and set the PIN and payment
 * resource, and the constructor copies both into the request. getURL and getEntity read those
 * fields when the request is sent. Response compares and hashes by its single toBeAdded field, so
 * two nulls count as equal.
 */
package com.zaltadex.store.storefront.client.payment;

import com.google.gson.Gson;
import com.zaltadex.common.http.client.HTTPMethod;
import com.zaltadex.common.http.client.HTTPScheme;
import com.zaltadex.common.http.client.URLBuilder;
import com.zaltadex.store.storefront.client.support.AbstractCredentialedRequest;
import com.zaltadex.store.storefront.client.support.EnhancedNameValuePair;
import com.zaltadex.store.storefront.dto.GsonFactory;
import com.zaltadex.store.storefront.dto.Money;
import com.zaltadex.store.storefront.dto.payment.PaymentResource;
import com.onmobile.apache.http.HttpEntity;
import com.onmobile.apache.http.entity.ContentType;
import com.onmobile.apache.http.entity.StringEntity;

import java.io.UnsupportedEncodingException;

public class PrepareTopupRequest extends AbstractCredentialedRequest<PrepareTopupRequest.Response, PrepareTopupRequest>
{
    private String mPin;

    private PaymentResource mPaymentResource;

    protected PrepareTopupRequest(PrepareTopupRequestBuilder builder)
    {
        super(builder);

        this.mPin = builder.mPin;
        this.mPaymentResource = builder.mPaymentResource;
    }

    @Override
    protected URLBuilder getURL()
    {
        URLBuilder url = super.getURL();

        // This uses the same path as the top-up calculation but with POST, so the PIN travels in
        // the query string while the payment data goes in the body.
        url.appendPathElements(new String[]{"user", "topup"}).addParam(new EnhancedNameValuePair("cred.pin", mPin));

        return url;
    }

    @Override
    protected HTTPScheme getHTTPScheme()
    {
        return this.getConfig().getGeneralHTTPScheme();
    }

    @Override
    protected HTTPMethod getHTTPMethod()
    {
        return HTTPMethod.POST;
    }

    @Override
    protected HttpEntity getEntity()
    {
        StringEntity entity;

        Gson gson = GsonFactory.getGson();

        try
        {
            // The ContentType constructor may be missing from the HTTP library on the runtime
            // classpath, which shows up as NoSuchMethodError. The catch then builds the same JSON
            // body with the charset-name constructor.
            entity = new StringEntity(gson.toJson(mPaymentResource), ContentType.APPLICATION_JSON);
        }
        catch (NoSuchMethodError e)
        {
            try
            {
                entity = new StringEntity(gson.toJson(mPaymentResource), "utf-8");
            }
            catch (UnsupportedEncodingException e1)
            {
                // The charset-name constructor declares UnsupportedEncodingException, and every
                // JVM supports UTF-8, so this is turned into an unchecked error.
                throw new IllegalStateException("UTF-8 is not a valid encoding.");
            }
        }

        return entity;
    }

    public static PrepareTopupRequestBuilder newRequest()
    {
        return new PrepareTopupRequestBuilder();
    }


    public static class PrepareTopupRequestBuilder extends AbstractCredentialedRequestBuilder<Response, PrepareTopupRequest, PrepareTopupRequestBuilder>
    {
        private String mPin;

        private PaymentResource mPaymentResource;

        public PrepareTopupRequestBuilder setPin(String pin)
        {
            this.mPin = pin;

            return this;
        }

        public PrepareTopupRequestBuilder setPaymentResource(PaymentResource paymentResource)
        {
            this.mPaymentResource = paymentResource;

            return this;
        }
    }

    public static class Response
    {
        private Money toBeAdded;

        public Money getToBeAdded()
        {
            return this.toBeAdded;
        }

        public void setToBeAdded(Money toBeAdded)
        {
            this.toBeAdded = toBeAdded;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean equals(Object obj)
        {
            boolean value;
            if (this == obj)
            {
                value = true;
            }
            else if (!(obj instanceof Response))
            {
                value = false;
            }
            else
            {
                Response that = (Response) obj;
                value = equals(this.toBeAdded, that.toBeAdded);
            }

            return value;
        }

        /**
         * Two nulls are equal, one null against a value is not, and otherwise Money.equals
         * decides.
         */
        private boolean equals(Money x, Money y)
        {
            return (x == y) ? true : (x == null || y == null) ? false : x.equals(y);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int hashCode()
        {
            // This matches equals: a null amount hashes to 0, so two Responses with null amounts
            // are equal and share a hash.
            return (this.toBeAdded == null) ? 0 : this.toBeAdded.hashCode();
        }
    }
}
