/*
 * Runs a single-item purchase off the UI thread and reports the outcome to a PurchaseTaskResponder
 * on the UI thread. The background step reloads an album whose track list is absent or short, and
 * picks a price in the configured currency. It then gets user credentials and sends the storefront
 * purchase. When the resulting record carries an unpaid fee, it charges the download fee in a
 * separate call. Failures become a null result plus mErrorMessage, and authentication errors that
 * the strategy recovers from rerun the whole background step. onPostExecute adds a successful item
 * to the library before notifying the responder; otherwise it hands over the stored error message.
 */
package com.zaltadex.cds.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.storefront.client.payment.ChargeAction;
import com.zaltadex.catalog.client2.GetAlbumRequest;
import com.zaltadex.catalog.client2.dto.content.AlbumDTO;
import com.zaltadex.catalog.client2.dto.content.ContentDTO;
import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.catalog.client2.dto.content.availability.AvailabilityDTO;
import com.zaltadex.catalog.client2.dto.content.availability.RetailPriceDTO;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.auth.AuthenticationException;
import com.zaltadex.cds.auth.UserCancelledException;
import com.zaltadex.cds.auth.UserCredentialException;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.data.FeeState;
import com.zaltadex.cds.data.PurchaseRecord;
import com.zaltadex.cds.helpers.StorefrontErrorHelper;
import com.zaltadex.store.storefront.client.payment.PurchaseRequest;
import com.zaltadex.store.storefront.client.support.EnhancedHttpResponseException;
import com.zaltadex.store.storefront.dto.ErrorCode;
import com.zaltadex.store.storefront.dto.ErrorResponse;
import com.zaltadex.store.storefront.dto.payment.Purchase;
import com.onmobile.apache.http.client.ClientProtocolException;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class PurchaseTask extends AsyncTask<Void, Void, PurchaseRecord> {
	private static final String sTag = LogHelper.getLogTag(PurchaseTask.class);

	private ContentDTO mRequestedItem;
	/**
	 * Compared with the credit purchase button label to decide whether the purchase may spend
	 * credits.
	 */
	private String mPriceText;
	private PurchaseTaskResponder mResponder;
	private LwmMusicStoreApp mApplication;
	private Activity mActivity;
	/**
	 * Written on the background thread by failure paths and read in onPostExecute. It stays null
	 * when no price matches the configured currency, so the responder can receive a null message.
	 */
	private String mErrorMessage=null;
	
	@SuppressWarnings("unused")
	private PurchaseTask() {
		Charset.forName("UTF-8");	
	}
	
	/**
	 * Only the application and activity are checked. A null price text fails later inside the try
	 * block, at the equals call, and ends as a failed purchase.
	 */
	public PurchaseTask(ContentDTO requestedItem,
			String priceString,
			PurchaseTaskResponder purchaseTaskResponder,
			LwmMusicStoreApp musicStoreApp,
			AbstractActivity abstractActivity) {
		this();
		
		if (musicStoreApp == null) {
			throw new IllegalArgumentException("Application passed must not be null.");
		}

		if (abstractActivity == null) {
			throw new IllegalArgumentException("Activity passed must not be null.");
		}
		
		this.mPriceText = priceString;
		this.mResponder = purchaseTaskResponder;
		this.mApplication = musicStoreApp;
		this.mActivity = abstractActivity;
		this.mRequestedItem = requestedItem;
	}
	
	@Override
	protected PurchaseRecord doInBackground(Void... params)
	{
	
		Log.i(sTag, "Purchase started");
		
		Map<String, String> credentials;
		
		PurchaseRecord purchasedItem = null;
		try {
			
			//Fetch the full album when its track list is missing or incomplete
			if (mRequestedItem instanceof AlbumDTO) {	
				// For example, an album reporting 12 tracks with only 10 loaded is fetched again
				// with max 12. A null track list also triggers the fetch.
				if ( ( ((AlbumDTO) mRequestedItem).getTracks() == null ) 
						|| ( (((AlbumDTO) mRequestedItem).getTracks().size()!=((AlbumDTO) mRequestedItem).getTrackCount()) )  ) {
					
					Log.d(sTag, "album tracks is null");
					GetAlbumRequest getAlbumRequest = GetAlbumRequest.request()
							.config(Configuration.getCatalogConfig())
							.itemID(mRequestedItem.getID())
							.max(((AlbumDTO) mRequestedItem).getTrackCount())
							.imageWidth(480)
							.build();

					ContentDTO replacementItem = getAlbumRequest.execute();
					// The field is replaced, so pricing, the purchase call, the record and any
					// authentication retry all use the fully loaded album.
					mRequestedItem = replacementItem;
				}
			}
		
			
			
			AvailabilityDTO availability = null;
			RetailPriceDTO retailPrice = null;
			// The break only leaves the inner loop, so the last availability holding a matching
			// price wins; within one availability, the first matching price is taken.
			for (AvailabilityDTO av : mRequestedItem.getAvailability()) {
				for (RetailPriceDTO price : av.getIndividual()) {

					// Prices without a currency are skipped. The log line includes one frame of
					// the current thread's stack.
					if ( price.getCurrency() == null ) {
						StackTraceElement[] elems = Thread.currentThread().getStackTrace();
						Log.d(sTag,"Currency is null at " + elems[elems.length-2].toString());
						continue;
					}
					
					if (price.getCurrency().equals(
							Configuration.getCurrency().getCurrencyCode())) {
						availability = av;
						retailPrice = price;
						break;
					}
				}
			}
			

			// With no price in the configured currency, the task returns null without contacting
			// the storefront.
			if ( (availability == null) || (retailPrice == null) ) {
				return purchasedItem;

			}
			
			// May throw UserCancelledException when the user backs out, which is handled below as
			// a cancellation.
			credentials = mApplication.getAuthenticationStrategy()
					.getUserCredentials(mActivity);
			
			// A price text equal to the credit button label sends CreditsUsage.ANY; any other text
			// sends CreditsUsage.NONE.
			if (mPriceText.equals(mActivity.getResources().getString(
					R.string.credit_purchase_button_text))) {
				purchasedItem = doPurchaseCall(mRequestedItem, availability,
						retailPrice, true, credentials);
			} else {
				purchasedItem = doPurchaseCall(mRequestedItem, availability,
						retailPrice, false, credentials);
			}
			
			
			//Check and charge the download fee if needed.
			if (purchasedItem.getFeeState() == FeeState.UNPAID) {
				// A failed charge leaves the fee UNPAID in the record, but the purchase is still
				// returned and reported as finished.
				FeeState state = chargeDownloadFee(credentials);
				purchasedItem.setFeeState(state);	
			}

		} catch (EnhancedHttpResponseException e) {
			Log.d(sTag, "Error response from storefront client.", e);
			// handleErrors may rerun this whole method and return its result.
			purchasedItem = handleErrors(e, params);
		} catch (UserCancelledException e){
			// With the task cancelled, AsyncTask calls onCancelled instead of onPostExecute, so
			// the responder gets purchaseCanceled.
			cancel(false);
			purchasedItem = null;
		}	
		catch (Exception e) {
			Log.e(sTag, "Exception", e);
			purchasedItem = null;
			mErrorMessage = StorefrontErrorHelper.getErrorText(e,mApplication.getResources());
		}
		
		
		
		return purchasedItem;
	}

	/**
	 * Charges a "data-usage" item at the configured download fee and price code. Only an error
	 * response from the server records a message in mErrorMessage; other failures are just logged,
	 * and every failure maps to UNPAID.
	 */
	private FeeState chargeDownloadFee( Map<String, String> credentials) {

		FeeState returnFeeState;
		
		try {
			ChargeAction chargeAction = new ChargeAction(Configuration
					.getStorefrontConfig(), Configuration.getHttpClient());

			chargeAction.requestCharge("data-usage", Configuration
							.getDownloadFee().doubleValue(),  Configuration
							.price_code, credentials, new HashMap<String, String>());


			returnFeeState =  FeeState.PAID;
		} catch (EnhancedHttpResponseException e) {
			mErrorMessage = e.getErrorResponse().getSummary();

			returnFeeState = FeeState.UNPAID; 
		} catch (RuntimeException e) {
			Log.e(sTag, "Error charging download fee.", e);
			returnFeeState = FeeState.UNPAID; 
		} catch (ClientProtocolException e) {
			Log.e(sTag, "Error charging download fee.", e);
			returnFeeState = FeeState.UNPAID; 
		} catch (IOException e) {
			Log.e(sTag, "Error charging download fee.", e);
			returnFeeState = FeeState.UNPAID; 
		}
		
		
		return returnFeeState;
	}

	private PurchaseRecord doPurchaseCall( ContentDTO requestedItem,
			AvailabilityDTO availability, RetailPriceDTO retailPrice,
			boolean useCredits, Map<String, String> credentials) throws IOException,
			ClientProtocolException, AuthenticationException,
			UserCredentialException {
		
		String encodingId;
		// Bundles send a null encoding ID; every other type uses the codec ID of the chosen
		// availability, which also goes into the record.
		if (requestedItem.getType() == ContentItemType.BUNDLE) {
			encodingId = null;
		} else {
			encodingId = availability.getCodec().getID();
		}

		
		PurchaseRequest.PurchaseRequestBuilder requestBuilder = PurchaseRequest
			.newRequest()
			.config(Configuration
					.getStorefrontConfig())
			.mediaID(
					requestedItem.getID())
			.itemType(
					requestedItem.getType()
							.getTypeString())
			.encodingID(encodingId)
			.itemAnalyticsID(
					requestedItem.getItemAnalyticsID())
			.retailPriceID(
					retailPrice.getID())
			.quotedPrice(
					retailPrice.getAmount())
			.quotedCurrency(
					Configuration
							.getCurrency()
							.getCurrencyCode())
			.paymentDetails(
					new HashMap<String, String>());


		if (useCredits) {
			requestBuilder
					.creditsUsage(com.zaltadex.store.storefront.client.payment.PurchaseClient.CreditsUsage.ANY);
		} else {
			requestBuilder
					.creditsUsage(com.zaltadex.store.storefront.client.payment.PurchaseClient.CreditsUsage.NONE);
		}

		// Only ringback tones carry the configured auto-renew flag.
		if (requestedItem.getType() == ContentItemType.RINGBACK_TONE) {
			requestBuilder.autoRenew(Configuration.isRingBackAutoRenew());
		}

		PurchaseRequest purchaseRequest = requestBuilder.build();

		Purchase purchase = purchaseRequest
				.execute(credentials);
		
		// Keeps the local credit balance in step when the purchase reports credits it used.
		if (purchase.getCreditUsedData() != null) {
			mApplication.getCreditStore().update(
					purchase.getCreditUsedData());
		}

		
		FeeState feeState=null;
		// Downloadable types get UNPAID when Configuration.hasDownloadFee() is false and NO_FEE
		// when it is true; other types always get NO_FEE. UNPAID is what makes doInBackground call
		// chargeDownloadFee.
		if ( Configuration.isDowloadableType(mRequestedItem.getType()) ) {
			if (!Configuration.hasDownloadFee()) {
				//If the fee is unpaid, the fee to be charged later.
				feeState=FeeState.UNPAID;
			} else {
				feeState=FeeState.NO_FEE;
			}
		} else {
			feeState=FeeState.NO_FEE;
		}
		
		return new PurchaseRecord(mRequestedItem, purchase.getPurchaseID(), encodingId, feeState);
	}


	/**
	 * Logs the server error, reacts to its code, and always sets mErrorMessage, even after a
	 * retry. onPostExecute only shows that message when the result is null.
	 */
	private PurchaseRecord handleErrors(EnhancedHttpResponseException e,Void ...params) {
		PurchaseRecord purchasedItem=null;
		ErrorResponse errorResponse =  e.getErrorResponse();
		ErrorCode errorCode = errorResponse.getCode();
		
		Log.e(sTag, errorCode + ": " + errorResponse.getSummary() + "; " + errorResponse.getDescription());

		// Guards the switch, which would throw on a null enum.
		if (errorCode!=null) {

			switch (errorCode) {
			case AUTHENTICATION_ERROR:
			case AUTHENTICATION_TOKEN_EXPIRED:
				// On recovery, the full purchase runs again recursively on this same background
				// thread, and a repeated authentication error can recurse again.
				if (mApplication.getAuthenticationStrategy().handleAuthenticationError(errorCode.name())) {
					//TODO check for multi-threading problems here.
					purchasedItem = this.doInBackground(params);
				}
				break;

			case BILLING_ERROR:
				// A BILLING_ERROR always refreshes credits; the INSUFFICIENT_CREDITS subcode adds
				// one extra refresh before that.
				if ("INSUFFICIENT_CREDITS".equalsIgnoreCase( errorResponse.getSubCode()) ) {
					mApplication.getCreditStore().refreshCreditsNoExceptions();
				}
				mApplication.getCreditStore().refreshCreditsNoExceptions();
				break;
			case INSUFFICIENT_CREDITS_ERROR:
				// Just go through as normal for now.
				mApplication.getCreditStore().refreshCreditsNoExceptions();
				break;
			default:
				break;
			}
		} else {
			Log.w(sTag,"Error code returned by server was null.");
		}
		
		mErrorMessage = StorefrontErrorHelper.getErrorText(e,mApplication.getResources());
		
		return purchasedItem;

	}
	
	/**
	 * Runs on the UI thread after cancel(false) in the background step.
	 */
	protected void onCancelled() {
		super.onCancelled();
		mResponder.purchaseCanceled();
	}

	protected void onPostExecute(PurchaseRecord result) {
		super.onPostExecute(result);

		// Add the item the library before doing stuff that heavily relies on
		// the library.
		if (result != null) {
			// The library is updated first so that responder code sees the new item.
			mApplication.getLibrary().add(result.getPurchasedItem());
			mResponder.purchaseFinished(result);
		} else {
			mResponder.purchaseFailed(mErrorMessage);
		}

	}

	
	/**
	 * Interface to allow a caller to be notified when a background purchase is
	 * finished
	 */
	public interface PurchaseTaskResponder {
		/**
		 * Called on the UI thread with a non-null record, after the item is in the library.
		 */
		public void purchaseFinished(PurchaseRecord result);

		/**
		 * The message may be null, for example when no price matched the currency.
		 */
		public void purchaseFailed(String errorMessage);

		/**
		 * Called from onCancelled after the user cancelled at the credentials step.
		 */
		public void purchaseCanceled();
	}
}
