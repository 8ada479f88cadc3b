/*
 * Manages a user's storefront subscriptions through one SubscriptionClient: creating one, listing
 * them, fetching one by ID or by object, and cancelling one. Every operation has a blocking
 * method, which forwards its arguments to the client and lets exceptions propagate, and a
 * NonBlocking method, which starts its own inner StorefrontResponseAsyncTask. Each task copies its
 * arguments into final fields and calls the same client method on a background thread. Its base
 * class then passes the result to the responder's onSuccess, or the exception to onFailure or
 * onException, on the main thread. No NonBlocking method returns its task, so the caller cannot
 * cancel any of them.
 */
package com.zaltadex.android.storefront.client.user;

import com.zaltadex.android.storefront.client.support.ResultsResponder;
import com.zaltadex.android.storefront.client.support.StorefrontResponseAsyncTask;
import com.zaltadex.store.storefront.client.Config;
import com.zaltadex.store.storefront.client.user.SubscriptionClient;
import com.zaltadex.store.storefront.dto.user.Subscription;
import com.onmobile.apache.http.client.ClientProtocolException;
import com.onmobile.apache.http.client.HttpClient;

import java.io.IOException;
import java.util.Map;

public class SubscriptionAction {
	/**
	 * Shared by every method and inner task; built once from the config and HTTP client.
	 */
	private final SubscriptionClient m_subscriptionClient;

	public SubscriptionAction(Config config, HttpClient httpClient) {
		m_subscriptionClient = new SubscriptionClient(config, httpClient);
	}

	/**
	 * Create a new subscription.
	 *
	 * @param catalogSubscriptionID ID of the catalog subscription.
	 * @param renewAutomatically Whether the subscription should renew automatically
	 * @return the new subscription
	 */
	public Subscription requestNewSubscription(int catalogSubscriptionID, boolean renewAutomatically, int units, Map<String,String> userCredentials, Map<String,String> paymentInfo) throws ClientProtocolException, IOException {
		// Passes units, user credentials and payment info to the client as given; this class
		// checks none of them.
		return m_subscriptionClient.requestNewSubscription(catalogSubscriptionID, renewAutomatically, units, userCredentials, paymentInfo);
	}

	/**
	 * Returns before the request is sent; the created Subscription arrives through onSuccess.
	 */
	public void requestNewSubscriptionNonBlocking(int catalogSubscriptionID, boolean renewAutomatically, int units, Map<String,String> userCredentials, Map<String,String> paymentInfo, final ResultsResponder<Subscription> responder) {
		RequestNewSubscriptionTask subscriptionTask = new RequestNewSubscriptionTask(catalogSubscriptionID, renewAutomatically, units, userCredentials, paymentInfo, responder);
		subscriptionTask.execute();
	}

	/**
	 * Request the user's subscription list.
	 *
	 * @param activeOnly If <code>true</code>, return only active subscriptions, otherwise return all subscriptions
	 * @param type What type of subscription to return. See {@link Subscription.SubscriptionType} for details.
	 * @return Array of all subscriptions filtered according to activeOnly and type.
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public Subscription[] requestSubscriptionList(Boolean activeOnly, Subscription.SubscriptionType type, Map<String,String> userCredentials) throws ClientProtocolException, IOException {
		// activeOnly is a boxed Boolean and is forwarded as is, null included.
		return m_subscriptionClient.requestSubscriptionList(activeOnly, type, userCredentials);
	}

	/**
	 * Filtering by activeOnly and type is left to the client; the resulting array reaches the
	 * responder through onSuccess.
	 */
	public void requestSubscriptionListNonBlocking(Boolean activeOnly, Subscription.SubscriptionType type, Map<String,String> userCredentials, final ResultsResponder<Subscription[]> responder) {
		RequestSubscriptionListTask subscriptionTask = new RequestSubscriptionListTask(activeOnly, type, userCredentials, responder);
		subscriptionTask.execute();
	}

	/**
	 * Get information about the identified subscription.
	 *
	 * @param id Subscription ID
	 * @return Subscription object from storefront.
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public Subscription requestSubscriptionData(String id, Map<String,String> userCredentials) throws ClientProtocolException, IOException {
		return m_subscriptionClient.requestSubscriptionData(id, userCredentials);
	}

	/**
	 * Paired with the Subscription overload below; each uses its own task class, so changing one
	 * path leaves the other untouched.
	 */
	public void requestSubscriptionDataNonBlocking(String id, Map<String,String> userCredentials, final ResultsResponder<Subscription> responder) {
		RequestSubscriptionDataTaskID subscriptionTask = new RequestSubscriptionDataTaskID(id, userCredentials, responder);
		subscriptionTask.execute();
	}

