package com.zaltadex.catalog.client.cached;

import com.zaltadex.catalog.client.CatalogServiceException;
import com.zaltadex.catalog.client.deserializer.DeserializerHelper;
import com.zaltadex.catalog.client.http.HttpHelper;
import com.onmobile.apache.http.NameValuePair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.DeserializerFactory;

/**
 * A caching {@link HttpHelper} over another one. The JSON text of each GET URL is fetched once and a
 * repeat is answered from the cache. While one thread fetches a URL, other threads asking for the
 * same URL wait for its answer ({@link RequestBeingResolved}) instead of fetching it again. A failed
 * fetch is not kept: its exception reaches every waiting thread and the next call tries again.
 * POST requests are not cached.
 */
public class HttpHelperCachedImpl implements HttpHelper {

	private final HttpHelper httpHelper;

	private final Map<String, RequestBeingResolved> requests = new HashMap<String, RequestBeingResolved>();

	public HttpHelperCachedImpl(HttpHelper httpHelper) {
		this.httpHelper = httpHelper;
	}

	@Override
	public String httpGetJsonText(String url) {
		RequestBeingResolved request;
		synchronized (requests) {
			request = requests.get(url);
			if (request == null) {
				request = new RequestBeingResolved(url);
				requests.put(url, request);
			}
		}
		synchronized (request) {
			if (!request.isProcessed()) {
				if (request.isBeingResolvedByThisThread()) {
					try {
						request.setResult(httpHelper.httpGetJsonText(url));
					} catch (RuntimeException e) {
						request.setOccuredException(e);
						synchronized (requests) {
							requests.remove(url);
						}
					}
					request.notifyAll();
				} else {
					while (!request.isProcessed()) {
						try {
							request.wait();
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
							throw new RuntimeException("Interrupted while waiting for " + url, e);
						}
					}
				}
			}
			if (request.getOccuredException() != null) {
				throw request.getOccuredException();
			}
			return request.getResult();
		}
	}

	@Override
	public <T> T executeGet(String url, Class<T> clazz, DeserializerFactory factory) throws CatalogServiceException {
		try {
			return DeserializerHelper.doDeserialize(clazz, factory, httpGetJsonText(url));
		} catch (CatalogServiceException catExc) {
			throw catExc;
		} catch (Throwable t) {
			throw new RuntimeException("Can't parse response from Catalog Service", t);
		}
	}

	@Override
	public String httpPostJsonText(String serviceUrl, List<NameValuePair> nameValuePairs) {
		return httpHelper.httpPostJsonText(serviceUrl, nameValuePairs);
	}
}
