/*
 * Declares recommendation lookups that return the raw response body as a string and report
 * transport failures as HttpException or IOException. One form is keyed by a single item value,
 * and the other by liked and ignored album id lists.
 */
package com.zaltadex.catalog.client;

import java.io.IOException;

import org.apache.commons.httpclient.HttpException;

public interface IRecommendationClient {
	
	public String getRecommendationEngines(long storeId, long userId, String language)
			throws HttpException, IOException;
			
	public String getRecommendation(long storeId, String type, String value, String engineName, String filter,
			int offset,Integer max, String language, Long userId) throws HttpException, IOException;
			
	public String getRecommendation(long storeId,String type, String engineName, String favoritesAlbumIds, 
			String ignoreAlbumIds, String filter, int offset, Integer max, String language, Long userId)
			throws HttpException, IOException;

}
