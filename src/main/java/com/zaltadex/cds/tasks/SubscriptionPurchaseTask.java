/*
 * Buys a new subscription or renews an existing one off the UI thread, returning the subscription
 * ID as a string. The constructor used picks the mode. The price constructor leaves
 * mRenewalSubscriptionID null, which selects a new subscription using the translated price. The ID
 * constructor selects renewal, taking the price from the subscription DTO at run time. A new
 * subscription also updates the subscription cache and the credit store. Errors yield null with
 * mErrorMessage; recovered authentication errors rerun the step, and onPostExecute reports
 * finished or failed accordingly.
 */
package com.zaltadex.cds.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.storefront.client.payment.PurchaseAction;
import com.zaltadex.catalog.client2.dto.SubscriptionDTO;
import com.zaltadex.catalog.client2.dto.content.availability.RetailPriceDTO;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.auth.UserCancelledException;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.helpers.StorefrontErrorHelper;
import com.zaltadex.store.storefront.client.support.EnhancedHttpResponseException;
import com.zaltadex.store.storefront.client.user.NewSubscriptionRequest;
import com.zaltadex.store.storefront.dto.ErrorCode;
import com.zaltadex.store.storefront.dto.ErrorResponse;
import com.zaltadex.store.storefront.dto.RetailPrice;
import com.zaltadex.store.storefront.dto.user.CreditSummaryRecord;
import com.zaltadex.store.storefront.dto.user.Subscription;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

public class SubscriptionPurchaseTask extends AsyncTask<Void, Void, String> {
	public static final int TEST_ENCODING = 35;
	public static final int TEST_DELIVERY = 1;
	public static final int TEST_DRM = 1;
	public static final int TEST_DSP = 10;
	public static final String TEST_LANGUAGE="en";
	
	private static final String sTag = LogHelper.getLogTag(SubscriptionPurchaseTask.class);

	private SubscriptionDTO mRequestedSubscription;
	/**
	 * Null means a new subscription; non-null means a renewal of this ID.
	 */
	private String mRenewalSubscriptionID;

	private SubscriptionPurchaseTaskResponder mResponder;
	private LwmMusicStoreApp mApplication;
	private Activity mActivity;
	private String mErrorMessage=null;
	/**
	 * Only set by the price constructor; the renewal path translates the DTO's own price instead.
	 */
	private RetailPrice mRetailPrice;
	
	@SuppressWarnings("unused")
	private SubscriptionPurchaseTask() {
		Charset.forName("UTF-8");	
	}
	
	public SubscriptionPurchaseTask(SubscriptionDTO requestedItem,
			RetailPriceDTO retailPrice,
			SubscriptionPurchaseTaskResponder purchaseTaskResponder,
			LwmMusicStoreApp musicStoreApp,
			AbstractActivity abstractActivity) {
		this();
		
		if (musicStoreApp == null) {
			throw new IllegalArgumentException("Application passed must not be null.");
		}

		if (abstractActivity == null) {
			throw new IllegalArgumentException("Activity passed must not be null.");
		}

		// A null retailPrice throws a NullPointerException here, inside the constructor.
		this.mRetailPrice = translateRetailPrice(retailPrice);
		this.mResponder = purchaseTaskResponder;
		this.mApplication = musicStoreApp;
		this.mActivity = abstractActivity;
		this.mRequestedSubscription = requestedItem;
	}
	
    /**
     * Takes a RetailPriceDTO from the catalog client specification and uses it to
     * create a RetailPrice for the Storefront specification.
     */
    protected RetailPrice translateRetailPrice(RetailPriceDTO retailPrice){
    	
    	// Copies ID, amount and currency into a new storefront RetailPrice; the catalog DTO is
    	// left unchanged.
    	RetailPrice returnPrice = new RetailPrice();
    	returnPrice.setID(retailPrice.getID());
    	returnPrice.setAmount(retailPrice.getAmount());
    	returnPrice.setCurrency(retailPrice.getCurrency());
    	return returnPrice;
    }
    
    
    
    /**
     * Renewal constructor: the ID must not be null because its nullness is what selects renewal.
     * requestedItem is not checked, but renewal reads its price.
     */
    public SubscriptionPurchaseTask(String subscriptionID,
    		SubscriptionDTO requestedItem, 
    		SubscriptionPurchaseTaskResponder subscriptionPurchaseTaskResponder, 
    		LwmMusicStoreApp lwmMusicStoreApp,AbstractActivity abstractActivity) {
		this();
		
		if (lwmMusicStoreApp == null) {
			throw new IllegalArgumentException("Application passed must not be null.");
		}

		if (abstractActivity == null) {
			throw new IllegalArgumentException("Activity passed must not be null.");
		}
		
		if (subscriptionID == null) {
			throw new IllegalArgumentException("Subscription ID passed must not be null.");
		}
		
		
		this.mResponder = subscriptionPurchaseTaskResponder;
		this.mApplication = lwmMusicStoreApp;
		this.mActivity = abstractActivity;
		this.mRenewalSubscriptionID = subscriptionID;
		this.mRequestedSubscription = requestedItem;
	}

