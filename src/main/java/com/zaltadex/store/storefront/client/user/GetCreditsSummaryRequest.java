/*
 * Requests the credentialed user's credit summary records from the user/credits path over the
 * general scheme. The reply is decoded as CreditSummaryRecord[] by whatever response handler the
 * parent classes supply, and the builder adds no settings of its own.
 */
package com.zaltadex.store.storefront.client.user;

import com.zaltadex.common.http.client.HTTPScheme;
import com.zaltadex.common.http.client.URLBuilder;
import com.zaltadex.store.storefront.client.support.AbstractCredentialedRequest;
import com.zaltadex.store.storefront.dto.user.CreditSummaryRecord;

public class GetCreditsSummaryRequest
		extends
		AbstractCredentialedRequest<CreditSummaryRecord[], GetCreditsSummaryRequest> {

	protected GetCreditsSummaryRequest(GetCreditsSummaryRequestBuilder builder) {
		super(builder);
	}

	@Override
	protected URLBuilder getURL() {

		URLBuilder url = super.getURL();
		url.appendPathElements(new String[]{"user", "credits"});

		return url;
	}	
	
	/**
	 * Deprecated alias of newRequest; both return a new, empty builder on each call.
	 */
	@Deprecated
	public static GetCreditsSummaryRequestBuilder request() {
		return new GetCreditsSummaryRequestBuilder();
	}
	
	public static GetCreditsSummaryRequestBuilder newRequest() {
		return new GetCreditsSummaryRequestBuilder();
	}	
	
	@Override
	protected HTTPScheme getHTTPScheme() {
		return this.getConfig().getGeneralHTTPScheme();
	}
	
	public static class GetCreditsSummaryRequestBuilder
			extends
			AbstractCredentialedRequest.AbstractCredentialedRequestBuilder<CreditSummaryRecord[], GetCreditsSummaryRequest, GetCreditsSummaryRequestBuilder> {
	

	}
}
