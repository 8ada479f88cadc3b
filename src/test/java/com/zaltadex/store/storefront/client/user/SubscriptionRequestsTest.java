package com.zaltadex.store.storefront.client.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.zaltadex.common.http.client.HTTPScheme;
import com.zaltadex.store.storefront.client.StorefrontConfig;
import com.zaltadex.store.storefront.client.support.BasicStorefrontConfig;
import com.zaltadex.store.storefront.client.support.EnhancedHttpResponseException;
import com.zaltadex.store.storefront.dto.ErrorCode;
import com.zaltadex.store.storefront.dto.RetailPrice;
import com.zaltadex.store.storefront.dto.user.CreditSummaryRecord;
import com.zaltadex.store.storefront.dto.user.Subscription;
import com.zaltadex.store.storefront.dto.user.Subscription.SubscriptionType;
import com.onmobile.apache.http.impl.client.DefaultHttpClient;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.storefront.StorefrontServer;

/**
 * A subscription as SubscriptionPurchaseTask buys it and the settings screen cancels it, against the
 * storefront stand-in: refused unpaid until the test's own setPaid(true), then listed with its
 * credits, then canceled.
 */
public class SubscriptionRequestsTest {

	private StorefrontServer mStorefront;
	private StorefrontConfig mConfig;
	private final Map<String, String> mCredentials = Collections.singletonMap("msisdn", "5550123456");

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

	private Subscription[] active() throws Exception {
		return GetSubscriptionsRequest.newRequest().config(mConfig).activeOnly(true).type(SubscriptionType.RINGBACK).build().execute(mCredentials);
	}

	@Test
	public void newSubscriptionIsRefusedUntilTheTestPaysThenListedAndCanceled() throws Exception {
		final RetailPrice price = new RetailPrice();
		price.setID("S1");
		price.setAmount(new BigDecimal("1.99"));
		price.setCurrency("USD");
		final NewSubscriptionRequest request = NewSubscriptionRequest.newRequest().config(mConfig).subscription(1).retail(price).build();
		try {
			request.execute(mCredentials);
			fail();
		} catch (EnhancedHttpResponseException e) {
			assertEquals(402, e.getStatusCode());
			assertEquals(ErrorCode.BILLING_ERROR, e.getErrorResponse().getCode());
			assertEquals("NOT_PAID", e.getErrorResponse().getSubCode());
		}
		assertEquals(0, active().length);

		mStorefront.setPaid(true);
		final Subscription subscription = request.execute(mCredentials);
		assertEquals(SubscriptionType.RINGBACK, subscription.getType());
		assertEquals("active", subscription.getStatus());
		assertEquals(1, subscription.getCatalogSubscriptionID());
		assertFalse(subscription.getCredits().isEmpty());
		assertEquals(subscription.getID(), active()[0].getID());
		final CreditSummaryRecord[] credits = GetCreditsSummaryRequest.newRequest().config(mConfig).build().execute(mCredentials);
		assertEquals(subscription.getCredits().get(0).getID(), credits[0].getID());
		assertEquals(subscription.getCredits().get(0).getAvailable(), credits[0].getAvailable());

		final Subscription canceled = UnsubscribeRequest.newRequest().config(mConfig).subscription(subscription).build().execute(mCredentials);
		assertEquals("canceled", canceled.getStatus());
		assertEquals(0, active().length);
	}
}
