package com.zaltadex.catalog.client2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.onmobile.apache.http.impl.client.DefaultHttpClient;
import com.sun.net.httpserver.HttpServer;
import com.zaltadex.catalog.client2.dto.ArtistDTO;
import com.zaltadex.catalog.client2.dto.chart.ChartDTO;
import com.zaltadex.catalog.client2.dto.chart.ChartReferenceDTO;
import com.zaltadex.catalog.client2.dto.content.AlbumDTO;
import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.catalog.client2.dto.content.RingbackDTO;
import com.zaltadex.catalog.client2.dto.content.TrackDTO;
import com.zaltadex.catalog.client2.dto.content.availability.AvailabilityDTO;
import com.zaltadex.catalog.client2.support.BasicCatalogConfig;
import com.zaltadex.catalog.client2.support.ObjectCache;
import com.zaltadex.catalog.rest.dto.AlbumFullDTO;
import com.zaltadex.catalog.rest.dto.AlbumTrackDTO;
import com.zaltadex.catalog.rest.dto.availability.AlbumAvailabilityDTO;
import com.zaltadex.catalog.rest.dto.availability.CodecDTO;
import com.zaltadex.catalog.rest.dto.availability.RetailPriceDTO;
import com.zaltadex.catalog.rest.dto.chart.ArtistChartItemDTO;
import com.zaltadex.catalog.rest.dto.chart.ChartChartItemDTO;
import com.zaltadex.catalog.rest.dto.chart.ChartableItem;
import com.zaltadex.catalog.rest.dto.chart.RbtChartItemDTO;
import com.zaltadex.common.http.client.HTTPScheme;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Catalog requests against a local server answering JSON rendered from the catalog's own DTOs.
 */
public class CatalogRequestsTest {

	private HttpServer mServer;
	private final List<String> mRequests = new ArrayList<String>();
	private String mBody;
	private BasicCatalogConfig mConfig;

	@Before
	public void setUp() throws Exception {
		mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		mServer.createContext("/", exchange -> {
			mRequests.add(exchange.getRequestURI().toString());
			final byte[] body = mBody.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		mServer.start();
		mConfig = new BasicCatalogConfig(new DefaultHttpClient(), HTTPScheme.HTTP, "localhost",
				mServer.getAddress().getPort(), "cms/catalog", "test-agent", 104, "u1",
				EnumSet.of(ContentItemType.TRACK, ContentItemType.RINGBACK_TONE));
	}

	@After
	public void tearDown() {
		mServer.stop(0);
	}

	@Test
	public void anAlbumIsReadWithItsTracksCarryingTheAlbumAndIsThenServedFromTheCache() throws Exception {
		final AlbumFullDTO album = new AlbumFullDTO();
		album.setId(42);
		album.setAlbumName("Blue");
		album.setImageURL("http://images.example/blue.jpg");
		album.setTrackCount(2);
		album.setTracks(Arrays.asList(track(1, "One", "Y"), track(2, "Two", "N")));
		final AlbumAvailabilityDTO availability = new AlbumAvailabilityDTO();
		availability.setRight("download");
		final CodecDTO codec = new CodecDTO();
		codec.setId("mp3-256");
		availability.setCodec(codec);
		final RetailPriceDTO price = new RetailPriceDTO();
		price.setId("P9");
		price.setAmount(9.99);
		price.setCurrency("USD");
		availability.getIndividual().add(price);
		album.getAvailability().add(availability);
		mBody = new ObjectMapper().writeValueAsString(album);
		mConfig.setObjectCache(new ObjectCache());

		final AlbumDTO read = GetAlbumRequest.request().config(mConfig).itemID("7:42").offset(0).max(10).build().execute();

		assertEquals(Arrays.asList("/cms/catalog/104/content/album/7%3A42?userId=u1&mode=ringback&mode=track&offset=0&max=10"),
				mRequests);
		assertEquals("7:42", read.getID());
		assertEquals(ContentItemType.ALBUM, read.getType());
		assertEquals(2, read.getTrackCount());
		final TrackDTO first = read.getTracks().get(0);
		assertEquals("One", first.getTrackName());
		assertTrue(first.getExplicitFlag());
		assertEquals("7:42", first.getAlbumID());
		assertEquals("Blue", first.getAlbumName());
		assertEquals("http://images.example/blue.jpg", first.getImageURL());
		final AvailabilityDTO readAvailability = read.getAvailability().get(0);
		assertEquals(AvailabilityDTO.AvailabilityRights.DOWNLOAD, readAvailability.getRight());
		assertEquals("mp3-256", readAvailability.getCodec().getID());
		assertEquals("P9", readAvailability.getIndividual().get(0).getID());
		assertEquals(new BigDecimal("9.99"), readAvailability.getIndividual().get(0).getAmount());

		assertSame(read, GetAlbumRequest.request().config(mConfig).itemID("7:42").offset(0).max(10).build().execute());
		assertEquals(1, mRequests.size());
	}

	@Test
	public void chartItemsAreReadAsTheSubtypeTheirTypeNames() throws Exception {
		final ArtistChartItemDTO artist = new ArtistChartItemDTO();
		artist.setId(5);
		artist.setName("Ann");
		final RbtChartItemDTO ringback = new RbtChartItemDTO();
		ringback.setId(77);
		ringback.setTrackName("Hello");
		final ChartChartItemDTO chart = new ChartChartItemDTO();
		chart.setId(12);
		chart.setName("Top 10");
		final com.zaltadex.catalog.rest.dto.chart.ChartDTO page = new com.zaltadex.catalog.rest.dto.chart.ChartDTO();
		page.setChartName("Hits");
		page.setItems(Arrays.<ChartableItem>asList(artist, ringback, chart));
		page.setTotalItemCount(30);
		page.setOffset(10);
		mBody = new ObjectMapper().writeValueAsString(page);

		final ChartDTO read = GetChartRequest.request().config(mConfig).groupName("hits").offset(10).max(3).build().execute();

		assertEquals("/cms/catalog/104/chart/hits?userId=u1&mode=ringback&mode=track&offset=10&max=3", mRequests.get(0));
		assertEquals("Hits", read.getChartName());
		assertEquals(10, read.getOffset());
		assertEquals(30, read.getTotalItemCount());
		assertEquals("Ann", ((ArtistDTO) read.getItems().get(0)).getName());
		final RingbackDTO readRingback = (RingbackDTO) read.getItems().get(1);
		assertEquals("Hello", readRingback.getTrackName());
		assertEquals(ContentItemType.RINGBACK_TONE, readRingback.getType());
		assertEquals("Top 10", ((ChartReferenceDTO) read.getItems().get(2)).getName());
		assertEquals("12", read.getItems().get(2).getID());
	}

	private static AlbumTrackDTO track(final long id, final String name, final String explicit) {
		final AlbumTrackDTO track = new AlbumTrackDTO();
		track.setId(id);
		track.setTrackName(name);
		track.setExplicitFlag(explicit);
		return track;
	}
}
