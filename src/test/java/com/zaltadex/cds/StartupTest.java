/*
 * Runs the launcher SplashActivity under Robolectric and waits up to 20 seconds for the next
 * screen it starts. It then checks that this screen is the configured home page, and that the app
 * finished start-up signed in, with its store loaded and a user whose ID is "user-" plus the
 * storefront's default MSISDN.
 */
package com.zaltadex.cds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zaltadex.cds.activities.SplashActivity;
import com.zaltadex.cds.configuration.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@Test
	public void launcherSignsInLoadsTheStoreAndOpensTheConfiguredHomePage() throws Exception {
		LwmMusicStoreApp app = AppHarness.app();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

		Intent next = AppHarness.awaitNextStartedActivity(splash, 20000);

		assertEquals(Configuration.getHomePage().getName(), next.getComponent().getClassName());
		assertTrue(app.isUserAuthenticated());
		assertTrue(app.isStoreInitialized());
		assertEquals("user-" + AppHarness.sStorefront.getDefaultMsisdn(), app.getUser_2().getID());
	}
}
