/*
 * Hands out a new DefaultHttpClient with default settings on every call.
 */
package com.zaltadex.catalog.client2.support;

import com.onmobile.apache.http.client.HttpClient;
import com.onmobile.apache.http.impl.client.DefaultHttpClient;

/**
 * Default implementation creating a plain DefaultHttpClient.
 *
 */
public class HttpClientFactoryDefaultImpl implements HttpClientFactory {

	@Override
	public HttpClient createHttpClient() {
		// No client is shared, so each returned client manages its own connections.
		return new DefaultHttpClient();
	}

}