	/**
	 * Get data about the subscription.
	 *
	 * @param subscription Subscription object
	 * @return Subscription object from storefront.
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public Subscription requestSubscriptionData(Subscription subscription, Map<String,String> userCredentials) throws ClientProtocolException, IOException {
		// Overload that takes the Subscription object instead of its ID and hands it to the client
		// as is.
		return m_subscriptionClient.requestSubscriptionData(subscription, userCredentials);
	}

	public void requestSubscriptionDataNonBlocking(Subscription subscription, Map<String,String> userCredentials, final ResultsResponder<Subscription> responder) {
		RequestSubscriptionDataTaskObject subscriptionTask = new RequestSubscriptionDataTaskObject(subscription, userCredentials, responder);
		subscriptionTask.execute();
	}

	/**
	 * Cancel an active subscription.
	 *
	 * @param id Subscription ID
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public void requestUnsubscribe(String id, Map<String,String> userCredentials) throws ClientProtocolException, IOException {
		// Nothing is returned; success is signalled only by the absence of an exception.
		m_subscriptionClient.requestUnsubscribe(id, userCredentials);
	}

	/**
	 * With a Void responder, success is reported as onSuccess(null).
	 */
	public void requestUnsubscribeNonBlocking(String id, Map<String,String> userCredentials, final ResultsResponder<Void> responder) {
		RequestUnsubscribeTask subscriptionTask = new RequestUnsubscribeTask(id, userCredentials, responder);
		subscriptionTask.execute();
	}

	/**
	 * Holds the ID and credentials for requestUnsubscribeNonBlocking. Its result type is Void
	 * because only success or failure is reported.
	 */
	private class RequestUnsubscribeTask extends StorefrontResponseAsyncTask<Void> {
		private final String mID;
		private final Map<String, String> mUserCredentials;

		private RequestUnsubscribeTask(String id, Map<String, String> userCredentials, ResultsResponder<Void> responder) {
			super(responder);
			mID = id;
			mUserCredentials = userCredentials;
		}

		@Override
		protected Void doBackgroundRequest(Void... params) throws Exception {
			m_subscriptionClient.requestUnsubscribe(mID, mUserCredentials);
			// A Void task must return null; the base class then reports it through onSuccess,
			// because no exception was stored.
			return null;
		}
	}

	/**
	 * Background counterpart of the Subscription-object overload of requestSubscriptionData.
	 */
	private class RequestSubscriptionDataTaskObject extends StorefrontResponseAsyncTask<Subscription> {
		private final Subscription mSubscription;
		private final Map<String, String> mUserCredentials;

		private RequestSubscriptionDataTaskObject(Subscription subscription, Map<String, String> userCredentials, ResultsResponder<Subscription> responder) {
			super(responder);
			mUserCredentials = userCredentials;
			mSubscription = subscription;
		}

		@Override
		protected Subscription doBackgroundRequest(Void... params) throws Exception {
			return m_subscriptionClient.requestSubscriptionData(mSubscription, mUserCredentials);
		}
	}

	/**
	 * Background counterpart of the ID overload of requestSubscriptionData.
	 */
	private class RequestSubscriptionDataTaskID extends StorefrontResponseAsyncTask<Subscription> {
		private final String mID;
		private final Map<String, String> mUserCredentials;

		private RequestSubscriptionDataTaskID(String id, Map<String, String> userCredentials, ResultsResponder<Subscription> responder) {
			super(responder);
			mUserCredentials = userCredentials;
			mID = id;
		}

		@Override
		protected Subscription doBackgroundRequest(Void... params) throws Exception {
			return m_subscriptionClient.requestSubscriptionData(mID, mUserCredentials);
		}
	}

	private class RequestSubscriptionListTask extends StorefrontResponseAsyncTask<Subscription[]> {

		private final Boolean mActiveOnly;
		private final Subscription.SubscriptionType mType;
		private final Map<String, String> mUserCredentials;

		/**
		 * Public, unlike the other task constructors, though the class itself is private.
		 */
		public RequestSubscriptionListTask(Boolean activeOnly, Subscription.SubscriptionType type, Map<String, String> userCredentials, ResultsResponder<Subscription[]> responder) {
			super(responder);
			mActiveOnly = activeOnly;
			mType = type;
			mUserCredentials = userCredentials;
		}

		@Override
		protected Subscription[] doBackgroundRequest(Void... params) throws Exception {
			return m_subscriptionClient.requestSubscriptionList(mActiveOnly, mType, mUserCredentials);
		}
	}

	/**
	 * Holds every argument of requestNewSubscription in final fields, so they are fixed before the
	 * background step reads them.
	 */
	private class RequestNewSubscriptionTask extends StorefrontResponseAsyncTask<Subscription> {
		private final int mCatalogSubscriptionID;
		private final boolean mRenewAutomatically;
		private final int mUnits;
		private final Map<String, String> mUserCredentials;
		private final Map<String, String> mPaymentInfo;

		private RequestNewSubscriptionTask(int catalogSubscriptionID, boolean renewAutomatically, int units, Map<String, String> userCredentials, Map<String, String> paymentInfo, ResultsResponder<Subscription> responder) {
			super(responder);
			mCatalogSubscriptionID = catalogSubscriptionID;
			mRenewAutomatically = renewAutomatically;
			mUnits = units;
			mUserCredentials = userCredentials;
			mPaymentInfo = paymentInfo;
		}

		@Override
		protected Subscription doBackgroundRequest(Void... params) throws Exception {
			// The argument order must match the client's signature; catalogSubscriptionID and
			// units are both int, so swapping them would still compile.
			return m_subscriptionClient.requestNewSubscription(mCatalogSubscriptionID, mRenewAutomatically, mUnits, mUserCredentials, mPaymentInfo);
		}
	}
}
