/*
 * Part of the catalog stub, which stands in for the catalog service (see CatalogServer): the content
 * of stubs/data/catalog.json, read with Gson, and the look-ups over it.
 */
package stubs.catalog;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import stubs.StubServer;

/**
 * Items are referred to as "&lt;type&gt;:&lt;id&gt;" with the catalog's type strings (track, album,
 * realtone, ringback, bundle, playlist, artist, chart). Image, preview and page paths are relative to
 * the stub server's own root.
 */
public class CatalogData {

	/** The content types, in the order a search over all types lists them. */
	public static final String TRACK = "track";
	public static final String ALBUM = "album";
	public static final String RING_TONE = "realtone";
	public static final String RINGBACK = "ringback";
	public static final String BUNDLE = "bundle";
	public static final String PLAYLIST = "playlist";
	public static final String ARTIST = "artist";
	public static final String CHART = "chart";

	public static class Price {
		String id;
		double amount;
	}

	public static class Genre {
		String id;
		String name;
	}

	public static class GenreGroup {
		String id;
		List<String> genres = new ArrayList<String>();
	}

	public static class Artist {
		long id;
		String name;
		String amgPId;
		String image;
		String bio;
	}

	public static class Album {
		long id;
		String name;
		long artist;
		long labelId;
		String labelName;
		String upc;
		String genre;
		String releaseDate;
		String image;
		String info;
		Price price;
		List<Long> tracks = new ArrayList<Long>();
	}

	/** A track, a ring tone or a ringback tone. */
	public static class Song {
		long id;
		String name;
		long artist;
		Long album;
		Integer number;
		Long track;
		int duration;
		String genre;
		boolean explicit;
		String isrc;
		String image;
		String preview;
		String validityPeriod;
		Price price;
		List<Long> subscriptions = new ArrayList<Long>();
		transient String type;
	}

	public static class Bundle {
		long id;
		long subtype;
		String name;
		String caption;
		String image;
		Price price;
		List<String> items = new ArrayList<String>();
	}

	public static class Playlist {
		long id;
		String name;
		String description;
		String image;
		String releaseDate;
		List<String> items = new ArrayList<String>();
	}

	/** A chart lists its items, or picks every item of its genre and types. */
	public static class Chart {
		long id;
		String name;
		String description;
		String image;
		String update;
		List<String> items;
		String genre;
		List<String> types = new ArrayList<String>();
	}

	public static class ChartGroup {
		String id;
		String name;
		String update;
		List<Long> charts = new ArrayList<Long>();
	}

	public static class Banner {
		long bannerId;
		String type;
		String target;
		String name;
		String image;
	}

	public static class BannerGroup {
		String id;
		String update;
		List<Banner> banners = new ArrayList<Banner>();
	}

	public static class SubscriptionPrice {
		long storeId;
		String priceCode;
		double amount;
	}

	public static class Credit {
		int count;
		List<String> types = new ArrayList<String>();
		List<String> items = new ArrayList<String>();
	}

	public static class Translation {
		String language;
		String name;
		String description;
		String nameNew;
		String descriptionNew;
	}

	public static class Subscription {
		long id;
		String type;
		String externalId;
		boolean automaticRenewal;
		String availableUntil;
		int periodLength;
		String periodUnit;
		long nextBanner;
		List<SubscriptionPrice> prices = new ArrayList<SubscriptionPrice>();
		List<Credit> credits = new ArrayList<Credit>();
		List<Translation> translations = new ArrayList<Translation>();
	}

	public static class Text {
		String language;
		Integer version;
		String text;
	}

	public static class NameAndUrl {
		String name;
		String url;
	}

	public static class IdAndUpdate {
		String id;
		String update;
	}

	public static class Engine {
		String name;
		String description;
		String type;
	}

	public static class TakeDown {
		String itemId;
		String type;
		String date;
	}

