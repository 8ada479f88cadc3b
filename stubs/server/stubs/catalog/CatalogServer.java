/*
 * Stands in for the catalog service (the content server the app's catalog.client2 requests and the
 * older catalog.client library call; not billing): a small server over stubs/data/catalog.json that
 * answers the catalog paths by look-up, search, filtering and paging of that data, and writes its JSON
 * through the project's own server side, the catalog.rest DTOs, with Jackson 1.9.
 */
package stubs.catalog;

import com.zaltadex.catalog.rest.api.subscription.GetStoreSubscriptionsRequest;
import com.zaltadex.catalog.rest.api.subscription.GetSubscriptionByIdRequest;
import com.zaltadex.catalog.rest.dom.catalog.Pricecode;
import com.zaltadex.catalog.rest.dom.catalog.StoreSubscription;
import com.zaltadex.catalog.rest.dom.catalog.StoreSubscriptionPrice;
import com.zaltadex.catalog.rest.dom.catalog.SubscriptionCredit;
import com.zaltadex.catalog.rest.dom.catalog.SubscriptionCreditContentItem;
import com.zaltadex.catalog.rest.dom.catalog.SubscriptionCreditContentType;
import com.zaltadex.catalog.rest.dom.catalog.SubscriptionTranslation;
import com.zaltadex.catalog.rest.dto.AlbumBaseDTO;
import com.zaltadex.catalog.rest.dto.AlbumFullDTO;
import com.zaltadex.catalog.rest.dto.AlbumTrackDTO;
import com.zaltadex.catalog.rest.dto.ArtistBaseDTO;
import com.zaltadex.catalog.rest.dto.ArtistInfoDTO;
import com.zaltadex.catalog.rest.dto.ArtistListDTO;
import com.zaltadex.catalog.rest.dto.ArtistWithAlbumsDTO;
import com.zaltadex.catalog.rest.dto.BannerBaseDTO;
import com.zaltadex.catalog.rest.dto.BannerFullDTO;
import com.zaltadex.catalog.rest.dto.BannerListDTO;
import com.zaltadex.catalog.rest.dto.ChartCollectionDTO;
import com.zaltadex.catalog.rest.dto.ChartGroupDTO;
import com.zaltadex.catalog.rest.dto.ChartGroupsListDTO;
import com.zaltadex.catalog.rest.dto.ChartNameDTO;
import com.zaltadex.catalog.rest.dto.ContentDTO;
import com.zaltadex.catalog.rest.dto.EngineDTO;
import com.zaltadex.catalog.rest.dto.FAQDTO;
import com.zaltadex.catalog.rest.dto.GenreDTO;
import com.zaltadex.catalog.rest.dto.GenreListDTO;
import com.zaltadex.catalog.rest.dto.url.HasImageUrl;
import com.zaltadex.catalog.rest.dto.PlaylistBaseDTO;
import com.zaltadex.catalog.rest.dto.RecommendationsDTO;
import com.zaltadex.catalog.rest.dto.TermsAndConditionsDTO;
import com.zaltadex.catalog.rest.dto.TrackDTO;
import com.zaltadex.catalog.rest.dto.UrlMappingDTO;
import com.zaltadex.catalog.rest.dto.UrlMappingsDTO;
import com.zaltadex.catalog.rest.dto.availability.AvailabilityDTO;
import com.zaltadex.catalog.rest.dto.availability.ChartAvailabilityDTO;
import com.zaltadex.catalog.rest.dto.availability.CodecDTO;
import com.zaltadex.catalog.rest.dto.availability.RetailPriceDTO;
import com.zaltadex.catalog.rest.dto.availability.SubscriptionAvailabilityDTO;
import com.zaltadex.catalog.rest.dto.bundle.BundleDTO;
import com.zaltadex.catalog.rest.dto.chart.AlbumChartItemDTO;
import com.zaltadex.catalog.rest.dto.chart.AlbumSearchItemDTO;
import com.zaltadex.catalog.rest.dto.chart.ArtistChartItemDTO;
import com.zaltadex.catalog.rest.dto.chart.ChartChartItemDTO;
import com.zaltadex.catalog.rest.dto.chart.ChartDTO;
import com.zaltadex.catalog.rest.dto.chart.ChartableItem;
import com.zaltadex.catalog.rest.dto.chart.RbtChartItemDTO;
import com.zaltadex.catalog.rest.dto.chart.RbtSearchItemDTO;
import com.zaltadex.catalog.rest.dto.chart.RingtoneChartItemDTO;
import com.zaltadex.catalog.rest.dto.chart.RingtoneSearchItemDTO;
import com.zaltadex.catalog.rest.dto.chart.SearchChartDTO;
import com.zaltadex.catalog.rest.dto.chart.TrackChartItemDTO;
import com.zaltadex.catalog.rest.dto.chart.TrackSearchItemDTO;
import com.zaltadex.catalog.rest.dto.configuration.BannerGroupDTO;
import com.zaltadex.catalog.rest.dto.configuration.ChartInfoDTO;
import com.zaltadex.catalog.rest.dto.configuration.ConfigurationDTO;
import com.zaltadex.catalog.rest.dto.configuration.GenreGroupDTO;
import com.zaltadex.catalog.rest.dto.configuration.UpdateDTO;
import com.zaltadex.catalog.rest.dto.error.ErrorCodes;
import com.zaltadex.catalog.rest.dto.error.ErrorDTO;
import com.zaltadex.catalog.rest.dto.error.ErrorsDTO;
import com.zaltadex.catalog.rest.dto.params.SortParamsDTO;
import com.zaltadex.catalog.rest.dto.subscription.SubscriptionDTOHelperImpl;
import com.zaltadex.catalog.rest.exceptions.FieldValidationException;
import com.zaltadex.catalog.rest.services.impl.banner.BannerBaseService;
import com.zaltadex.catalog.rest.util.DateFormats;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import stubs.StubRequest;
import stubs.StubServer;
import stubs.catalog.CatalogData.Album;
import stubs.catalog.CatalogData.Artist;
import stubs.catalog.CatalogData.Banner;
import stubs.catalog.CatalogData.BannerGroup;
import stubs.catalog.CatalogData.Bundle;
import stubs.catalog.CatalogData.Chart;
import stubs.catalog.CatalogData.ChartGroup;
import stubs.catalog.CatalogData.Playlist;
import stubs.catalog.CatalogData.Price;
import stubs.catalog.CatalogData.Song;

/**
 * URLs: {@code http://localhost:<port>/<base path>/<store id>/<path>} and, for the batch,
 * {@code POST /<base path>/batch}. Base paths: {@link #APP_BASE_PATH} (the app's catalog_base_path;
 * an error is a 4xx with {"errors":[...]}, which catalog.client2 reads) and {@link #LEGACY_BASE_PATH}
 * (the base of CatalogAPIClient2.main; an error is {"errors":[...]} with 200, the only form the
 * catalog.client library turns into CatalogServiceException). Store ids are those of the data.
 * <p>
 * Images, previews and pages live at the root: /images/..., /previews/..., /pages/...; the data holds
 * them relative, the JSON gives them absolute on this server's own port.
 * <p>
 * Every content list follows the request: the repeated mode parameters keep only content of those
 * types (artists and charts always stay), offset and max page it (total_item_count is the whole
 * count), otherFormats=true adds the same song's other formats, loadEncodings=true lists one
 * availability per codec of the data instead of the first codec only.
 */
public class CatalogServer extends StubServer {

	public static final String APP_BASE_PATH = "catalog";
	public static final String LEGACY_BASE_PATH = "cms/catalog-service/v2-1-0";

