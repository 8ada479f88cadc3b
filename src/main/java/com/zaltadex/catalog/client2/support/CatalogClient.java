/*
 * Builds a BasicCatalogConfig from one service base URL string. It parses the URL, derives the
 * scheme and port, uses the URL path as the base path and asks the factory for a new HTTP client.
 * setServiceBaseUrl must be called before getConfig.
 */
package com.zaltadex.catalog.client2.support;

import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.common.http.client.HTTPScheme;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.EnumSet;

import org.apache.log4j.Logger;

@Deprecated
public class CatalogClient
{
	private static Logger logger = Logger.getLogger(CatalogClient.class);
	
	private String serviceBaseUrl;
	
	private HttpClientFactory httpClientFactory = new HttpClientFactoryDefaultImpl();
	
	public BasicCatalogConfig getConfig(long storeId, Long userId, String agentId)
	{
		try
		{
			URI uri = new URI(serviceBaseUrl);
			int port = uri.getPort();
			
			// A URL with no port gets 443 for the HTTPS scheme and 80 otherwise.
			if(port == -1)
			{
				port = HTTPScheme.HTTPS.getScheme().equals(uri.getScheme()) ? 443 : 80;
			}
			
			// The scheme match is case-sensitive, and any scheme that does not equal HTTPS's
			// string becomes HTTP.
			HTTPScheme scheme = HTTPScheme.HTTP;
			
			if(HTTPScheme.HTTPS.getScheme().equals(uri.getScheme()))
			{
				scheme = HTTPScheme.HTTPS;
			}
			
			// The (int) cast drops the high bits of a storeId outside the int range. A null userId
			// becomes the string "null".
			return new BasicCatalogConfig(httpClientFactory.createHttpClient(), 
					scheme, 
					uri.getHost(), 
					port, 
					uri.getPath(), 
					agentId, 
					(int) storeId, 
					""+userId,
					EnumSet.noneOf(ContentItemType.class));
		}
		catch (URISyntaxException e)
		{   
			logger.error("Error constructing catalog client", e);
		}
		
		return null;
	}
	
	public String getServiceBaseUrl()
	{
		return serviceBaseUrl;
	}

	public void setServiceBaseUrl(String serviceBaseUrl)
	{
		this.serviceBaseUrl = serviceBaseUrl;
	}

	public HttpClientFactory getHttpClientFactory()
	{
		return httpClientFactory;
	}

	public void setHttpClientFactory(HttpClientFactory httpClientFactory)
	{
		this.httpClientFactory = httpClientFactory;
	}
}