	List<Long> stores = new ArrayList<Long>();
	String update;
	String apiVersion;
	String compatibleWith;
	String currency;
	List<String> codecs = new ArrayList<String>();
	List<IdAndUpdate> updates = new ArrayList<IdAndUpdate>();
	List<Genre> genres = new ArrayList<Genre>();
	List<GenreGroup> genreGroups = new ArrayList<GenreGroup>();
	List<Artist> artists = new ArrayList<Artist>();
	List<Album> albums = new ArrayList<Album>();
	List<Song> tracks = new ArrayList<Song>();
	List<Song> ringtones = new ArrayList<Song>();
	List<Song> ringbacks = new ArrayList<Song>();
	List<Bundle> bundles = new ArrayList<Bundle>();
	List<Playlist> playlists = new ArrayList<Playlist>();
	List<Chart> charts = new ArrayList<Chart>();
	List<ChartGroup> chartGroups = new ArrayList<ChartGroup>();
	List<BannerGroup> bannerGroups = new ArrayList<BannerGroup>();
	List<Subscription> subscriptions = new ArrayList<Subscription>();
	List<Text> terms = new ArrayList<Text>();
	List<Text> faq = new ArrayList<Text>();
	List<NameAndUrl> urlMappings = new ArrayList<NameAndUrl>();
	List<Engine> engines = new ArrayList<Engine>();
	List<TakeDown> takedowns = new ArrayList<TakeDown>();

	/** The data file of a checkout: stubs/data/catalog.json. */
	public static File defaultFile() {
		return StubServer.dataFile("catalog.json");
	}

