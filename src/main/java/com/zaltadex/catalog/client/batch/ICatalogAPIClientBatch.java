/*
 * Adds to the catalog client a call that runs all queued requests together and a lookup for the
 * exception tied to one result.
 */
package com.zaltadex.catalog.client.batch;

import com.zaltadex.catalog.client.CatalogServiceException;
import com.zaltadex.catalog.client.ICatalogAPIClient2;

import java.util.List;

public interface ICatalogAPIClientBatch extends ICatalogAPIClient2 {
	List<Object> executeBatch() throws CatalogServiceException;
	
	CatalogServiceException checkForExceptions(Object result);
}
