/*
 * Fetches the user's purchase history without blocking the caller. The constructor builds one
 * PurchaseHistoryClient from the given config and HTTP client. Each call to
 * purchaseHistoryNonBlocking creates a new inner task holding the credentials and responder,
 * starts it, and returns at once. The task's request step calls requestPurchaseHistory on the
 * enclosing action's client, so every task started from one action shares that client.
 */
package com.zaltadex.android.storefront.client.purchase;

import com.zaltadex.android.storefront.client.support.ResultsResponder;
import com.zaltadex.android.storefront.client.support.StorefrontResponseAsyncTask;
import com.zaltadex.store.storefront.client.Config;
import com.zaltadex.store.storefront.client.user.PurchaseHistoryClient;
import com.zaltadex.store.storefront.dto.purchase.Purchase;
import com.onmobile.apache.http.client.ClientProtocolException;
import com.onmobile.apache.http.client.HttpClient;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

public class PurchaseHistoryAction {

	private final PurchaseHistoryClient m_PurchaseHistoryClient;
	

	/**
	 * The declared crypto exceptions can only come from building the client, which is the only
	 * setup done here.
	 */
	public PurchaseHistoryAction(Config config, HttpClient httpClient)
			throws NoSuchAlgorithmException, NoSuchPaddingException {
			this.m_PurchaseHistoryClient = new PurchaseHistoryClient(config, httpClient);
    }
	 
	/**
	 * Returns before the request finishes; the Purchase array goes to the responder passed to the
	 * task, not back to this caller.
	 */
	public void purchaseHistoryNonBlocking(final Map<String, String> userCredentials,final ResultsResponder<Purchase[]> responder) throws ClientProtocolException, IOException {
		PurchaseHistoryTask historyTask = new PurchaseHistoryTask(userCredentials, responder);
	    historyTask.execute();
	}
	
	  /**
	   * Non-static inner class, so its request step can read the enclosing action's client field
	   * directly.
	   */
	  private class PurchaseHistoryTask extends StorefrontResponseAsyncTask<Purchase[]> {

		    private final Map<String, String> mUserCredentials;

		    private PurchaseHistoryTask(Map<String, String> userCredentials, ResultsResponder<Purchase[]> responder) {
		      super(responder);
		      mUserCredentials = userCredentials;
		    }

		    @Override
		    protected Purchase[] doBackgroundRequest(Void... params) throws Exception {
		    	
		      // The credentials map is the caller's own reference rather than a copy, so changes
		      // made to it before this step runs are what the client receives.
		      return m_PurchaseHistoryClient.requestPurchaseHistory(mUserCredentials);
		    }
		  }

}
