/*
 * Runs JSON through the shared Gson from GsonFactory and checks how it maps. Assets are
 * polymorphic: the "type" label picks Song, SystemTone or Shuffle, and an asset with no label
 * becomes a Song, even when nested in a PlayRule. Subscription is read with a numeric id into a
 * string, a lowercase type and an offset date, and is written back with the id as a number.
 */
package com.zaltadex.store.storefront.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.zaltadex.store.storefront.dto.rbt.Asset;
import com.zaltadex.store.storefront.dto.rbt.AssetList;
import com.zaltadex.store.storefront.dto.rbt.PlayRule;
import com.zaltadex.store.storefront.dto.rbt.Shuffle;
import com.zaltadex.store.storefront.dto.rbt.Song;
import com.zaltadex.store.storefront.dto.rbt.SystemTone;
import com.zaltadex.store.storefront.dto.user.Subscription;

import java.util.List;

import org.junit.Test;

/**
 * The Storefront JSON rules the ringback and subscription screens rest on.
 */
public class GsonFactoryTest {

	private final Gson mGson = GsonFactory.getGson();

	@Test
	public void assetsAreReadAsTheSubtypeOfTheirTypeLabelAndSongByDefault() {
		// The fourth asset has no type field, which tests the default.
		AssetList list = mGson.fromJson("{\"count\":4,\"assets\":["
				+ "{\"type\":\"SONG\",\"id\":11,\"title\":\"First\",\"autoRenew\":true},"
				+ "{\"type\":\"SYSTEMTONE\",\"id\":3,\"preview\":\"tone.mp3\"},"
				+ "{\"type\":\"SHUFFLELIST\",\"id\":2,\"shuffle_type\":\"bycall\"},"
				+ "{\"id\":12,\"title\":\"Untyped\"}]}", AssetList.class);

		List<Asset> assets = list.getAssets();
		assertEquals(4, list.getCount());
		Song song = (Song) assets.get(0);
		assertEquals(11, song.getId());
		assertEquals("First", song.getTitle());
		assertTrue(song.isAutoRenew());
		assertEquals("tone.mp3", ((SystemTone) assets.get(1)).getPreview());
		// The lowercase "bycall" must match the BYCALL constant.
		assertEquals(Shuffle.ShuffleType.BYCALL, ((Shuffle) assets.get(2)).getShuffleType());
		// The default sets the type field to SONG as well as picking the Song class.
		assertEquals(Asset.AssetType.SONG, assets.get(3).getType());
		assertEquals("Untyped", ((Song) assets.get(3)).getTitle());

		// An asset nested in another object goes through the same type handling.
		PlayRule rule = mGson.fromJson("{\"id\":5,\"asset\":{\"type\":\"SYSTEMTONE\",\"id\":3},\"schedule\":{\"id\":1}}", PlayRule.class);
		assertTrue(rule.getAsset() instanceof SystemTone);
		assertEquals(1, rule.getSchedule().getId());
	}

	@Test
	public void subscriptionIsReadWithLowercaseTypeAndWrittenWithNumericID() {
		Subscription subscription = mGson.fromJson("{\"id\":42,\"catalog_subscription_id\":9,\"type\":\"rental\","
				+ "\"status\":\"active\",\"end_date\":\"2030-01-02 03:04:05 +0000\",\"automatic_renewal\":true,"
				+ "\"credits\":[{\"id\":7,\"available\":2}]}", Subscription.class);

		// The JSON number 42 is read into a string ID.
		assertEquals("42", subscription.getID());
		assertEquals(9, subscription.getCatalogSubscriptionID());
		// The lowercase "rental" must match the RENTAL constant.
		assertEquals(Subscription.SubscriptionType.RENTAL, subscription.getType());
		assertEquals("active", subscription.getStatus());
		// The same epoch milliseconds as the token expiry test, from the same date string with its
		// +0000 offset.
		assertEquals(1893553445000L, subscription.getEndDate().getTime());
		assertTrue(subscription.isAutomaticRenewal());
		assertEquals(2, subscription.getCredits().get(0).getAvailable());
		String written = mGson.toJson(subscription);
		// The id must be written unquoted, with no quoted "42" anywhere in the output.
		assertTrue(written, written.contains("\"id\":42") && !written.contains("\"42\""));
	}
}
