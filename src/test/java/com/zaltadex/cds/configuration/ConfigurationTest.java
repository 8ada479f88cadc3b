/*
 * Checks that Configuration.loadFromProperties refuses the app's shipped application.properties
 * once store_id is removed, and that the MissingConfigurationException it throws names that key.
 */
package com.zaltadex.cds.configuration;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaltadex.cds.AppHarness;
import com.zaltadex.cds.LwmMusicStoreApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

	@After
	public void restore() throws Exception {
		AppHarness.app();
	}

	@Test
	public void settingsWithoutARequiredOneAreRefused() throws Exception {
		LwmMusicStoreApp app = AppHarness.app();
		Properties settings = new Properties();
		InputStream in = app.getAssets().open("application.properties");
		try {
			settings.load(in);
		} finally {
			in.close();
		}
		// Only store_id is removed from an otherwise complete set, so the refusal can be blamed on
		// that key alone.
		settings.remove("store_id");
		try {
			Configuration.loadFromProperties(app, settings);
			fail("loaded without store_id");
		} catch (Configuration.MissingConfigurationException e) {
			assertTrue(e.getMessage().contains("store_id"));
		}
	}
}
