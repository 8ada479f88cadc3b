/*
 * Client for the ringback callers resource. It lists, adds, reads, updates and deletes callers,
 * and adds, updates and deletes a caller's play rules. The base URL is built once in the
 * constructor from the config's general scheme plus /ringback/subs/callers. Each call appends a
 * caller or play-rule path and then a query of store_id followed by the user's credential pairs,
 * encoded as UTF-8. It passes that URL, with one of four response handlers, to the inherited
 * doGET, doPOST, doPUT or doDELETE. The handlers parse the response body into DTOs with the Gson
 * instance from GsonFactory.
 */
package com.zaltadex.store.storefront.client.rbt;

import com.zaltadex.store.storefront.client.Config;
import com.zaltadex.store.storefront.client.StorefrontConfig;
import com.zaltadex.store.storefront.client.support.AbstractStorefrontResponseHandler;
import com.zaltadex.store.storefront.client.support.BaseClient;
import com.zaltadex.store.storefront.client.support.EnhancedNameValuePair;
import com.zaltadex.store.storefront.dto.GsonFactory;
import com.zaltadex.store.storefront.dto.rbt.Asset;
import com.zaltadex.store.storefront.dto.rbt.Caller;
import com.zaltadex.store.storefront.dto.rbt.CallerList;
import com.zaltadex.store.storefront.dto.rbt.DeleteMessage;
import com.zaltadex.store.storefront.dto.rbt.PlayRule;
import com.zaltadex.store.storefront.dto.rbt.Schedule;
import com.onmobile.apache.http.HttpStatus;
import com.onmobile.apache.http.NameValuePair;
import com.onmobile.apache.http.client.ClientProtocolException;
import com.onmobile.apache.http.client.HttpClient;
import com.onmobile.apache.http.client.utils.URLEncodedUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IndividualCallerClient extends BaseClient {

	/**
	 * Path of the callers collection, appended once to the base URL.
	 */
	private final String s_urlSubPath = "/ringback/subs/callers";

	/**
	 * Assigned only in the constructors; every request URL starts with this value.
	 */
	private String m_Url = null;

    /**
     * The handlers are created once per client and reused by every call. As inner classes, each
     * one belongs to this client instance.
     */
    private final IndividualCallerResponseHandler m_IndividualCallerResponseHandler = new IndividualCallerResponseHandler();
    private final DeleteCallerResponseHandler m_DeleteCallerResponseHandler = new DeleteCallerResponseHandler();
    private final CollectionCallerResponseHandler m_CollectionCallerResponseHandler = new CollectionCallerResponseHandler();
    private final PlayRuleResponseHandler m_PlayRuleResponseHandler = new PlayRuleResponseHandler();

    @Deprecated
    public IndividualCallerClient(final Config config, final HttpClient httpClient)
    {
        super(config, httpClient);
        // The base URL stays fixed for the client's lifetime.
        m_Url = buildBaseURL();
    }

    public IndividualCallerClient(final StorefrontConfig config)
    {
        super(config);
        m_Url = buildBaseURL();
    }

    public CallerList listCallers(Map<String, String> userCredentials) throws ClientProtocolException, IOException
    {
		// Example: with base URL B the request goes to B?store_id=...&<credential pairs>. A 204 No
		// Content reply becomes an empty CallerList through the collection handler.
		StringBuilder sb = new StringBuilder(m_Url);
		sb.append("?");
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new EnhancedNameValuePair("store_id", getConfig().getStorefrontID()));
        // store_id is added to the list before the credential pairs, so it is formatted first in
        // the query string.
        getCredentialsAppender().append(pairs, userCredentials);
		sb.append(URLEncodedUtils.format(pairs, "UTF-8"));
		return doGET(sb.toString(), m_CollectionCallerResponseHandler);
	}


    public Caller addNewCaller(Map<String, String> userCredentials, Caller c) throws ClientProtocolException, IOException
    {
    	StringBuilder sb = new StringBuilder(m_Url);
		sb.append("?");
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new EnhancedNameValuePair("store_id", getConfig().getStorefrontID()));
        getCredentialsAppender().append(pairs, userCredentials);
		sb.append(URLEncodedUtils.format(pairs, "UTF-8"));
		// The new caller is sent as the POST body, and the reply is parsed as a single Caller.
		return doPOST(sb.toString(), c, m_IndividualCallerResponseHandler);
    }

	public DeleteMessage deleteCaller(Map<String, String> userCredentials, Caller c) throws ClientProtocolException, IOException
	{
    	StringBuilder sb = new StringBuilder(m_Url);
    	sb.append("/");
    	// The caller's id becomes a path segment; id 42, for example, gives B/42?store_id=....
    	sb.append(String.valueOf(c.getId()));
		sb.append("?");
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new EnhancedNameValuePair("store_id", getConfig().getStorefrontID()));
        getCredentialsAppender().append(pairs, userCredentials);
		sb.append(URLEncodedUtils.format(pairs, "UTF-8"));
		return doDELETE(sb.toString(), m_DeleteCallerResponseHandler);
	}


	public PlayRule setPlayRule(Map<String, String> userCredentials, Caller c, long scheduleId, long assetId) throws ClientProtocolException, IOException
	{
    	StringBuilder sb = new StringBuilder(m_Url);
    	sb.append("/");
    	sb.append(String.valueOf(c.getId()));
    	sb.append("/playrules");
		sb.append("?");

		// Only the ids are filled in: the posted PlayRule carries an Asset with assetId and a
		// Schedule built from scheduleId.
		Asset a = new Asset();
		a.setId(assetId);
		Schedule s = new Schedule(scheduleId);
		PlayRule p = new PlayRule();
		p.setAsset(a);
		p.setSchedule(s);

		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new EnhancedNameValuePair("store_id", getConfig().getStorefrontID()));
        getCredentialsAppender().append(pairs, userCredentials);
		sb.append(URLEncodedUtils.format(pairs, "UTF-8"));
		// Example: caller id 7 posts to B/7/playrules?store_id=..., and the reply is parsed as a
		// PlayRule.
		return doPOST(sb.toString(), p, m_PlayRuleResponseHandler);
	}



	public PlayRule updatePlayRule(Map<String, String> userCredentials, Caller c, long scheduleId, long assetId, long playruleId) throws ClientProtocolException, IOException
	{
    	StringBuilder sb = new StringBuilder(m_Url);
    	sb.append("/");
    	sb.append(String.valueOf(c.getId()));
    	sb.append("/playrules/");
    	// Sends the same body as setPlayRule but as a PUT to the existing rule; caller 7 and rule
    	// 3 give B/7/playrules/3?....
    	sb.append(String.valueOf(playruleId));
    	sb.append("?");

    	Asset a = new Asset();
    	a.setId(assetId);
    	Schedule s = new Schedule(scheduleId);
    	PlayRule p = new PlayRule();
    	p.setAsset(a);
    	p.setSchedule(s);

    	List<NameValuePair> pairs = new ArrayList<NameValuePair>();
    	pairs.add(new EnhancedNameValuePair("store_id", getConfig().getStorefrontID()));
        getCredentialsAppender().append(pairs, userCredentials);
		sb.append(URLEncodedUtils.format(pairs, "UTF-8"));

    	return doPUT(sb.toString(), p, m_PlayRuleResponseHandler);
	}


	public DeleteMessage deletePlayruleForCaller(Map<String, String> userCredentials, Caller c, PlayRule p) throws ClientProtocolException, IOException
	{
    	StringBuilder sb = new StringBuilder(m_Url);
    	sb.append("/");
    	sb.append(String.valueOf(c.getId()));
    	sb.append("/playrules/");
    	sb.append(String.valueOf(p.getId()));
    	sb.append("?");
    	List<NameValuePair> pairs = new ArrayList<NameValuePair>();
    	pairs.add(new EnhancedNameValuePair("store_id", getConfig().getStorefrontID()));
        getCredentialsAppender().append(pairs, userCredentials);
		sb.append(URLEncodedUtils.format(pairs, "UTF-8"));
    	// Uses the same handler as deleteCaller, so the reply is parsed as a DeleteMessage here
    	// too.
    	return doDELETE(sb.toString(), m_DeleteCallerResponseHandler);
	}

	public Caller getCallerDetails(Map<String, String> userCredentials, Caller c) throws ClientProtocolException, IOException
	{
		// Delegates by id, so both overloads request the same URL.
		return getCallerDetails(userCredentials, c.getId());
	}

	public Caller getCallerDetails(Map<String, String> userCredentials, Long id) throws ClientProtocolException, IOException
	{
    	StringBuilder sb = new StringBuilder(m_Url);
    	sb.append("/");
    	sb.append(String.valueOf(id));
    	sb.append("?");
    	List<NameValuePair> pairs = new ArrayList<NameValuePair>();
    	pairs.add(new EnhancedNameValuePair("store_id", getConfig().getStorefrontID()));
        getCredentialsAppender().append(pairs, userCredentials);
		sb.append(URLEncodedUtils.format(pairs, "UTF-8"));
    	return doGET(sb.toString(), m_IndividualCallerResponseHandler);
	}



	public Caller updateCallerDetails(Map<String, String> userCredentials, Caller c) throws ClientProtocolException, IOException
	{
    	StringBuilder sb = new StringBuilder(m_Url);
		sb.append("/");
		sb.append(String.valueOf(c.getId()));
		sb.append("?");
    	List<NameValuePair> pairs = new ArrayList<NameValuePair>();
    	pairs.add(new EnhancedNameValuePair("store_id", getConfig().getStorefrontID()));
        getCredentialsAppender().append(pairs, userCredentials);
		sb.append(URLEncodedUtils.format(pairs, "UTF-8"));
		// The whole Caller is sent as the PUT body to the path of its own id.
		return doPUT(sb.toString(), c, m_IndividualCallerResponseHandler);
	}



	/** URL constructor
	 *
	 * @return baseURL
	 */
	private String buildBaseURL()
	{
		// The result of the inherited buildBaseURL for the config's general scheme is extended
		// with the callers path.
		return buildBaseURL(getConfig().getGeneralScheme()).append(s_urlSubPath).toString();
	}


	private class IndividualCallerResponseHandler extends AbstractStorefrontResponseHandler<Caller>
	{
		@Override
		protected Caller convert(int statusCode, String entity)
		{
			// The body is parsed as JSON without looking at the status code.
			return GsonFactory.getGson().fromJson(entity, Caller.class);
        }
    }

	private class DeleteCallerResponseHandler extends AbstractStorefrontResponseHandler<DeleteMessage>
	{
		@Override
		protected DeleteMessage convert(int statusCode, String entity)
		{
			return GsonFactory.getGson().fromJson(entity, DeleteMessage.class);
        }
    }

	private class CollectionCallerResponseHandler extends AbstractStorefrontResponseHandler<CallerList>
	{
		@Override
		protected CallerList convert(final int statusCode, final String entity)
        {
			// A 204 No Content reply gives an empty CallerList instead of parsing an empty body;
			// any other status reaching here is parsed as JSON.
			return (statusCode == HttpStatus.SC_NO_CONTENT ? new CallerList() : GsonFactory.getGson().fromJson(entity, CallerList.class));
		}
	}

	private class PlayRuleResponseHandler extends AbstractStorefrontResponseHandler<PlayRule>
	{
		@Override
		protected PlayRule convert(int statusCode, String entity)
		{
			return GsonFactory.getGson().fromJson(entity, PlayRule.class);
		}

	}

}
