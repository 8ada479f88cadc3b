/*
 * Tests the app's catalog requests against one catalog stub server, which is started before the
 * tests and stopped after them. The two shared configs differ only in their content modes: sApp
 * asks for six item types and sMusicOnly for tracks and albums only. Each test builds a request
 * with request().config(...), then its parameters, then build().execute(), and compares the
 * returned DTOs with the data the stub serves. names() turns the mixed item lists of charts,
 * playlists, searches and recommendations into display names, so that order and filtering can be
 * checked with one list comparison.
 */
package com.zaltadex.catalog.client2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.onmobile.apache.http.impl.client.DefaultHttpClient;
import com.zaltadex.catalog.client2.dto.ArtistDTO;
import com.zaltadex.catalog.client2.dto.ArtistItemsDTO;
import com.zaltadex.catalog.client2.dto.ArtistListDTO;
import com.zaltadex.catalog.client2.dto.FAQDTO;
import com.zaltadex.catalog.client2.dto.SearchResultsDTO;
import com.zaltadex.catalog.client2.dto.SubscriptionDTO;
import com.zaltadex.catalog.client2.dto.SubscriptionListDTO;
import com.zaltadex.catalog.client2.dto.TakeDownDTO;
import com.zaltadex.catalog.client2.dto.TakeDownListDTO;
import com.zaltadex.catalog.client2.dto.TermsAndConditionsDTO;
import com.zaltadex.catalog.client2.dto.banner.BannerDTO;
import com.zaltadex.catalog.client2.dto.banner.BannerDTO.BannerTargetType;
import com.zaltadex.catalog.client2.dto.banner.BannerListDTO;
import com.zaltadex.catalog.client2.dto.bundle.BundleDTO;
import com.zaltadex.catalog.client2.dto.chart.ChartDTO;
import com.zaltadex.catalog.client2.dto.chart.ChartGroupDTO;
import com.zaltadex.catalog.client2.dto.chart.ChartReferenceDTO;
import com.zaltadex.catalog.client2.dto.chart.ChartableItem;
import com.zaltadex.catalog.client2.dto.configuration.ConfigurationDTO;
import com.zaltadex.catalog.client2.dto.configuration.support.IDAndUpdate;
import com.zaltadex.catalog.client2.dto.content.AlbumDTO;
import com.zaltadex.catalog.client2.support.ObjectCache;
import com.zaltadex.catalog.client2.dto.content.ArtistCreatedContentDTO;
import com.zaltadex.catalog.client2.dto.content.ContentDTO;
import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.catalog.client2.dto.content.PlaylistDTO;
import com.zaltadex.catalog.client2.dto.content.RingToneDTO;
import com.zaltadex.catalog.client2.dto.content.RingbackDTO;
import com.zaltadex.catalog.client2.dto.content.TrackDTO;
import com.zaltadex.catalog.client2.dto.content.availability.AvailabilityDTO.AvailabilityRights;
import com.zaltadex.catalog.client2.support.BatchRequest;
import com.zaltadex.catalog.client2.support.BasicCatalogConfig;
import com.zaltadex.catalog.client2.support.EnhancedHttpResponseException;
import com.zaltadex.common.http.client.HTTPScheme;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.catalog.CatalogServer;

/**
 * The app's catalog requests against the catalog stub (stubs/data/catalog.json), with the modes the
 * app sends (tracks, albums, ring tones, ringback tones, playlists, bundles) unless said otherwise.
 */
public class CatalogRequestClassesTest {

	/**
	 * Shared by every test. config() reads its port, so the server must be started before any
	 * config is built.
	 */
	private static CatalogServer sServer;
	/**
	 * Asks for all six content types, so lists come back unfiltered by mode.
	 */
	private static BasicCatalogConfig sApp;
	/**
	 * Asks for tracks and albums only. It is used to show which entries the catalog drops for
	 * other modes.
	 */
	private static BasicCatalogConfig sMusicOnly;

