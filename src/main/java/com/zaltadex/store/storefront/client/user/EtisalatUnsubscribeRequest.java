/*
 * Cancels one user subscription by sending a POST to the user/subscription/{id} path with a JSON
 * body whose status is set to canceled. The builder collects the subscription ID, either directly
 * or parsed from a Subscription, and its validate rejects a missing ID. The constructor then
 * copies the ID and builds the fixed modification, which getEntity serialises with the shared Gson
 * from GsonFactory.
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

public class EtisalatUnsubscribeRequest extends
		AbstractCredentialedRequest<Subscription, EtisalatUnsubscribeRequest> {
	
	private long mSubscriptionID;
	private SubscriptionModification mSubscriptionModification;
	
	protected EtisalatUnsubscribeRequest(
			EtisalatUnsubscribeRequestBuilder builder) {
		super(builder);
		mSubscriptionID = builder.mSubscriptionID;
		// The body is the same for every request: only the status is set, to canceled.
		mSubscriptionModification = new SubscriptionModification();
		mSubscriptionModification.setStatus("canceled");
	}
	
	@Override
	protected URLBuilder getURL() {
		
		URLBuilder url = super.getURL();
		// With ID 42, the path gains user/subscription/42 after whatever base the parent URL
		// carries.
		url.appendPathElements(new String[]{"user", "subscription", Long.toString(mSubscriptionID)});
		
		return url;
	}


	@Deprecated
	public static EtisalatUnsubscribeRequestBuilder request() {
		return new EtisalatUnsubscribeRequestBuilder();
	}
	
	public static EtisalatUnsubscribeRequestBuilder newRequest() {
		return new EtisalatUnsubscribeRequestBuilder();
	}
	
	@Override
	protected HTTPScheme getHTTPScheme() {
		return getConfig().getGeneralHTTPScheme();
	}
	
	@Override
	protected HTTPMethod getHTTPMethod() {
		return HTTPMethod.POST;
	}

	/*
	 * POST subscription modification as JSON entity.
	 */	
	@Override
	protected HttpEntity getEntity() {

		Gson gson = GsonFactory.getGson();
		StringEntity se = null;		
		try {

			// The ContentType constructor is tried first. A runtime library lacking it raises
			// NoSuchMethodError, which the catch below turns into the charset-name constructor
			// with UTF-8, giving the same JSON text either way.
			se = new StringEntity(
					gson.toJson(mSubscriptionModification),
					ContentType.APPLICATION_JSON);
		} catch (NoSuchMethodError e1) {

			// Older HTTP library without the ContentType constructor.
			try {
				se = new StringEntity(gson.toJson(mSubscriptionModification),
						"utf-8");
			} catch (UnsupportedEncodingException e2) {
				throw new IllegalStateException("UTF-8 is not a valid encoding.");
			}
		}
		return se;
	}
	
	public static class EtisalatUnsubscribeRequestBuilder
			extends
			AbstractCredentialedRequest.AbstractCredentialedRequestBuilder<Subscription, EtisalatUnsubscribeRequest, EtisalatUnsubscribeRequestBuilder> {

		private Long mSubscriptionID;

		public EtisalatUnsubscribeRequestBuilder subscription(
				Subscription subscription) {
			// The subscription's ID string must be a decimal number; anything else makes
			// Long.parseLong throw NumberFormatException here, at builder time.
			mSubscriptionID = Long.parseLong(subscription.getID());
			return this;
		}

		public EtisalatUnsubscribeRequestBuilder subscription(
				long subscriptionID) {
			mSubscriptionID = subscriptionID;
			return this;
		}

		@Override
		public void validate() {
			super.validate();
			if (mSubscriptionID == null) {
				throw new IllegalStateException(
						"A subscription ID to be unsubscribed must be provided.");
			}
		}
	}
}
