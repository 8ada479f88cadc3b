package com.zaltadex.splashscreen.client.request;

import static org.junit.Assert.assertEquals;

import com.onmobile.apache.http.impl.client.DefaultHttpClient;
import com.zaltadex.splashscreen.client.dto.ClientData;
import com.zaltadex.splashscreen.client.dto.message.ForceUpgradeMessage;
import com.zaltadex.splashscreen.client.dto.message.InformationalMessage;
import com.zaltadex.splashscreen.client.dto.message.Message;
import com.zaltadex.splashscreen.client.support.BasicSplashScreenConfig;

import java.net.URL;

import org.junit.Test;

import stubs.splash.SplashServer;

/**
 * The start-up messages request against the splash-screen stub (stubs/data/splash-messages.json):
 * each client gets the messages meant for what it posts.
 */
public class SplashMessagesForClientTest {

	private static Message[] messagesFor(final SplashServer server, final int versionCode, final String language) throws Exception {
		final ClientData client = new ClientData();
		client.setApplicationIdentifier("com.zaltadex.cds");
		client.setApplicationVersion(versionCode + ".0");
		client.setApplicationVersionCode(versionCode);
		client.setLanguage(language);
		client.setManufacturer("unknown");
		client.setModel("robolectric");
		final BasicSplashScreenConfig config = new BasicSplashScreenConfig(new DefaultHttpClient(), 1, client,
				"localhost:" + server.getPort());
		return GetMessagesRequest.newRequest().config(config).build().execute();
	}

	@Test
	public void eachClientGetsTheMessagesForItsVersionAndLanguage() throws Exception {
		final SplashServer server = new SplashServer();
		server.start(0);
		try {
			assertEquals(0, messagesFor(server, 1, "en_us").length);

			final Message[] messages = messagesFor(server, 0, "fr_fr");
			assertEquals(2, messages.length);
			assertEquals(new URL(server.getOrigin() + "/downloads/music-store.apk"),
					((ForceUpgradeMessage) messages[0]).getUpgradeURL());
			assertEquals("Bienvenue", ((InformationalMessage) messages[1]).getTitle());
			assertEquals("text/html", messages[1].getMimeType());
		} finally {
			server.stop();
		}
	}
}
