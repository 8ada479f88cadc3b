/*
 * Defers catalog GET requests until a single batch call. Before executeBatch, each executeGet
 * records the url, class and deserializer factory, queues the url's path relative to the base URL
 * as a "request" form parameter, and returns a new empty instance as a stub. executeBatch POSTs
 * the queue to base + "batch", deserializes the response at each index into the request queued at
 * that index, and copies values into the stubs already handed out. Afterwards, executeGet returns
 * the stored result for a queued url; batchRequestExecuted is never reset, so each instance serves
 * one batch.
 */
package com.zaltadex.catalog.client.batch;

import com.zaltadex.catalog.client.CatalogServiceException;
import com.zaltadex.catalog.client.deserializer.DeserializerHelper;
import com.zaltadex.catalog.client.http.HttpHelper;
import com.zaltadex.catalog.client.http.HttpHelperImpl;
import com.zaltadex.catalog.rest.dto.error.ErrorsDTO;
import com.onmobile.apache.http.HttpHost;
import com.onmobile.apache.http.NameValuePair;
import com.onmobile.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializerFactory;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class BatchingHttpHelperImpl implements BatchingHttpHelper {

	/**
	 * Queue order matters: entry i is matched to element i of the "batchResponse" array.
	 */
	private List<SingleRequest> requests = new ArrayList<SingleRequest>();
	
	private List<NameValuePair> batchRequests;
	private String serviceBaseUrl;
	private List<Object> batchResults;

	private HttpHelper httpHelper;

	/**
	 * Set only in executeBatch's finally block; once true, executeGet stops queueing and reads
	 * results instead.
	 */
	private boolean batchRequestExecuted;

	@Deprecated
	public BatchingHttpHelperImpl(String serviceBaseUrl,
			HttpHost proxy) {
		httpHelper = new HttpHelperImpl(proxy);

		setServiceBaseUrl(serviceBaseUrl);
	}
	
	public BatchingHttpHelperImpl(String serviceBaseUrl,
			HttpHelper httpHelper) {
		this.httpHelper = httpHelper;

		setServiceBaseUrl(serviceBaseUrl);
	}

	/**
	 * The trailing slash matters because getRequestWithoutPath cuts exactly
	 * serviceBaseUrl.length() characters; base "B/" and url "B/albums/5" yield "albums/5".
	 */
	protected void setServiceBaseUrl(String serviceBaseUrl) {
		if (!serviceBaseUrl.endsWith("/"))
			this.serviceBaseUrl = serviceBaseUrl + "/";
		else
			this.serviceBaseUrl = serviceBaseUrl;
	}

	@Deprecated
	public BatchingHttpHelperImpl(String serviceBaseUrl) {
		this(serviceBaseUrl, (HttpHost)null);
	}

	/**
	 * Before the batch is executed, queues the request and returns an empty stub;
	 * afterwards, returns the batched result for the url.
	 */
	@Override
	public <T> T executeGet(final String url, final Class<T> clazz,
			final DeserializerFactory factory) throws CatalogServiceException {
		
		return (T) (batchRequestExecuted ? getRequestResults(url, clazz, factory) : addRequestToBatch(url, clazz, factory));

	}

	/**
	 * A url that was never queued is sent directly through the wrapped helper. A queued request
	 * whose batch entry failed rethrows its stored exception.
	 */
	private <T> T getRequestResults(final String url, final Class<T> clazz, final DeserializerFactory factory) throws CatalogServiceException {
		SingleRequest request = findRequestByUrl(url);
		
		Object result = null;
		if (request == null) {
			result = httpHelper.executeGet(url, clazz, factory);
		} else {
			if (request.exc != null) {
				throw request.exc;
			}
			result = request.result;
		}
		return (T) result;
	}

	/**
	 * Linear scan that returns the first match; if a url was queued twice, both entries are sent,
	 * but lookups only ever reach the first.
	 */
	private SingleRequest findRequestByUrl(final String url) {
		SingleRequest request = null;
		for (SingleRequest r : requests) {
			if (url.equals(r.url)) {
				request = r;
				break;
			}
		}
		return request;
	}

	/**
	 * Matches by identity (==), so the caller must pass the exact object returned from executeGet;
	 * returns null when the object is unknown or its entry succeeded.
	 */
	@Override
	public CatalogServiceException checkForExceptions(Object result) {
		CatalogServiceException exc = null;
		
		for (SingleRequest r : requests) {
			if (r.result == result) {
				exc = r.exc;
				break;
			}
		}
		return exc;
	}

	private Object addRequestToBatch(final String url, final Class<?> clazz,
			final DeserializerFactory factory) {

		SingleRequest request = addRequestToList(url, clazz, factory);
		try {
			// Needs an accessible no-argument constructor; otherwise the failure is wrapped in a
			// RuntimeException naming the url.
			request.result = (Object) clazz.newInstance();
		} catch (Throwable e) {
			throw new RuntimeException("Can't create stub for response on url: " + url, e);
		}
		// Adding to requests and batchRequests in the same call keeps the two lists index-aligned.
		addParamsToRequestsList(url);

		return request.result;
	}

	private <T> SingleRequest addRequestToList(final String url, final Class<T> clazz,
			final DeserializerFactory factory) {
		SingleRequest request = new SingleRequest(url, clazz, factory);
		requests.add(request);
		return request;
	}

	private void addParamsToRequestsList(final String url) {
		if (batchRequests == null) {
			batchRequests = new ArrayList<NameValuePair>();
		}
		
		String request = getRequestWithoutPath(url);
		try {
			batchRequests.add(new BasicNameValuePair("request", URLEncoder.encode(request, "UTF-8")));
		}
		catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Can't encode request uri", e);
		}
	}

	private String getRequestWithoutPath(final String url) {
		// Assumes the url starts with serviceBaseUrl; a url shorter than the base throws
		// StringIndexOutOfBoundsException.
		return url.substring(serviceBaseUrl.length());
	}

	public List<Object> getBatchResults() {
		return batchResults;
	}
	
	@Override
	public List<Object> executeBatch() throws CatalogServiceException {
		String serviceUrl = serviceBaseUrl + "batch";
		
		String textToParse;
		try {
			textToParse = httpPostJsonText(serviceUrl, batchRequests);
			
			parseBatchResponse(textToParse);
		} catch (CatalogServiceException e) {
			throw e;
		} catch (Throwable t) {
			throw new RuntimeException("Unable to execute batch request to catalog service", t);
		} finally {
			// The flag is set even when the batch fails, so later executeGet calls for queued urls
			// return their still-empty stubs.
			batchRequestExecuted = true;
		}
		return  getBatchResults();

	}

	@SuppressWarnings("rawtypes")
	private void parseBatchResponse(String textToParse)
			throws IOException, JsonProcessingException,
			CatalogServiceException, JsonParseException, JsonMappingException {
		ObjectMapper mapper = new ObjectMapper();
		JsonNode jsonNode = (JsonNode) mapper.readTree(textToParse );
		// A top-level "errors" node fails the whole batch before batchResults is assigned.
		if (jsonNode.get("errors") != null) {				
			throw new CatalogServiceException(mapper.treeToValue(jsonNode, ErrorsDTO.class));
		}

		batchResults = new ArrayList<Object>();

		JsonNode jsonResponses = jsonNode.get("batchResponse");
		
		// Assumes "batchResponse" has at least one entry per queued request, in queue order.
		for (int idxRequest = 0; idxRequest < requests.size(); idxRequest++) {
			JsonNode jsonResponse = jsonResponses.get(idxRequest).get("responseData");
			SingleRequest request = requests.get(idxRequest);
			try {
				String json = jsonResponse.toString();
				Object deserializedResult = DeserializerHelper.doDeserialize(request.clazz,  request.factory, json);
				// When a stub exists, values are copied into it so references handed out earlier
				// see the data; otherwise the deserialized object is stored directly.
				if (request.result == null) {
					request.result = deserializedResult;
				} else {
					// copy into the stub already handed out to the caller
					ObjectReplicator.replicate(deserializedResult, request.result);
				}
				batchResults.add(request.result);
			} catch (CatalogServiceException e) {
				batchResults.add(e.getErrorsDTO());
				request.exc = e;
			}
		}

	}
	

	/**
	 * Holds one queued call; result starts as the stub, and exc is set only when that call's batch
	 * entry fails to deserialize.
	 */
	private static class SingleRequest {
		public SingleRequest(String url, Class<?> clazz, DeserializerFactory factory) {
			this.url = url;
			this.clazz = clazz;
			this.factory = factory;
		}
		
		Class<?> clazz;
		DeserializerFactory factory;
		String url;
		Object result;
		CatalogServiceException exc;
	}

	/**
	 * Delegates straight to the wrapped helper and bypasses the queue.
	 */
	@Override
	public String httpGetJsonText(String url) {
		return httpHelper.httpGetJsonText(url);
	}

	@Override
	public String httpPostJsonText(String serviceUrl, List<NameValuePair> nameValuePairs) {
		return httpHelper.httpPostJsonText(serviceUrl, nameValuePairs);

	}
	

}