	/**
	 * Runs once for the class. The order matters: start the server first, then build the configs,
	 * because config() calls sServer.getPort().
	 */
	@BeforeClass
	public static void startCatalog() throws Exception {
		sServer = new CatalogServer();
		sServer.start(0);
		sApp = config(EnumSet.of(ContentItemType.TRACK, ContentItemType.ALBUM, ContentItemType.RING_TONE,
				ContentItemType.RINGBACK_TONE, ContentItemType.PLAYLIST, ContentItemType.BUNDLE));
		sMusicOnly = config(EnumSet.of(ContentItemType.TRACK, ContentItemType.ALBUM));
	}

	/**
	 * Runs once after all tests, so a port held by the stub does not outlive the class.
	 */
	@AfterClass
	public static void stopCatalog() {
		sServer.stop();
	}

	/**
	 * Builds a new config with its own DefaultHttpClient on each call. A setting made on one
	 * result, such as the object cache at the album lookup, therefore stays out of sApp and
	 * sMusicOnly.
	 */
	private static BasicCatalogConfig config(final EnumSet<ContentItemType> modes) {
		return new BasicCatalogConfig(new DefaultHttpClient(), HTTPScheme.HTTP, "localhost", sServer.getPort(),
				CatalogServer.APP_BASE_PATH, "test-agent", 1, "u1", modes);
	}

	/**
	 * Picks the name by runtime type: a content item's item name, an artist's name, and otherwise
	 * a chart reference's name. An item of any other ChartableItem type fails the cast with
	 * ClassCastException. The output keeps the input order and any duplicates.
	 */
	private static List<String> names(final List<? extends ChartableItem> items) {
		final List<String> names = new ArrayList<String>();
		for (ChartableItem item : items) {
			if (item instanceof ContentDTO) {
				names.add(((ContentDTO) item).getItemName());
			} else if (item instanceof ArtistDTO) {
				names.add(((ArtistDTO) item).getName());
			} else {
				names.add(((ChartReferenceDTO) item).getName());
			}
		}
		return names;
	}

