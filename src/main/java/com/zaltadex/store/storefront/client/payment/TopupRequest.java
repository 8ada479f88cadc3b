/*
 * Builds an HTTP PUT request to the path user/topup. It sends a payment resource as a JSON body
 * and the PIN as the query parameter cred.pin. The builder holds the PIN and the resource, the
 * constructor copies both references into the request, and getURL and getEntity read them.
 */
package com.zaltadex.store.storefront.client.payment;

import com.google.gson.Gson;
import com.zaltadex.common.http.client.HTTPMethod;
import com.zaltadex.common.http.client.HTTPScheme;
import com.zaltadex.common.http.client.URLBuilder;
import com.zaltadex.store.storefront.client.support.AbstractCredentialedRequest;
import com.zaltadex.store.storefront.client.support.EnhancedNameValuePair;
import com.zaltadex.store.storefront.dto.GsonFactory;
import com.zaltadex.store.storefront.dto.payment.PaymentResource;
import com.onmobile.apache.http.HttpEntity;
import com.onmobile.apache.http.entity.ContentType;
import com.onmobile.apache.http.entity.StringEntity;

import java.io.UnsupportedEncodingException;

public class TopupRequest extends AbstractCredentialedRequest<Void, TopupRequest> {

    private String mPin;
    private PaymentResource mPaymentResource;

    protected TopupRequest(TopupRequestBuilder builder) {
        super(builder);

        mPin = builder.mPin;
        mPaymentResource = builder.mPaymentResource;
    }

    @Override
    protected URLBuilder getURL() {
        URLBuilder urlBuilder = super.getURL();

        // Appends the path user/topup and adds the PIN under the parameter name cred.pin.
        urlBuilder.appendPathElements("user", "topup").addParam(new EnhancedNameValuePair("cred.pin", mPin));

        return urlBuilder;
    }

    @Override
    protected HTTPScheme getHTTPScheme() {
        return getConfig().getGeneralHTTPScheme();
    }

    @Override
    protected HTTPMethod getHTTPMethod() {
        return HTTPMethod.PUT;
    }

    @Override
    protected HttpEntity getEntity() {
        // Serializes the payment resource with the Gson instance from GsonFactory.
        final Gson gson = GsonFactory.getGson();

        StringEntity entity;

        try {
            // Tries the StringEntity constructor that takes a ContentType first. If the HTTP
            // library loaded at runtime lacks that constructor, the NoSuchMethodError is caught
            // and the same JSON is sent through the constructor that only names the charset.
            entity = new StringEntity(gson.toJson(mPaymentResource), ContentType.APPLICATION_JSON);
        } catch (NoSuchMethodError e) {
            try {
                entity = new StringEntity(gson.toJson(mPaymentResource), "utf-8");
            } catch (UnsupportedEncodingException e1) {

                // Should never happen.
                throw new IllegalStateException("UTF-8 is not a valid encoding.");
            }
        }

        return entity;
    }

    public static TopupRequestBuilder newRequest() {
        return new TopupRequestBuilder();
    }

    /**
     * Setters store values without any checks and return the builder for chaining.
     */
    public static class TopupRequestBuilder
            extends AbstractCredentialedRequest.AbstractCredentialedRequestBuilder<Void, TopupRequest, TopupRequestBuilder> {

        private String mPin;
        private PaymentResource mPaymentResource;

        public TopupRequestBuilder setPin(String pin) {
            this.mPin = pin;
            return this;
        }

        public TopupRequestBuilder setPaymentResource(PaymentResource resource) {
            this.mPaymentResource = resource;
            return this;
        }

    }

}
