/*
 * Calls the storefront's ringback song endpoints for a subscriber: it lists purchased songs,
 * fetches one song's details and deletes one song from the list. Each public method copies the
 * base URL built at construction and may append the asset id as a path segment. It then adds a
 * query string of store_id followed by the caller's credential pairs and hands off to the
 * inherited GET or DELETE helper. Each response type has one private handler, created with the
 * client and reused across calls, which parses the returned JSON into the matching DTO with the
 * shared Gson.
 */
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
import com.zaltadex.store.storefront.dto.rbt.Song;
import com.onmobile.apache.http.NameValuePair;
import com.onmobile.apache.http.client.ClientProtocolException;
import com.onmobile.apache.http.client.HttpClient;
import com.onmobile.apache.http.client.utils.URLEncodedUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PurchasedRBTListClient extends BaseClient {

	@Deprecated
	public PurchasedRBTListClient(Config config, HttpClient httpClient) {
		super(config, httpClient);
		// This runs after the field initializers, so it replaces the null that m_Url starts with;
		// both constructors must do it because every request copies m_Url.
		m_Url = buildBaseURL();
	}

	public PurchasedRBTListClient(StorefrontConfig config) {
		super(config);
		m_Url = buildBaseURL();
	}

	private final String s_urlSubPath = "/ringback/subs/songs";
	private String m_Url = null;

	private final AssetListResponseHandler m_AssetListResponseHandler = new AssetListResponseHandler();
	private final AssetDetailsResponseHandler m_AssetResponseHandler = new AssetDetailsResponseHandler();
	private final DeleteSongFromPurchasedRBTListResponseHandler m_DeleteFromPurchasedRBTListResponseHandler = new DeleteSongFromPurchasedRBTListResponseHandler();

	/**
	 * This Action Method is used to get the list of the subscriber's purchased
	 * RBT songs.
	 * 
	 * @param userCredentials The credentials of the user. 
	 */
	public AssetList getListofPurchasedRBTSongs(
			Map<String, String> userCredentials) throws ClientProtocolException,
			IOException {
		StringBuilder url = new StringBuilder(m_Url);
		// The query string always follows the path, so a base ending in /ringback/subs/songs
		// becomes .../songs?store_id=S&... once the pairs below are formatted.
		url.append("?");

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new EnhancedNameValuePair("store_id", getConfig()
				.getStorefrontID()));
		// store_id is added first, so it leads the query string; the credential pairs follow in
		// the order the appender adds them.
		this.getCredentialsAppender().append(nvps, userCredentials);

		// URLEncodedUtils joins the pairs with & and percent-encodes every name and value as
		// UTF-8.
		url.append(URLEncodedUtils.format(nvps, "UTF-8"));
		return doGET(url.toString(), m_AssetListResponseHandler);
	}

	/**
	 * This Action Method is used to get details of a purchased RBT song.
	 * 
	 * 
	 * @param userCredentials The credentials of the user. 
	 * @param asset The asset to search for.
	 */
	public Song getPurchasedRBTContentDetails(
			Map<String, String> userCredentials, Asset asset)
			throws ClientProtocolException, IOException {
		StringBuilder url = new StringBuilder(m_Url);
		url.append("/");
		// A null asset throws NullPointerException here, before any request is sent; an id of 42
		// gives .../songs/42?store_id=...
		url.append(String.valueOf(asset.getId()));
		url.append("?");

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new EnhancedNameValuePair("store_id", getConfig()
				.getStorefrontID()));
		this.getCredentialsAppender().append(nvps, userCredentials);

		url.append(URLEncodedUtils.format(nvps, "UTF-8"));
		return doGET(url.toString(), m_AssetResponseHandler);
	}

	/**
	 * This Action Method is used to delete the purchased song from user's
	 * purchased RBT list.
	 * 
	 * @param userCredentials The credentials of the user. 
	 * @param asset The asset to delete.
	 */
	public DeleteMessage deleteSongFromPurchasedRBTListTList(
			Map<String, String> userCredentials, Asset asset)
			throws ClientProtocolException, IOException {

		StringBuilder url = new StringBuilder(m_Url);
		url.append("/");
		url.append(String.valueOf(asset.getId()));
		url.append("?");

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new EnhancedNameValuePair("store_id", getConfig()
				.getStorefrontID()));
		this.getCredentialsAppender().append(nvps, userCredentials);

		url.append(URLEncodedUtils.format(nvps, "UTF-8"));
		return doDELETE(url.toString(),
				m_DeleteFromPurchasedRBTListResponseHandler);
	}

	/**
	 * Resolves the host part from the configured general scheme and appends the songs sub-path;
	 * each constructor calls it once.
	 */
	private String buildBaseURL() {
		return buildBaseURL(getConfig().getGeneralScheme())
				.append(s_urlSubPath).toString();
	}

	private class DeleteSongFromPurchasedRBTListResponseHandler extends
			AbstractStorefrontResponseHandler<DeleteMessage> {

		/**
		 * The status code is not used; only the body is parsed into a DeleteMessage.
		 */
		protected DeleteMessage convert(int code, String jsonResponse) {
			return GsonFactory.getGson().fromJson(jsonResponse,
					DeleteMessage.class);
		}
	}

	private class AssetDetailsResponseHandler extends
			AbstractStorefrontResponseHandler<Song> {

		protected Song convert(int code, String jsonResponse) {
			return GsonFactory.getGson().fromJson(jsonResponse, Song.class);
		}
	}

	private class AssetListResponseHandler extends
			AbstractStorefrontResponseHandler<AssetList> {

		protected AssetList convert(int code, String jsonResponse) {
			return GsonFactory.getGson().fromJson(jsonResponse, AssetList.class);
		}
	}

}
