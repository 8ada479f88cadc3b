package com.zaltadex.catalog.client.cached;

import com.zaltadex.catalog.client.CatalogServiceException;
import com.zaltadex.catalog.client.http.HttpHelper;
import com.onmobile.apache.http.NameValuePair;

import java.util.List;

import org.codehaus.jackson.map.DeserializerFactory;

/**
 * Stub of a caching {@link HttpHelper}; its implementation is not available here,
 * so construction always fails and the methods return {@code null}.
 */
public class HttpHelperCachedImpl implements HttpHelper {

	public HttpHelperCachedImpl(HttpHelper httpHelper) {
		throw new IllegalArgumentException("Impl of this class was erased. Please find real implementation in commit# 37b0b965ae1a962e8254e1193a13477e476402a3");
	}
	
	
	@Override
	public String httpGetJsonText(String url) {
		return null;
	}

    @Override
    public <T> T executeGet(String url, Class<T> clazz, DeserializerFactory factory) throws CatalogServiceException {
        return null;
    }
	
	@Override
	public String httpPostJsonText(String serviceUrl, List<NameValuePair> nameValuePairs) {
	    return null;
	}

}
