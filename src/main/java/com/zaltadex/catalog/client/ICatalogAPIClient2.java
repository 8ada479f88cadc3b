/*
 * Declares the catalog lookups a client must provide, each scoped by a store id and reporting
 * failures as CatalogServiceException. It also holds small builders for search calls: Filter and
 * Sort collect entries through chained add calls and render them as one string through toString.
 * The Ordering and ItemType enums supply the values those builders and search take.
 */
package com.zaltadex.catalog.client;

import com.zaltadex.catalog.rest.dto.AlbumFullDTO;
import com.zaltadex.catalog.rest.dto.ArtistInfoDTO;
import com.zaltadex.catalog.rest.dto.ArtistListDTO;
import com.zaltadex.catalog.rest.dto.BannerListDTO;
import com.zaltadex.catalog.rest.dto.ChartCollectionDTO;
import com.zaltadex.catalog.rest.dto.GenreListDTO;
import com.zaltadex.catalog.rest.dto.TermsAndConditionsDTO;
import com.zaltadex.catalog.rest.dto.UrlMappingsDTO;
import com.zaltadex.catalog.rest.dto.chart.ChartDTO;
import com.zaltadex.catalog.rest.dto.chart.RbtChartItemDTO;
import com.zaltadex.catalog.rest.dto.chart.SearchChartDTO;
import com.zaltadex.catalog.rest.dto.chart.TrackChartItemDTO;
import com.zaltadex.catalog.rest.dto.configuration.ConfigurationDTO;
import com.zaltadex.catalog.rest.dto.params.SortParamsDTO;

import java.util.ArrayList;
import java.util.List;

public interface ICatalogAPIClient2 {

	/**
	 * Returns the configuration for the given store.
	 */
	ConfigurationDTO getConfiguration(long storeId) throws CatalogServiceException;

	/**
	 * Offset and max are boxed, so either may be passed as null; this overload takes no depth,
	 * unlike the one below.
	 */
	ChartDTO getChart(long storeId, long chartId, Integer offset, Integer max) throws CatalogServiceException;

	ChartDTO getChart(long storeId, long chartId, Integer offset, Integer max,
			Integer depth) throws CatalogServiceException;

	/**
	 * Same album listing as the overload below, with an added SortParamsDTO argument.
	 */
	ChartDTO getStoreAlbums(long storeId, SortParamsDTO sortParams,
			Integer offset, Integer max, Integer depth)
			throws CatalogServiceException;

	ChartDTO getStoreAlbums(long storeId, Integer offset, Integer max,
			Integer depth) throws CatalogServiceException;

	/**
	 * Selects one chart from a named group by index; max, modulus and depth are boxed and may be
	 * null.
	 */
	ChartDTO getChartFromChartGroup(long storeId, String group, int index,
			Integer max, Integer modulus, Integer depth)
			throws CatalogServiceException;

	ChartCollectionDTO getChartCollectionForGroup(long storeId, String group)
			throws CatalogServiceException;

	AlbumFullDTO getAlbumById(long storeId, long albumId, Integer offset, Integer max, Integer depth)
			throws CatalogServiceException;

    AlbumFullDTO getAlbumById(long storeId, long albumId, Integer offset, Integer max, Integer depth, boolean isDumplicate)
            throws CatalogServiceException;
	
	
	AlbumFullDTO getAlbumByLabelAndUpc(long storeId, long labelId, String upc)
			throws CatalogServiceException;

	TermsAndConditionsDTO getTerms(long storeId, String locale)
			throws CatalogServiceException;

	GenreListDTO getGenres(long storeId, String locale)
			throws CatalogServiceException;

	UrlMappingsDTO getUrls(long storeId) throws CatalogServiceException;

	/**
	 * Differs from the overload below only by the extra boolean flag.
	 */
	TrackChartItemDTO getTrackById(long storeId, long trackId, Integer depth, boolean isDuplicate)
			throws CatalogServiceException;
	
	TrackChartItemDTO getTrackById(long storeId, long trackId, Integer depth)
			throws CatalogServiceException;
	
	RbtChartItemDTO getRbtById(long storeId, long rbtId, Integer depth, String language, String htmlRemovalRequired) throws CatalogServiceException;

	BannerListDTO getBannerList(long storeId, String type, Integer nBanner)
			throws CatalogServiceException;

	/**
	 * Filter and Sort are rendered through their toString, which yields null when nothing was
	 * added.
	 */
	SearchChartDTO search(long storeId, String query, ItemType itemType,
			Filter filter, Sort sort, Integer offset, Integer max, Integer depth)
			throws CatalogServiceException;

	ArtistInfoDTO getArtistInfo(long storeId, long artistId, Integer depth) throws CatalogServiceException;

	ChartDTO getAlbumsByArtist(long storeId, long id, Integer max, Integer offset,
			Integer depth) throws CatalogServiceException;

	ArtistListDTO getStoreArtists(long storeId, boolean isLive, Integer max, Integer offset,
			Integer depth) throws CatalogServiceException;

	ChartDTO getTracksByArtist(long storeId, long id, Integer max,
			Integer offset) throws CatalogServiceException;
	
	/**
	 * Used by Sort.add, where only DESC produces a descending entry.
	 */
	enum Ordering {
		ASC, DESC
	}
	enum ItemType {
		ALBUM, TRACK
	}
	/**
	 * Each add stores "field:value", and toString joins entries with "&". For example,
	 * add("genre","rock").add("year","1990") renders "genre:rock&year:1990".
	 */
	class Filter {
		List<String> filters = new ArrayList<String>();
		
		public Filter add(String field, String value) {
			filters.add(field + ":" + value);
			return this;
		}

		@Override
		public String toString() {
			// Stays null when no filter was added, so an empty Filter renders as null rather than
			// an empty string.
			String ret = null;
			if (!filters.isEmpty()) {
				ret = filters.get(0);
				for (int idx = 1; idx < filters.size(); idx++) {
					ret += "&" + filters.get(idx);
				}
			}
			return ret;
		}
	}
	/**
	 * Each add stores "field asc" or "field desc", and toString joins entries with "|". For
	 * example, add("title", DESC).add("year", ASC) renders "title desc|year asc".
	 */
	class Sort {
		List<String> sortField = new ArrayList<String>();
		
		public Sort add(String field, Ordering ordering) {
			// Ordering.DESC.equals(null) is false, so a null ordering also yields "asc".
			String s = Ordering.DESC.equals(ordering) ? "desc" : "asc";
			sortField.add(field + " " + s);
			return this;
		}
		
		@Override
		public String toString() {
			// Returns null rather than an empty string when no sort field was added.
			String ret = null;
			if (!sortField.isEmpty()) {
				ret = sortField.get(0);
				for (int idx =1; idx < sortField.size(); idx++) {
					ret += "|" + sortField.get(idx);
				}
			}
			return ret;
		}
	}
}
