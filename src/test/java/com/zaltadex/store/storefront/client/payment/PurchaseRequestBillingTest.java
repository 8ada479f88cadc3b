package com.zaltadex.store.storefront.client.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaltadex.common.http.client.HTTPScheme;
import com.zaltadex.store.storefront.client.StorefrontConfig;
import com.zaltadex.store.storefront.client.support.BasicStorefrontConfig;
import com.zaltadex.store.storefront.client.support.EnhancedHttpResponseException;
import com.zaltadex.store.storefront.client.user.PurchaseHistoryClient;
import com.zaltadex.store.storefront.dto.ContentItemType;
import com.zaltadex.store.storefront.dto.ErrorCode;
import com.zaltadex.store.storefront.dto.payment.Purchase;
import com.zaltadex.store.storefront.dto.purchase.Item;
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
 * A purchase as PurchaseTask makes it (then the download fee charge), against the storefront
 * stand-in: refused unpaid until the test's own setPaid(true), then listed in the locker.
 */
public class PurchaseRequestBillingTest {

	private static final String MSISDN = "5550123456";

	private StorefrontServer mStorefront;
	private StorefrontConfig mConfig;
	private final Map<String, String> mCredentials = Collections.singletonMap("msisdn", MSISDN);

	@Before
	public void setUp() throws Exception {
		mStorefront = new StorefrontServer();
		final int port = mStorefront.start(0);
		mConfig = new BasicStorefrontConfig(new DefaultHttpClient(), "test-agent", "control", 1,
				HTTPScheme.HTTP, HTTPScheme.HTTP, "localhost:" + port, "store");
	}

	@After
	public void tearDown() {
		mStorefront.stop();
	}

	private Purchase buyTrack(final String trackID, final PurchaseClient.CreditsUsage creditsUsage) throws Exception {
		return PurchaseRequest.newRequest().config(mConfig).mediaID(trackID).itemType(ContentItemType.TRACK.getTypeString())
				.encodingID("1").retailPriceID("T1").quotedPrice(new BigDecimal("0.99")).quotedCurrency("USD")
				.creditsUsage(creditsUsage).paymentDetails(new HashMap<String, String>()).build().execute(mCredentials);
	}

	private void chargeDownloadFee() throws Exception {
		new ChargeClient(mConfig).requestCharge("data-usage", 0.25, "USD", mCredentials, new HashMap<String, String>());
	}

	private static void assertRefused(final String subCode, final EnhancedHttpResponseException e) {
		assertEquals(402, e.getStatusCode());
		assertEquals(ErrorCode.BILLING_ERROR, e.getErrorResponse().getCode());
		assertEquals(subCode, e.getErrorResponse().getSubCode());
	}

	@Test
	public void purchaseAndFeeAreRefusedUntilTheTestPays() throws Exception {
		try {
			buyTrack("301", PurchaseClient.CreditsUsage.NONE);
			fail();
		} catch (EnhancedHttpResponseException e) {
			assertRefused("NOT_PAID", e);
		}
		try {
			chargeDownloadFee();
			fail();
		} catch (EnhancedHttpResponseException e) {
			assertRefused("NOT_PAID", e);
		}
		final PurchaseHistoryClient history = new PurchaseHistoryClient(mConfig);
		assertEquals(0, history.requestPurchaseHistory(mCredentials).length);

		mStorefront.setPaid(true);
		final Purchase purchase = buyTrack("301", PurchaseClient.CreditsUsage.NONE);
		assertNotNull(purchase.getPurchaseID());
		assertNull(purchase.getCreditUsedData());
		chargeDownloadFee();

		final com.zaltadex.store.storefront.dto.purchase.Purchase[] locker = history.requestPurchaseHistory(mCredentials);
		assertEquals(1, locker.length);
		assertEquals(purchase.getPurchaseID(), locker[0].getPurchaseId());
		assertEquals("301", locker[0].getItem().getId());
		assertEquals(Item.ItemType.TRACK, locker[0].getItem().getType());
		assertTrue(locker[0].getDownloadDetails().getRemaining() > 0);
	}

	@Test
	public void aCreditTheTestGaveBuysOneTrackUnpaid() throws Exception {
		mStorefront.giveCredits(MSISDN, 1, ContentItemType.TRACK);

		final Purchase purchase = buyTrack("302", PurchaseClient.CreditsUsage.ANY);
		assertEquals(0, purchase.getCreditUsedData().getAvailable());
		try {
			buyTrack("303", PurchaseClient.CreditsUsage.ANY);
			fail();
		} catch (EnhancedHttpResponseException e) {
			// the sub code PurchaseTask refreshes the credits for
			assertRefused("INSUFFICIENT_CREDITS", e);
		}
	}
}
