/*
 * A catalog client whose requests go through a BatchingHttpHelper, so calls can be queued and
 * later sent together. Running the batch and looking up the error for a result are both delegated
 * to that helper. The deprecated constructors do not assign batchingHttpHelper themselves; it is
 * set only when initHttpHelper runs.
 */
package com.zaltadex.catalog.client.batch;

import com.zaltadex.catalog.client.CatalogAPIClient2;
import com.zaltadex.catalog.client.CatalogServiceException;
import com.zaltadex.catalog.client.http.HttpHelper;
import com.onmobile.apache.http.HttpHost;

import java.util.List;

public class BatchingCatalogServiceClient  extends CatalogAPIClient2 implements
		ICatalogAPIClientBatch {

	private BatchingHttpHelper batchingHttpHelper;

	@Deprecated
	public BatchingCatalogServiceClient(String serviceBaseUrl, HttpHost proxy) {
		super(serviceBaseUrl, proxy);
	}

	@Deprecated
	public BatchingCatalogServiceClient(String serviceBaseUrl, String proxyLocation, Integer proxyPort) {
		super(serviceBaseUrl, proxyLocation, proxyPort);
	}

	@Deprecated
	public BatchingCatalogServiceClient(String serviceBaseUrl) {
		super(serviceBaseUrl);
	}
	
	/**
	 * The same helper is passed to the superclass and kept here, so executeBatch and
	 * checkForExceptions reach the helper's batching methods.
	 */
	public BatchingCatalogServiceClient(String serviceBaseUrl, BatchingHttpHelper httpHelper) {
		super(serviceBaseUrl, httpHelper);
		batchingHttpHelper = httpHelper;
	}

	@Deprecated
	@Override
	protected HttpHelper initHttpHelper(HttpHost proxy, String serviceBaseUrl) {
		// Records the created helper in batchingHttpHelper before returning it, which is the only
		// place that field is set for the deprecated constructors.
		batchingHttpHelper = new BatchingHttpHelperImpl(serviceBaseUrl, proxy);
		return batchingHttpHelper;
	}

	@Override
	public List<Object> executeBatch() throws CatalogServiceException {
		return batchingHttpHelper.executeBatch();
	}

	@Override
	public CatalogServiceException checkForExceptions(Object result) {
		return batchingHttpHelper.checkForExceptions(result);
	}
}