	/**
	 * Covers every lookup-by-ID request type. withOtherFormats(true) is what fills
	 * getOtherFormats(), and its two entries are checked in order.
	 */
	@Test
	public void contentIsLookedUpByIdInEachType() throws Exception {
		final TrackDTO track = GetTrackRequest.request().config(sApp).itemID("1:304").withOtherFormats(true).build().execute();
		assertEquals("Night Drive", track.getTrackName());
		assertEquals("The Night Owls", track.getPrimaryArtistName());
		assertEquals("7:202", track.getAlbumID());
		assertEquals("After Hours", track.getAlbumName());
		assertEquals(sServer.getOrigin() + "/previews/track-304.wav", track.getPreviewURL());
		assertEquals(new BigDecimal("1.29"), track.getAvailability().get(0).getIndividual().get(0).getAmount());
		assertEquals(Arrays.asList("3:402", "11906545809212505"),
				Arrays.asList(track.getOtherFormats().get(0).getID(), track.getOtherFormats().get(1).getID()));

		// offset(1).max(1) pages the album's tracks, so exactly one track comes back.
		final AlbumDTO album = GetAlbumRequest.request().config(sApp).itemID("7:202").offset(1).max(1).build().execute();
		// with the app's object cache, a repeat is answered from it
		final BasicCatalogConfig cached = config(EnumSet.of(ContentItemType.ALBUM));
		// The cache sits on a separate config, so requests through sApp are always fetched from
		// the stub.
		cached.setObjectCache(new ObjectCache());
		final AlbumDTO once = GetAlbumRequest.request().config(cached).itemID("7:201").build().execute();
		assertSame(once, GetAlbumRequest.request().config(cached).itemID("7:201").build().execute());
		// The track count is the album's total of 3, not the one-track page that offset(1).max(1)
		// returned.
		assertEquals(3, album.getTrackCount());
		assertEquals(1, album.getTracks().size());
		assertEquals("Streetlights", album.getTracks().get(0).getTrackName());
		// Looks the album up by label ID and UPC instead of by item ID.
		assertEquals("Blue Cinder", GetAlbumByLabelRequest.request().config(sApp).labelId("502").upc("800000000203").build()
				.execute().getAlbumName());

		final RingToneDTO tone = GetRingToneRequest.request().config(sApp).itemID("3:403").build().execute();
		assertEquals("Howl", tone.getTrackName());
		assertTrue(tone.getExplicitFlag());
		// Ringbacks have their own lookup. The validity period comes back as the raw string
		// "P90D", and the right is checked as the enum value RENTAL.
		final RingbackDTO ringback = GetRingbackRequest.request().config(sApp).itemID("11906545809212507").build().execute();
		assertEquals("P90D", ringback.getValidityPeriod());
		assertEquals(AvailabilityRights.RENTAL, ringback.getAvailability().get(0).getRight());

		// offset(2).max(5) returns only two names. The page therefore holds what lies past the
		// second item, not a full five.
		final PlaylistDTO playlist = GetPlaylistRequest.request().config(sApp).itemID("9:801").offset(2).max(5).build().execute();
		assertEquals("Easy Morning", playlist.getPlaylistName());
		assertEquals(Arrays.asList("Blue Cinder", "Paper Boats"), names(playlist.getItems()));

		// A bundle is looked up by contentID rather than itemID. Its items keep the catalog's
		// order, here track, ring tone, ringback tone.
		final BundleDTO bundle = GetBundleRequest.request().config(sApp).contentID("8:1:701").build().execute();
		assertEquals("Sunrise Avenue Pack", bundle.getItemName());
		assertEquals(Arrays.asList(ContentItemType.TRACK, ContentItemType.RING_TONE, ContentItemType.RINGBACK_TONE),
				Arrays.asList(bundle.getItems().get(0).getType(), bundle.getItems().get(1).getType(), bundle.getItems().get(2).getType()));

		// Unlike the string item IDs above, artists are looked up by a numeric ID.
		final ArtistDTO artist = GetArtistRequest.request().config(sApp).artistID(103).build().execute();
		assertEquals("Milo Reyes", artist.getName());
		assertEquals("Milo Reyes plays the trumpet in smoky jazz clubs.", artist.getBio());
	}

	/**
	 * An unknown track ID must raise EnhancedHttpResponseException. fail() catches the case where
	 * execute() returns normally instead.
	 */
	@Test
	public void anUnknownIdIsA404WithTheCatalogsError() throws Exception {
		try {
			GetTrackRequest.request().config(sApp).itemID("1:999").build().execute();
			fail();
		} catch (EnhancedHttpResponseException e) {
			assertEquals(404, e.getStatusCode());
			// The parsed error body names the offending field and its code, and both are checked
			// on the first error.
			assertEquals("trackId", e.getErrors().getErrors().get(0).getName());
			assertEquals("FIELD_0001", e.getErrors().getErrors().get(0).getCode());
		}
	}

