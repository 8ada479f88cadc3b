/*
 * Builds a credentialed GET request that asks the storefront to work out a top-up, with the reply
 * read as a Topup. A caller gets a builder from newRequest and sets the purchase amount, and the
 * constructor copies that amount into the request. getURL then adds the user/topup path and a
 * pay.amount parameter to the URL the base class produces.
 */
package com.zaltadex.store.storefront.client.payment;

import com.zaltadex.common.http.client.HTTPMethod;
import com.zaltadex.common.http.client.HTTPScheme;
import com.zaltadex.common.http.client.URLBuilder;
import com.zaltadex.store.storefront.client.support.AbstractCredentialedRequest;
import com.zaltadex.store.storefront.client.support.EnhancedNameValuePair;
import com.zaltadex.store.storefront.dto.payment.Topup;

import java.math.BigDecimal;

public class CalculateTopupRequest extends AbstractCredentialedRequest<Topup, CalculateTopupRequest>
{
    private BigDecimal mPurchaseAmount;

    protected CalculateTopupRequest(CalculateTopupRequestBuilder builder)
    {
        super(builder);

        mPurchaseAmount = builder.mPurchaseAmount;
    }

    @Override
    protected URLBuilder getURL()
    {
        URLBuilder url = super.getURL();

        // The path elements go after whatever super.getURL() already holds, so the base class
        // supplies the host and any shared parameters, and the amount rides in the query string.
        url.appendPathElements(new String[]{"user", "topup"}).addParam(new EnhancedNameValuePair("pay.amount", mPurchaseAmount));

        return url;
    }

    public static CalculateTopupRequestBuilder newRequest()
    {
        return new CalculateTopupRequestBuilder();
    }

    @Override
    protected HTTPScheme getHTTPScheme()
    {
        return this.getConfig().getGeneralHTTPScheme();
    }

    @Override
    protected HTTPMethod getHTTPMethod()
    {
        return HTTPMethod.GET;
    }

    public static class CalculateTopupRequestBuilder extends AbstractCredentialedRequestBuilder<Topup, CalculateTopupRequest, CalculateTopupRequestBuilder>
    {
        private BigDecimal mPurchaseAmount;

        public CalculateTopupRequestBuilder setPurchaseAmount(BigDecimal purchaseAmount)
        {
            // A null amount is refused when it is set, so any amount the builder hands on came
            // through this check.
            if (purchaseAmount == null)
            {
                throw new IllegalArgumentException("null purchase amount");
            }

            this.mPurchaseAmount = purchaseAmount;

            return this;
        }
    }

}