	private static final int DEFAULT_MAX = 20;
	/** The size an image's name may ask for, "_<width>x<height>" before ".jpg", as the app asks for artwork. */
	private static final Pattern IMAGE_SIZE = Pattern.compile("_(\\d+)x(\\d+)(\\.jpg)$");
	private static final Set<String> CONTENT_TYPES = new LinkedHashSet<String>(Arrays.asList(CatalogData.TRACK,
			CatalogData.ALBUM, CatalogData.RING_TONE, CatalogData.RINGBACK, CatalogData.BUNDLE, CatalogData.PLAYLIST));
	/** Search's item types, with the aliases of the catalog's ChartItemType. */
	private static final Map<String, String> SEARCH_TYPES = new HashMap<String, String>();
	static {
		for (String type : new String[] { CatalogData.TRACK, CatalogData.ALBUM, CatalogData.RING_TONE, CatalogData.RINGBACK,
				CatalogData.BUNDLE, CatalogData.PLAYLIST, CatalogData.ARTIST, "game" }) {
			SEARCH_TYPES.put(type, type);
		}
		SEARCH_TYPES.put("ringtone", CatalogData.RING_TONE);
		SEARCH_TYPES.put("rbt", CatalogData.RINGBACK);
	}

	private final CatalogData mData;
	private final BufferedImage mImage;
	private final Set<String> mFiles;
	private final Map<String, Boolean> mBasePaths = new LinkedHashMap<String, Boolean>();
	private final ObjectMapper mMapper = new ObjectMapper();

	/** Serves stubs/data/catalog.json of the checkout. */
	public CatalogServer() throws IOException {
		this(CatalogData.defaultFile());
	}

	public CatalogServer(final File dataFile) throws IOException {
		super("catalog stub");
		mData = CatalogData.load(dataFile);
		mImage = ImageIO.read(new File(dataFile.getParentFile(), "placeholder.png"));
		mFiles = mData.files();
		mFiles.addAll(mData.pages().keySet());
		mBasePaths.put(APP_BASE_PATH, Boolean.FALSE);
		mBasePaths.put(LEGACY_BASE_PATH, Boolean.TRUE);
	}

	/**
	 * Serves the catalog under one more base path too.
	 *
	 * @param errorsWith200 true to answer errors with 200, as the catalog.client library expects
	 */
	public CatalogServer addBasePath(final String basePath, final boolean errorsWith200) {
		mBasePaths.put(trimSlashes(basePath), errorsWith200);
		return this;
	}

	/** The base URL the catalog.client library takes, e.g. http://localhost:1234/cms/catalog-service/v2-1-0. */
	public String getLegacyBaseUrl() {
		return getOrigin() + "/" + LEGACY_BASE_PATH;
	}

	@Override
	protected void handle(final StubRequest request) throws IOException {
		final String path = trimSlashes(request.getRawPath());
		if (mFiles.contains(IMAGE_SIZE.matcher(path).replaceFirst("$3"))) {
			serveFile(request, path);
			return;
		}
		String basePath = null;
		for (String candidate : mBasePaths.keySet()) {
			if ((path + "/").startsWith(candidate + "/") && (basePath == null || candidate.length() > basePath.length())) {
				basePath = candidate;
			}
		}
		if (basePath == null) {
			return;
		}
		final boolean errorsWith200 = mBasePaths.get(basePath).booleanValue();
		final String rest = path.substring(basePath.length());
		if ("POST".equals(request.getMethod()) && "batch".equals(trimSlashes(rest))) {
			request.respondJson(200, mMapper.writeValueAsString(batch(request, basePath)));
			return;
		}
		final Call call = new Call(StubRequest.splitPath(rest), request.getParameterMap());
		int status = 200;
		JsonNode answer;
		try {
			answer = answer(call);
		} catch (Failure failure) {
			status = errorsWith200 ? 200 : failure.mStatus;
			answer = errors(failure.mError);
		}
		request.setResponseHeader("Last-Modified", httpDate(mData.update));
		request.respondJson(status, mMapper.writeValueAsString(answer));
	}

	// Files

