/*
 * Declares the settings a catalog client reads: user and storefront ids, host name, port, scheme
 * and base path, the HTTP client and user agent, an object cache, content modes and an
 * other-formats flag.
 */
package com.zaltadex.catalog.client2;

import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.catalog.client2.support.ObjectCache;
import com.zaltadex.common.http.client.HTTPScheme;
import com.onmobile.apache.http.client.HttpClient;

import java.util.EnumSet;

public interface CatalogConfig {

	String getUserID();
	
	String getHostName();
	
	String getBasePath();
	
	ObjectCache getObjectCache();
	
	EnumSet<ContentItemType> getModes();
	
	Boolean isWithOtherFormats();
	
	HTTPScheme getHTTPScheme();
	
	HttpClient getHTTPClient();
	
	Integer getHostPort();

	String getUserAgent();
	
	int getStorefrontID();
	
}
