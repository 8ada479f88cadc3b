/*
 * Holds a mutable CatalogConfig: HTTP client, scheme, host, port, base path, user agent,
 * storefront ID, user ID, content-type modes, object cache and an other-formats flag. The shorter
 * constructors chain into the longer ones and supply an empty mode set. The constructors that take
 * an HttpClient also write the user agent into that client's parameters. equals and hashCode look
 * only at the endpoint and identity fields, so configs that differ only in client, cache, modes or
 * other-formats flag are equal. BatchRequest uses this equality to accept sub-requests.
 */
package com.zaltadex.catalog.client2.support;

import com.zaltadex.catalog.client2.CatalogConfig;
import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.common.http.client.HTTPScheme;
import com.onmobile.apache.http.client.HttpClient;
import com.onmobile.apache.http.params.HttpParams;
import com.onmobile.apache.http.params.HttpProtocolParams;

import java.util.EnumSet;

public class BasicCatalogConfig implements CatalogConfig
{
	private HttpClient httpClient;
	private HTTPScheme httpScheme;
	private String hostName;
	/**
	 * Boxed. The constructors may store null, and then BatchRequest builds its URLs without a
	 * port.
	 */
	private Integer hostPort;
	private String basePath;
	private String userAgent;
	/**
	 * No constructor sets it, so it stays null until setObjectCache is called. The copy
	 * constructor does not carry it over.
	 */
	private ObjectCache objectCache;
	private int storefrontID;
	private String userID;
	private EnumSet<ContentItemType> modes;
	/**
	 * Starts as null and is returned as is by isWithOtherFormats. The copy constructor does not
	 * carry it over either.
	 */
	private Boolean withOtherFormats = null;
	
	/**
	 * The HTTP client is shared by reference. modes is copied into a new EnumSet when non-null, so
	 * changes to either set do not affect the other. objectCache and withOtherFormats stay at
	 * their initial values instead of being copied.
	 */
	public BasicCatalogConfig(BasicCatalogConfig origObj)
	{
	    this.httpClient = origObj.getHTTPClient();
	    this.httpScheme = origObj.getHTTPScheme();
	    this.hostName = origObj.getHostName();
	    this.hostPort = origObj.getHostPort();
	    this.basePath = origObj.getBasePath();
	    this.userAgent = origObj.getUserAgent();
	    this.storefrontID = origObj.getStorefrontID();
	    this.userID = origObj.getUserID();
	    if(origObj.getModes() != null)
	    {
	    	this.modes = EnumSet.copyOf(origObj.getModes());
	    }
	}
	
	/**
	 * Leaves httpClient null. The given modes set is stored by reference, not copied.
	 */
	public BasicCatalogConfig(HTTPScheme httpScheme, String hostName, Integer hostPort, String basePath, String userAgent, int storefrontID, String userID, EnumSet<ContentItemType> modes) 
	{
		super();
		this.httpScheme = httpScheme;
		this.hostName = hostName;
		this.hostPort = hostPort;
		this.basePath = basePath;
		this.userAgent = userAgent;
		this.storefrontID = storefrontID;
		this.userID = userID;
		this.modes = modes;
	}
	
	/**
	 * The user agent is pushed into the client's parameters only when it is non-null and
	 * non-empty, and then httpClient must be non-null. A later setUserAgent changes only this
	 * field and not the client's parameters.
	 */
	public BasicCatalogConfig(HttpClient httpClient, HTTPScheme httpScheme, String hostName, Integer hostPort, String basePath, String userAgent, int storefrontID, String userID, EnumSet<ContentItemType> modes) 
	{
		this(httpScheme, hostName, hostPort, basePath, userAgent, storefrontID, userID, modes);
		
		this.httpClient = httpClient;
		
        if ((userAgent != null) && (!"".equals(userAgent)))
        {
            HttpParams p = httpClient.getParams();
            HttpProtocolParams.setUserAgent(p, userAgent);
        }
	}
	
