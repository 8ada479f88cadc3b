package com.zaltadex.store.storefront.client.support;

import com.zaltadex.common.http.client.HTTPScheme;
import com.zaltadex.store.storefront.client.Config;
import com.zaltadex.store.storefront.client.StorefrontConfig;
import com.zaltadex.store.storefront.dto.GsonFactory;
import com.onmobile.apache.commons.logging.Log;
import com.onmobile.apache.commons.logging.LogFactory;
import com.onmobile.apache.http.HttpResponse;
import com.onmobile.apache.http.client.ClientProtocolException;
import com.onmobile.apache.http.client.HttpClient;
import com.onmobile.apache.http.client.ResponseHandler;
import com.onmobile.apache.http.client.methods.HttpDelete;
import com.onmobile.apache.http.client.methods.HttpGet;
import com.onmobile.apache.http.client.methods.HttpPost;
import com.onmobile.apache.http.client.methods.HttpPut;
import com.onmobile.apache.http.client.methods.HttpRequestBase;
import com.onmobile.apache.http.entity.StringEntity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Base functionality for retrieving resources. Constructs URLs, executes requests through the configured HttpClient and translates input objects into
 * JSON with Gson. Managed resources should extend this base class.
 *
 */
public class BaseClient {
	
	protected final static String CHARSET = "UTF-8";
	private static final String c_versionString = "v2";
	private final NamedSpacedParametersAppender m_credentialsAppender;

	private static Log s_log = LogFactory.getLog(BaseClient.class);
	private final StorefrontConfig m_config;
	private final HttpResonseStorefrontResponseHandler m_responseHandler;

	/**
	 * Wraps a legacy Config and an HttpClient into a StorefrontConfig, so both constructors share
	 * one code path.
	 */
	public BaseClient(final Config config, final HttpClient httpClient){
		this(new StorefrontConfigSimulator(config, httpClient));
	}

	public BaseClient(final StorefrontConfig config) {
		m_config = config;
		// Same charset and "cred" namespace as the static appender in AbstractCredentialedRequest.
		m_credentialsAppender = NamedSpacedParametersAppender.createAppender(CHARSET, "cred");
		m_responseHandler = new HttpResonseStorefrontResponseHandler();
	}

	/**
	 * 
	 * Constructs and returns the base URI string for this <code>Client</code> with the specified scheme.
	 * 
	 * @return the base URI string
	 * @deprecated Use the HTTPScheme based variant instead.
	 */
	@Deprecated
	protected StringBuilder buildBaseURL(final Config.Scheme scheme) {
		return buildBaseURL(translateScheme(scheme));
	}

	/**
	 * 
	 * Constructs and returns the base URI string for this <code>Client</code> with the specified scheme.
	 * 
	 * @return the base URI string
	 */
	protected StringBuilder buildBaseURL(final HTTPScheme scheme) {
		// construct base URL and append path
		final StringBuilder builder = new StringBuilder(scheme.getScheme());
		builder.append("://").append(getConfig().getHostName()).append("/").append(getConfig().getBasePath()).append("/");

		if (getConfig().isVersionStringOverrideEnabled()) {
			builder.append(getConfig().getVersionStringOverride());
		} else {
			builder.append(BaseClient.getBasePath());
		}

		return builder;
	}

