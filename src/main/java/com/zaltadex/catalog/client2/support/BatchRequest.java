/*
 * Combines several CatalogRequests into one form POST to the batch endpoint. execute turns each
 * sub-request's URL into a path relative to the shared base, sends each one as a "request" field,
 * then maps the returned response list back onto the sub-requests by position. get later
 * deserializes a saved body into that sub-request's response class, so it gives results only after
 * execute has succeeded. Every sub-request must have a config equal to the batch's own.
 */
package com.zaltadex.catalog.client2.support;

import com.zaltadex.catalog.client2.deserialize.Deserializer;
import com.zaltadex.catalog.client2.deserialize.GsonDeserializer;
import com.zaltadex.catalog.client2.dto.batch.BatchRequestResponseDTO;
import com.zaltadex.catalog.client2.dto.batch.RequestResponseDTO;
import com.zaltadex.common.http.client.URLBuilder;
import com.onmobile.apache.http.NameValuePair;
import com.onmobile.apache.http.client.ClientProtocolException;
import com.onmobile.apache.http.client.entity.UrlEncodedFormEntity;
import com.onmobile.apache.http.client.methods.HttpPost;
import com.onmobile.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BatchRequest extends CatalogRequest<BatchRequestResponseDTO> {

    public static class BatchRequestBuilder extends AbstractCatalogRequestBuilder<BatchRequestResponseDTO, BatchRequest, BatchRequestBuilder> {
    	/**
    	 * Order of addition sets the order of the form fields, and so the order in which responses
    	 * are matched back to requests.
    	 */
    	private ArrayList<CatalogRequest<?>> requests;

        public BatchRequestBuilder() {
        	requests = new ArrayList<CatalogRequest<?>>();
        }

        public void addRequest(CatalogRequest<?> request) {
        	requests.add(request);
        }
        
        /**
         * Does no checks, so an empty batch is allowed and posts a form with no fields.
         */
        @Override
        public void validate() {
        }

        @Override
        protected BatchRequestBuilder self() {
            return this;
        }

        @Override
        protected BatchRequest construct() {
            return new BatchRequest(this);
        }
    }
    private ArrayList<CatalogRequest<?>> requests;
    /**
     * Empty until execute returns successfully. Before then get looks up a null body for every
     * request.
     */
    private Map<CatalogRequest<?>, String> results = new HashMap<CatalogRequest<?>, String>();

    protected BatchRequest(BatchRequestBuilder builder) {
        super(builder);
        this.requests = builder.requests;
    }

    public static BatchRequestBuilder request() {
        return new BatchRequestBuilder();
    }

    @Override
    protected URLBuilder getURL() {
        // The shared base URL (scheme, host, optional port, base path split on '/') with "batch"
        // appended.
        URLBuilder urlBuilder = config.getHostPort() != null ? new URLBuilder(config.getHTTPScheme(),
                config.getHostName(), config.getHostPort().intValue())
                : new URLBuilder(config.getHTTPScheme(), config.getHostName());
        urlBuilder.appendPathElements(config.getBasePath().split("/"));
        urlBuilder.appendPathElement("batch");
        return urlBuilder;
    }

    @Override
    public BatchRequestResponseDTO execute() throws ClientProtocolException, IOException {

        // The batch endpoint URL is used without its last character
        String batchRequestCompleteURI = getURL().toString();

        // Exactly one trailing character is dropped, whatever it is.
        HttpPost httpPost = new HttpPost(batchRequestCompleteURI.toString().substring(
                0, batchRequestCompleteURI.toString().length() - 1));

         
		String batchRequestbaseURL = getCompleteBaseUrl();

		List<NameValuePair> nvps = new ArrayList<NameValuePair>(); 
		for(CatalogRequest<?> request : requests){
			// Each request must share the CatalogConfig of the batch request
			
			if (request.config.equals(this.config)) {
				// replace removes every occurrence of the base string, not only the leading one.
				String requestRelativeURL = request.getURL().toString().replace(batchRequestbaseURL, "");
				nvps.add(new BasicNameValuePair("request", requestRelativeURL));
			} else{
				// Thrown while the form is being built, before any HTTP call, so nothing is sent
				// if any single sub-request's config differs.
				throw new IllegalArgumentException("CatalogRequest " +
            			request.getURL()+ "has an invalid CatalogConfig. "
            			+"CatalogRequests must have the same CatalogConfig as its encapsulating BatchRequest");
			}
			
		}
		
        httpPost.setEntity(new UrlEncodedFormEntity(nvps));

        BatchRequestResponseDTO batchRequestResponse = config.getHTTPClient()
                .execute(httpPost, getResponseHandler());
        // Runs only if the HTTP call returns normally, so a failed batch leaves results unchanged.
        saveResults(batchRequestResponse);

        return batchRequestResponse;
    }
    
    private String getCompleteBaseUrl() 
    {
        URLBuilder urlBuilder = config.getHostPort() != null
                ? new URLBuilder(config.getHTTPScheme(), config.getHostName(), config.getHostPort().intValue())
                : new URLBuilder(config.getHTTPScheme(), config.getHostName());
		urlBuilder.appendPathElements(config.getBasePath().split("/")); 
		String batchRequestbaseURL = urlBuilder.toString();
		
		
		return batchRequestbaseURL;
	}
    
    /**
     * If the response holds more entries than there are requests, requests.get throws
     * IndexOutOfBoundsException. If it holds fewer, the remaining requests get no entry.
     */
    private void saveResults(BatchRequestResponseDTO batchRequestResponse) {
        // Responses are matched to requests by position
        int i = 0;
        for (RequestResponseDTO rrDto : batchRequestResponse.getBatchResponse()) {
            results.put(requests.get(i++), rrDto.getResponseData());
        }
    }

    /**
     * Uses a new Gson deserializer on each call, not the handler's configurable one. A request
     * that was not in this batch looks up a null body.
     */
    public <T> T get(CatalogRequest<T> request) {
        Deserializer deserializer = new GsonDeserializer();
        return deserializer.fromJson(results.get(request),
                request.getResponseClass());
    }
}
