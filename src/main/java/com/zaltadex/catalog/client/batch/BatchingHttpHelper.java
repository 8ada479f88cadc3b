/*
 * Extends HttpHelper with sending queued requests as one batch and looking up the exception
 * recorded for a returned result.
 */
package com.zaltadex.catalog.client.batch;

import com.zaltadex.catalog.client.CatalogServiceException;
import com.zaltadex.catalog.client.http.HttpHelper;

import java.util.List;

public interface BatchingHttpHelper extends HttpHelper{

	List<Object> executeBatch() throws CatalogServiceException ;

	CatalogServiceException checkForExceptions(Object result);


}