	private StringEntity getEntityForHttpRequest(String req, String url) {
		StringEntity entity = null;
		try {
			// UTF-8 support is required of every JVM, so the catch branch is not expected to run.
			entity = new StringEntity(req, "UTF-8");
			entity.setContentType("application/json");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return entity;
	}

	/**
	 * 
	 * Constructs and returns the base URI string for this <code>Client</code> with the specified scheme appending the additional path.
	 * 
	 * @param additionalPath
	 *            relative path to append to the base URL
	 * 
	 * @return a base URL to which method path may be appended
	 * @deprecated Use the HTTPScheme based variant instead.
	 */
	@Deprecated
	protected StringBuilder buildBaseURL(final Config.Scheme scheme, final String additionalPath) {
		// The additional path gets its own '/' separator. For example, "items" gives
		// ".../store/v2/items".
		return buildBaseURL(translateScheme(scheme)).append('/').append(additionalPath);
	}

	/**
	 * 
	 * Constructs and returns the base URI string for this <code>Client</code> with the specified scheme appending the additional path.
	 * 
	 * @param additionalPath
	 *            relative path to append to the base URL
	 * 
	 * @return a base URL to which method path may be appended
	 */
	protected StringBuilder buildBaseURL(final HTTPScheme scheme, final String additionalPath) {
		return buildBaseURL(scheme).append('/').append(additionalPath);
	}

	/**
	 * 
	 * The API version path segment.
	 * 
	 * @return "v2" for the API version.
	 * 
	 */
	protected static String getBasePath() {
		return c_versionString;
	}

	/**
	 * 
	 * Obtains a reference to the internal {@link HttpClient}
	 * 
	 * @return Reference to the {@link HttpClient}
	 */
	protected HttpClient getClient() {
		return getConfig().getHTTPClient();
	}

	/**
	 * 
	 * Get the config for this client
	 * 
	 * @return
	 */
	protected StorefrontConfig getConfig() {
		return m_config;
	}

	/**
	 * 
	 * Returns a reference to the <code>NamedSpacedParametersAppender</code> initialized for the credentials namespace
	 * 
	 * @return
	 */
	protected NamedSpacedParametersAppender getCredentialsAppender() {
		return m_credentialsAppender;
	}

	/**
	 * Shortcut for {@link #executeRequest(HttpRequestBase, ResponseHandler)} using HttpGet.
	 * 
	 * @param url
	 * @param responseHandler
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	protected <T> T doGET(final String url, final ResponseHandler<T> responseHandler) throws ClientProtocolException, IOException {
		return executeRequest(new HttpGet(url), responseHandler);
	}

	protected <T> T doPUT(final String url, final ResponseHandler<T> responseHandler) throws ClientProtocolException, IOException {
		return executeRequest(new HttpPut(url), responseHandler);
	}

	/**
	 * Shortcut for {@link #executeRequest(HttpRequestBase, ResponseHandler)} using HttpPut.
	 * 
	 * @param url
	 * @param obj
	 * @param responseHandler
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	protected <T> T doPUT(final String url, final T obj, final ResponseHandler<T> responseHandler) throws ClientProtocolException, IOException {
		// obj must be non-null. Its runtime class, not T, drives serialization, so fields declared
		// in subclasses are included. The response is decoded into the same type T.
		String req = GsonFactory.getRBTGson().toJson(obj, obj.getClass());
		HttpPut request = new HttpPut(url);
		request.setEntity(getEntityForHttpRequest(req, url));
		return executeRequest(request, responseHandler);
	}

	/**
	 * Shortcut for {@link #executeRequest(HttpRequestBase, ResponseHandler)} using HttpPost.
	 * 
	 * @param url
	 * @param obj
	 * @param responseHandler
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	protected <T> T doPOST(final String url, final T obj, final ResponseHandler<T> responseHandler) throws ClientProtocolException, IOException {
        String req = GsonFactory.getRBTGson().toJson(obj, obj.getClass());
        HttpPost request = new HttpPost(url);
        request.setEntity(getEntityForHttpRequest(req, url));
		return executeRequest(request, responseHandler);
	}

	/**
	 * Shortcut for {@link #executeRequest(HttpRequestBase, ResponseHandler)} using HttpPost.
	 * 
	 * @param url
	 * @param responseHandler
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	protected <T> T doPOST(final String url, final ResponseHandler<T> responseHandler) throws ClientProtocolException, IOException {
		return executeRequest(new HttpPost(url), responseHandler);
	}

	/**
	 * Shortcut for {@link #executeRequest(HttpRequestBase, ResponseHandler)} using HttpDelete.
	 * 
	 * @param url
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	protected <T> T doDELETE(final String url, final ResponseHandler<T> responseHandler) throws ClientProtocolException, IOException {
		return executeRequest(new HttpDelete(url), responseHandler);
	}

	/**
	 * Executes an HTTP request and lets the given response handler interpret the response.
	 * 
	 * @param request
	 * @param responseHandler
	 * @return
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	protected <T> T executeRequest(final HttpRequestBase request, ResponseHandler<T> responseHandler) throws IOException, ClientProtocolException {
		s_log.debug(request.getMethod() + " " + request.getURI());
		setupHeaders(request);
		// The handler decides how status codes map to results or exceptions. Headers are set first
		// so they apply to every request.
		return getClient().execute(request, responseHandler);
	}

	/**
	 * Executes an HTTP request and returns the raw response. Throws an {@link com.onmobile.apache.http.client.HttpResponseException} when the status code is not 2xx.
	 * 
	 * @param request
	 * @return
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	protected HttpResponse executeRequest(final HttpRequestBase request) throws IOException, ClientProtocolException {
		// Unlike the handler variant, this returns the HttpResponse itself. On 2xx its entity is
		// left unread for the caller.
		s_log.debug(request.getMethod() + " " + request.getURI());
		setupHeaders(request);
		HttpResponse response = getClient().execute(request);
		// Non-2xx statuses throw here. A 4xx with a non-empty body throws
		// EnhancedHttpResponseException.
		return m_responseHandler.handleResponse(response);
	}

	private void setupHeaders(HttpRequestBase request) {
		// ask for JSON responses
		request.setHeader("Accept", "application/json");
		request.setHeader("User-Agent", m_config.getUserAgent());
		// The storefront ID is sent as its decimal string. For example, 42 gives "42".
		request.setHeader("X-Storefront", Integer.toString(m_config.getStorefrontID()));
		request.setHeader("X-Control-ID", m_config.getControlID());
	}

	/**
	 * The default branch is reachable only if Config.Scheme gains more constants. A null scheme
	 * throws NullPointerException from the switch.
	 */
	private HTTPScheme translateScheme(Config.Scheme scheme) {
		HTTPScheme converted;
		switch (scheme) {
			case HTTP:
				converted = HTTPScheme.HTTP;
				break;
			case HTTPS:
				converted = HTTPScheme.HTTPS;
				break;
			default:
				throw new UnsupportedOperationException("Cannot handle Scheme: " + scheme.name());
		}
		return converted;
	}
}