	private void serveFile(final StubRequest request, final String path) throws IOException {
		if (path.startsWith("previews/")) {
			// Every preview path answers with the same second of silence from silence(), whichever
			// song the data gives that path. A real catalog preview carries a clip of the song's
			// audio, and this stub holds no audio at all.
			request.respond(200, "audio/wav", silence());
		} else if (path.startsWith("pages/")) {
			final String text = mData.pages().get(path);
			if (text == null) {
				request.respondEmpty(404);
			} else {
				request.respond(200, "text/html; charset=utf-8", ("<html><body><p>" + text.replace("&", "&amp;")
						.replace("<", "&lt;") + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
			}
		} else {
			// the plain placeholder at the size that the image's name asks for, else at its own
			final Matcher size = IMAGE_SIZE.matcher(path);
			final boolean sized = size.find();
			final BufferedImage image = new BufferedImage(sized ? Integer.parseInt(size.group(1)) : mImage.getWidth(),
					sized ? Integer.parseInt(size.group(2)) : mImage.getHeight(), BufferedImage.TYPE_INT_RGB);
			final Graphics2D graphics = image.createGraphics();
			graphics.drawImage(mImage, 0, 0, image.getWidth(), image.getHeight(), null);
			graphics.dispose();
			final ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			ImageIO.write(image, "jpg", jpeg);
			request.respond(200, "image/jpeg", jpeg.toByteArray());
		}
	}

	/** One second of silence as an 8 kHz, 8 bit mono WAV file. */
	private static byte[] silence() {
		final int samples = 8000;
		final byte[] wav = new byte[44 + samples];
		final int[] header = { 0x46464952, 36 + samples, 0x45564157, 0x20746d66, 16, 0x00010001, 8000, 8000, 0x00080001,
				0x61746164, samples };
		for (int i = 0; i < header.length; i++) {
			for (int b = 0; b < 4; b++) {
				wav[i * 4 + b] = (byte) (header[i] >>> (8 * b));
			}
		}
		Arrays.fill(wav, 44, wav.length, (byte) 0x80);
		return wav;
	}

	private String url(final String relative) {
		return relative == null ? null : getOrigin() + "/" + relative;
	}

	// Batch

	/**
	 * Each "request" form value is a request below the base path (from the store id on), possibly
	 * percent-encoded once more (catalog.client) or a whole URL (catalog.client2).
	 */
	private ObjectNode batch(final StubRequest request, final String basePath) throws IOException {
		final ObjectNode answer = mMapper.createObjectNode();
		final ArrayNode responses = answer.putArray("batchResponse");
		final List<String> subRequests = request.getFormParameters().get("request");
		for (int i = 0; subRequests != null && i < subRequests.size(); i++) {
			String sub = subRequests.get(i);
			if (sub.indexOf('/') < 0 && sub.toUpperCase().contains("%2F")) {
				sub = StubRequest.decode(sub);
			}
			final int scheme = sub.indexOf("://");
			if (scheme >= 0) {
				final int slash = sub.indexOf('/', scheme + 3);
				sub = slash < 0 ? "" : sub.substring(slash);
			}
			final int question = sub.indexOf('?');
			String path = trimSlashes(question < 0 ? sub : sub.substring(0, question));
			if ((path + "/").startsWith(basePath + "/")) {
				path = path.substring(basePath.length());
			}
			final Call call = new Call(StubRequest.splitPath(path),
					StubRequest.parseForm(question < 0 ? null : sub.substring(question + 1)));
			JsonNode data;
			try {
				data = answer(call);
			} catch (Failure failure) {
				data = errors(failure.mError);
			}
			final ObjectNode item = responses.addObject();
			item.put("requestIdx", i);
			item.put("responseData", data);
		}
		return answer;
	}

	// Routing

	private JsonNode answer(final Call c) {
		try {
			return route(c);
		} catch (FieldValidationException e) {
			throw invalid(e.getErrorDto());
		}
	}

	private JsonNode route(final Call c) {
		final List<String> s = c.mSegments;
		if (s.isEmpty()) {
			throw notFound(ErrorCodes.GLOBAL_SERVICE_NFOUND);
		}
		final long store = parseLong(s.get(0), ErrorCodes.FIELD_STORE_ID);
		if (!mData.stores.contains(store)) {
			throw notFound(ErrorCodes.FIELD_STORE_ID);
		}
		c.mStoreId = store;
		final String what = s.size() > 1 ? s.get(1) : "";
		final int n = s.size();
		Object dto = null;
		if ("configuration".equals(what) && n == 2) {
			dto = configuration();
		} else if ("urlMappings".equals(what) && n == 2) {
			dto = urlMappings();
		} else if ("genres".equals(what) && n == 3) {
			dto = genres(s.get(2));
		} else if ("terms".equals(what) && n == 2) {
			dto = terms(c);
		} else if ("faq".equals(what) && n == 2) {
			dto = faq(c);
		} else if ("content".equals(what) && n >= 4) {
			dto = content(c, s.subList(2, n));
		} else if ("artist".equals(what) && n == 3) {
			dto = artistInfo(artistOf(s.get(2)));
		} else if ("artist".equals(what) && n == 4) {
			dto = artistItems(c, artistOf(s.get(2)), s.get(3));
		} else if ("list".equals(what) && n == 3 && "artists".equals(s.get(2))) {
			dto = artistList(c);
		} else if ("list".equals(what) && n == 3 && "albums".equals(s.get(2))) {
			dto = albumList(c);
		} else if ("banner".equals(what) && n == 3) {
			dto = banner(c, bannerGroup(s.get(2)));
		} else if ("banners".equals(what) && n == 3) {
			dto = bannerList(c, bannerGroup(s.get(2)));
		} else if ("chart".equals(what) && n == 3) {
			dto = chart(c, chartOf(s.get(2)));
		} else if ("charts".equals(what) && n == 3) {
			dto = chartGroup(chartGroup(s.get(2)));
		} else if ("charts".equals(what) && n == 4) {
			final ChartGroup group = chartGroup(s.get(2));
			final long index = parseLong(s.get(3), ErrorCodes.FIELD_CHART_IDX);
			if (index < 0 || index >= group.charts.size()) {
				throw invalid(ErrorCodes.FIELD_CHART_IDX);
			}
			dto = chart(c, mData.chart(group.charts.get((int) index)));
		} else if ("chartGroups".equals(what) && n == 2) {
			dto = chartGroups(c);
		} else if ("recommends".equals(what) && n == 2) {
			dto = engines();
		} else if ("recommend".equals(what) && (n == 3 || n == 4)) {
			dto = recommend(c, s.get(2), n == 4 ? s.get(3) : null);
		} else if ("search".equals(what) && n == 2) {
			dto = search(c);
		} else if ("subscription".equals(what) && n == 2) {
			dto = subscriptions(c);
		} else if ("subscription".equals(what) && n == 3) {
			dto = subscription(c, mData.subscription(parseLong(s.get(2), ErrorCodes.FIELD_SUBSCRIPTION_ID)));
		} else if ("subscription".equals(what) && n == 4 && "external".equals(s.get(2))) {
			dto = subscription(c, mData.subscriptionByExternalId(s.get(3)));
		} else if ("takedown".equals(what) && n == 2) {
			return takeDowns(c);
		}
		if (dto == null) {
			throw notFound(ErrorCodes.GLOBAL_SERVICE_NFOUND);
		}
		return fixUp(mMapper.valueToTree(dto));
	}

	private Object content(final Call c, final List<String> s) {
		final String type = s.get(0);
		if (CatalogData.ALBUM.equals(type) && s.size() >= 3) {
			// content/album/[itemID/]labelId/upc
			final long labelId = parseLong(s.get(s.size() - 2), ErrorCodes.FIELD_LABEL_ID);
			final Album album = mData.albumByLabel(labelId, s.get(s.size() - 1));
			if (album == null) {
				throw notFound(ErrorCodes.FIELD_UPC);
			}
			return albumFull(c, album);
		}
		if (CatalogData.BUNDLE.equals(type)) {
			if (s.size() == 3 && "alternate".equals(s.get(2))) {
				final Bundle bundle = bundleOf(s.get(1));
				final List<Object> items = new ArrayList<Object>();
				items.add(bundle);
				for (Object item : mData.bundleItems(bundle)) {
					for (Bundle other : mData.bundlesWith(item)) {
						if (!items.contains(other)) {
							items.add(other);
						}
					}
				}
				return chartOfItems(c, null, items);
			}
			if (s.size() == 3) {
				final Object item = itemOf(s.get(1), s.get(2));
				return chartOfItems(c, null, new ArrayList<Object>(mData.bundlesWith(item)));
			}
			if (s.size() == 2) {
				return bundle(c, bundleOf(s.get(1)));
			}
			return null;
		}
		if (s.size() != 2) {
			return null;
		}
		final Object item = itemOf(type, s.get(1));
		if (item instanceof Album) {
			return albumFull(c, (Album) item);
		} else if (item instanceof Playlist) {
			return playlist(c, (Playlist) item, true);
		} else if (item instanceof Song) {
			return song((Song) item, c, false);
		}
		return null;
	}

	// Configuration, texts, url mappings, genres

	private ConfigurationDTO configuration() {
		final Date update = date(mData.update);
		final List<UpdateDTO> updates = new ArrayList<UpdateDTO>();
		for (CatalogData.IdAndUpdate entry : mData.updates) {
			updates.add(new UpdateDTO(entry.id, date(entry.update)));
		}
		final List<BannerGroupDTO> bannerGroups = new ArrayList<BannerGroupDTO>();
		for (BannerGroup group : mData.bannerGroups) {
			bannerGroups.add(new BannerGroupDTO(group.id, date(group.update)));
		}
		final List<GenreGroupDTO> genreGroups = new ArrayList<GenreGroupDTO>();
		for (CatalogData.GenreGroup group : mData.genreGroups) {
			genreGroups.add(new GenreGroupDTO(group.id, update));
		}
		final List<com.zaltadex.catalog.rest.dto.configuration.ChartGroupDTO> chartGroups =
				new ArrayList<com.zaltadex.catalog.rest.dto.configuration.ChartGroupDTO>();
		for (ChartGroup group : mData.chartGroups) {
			chartGroups.add(new com.zaltadex.catalog.rest.dto.configuration.ChartGroupDTO(group.id, date(group.update)));
		}
		final List<ChartInfoDTO> charts = new ArrayList<ChartInfoDTO>();
		for (Chart chart : mData.charts) {
			charts.add(new ChartInfoDTO(Long.toString(chart.id), date(chart.update)));
		}
		final ConfigurationDTO dto = new ConfigurationDTO(update, updates, bannerGroups, genreGroups, chartGroups, charts);
		dto.setApiVersion(mData.apiVersion);
		dto.setCompatibleWith(mData.compatibleWith);
		return dto;
	}

	private long cfg() {
		return date(mData.update).getTime();
	}

	private TermsAndConditionsDTO terms(final Call c) {
		final String language = c.param("lang") != null ? c.param("lang") : c.param("language");
		final CatalogData.Text text = CatalogData.inLanguage(mData.terms, language);
		final String terms = c.flag("link") ? url("pages/terms-" + text.language + ".html") : text.text;
		return new TermsAndConditionsDTO(cfg(), terms, date(mData.update), text.language, text.version);
	}

	private FAQDTO faq(final Call c) {
		final String language = c.param("lang") != null ? c.param("lang") : c.param("language");
		final CatalogData.Text text = CatalogData.inLanguage(mData.faq, language);
		final String faq = c.flag("link") ? url("pages/faq-" + text.language + ".html") : text.text;
		return new FAQDTO(cfg(), faq, date(mData.update), text.language);
	}

	private UrlMappingsDTO urlMappings() {
		final UrlMappingsDTO dto = new UrlMappingsDTO();
		dto.setCfg(cfg());
		for (CatalogData.NameAndUrl mapping : mData.urlMappings) {
			final UrlMappingDTO entry = new UrlMappingDTO();
			entry.setName(mapping.name);
			entry.setUrl(url(mapping.url));
			dto.getUrlMappings().add(entry);
		}
		return dto;
	}

	private GenreListDTO genres(final String groupId) {
		final CatalogData.GenreGroup group = mData.genreGroup(groupId);
		if (group == null) {
			throw notFound(ErrorCodes.FIELD_GROUP_ID);
		}
		final GenreListDTO dto = new GenreListDTO();
		dto.setCfg(cfg());
		for (String id : group.genres) {
			final GenreDTO genre = new GenreDTO();
			genre.setId(id);
			genre.setName(mData.genre(id).name);
			dto.getGenres().add(genre);
		}
		return dto;
	}

	// Content

	private List<? extends AvailabilityDTO> availability(final Price price, final String right, final List<Long> subscriptions,
			final Call c, final boolean forChart) {
		final List<AvailabilityDTO> list = new ArrayList<AvailabilityDTO>();
		if (price == null) {
			return list;
		}
		final List<String> codecs = c.flag("loadEncodings") ? mData.codecs : mData.codecs.subList(0, 1);
		for (String codecId : codecs) {
			final AvailabilityDTO availability = forChart ? new ChartAvailabilityDTO() : new AvailabilityDTO();
			availability.setRight(right);
			final CodecDTO codec = new CodecDTO();
			codec.setId(codecId);
			availability.setCodec(codec);
			final RetailPriceDTO retail = new RetailPriceDTO();
			retail.setId(price.id);
			retail.setAmount(price.amount);
			retail.setCurrency(mData.currency);
			availability.getIndividual().add(retail);
			for (Long subscription : subscriptions) {
				final SubscriptionAvailabilityDTO entry = new SubscriptionAvailabilityDTO();
				entry.setSubscriptionID(subscription.longValue());
				availability.getSubscriptions().add(entry);
			}
			list.add(availability);
		}
		return list;
	}

	/** A track, ring tone or ringback tone as its chart item DTO (search: its search item DTO). */
	private TrackDTO song(final Song song, final Call c, final boolean forSearch) {
		final TrackDTO dto;
		if (CatalogData.RING_TONE.equals(song.type)) {
			dto = forSearch ? new RingtoneSearchItemDTO() : new RingtoneChartItemDTO();
		} else if (CatalogData.RINGBACK.equals(song.type)) {
			final RbtChartItemDTO ringback = forSearch ? new RbtSearchItemDTO() : new RbtChartItemDTO();
			ringback.setValidityPeriod(song.validityPeriod);
			ringback.setPrice(song.price == null ? null : BigDecimal.valueOf(song.price.amount).toPlainString());
			dto = ringback;
		} else {
			dto = forSearch ? new TrackSearchItemDTO() : new TrackChartItemDTO();
		}
		fillSong(dto, song, c);
		final Album album = albumOf(song);
		((HasImageUrl) dto).setImageURL(url(song.image != null ? song.image : album == null ? null : album.image));
		if (dto instanceof RingtoneChartItemDTO && album != null) {
			((RingtoneChartItemDTO) dto).setAlbumId(album.id);
			((RingtoneChartItemDTO) dto).setAlbumName(album.name);
		} else if (dto instanceof RbtChartItemDTO && album != null) {
			((RbtChartItemDTO) dto).setAlbumId(album.id);
			((RbtChartItemDTO) dto).setAlbumName(album.name);
		}
		return dto;
	}

	private void fillSong(final TrackDTO dto, final Song song, final Call c) {
		final Artist artist = mData.artist(song.artist);
		final Album album = albumOf(song);
		dto.setId(song.id);
		dto.setTrackName(song.name);
		dto.setArtistName(artist.name);
		dto.setArtistId(artist.id);
		dto.setDurationInSeconds(song.duration);
		dto.setIsrc(song.isrc);
		dto.setGenreId(song.genre);
		dto.setGenreName(mData.genre(song.genre).name);
		dto.setExplicitFlag(song.explicit ? "Y" : "N");
		dto.setPreviewUrl(url(song.preview));
		if (album != null) {
			dto.setLabelId(album.labelId);
			dto.setLabelName(album.labelName);
			dto.setReleaseDate(album.releaseDate);
		}
		dto.setAvailability(new ArrayList<AvailabilityDTO>(availability(song.price,
				CatalogData.RINGBACK.equals(song.type) ? "rental" : "download", song.subscriptions, c, false)));
		if (c.flag("otherFormats")) {
			final List<ContentDTO> formats = new ArrayList<ContentDTO>();
			for (Song other : mData.otherFormats(song)) {
				if (c.allows(other.type)) {
					formats.add(song(other, c.withoutOtherFormats(), false));
				}
			}
			dto.setOtherFormats(formats);
		}
	}

	/** The album of a track, or of the track a tone is cut from. */
	private Album albumOf(final Song song) {
		if (song.album != null) {
			return mData.album(song.album.longValue());
		}
		final Song track = song.track == null ? null : mData.song(CatalogData.TRACK, song.track.longValue());
		return track == null || track.album == null ? null : mData.album(track.album.longValue());
	}

	private <T extends AlbumBaseDTO> T fillAlbum(final T dto, final Album album, final Call c) {
		final Artist artist = mData.artist(album.artist);
		dto.setId(album.id);
		dto.setAlbumName(album.name);
		dto.setArtistName(artist.name);
		dto.setArtistId(artist.id);
		dto.setLabelID(album.labelId);
		dto.setLabelName(album.labelName);
		dto.setUpc(album.upc);
		dto.setReleaseDate(album.releaseDate);
		dto.setTrackCount(album.tracks.size());
		dto.setImageURL(url(album.image));
		dto.setGenreId(album.genre);
		dto.setGenreName(mData.genre(album.genre).name);
		boolean explicit = false;
		for (Long track : album.tracks) {
			explicit |= mData.song(CatalogData.TRACK, track.longValue()).explicit;
		}
		dto.setExplicitFlag(explicit ? "Y" : "N");
		dto.setAvailability(new ArrayList<AvailabilityDTO>(availability(album.price, "download",
				Collections.<Long>emptyList(), c, false)));
		return dto;
	}

	private AlbumFullDTO albumFull(final Call c, final Album album) {
		final AlbumFullDTO dto = fillAlbum(new AlbumFullDTO(), album, c);
		dto.setAlbumInfo(album.info);
		dto.setCfg(cfg());
		final List<Long> tracks = c.page(album.tracks);
		for (Long id : tracks) {
			final AlbumTrackDTO track = new AlbumTrackDTO();
			fillSong(track, mData.song(CatalogData.TRACK, id.longValue()), c);
			dto.getTracks().add(track);
		}
		dto.setOffset(c.offset());
		dto.setItemCount(tracks.size());
		dto.setTotalItemCount(album.tracks.size());
		return dto;
	}

	private BundleDTO bundle(final Call c, final Bundle bundle) {
		final BundleDTO dto = new BundleDTO();
		dto.setId(bundle.id);
		dto.setSubTypeId(bundle.subtype);
		dto.setSubtype(Long.toString(bundle.subtype));
		dto.setItemAnalyticsId(Long.toString(bundle.id));
		dto.setName(bundle.name);
		dto.setCaption(bundle.caption);
		dto.setPrimaryImage(url(bundle.image));
		final Set<Artist> artists = new LinkedHashSet<Artist>();
		boolean explicit = false;
		for (Object item : mData.bundleItems(bundle)) {
			dto.getItems().add((ContentDTO) chartItem(item, c, false));
			artists.add(mData.artistOf(item));
			explicit |= item instanceof Song && ((Song) item).explicit;
		}
		if (artists.size() == 1) {
			final Artist artist = artists.iterator().next();
			dto.setArtistName(artist.name);
			dto.setArtistId(artist.id);
		}
		dto.setExplicitFlag(explicit ? "Y" : "N");
		// what the bundle saves against its items bought one by one goes with its price as "discount"
		double single = 0;
		for (Object item : mData.bundleItems(bundle)) {
			single += item instanceof Song && ((Song) item).price != null ? ((Song) item).price.amount : 0;
		}
		for (AvailabilityDTO availability : availability(bundle.price, "download", Collections.<Long>emptyList(), c, true)) {
			final List<RetailPriceDTO> prices = availability.getIndividual();
			for (int i = 0; i < prices.size(); i++) {
				prices.set(i, new BundlePriceDTO(prices.get(i), single - bundle.price.amount));
			}
			dto.getChartAvailability().add((ChartAvailabilityDTO) availability);
		}
		return dto;
	}

	/** A bundle's price with its "discount": {"amount": saving}, which the app shows as what the bundle saves. */
	static final class BundlePriceDTO extends RetailPriceDTO {
		private static final long serialVersionUID = 1L;
		private final Map<String, BigDecimal> mDiscount = new HashMap<String, BigDecimal>();

		BundlePriceDTO(final RetailPriceDTO price, final double saving) {
			super(price);
			mDiscount.put("amount", BigDecimal.valueOf(saving).setScale(2, java.math.RoundingMode.HALF_UP));
		}

		@org.codehaus.jackson.annotate.JsonProperty("discount")
		public Map<String, BigDecimal> getDiscount() {
			return mDiscount;
		}
	}

	private PlaylistBaseDTO playlist(final Call c, final Playlist playlist, final boolean paged) {
		final PlaylistBaseDTO dto = new PlaylistBaseDTO();
		dto.setChartId(playlist.id);
		dto.setChartName(playlist.name);
		dto.setChartDescription(playlist.description);
		dto.setCaption(playlist.description);
		dto.setImageURL(url(playlist.image));
		dto.setItemAnalyticsId(Long.toString(playlist.id));
		dto.setReleaseDate(playlist.releaseDate);
		dto.setCfg(cfg());
		final List<Object> all = mData.playlistItems(playlist);
		final List<Object> items = paged ? c.page(all) : all;
		boolean explicit = false;
		for (Object item : all) {
			explicit |= ((Song) item).explicit;
		}
		dto.setExplicitFlag(explicit ? "Y" : "N");
		for (Object item : items) {
			dto.getItems().add(chartItem(item, c, false));
		}
		dto.setOffset(paged ? c.offset() : 0);
		dto.setItemCount(items.size());
		dto.setTotalItemCount(all.size());
		return dto;
	}

	/** Any item as it stands in a chart, a bundle, an artist's list or search results. */
	private ChartableItem chartItem(final Object item, final Call c, final boolean forSearch) {
		if (item instanceof Song) {
			return (ChartableItem) song((Song) item, c, forSearch);
		} else if (item instanceof Album) {
			return fillAlbum(forSearch ? new AlbumSearchItemDTO() : new AlbumChartItemDTO(), (Album) item, c);
		} else if (item instanceof Artist) {
			final Artist artist = (Artist) item;
			return fillArtist(new ArtistChartItemDTO(), artist);
		} else if (item instanceof Bundle) {
			return bundle(c, (Bundle) item);
		} else if (item instanceof Playlist) {
			return playlist(c, (Playlist) item, false);
		}
		final Chart chart = (Chart) item;
		final ChartChartItemDTO dto = new ChartChartItemDTO();
		dto.setId(chart.id);
		dto.setName(chart.name);
		return dto;
	}

	private Object itemOf(final String type, final String id) {
		final ErrorDTO error = idError(type);
		final Object item = mData.item(type, parseId(id, error));
		if (item == null || item instanceof Artist || item instanceof Chart) {
			throw notFound(error);
		}
		return item;
	}

	private Bundle bundleOf(final String id) {
		final Bundle bundle = mData.bundle(parseId(id, ErrorCodes.FIELD_BUNDLE_ID));
		if (bundle == null) {
			throw notFound(ErrorCodes.FIELD_BUNDLE_ID);
		}
		return bundle;
	}

	private static ErrorDTO idError(final String type) {
		if (CatalogData.TRACK.equals(type)) {
			return ErrorCodes.FIELD_TRACK_ID;
		} else if (CatalogData.ALBUM.equals(type)) {
			return ErrorCodes.FIELD_ALBUM_ID;
		} else if (CatalogData.RING_TONE.equals(type)) {
			return ErrorCodes.FIELD_RINGTONE_ID;
		} else if (CatalogData.RINGBACK.equals(type)) {
			return ErrorCodes.FIELD_RBT_ID;
		} else if (CatalogData.PLAYLIST.equals(type)) {
			return ErrorCodes.FIELD_PLAYLIST_ID;
		} else if (CatalogData.BUNDLE.equals(type)) {
			return ErrorCodes.FIELD_BUNDLE_ID;
		}
		return ErrorCodes.GLOBAL_SERVICE_NFOUND;
	}

	// Artists

	private Artist artistOf(final String id) {
		final Artist artist = mData.artist(parseLong(id, ErrorCodes.FIELD_ARTIST_ID));
		if (artist == null) {
			throw notFound(ErrorCodes.FIELD_ARTIST_ID);
		}
		return artist;
	}

	private <T extends ArtistBaseDTO> T fillArtist(final T dto, final Artist artist) {
		dto.setId(artist.id);
		dto.setName(artist.name);
		dto.setAmgPId(artist.amgPId);
		dto.setImageURL(url(artist.image));
		if (dto instanceof ArtistChartItemDTO) {
			((ArtistChartItemDTO) dto).setBio(artist.bio);
		}
		return dto;
	}

	private ArtistInfoDTO artistInfo(final Artist artist) {
		final ArtistInfoDTO dto = fillArtist(new ArtistInfoDTO(), artist);
		dto.setCfg(cfg());
		return dto;
	}

	/** artist/{id}/{type}: the artist's tracks, albums, ring tones or ringback tones ("tracks" and "albums" too). */
	private ChartDTO artistItems(final Call c, final Artist artist, final String kind) {
		final String type = kind.endsWith("s") ? kind.substring(0, kind.length() - 1) : kind;
		if (!CatalogData.TRACK.equals(type) && !CatalogData.ALBUM.equals(type) && !CatalogData.RING_TONE.equals(type)
				&& !CatalogData.RINGBACK.equals(type)) {
			return null;
		}
		final List<Object> items = new ArrayList<Object>();
		for (Object item : mData.content(type)) {
			if (mData.artistOf(item) == artist) {
				items.add(item);
			}
		}
		return chartOfItems(c, null, items);
	}

	private ArtistListDTO artistList(final Call c) {
		final List<Artist> artists = new ArrayList<Artist>(mData.artists);
		artists.sort(Comparator.comparing((Artist artist) -> artist.name.toLowerCase()));
		final List<Artist> page = c.page(artists);
		final List<ArtistBaseDTO> items = new ArrayList<ArtistBaseDTO>();
		for (Artist artist : page) {
			if (c.flag("includeAlbums")) {
				final ArtistWithAlbumsDTO dto = fillArtist(new ArtistWithAlbumsDTO(), artist);
				for (Album album : mData.albums) {
					if (album.artist == artist.id) {
						dto.getAlbums().add(fillAlbum(new AlbumChartItemDTO(), album, c));
					}
				}
				items.add(dto);
			} else {
				items.add(fillArtist(new ArtistBaseDTO(), artist));
			}
		}
		final ArtistListDTO dto = new ArtistListDTO(date(mData.update), items);
		dto.setCfg(cfg());
		dto.setOffset(c.offset());
		dto.setTotalItemCount(artists.size());
		return dto;
	}

	/** list/albums: every album, sorted as sort ("releaseDate|albumName [asc|desc]") asks. */
	private ChartDTO albumList(final Call c) {
		final List<Album> albums = new ArrayList<Album>(mData.albums);
		final SortParamsDTO sort = SortParamsDTO.parse(c.param("sort"));
		if (sort != null) {
			Comparator<Album> order = sort.getSortBy() == SortParamsDTO.SortBy.RELEASE_DATE
					? Comparator.comparing((Album album) -> album.releaseDate)
					: Comparator.comparing((Album album) -> album.name.toLowerCase());
			if (sort.getOrdering() == SortParamsDTO.Ordering.DESC) {
				order = order.reversed();
			}
			albums.sort(order);
		}
		return chartOfItems(c, null, new ArrayList<Object>(albums));
	}

	// Charts and banners

	private Chart chartOf(final String id) {
		final Chart chart = mData.chart(parseLong(id, ErrorCodes.FIELD_CHART_ID));
		if (chart == null) {
			throw notFound(ErrorCodes.FIELD_CHART_ID);
		}
		return chart;
	}

	private ChartDTO chart(final Call c, final Chart chart) {
		return chartOfItems(c, chart, mData.chartItems(chart));
	}

	/** A page of the items the modes allow, as a chart (named after the chart when one is given). */
	private ChartDTO chartOfItems(final Call c, final Chart chart, final List<Object> all) {
		final List<Object> allowed = new ArrayList<Object>();
		for (Object item : all) {
			if (c.allows(CatalogData.typeOf(item))) {
				allowed.add(item);
			}
		}
		final List<Object> page = c.page(allowed);
		final List<ChartableItem> items = new ArrayList<ChartableItem>();
		for (Object item : page) {
			items.add(chartItem(item, c, false));
		}
		final ChartDTO dto = new ChartDTO(date(chart == null ? null : chart.update), items);
		if (chart != null) {
			dto.setChartName(chart.name);
			dto.setChartDescription(chart.description);
			dto.setChartImageUrl(url(chart.image));
		}
		dto.setCfg(cfg());
		dto.setOffset(c.offset());
		dto.setTotalItemCount(allowed.size());
		return dto;
	}

	private ChartGroup chartGroup(final String id) {
		final ChartGroup group = mData.chartGroup(id);
		if (group == null) {
			throw notFound(ErrorCodes.FIELD_GROUP_ID);
		}
		return group;
	}

	private ChartCollectionDTO chartGroup(final ChartGroup group) {
		final List<ChartNameDTO> charts = new ArrayList<ChartNameDTO>();
		for (Long id : group.charts) {
			final ChartNameDTO chart = new ChartNameDTO();
			chart.setId(id.longValue());
			chart.setName(mData.chart(id.longValue()).name);
			charts.add(chart);
		}
		final ChartCollectionDTO dto = new ChartCollectionDTO(date(group.update), charts);
		dto.setName(group.name);
		dto.setCfg(cfg());
		return dto;
	}

	/** chartGroups: all groups, or those whose id is in groupIds or whose name is in groupNames (comma-separated). */
	private ChartGroupsListDTO chartGroups(final Call c) {
		final List<String> ids = c.list("groupIds");
		final List<String> names = c.list("groupNames");
		final ChartGroupsListDTO dto = new ChartGroupsListDTO();
		dto.setCfg(cfg());
		for (ChartGroup group : mData.chartGroups) {
			if ((ids == null && names == null) || (ids != null && ids.contains(group.id))
					|| (names != null && names.contains(group.name))) {
				final ChartGroupDTO entry = new ChartGroupDTO();
				entry.setId(group.id);
				entry.setName(group.name);
				dto.getChartGroups().add(entry);
			}
		}
		return dto;
	}

	private BannerGroup bannerGroup(final String id) {
		final BannerGroup group = mData.bannerGroup(id);
		if (group == null) {
			throw notFound(ErrorCodes.FIELD_GROUP_ID);
		}
		return group;
	}

	private BannerBaseDTO bannerBase(final Banner banner) {
		final String target = "url".equals(banner.type) && !banner.target.contains("://") ? url(banner.target) : banner.target;
		final BannerBaseDTO dto = new BannerBaseDTO(target, banner.name,
				BannerBaseDTO.BannerContentType.fromString(banner.type), url(banner.image));
		dto.setBannerId(Long.toString(banner.bannerId));
		return dto;
	}

	/** The banners whose target the modes allow. */
	private List<Banner> banners(final Call c, final BannerGroup group) {
		final List<Banner> banners = new ArrayList<Banner>();
		for (Banner banner : group.banners) {
			if (c.allows(banner.type)) {
				banners.add(banner);
			}
		}
		return banners;
	}

	private BannerListDTO bannerList(final Call c, final BannerGroup group) {
		final List<BannerBaseDTO> banners = new ArrayList<BannerBaseDTO>();
		for (Banner banner : banners(c, group)) {
			banners.add(bannerBase(banner));
		}
		final BannerListDTO dto = new BannerListDTO(date(group.update),
				new ArrayList<BannerBaseDTO>(banners));
		dto.setCfg(cfg());
		return dto;
	}

	/** banner/{group}: the group's first banner the modes allow, with its target's content. */
	private BannerFullDTO banner(final Call c, final BannerGroup group) {
		final List<Banner> banners = banners(c, group);
		if (banners.isEmpty()) {
			throw notFound(ErrorCodes.FIELD_BANNER_ID);
		}
		final Banner banner = banners.get(0);
		final BannerBaseDTO base = bannerBase(banner);
		final BannerFullDTO dto = new BannerFullDTO(base.getTargetId(), base.getName(), base.getType(), base.getImageURL());
		if ("subscription".equals(banner.type)) {
			dto.setTargetContent(subscription(c, mData.subscription(Long.parseLong(banner.target))));
		} else if (!"url".equals(banner.type)) {
			final Object target = mData.item(banner.type, Long.parseLong(banner.target));
			dto.setTargetContent(target instanceof Chart ? chart(c, (Chart) target) : chartItem(target, c, false));
		}
		return dto;
	}

	// Recommendations

	private RecommendationsDTO engines() {
		final RecommendationsDTO dto = new RecommendationsDTO();
		dto.setCfg(cfg());
		for (CatalogData.Engine engine : mData.engines) {
			final EngineDTO entry = new EngineDTO();
			entry.setName(engine.name);
			entry.setDescription(engine.description);
			entry.setType(engine.type);
			dto.getEngines().add(entry);
		}
		return dto;
	}

	/**
	 * recommend/{type}/{id}: items of the type like the item; recommend/{type}: items like the
	 * comma-separated likes and unlike the dislikes. Engine "artist" counts the same artist as alike,
	 * engine "similar" the same artist or genre (same artist first).
	 */
	private ChartDTO recommend(final Call c, final String type, final String itemId) {
		final String engine = c.param("engine");
		boolean known = false;
		for (CatalogData.Engine candidate : mData.engines) {
			known |= candidate.name.equals(engine);
		}
		if (!known) {
			throw invalid(ErrorCodes.FIELD_ENGINE);
		}
		if (!CONTENT_TYPES.contains(type)) {
			throw notFound(ErrorCodes.GLOBAL_SERVICE_NFOUND);
		}
		final List<Object> likes = new ArrayList<Object>();
		final List<Object> dislikes = new ArrayList<Object>();
		if (itemId != null) {
			likes.add(itemOf(type, itemId));
		} else {
			for (String id : c.list("likes") == null ? Collections.<String>emptyList() : c.list("likes")) {
				likes.add(itemOf(type, id));
			}
			for (String id : c.list("dislikes") == null ? Collections.<String>emptyList() : c.list("dislikes")) {
				dislikes.add(itemOf(type, id));
			}
		}
		final List<Object> sameArtist = new ArrayList<Object>();
		final List<Object> sameGenre = new ArrayList<Object>();
		for (Object candidate : mData.content(type)) {
			if (likes.contains(candidate) || dislikes.contains(candidate)) {
				continue;
			}
			boolean disliked = false;
			for (Object dislike : dislikes) {
				disliked |= sameArtist(dislike, candidate);
			}
			for (Object like : likes) {
				if (disliked) {
					break;
				} else if (sameArtist(like, candidate)) {
					sameArtist.add(candidate);
					break;
				} else if ("similar".equals(engine) && CatalogData.genreOf(like) != null
						&& CatalogData.genreOf(like).equals(CatalogData.genreOf(candidate)) && !sameGenre.contains(candidate)) {
					sameGenre.add(candidate);
				}
			}
		}
		sameGenre.removeAll(sameArtist);
		sameArtist.addAll(sameGenre);
		return chartOfItems(c, null, sameArtist);
	}

	private boolean sameArtist(final Object one, final Object other) {
		final Artist artist = mData.artistOf(one);
		return artist != null && artist == mData.artistOf(other);
	}

	// Search

	/**
	 * search?query=...&itemType=...: the items of the type (all types without one) whose name, or
	 * whose artist's name, holds every word of the query; filter=field:value narrows them further.
	 */
	private SearchChartDTO search(final Call c) {
		final String query = c.param("query");
		if (query == null || query.trim().length() == 0) {
			throw invalid(ErrorCodes.FIELD_SEARCH_QUERY);
		}
		final String itemType = c.param("itemType");
		final String type = itemType == null ? null : SEARCH_TYPES.get(itemType.toLowerCase());
		if (itemType != null && type == null) {
			throw invalid(ErrorCodes.FIELD_SEARCH_ITEM_TYPE);
		}
		final String filter = c.param("filter");
		final List<Object> found = new ArrayList<Object>();
		for (Object item : mData.content(type)) {
			final Artist artist = mData.artistOf(item);
			if ((CatalogData.matches(CatalogData.nameOf(item), query) || (artist != null && CatalogData.matches(artist.name, query)))
					&& passes(item, filter) && (type != null || c.allows(CatalogData.typeOf(item)))) {
				found.add(item);
			}
		}
		final List<Object> page = c.page(found);
		final SearchChartDTO dto = new SearchChartDTO();
		for (Object item : page) {
			dto.getItems().add(chartItem(item, c, true));
		}
		dto.setCfg(cfg());
		dto.setOffset(c.offset());
		dto.setItemCount(page.size());
		dto.setTotalItemCount(found.size());
		return dto;
	}

	/** A search filter "field:value" on genre_id, genre_name, primary_artist_id, primary_artist_name, label_id or label_name. */
	private boolean passes(final Object item, final String filter) {
		if (filter == null || filter.indexOf(':') < 0) {
			return filter == null;
		}
		final String field = filter.substring(0, filter.indexOf(':'));
		final String value = filter.substring(filter.indexOf(':') + 1);
		final Artist artist = mData.artistOf(item);
		final String genre = CatalogData.genreOf(item);
		final Album album = item instanceof Album ? (Album) item : item instanceof Song ? albumOf((Song) item) : null;
		if ("genre_id".equals(field)) {
			return value.equals(genre);
		} else if ("genre_name".equals(field)) {
			return genre != null && mData.genre(genre).name.equalsIgnoreCase(value);
		} else if ("primary_artist_id".equals(field)) {
			return artist != null && Long.toString(artist.id).equals(value);
		} else if ("primary_artist_name".equals(field)) {
			return artist != null && artist.name.equalsIgnoreCase(value);
		} else if ("label_id".equals(field)) {
			return album != null && Long.toString(album.labelId).equals(value);
		} else if ("label_name".equals(field)) {
			return album != null && album.labelName.equalsIgnoreCase(value);
		}
		throw invalid(ErrorCodes.FIELD_SEARCH_FILTER);
	}

	// Subscriptions

	/**
	 * The data's subscription as the catalog's own StoreSubscription, in the request's status (new,
	 * active, ... as GetSubscriptionRequest sends it).
	 */
	private StoreSubscription storeSubscription(final CatalogData.Subscription subscription, final String status) {
		final List<StoreSubscriptionPrice> prices = new ArrayList<StoreSubscriptionPrice>();
		for (CatalogData.SubscriptionPrice price : subscription.prices) {
			prices.add(new StoreSubscriptionPrice(price.storeId, new Pricecode(price.priceCode),
					BigDecimal.valueOf(price.amount), mData.currency));
		}
		final List<SubscriptionCredit> credits = new ArrayList<SubscriptionCredit>();
		for (CatalogData.Credit credit : subscription.credits) {
			final List<SubscriptionCreditContentItem> items = new ArrayList<SubscriptionCreditContentItem>();
			for (String item : credit.items) {
				items.add(new SubscriptionCreditContentItem(item));
			}
			final List<SubscriptionCreditContentType> types = new ArrayList<SubscriptionCreditContentType>();
			for (String type : credit.types) {
				types.add(new SubscriptionCreditContentType(type));
			}
			credits.add(new SubscriptionCredit(credit.count, items, types));
		}
		final List<SubscriptionTranslation> translations = new ArrayList<SubscriptionTranslation>();
		for (CatalogData.Translation translation : subscription.translations) {
			translations.add(new SubscriptionTranslation(translation.language, translation.name, translation.description,
					translation.nameNew, translation.descriptionNew));
		}
		final com.zaltadex.catalog.rest.dom.catalog.Subscription dom = new com.zaltadex.catalog.rest.dom.catalog.Subscription(
				subscription.id, subscription.type, subscription.automaticRenewal, date(subscription.availableUntil),
				subscription.periodLength, subscription.periodUnit, prices, credits, translations);
		if (status != null) {
			try {
				com.zaltadex.catalog.client2.dto.SubscriptionDTO.SubscriptionStatus.valueOf(status.toUpperCase());
			} catch (IllegalArgumentException e) {
				throw invalid(new ErrorDTO("field", "status", "FIELD_0002", "Invalid Status"));
			}
		}
		return new StoreSubscription(dom, subscription.externalId, subscription.nextBanner,
				status == null ? null : status.toUpperCase());
	}

	private SubscriptionDTOHelperImpl subscriptionHelper() {
		final List<BannerBaseDTO> banners = new ArrayList<BannerBaseDTO>();
		for (BannerGroup group : mData.bannerGroups) {
			for (Banner banner : group.banners) {
				banners.add(bannerBase(banner));
			}
		}
		final SubscriptionDTOHelperImpl helper = new SubscriptionDTOHelperImpl();
		helper.setBaseBannerService(new BannerBaseService(banners));
		return helper;
	}

	/** Names and descriptions come in the request's language, English when it names none. */
	private String language(final Call c) {
		return c.param("language") == null ? "en" : c.param("language");
	}

	private Object subscription(final Call c, final CatalogData.Subscription subscription) {
		if (subscription == null) {
			throw notFound(ErrorCodes.FIELD_SUBSCRIPTION_ID);
		}
		final GetSubscriptionByIdRequest request = new GetSubscriptionByIdRequest();
		request.setStoreId(c.mStoreId);
		request.setUserId(c.param("userId"));
		request.setLanguage(language(c));
		return subscriptionHelper().prepareSubscriptionDTO(request, storeSubscription(subscription, c.param("status")));
	}

	/** subscription: those still available (available_until ahead), or all with showAll=true. */
	private Object subscriptions(final Call c) {
		final Date now = new Date();
		final List<StoreSubscription> list = new ArrayList<StoreSubscription>();
		for (CatalogData.Subscription subscription : mData.subscriptions) {
			if (c.flag("showAll") || date(subscription.availableUntil).after(now)) {
				list.add(storeSubscription(subscription, c.param("status")));
			}
		}
		final GetStoreSubscriptionsRequest request = new GetStoreSubscriptionsRequest();
		request.setStoreId(c.mStoreId);
		request.setUserId(c.param("userId"));
		request.setLanguage(language(c));
		return subscriptionHelper().prepareSubscriptionsDTO(request, list);
	}

	// Take-downs: the catalog has no DTO for them, so the JSON is written as catalog.client2's TakeDownListDTO reads it.

	private JsonNode takeDowns(final Call c) {
		final long since = c.param("since") == null ? Long.MIN_VALUE : parseLong(c.param("since"), ErrorCodes.FIELD_FILTER);
		final ObjectNode answer = mMapper.createObjectNode();
		answer.put("through_date", DateFormats.getDateTimeFormat().format(new Date()));
		final ArrayNode list = answer.putArray("take_downs");
		for (CatalogData.TakeDown takeDown : mData.takedowns) {
			if (date(takeDown.date).getTime() >= since) {
				final ObjectNode entry = list.addObject();
				entry.put("item_id", takeDown.itemId);
				entry.put("type", takeDown.type);
			}
		}
		return answer;
	}

	// JSON

	/**
	 * Where a catalog.rest DTO lacks a field catalog.client2 reads, it is added: a track's album_id,
	 * album_name and track_number, a chart group's chart_group_id.
	 */
	private JsonNode fixUp(final JsonNode node) {
		if (node.isArray()) {
			for (JsonNode element : node) {
				fixUp(element);
			}
		} else if (node.isObject()) {
			final ObjectNode object = (ObjectNode) node;
			if (object.has("chart_group_name") && object.has("charts") && !object.has("chart_group_id")) {
				for (ChartGroup group : mData.chartGroups) {
					if (group.name.equals(object.get("chart_group_name").getTextValue())) {
						object.put("chart_group_id", group.id);
					}
				}
			}
			final JsonNode type = object.get("type");
			final JsonNode id = object.get("id");
			if (type != null && CatalogData.TRACK.equals(type.getTextValue()) && id != null && object.has("track_name")
					&& !object.has("album_id")) {
				final Song track = mData.song(CatalogData.TRACK, parseId(id.asText(), ErrorCodes.FIELD_TRACK_ID));
				final Album album = track == null ? null : albumOf(track);
				if (album != null) {
					object.put("album_id", "7:" + album.id);
					object.put("album_name", album.name);
					if (track.number != null) {
						object.put("track_number", track.number.intValue());
					}
				}
			}
			for (JsonNode child : object) {
				fixUp(child);
			}
		}
		return node;
	}

	private JsonNode errors(final ErrorDTO error) {
		return mMapper.valueToTree(new ErrorsDTO(new ArrayList<ErrorDTO>(Collections.singletonList(error))));
	}

	// Request values

	/** An id with or without the catalog's type prefix ("1:301", "8:1:701" or "301"). */
	private static long parseId(final String id, final ErrorDTO error) {
		return parseLong(id.substring(id.lastIndexOf(':') + 1), error);
	}

	private static long parseLong(final String value, final ErrorDTO error) {
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			throw notFound(error);
		}
	}

	/** A date of the data; a missing one is the data's update date. */
	private Date date(final String text) {
		if (text == null) {
			return date(mData.update);
		}
		try {
			return DateFormats.getDateTimeFormat().parse(text);
		} catch (ParseException e) {
			throw new IllegalStateException("bad date in the catalog data: " + text, e);
		}
	}

	private String httpDate(final String text) {
		final java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz",
				java.util.Locale.US);
		format.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
		return format.format(date(text));
	}

