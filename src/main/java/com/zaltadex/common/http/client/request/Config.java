/*
 * Connection settings and the HttpClient for requests; BetterRequest reads the host name, base
 * path and client from it.
 */
package com.zaltadex.common.http.client.request;

import com.zaltadex.common.http.client.HTTPScheme;
import com.onmobile.apache.http.client.HttpClient;

public interface Config {

	String getHostName();

	HTTPScheme getHTTPScheme();

	String getBasePath();
	
	String getVersionStringOverride();
	
	boolean isVersionStringOverrideEnabled();
	
	HttpClient getHTTPClient();
	
}
