package com.zaltadex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;

/** The first commit's hand-written R classes keep fixed ids: they must answer the app's own resources. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FixedResourceIdsTest {

	@Test
	public void handWrittenIdsAnswerTheAppsResources() {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(app.getString(com.zaltadex.cds.R.string.app_name), app.getString(R.string.app_name));
		assertEquals(app.getString(com.zaltadex.cds.R.string.hello), app.getString(R.string.hello));
	}
}