	public static CatalogData load(final File file) throws IOException {
		final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
		final CatalogData data;
		try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
			data = gson.fromJson(reader, CatalogData.class);
		}
		for (Song song : data.tracks) {
			song.type = TRACK;
		}
		for (Song song : data.ringtones) {
			song.type = RING_TONE;
		}
		for (Song song : data.ringbacks) {
			song.type = RINGBACK;
		}
		return data;
	}

	// Look-ups; each gives null for an unknown id.

	public Artist artist(final long id) {
		for (Artist artist : artists) {
			if (artist.id == id) {
				return artist;
			}
		}
		return null;
	}

	public Album album(final long id) {
		for (Album album : albums) {
			if (album.id == id) {
				return album;
			}
		}
		return null;
	}

	public Album albumByLabel(final long labelId, final String upc) {
		for (Album album : albums) {
			if (album.labelId == labelId && album.upc.equals(upc)) {
				return album;
			}
		}
		return null;
	}

	/** @param type track, realtone or ringback */
	public Song song(final String type, final long id) {
		for (Song song : songs(type)) {
			if (song.id == id) {
				return song;
			}
		}
		return null;
	}

	public List<Song> songs(final String type) {
		if (TRACK.equals(type)) {
			return tracks;
		} else if (RING_TONE.equals(type)) {
			return ringtones;
		} else if (RINGBACK.equals(type)) {
			return ringbacks;
		}
		return new ArrayList<Song>();
	}

	public Bundle bundle(final long id) {
		for (Bundle bundle : bundles) {
			if (bundle.id == id) {
				return bundle;
			}
		}
		return null;
	}

	public Playlist playlist(final long id) {
		for (Playlist playlist : playlists) {
			if (playlist.id == id) {
				return playlist;
			}
		}
		return null;
	}

	public Chart chart(final long id) {
		for (Chart chart : charts) {
			if (chart.id == id) {
				return chart;
			}
		}
		return null;
	}

	public ChartGroup chartGroup(final String id) {
		for (ChartGroup group : chartGroups) {
			if (group.id.equals(id)) {
				return group;
			}
		}
		return null;
	}

	public BannerGroup bannerGroup(final String id) {
		for (BannerGroup group : bannerGroups) {
			if (group.id.equals(id)) {
				return group;
			}
		}
		return null;
	}

	public GenreGroup genreGroup(final String id) {
		for (GenreGroup group : genreGroups) {
			if (group.id.equals(id)) {
				return group;
			}
		}
		return null;
	}

	public Genre genre(final String id) {
		for (Genre genre : genres) {
			if (genre.id.equals(id)) {
				return genre;
			}
		}
		return null;
	}

	public Subscription subscription(final long id) {
		for (Subscription subscription : subscriptions) {
			if (subscription.id == id) {
				return subscription;
			}
		}
		return null;
	}

	public Subscription subscriptionByExternalId(final String externalId) {
		for (Subscription subscription : subscriptions) {
			if (externalId.equals(subscription.externalId)) {
				return subscription;
			}
		}
		return null;
	}

	/** The text in the language, else the English one, else the first. */
	public static Text inLanguage(final List<Text> texts, final String language) {
		Text english = null;
		for (Text text : texts) {
			if (text.language.equalsIgnoreCase(language)) {
				return text;
			}
			if ("en".equals(text.language)) {
				english = text;
			}
		}
		return english != null ? english : texts.isEmpty() ? null : texts.get(0);
	}

	/**
	 * @return the item a "&lt;type&gt;:&lt;id&gt;" reference names (Artist, Album, Song, Bundle,
	 *         Playlist or Chart), or null
	 */
	public Object item(final String reference) {
		final int colon = reference.indexOf(':');
		final String type = reference.substring(0, colon);
		final long id = Long.parseLong(reference.substring(colon + 1));
		return item(type, id);
	}

	public Object item(final String type, final long id) {
		if (ARTIST.equals(type)) {
			return artist(id);
		} else if (ALBUM.equals(type)) {
			return album(id);
		} else if (BUNDLE.equals(type)) {
			return bundle(id);
		} else if (PLAYLIST.equals(type)) {
			return playlist(id);
		} else if (CHART.equals(type)) {
			return chart(id);
		}
		return song(type, id);
	}

	public static String typeOf(final Object item) {
		if (item instanceof Artist) {
			return ARTIST;
		} else if (item instanceof Album) {
			return ALBUM;
		} else if (item instanceof Song) {
			return ((Song) item).type;
		} else if (item instanceof Bundle) {
			return BUNDLE;
		} else if (item instanceof Playlist) {
			return PLAYLIST;
		} else if (item instanceof Chart) {
			return CHART;
		}
		throw new IllegalArgumentException(String.valueOf(item));
	}

	public static long idOf(final Object item) {
		if (item instanceof Artist) {
			return ((Artist) item).id;
		} else if (item instanceof Album) {
			return ((Album) item).id;
		} else if (item instanceof Song) {
			return ((Song) item).id;
		} else if (item instanceof Bundle) {
			return ((Bundle) item).id;
		} else if (item instanceof Playlist) {
			return ((Playlist) item).id;
		} else if (item instanceof Chart) {
			return ((Chart) item).id;
		}
		throw new IllegalArgumentException(String.valueOf(item));
	}

	/** The name a search looks in. */
	public static String nameOf(final Object item) {
		if (item instanceof Artist) {
			return ((Artist) item).name;
		} else if (item instanceof Album) {
			return ((Album) item).name;
		} else if (item instanceof Song) {
			return ((Song) item).name;
		} else if (item instanceof Bundle) {
			return ((Bundle) item).name;
		} else if (item instanceof Playlist) {
			return ((Playlist) item).name;
		} else if (item instanceof Chart) {
			return ((Chart) item).name;
		}
		throw new IllegalArgumentException(String.valueOf(item));
	}

	/** The artist of an album or song, else null. */
	public Artist artistOf(final Object item) {
		if (item instanceof Album) {
			return artist(((Album) item).artist);
		} else if (item instanceof Song) {
			return artist(((Song) item).artist);
		} else if (item instanceof Artist) {
			return (Artist) item;
		}
		return null;
	}

	public static String genreOf(final Object item) {
		if (item instanceof Album) {
			return ((Album) item).genre;
		} else if (item instanceof Song) {
			return ((Song) item).genre;
		}
		return null;
	}

	/** Every album, track, ring tone, ringback tone, bundle, playlist and artist, of the type or all. */
	public List<Object> content(final String type) {
		final List<Object> all = new ArrayList<Object>();
		if (type == null || TRACK.equals(type)) {
			all.addAll(tracks);
		}
		if (type == null || ALBUM.equals(type)) {
			all.addAll(albums);
		}
		if (type == null || RING_TONE.equals(type)) {
			all.addAll(ringtones);
		}
		if (type == null || RINGBACK.equals(type)) {
			all.addAll(ringbacks);
		}
		if (type == null || BUNDLE.equals(type)) {
			all.addAll(bundles);
		}
		if (type == null || PLAYLIST.equals(type)) {
			all.addAll(playlists);
		}
		if (type == null || ARTIST.equals(type)) {
			all.addAll(artists);
		}
		return all;
	}

	/** The items of a chart: its list, or every item of its genre and types. */
	public List<Object> chartItems(final Chart chart) {
		final List<Object> items = new ArrayList<Object>();
		if (chart.items != null) {
			for (String reference : chart.items) {
				final Object item = item(reference);
				if (item == null) {
					throw new IllegalStateException("chart " + chart.id + " names the unknown item " + reference);
				}
				items.add(item);
			}
		} else {
			for (String type : chart.types) {
				for (Object item : content(type)) {
					if (chart.genre == null || chart.genre.equals(genreOf(item))) {
						items.add(item);
					}
				}
			}
		}
		return items;
	}

	public List<Object> bundleItems(final Bundle bundle) {
		final List<Object> items = new ArrayList<Object>();
		for (String reference : bundle.items) {
			items.add(item(reference));
		}
		return items;
	}

	public List<Object> playlistItems(final Playlist playlist) {
		final List<Object> items = new ArrayList<Object>();
		for (String reference : playlist.items) {
			items.add(item(reference));
		}
		return items;
	}

	/** Every bundle holding the item, in data order. */
	public List<Bundle> bundlesWith(final Object item) {
		final String reference = typeOf(item) + ":" + idOf(item);
		final List<Bundle> found = new ArrayList<Bundle>();
		for (Bundle bundle : bundles) {
			if (bundle.items.contains(reference)) {
				found.add(bundle);
			}
		}
		return found;
	}

	/** The same song in the other formats: the track a tone is cut from, and the tones cut from a track. */
	public List<Song> otherFormats(final Song song) {
		final long trackId = TRACK.equals(song.type) ? song.id : song.track == null ? -1 : song.track.longValue();
		final List<Song> formats = new ArrayList<Song>();
		for (String type : new String[] { TRACK, RING_TONE, RINGBACK }) {
			for (Song other : songs(type)) {
				final long otherTrack = TRACK.equals(type) ? other.id : other.track == null ? -2 : other.track.longValue();
				if (other != song && otherTrack == trackId) {
					formats.add(other);
				}
			}
		}
		return formats;
	}

	/** Case-insensitive: does the name hold every word of the query? */
	public static boolean matches(final String name, final String query) {
		final String lowerName = name.toLowerCase(Locale.US);
		for (String word : query.toLowerCase(Locale.US).trim().split("\\s+")) {
			if (!lowerName.contains(word)) {
				return false;
			}
		}
		return true;
	}

	/** Every relative path of an image, preview or page the data names, for the server to answer. */
	public Set<String> files() {
		final Set<String> files = new LinkedHashSet<String>();
		for (Artist artist : artists) {
			files.add(artist.image);
		}
		for (Album album : albums) {
			files.add(album.image);
		}
		for (String type : new String[] { TRACK, RING_TONE, RINGBACK }) {
			for (Song song : songs(type)) {
				files.add(song.image);
				files.add(song.preview);
			}
		}
		for (Bundle bundle : bundles) {
			files.add(bundle.image);
		}
		for (Playlist playlist : playlists) {
			files.add(playlist.image);
		}
		for (Chart chart : charts) {
			files.add(chart.image);
		}
		for (BannerGroup group : bannerGroups) {
			for (Banner banner : group.banners) {
				files.add(banner.image);
			}
		}
		for (NameAndUrl mapping : urlMappings) {
			files.add(mapping.url);
		}
		files.remove(null);
		return files;
	}

	/** The texts of the pages the server makes from terms and FAQ: pages/terms-&lt;lang&gt;.html etc. */
	public Map<String, String> pages() {
		final Map<String, String> pages = new LinkedHashMap<String, String>();
		for (Text text : terms) {
			pages.put("pages/terms-" + text.language + ".html", text.text);
		}
		for (Text text : faq) {
			pages.put("pages/faq-" + text.language + ".html", text.text);
		}
		return pages;
	}
}
