/*
 * Builds the Gson configuration used for catalog responses. It sets snake_case field names, a
 * fixed date pattern and lowercase enum handling, and reads content and chart items
 * polymorphically, keyed by a type string. It also adds the album, boolean and batch-response
 * customisations from this package. Each call creates a new Gson instance.
 */
package com.zaltadex.catalog.client2.deserialize.support;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zaltadex.catalog.client2.dto.ArtistDTO;
import com.zaltadex.catalog.client2.dto.batch.BatchRequestResponseDTO;
import com.zaltadex.catalog.client2.dto.bundle.BundleDTO;
import com.zaltadex.catalog.client2.dto.chart.ChartItemType;
import com.zaltadex.catalog.client2.dto.chart.ChartReferenceDTO;
import com.zaltadex.catalog.client2.dto.chart.ChartableItem;
import com.zaltadex.catalog.client2.dto.content.AlbumDTO;
import com.zaltadex.catalog.client2.dto.content.ArtistCreatedContentDTO;
import com.zaltadex.catalog.client2.dto.content.ContentDTO;
import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.catalog.client2.dto.content.PlaylistDTO;
import com.zaltadex.catalog.client2.dto.content.RingToneDTO;
import com.zaltadex.catalog.client2.dto.content.RingbackDTO;
import com.zaltadex.catalog.client2.dto.content.TrackDTO;
import com.zaltadex.common.json.gson.LowercaseEnumTypeAdapterFactory;
import com.zaltadex.common.json.gson.RuntimeTypeAdapterFactory;

public class GsonFactory {

	/**
	 * Used for reading and writing Date fields; date strings that do not fit this pattern fail to
	 * parse.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static Gson getGson() {
		// With this policy a field such as artistName maps to the JSON key "artist_name", and
		// amgPId maps to "amg_p_id".
		GsonBuilder gsonBuilder = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
		gsonBuilder.setDateFormat(DATE_FORMAT);
		
		gsonBuilder.registerTypeAdapterFactory(new LowercaseEnumTypeAdapterFactory());
		
		// Each runtime-type factory picks the concrete subclass from a type label in the JSON; the
		// label is the getTypeString value of the matching enum constant.
		RuntimeTypeAdapterFactory<ContentDTO> contentAdapter = RuntimeTypeAdapterFactory.of(ContentDTO.class);
		registerSubtype(contentAdapter, AlbumDTO.class, ContentItemType.ALBUM);
		registerSubtype(contentAdapter, TrackDTO.class, ContentItemType.TRACK);
		registerSubtype(contentAdapter, RingbackDTO.class, ContentItemType.RINGBACK_TONE);
		registerSubtype(contentAdapter, RingToneDTO.class, ContentItemType.RING_TONE);
		registerSubtype(contentAdapter, BundleDTO.class, ContentItemType.BUNDLE);
		registerSubtype(contentAdapter, PlaylistDTO.class, ContentItemType.PLAYLIST);
		gsonBuilder.registerTypeAdapterFactory(contentAdapter);
		
		// Fields declared as ArtistCreatedContentDTO get their own factory. Only album, track,
		// ringback and ring tone labels are registered here, so bundle and playlist labels have no
		// mapping under this type.
		RuntimeTypeAdapterFactory<ArtistCreatedContentDTO> artistContentAdapter = RuntimeTypeAdapterFactory.of(ArtistCreatedContentDTO.class);
		registerSubtype(artistContentAdapter, AlbumDTO.class, ContentItemType.ALBUM);
		registerSubtype(artistContentAdapter, TrackDTO.class, ContentItemType.TRACK);
		registerSubtype(artistContentAdapter, RingbackDTO.class, ContentItemType.RINGBACK_TONE);
		registerSubtype(artistContentAdapter, RingToneDTO.class, ContentItemType.RING_TONE);
		gsonBuilder.registerTypeAdapterFactory(artistContentAdapter);
		
		// Chart items use ChartItemType labels, which add artists and chart references to the
		// content kinds.
		RuntimeTypeAdapterFactory<ChartableItem> chartItemAdapter = RuntimeTypeAdapterFactory.of(ChartableItem.class);
		registerSubtype(chartItemAdapter, ArtistDTO.class, ChartItemType.ARTIST);
		registerSubtype(chartItemAdapter, AlbumDTO.class, ChartItemType.ALBUM);
		registerSubtype(chartItemAdapter, TrackDTO.class, ChartItemType.TRACK);
		registerSubtype(chartItemAdapter, RingbackDTO.class, ChartItemType.RINGBACK_TONE);
		registerSubtype(chartItemAdapter, RingToneDTO.class, ChartItemType.RING_TONE);
		registerSubtype(chartItemAdapter, ChartReferenceDTO.class, ChartItemType.CHART);
    registerSubtype(chartItemAdapter, BundleDTO.class, ChartItemType.BUNDLE);
    registerSubtype(chartItemAdapter, PlaylistDTO.class, ChartItemType.PLAYLIST);
		gsonBuilder.registerTypeAdapterFactory(chartItemAdapter);
		
		// Gson consults factories registered later before earlier ones, so this factory and the
		// boolean one are asked before the runtime-type factories above.
		gsonBuilder.registerTypeAdapterFactory(new AlbumTypeAdapterFactory());
		
		gsonBuilder.registerTypeAdapterFactory(new BooleanTypeAdapterFactory());

		// Only reading is customised for this type; Gson writes it with its default handling.
		gsonBuilder.registerTypeAdapter(BatchRequestResponseDTO.class, new BatchRequestDeserializer());
		
		return gsonBuilder.create();
	}
	
	/**
	 * The bound ties the subclass to the factory's base type, so a class can only be registered on
	 * a factory whose base it extends.
	 */
	private static <T extends ContentDTO> void registerSubtype(RuntimeTypeAdapterFactory<T> contentAdapter, Class<? extends T> type, ContentItemType contentType) {
		contentAdapter.registerSubtype(type, contentType.getTypeString());
	}
	
	/**
	 * Java picks this overload over the one above because the third argument is a ChartItemType.
	 */
	private static void registerSubtype(RuntimeTypeAdapterFactory<ChartableItem> contentAdapter, Class<? extends ChartableItem> type, ChartItemType chartItemType) {
    contentAdapter.registerSubtype(type, chartItemType.getTypeString());
  }
}
