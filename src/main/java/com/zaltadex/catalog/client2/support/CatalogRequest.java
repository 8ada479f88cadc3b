/*
 * Builds a catalog GET URL from the builder and configuration, fetches it through the configured
 * HTTP client, and parses the body into a response object of type T, with an optional per-class
 * cache keyed by the full URL string. A subclass builder collects store, user, language and format
 * options; build() runs validate() and then construct(). The request constructor resolves T by
 * reflection and copies the builder values, falling back to the config for store and user.
 * execute() and executeSaveResponse() both check the cache, run the handler and cache the result,
 * but only the latter keeps the raw HttpResponse for getResponse() and getLastModifiedHeader().
 */
package com.zaltadex.catalog.client2.support;

import com.zaltadex.catalog.client2.CatalogConfig;
import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.common.http.client.EnhancedNameValuePair;
import com.zaltadex.common.http.client.URLBuilder;
import com.onmobile.apache.http.Header;
import com.onmobile.apache.http.HttpResponse;
import com.onmobile.apache.http.client.ClientProtocolException;
import com.onmobile.apache.http.client.methods.HttpGet;
import com.onmobile.apache.http.impl.cookie.DateParseException;
import com.onmobile.apache.http.impl.cookie.DateUtils;
import com.onmobile.apache.http.message.BasicNameValuePair;
import com.spaceprogram.kittycache.KCache;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CatalogRequest<T> {

	private static Logger s_logger = LoggerFactory.getLogger(CatalogRequest.class);

	/**
	 * R is the concrete builder type that self() returns, so chained setters keep the subclass
	 * type and its extra setters stay reachable.
	 */
	protected static abstract class AbstractCatalogRequestBuilder
			<T, Y extends CatalogRequest<T>, R extends AbstractCatalogRequestBuilder<T, Y, R>> {

		private Long storeID;
		private String userID;
		private String language;
		private Boolean withOtherFormats;
		private CatalogConfig config;

		/**
		 * An explicit storeID must be positive; without one, the config's storefront ID must be
		 * positive, so config must be set before build() in that case.
		 */
		protected void validate() {
			if ((storeID != null && storeID <= 0)
					|| (storeID == null && config.getStorefrontID() <= 0)) {
				throw new IllegalStateException();
			}
		}

		protected abstract Y construct();

		/**
		 * Validation runs first, so construct() and the request constructor only ever see settings
		 * that passed the store check.
		 */
		public Y build() {
			validate();
			return construct();
		}

		protected abstract R self();

		public R config(CatalogConfig config) {
			this.config = config;
			return self();
		}

		public R storeID(long storeID) {
			this.storeID = storeID;
			return self();
		}

		public R userID(String userID) {
			this.userID = userID;
			return self();
		}

		public R language(String lang) {
			this.language = lang;
			return self();
		}

		public R withOtherFormats(Boolean withOtherFormats) {
			this.withOtherFormats = withOtherFormats;
			return self();
		}

		protected boolean isEmptyString(String str) {
			return (str == null || str.trim().length() == 0);
		}

		protected void assertNotNull(Object o) {
			if (o == null) {
				throw new IllegalStateException("Object " + o + " is null");
			}
		}
	}

	private final Class<T> responseClass;
	private HttpResponse response;
	protected CatalogConfig config;
	private long storeID;
	private String userID;
	private String language;
	private Boolean withOtherFormats;
	
	@SuppressWarnings("unchecked")
	protected CatalogRequest(AbstractCatalogRequestBuilder<T, ?, ?> builder) {
		// T is read from the concrete class's direct generic superclass, so the subclass must
		// declare a type argument there or the ParameterizedType cast fails; for a subclass of
		// CatalogRequest<List<Item>>, the raw type List is used.
		Type superclass = getClass().getGenericSuperclass();
		ParameterizedType type = (ParameterizedType) superclass;
		Type[] actualTypes = type.getActualTypeArguments();
		if (actualTypes[0] instanceof ParameterizedType) {
			ParameterizedType p = (ParameterizedType) actualTypes[0];
			responseClass = (Class<T>) p.getRawType();
		} else {
			@SuppressWarnings("cast")
			Class<T> actualTypeCast = (Class<T>) actualTypes[0];
			responseClass = actualTypeCast;
		}
		init(builder);
	}
	
	/**
	 * Use this form when T cannot be read from the generic superclass.
	 */
	protected CatalogRequest(AbstractCatalogRequestBuilder<T, ?, ?> builder, Class<T> classOfT) {
		responseClass = classOfT;
		init(builder);
	}
	
	/**
	 * Store and user fall back to the config only when the builder left them null; language and
	 * withOtherFormats are copied as they are, and getURL() skips or replaces them when null.
	 */
	private void init(AbstractCatalogRequestBuilder<T, ?, ?> builder) {
		config = builder.config;
		if (builder.storeID == null) {
			storeID = config.getStorefrontID();
		} else {
			storeID = builder.storeID;
		}
		if (builder.userID == null) {
			userID = config.getUserID();
		} else {
			userID = builder.userID;
		}
		language = builder.language;
		withOtherFormats = builder.withOtherFormats;
	}
	
	public T execute() throws ClientProtocolException, IOException {
		final String url = getURL().toString();
		s_logger.debug("GET request to: " + url);
		// The cache key is the complete URL including query parameters, so requests differing in
		// any parameter get separate entries.
		final ObjectCache objectCache = config.getObjectCache();
		if (objectCache != null) {
			final T cachedObject = getCachedObject(url, objectCache);
			if (cachedObject != null) {
				return cachedObject;
			}
		}
		final AbstractCatalogResponseHandler<T> handler = getResponseHandler();
		final T obj = config.getHTTPClient().execute(new HttpGet(url), handler);
		if (objectCache != null) {
			// The entry is stored under the same URL with a lifetime of 24*60*60 = 86400.
			objectCache.getCacheFor(responseClass).put(url, obj, 24 * 60 * 60);
		}
		return obj;
	}
	
	public T executeSaveResponse() throws ClientProtocolException, IOException {
		final String url = getURL().toString();
		s_logger.debug("GET request to: " + url);
		final ObjectCache objectCache = config.getObjectCache();
		if (objectCache != null) {
			final T cachedObject = getCachedObject(url, objectCache);
			if (cachedObject != null) {
				return cachedObject;
			}
		}
		final AbstractCatalogResponseHandler<T> handler = getResponseHandler();
		final T obj = config.getHTTPClient().execute(new HttpGet(url), handler);
		// Only this path saves the response; a cache hit returns before this line, leaving any
		// earlier response in place.
		this.response = handler.getResponse();
		if (objectCache != null) {
			objectCache.getCacheFor(responseClass).put(url, obj, 24 * 60 * 60);
		}
		return obj;
	}
	
	
	/**
	 * Only set after a call to executeSaveResponse() that was not served from the cache.
	 * @return The response, or "null" if it hasn't been queried.
	 */
	public HttpResponse getResponse() {
		return response;
	}
	
	/**
	 * Returns the parsed last modified header if present, or null
	 * @return the last modified date, or null
	 */
	public Date getLastModifiedHeader() {
		// Null until executeSaveResponse() has completed an uncached fetch.
		if (response == null) {
			return null;
		}
		final Header dateStr = response.getFirstHeader("Last-Modified");
		if (dateStr == null) {
			return null;
		}
		Date date = null;
		try {
			// An unparseable date yields null, the same as a missing header, instead of an
			// exception.
			date = DateUtils.parseDate(dateStr.getValue());
		} catch (DateParseException e) {
			//do nothing
		}
		return date;
	}

	protected T getCachedObject(final String url, final ObjectCache objectCache) {
		// Each response class has its own cache, so one URL used for two result types cannot
		// return an object of the wrong type.
		final KCache<String, T> cache = objectCache.getCacheFor(responseClass);
		return cache.get(url);
	}

	protected AbstractCatalogResponseHandler<T> getResponseHandler() {
		// Subclasses override this to parse the body differently.
		return new BasicCatalogResponseHandler<T>(responseClass);
	}
	
	protected Class<T> getResponseClass() {
		return responseClass;
	}

	/**
	 * With basePath "catalog/v2" and storeID 7, the path elements are catalog, v2, 7; userId and
	 * language are added only when non-empty, and one mode parameter is added per configured mode.
	 */
	protected URLBuilder getURL() {
		URLBuilder url;
		if (config.getHostPort() != null) {
			url = new URLBuilder(config.getHTTPScheme(), config.getHostName(), config.getHostPort().intValue());
		} else {
			url = new URLBuilder(config.getHTTPScheme(), config.getHostName());
		}
		url.appendPathElements(config.getBasePath().split("/"));
		url.appendPathElement(Long.toString(storeID));
		
		if (userID != null && userID.length() != 0) {
			url.addParam(new BasicNameValuePair("userId", userID));
		}
		if (language != null && language.length() != 0) {
			url.addParam(new BasicNameValuePair("language", language));
		}
		// A builder value takes precedence over the config value; when both are null, no
		// otherFormats parameter is sent.
		if (withOtherFormats != null) {
			url.addParam(new EnhancedNameValuePair("otherFormats", withOtherFormats.booleanValue()));
		} else if (config.isWithOtherFormats() != null) {
			url.addParam(new EnhancedNameValuePair("otherFormats", config.isWithOtherFormats().booleanValue()));
		}

		if (config.getModes() != null) {
			for (ContentItemType contentMode : config.getModes()) {
				url.addParam(new BasicNameValuePair("mode", contentMode.getTypeString()));
			}
		}
		return url;
	}
	
}