	/**
	 * The first chart reference of home_music is requested as a page with offset(2).max(3).
	 */
	@Test
	public void chartsArePagedAndHoldOnlyTheRequestedModes() throws Exception {
		final ChartGroupDTO group = GetChartGroupRequest.request().config(sApp).groupName("home_music").build().execute();
		assertEquals("home_music", group.getID());
		final ChartReferenceDTO top = group.getCharts().get(0);
		assertEquals("Top Tracks", top.getName());

		final ChartDTO page = GetChartRequest.request().config(sApp).groupName(top.getID()).offset(2).max(3).build().execute();
		// The total count of 8 covers the whole chart, while the page itself holds three items and
		// echoes offset 2.
		assertEquals(8, page.getTotalItemCount());
		assertEquals(2, page.getOffset());
		assertEquals(Arrays.asList("Blue Cinder", "Paper Boats", "Streetlights"), names(page.getItems()));

		// The third chart of the group mixes artists, chart references and content items. With
		// sApp all six entries come back.
		final String featured = group.getCharts().get(2).getID();
		assertEquals(Arrays.asList("Ada Lark", "Top Tracks", "Easy Morning", "Night Drive Pack", "After Hours", "Late Night"),
				names(GetChartRequest.request().config(sApp).groupName(featured).build().execute().getItems()));
		// With sMusicOnly, three of the six entries come back: the artist, the chart reference and
		// the album stay, while the playlist, bundle and other entries are dropped.
		assertEquals(Arrays.asList("Ada Lark", "Top Tracks", "After Hours"),
				names(GetChartRequest.request().config(sMusicOnly).groupName(featured).build().execute().getItems()));

		final ChartGroupDTO genres = GetChartGroupRequest.request().config(sApp).groupName("genres_music").build().execute();
		// "Morning Light" appears twice, so a chart may repeat an item and names() keeps both.
		assertEquals(Arrays.asList("Morning Light", "Sunrise Avenue", "Paper Boats", "Morning Light"),
				names(GetChartRequest.request().config(sApp).groupName(genres.getCharts().get(0).getID()).build().execute().getItems()));
		// groupIds takes a comma-separated list, and two IDs give two groups.
		assertEquals(2, GetChartGroupsRequest.request().config(sApp).groupIds("home_music,genres_music").build().execute()
				.getChartGroups().size());

		// type(RING_TONE) restricts an artist's items to one content type, and the result is typed
		// by its generic parameter.
		final ArtistItemsDTO<ArtistCreatedContentDTO> tones = GetArtistItemsRequest.request().config(sApp).artistID(102)
				.type(ContentItemType.RING_TONE).build().execute();
		assertEquals(Arrays.asList("Night Drive", "Howl"), names(tones.getItems()));
		// With offset(1).max(1) only the second artist comes back, while the total count stays at
		// 3.
		final ArtistListDTO artists = GetArtistListRequest.request().config(sApp).offset(1).max(1).build().execute();
		assertEquals(3, artists.getTotalItemCount());
		assertEquals("Milo Reyes", artists.getItems().get(0).getName());
		// The sort is passed as a raw "field direction" string. Here it orders the albums newest
		// first.
		assertEquals(Arrays.asList("Blue Cinder", "Morning Light", "After Hours"),
				names(GetAlbumsRequest.request().config(sApp).sort("releaseDate desc").build().execute().getItems()));
	}

	/**
	 * offset(1).max(1) returns the second of three track matches for "night".
	 */
	@Test
	public void searchFindsNamesAndArtistsWithinTheItemType() throws Exception {
		final SearchResultsDTO tracks = SearchRequest.request().config(sApp).query("night").itemType(ContentItemType.TRACK)
				.offset(1).max(1).build().execute();
		assertEquals(3, tracks.getTotalItemCount());
		assertEquals(Arrays.asList("Streetlights"), names(tracks.getItems()));
		// A two-word query limited to ringback tones gives a single match, which is cast to
		// RingbackDTO to read its ID.
		final SearchResultsDTO ringbacks = SearchRequest.request().config(sApp).query("night drive")
				.itemType(ContentItemType.RINGBACK_TONE).build().execute();
		assertEquals(1, ringbacks.getItems().size());
		assertEquals("11906545809212505", ((RingbackDTO) ringbacks.getItems().get(0)).getID());
		// "owls" matches no album name and finds the album through its artist, "The Night Owls".
		assertEquals(Arrays.asList("After Hours"), names(SearchRequest.request().config(sApp).query("owls")
				.itemType(ContentItemType.ALBUM).build().execute().getItems()));
	}