	public BasicCatalogConfig(HTTPScheme httpScheme, String hostName, Integer hostPort,
			String basePath, String userAgent, int storefrontID, String userID) {
		// Defaults modes to an empty set instead of null.
		this(httpScheme, hostName, hostPort, basePath, userAgent, storefrontID, userID, EnumSet.noneOf(ContentItemType.class));
	}
	
	public BasicCatalogConfig(HttpClient httpClient, HTTPScheme httpScheme,
			String hostName, Integer hostPort, String basePath,
			String userAgent, int storefrontID, String userID) {
		this(httpClient, httpScheme, hostName, hostPort, basePath, userAgent, storefrontID, userID, EnumSet.noneOf(ContentItemType.class));
	}

	public HttpClient getHTTPClient() {
		return httpClient;
	}
	
	public void setHTTPClient(HttpClient httpClient) {
		this.httpClient = httpClient;
	}
	
	public HTTPScheme getHTTPScheme() {
		return httpScheme;
	}
	
	public void setHTTPScheme(HTTPScheme httpScheme) {
		this.httpScheme = httpScheme;
	}
	
	public String getHostName() {
		return hostName;
	}
	
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	
	public Integer getHostPort() {
		return hostPort;
	}

	/**
	 * Takes a primitive int, so this setter can never put hostPort back to null.
	 */
	public void setHostPort(int hostPort) {
		this.hostPort = hostPort;
	}
	
	public String getBasePath() {
		return basePath;
	}
	
	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}
	
	public String getUserAgent() {
		return userAgent;
	}
	
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public int getStorefrontID() {
		return storefrontID;
	}
	
	public void setStorefrontID(int storefrontID) {
		this.storefrontID = storefrontID;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}
	
	public ObjectCache getObjectCache() {
		return objectCache;
	}
	
	public void setObjectCache(ObjectCache objectCache) {
		this.objectCache = objectCache;
	}

	public EnumSet<ContentItemType> getModes()
	{
		return modes;
	}

	public void setModes(EnumSet<ContentItemType> modes)
	{
		this.modes = modes;
	}
	
	@Override
	public Boolean isWithOtherFormats() {
		return withOtherFormats;
	}
	
	public void setWithOtherFormats(Boolean withOtherFormats) {
		this.withOtherFormats = withOtherFormats;
	}

	/**
	 * Uses the same seven fields that equals compares, in a 31-multiplier chain. This keeps equal
	 * configs in the same hash bucket.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((basePath == null) ? 0 : basePath.hashCode());
		result = prime * result + ((hostName == null) ? 0 : hostName.hashCode());
		result = prime * result + ((hostPort == null) ? 0 : hostPort.hashCode());
		result = prime * result + ((httpScheme == null) ? 0 : httpScheme.hashCode());
		result = prime * result + storefrontID;
		result = prime * result + ((userAgent == null) ? 0 : userAgent.hashCode());
		result = prime * result + ((userID != null) ? userID.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BasicCatalogConfig other = (BasicCatalogConfig) obj;
		if (basePath == null) {
			if (other.basePath != null)
				return false;
		} else if (!basePath.equals(other.basePath))
			return false;
		if (hostName == null) {
			if (other.hostName != null)
				return false;
		} else if (!hostName.equals(other.hostName))
			return false;
		if (hostPort == null ? other.hostPort != null : !hostPort.equals(other.hostPort))
			return false;
		// httpScheme is an enum, so comparing references is enough.
		if (httpScheme != other.httpScheme)
			return false;
		if (storefrontID != other.storefrontID)
			return false;
		if (userAgent == null) {
			if (other.userAgent != null)
				return false;
		} else if (!userAgent.equals(other.userAgent))
			return false;
		if (userID == null) {
			if (other.userID != null)
				return false;
		} else if (!userID.equals(other.userID))
			return false;
		return true;
	}
}
