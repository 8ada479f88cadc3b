/*
 * Wraps a ShuffleListClient so callers can add a song to the shuffle list, list it, or delete a
 * song from it, either on the calling thread or through an Android AsyncTask. Each blocking method
 * forwards straight to the client and lets its exceptions propagate. Each NonBlocking method
 * builds one of the inner tasks, which holds the arguments and later calls the same client method
 * on a background thread. A task reports its result or error only through its ResultsResponder, as
 * dispatched by StorefrontResponseAsyncTask. All three tasks share the one client held by the
 * enclosing instance.
 */
package com.zaltadex.android.storefront.client.rbt;

import com.zaltadex.android.storefront.client.support.ResultsResponder;
import com.zaltadex.android.storefront.client.support.StorefrontResponseAsyncTask;
import com.zaltadex.store.storefront.client.Config;
import com.zaltadex.store.storefront.client.authentication.AuthenticationException;
import com.zaltadex.store.storefront.client.rbt.ShuffleListClient;
import com.zaltadex.store.storefront.dto.rbt.Asset;
import com.zaltadex.store.storefront.dto.rbt.AssetList;
import com.zaltadex.store.storefront.dto.rbt.DeleteMessage;
import com.onmobile.apache.http.client.ClientProtocolException;
import com.onmobile.apache.http.client.HttpClient;

import java.io.IOException;
import java.util.Map;

/**
 * Functionality to add, list and delete purchased songs in the shuffle list
 */
public class ShuffleListAction {
	/**
	 * Created once per instance and shared by the blocking calls and all inner tasks, which read
	 * it through the enclosing instance.
	 */
	private final ShuffleListClient m_ShuffleListClient;

	public ShuffleListAction(Config config, HttpClient httpClient) {
		m_ShuffleListClient = new ShuffleListClient(config, httpClient);
	}

	/**
	 * Adds purchased song to your shuffle list
	 * @param userCredentials
	 * @param asset
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public Asset addPurchasedSongToShuffleList(Map<String,String> userCredentials, Asset asset) throws ClientProtocolException, IOException, AuthenticationException {
		return m_ShuffleListClient.addPurchasedSongToShuffleList(userCredentials, asset);
	}

	/**
	 * Returns at once; later the responder's onSuccess receives the Asset returned by the client,
	 * or onFailure/onException receives what it threw. As with any AsyncTask, execute() must be
	 * called from the main thread.
	 */
	public void addPurchasedSongToShuffleListNonBlocking(Map<String, String> userCredentials, final ResultsResponder<Asset> responder, Asset asset) {
		AddSongToShuffleListTask addSongToShuffleListTask = new AddSongToShuffleListTask(userCredentials, responder, asset);
		addSongToShuffleListTask.execute();
	}

	/**
	 * Returns the list of songs in user shuffle list
	 * @param userCredentials
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public AssetList getShuffleList(Map<String,String> userCredentials) throws ClientProtocolException, IOException {
		return m_ShuffleListClient.getListOfSongsInShuffleList(userCredentials);
	}

	/**
	 * Unlike the other NonBlocking methods, this one returns the started task so the caller can
	 * cancel it. A cancelled AsyncTask skips onPostExecute, so the responder then gets none of its
	 * callbacks.
	 */
	public StorefrontResponseAsyncTask<AssetList> getShuffleListNonBlocking(Map<String, String> userCredentials, final ResultsResponder<AssetList> responder) {
		GetShuffleListTask getShuffleListTask = new GetShuffleListTask(userCredentials, responder);
		getShuffleListTask.execute();
		return getShuffleListTask;
	}

	/**
	 * Deletes song from user shuffle list
	 * @param userCredentials
	 * @param asset
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public void deleteFromShuffleList(Map<String,String> userCredentials, Asset asset) throws ClientProtocolException, IOException, AuthenticationException {
		// The DeleteMessage returned by the client is discarded here; only the NonBlocking variant
		// hands it to the caller.
		m_ShuffleListClient.DeleteSongFromShuffleList(userCredentials, asset);
	}

	/**
	 * It declares ClientProtocolException and IOException but only starts a task, so such failures
	 * arrive through the responder instead of being thrown.
	 */
	public void deleteFromShuffleListNonBlocking(Map<String, String> userCredentials, final ResultsResponder<DeleteMessage> responder, Asset asset) throws ClientProtocolException, IOException {
		DeleteFromShuffleListTask deleteFromShuffleListTask = new DeleteFromShuffleListTask(userCredentials, responder, asset);
		deleteFromShuffleListTask.execute();
	}

	private class AddSongToShuffleListTask extends StorefrontResponseAsyncTask<Asset> {
		private Asset m_Asset = null;

		private final Map<String, String> mUserCredentials;

		private AddSongToShuffleListTask(Map<String, String> userCredentials, ResultsResponder<Asset> responder, Asset asset) {
			super(responder);
			mUserCredentials = userCredentials;
			m_Asset = asset;
		}

		@Override
		protected Asset doBackgroundRequest(Void... params) throws Exception {
			return m_ShuffleListClient.addPurchasedSongToShuffleList(mUserCredentials, m_Asset);
		}
	}

	private class GetShuffleListTask extends StorefrontResponseAsyncTask<AssetList> {

		private final  Map<String, String> mUserCredentials;

		private GetShuffleListTask(final Map<String, String> userCredentials, final ResultsResponder<AssetList> responder) {
			super(responder);
			mUserCredentials = userCredentials;
		}

		@Override
		protected AssetList doBackgroundRequest(Void... params) throws Exception {
			return m_ShuffleListClient.getListOfSongsInShuffleList(mUserCredentials);
		}
	}

	private class DeleteFromShuffleListTask extends StorefrontResponseAsyncTask<DeleteMessage> {

		private final Map<String, String> mUserCredentials;
		private final Asset m_Asset;

		private DeleteFromShuffleListTask(Map<String, String> userCredentials, ResultsResponder<DeleteMessage> responder, Asset asset) {
			super(responder);
			mUserCredentials = userCredentials;
			m_Asset = asset;
		}

		@Override
		protected DeleteMessage doBackgroundRequest(Void... params) throws Exception {
			return m_ShuffleListClient.DeleteSongFromShuffleList(mUserCredentials, m_Asset);
		}
	}
}