	/**
	 * With language("en") three subscriptions are offered. showAll() adds a fourth, so the default
	 * list leaves one out.
	 */
	@Test
	public void subscriptionsComeInTheRequestedLanguageAndStatus() throws Exception {
		final SubscriptionListDTO offered = GetSubscriptionListRequest.request().config(sApp).language("en").build().execute();
		assertEquals(3, offered.getSubscriptions().size());
		assertEquals(SubscriptionDTO.SubscriptionType.RINGBACK, offered.getSubscriptions().get(0).getType());
		assertEquals("Music Rental", offered.getSubscriptions().get(1).getName());
		assertEquals(4, GetSubscriptionListRequest.request().config(sApp).showAll().build().execute().getSubscriptions().size());

		// The same subscription ID gives a French name for status NEW with language "fr". Status
		// ACTIVE without a language gives "Ringback Club", so both parameters decide the text
		// returned.
		final SubscriptionDTO club = GetSubscriptionRequest.request().config(sApp).subscriptionID(1).language("fr")
				.status(SubscriptionDTO.SubscriptionStatus.NEW).build().execute();
		assertEquals("Rejoignez le Club Tonalites", club.getName());
		assertEquals(new BigDecimal("1.99"), club.getRetailPrice().getAmount());
		assertEquals(BannerTargetType.CHART, club.getNext().getType());
		assertEquals("Ringback Club", GetSubscriptionRequest.request().config(sApp).subscriptionID(1)
				.status(SubscriptionDTO.SubscriptionStatus.ACTIVE).build().execute().getName());
		// String.valueOf lets the ID be compared as "2" whatever numeric type getID returns.
		assertEquals("2", String.valueOf(GetSubscriptionExternalRequest.request().config(sApp).externalID("RENTAL-WEEKLY").build()
				.execute().getID()));
	}

	@Test
	public void termsFaqConfigurationAndTakeDowns() throws Exception {
		// Without asLink, the French terms come back as text, together with their language code
		// and version number.
		final TermsAndConditionsDTO terms = GetTermsRequest.request().config(sApp).language("fr").build().execute();
		assertEquals("fr", terms.getLang());
		assertEquals(Integer.valueOf(3), terms.getVersion());
		assertTrue(terms.getTerms().startsWith("En utilisant"));
		// asLink(true) returns a URL to the stub's HTML page in place of the terms text.
		assertEquals(sServer.getOrigin() + "/pages/terms-en.html",
				GetTermsRequest.request().config(sApp).language("en").asLink(true).build().execute().getTerms());
		final FAQDTO faq = GetFAQRequest.request().config(sApp).build().execute();
		assertTrue(faq.getFaq().startsWith("How do I buy a song?"));

		// The configuration lists the chart groups in the catalog's order, including the two
		// numeric group IDs, and separately lists update entries, which must include "recommends".
		final ConfigurationDTO configuration = GetConfigurationRequest.request().config(sApp).build().execute();
		final List<String> chartGroups = new ArrayList<String>();
		for (IDAndUpdate entry : configuration.getConfig().getChartGroups()) {
			chartGroups.add(entry.getId());
		}
		assertEquals(Arrays.asList("home_music", "home_ringtones", "home_ringback", "genres_music", "genres_ringtones",
				"genres_ringback", "1", "2"), chartGroups);
		final List<String> updates = new ArrayList<String>();
		for (IDAndUpdate update : configuration.getUpdates()) {
			updates.add(update.getId());
		}
		assertTrue(updates.contains("recommends"));

		// since() takes a Date parsed in the JVM's default time zone, and only one take-down comes
		// after it.
		final TakeDownListDTO takeDowns = GetTakeDownsRequest.request().config(sApp)
				.since(new SimpleDateFormat("yyyy-MM-dd").parse("2013-03-01")).build().execute();
		assertEquals(1, takeDowns.getTakeDowns().size());
		final TakeDownDTO takeDown = takeDowns.getTakeDowns().iterator().next();
		assertEquals("3:405", takeDown.getItemID());
		assertEquals(ContentItemType.RING_TONE, takeDown.getType());
	}

