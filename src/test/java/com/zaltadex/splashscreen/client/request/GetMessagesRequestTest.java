/*
 * Runs GetMessagesRequest against a local HTTP server that records the request's method, URI and
 * body and answers with a set status and body. The client data is posted as JSON with snake_case
 * keys. A 200 answer is read as an array of Message subclasses chosen by each element's
 * message_type, and a 204 gives an empty array. A 400 with an error body is thrown as
 * EnhancedHttpResponseException carrying the parsed code and summary. A new server is opened
 * before each test and closed after it.
 */
package com.zaltadex.splashscreen.client.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaltadex.splashscreen.client.dto.ClientData;
import com.zaltadex.splashscreen.client.dto.ErrorCode;
import com.zaltadex.splashscreen.client.dto.message.ForceUpgradeMessage;
import com.zaltadex.splashscreen.client.dto.message.InformationalMessage;
import com.zaltadex.splashscreen.client.dto.message.Message;
import com.zaltadex.splashscreen.client.dto.message.MessageType;
import com.zaltadex.splashscreen.client.dto.message.ServiceOutageMessage;
import com.zaltadex.splashscreen.client.support.BasicSplashScreenConfig;
import com.zaltadex.splashscreen.client.support.EnhancedHttpResponseException;
import com.zaltadex.store.storefront.LocalHttpServer;
import com.onmobile.apache.http.impl.client.DefaultHttpClient;

import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The start-up messages request: the client data is posted, and the answer is read as messages
 * typed by their message_type.
 */
public class GetMessagesRequestTest {

	private LocalHttpServer mServer;
	private BasicSplashScreenConfig mConfig;

	@Before
	public void setUp() throws Exception {
		mServer = new LocalHttpServer();
		ClientData clientData = new ClientData();
		clientData.setApplicationIdentifier("com.zaltadex.cds");
		clientData.setApplicationVersionCode(12);
		clientData.setLanguage("en_us");
		// The 5 and "splash" given here appear in the request path as "/splash/v1/5/messages?".
		mConfig = new BasicSplashScreenConfig(new DefaultHttpClient(), 5, clientData, mServer.host(), "splash");
	}

	@After
	public void tearDown() {
		mServer.close();
	}

	private Message[] execute() throws Exception {
		// Each call builds a new request from the shared config, so one test can run it again
		// after changing the server's answer.
		return GetMessagesRequest.newRequest().config(mConfig).build().execute();
	}

	@Test
	public void postsClientDataAndReadsMessagesByType() throws Exception {
		mServer.answer(200, "[{\"message_type\":\"force_upgrade\",\"title\":\"Update\",\"body\":\"<b>New</b>\",\"mime_type\":\"text/html\",\"upgrade_url\":\"http://localhost/app.apk\"},"
				+ "{\"message_type\":\"informational\",\"body\":\"Hello\",\"mime_type\":\"text/plain\"},"
				+ "{\"message_type\":\"service_outage\",\"title\":\"Down\",\"body\":\"Later\",\"mime_type\":\"text/plain\"}]");

		Message[] messages = execute();

		assertEquals("POST", mServer.method);
		assertEquals("/splash/v1/5/messages?", mServer.uri);
		// Checked by substring so that field order in the posted JSON does not matter. The body is
		// the failure message, so a failed check shows what was sent.
		assertTrue(mServer.body, mServer.body.contains("\"application_identifier\":\"com.zaltadex.cds\"")
				&& mServer.body.contains("\"application_version_code\":12") && mServer.body.contains("\"language\":\"en_us\""));
		assertEquals(3, messages.length);
		// The casts assert the subtypes: array order follows the JSON, and message_type picks each
		// class.
		ForceUpgradeMessage upgrade = (ForceUpgradeMessage) messages[0];
		// upgrade_url is read into a java.net.URL, so it is compared as a URL rather than as text.
		assertEquals(new URL("http://localhost/app.apk"), upgrade.getUpgradeURL());
		assertEquals("Update", upgrade.getTitle());
		assertEquals("text/html", upgrade.getMimeType());
		assertEquals("Hello", ((InformationalMessage) messages[1]).getBody());
		assertEquals(MessageType.SERVICE_OUTAGE, ((ServiceOutageMessage) messages[2]).getType());

		// A 204 with no body must give an empty array, not null and not an error.
		mServer.answer(204, null);
		assertEquals(0, execute().length);
	}

	@Test
	public void errorBodyBecomesErrorResponse() throws Exception {
		// The lower-case code "unsupported_operation" is read as the enum constant
		// UNSUPPORTED_OPERATION, and the HTTP status is kept on the exception.
		mServer.answer(400, "{\"code\":\"unsupported_operation\",\"summary\":\"Unknown store\"}");
		try {
			execute();
			fail();
		} catch (EnhancedHttpResponseException e) {
			assertEquals(400, e.getStatusCode());
			assertEquals(ErrorCode.UNSUPPORTED_OPERATION, e.getErrorResponse().getCode());
			assertEquals("Unknown store", e.getErrorResponse().getSummary());
		}
	}
}
