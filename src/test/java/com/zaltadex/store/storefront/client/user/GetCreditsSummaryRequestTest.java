/*
 * Each test starts a fresh LocalHttpServer, points a BasicStorefrontConfig at it and runs the
 * credits request with two credentials. It then checks the exact URI sent and how the scripted
 * answer is mapped. The credentials hold a space and an ampersand, so the URI assertion proves
 * they are form-encoded. The error test shows which statuses and bodies give an
 * EnhancedHttpResponseException with a parsed ErrorResponse, and which give a plain
 * HttpResponseException.
 */
package com.zaltadex.store.storefront.client.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaltadex.common.http.client.HTTPScheme;
import com.zaltadex.store.storefront.LocalHttpServer;
import com.zaltadex.store.storefront.client.StorefrontConfig;
import com.zaltadex.store.storefront.client.support.BasicStorefrontConfig;
import com.zaltadex.store.storefront.client.support.EnhancedHttpResponseException;
import com.zaltadex.store.storefront.dto.ContentItemType;
import com.zaltadex.store.storefront.dto.ErrorCode;
import com.zaltadex.store.storefront.dto.ErrorResponse;
import com.zaltadex.store.storefront.dto.user.ContentItemRestriction;
import com.zaltadex.store.storefront.dto.user.ContentTypeRestriction;
import com.zaltadex.store.storefront.dto.user.CreditSummaryRecord;
import com.zaltadex.store.storefront.dto.user.Restriction;
import com.onmobile.apache.http.client.HttpResponseException;
import com.onmobile.apache.http.impl.client.DefaultHttpClient;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The credits request as CreditStore runs it: credentials in the query under "cred.", the records
 * and their polymorphic restrictions parsed, and the Storefront's error bodies turned into
 * ErrorResponses.
 */
public class GetCreditsSummaryRequestTest {

	private LocalHttpServer mServer;
	private StorefrontConfig mConfig;
	private Map<String, String> mCredentials;

	@Before
	public void setUp() throws Exception {
		mServer = new LocalHttpServer();
		mConfig = new BasicStorefrontConfig(new DefaultHttpClient(), "test-agent", "control", 5,
				HTTPScheme.HTTP, HTTPScheme.HTTP, mServer.host(), "store");
		// A LinkedHashMap keeps insertion order, and the exact URI assertion depends on msisdn
		// coming before pin.
		mCredentials = new LinkedHashMap<String, String>();
		// The space must reach the query as "+".
		mCredentials.put("msisdn", "447700 900123");
		// The "&" must go out as %26, or it would cut the pin into a second parameter.
		mCredentials.put("pin", "1&2");
	}

	@After
	public void tearDown() {
		// Stopping the server after each test lets the next one start its own server on a new
		// port.
		mServer.close();
	}

	private CreditSummaryRecord[] execute() throws Exception {
		// A new request is built on each call, so a test can change the answer and run it again.
		return GetCreditsSummaryRequest.newRequest().config(mConfig).build().execute(mCredentials);
	}

	@Test
	public void sendsCredentialsAndParsesRestrictionsByType() throws Exception {
		// Two records, each with one restriction, told apart only by their "type" label.
		mServer.answer(200, "[{\"id\":7,\"available\":3,\"restrictions\":[{\"type\":\"item_type\",\"values\":[\"track\",\"realtone\"]}]},"
				+ "{\"id\":8,\"available\":1,\"restrictions\":[{\"type\":\"content_item\",\"values\":[\"123\"]}]}]");

		CreditSummaryRecord[] records = execute();

		assertEquals("GET", mServer.method);
		// store_id comes from the config's 5, and the path is the "store" prefix followed by
		// v2/user/credits.
		assertEquals("/store/v2/user/credits?store_id=5&cred.msisdn=447700+900123&cred.pin=1%262", mServer.uri);
		assertEquals("application/json", mServer.accept);
		assertEquals(2, records.length);
		assertEquals(Long.valueOf(7), records[0].getID());
		assertEquals(3, records[0].getAvailable());
		Restriction restriction = records[0].getRestrictions().iterator().next();
		// "track" and "realtone" map to TRACK and RING_TONE. Comparing sets ignores their order.
		assertEquals(EnumSet.of(ContentItemType.TRACK, ContentItemType.RING_TONE), ((ContentTypeRestriction) restriction).getContentTypes());
		assertTrue(records[1].getRestrictions().iterator().next() instanceof ContentItemRestriction);

		// A 204 with no body must give an empty array, not null or an exception.
		mServer.answer(204, null);
		assertEquals(0, execute().length);
	}

	@Test
	public void errorBodiesBecomeErrorResponses() throws Exception {
		mServer.answer(401, "{\"code\":\"authentication_token_expired\",\"sub_code\":\"TOKEN\",\"summary\":\"Expired\",\"description\":\"Log in again\"}");
		ErrorResponse error = expectErrorResponse(401);
		assertEquals(ErrorCode.AUTHENTICATION_TOKEN_EXPIRED, error.getCode());
		assertEquals("TOKEN", error.getSubCode());
		assertEquals("Expired", error.getSummary());
		assertEquals("Log in again", error.getDescription());

		mServer.answer(403, "<html>Forbidden</html>");
		// A body that is not JSON still gives an ErrorResponse, with code UNSUPPORTED_OPERATION.
		assertEquals(ErrorCode.UNSUPPORTED_OPERATION, expectErrorResponse(403).getCode());

		// For 500 the body carries a code, yet the exception asserted below is the plain one, not
		// the enhanced type.
		mServer.answer(500, "{\"code\":\"authentication_error\"}");
		try {
			execute();
			// fail() throws AssertionError, which the catch below does not catch, so the test
			// fails if no exception is thrown.
			fail();
		} catch (HttpResponseException e) {
			assertFalse(e instanceof EnhancedHttpResponseException);
			assertEquals(500, e.getStatusCode());
		}
	}

	private ErrorResponse expectErrorResponse(int status) throws Exception {
		try {
			execute();
			fail();
			// Java needs a return on this path, since it cannot see that fail always throws.
			return null;
		} catch (EnhancedHttpResponseException e) {
			assertEquals(status, e.getStatusCode());
			return e.getErrorResponse();
		}
	}
}
