/*
 * Implements the catalog client by turning each API call into a GET URL and a target DTO class.
 * Every call starts from createUrl, which puts the store id right after the base URL. It then adds
 * fixed path words, ids and optional query parameters through UrlBuilder. The finished string, the
 * class and one of four shared deserializer factories go to httpHelper.executeGet, and the factory
 * chosen decides how loosely typed items in the response become objects. Both fields are set once
 * by a constructor; the deprecated constructors build the helper from an optional proxy instead of
 * receiving one.
 */
package com.zaltadex.catalog.client;

import com.zaltadex.catalog.client.deserializer.ArtistDeserializerFactory;
import com.zaltadex.catalog.client.deserializer.ChartsDeserializerFactory;
import com.zaltadex.catalog.client.deserializer.SearchDeserializerFactory;
import com.zaltadex.catalog.client.http.HttpHelperImpl;
import com.zaltadex.catalog.client.HttpHelper.UrlBuilder;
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
import com.onmobile.apache.http.HttpHost;

import org.codehaus.jackson.map.deser.CustomDeserializerFactory;

public class CatalogAPIClient2 implements ICatalogAPIClient2 {

	/**
	 * The four factories are static, so every client instance shares them; calls reach them only
	 * through the protected getters below, which lets a subclass swap a factory for all calls that
	 * use it.
	 */
	protected static CustomDeserializerFactory customDeserializerFactory = new CustomDeserializerFactory();
	protected static SearchDeserializerFactory searchDeserializerFactory = new SearchDeserializerFactory();
	protected static ArtistDeserializerFactory artistDeserializerFactory = new ArtistDeserializerFactory();
	protected static ChartsDeserializerFactory chartsDeserializerFactory = new ChartsDeserializerFactory();

	/**
	 * Root that createUrl starts every request URL from; it may end with or without '/', since
	 * appendPathElement adds one only when missing.
	 */
	private String serviceBaseUrl;
	private com.zaltadex.catalog.client.http.HttpHelper httpHelper;

	/**
	 * A proxy is built only when both host and port are given; if either is null the result is
	 * null, which the deprecated constructors pass on as "no proxy".
	 */
	private static HttpHost initHttpHost(String proxyHost, Integer proxyPort) {
		if (proxyHost != null && proxyPort != null){
			return new HttpHost(proxyHost, proxyPort);
		}
		return null;
	}

	/**
	 * Called from a constructor, so an override runs before the subclass's own fields are
	 * initialised; serviceBaseUrl is accepted but not used here.
	 */
	@Deprecated
	protected com.zaltadex.catalog.client.http.HttpHelper initHttpHelper(final HttpHost proxy, String serviceBaseUrl) {
		return new HttpHelperImpl(proxy);
	}

	@Deprecated
	public CatalogAPIClient2(String serviceBaseUrl, final HttpHost proxy) {
		this.serviceBaseUrl = serviceBaseUrl;
		// The helper is created once here and reused for every call made by this instance.
		this.httpHelper = initHttpHelper(proxy, serviceBaseUrl);
	}

	/**
	 * Takes a ready helper, so proxy and transport setup stay outside this class; the helper must
	 * be non-null before any API call is made.
	 */
	public CatalogAPIClient2(String serviceBaseUrl, com.zaltadex.catalog.client.http.HttpHelper httpHelper) {
		this.serviceBaseUrl = serviceBaseUrl;
		this.httpHelper = httpHelper;
	}

	@Deprecated
	public CatalogAPIClient2(String serviceBaseUrl) {
		// The cast picks the HttpHost constructor, because a bare null would match this one and
		// the HttpHelper one equally and fail to compile.
		this(serviceBaseUrl, (HttpHost) null);
	}

	@Deprecated
	public CatalogAPIClient2(String serviceBaseUrl, String proxyHost, Integer proxyPort) {
		this(serviceBaseUrl, initHttpHost(proxyHost, proxyPort));
	}

	public UrlBuilder createUrl(long storeId){
		// Each URL starts with the store id, for example base plus 104 gives base/104.
		return new UrlBuilder(serviceBaseUrl).appendPathElement(storeId);
	}
	/*
	 * API Calls
	 */

