/*
 * Shared catalogue of error identifiers for REST responses: two plain code strings, one message
 * string and prebuilt ErrorDTO constants. Each constant holds a type ("field" or "global"), the
 * name of the offending parameter, a code and a readable message. Codes are not unique per field,
 * because FIELD_0001, FIELD_0002 and FIELD_0003 each cover several parameters, so clients must use
 * the name to tell which input failed.
 */
package com.zaltadex.catalog.rest.dto.error;

/**
 * The constants are static final references to mutable ErrorDTO objects, so calling a setter on
 * one changes it for every later use of that constant.
 */
public class ErrorCodes {

	/**
	 * These two codes are bare strings. Of them, only GLOBAL_SERVICE_NOT_FOUND is also wrapped in
	 * an ErrorDTO below, in GLOBAL_SERVICE_NFOUND.
	 */
	public static final String GLOBAL_SERVICE_NOT_FOUND = "GLOBAL_0000";
	public static final String GLOBAL_UNEXPECTED_EXCEPTION = "GLOBAL_0001";
	public static final String MSG_GLOBAL_SERVICE_NOT_FOUND = "Service not found";

	/**
	 * FIELD_0001 covers identifier parameters such as artistID, storeId, chartId and albumId. It
	 * also covers chartIdx, whose message concerns an oversized index value.
	 */
	public static final ErrorDTO FIELD_ARTIST_ID = new ErrorDTO("field", "artistID", "FIELD_0001", "Invalid Artist ID");
	public static final ErrorDTO FIELD_STORE_ID = new ErrorDTO("field", "storeId", "FIELD_0001", "Invalid Store ID");
	public static final ErrorDTO FIELD_CHART_IDX = new ErrorDTO("field", "chartIdx", "FIELD_0001",
	        "To big chart item idx value");
	public static final ErrorDTO FIELD_CHART_ID = new ErrorDTO("field", "chartId", "FIELD_0001", "Invalid Chart ID");
	public static final ErrorDTO FIELD_REC_ID = new ErrorDTO("field", "RecommendationID", "FIELD_0001",
	        "Invalid Recommendation ID");
	/**
	 * FIELD_0002 groups paging, filtering and free-form inputs. FIELD_OFFSET and
	 * FIELD_OFFSET_EMPTY_ARTIST share the name "offset" and the code FIELD_0002, and they differ
	 * only in their message.
	 */
	public static final ErrorDTO FIELD_OFFSET = new ErrorDTO("field", "offset", "FIELD_0002", "Invalid Offset");
	public static final ErrorDTO FIELD_OFFSET_EMPTY_ARTIST = new ErrorDTO("field", "offset", "FIELD_0002",
	        "Artist has no song and album");
	public static final ErrorDTO FIELD_GROUP_ID = new ErrorDTO("field", "group", "FIELD_0001", "Invalid Group");
	public static final ErrorDTO FIELD_BANNER_ID = new ErrorDTO("field", "bannerId", "FIELD_0001", "Invalid BannerId");
	public static final ErrorDTO FIELD_MAX = new ErrorDTO("field", "max", "FIELD_0002", "Invalid Max");
	public static final ErrorDTO FIELD_ALBUM_ID = new ErrorDTO("field", "albumId", "FIELD_0001", "Invalid Album ID");
	public static final ErrorDTO FIELD_PLAYLIST_ID = new ErrorDTO("field", "playlistId", "FIELD_0001",
	        "Invalid Playlist ID");
	public static final ErrorDTO FIELD_TRACK_ID = new ErrorDTO("field", "trackId", "FIELD_0001", "Invalid Track ID");
	public static final ErrorDTO FIELD_RBT_ID = new ErrorDTO("field", "rbtSongId", "FIELD_0001", "Invalid Ringback ID");
	public static final ErrorDTO FIELD_RINGTONE_ID = new ErrorDTO("field", "ringtoneSongId", "FIELD_0001",
	        "Invalid Ringtone ID");
	public static final ErrorDTO FIELD_LABEL_ID = new ErrorDTO("field", "labelId", "FIELD_0001", "Invalid Label ID");
	public static final ErrorDTO FIELD_UPC = new ErrorDTO("field", "upc", "FIELD_0001", "Invalid UPC");
	public static final ErrorDTO FIELD_USER_ID = new ErrorDTO("field", "userId", "FIELD_0002", "Invalid User ID");
	public static final ErrorDTO FIELD_LINK = new ErrorDTO("field", "link", "FIELD_0002", "Invalid Link");
	/**
	 * FIELD_FILTER and FIELD_SEARCH_FILTER serialize with the same name and code, as do FIELD_SORT
	 * and FIELD_SEARCH_SORT, so only the message tells them apart in a response.
	 */
	public static final ErrorDTO FIELD_FILTER = new ErrorDTO("field", "filter", "FIELD_0002", "Invalid Filter");
	public static final ErrorDTO FIELD_SORT = new ErrorDTO("field", "sort", "FIELD_0002", "Invalid Sort");
	public static final ErrorDTO FIELD_ENGINE = new ErrorDTO("field", "engine", "FIELD_0002", "Invalid Engine");
	public static final ErrorDTO FIELD_SEARCH_QUERY = new ErrorDTO("field", "query", "FIELD_0002",
	        "Missing or invalid Query");
	public static final ErrorDTO FIELD_SEARCH_ITEM_TYPE = new ErrorDTO("field", "itemType", "FIELD_0002",
	        "Missing or invalid Item Type");
	public static final ErrorDTO FIELD_SEARCH_FILTER = new ErrorDTO("field", "filter", "FIELD_0002",
	        "Invalid filter parameter");
	public static final ErrorDTO FIELD_SEARCH_SORT = new ErrorDTO("field", "sort", "FIELD_0002",
	        "Invalid sort parameter");
	public static final ErrorDTO FIELD_IMAGE_WIDTH = new ErrorDTO("field", "imageWidth", "FIELD_0002",
	        "Invalid image width");
	public static final ErrorDTO FIELD_REL_DATE_ORDERING = new ErrorDTO("field", "relDateOrdering", "FIELD_0002",
	        "Invalid ordering");
	public static final ErrorDTO FIELD_CHART_GROUP_IDS = new ErrorDTO("field", "groupIds", "FIELD_0002",
	        "Invalid Chart Group Ids");
	public static final ErrorDTO FIELD_CHART_GROUP_NAMES = new ErrorDTO("field", "groupNames", "FIELD_0002",
	        "Invalid Chart Group Names");
	public static final ErrorDTO FIELD_INCLUDE_ALBUMS = new ErrorDTO("field", "includeAlbums", "FIELD_0002",
	        "Invalid include albums");
	/**
	 * This is the only global-type constant. Its name slot holds the message text and its code is
	 * GLOBAL_0000, so getId on it yields -1 because the code is not numeric.
	 */
	public static final ErrorDTO GLOBAL_SERVICE_NFOUND = new ErrorDTO("global", MSG_GLOBAL_SERVICE_NOT_FOUND,
	        GLOBAL_SERVICE_NOT_FOUND, MSG_GLOBAL_SERVICE_NOT_FOUND);

	public static final ErrorDTO FIELD_SUBSCRIPTION_ID = new ErrorDTO("field", "subscriptionId", "FIELD_0001",
	        "Invalid Subscription ID");
	public static final ErrorDTO FIELD_BUNDLE_ID = new ErrorDTO("field", "bundleId", "FIELD_0001",
	        "Invalid Bundle ID");
	/**
	 * FIELD_0003 is used only by these two constants.
	 */
	public static final ErrorDTO FIELD_MODES = new ErrorDTO("field", "modes", "FIELD_0003", "Invalid Modes Value");
	public static final ErrorDTO FIELD_VERSION = new ErrorDTO("field", "version", "FIELD_0003", "Invalid Version Value");

}
