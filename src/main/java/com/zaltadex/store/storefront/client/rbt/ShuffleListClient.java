package com.zaltadex.store.storefront.client.rbt;

import com.zaltadex.store.storefront.client.Config;
import com.zaltadex.store.storefront.client.StorefrontConfig;
import com.zaltadex.store.storefront.client.support.AbstractStorefrontResponseHandler;
import com.zaltadex.store.storefront.client.support.BaseClient;
import com.zaltadex.store.storefront.client.support.EnhancedNameValuePair;
import com.zaltadex.store.storefront.dto.GsonFactory;
import com.zaltadex.store.storefront.dto.rbt.Asset;
import com.zaltadex.store.storefront.dto.rbt.AssetList;
import com.zaltadex.store.storefront.dto.rbt.DeleteMessage;
import com.onmobile.apache.http.NameValuePair;
import com.onmobile.apache.http.client.ClientProtocolException;
import com.onmobile.apache.http.client.HttpClient;
import com.onmobile.apache.http.client.utils.URLEncodedUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Client for the shuffle list under "/ringback/subs/shufflelist". Songs are added by a POST to the
 * collection and removed by a DELETE on "/{id}".
 */
public class ShuffleListClient extends BaseClient {

	@Deprecated
	public ShuffleListClient(Config config, HttpClient httpClient) {
		super(config, httpClient);
		// Assigned in the body because field initializers, including m_Url = null, run only after
		// super() returns.
		m_Url = buildBaseURL();
	}

	public ShuffleListClient(StorefrontConfig config) {
		super(config);
		m_Url = buildBaseURL();
	}

	private final String s_urlSubPath = "/ringback/subs/shufflelist";
	private String m_Url = null;

	private final AddToShuffleListResponseHandler m_AddSongToShuffleListResponseHandler = new AddToShuffleListResponseHandler();
	private final ShuffleListResponseHandler m_ShuffleListResponseHandler = new ShuffleListResponseHandler();
	private final DeleteSongFromShuffleListResponseHandler m_DeleteFromShuffleListResponseHandler = new DeleteSongFromShuffleListResponseHandler();

	/**
	 * The action method is used to add a purchased RBT song to shuffle list.
	 * 
	 * @param userCredentials The credentials of the user.
	 * @param asset The asset to add.
	 */
	public Asset addPurchasedSongToShuffleList(
			Map<String, String> userCredentials, Asset asset)
			throws ClientProtocolException, IOException {
		// The whole asset goes in the POST body; its id is not placed in the path here.
		StringBuilder url = new StringBuilder(m_Url);
		url.append("?");

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new EnhancedNameValuePair("store_id", getConfig()
				.getStorefrontID()));
		this.getCredentialsAppender().append(nvps, userCredentials);

		// Produces "store_id=..." followed by the credential pairs, each encoded as UTF-8 and
		// joined with '&'.
		url.append(URLEncodedUtils.format(nvps, "UTF-8"));
		return doPOST(url.toString(), asset,
				m_AddSongToShuffleListResponseHandler);
	}

	/**
	 * The action method is used to get list of songs in shuffle list.
	 * 
	 * @param userCredentials The credentials of the user.
	 */
	public AssetList getListOfSongsInShuffleList(
			Map<String, String> userCredentials) throws ClientProtocolException,
			IOException {
		StringBuilder url = new StringBuilder(m_Url);
		url.append("?");

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new EnhancedNameValuePair("store_id", getConfig()
				.getStorefrontID()));
		this.getCredentialsAppender().append(nvps, userCredentials);

		url.append(URLEncodedUtils.format(nvps, "UTF-8"));
		return doGET(url.toString(), m_ShuffleListResponseHandler);
	}

	/**
	 * The action method is used to delete song from shuffle list.
	 * 
	 * @deprecated Use deleteSongFromShuffleList() instead.
	 *@param userCredentials
	 *            the user's username and password.
	 * @param asset
	 *            the song to delete.
	 * @return the DeleteMessage.
	 */
	@Deprecated
	public DeleteMessage DeleteSongFromShuffleList(
			Map<String, String> userCredentials, Asset asset)
			throws ClientProtocolException, IOException {
		// A forwarding alias under the capitalised name; both names send exactly the same request.
		return deleteSongFromShuffleList(userCredentials, asset);
	}
	
	/**
	 * The action method is used to delete song from shuffle list.
	 * 
	 * @param userCredentials
	 *            the user's username and password.
	 * @param asset
	 *            the song to delete.
	 * @return the DeleteMessage.
	 */
	public DeleteMessage deleteSongFromShuffleList(
			Map<String, String> userCredentials, Asset asset)
			throws ClientProtocolException, IOException {
		StringBuilder url = new StringBuilder(m_Url);
		url.append("/");
		// asset must not be null. With id 42 the URL becomes ".../shufflelist/42?store_id=...".
		url.append(String.valueOf(asset.getId()));
		url.append("?");

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new EnhancedNameValuePair("store_id", getConfig()
				.getStorefrontID()));
		this.getCredentialsAppender().append(nvps, userCredentials);

		url.append(URLEncodedUtils.format(nvps, "UTF-8"));
		return doDELETE(url.toString(), m_DeleteFromShuffleListResponseHandler);
	}

	private String buildBaseURL() {
		return buildBaseURL(getConfig().getGeneralScheme())
				.append(s_urlSubPath).toString();
	}

	private class DeleteSongFromShuffleListResponseHandler extends
			AbstractStorefrontResponseHandler<DeleteMessage> {

		/**
		 * The status code is ignored; only the body is parsed.
		 */
		protected DeleteMessage convert(int code, String jsonResponse) {
			return GsonFactory.getGson().fromJson(jsonResponse,
					DeleteMessage.class);
		}
	}

	private class ShuffleListResponseHandler extends
			AbstractStorefrontResponseHandler<AssetList> {

		protected AssetList convert(int code, String jsonResponse) {
			return GsonFactory.getGson().fromJson(jsonResponse, AssetList.class);
		}
	}

	private class AddToShuffleListResponseHandler extends
			AbstractStorefrontResponseHandler<Asset> {

		protected Asset convert(int code, String jsonResponse) {

			// The add reply is parsed as a single Asset, not as a list.
			return GsonFactory.getGson().fromJson(jsonResponse, Asset.class);
		}
	}
}
