package com.zaltadex.store.storefront.client.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaltadex.common.http.client.HTTPScheme;
import com.zaltadex.store.storefront.client.StorefrontConfig;
import com.zaltadex.store.storefront.client.authentication.TokenClient;
import com.zaltadex.store.storefront.client.support.BasicStorefrontConfig;
import com.zaltadex.store.storefront.client.support.EnhancedHttpResponseException;
import com.zaltadex.store.storefront.dto.ErrorCode;
import com.zaltadex.store.storefront.dto.authentication.AuthenticationToken;
import com.zaltadex.store.storefront.dto.capabilities.Capability;
import com.zaltadex.store.storefront.dto.capabilities.ContentModeCapability;
import com.zaltadex.store.storefront.dto.capabilities.ContentModeCapability.ContentCategory;
import com.zaltadex.store.storefront.dto.user.User;
import com.zaltadex.store.storefront.dto.user.UserUpdate;
import com.onmobile.apache.http.impl.client.DefaultHttpClient;

import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.storefront.StorefrontServer;

/**
 * Sign-in as the app's TOKEN strategy runs it over HTTP, against the storefront stand-in: the token
 * comes back encrypted with the key TokenClient sends, and later calls carry only that token.
 */
public class SignInTest {

	private StorefrontServer mStorefront;
	private StorefrontConfig mConfig;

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

	private static Map<String, String> token(final AuthenticationToken token) {
		return Collections.singletonMap("token", token.getToken());
	}

	@Test
	public void tokenCallsReachTheUserOfTheMsisdn() throws Exception {
		final AuthenticationToken token = new TokenClient(mConfig).requestNewAuthenticationToken(Collections.singletonMap("msisdn", "5550123456"));
		assertTrue(token.getExpiryDate().after(new Date()));

		final User user = new UserClient(mConfig).requestUserData(token(token));
		assertEquals(user.getID(), new UserClient(mConfig).requestUserData(Collections.singletonMap("msisdn", "5550123456")).getID());
		assertFalse(user.getID().equals(new UserClient(mConfig).requestUserData(Collections.singletonMap("msisdn", "5550654321")).getID()));

		// a renewal sends only the token and keeps the user
		final AuthenticationToken renewed = new TokenClient(mConfig).requestNewAuthenticationToken(token(token));
		assertEquals(user.getID(), new UserClient(mConfig).requestUserData(token(renewed)).getID());

		final Capability[] capabilities = GetCapabilitiesRequest.newRequest().config(mConfig).build().execute(token(renewed));
		assertEquals(1, capabilities.length);
		assertEquals(Capability.CapabilityType.MODES, capabilities[0].getCapability());
		assertEquals(EnumSet.of(ContentCategory.TRACK, ContentCategory.RING_TONE, ContentCategory.RINGBACK_TONE),
				((ContentModeCapability) capabilities[0]).getContentCategories());

		final UserUpdate terms = new UserUpdate();
		terms.setTermsVersion(3);
		assertEquals(user.getID(), UpdateUserRequest.newRequest().config(mConfig).updatedInfo(terms).build().execute(token(renewed)).getID());
	}

	@Test
	public void anUnknownTokenIsAnsweredAsExpired() throws Exception {
		try {
			GetCapabilitiesRequest.newRequest().config(mConfig).build().execute(Collections.singletonMap("token", "not-a-token"));
			fail();
		} catch (EnhancedHttpResponseException e) {
			// the code TokenAuthenticationStrategy drops its token for
			assertEquals(401, e.getStatusCode());
			assertEquals(ErrorCode.AUTHENTICATION_TOKEN_EXPIRED, e.getErrorResponse().getCode());
		}
	}
}
