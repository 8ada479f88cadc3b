/*
 * Lists the credentialed user's subscriptions from the user/subscription path over the general
 * scheme, optionally narrowed by an active-only flag and a subscription type. The builder keeps
 * both filters as nullable values and the constructor copies them. getURL then adds each one as a
 * query parameter only when it was set.
 */
package com.zaltadex.store.storefront.client.user;

import com.zaltadex.common.http.client.HTTPScheme;
import com.zaltadex.common.http.client.URLBuilder;
import com.zaltadex.store.storefront.client.support.AbstractCredentialedRequest;
import com.zaltadex.store.storefront.client.support.EnhancedNameValuePair;
import com.zaltadex.store.storefront.dto.user.Subscription;
import com.onmobile.apache.http.message.BasicNameValuePair;

public class GetSubscriptionsRequest
		extends
		AbstractCredentialedRequest<Subscription[], GetSubscriptionsRequest> {

	/**
	 * Boxed so that null means the filter was never set and the parameter is left out, which is
	 * distinct from an explicit false.
	 */
	private Boolean mActiveOnly;
	private Subscription.SubscriptionType mType;
	
	protected GetSubscriptionsRequest(GetSubscriptionsRequestBuilder builder) {
		super(builder);
		mActiveOnly = builder.mActiveOnly;
		mType = builder.mType;
	}

	@Override
	protected URLBuilder getURL() {

		URLBuilder url = super.getURL();
		url.appendPathElements(new String[]{"user", "subscription"});
		// The store ID here comes from config, not from any store ID given to the builder.
		url.addParam(new EnhancedNameValuePair("store_id", getConfig().getStorefrontID()));
		
		if (mActiveOnly != null) {
			url.addParam(new EnhancedNameValuePair("active_only", mActiveOnly.booleanValue()));
		}
		
		if (mType != null) {
			// Sends the constant's name lower-cased, so the wire value follows the enum's declared
			// names.
			url.addParam(new BasicNameValuePair("type", mType.name().toLowerCase()));
		}

		return url;
	}	
	
	@Deprecated
	public static GetSubscriptionsRequestBuilder request() {
		return new GetSubscriptionsRequestBuilder();
	}
	
	public static GetSubscriptionsRequestBuilder newRequest() {
		return new GetSubscriptionsRequestBuilder();
	}	
	
	@Override
	protected HTTPScheme getHTTPScheme() {
		return this.getConfig().getGeneralHTTPScheme();
	}
	
	public static class GetSubscriptionsRequestBuilder
			extends
			AbstractCredentialedRequest.AbstractCredentialedRequestBuilder<Subscription[], GetSubscriptionsRequest, GetSubscriptionsRequestBuilder> {
		private Boolean mActiveOnly;
		private Subscription.SubscriptionType mType;
		
		public GetSubscriptionsRequestBuilder activeOnly(boolean activeOnly) {
			mActiveOnly = activeOnly;
			return this;
		}
		
		public GetSubscriptionsRequestBuilder type(Subscription.SubscriptionType type) {
			mType = type;
			return this;
		}
	}
}
