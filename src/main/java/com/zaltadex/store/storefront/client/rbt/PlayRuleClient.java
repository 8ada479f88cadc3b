package com.zaltadex.store.storefront.client.rbt;

import com.google.gdata.util.common.base.CharEscapers;
import com.google.gdata.util.common.base.Escaper;
import com.zaltadex.store.storefront.client.Config;
import com.zaltadex.store.storefront.client.StorefrontConfig;
import com.zaltadex.store.storefront.client.support.AbstractStorefrontResponseHandler;
import com.zaltadex.store.storefront.client.support.BaseClient;
import com.zaltadex.store.storefront.client.support.EnhancedNameValuePair;
import com.zaltadex.store.storefront.dto.GsonFactory;
import com.zaltadex.store.storefront.dto.rbt.DeleteMessage;
import com.zaltadex.store.storefront.dto.rbt.PlayRule;
import com.zaltadex.store.storefront.dto.rbt.PlayRuleList;
import com.onmobile.apache.http.NameValuePair;
import com.onmobile.apache.http.client.ClientProtocolException;
import com.onmobile.apache.http.client.HttpClient;
import com.onmobile.apache.http.client.utils.URLEncodedUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Client for the subscriber's default play rules under "/ringback/subs/playrules". Every call
 * sends store_id and then the user's credentials as query parameters. Calls that address one rule
 * also put its id in the path.
 */
public class PlayRuleClient extends BaseClient {

	@Deprecated
	public PlayRuleClient(Config config, HttpClient httpClient) {
		super(config, httpClient);
		// Field initializers run after super() returns, so m_Url's null initializer has already
		// run by now. The URL must be set here in the body; a value assigned during the superclass
		// constructor would be overwritten with null.
		m_Url = buildBaseURL();
	}

	public PlayRuleClient(StorefrontConfig config) {
		super(config);
		m_Url = buildBaseURL();
	}

	private final String s_urlSubPath = "/ringback/subs/playrules";
	private String m_Url = null;
	private final Escaper m_uriPathEscaper = CharEscapers.uriPathEscaper();

	/**
	 * One handler of each kind is created per client and reused for every call.
	 */
	private final PlayRuleResponseHandler m_PlayRuleResponseHandler = new PlayRuleResponseHandler();
	private final PlayRuleDeleteResponseHandler m_PlayRuleDeleteResponseHandler = new PlayRuleDeleteResponseHandler();
	private final PlayRuleListResponseHandler m_PlayRuleListResponseHandler = new PlayRuleListResponseHandler();

	/**
	 * This Action Method is used to add play rule of subscriber's device. Using
	 * this method user can only add default play rules.
	 * 
	 * @param userCredentials The credentials of the user. 
	 * @param playRule The details of the play rule you are wanting to add.
	 * 
	 */
	public PlayRule setDefaultPlayRule(
			Map<String, String> userCredentials, PlayRule playRule)
			throws ClientProtocolException, IOException {

		// The rule travels in the POST body; the query carries only store_id and the credentials.
		StringBuilder url = new StringBuilder(m_Url);
		url.append("?");

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// store_id is added first, so it always precedes the credential pairs in the query string.
		nvps.add(new EnhancedNameValuePair("store_id", getConfig()
				.getStorefrontID()));
		this.getCredentialsAppender().append(nvps, userCredentials);

		// format encodes each name and value as UTF-8 and joins the pairs with '&'. For example, a
		// store id of "a b" becomes "store_id=a+b".
		url.append(URLEncodedUtils.format(nvps, "UTF-8"));
		return doPOST(url.toString(), playRule, m_PlayRuleResponseHandler);
	}

	/**
	 * This Action Method is used to update play rule of subscriber's device. Using
	 * this method user can only modify default play rules.
	 * 
	 * @param userCredentials The credentials of the user. 
	 * @param playRule The details of the play rule you are wanting to update.
	 */
	public PlayRule updateDefaultPlayRule(
			Map<String, String> userCredentials, PlayRule playRule)
			throws ClientProtocolException, IOException {

		StringBuilder url = new StringBuilder(m_Url);
		url.append("/");
		// playRule must not be null. With id 42 the path becomes ".../playrules/42?store_id=...".
		url.append(String.valueOf(playRule.getId()));
		url.append("?");

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new EnhancedNameValuePair("store_id", getConfig()
				.getStorefrontID()));
		this.getCredentialsAppender().append(nvps, userCredentials);

		url.append(URLEncodedUtils.format(nvps, "UTF-8"));
		return doPUT(url.toString(), playRule, m_PlayRuleResponseHandler);
	}

	/**
	 * This Action Method is used to get the list of default play rules of
	 * subscriber's device.
	 * @param userCredentials The credentials of the user. 
	 */
	public PlayRuleList getListOfDefaultPlayRules(
			Map<String, String> userCredentials) throws ClientProtocolException,
			IOException {
		StringBuilder url = new StringBuilder(m_Url);
		url.append("?");

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new EnhancedNameValuePair("store_id", getConfig()
				.getStorefrontID()));
		this.getCredentialsAppender().append(nvps, userCredentials);

		url.append(URLEncodedUtils.format(nvps, "UTF-8"));
		return doGET(url.toString(), m_PlayRuleListResponseHandler);
	}

	/**
	 * This Action Method is used to delete play rule of subscriber's device.
	 * 
	 * @param userCredentials The credentials of the user. 
	 * @param playRule The play rule you are wanting to delete.
	 */
	public DeleteMessage deleteDefaultPlayRule(
			Map<String, String> userCredentials, PlayRule playRule)
			throws ClientProtocolException, IOException {

		StringBuilder url = new StringBuilder(m_Url);
		url.append("/");
		// Only the rule's id is used; the DELETE sends no body.
		url.append(String.valueOf(playRule.getId()));
		url.append("?");

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new EnhancedNameValuePair("store_id", getConfig()
				.getStorefrontID()));
		this.getCredentialsAppender().append(nvps, userCredentials);

		url.append(URLEncodedUtils.format(nvps, "UTF-8"));
		return doDELETE(url.toString(), m_PlayRuleDeleteResponseHandler);
	}

	private String buildBaseURL() {
		return buildBaseURL(getConfig().getGeneralScheme())
				.append(s_urlSubPath).toString();
	}

	private class PlayRuleDeleteResponseHandler extends
			AbstractStorefrontResponseHandler<DeleteMessage> {

		/**
		 * The status code is ignored; only the body is parsed.
		 */
		protected DeleteMessage convert(int code, String jsonResponse) {
			return GsonFactory.getGson().fromJson(jsonResponse,
					DeleteMessage.class);
		}
	}

	private class PlayRuleResponseHandler extends
			AbstractStorefrontResponseHandler<PlayRule> {

		protected PlayRule convert(int code, String jsonResponse) {
			// Single rules are parsed with the RBT Gson, while the list and delete replies use the
			// general one. Keep this split in mind when changing either handler.
			return GsonFactory.getRBTGson().fromJson(jsonResponse,
					PlayRule.class);
		}
	}

	private class PlayRuleListResponseHandler extends
			AbstractStorefrontResponseHandler<PlayRuleList> {

		protected PlayRuleList convert(int code, String jsonResponse) {
			return GsonFactory.getGson().fromJson(jsonResponse,
					PlayRuleList.class);
		}
	}
}
