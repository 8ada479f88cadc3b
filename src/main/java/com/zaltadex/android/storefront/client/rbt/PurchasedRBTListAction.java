/*
 * Reads and edits the user's list of purchased RBT content through one PurchasedRBTListClient:
 * fetching the list as an AssetList, fetching one asset's details as a Song, and deleting an asset
 * from the list. Each operation has a blocking method that calls the client directly and a
 * NonBlocking method that starts a new inner task carrying the credentials, the asset where one
 * applies, and the responder. The inner tasks are non-static and share the enclosing action's
 * client.
 */
package com.zaltadex.android.storefront.client.rbt;

import com.zaltadex.android.storefront.client.support.ResultsResponder;
import com.zaltadex.android.storefront.client.support.StorefrontResponseAsyncTask;
import com.zaltadex.store.storefront.client.Config;
import com.zaltadex.store.storefront.client.authentication.AuthenticationException;
import com.zaltadex.store.storefront.client.rbt.PurchasedRBTListClient;
import com.zaltadex.store.storefront.dto.rbt.Asset;
import com.zaltadex.store.storefront.dto.rbt.AssetList;
import com.zaltadex.store.storefront.dto.rbt.DeleteMessage;
import com.zaltadex.store.storefront.dto.rbt.Song;
import com.onmobile.apache.http.client.ClientProtocolException;
import com.onmobile.apache.http.client.HttpClient;

import java.io.IOException;
import java.util.Map;

public class PurchasedRBTListAction {

	private final PurchasedRBTListClient m_PurchasedRBTListClient;
	
	
	public PurchasedRBTListAction(Config config, HttpClient httpClient) {
		this.m_PurchasedRBTListClient = new PurchasedRBTListClient(config, httpClient);
    }
	
	/**
	 * Blocking form; returns the client's AssetList as is and passes through its exceptions.
	 */
	public AssetList getListOfPurchasedRBTContent(Map<String, String> userCredentials) throws ClientProtocolException, IOException, AuthenticationException {
		return m_PurchasedRBTListClient.getListofPurchasedRBTSongs(userCredentials);
	}
	
	/**
	 * Backed by PurchasedRBTListRetrievalTask, which makes the same getListofPurchasedRBTSongs
	 * call as the blocking method above.
	 */
	public void getListOfPurchasedRBTNonBlocking(final Map<String, String> userCredentials,final ResultsResponder<AssetList> responder) throws ClientProtocolException, IOException {
		PurchasedRBTListAction.PurchasedRBTListRetrievalTask playruleTask = new PurchasedRBTListAction.PurchasedRBTListRetrievalTask(userCredentials, responder);
	    playruleTask.execute();
	}
	
	public void getPurchasedRBTContentDetails(Map<String, String> userCredentials,Asset asset) throws ClientProtocolException, IOException, AuthenticationException {
		m_PurchasedRBTListClient.getPurchasedRBTContentDetails(userCredentials,asset);
	}
	
	/**
	 * Takes the asset before the responder, matching the PurchasedRBTDetailsTask constructor but
	 * not the delete method, which takes the responder first.
	 */
	public void getPurchasedRBTContentDetailsNonBlocking(final Map<String, String> userCredentials,Asset asset,final ResultsResponder<Song> responder) throws ClientProtocolException, IOException {
		PurchasedRBTListAction.PurchasedRBTDetailsTask playruleTask = new PurchasedRBTListAction.PurchasedRBTDetailsTask(userCredentials, asset,responder);
	    playruleTask.execute();
	}
	
	public void deleteFromPurchasedRBTList(Map<String, String> userCredentials,Asset asset) throws ClientProtocolException, IOException, AuthenticationException {
		m_PurchasedRBTListClient.deleteSongFromPurchasedRBTListTList(userCredentials,asset);
	}
	
	/**
	 * Unlike the other NonBlocking methods here, declares no checked exceptions; the asset is held
	 * by reference until the task's request step runs.
	 */
	public void deleteFromPurchasedRBTListNonBlocking(final Map<String, String> userCredentials,final ResultsResponder<DeleteMessage> responder, Asset asset) {
		PurchasedRBTListAction.DeleteFromPurchasedRBTListTask deleteFromShuffleListTask = new PurchasedRBTListAction.DeleteFromPurchasedRBTListTask(userCredentials, responder,asset);
	    deleteFromShuffleListTask.execute();
	}
	
	 private class PurchasedRBTListRetrievalTask extends StorefrontResponseAsyncTask<AssetList> {

		    private final Map<String, String> mUserCredentials;

		    private PurchasedRBTListRetrievalTask(Map<String, String> userCredentials, ResultsResponder<AssetList> responder) {
			    super(responder);
		    	mUserCredentials = userCredentials;
		    }

		    @Override
		    protected AssetList doBackgroundRequest(Void... params) throws Exception {
		    	
		      return m_PurchasedRBTListClient.getListofPurchasedRBTSongs(mUserCredentials);
		    }
	 }
	 
	 /**
	  * Its constructor is public, unlike the other tasks' private ones, but as an inner class it
	  * can still only be created through an enclosing action.
	  */
	 private class PurchasedRBTDetailsTask extends StorefrontResponseAsyncTask<Song> {

		    private final Map<String, String> mUserCredentials;
		    private final Asset mAsset;

		    public PurchasedRBTDetailsTask(Map<String, String> userCredentials,  final Asset asset,final ResultsResponder<Song> responder) {
			    super(responder);
		    	mAsset = asset;
		    	mUserCredentials = userCredentials;
		    }

		    @Override
		    protected Song doBackgroundRequest(Void... params) throws Exception {
		    	
		    	// Returns the Song the client gives for the stored asset.
		    	return m_PurchasedRBTListClient.getPurchasedRBTContentDetails(mUserCredentials,mAsset);

		    }
		  }
	/**
	 * Yields the DeleteMessage from the same client method the blocking delete calls.
	 */
	private class DeleteFromPurchasedRBTListTask extends StorefrontResponseAsyncTask<DeleteMessage> {

		    private final Map<String, String> mUserCredentials;
		    private final Asset m_Asset;

		    private DeleteFromPurchasedRBTListTask(Map<String, String> userCredentials, ResultsResponder<DeleteMessage> responder, Asset asset) {
			    super(responder);
		    	mUserCredentials = userCredentials;
		    	m_Asset=asset;
		    }

		    @Override
		    protected DeleteMessage doBackgroundRequest(Void... params) throws Exception {
		    	
		      // The client method name is used exactly as the client declares it; the result goes
		      // to the responder given to the base task.
		      return m_PurchasedRBTListClient.deleteSongFromPurchasedRBTListTList(mUserCredentials,m_Asset);
		    }
	 }
	
}
