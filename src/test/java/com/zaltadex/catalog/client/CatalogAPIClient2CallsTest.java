/*
 * Tests the catalog client library against CatalogServer, which each test that needs it starts
 * with port 0 and stops in finally. The calls check decoded DTOs, totals beside paged items, error
 * decoding, batching, search with an ampersand, typing of items by their type field, and a cached
 * HTTP helper. One test serves an edited copy of the default data from a temporary folder, and one
 * decodes JSON with no server at all.
 */
package com.zaltadex.catalog.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.zaltadex.catalog.client.ICatalogAPIClient2.ItemType;
import com.zaltadex.catalog.client.batch.BatchingCatalogServiceClient;
import com.zaltadex.catalog.client.batch.BatchingHttpHelperImpl;
import com.zaltadex.catalog.client.cached.HttpHelperCachedImpl;
import com.zaltadex.catalog.client.deserializer.ChartsDeserializerFactory;
import com.zaltadex.catalog.client.deserializer.DeserializerHelper;
import com.zaltadex.catalog.client.deserializer.SearchDeserializerFactory;
import com.zaltadex.catalog.client.http.HttpHelperImpl;
import com.zaltadex.catalog.rest.dto.ArtistInfoDTO;
import com.zaltadex.catalog.rest.dto.BannerBaseDTO;
import com.zaltadex.catalog.rest.dto.BannerBaseDTO.BannerContentType;
import com.zaltadex.catalog.rest.dto.chart.ChartDTO;
import com.zaltadex.catalog.rest.dto.chart.RbtChartItemDTO;
import com.zaltadex.catalog.rest.dto.chart.SearchChartDTO;
import com.zaltadex.catalog.rest.dto.chart.TrackChartItemDTO;
import com.zaltadex.catalog.rest.dto.chart.TrackSearchItemDTO;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.catalog.CatalogData;
import stubs.catalog.CatalogServer;

/**
 * The catalog client library against the catalog stub, at the base path of CatalogAPIClient2.main.
 */