	@Override
	public AlbumFullDTO getAlbumById(final long storeId, final long albumId, Integer offset, Integer max, Integer imageWidth, boolean loadEncodings) throws CatalogServiceException {
		// Null Integer arguments are left out of the query, but loadEncodings is a boolean and so
		// is always sent. For example, store 5, album 42, offset 0, max 20, imageWidth null and
		// false give base/5/content/album/42?offset=0&max=20&loadEncodings=false.
		return httpHelper.executeGet(
				createUrl(storeId)
				.appendPathElement("content")
				.appendPathElement("album")
				.appendPathElement(albumId)
				.appendParam("offset", offset)
				.appendParam("max", max)
				.appendParam("loadEncodings", loadEncodings)
				.appendParam("imageWidth", imageWidth)
				.toString(),
				AlbumFullDTO.class, getCustomDeserializerFactory());
	}
	
	@Override
	public AlbumFullDTO getAlbumById(final long storeId, final long albumId, Integer offset, Integer max, Integer imageWidth) throws CatalogServiceException {
		// Passes false explicitly, so the request still carries loadEncodings=false.
		return getAlbumById(storeId, albumId, offset, max, imageWidth, false);
	}

	@Override
	public AlbumFullDTO getAlbumByLabelAndUpc(final long storeId, final long labelId, final String upc) throws CatalogServiceException {
		// The UPC is appended as a raw path element without URL encoding; a null or empty upc is
		// skipped, leaving the request at .../album/{labelId}.
		return httpHelper.executeGet(
				createUrl(storeId)
				.appendPathElement("content")
				.appendPathElement("album")
				.appendPathElement(labelId)
				.appendPathElement(upc)
				.toString(),
				AlbumFullDTO.class,	getCustomDeserializerFactory());
	}

	@Override
	public BannerListDTO getBannerList(final long storeId, final String group, final Integer imageWidth) throws CatalogServiceException {
		// The width goes out under the name displayWidth here, while the other calls send
		// imageWidth.
		return httpHelper.executeGet(
				createUrl(storeId)
				.appendPathElement("banners")
				.appendPathElement(group)
				.appendParam("displayWidth", imageWidth)
				.toString(),
				BannerListDTO.class,
				getCustomDeserializerFactory());
	}

	@Override
	public ChartCollectionDTO getChartCollectionForGroup(final long storeId, final String group) throws CatalogServiceException {
		return httpHelper.executeGet(
				createUrl(storeId)
				.appendPathElement("charts")
				.appendPathElement(group)
				.toString(),
				ChartCollectionDTO.class,
				getCustomDeserializerFactory());
	}

	@Override
	public ChartDTO getChart(final long storeId, final long chartId, Integer offset, Integer max) throws CatalogServiceException {
		// Uses the charts factory, so items declared as plain Object are resolved by their "type"
		// field.
		return httpHelper.executeGet(createUrl(storeId).appendPathElement("chart").appendPathElement(chartId).appendParam("offset", offset).appendParam("max", max).toString(),
				ChartDTO.class,getChartsDeserializerFactory());
	}

	@Override
	public ChartDTO getChartFromChartGroup(final long storeId, final String group, final int chartIdx, Integer offset, Integer max, Integer imageWidth) throws CatalogServiceException {
		// chartIdx is a primitive int, so it always appears in the path, for example index 0 in
		// group top gives .../charts/top/0.
		return httpHelper.executeGet(
				createUrl(storeId)
				.appendPathElement("charts")
				.appendPathElement(group)
				.appendPathElement(chartIdx)
				.appendParam("offset", offset)
				.appendParam("imageWidth", imageWidth)
				.appendParam("max", max)
				.toString(),
				ChartDTO.class,
				getChartsDeserializerFactory());
	}

	@Override
	public ChartDTO getChart(final long storeId, final long chartId, Integer offset, Integer max, Integer imageWidth) throws CatalogServiceException {
		return httpHelper.executeGet(
				createUrl(storeId)
				.appendPathElement("chart")
				.appendPathElement(chartId)
				.appendParam("offset", offset)
				.appendParam("imageWidth", imageWidth)
				.appendParam("max", max)
				.toString(),
				ChartDTO.class, getChartsDeserializerFactory());
	}

	@Override
	public ArtistInfoDTO getArtistInfo(final long storeId, final long artistId, final Integer imageWidth) throws CatalogServiceException {
		// The charts factory is used here as well, so typed items nested in the artist info are
		// resolved the same way as in charts.
		return httpHelper.executeGet(
				createUrl(storeId)
				.appendPathElement("artist")
				.appendPathElement(artistId)
				.appendParam("imageWidth", imageWidth)
				.toString(),
				ArtistInfoDTO.class,
				getChartsDeserializerFactory());
	}

