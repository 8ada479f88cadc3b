/*
 * Fetches recommendations from an HTTP service by appending the store id, a path and query
 * parameters to a base URL, then returns the response body as a string. Each call creates its own
 * HttpClient and GetMethod, throws HttpException on any status other than 200, and releases the
 * connection in finally. Query strings are built with nextParam, which starts as "?" and becomes
 * "&" once a parameter is added, so only the first parameter present gets "?".
 */
package com.zaltadex.catalog.client;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.springframework.beans.factory.annotation.Autowired;

public class RecommendationClient implements IRecommendationClient {

	private String recommendationServiceBaseURL;

	/**
	 * Forces the base URL to end with "/" so paths can be appended directly; a null argument
	 * throws NullPointerException from endsWith.
	 */
	@Autowired
	public RecommendationClient(String serviceBaseUrl) {
		if (serviceBaseUrl.endsWith("/")) {
			recommendationServiceBaseURL = serviceBaseUrl;
		}
		else {
			recommendationServiceBaseURL = serviceBaseUrl + "/";
		}
	}
	
	@Override
	public String getRecommendationEngines(long storeId, long userId, String language) 
			throws HttpException, IOException {
			HttpClient httpClient = new HttpClient();
			// The path is the base URL plus storeId plus "/recommends/?userId=" plus userId, for
			// example "B/7/recommends/?userId=5".
			GetMethod method = new GetMethod(recommendationServiceBaseURL + storeId+
					"/recommends/?userId=" + userId);
			try {
			if (httpClient.executeMethod(method) != 200) {
				throw new HttpException();
			} 

			// new String(byte[]) decodes the body with the platform default charset.
			return new String(method.getResponseBody());
			} finally {
				method.releaseConnection();
			}
	}

	@Override
	public String getRecommendation(long storeId, String type, String value, String engine, String filter,
			int offset, Integer max, String language, Long userId) 
					throws HttpException, IOException {
		HttpClient httpClient = new HttpClient();

		// The parameters are concatenated in the same order they are built here, so "?" lands on
		// whichever parameter is present first.
		String userParam = "";
		String nextParam = "?";
		if (userId != null) {
			userParam = nextParam + "userId=" + userId;
			nextParam = "&";
		}
			
		String engineParam = "";
			
		if (engine != null && !engine.isEmpty())  {
			// Engine and filter are URL-encoded as UTF-8; the numeric parameters are appended as
			// they are.
			engineParam = nextParam + "engine=" + URLEncoder.encode(engine, "UTF-8");
			nextParam = "&";
		}
			
		String filterParam = "";
		if (filter != null && !filter.isEmpty()) {
				filterParam = nextParam + "filter=" + URLEncoder.encode(filter, "UTF-8");
				nextParam = "&";
		}
			
		// Offset is a primitive, so it is always present, and every parameter after it starts with
		// "&".
		String offsetParam = nextParam + "offset=" + offset;
		nextParam = "&";
			
		String maxParam = "";
		if (max != null) {
			maxParam = nextParam + "max=" + max;
			nextParam = "&";
		}
			
		String langParam = "";
		if (language != null) {
			langParam = nextParam + "language=" + language;
		}
		
		// value may carry a prefix; only the numeric id after the last ':' is used
		long value_long = Long.parseLong(value.substring(value.lastIndexOf(":")+1));
			
		// Example: base "B/", storeId 7, type "album", value "x:42", userId 5, offset 0 and max 10
		// give "B/7/recommend/album/42?userId=5&offset=0&max=10". A value with no ':' is parsed
		// whole, and a non-numeric tail throws NumberFormatException.
		GetMethod method = new GetMethod(recommendationServiceBaseURL + storeId + "/recommend/" 
				+ type + "/" + value_long+userParam+engineParam+filterParam+offsetParam+maxParam+langParam);
			
		try {
		if (httpClient.executeMethod(method) != 200) {
				throw new HttpException();
		}
			
		return new String(method.getResponseBody());
		} finally {
			method.releaseConnection();
		}
	}
		
	/**
	 * Unlike the overload above, the path ends at "/recommend/{type}/" with no item segment, and
	 * liked and ignored album lists are added after the language parameter.
	 */
	@Override
	public String getRecommendation(long storeId, String type, String engine,String favoriteAlbumIds, 
			String ignoreAlbumIds, String filter, int offset, Integer max, String language, Long userId) 
					throws HttpException, IOException {
		
		HttpClient httpClient = new HttpClient();

		String userParam = "";
		String nextParam = "?";
		if (userId != null) {
			userParam = nextParam + "userId=" + userId;
			nextParam = "&";
		}
			
		String engineParam = "";
			
		if (engine != null && !engine.isEmpty())  {
			engineParam = nextParam + "engine=" + URLEncoder.encode(engine, "UTF-8");
			nextParam = "&";
		}
			
		String filterParam = "";
		if (filter != null && !filter.isEmpty()) {
				filterParam = nextParam + "filter=" + URLEncoder.encode(filter, "UTF-8");
				nextParam = "&";
		}
			
		String offsetParam = nextParam + "offset=" + offset;
		nextParam = "&";
			
		String maxParam = "";
		if (max != null) {
			maxParam = nextParam + "max=" + max;
			nextParam = "&";
		}
			
		String langParam = "";
		if (language != null) {
			langParam = nextParam + "language=" + language;
			nextParam = "&";
		}
			
		String likesParam = "";
		// The regex also matches zero digits, so a bare ':' is removed as well. For example,
		// "3:101,3:102" becomes "101,102".
		if (favoriteAlbumIds != null && !favoriteAlbumIds.isEmpty()) {
			// strip numeric "prefix:" parts, keeping only the ids
			String likes = favoriteAlbumIds.replaceAll("\\d*:","");
			likesParam = nextParam + "likes=" + likes;
			nextParam = "&";
		}
			
		String dislikesParam = "";
		if (ignoreAlbumIds != null && !ignoreAlbumIds.isEmpty()) {
			String dislikes = ignoreAlbumIds.replaceAll("\\d*:","");
			dislikesParam = nextParam + "dislikes=" + dislikes;
		}
		
		// Example: base "B/", storeId 7, type "album", offset 0 and favorites "3:101" give
		// "B/7/recommend/album/?offset=0&likes=101".
		GetMethod method = new GetMethod(recommendationServiceBaseURL 
				+ storeId + "/recommend/"  + type + "/"
				+ userParam + engineParam + filterParam + offsetParam
				+ maxParam + langParam + likesParam + dislikesParam);
			
		try {
		if (httpClient.executeMethod(method) != 200) {
				throw new HttpException();
		}
			
		return new String(method.getResponseBody());
		} finally {
			method.releaseConnection();
		}
	}
}