	private static String trimSlashes(final String path) {
		int start = 0;
		int end = path.length();
		while (start < end && path.charAt(start) == '/') {
			start++;
		}
		while (end > start && path.charAt(end - 1) == '/') {
			end--;
		}
		return path.substring(start, end);
	}

	private static Failure notFound(final ErrorDTO error) {
		return new Failure(404, error);
	}

	private static Failure invalid(final ErrorDTO error) {
		return new Failure(400, error);
	}

	/** An error answer; the ErrorDTO is copied, as ErrorCodes' are shared. */
	private static class Failure extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int mStatus;
		final ErrorDTO mError;

		Failure(final int status, final ErrorDTO error) {
			super(error.getMessage());
			mStatus = status;
			mError = new ErrorDTO(error.getType(), error.getName(), error.getCode(), error.getMessage());
		}
	}

	/** One catalog request: its path below the base path and its query. */
	private static class Call {
		final List<String> mSegments;
		final Map<String, List<String>> mParameters;
		final Set<String> mModes = new LinkedHashSet<String>();
		long mStoreId;

		Call(final List<String> segments, final Map<String, List<String>> parameters) {
			mSegments = segments;
			mParameters = parameters;
			if (parameters.get("mode") != null) {
				mModes.addAll(parameters.get("mode"));
			}
		}

		String param(final String name) {
			final List<String> values = mParameters.get(name);
			return values == null || values.isEmpty() ? null : values.get(0);
		}

		boolean flag(final String name) {
			return "true".equalsIgnoreCase(param(name));
		}

		/** A comma-separated parameter, or null when absent. */
		List<String> list(final String name) {
			final String value = param(name);
			if (value == null) {
				return null;
			}
			final List<String> values = new ArrayList<String>();
			for (String part : value.split(",")) {
				if (part.trim().length() != 0) {
					values.add(part.trim());
				}
			}
			return values;
		}

		/** Content of the type is wanted: no modes were sent, or the type is one of them (artists, charts, urls... always). */
		boolean allows(final String type) {
			return mModes.isEmpty() || !CONTENT_TYPES.contains(type) || mModes.contains(type);
		}

		Call withoutOtherFormats() {
			final Map<String, List<String>> parameters = new HashMap<String, List<String>>(mParameters);
			parameters.remove("otherFormats");
			final Call call = new Call(mSegments, parameters);
			call.mStoreId = mStoreId;
			return call;
		}

		int offset() {
			final String value = param("offset");
			final int offset;
			try {
				offset = value == null ? 0 : Integer.parseInt(value);
			} catch (NumberFormatException e) {
				throw invalid(ErrorCodes.FIELD_OFFSET);
			}
			if (offset < 0) {
				throw invalid(ErrorCodes.FIELD_OFFSET);
			}
			return offset;
		}

		int max() {
			final String value = param("max");
			final int max;
			try {
				max = value == null ? DEFAULT_MAX : Integer.parseInt(value);
			} catch (NumberFormatException e) {
				throw invalid(ErrorCodes.FIELD_MAX);
			}
			if (max <= 0) {
				throw invalid(ErrorCodes.FIELD_MAX);
			}
			return max;
		}

		<T> List<T> page(final List<T> all) {
			final int from = Math.min(offset(), all.size());
			return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + max())));
		}
	}
}