	@Override
	protected String doInBackground(Void... params)
	{
	
		Log.i(sTag, "Purchase started");
		
		String subscriptionID =null;
		Map<String, String> credentials;
		
		
		try {
			
			// A UserCancelledException here ends in onCancelled rather than a failure report.
			credentials = mApplication.getAuthenticationStrategy()
					.getUserCredentials(mActivity);
			
			//New Subscription
			if (mRenewalSubscriptionID == null) {
				
				NewSubscriptionRequest subscriptionRequest = NewSubscriptionRequest.newRequest()
					.config(Configuration.getStorefrontConfig())
					.subscription(mRequestedSubscription.getID())
					.retail(mRetailPrice)
					.build();

				Subscription newSubscription = subscriptionRequest.execute(credentials);
				subscriptionID = newSubscription.getID();
				
				// Stores the returned subscription so later subscription checks see it without
				// refetching.
				mApplication.getSubscriptionChecker().updateSubscriptionsCache(newSubscription);
				
				List<CreditSummaryRecord> creditUpdates = newSubscription.getCredits();
				
				// Applies each credit grant returned with the subscription to the local credit
				// store.
				if ( ( creditUpdates != null ) && (!creditUpdates.isEmpty()) ) {
					for (CreditSummaryRecord credit : creditUpdates) {
						mApplication.getCreditStore().update(credit);
					}
				}
			
			//Subscription Renewal	
			} else {
				
				RetailPriceDTO price = mRequestedSubscription.getRetailPrice();
				
				PurchaseAction purchaseAction = new PurchaseAction(Configuration
						.getStorefrontConfig(), Configuration.getHttpClient());
				
				// Sends the "subscription" type with the DTO's amount and currency. Each
				// translateRetailPrice call builds a separate object.
				purchaseAction.renewPurchase(mRenewalSubscriptionID, "subscription", translateRetailPrice(price).getAmount(), translateRetailPrice(price).getCurrency(), credentials, new java.util.HashMap<String, String>());
				
				// The renewal reports the ID it was given; no value from renewPurchase is read.
				subscriptionID = mRenewalSubscriptionID;
			
			}
			
		} catch (EnhancedHttpResponseException e) {
			Log.d(sTag, "Error response from storefront client.", e);
			// handleErrors may rerun this whole method and return its result.
			subscriptionID = handleErrors(e, params);
		} catch (UserCancelledException e){
			// Makes AsyncTask call onCancelled instead of onPostExecute.
			cancel(false);
			subscriptionID = null;
		}	
		catch (Exception e) {
			Log.e(sTag, "Exception", e);
			subscriptionID = null;
			mErrorMessage = StorefrontErrorHelper.getErrorText(e,mApplication.getResources());
		}
		
		
		
		return subscriptionID;
	}


	/**
	 * A null code goes to the else branch, because the equality checks fail before name() is
	 * reached. Unlike PurchaseTask, a retry leaves mErrorMessage untouched.
	 */
	private String handleErrors(EnhancedHttpResponseException e,Void ...params) {
		String subscriptionID = null;
		
		ErrorResponse errorResponse =  e.getErrorResponse();
				
		// IS there a resposnibility for the calling classes to check for a null
		// response?
		if ( 
				( ( errorResponse.getCode() == ErrorCode.AUTHENTICATION_ERROR) ||
			 ( errorResponse.getCode() == ErrorCode.AUTHENTICATION_TOKEN_EXPIRED) )
				&& mApplication.getAuthenticationStrategy().handleAuthenticationError(errorResponse.getCode().name())
		   ) {
			//TODO check for multi-threading problems here.
			subscriptionID = this.doInBackground(params);
		} else {
			Log.e(sTag, errorResponse.getCode() + ": " + errorResponse.getSummary() + "; " + errorResponse.getDescription());
			mErrorMessage = StorefrontErrorHelper.getErrorText(e,mApplication.getResources());
		}

		
		return subscriptionID;

	}

	/**
	 * Runs on the UI thread after cancel(false) in the background step.
	 */
	protected void onCancelled() {
		super.onCancelled();
		mResponder.purchaseCanceled();
	}

	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// A null ID means failure; mErrorMessage may itself be null.
		if (result != null) {
			mResponder.purchaseFinished(result);
		} else {
			mResponder.purchaseFailed(mErrorMessage);
		}

	}

	
	/**
	 * Interface to allow a caller to be notified when a background purchase is
	 * finished
	 */
	public interface SubscriptionPurchaseTaskResponder {
		/**
		 * Receives the new subscription ID, or the renewal ID passed in at construction.
		 */
		public void purchaseFinished(String subscriptionID);
		public void purchaseFailed(String errorMessage);
		public void purchaseCanceled();
	}
}