public class CatalogAPIClient2CallsTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Test
	public void theLibrarysCallsGetTheDtosForTheirIdsQueryAndPaging() throws Exception {
		final CatalogServer server = new CatalogServer();
		server.start(0);
		try {
			final String base = server.getLegacyBaseUrl();
			final ICatalogAPIClient2 client = new CatalogAPIClient2(base, new HttpHelperImpl());

			// The preview URL is built on the server's own origin.
			assertEquals(server.getOrigin() + "/previews/rbt-11906545809212505.wav",
					client.getRbtById(104, 11906545809212505L, null, null, null).getPreviewUrl());
			final ChartDTO top = client.getChartFromChartGroup(104, "home_music", 0, 1, 2, null);
			// The total counts the whole chart (8), while the items are read by index.
			assertEquals(8, top.getTotalItemCount());
			assertEquals(301, top.getItems().get(0).getId());
			assertEquals("Blue Cinder", ((TrackChartItemDTO) top.getItems().get(1)).getTrackName());
			final SearchChartDTO found = client.search(104, "night", ItemType.TRACK, null, null, 1, 1, null);
			// The total counts all 3 matches for "night", while the item read is the first on the
			// page asked for.
			assertEquals(3, found.getTotalItemCount());
			assertEquals("Streetlights", ((TrackSearchItemDTO) found.getItems().get(0)).getTrackName());
			assertEquals(2, client.getAlbumByLabelAndUpc(104, 502, "800000000203").getTracks().size());
			final BannerBaseDTO ringback = client.getBannerList(104, "home_ringback", null).getBanners().iterator().next();
			assertEquals(BannerContentType.RINGBACK_TONE, ringback.getType());
			assertEquals("11906545809212505", ringback.getTargetId());
			try {
				// Track 999 is unknown to the server, and the error it returns must name the
				// trackId field.
				client.getTrackById(104, 999, null);
				fail();
			} catch (CatalogServiceException e) {
				assertEquals("trackId", e.getErrorsDTO().getErrors().get(0).getName());
			}

			final BatchingCatalogServiceClient batching = new BatchingCatalogServiceClient(base,
					new BatchingHttpHelperImpl(base, new HttpHelperImpl()));
			final TrackChartItemDTO track = batching.getTrackById(104, 307, null);
			final ArtistInfoDTO artist = batching.getArtistInfo(104, 103, null);
			// Both calls are made before executeBatch, and their results are read only after it.
			batching.executeBatch();
			assertEquals("Blue Cinder", track.getTrackName());
			assertEquals("Milo Reyes", artist.getName());
		} finally {
			server.stop();
		}
	}

	@Test
	public void aSearchForATermWithAnAmpersandFindsTheItemsNamedWithTheWholeTerm() throws Exception {
		// the stand-in's data with one song renamed "Slow R&B"
		final File data = new File(mFolder.getRoot(), "catalog.json");
		// Copies placeholder.png next to the edited data, since it sits beside the default data
		// file.
		Files.copy(new File(CatalogData.defaultFile().getParentFile(), "placeholder.png").toPath(),
				new File(mFolder.getRoot(), "placeholder.png").toPath());
		// If the default data had no "Slow Smoke" name, replace would change nothing and the count
		// below would fail.
		Files.write(data.toPath(), new String(Files.readAllBytes(CatalogData.defaultFile().toPath()), StandardCharsets.UTF_8)
				.replace("\"Slow Smoke\"", "\"Slow R&B\"").getBytes(StandardCharsets.UTF_8));
		final CatalogServer server = new CatalogServer(data);
		server.start(0);
		try {
			final SearchChartDTO found = new CatalogAPIClient2(server.getLegacyBaseUrl(), new HttpHelperImpl())
					.search(104, "R&B", ItemType.TRACK, null, null, null, null, null);
			// Only the renamed song matches, so the "&" must reach the server as part of the
			// search term.
			assertEquals(1, found.getTotalItemCount());
			assertEquals("Slow R&B", ((TrackSearchItemDTO) found.getItems().get(0)).getTrackName());
		} finally {
			server.stop();
		}
	}

	@Test
	public void itemsAreTypedByTheirOwnTypeFieldAndARingbackMayHaveNoAvailability() throws Exception {
		// the track carries an object with a type of its own ahead of the item's type
		final String track = "{\"genre\":{\"type\":\"genre\"},\"type\":\"track\",\"id\":307,\"track_name\":\"Blue Cinder\"}";
		// The second item is a ringback whose availability is null, which must decode to a null
		// availability.
		final ChartDTO chart = DeserializerHelper.doDeserialize(ChartDTO.class, new ChartsDeserializerFactory(),
				"{\"total_item_count\":2,\"items\":[" + track + ",{\"type\":\"ringback\",\"id\":\"11906545809212505\",\"availability\":null}]}");
		assertEquals("Blue Cinder", ((TrackChartItemDTO) chart.getItems().get(0)).getTrackName());
		assertNull(((RbtChartItemDTO) chart.getItems().get(1)).getAvailability());
		final SearchChartDTO found = DeserializerHelper.doDeserialize(SearchChartDTO.class, new SearchDeserializerFactory(),
				"{\"total_item_count\":1,\"items\":[" + track + "]}");
		assertEquals("Blue Cinder", ((TrackSearchItemDTO) found.getItems().get(0)).getTrackName());
	}

	@Test
	public void theCachedHelperAnswersARepeatFromItsCache() throws Exception {
		final CatalogServer server = new CatalogServer();
		server.start(0);
		// The cached helper wraps the plain one; the first call for artist 103 is made while the
		// server is running.
		final ICatalogAPIClient2 client = new CatalogAPIClient2(server.getLegacyBaseUrl(), new HttpHelperCachedImpl(new HttpHelperImpl()));
		client.getArtistInfo(104, 103, null);
		server.stop();

		// The server is stopped, so this answer can only come from the cache.
		assertEquals("Milo Reyes", client.getArtistInfo(104, 103, null).getName());
		try {
			client.getArtistInfo(104, 102, null);
			fail();
		} catch (RuntimeException e) {
			// not asked before: goes to the stopped server
		}
	}
}
