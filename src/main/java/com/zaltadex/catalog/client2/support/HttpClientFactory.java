/*
 * A single-method factory that lets callers choose how the HttpClient is built.
 */
package com.zaltadex.catalog.client2.support;

import com.onmobile.apache.http.client.HttpClient;

public interface HttpClientFactory {

	public HttpClient createHttpClient();
	
}
