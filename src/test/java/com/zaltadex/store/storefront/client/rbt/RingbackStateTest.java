package com.zaltadex.store.storefront.client.rbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaltadex.common.http.client.HTTPScheme;
import com.zaltadex.store.storefront.client.StorefrontConfig;
import com.zaltadex.store.storefront.client.payment.PurchaseClient;
import com.zaltadex.store.storefront.client.payment.PurchaseRequest;
import com.zaltadex.store.storefront.client.support.BasicStorefrontConfig;
import com.zaltadex.store.storefront.client.support.EnhancedHttpResponseException;
import com.zaltadex.store.storefront.dto.ContentItemType;
import com.zaltadex.store.storefront.dto.rbt.Asset;
import com.zaltadex.store.storefront.dto.rbt.AssetList;
import com.zaltadex.store.storefront.dto.rbt.Caller;
import com.zaltadex.store.storefront.dto.rbt.CallerList;
import com.zaltadex.store.storefront.dto.rbt.PlayRule;
import com.zaltadex.store.storefront.dto.rbt.PlayRuleList;
import com.zaltadex.store.storefront.dto.rbt.Schedule;
import com.zaltadex.store.storefront.dto.rbt.Song;
import com.zaltadex.store.storefront.dto.rbt.SongOptions;
import com.zaltadex.store.storefront.dto.rbt.SystemTone;
import com.onmobile.apache.http.impl.client.DefaultHttpClient;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.storefront.StorefrontServer;

/**
 * The ringback screens' calls against the storefront stand-in, after a paid ringback purchase: what
 * they set (play rules for everyone and for a caller, the shuffle list, song options) is answered back.
 */
public class RingbackStateTest {

	private StorefrontServer mStorefront;
	private StorefrontConfig mConfig;
	private final Map<String, String> mCredentials = Collections.singletonMap("msisdn", "5550123456");
	private Song mSong;

	@Before
	public void setUp() throws Exception {
		mStorefront = new StorefrontServer();
		final int port = mStorefront.start(0);
		mConfig = new BasicStorefrontConfig(new DefaultHttpClient(), "test-agent", "control", 1,
				HTTPScheme.HTTP, HTTPScheme.HTTP, "localhost:" + port, "store");
		mStorefront.setPaid(true);
		PurchaseRequest.newRequest().config(mConfig).mediaID("11906545809212505").itemType(ContentItemType.RINGBACK_TONE.getTypeString())
				.encodingID("1").quotedPrice(new BigDecimal("0.99")).quotedCurrency("USD").autoRenew(true)
				.creditsUsage(PurchaseClient.CreditsUsage.NONE).paymentDetails(new HashMap<String, String>()).build().execute(mCredentials);
		final AssetList songs = new PurchasedRBTListClient(mConfig).getListofPurchasedRBTSongs(mCredentials);
		assertEquals(1, songs.getCount());
		mSong = (Song) songs.getAssets().get(0);
	}

	@After
	public void tearDown() {
		mStorefront.stop();
	}

	private static PlayRule rule(final long assetID, final long scheduleID) {
		final Asset asset = new Asset();
		asset.setId(assetID);
		final PlayRule rule = new PlayRule();
		rule.setAsset(asset);
		rule.setSchedule(new Schedule(scheduleID));
		return rule;
	}

	@Test
	public void playRulesForEveryoneAndForACallerAreAnsweredBack() throws Exception {
		final PlayRuleClient playRules = new PlayRuleClient(mConfig);
		final PlayRule set = playRules.setDefaultPlayRule(mCredentials, rule(mSong.getId(), 1));
		PlayRuleList list = playRules.getListOfDefaultPlayRules(mCredentials);
		assertEquals(1, list.getCount());
		assertEquals(1, list.getPlayrules().get(0).getSchedule().getId());
		assertEquals(mSong.getTitle(), ((Song) list.getPlayrules().get(0).getAsset()).getTitle());

		final PlayRule standardTone = rule(new SystemTone().getId(), 1);
		standardTone.setId(set.getId());
		playRules.updateDefaultPlayRule(mCredentials, standardTone);
		list = playRules.getListOfDefaultPlayRules(mCredentials);
		assertEquals(1, list.getCount());
		assertTrue(list.getPlayrules().get(0).getAsset() instanceof SystemTone);

		final IndividualCallerClient callers = new IndividualCallerClient(mConfig);
		final Caller caller = new Caller();
		caller.setName("Ann");
		caller.setPhonenumber("5550199999");
		final Caller added = callers.addNewCaller(mCredentials, caller);
		callers.setPlayRule(mCredentials, added, 2, mSong.getId());
		final CallerList callerList = callers.listCallers(mCredentials);
		assertEquals(1, callerList.getCount());
		assertEquals("5550199999", callerList.getCallers().get(0).getPhonenumber());
		final PlayRule callerRule = callerList.getCallers().get(0).getPlayrules().getPlayrules().get(0);
		assertEquals(mSong.getId(), callerRule.getAsset().getId());
		assertEquals(2, callerRule.getSchedule().getId());
	}

	@Test
	public void shuffleListAndSongOptionsAreAnsweredBack() throws Exception {
		final ShuffleListClient shuffleList = new ShuffleListClient(mConfig);
		shuffleList.addPurchasedSongToShuffleList(mCredentials, mSong);
		final AssetList shuffled = shuffleList.getListOfSongsInShuffleList(mCredentials);
		assertEquals(1, shuffled.getCount());
		assertEquals(mSong.getId(), shuffled.getAssets().get(0).getId());
		final Asset notBought = new Asset();
		notBought.setId(424242);
		try {
			shuffleList.addPurchasedSongToShuffleList(mCredentials, notBought);
			fail();
		} catch (EnhancedHttpResponseException e) {
			assertEquals(404, e.getStatusCode());
		}

		assertTrue(mSong.isAutoRenew());
		final SongOptions options = new SongOptions();
		options.setAutoRenew(false);
		UpdateSongOptionsRequest.newRequest().config(mConfig).song(mSong).updatedOptions(options).build().execute(mCredentials);
		assertFalse(new PurchasedRBTListClient(mConfig).getPurchasedRBTContentDetails(mCredentials, mSong).isAutoRenew());
	}
}
