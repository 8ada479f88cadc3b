/*
 * Part of the storefront stub, which stands in for the storefront (sign-in and billing service, see
 * StorefrontServer): what it reads of the catalog stub's data file, stubs/data/catalog.json, to name
 * what is bought (titles, artists, an album's tracks, a bundle's items) and to know the catalog's
 * subscriptions (type, period, credits).
 */
package stubs.storefront;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Items are named by the catalog's type strings (track, realtone, ringback, album, bundle, playlist)
 * and their ids as the app sends them (the numeric id, "&lt;type&gt;:&lt;id&gt;" also taken).
 */
class StorefrontCatalog {

	private static final String[][] LISTS = { { "track", "tracks" }, { "realtone", "ringtones" }, { "ringback", "ringbacks" },
			{ "album", "albums" }, { "bundle", "bundles" }, { "playlist", "playlists" }, { "artist", "artists" } };

	private final Map<String, JsonObject> mItems = new HashMap<String, JsonObject>();
	/** In the data file's order, so that the first of a type is the data's first. */
	private final Map<String, JsonObject> mSubscriptions = new LinkedHashMap<String, JsonObject>();

	StorefrontCatalog(final File catalogJson) throws IOException {
		final JsonObject data;
		try (Reader reader = new InputStreamReader(Files.newInputStream(catalogJson.toPath()), StandardCharsets.UTF_8)) {
			data = new JsonParser().parse(reader).getAsJsonObject();
		}
		for (String[] list : LISTS) {
			if (data.has(list[1])) {
				for (JsonElement item : data.getAsJsonArray(list[1])) {
					mItems.put(list[0] + ":" + item.getAsJsonObject().get("id").getAsString(), item.getAsJsonObject());
				}
			}
		}
		if (data.has("subscriptions")) {
			for (JsonElement subscription : data.getAsJsonArray("subscriptions")) {
				mSubscriptions.put(subscription.getAsJsonObject().get("id").getAsString(), subscription.getAsJsonObject());
			}
		}
	}

	/** The id part of a media id: "track:301" and "301" both give "301". */
	static String idOf(final String mediaID) {
		return mediaID.substring(mediaID.indexOf(':') + 1);
	}

	/** @return the item of this type and id, or null */
	JsonObject item(final String type, final String mediaID) {
		return mItems.get(type + ":" + idOf(mediaID));
	}

	/** @return whether a track, ring tone or ringback tone has this id */
	boolean hasMedia(final String mediaID) {
		return item("track", mediaID) != null || item("realtone", mediaID) != null || item("ringback", mediaID) != null;
	}

	/**
	 * The downloadable parts of a purchased item as {type, id} pairs: a track or ring tone itself, an
	 * album's tracks, a bundle's or playlist's items; an item the catalog doesn't hold stands for itself.
	 */
	List<String[]> parts(final String type, final String mediaID) {
		final List<String[]> parts = new ArrayList<String[]>();
		final JsonObject item = item(type, mediaID);
		if (item != null && "album".equals(type)) {
			for (JsonElement track : item.getAsJsonArray("tracks")) {
				parts.add(new String[] { "track", track.getAsString() });
			}
		} else if (item != null && item.has("items")) {
			for (JsonElement reference : item.getAsJsonArray("items")) {
				final String[] typeAndId = reference.getAsString().split(":", 2);
				parts.add(typeAndId);
			}
		} else {
			parts.add(new String[] { type, idOf(mediaID) });
		}
		return parts;
	}

	static String text(final JsonObject item, final String name) {
		return item == null || !item.has(name) || item.get(name).isJsonNull() ? null : item.get(name).getAsString();
	}

	/** @return the artist of a catalog item, or null */
	JsonObject artistOf(final JsonObject item) {
		final String artist = text(item, "artist");
		return artist == null ? null : mItems.get("artist:" + artist);
	}

	/** @return the catalog subscription of this id, or null */
	JsonObject subscription(final String id) {
		return mSubscriptions.get(id);
	}

	/** @return the first catalog subscription of this type (ringback, rental), or null */
	JsonObject subscriptionOfType(final String type) {
		for (JsonObject subscription : mSubscriptions.values()) {
			if (type.equals(text(subscription, "type"))) {
				return subscription;
			}
		}
		return null;
	}

	/** Moves a date on by one period of a catalog subscription (period_length, period_unit). */
	static void addPeriod(final Calendar date, final JsonObject subscription) {
		final int length = subscription.has("period_length") ? subscription.get("period_length").getAsInt() : 1;
		final String unit = String.valueOf(text(subscription, "period_unit"));
		date.add("day".equals(unit) ? Calendar.DAY_OF_MONTH : "week".equals(unit) ? Calendar.WEEK_OF_YEAR
				: "year".equals(unit) ? Calendar.YEAR : Calendar.MONTH, length);
	}

	/** @return the credits a catalog subscription gives, each as {count, types, items} */
	static JsonArray creditsOf(final JsonObject subscription) {
		return subscription.has("credits") ? subscription.getAsJsonArray("credits") : new JsonArray();
	}
}