	/**
	 * Through sApp the home_music group returns five banners, one of each target type, in the
	 * order listed.
	 */
	@Test
	public void bannersOfAGroupFollowTheModes() throws Exception {
		final BannerListDTO music = GetBannersRequest.request().config(sApp).groupName("home_music").build().execute();
		final List<BannerTargetType> types = new ArrayList<BannerTargetType>();
		for (BannerDTO banner : music.getBanners()) {
			types.add(banner.getType());
		}
		assertEquals(Arrays.asList(BannerTargetType.TRACK, BannerTargetType.ALBUM, BannerTargetType.ARTIST, BannerTargetType.CHART,
				BannerTargetType.URL), types);
		assertEquals(sServer.getOrigin() + "/images/banner-1.jpg", music.getBanners().iterator().next().getImageURL());
		// With sMusicOnly the ring tone group keeps a single banner, the one with ID "14".
		final BannerListDTO tones = GetBannersRequest.request().config(sMusicOnly).groupName("home_ringtones").build().execute();
		assertEquals(1, tones.getBanners().size());
		assertEquals("14", tones.getBanners().iterator().next().getID());

		// GetBannerRequest returns one banner of the group rather than a list, here a ringback
		// tone target.
		final BannerDTO first = GetBannerRequest.request().config(sApp).groupName("home_ringback").build().execute();
		assertEquals(BannerTargetType.RINGBACK_TONE, first.getType());
		assertEquals("11906545809212505", first.getID());
	}

	@Test
	public void recommendationsAndBundleAlternativesComeFromTheItem() throws Exception {
		// Recommendations for one item come from the engine named "similar".
		assertEquals(Arrays.asList("Streetlights", "Howl"), names(GetRecommendationRequest.request().config(sApp)
				.type(ContentItemType.TRACK).itemId("1:304").engine("similar").build().execute().getItems()));
		// likes and dislikes are comma-separated IDs without the type prefix used by item IDs such
		// as "1:304".
		assertEquals(Arrays.asList("Paper Boats", "Morning Light"), names(GetRecommendationLikesDislikesRequest
				.request().config(sApp).type(ContentItemType.TRACK).engine("similar").likes("301,304").dislikes("305")
				.build().execute().getItems()));
		assertEquals("similar", GetRecommendationEnginesRequest.request().config(sApp).build().execute().getEngines().get(0).getName());

		// A bundle's alternatives found by its contentID.
		assertEquals(Arrays.asList("Night Drive Pack", "Night Drive Tones"),
				names(GetBundleAlternateRequest.request().config(sApp).contentID("8:1:702").build().execute().getItems()));
		// For a non-bundle item, contentType tells the catalog what kind of ID contentID holds.
		assertEquals(Arrays.asList("Sunrise Avenue Pack"), names(GetBundleAlternateRequest.request().config(sApp)
				.contentType(ContentItemType.RING_TONE).contentID("3:401").build().execute().getItems()));
	}

	/**
	 * The two requests are built but never executed on their own. They go into one batch, and a
	 * single batch.execute() answers both.
	 */
	@Test
	public void aBatchAnswersEachRequestOfIt() throws Exception {
		final BatchRequest.BatchRequestBuilder builder = BatchRequest.request().config(sApp);
		final GetTrackRequest track = GetTrackRequest.request().config(sApp).itemID("1:305").build();
		final GetArtistRequest artist = GetArtistRequest.request().config(sApp).artistID(101).build();
		builder.addRequest(track);
		builder.addRequest(artist);
		final BatchRequest batch = builder.build();
		batch.execute();
		// get() takes the same request object that was added and returns that request's typed
		// result.
		assertEquals("Streetlights", batch.get(track).getTrackName());
		assertEquals("Ada Lark", batch.get(artist).getName());
	}
}