	@Override
	public ChartDTO getTracksByArtist(final long storeId, final long artistId, Integer offset, Integer max) throws CatalogServiceException {
		// Uses the search factory, so listed items can only resolve to album or track search
		// items; any other type becomes null.
		return httpHelper.executeGet(
				createUrl(storeId)
				.appendPathElement("artist")
				.appendPathElement(artistId)
				.appendPathElement("tracks")
				.appendParam("offset", offset)
				.appendParam("max", max)
				.toString(),
				ChartDTO.class,
				getSearchDeserializerFactory());
	}

	@Override
	public ChartDTO getAlbumsByArtist(final long storeId, final long artistId, Integer offset, Integer max, Integer imageWidth) throws CatalogServiceException {
		return httpHelper.executeGet(
				createUrl(storeId)
				.appendPathElement("artist")
				.appendPathElement(artistId)
				.appendPathElement("albums")
				.appendParam("offset", offset)
				.appendParam("max", max)
				.appendParam("imageWidth", imageWidth)
				.toString(),
				ChartDTO.class, getSearchDeserializerFactory());
	}

	@Override
	public ChartDTO getStoreAlbums(final long storeId, Integer offset, Integer max, Integer imageWidth) throws CatalogServiceException {
		return httpHelper.executeGet(
				createUrl(storeId)
					.appendPathElement("list")
					.appendPathElement("albums")
					.appendParam("offset", offset)
					.appendParam("max", max)
					.appendParam("imageWidth", imageWidth)
					.toString(),
				ChartDTO.class,
				getChartsDeserializerFactory());
	}

	@Override
	public ChartDTO getStoreAlbums(final long storeId, SortParamsDTO sort, Integer offset, Integer max, Integer imageWidth) throws CatalogServiceException {
		// sort must be non-null, since toUrlParameters is called while the URL is built. Its
		// result is encoded as one value, so any '&' or '=' inside it is percent-encoded instead
		// of forming extra parameters.
		return httpHelper.executeGet(
				createUrl(storeId)
				.appendPathElement("list")
				.appendPathElement("albums")
				.appendParam("sort", sort.toUrlParameters())
				.appendParam("offset", offset)
				.appendParam("max", max)
				.appendParam("imageWidth", imageWidth)
				.toString(),
				ChartDTO.class,
				getChartsDeserializerFactory());
	}

	@Override
	public ArtistListDTO getStoreArtists(final long storeId, boolean includeAlbums, Integer offset, Integer max, Integer imageWidth) throws CatalogServiceException {
		// includeAlbums is always sent as the text true or false, and it also chooses the factory,
		// with the artist factory used only when albums are requested.
		return httpHelper.executeGet(
				createUrl(storeId)
				.appendPathElement("list")
				.appendPathElement("artists")
				.appendParam("includeAlbums", includeAlbums?"true":"false")
				.appendParam("offset", offset)
				.appendParam("max", max)
				.appendParam("imageWidth", imageWidth)
				.toString(),
				ArtistListDTO.class,
				includeAlbums ? getArtistDeserializerFactory() : getCustomDeserializerFactory());
	}

	@Override
	public TrackChartItemDTO getTrackById(final long storeId, final long trackId, Integer imageWidth) throws CatalogServiceException {
		// Delegates with loadEncodings false, which is still sent as a query parameter.
		return getTrackById(storeId, trackId, imageWidth, false);
	}

	@Override
	public TrackChartItemDTO getTrackById(final long storeId, final long trackId, Integer imageWidth, boolean loadEncodings) throws CatalogServiceException {
		return httpHelper.executeGet(createUrl(storeId)
				.appendPathElement("content")
				.appendPathElement("track")
				.appendPathElement(trackId)
				.appendParam("loadEncodings", loadEncodings)
				.appendParam("imageWidth", imageWidth)
				.toString(),
				TrackChartItemDTO.class, getCustomDeserializerFactory());
	}

