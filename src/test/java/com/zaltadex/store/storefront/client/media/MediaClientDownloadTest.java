package com.zaltadex.store.storefront.client.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaltadex.common.http.client.HTTPScheme;
import com.zaltadex.drm.KozInputStream;
import com.zaltadex.mobile.media.SongMetaDataFactory;
import com.zaltadex.mobile.media.SongMetaDataHandler;
import com.zaltadex.store.storefront.client.StorefrontConfig;
import com.zaltadex.store.storefront.client.payment.PurchaseClient;
import com.zaltadex.store.storefront.client.payment.PurchaseRequest;
import com.zaltadex.store.storefront.client.support.BasicStorefrontConfig;
import com.zaltadex.store.storefront.client.support.EnhancedHttpResponseException;
import com.zaltadex.store.storefront.client.user.PlayCountClient;
import com.zaltadex.store.storefront.client.user.RentalLockerItemClient;
import com.zaltadex.store.storefront.dto.ContentItemType;
import com.zaltadex.store.storefront.dto.user.Subscription.SubscriptionType;
import com.onmobile.apache.http.HttpResponse;
import com.onmobile.apache.http.impl.client.DefaultHttpClient;
import com.onmobile.apache.http.util.EntityUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.storefront.StorefrontServer;

/**
 * Media as DownloadTask and RentalDownloadTask fetch it from the storefront stand-in: a download only
 * with the id of a paid purchase holding the item, a rental only with a rental subscription, as a
 * .koz file that the key in its X-Content-Key header opens.
 */
public class MediaClientDownloadTest {

	private static final String MSISDN = "5550123456";

	private StorefrontServer mStorefront;
	private StorefrontConfig mConfig;
	private MediaClient mMedia;
	private final Map<String, String> mCredentials = Collections.singletonMap("msisdn", MSISDN);

	@Before
	public void setUp() throws Exception {
		mStorefront = new StorefrontServer();
		final int port = mStorefront.start(0);
		mConfig = new BasicStorefrontConfig(new DefaultHttpClient(), "test-agent", "control", 1,
				HTTPScheme.HTTP, HTTPScheme.HTTP, "localhost:" + port, "store");
		mMedia = new MediaClient(mConfig);
	}

	@After
	public void tearDown() {
		mStorefront.stop();
	}

	private void assertRefused(final String trackID, final String purchaseID) throws Exception {
		try {
			mMedia.requestDownload(trackID, "1", purchaseID, mCredentials);
			fail();
		} catch (EnhancedHttpResponseException e) {
			assertEquals(403, e.getStatusCode());
		}
	}

	@Test
	public void aDownloadTakesThePaidPurchaseOfTheItem() throws Exception {
		assertRefused("302", "1");

		mStorefront.setPaid(true);
		final String albumPurchase = PurchaseRequest.newRequest().config(mConfig).mediaID("201").itemType(ContentItemType.ALBUM.getTypeString())
				.encodingID("1").quotedPrice(new BigDecimal("9.99")).quotedCurrency("USD").creditsUsage(PurchaseClient.CreditsUsage.NONE)
				.paymentDetails(new HashMap<String, String>()).build().execute(mCredentials).getPurchaseID();

		final HttpResponse download = mMedia.requestDownload("302", "1", albumPurchase, mCredentials);
		assertEquals(200, download.getStatusLine().getStatusCode());
		assertTrue(download.getEntity().getContentType().getValue().startsWith("audio/"));
		assertTrue(EntityUtils.toByteArray(download.getEntity()).length > 0);
		// a track of another album
		assertRefused("304", albumPurchase);
	}

	@Test
	public void aRentalIsAKozFileItsHeaderKeyOpens() throws Exception {
		try {
			mMedia.requestRental("301", mCredentials);
			fail();
		} catch (EnhancedHttpResponseException e) {
			assertEquals(403, e.getStatusCode());
		}

		mStorefront.giveSubscription(MSISDN, SubscriptionType.RENTAL);
		final HttpResponse rental = mMedia.requestRental("301", mCredentials);
		assertEquals("audio/koz", rental.getEntity().getContentType().getValue());
		final String key = rental.getFirstHeader("X-Content-Key").getValue();
		final InputStream koz = new ByteArrayInputStream(EntityUtils.toByteArray(rental.getEntity()));
		final SongMetaDataHandler handler = SongMetaDataFactory.createMetaDataHandler(koz, "Song_301.koz", true, 2, true);
		final KozInputStream audio = new KozInputStream(koz, handler, key);
		final ByteArrayOutputStream decrypted = new ByteArrayOutputStream();
		final byte[] buffer = new byte[1024];
		for (int n; (n = audio.read(buffer)) > 0;) {
			decrypted.write(buffer, 0, n);
		}
		audio.close();
		// the same audio the preview plays
		assertArrayEquals(EntityUtils.toByteArray(mMedia.requestPreview("301").getEntity()), decrypted.toByteArray());

		assertEquals(1, new RentalLockerItemClient(mConfig).requestRentalLockerItemList(mCredentials).length);
		assertTrue(new PlayCountClient(mConfig).requestPlayCountUpdate(1, "301", mCredentials));
	}
}
