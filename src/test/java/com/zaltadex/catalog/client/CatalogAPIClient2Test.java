package com.zaltadex.catalog.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zaltadex.catalog.client.http.HttpHelperImpl;
import com.zaltadex.catalog.rest.dto.chart.ChartChartItemDTO;
import com.zaltadex.catalog.rest.dto.chart.ChartDTO;
import com.zaltadex.catalog.rest.dto.chart.ChartableItem;
import com.zaltadex.catalog.rest.dto.chart.RbtChartItemDTO;
import com.zaltadex.catalog.rest.dto.chart.TrackChartItemDTO;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

public class CatalogAPIClient2Test {

	@Test
	public void aChartIsReadWithItsItemsTypedByTheirTypeNames() throws Exception {
		final TrackChartItemDTO track = new TrackChartItemDTO();
		track.setId(9);
		track.setTrackName("One");
		track.setImageURL("http://images.example/one.jpg");
		final RbtChartItemDTO ringback = new RbtChartItemDTO();
		ringback.setId(77);
		final ChartChartItemDTO chart = new ChartChartItemDTO();
		chart.setId(12);
		chart.setName("Top 10");
		final ChartDTO page = new ChartDTO();
		page.setItems(Arrays.<ChartableItem>asList(track, ringback, chart));
		final byte[] body = new ObjectMapper().writeValueAsBytes(page);

		final List<String> requests = new ArrayList<String>();
		final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		final ChartDTO read;
		try {
			final String base = "http://localhost:" + server.getAddress().getPort() + "/cms/catalog";
			read = new CatalogAPIClient2(base, new HttpHelperImpl()).getChart(104, 12, 0, 3);
		} finally {
			server.stop(0);
		}

		assertEquals(Arrays.asList("/cms/catalog/104/chart/12?offset=0&max=3"), requests);
		assertEquals(3, read.getItems().size());
		final TrackChartItemDTO readTrack = (TrackChartItemDTO) read.getItems().get(0);
		assertEquals(9, readTrack.getId());
		assertEquals("http://images.example/one.jpg", readTrack.getImageURL());
		assertTrue(read.getItems().get(1) instanceof RbtChartItemDTO);
		assertEquals(ChartableItem.ChartItemType.CHART, read.getItems().get(2).getChartItemType());
		assertEquals("Top 10", ((ChartChartItemDTO) read.getItems().get(2)).getName());
	}
}