	@Override
	public RbtChartItemDTO getRbtById(final long storeId, final long rbtSongId, Integer imageWidth, String language, String currency) throws CatalogServiceException {
		// language and currency are optional; a null or empty string omits that parameter.
		return httpHelper.executeGet(createUrl(storeId)
				.appendPathElement("content")
				.appendPathElement("ringback")
				.appendPathElement(rbtSongId)
				.appendParam("imageWidth", imageWidth)
			    .appendParam("language", language)
				.appendParam("currency", currency)
				.toString(),
				RbtChartItemDTO.class,
				getCustomDeserializerFactory());
	}

	@Override
	public ConfigurationDTO getConfiguration(final long storeId) throws CatalogServiceException {
		return httpHelper.executeGet(createUrl(storeId)
				.appendPathElement("configuration")
				.toString(), ConfigurationDTO.class, getCustomDeserializerFactory());
	}

	@Override
	public UrlMappingsDTO getUrls(final long storeId) throws CatalogServiceException {
		return httpHelper.executeGet(createUrl(storeId)
				.appendPathElement("urlMappings")
				.toString(),
				UrlMappingsDTO.class,
				getCustomDeserializerFactory());
	}

	@Override
	public GenreListDTO getGenres(final long storeId, final String group) throws CatalogServiceException {
		return httpHelper.executeGet(createUrl(storeId)
				.appendPathElement("genres")
				.appendPathElement(group)
				.toString(),
				GenreListDTO.class,
				getCustomDeserializerFactory());
	}

	@Override
	public TermsAndConditionsDTO getTerms(final long storeId, final String link) throws CatalogServiceException {
		// The link travels as an encoded query value, so "a b" is sent as link=a%20b.
		return httpHelper.executeGet(createUrl(storeId)
				.appendPathElement("terms")
				.appendParam("link", link)
				.toString(),
				TermsAndConditionsDTO.class, getCustomDeserializerFactory());
	}

	@Override
	public SearchChartDTO search(final long storeId, final String query, final ItemType itemType,
			final Filter filter, final Sort sort, Integer offset, Integer max, Integer imageWidth
			) throws CatalogServiceException {
		// Any itemType other than ALBUM, null included, is sent as track. filter and sort are
		// written through String.valueOf, so their toString text is what the service receives.
		String url = createUrl(storeId)
				.appendPathElement("search")
				.appendParam("query", query)
				.appendParam("itemType", ItemType.ALBUM.equals(itemType) ? "album" : "track" )
				.appendParam("filter", filter)
				.appendParam("offset", offset)
				.appendParam("max", max)
				.appendParam("sort", sort)
				.appendParam("imageWidth", imageWidth)
				.toString();
		return httpHelper.executeGet(url, SearchChartDTO.class, getSearchDeserializerFactory());
	}


	/**
	 * Returns {@link ChartsDeserializerFactory} instance
	 * @return default {@link ChartsDeserializerFactory} instance
	 */
	protected ChartsDeserializerFactory getChartsDeserializerFactory() {
		// Returns the shared static instance; overriding this getter changes the factory for every
		// call that uses it.
		return chartsDeserializerFactory;
	}

	/**
	 * Returns {@link CustomDeserializerFactory} instance
	 * @return default {@link CustomDeserializerFactory} instance
	 */
	protected CustomDeserializerFactory getCustomDeserializerFactory() {
		return customDeserializerFactory;
	}

	/**
	 * Returns {@link SearchDeserializerFactory} instance
	 * @return default {@link SearchDeserializerFactory} instance
	 */
	protected SearchDeserializerFactory getSearchDeserializerFactory() {
		return searchDeserializerFactory;
	}

	/**
	 * Returns {@link ArtistDeserializerFactory} instance
	 * @return default {@link ArtistDeserializerFactory} instance
	 */
	protected ArtistDeserializerFactory getArtistDeserializerFactory() {
		return artistDeserializerFactory;
	}

	/**
	 * Manual entry point: it builds a client through the deprecated constructor and fetches one
	 * ringback item with all optional arguments null, so no query string is sent.
	 */
	public static void main(String[] args){
		ICatalogAPIClient2 client = new CatalogAPIClient2("http://catalog-api.example/cms/catalog-service/v2-1-0");
		try {
			RbtChartItemDTO rbt = client.getRbtById(104, 11906545809212505L, null, null, null);
			System.out.println(rbt.getPreviewUrl());
		} catch (Throwable e) {
			// Catches Throwable so both CatalogServiceException and the unchecked transport or
			// parse failures are printed instead of ending the run.
			e.printStackTrace();
		}
	}

}
