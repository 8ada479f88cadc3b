package com.zaltadex.cds.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.zaltadex.cds.AppHarness;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The home-screen widget on Robolectric's widget host: configured through its screen, filled by its update
 * service from the catalog stub's charts, shifted and tapped through the views the host applied.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	private LwmMusicStoreApp mApp;
	private ShadowAppWidgetManager mHost;
	private int mWidgetId;

	@Before
	public void placeWidget() throws Exception {
		mApp = AppHarness.app();
		mHost = shadowOf(AppWidgetManager.getInstance(mApp));
		mWidgetId = mHost.createWidget(MusicStoreWidget.class, R.layout.widget_main);
	}

	@Test
	public void configuredChartsFillTheWidgetAndNextAndPreviousMoveThroughThem() throws Exception {
		WidgetConfigureActivity screen = configure(false, 3);
		assertEquals(Arrays.asList("Choose up to 3 charts to show", "Top Tracks", "New Albums", "Featured",
				"Top Ring Tones", "Top Ringback Tones", "Packs", "Pop", "Rock", "Jazz", "Do not rotate the charts", "Save",
				"Cancel"), AppHarness.visibleTexts(screen.findViewById(android.R.id.content)));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		runWidgetServices();

		// Top Tracks' first track, then its second; back past the first to Featured's last item (an album)
		assertEquals(Arrays.asList("Night Drive", "The Night Owls"), shown());
		assertEquals(Arrays.asList("Sunrise Avenue", "Ada Lark"), click(R.id.next_btn));
		click(R.id.prev_btn);
		assertEquals(Arrays.asList("After Hours", "The Night Owls"), click(R.id.prev_btn));
	}

	@Test
	public void buttonsOpenTheStoreTheWidgetsSettingsAndTheSearch() throws Exception {
		configure(false, 3);
		runWidgetServices();

		assertEquals(SplashActivity.class.getName(), tap(R.id.store_btn).getComponent().getClassName());
		Intent search = tap(R.id.search_btn);
		assertEquals(WidgetSearchActivity.class.getName(), search.getComponent().getClassName());
		Intent settings = tap(R.id.settings_btn);
		assertEquals(WidgetConfigureActivity.class.getName(), settings.getComponent().getClassName());

		// the settings reopen this widget's configuration, with its charts read back from the charts database
		WidgetConfigureActivity again = Robolectric.buildActivity(WidgetConfigureActivity.class, settings).setup().get();
		assertEquals(Arrays.asList("Top Tracks", "Featured"), checked(again));
	}

	@Test
	public void anItemTapOpensTheScreenOfItsType() throws Exception {
		assertNotNull(AppHarness.awaitNextStartedActivity(Robolectric.buildActivity(SplashActivity.class).setup().get(), 20000));
		configure(false, 3);
		runWidgetServices();

		Intent track = tap(R.id.content);
		assertEquals("1:304", track.getStringExtra("track_id"));
		assertScreen(track, "com.zaltadex.cds.activities.TrackDetailActivity", "Night Drive");
		click(R.id.prev_btn);
		Intent album = tap(R.id.content);
		assertEquals("7:202", album.getStringExtra("album_id"));
		assertScreen(album, "com.zaltadex.cds.activities.AlbumDetailActivity", "After Hours");
		click(R.id.prev_btn);
		Intent artist = tap(R.id.content);
		assertEquals(101L, artist.getLongExtra("artist_id", 0));
		assertScreen(artist, "com.zaltadex.cds.activities.ArtistTabActivity", "Ada Lark");
	}

	@Test
	public void theCarouselAlarmShiftsUnlessTurnedOffAndTheHostRefreshesOncePerInterval() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
		configure(false);
		runWidgetServices();
		assertEquals(Arrays.asList("Night Drive", "The Night Owls"), shown());
		ShadowAlarmManager.ScheduledAlarm shift = alarms.peekNextScheduledAlarm();
		assertEquals(WidgetConstants.SHIFT_INTERVAL, shift.getIntervalMs());
		alarms.fireAlarm(shift);
		runWidgetServices();
		assertEquals(Arrays.asList("Sunrise Avenue", "Ada Lark"), shown());

		// the host's update of a configured widget fetches its charts again, but not twice within the interval
		int[] ids = { mWidgetId };
		mHost.getAppWidgetProviderFor(mWidgetId).onUpdate(mApp, AppWidgetManager.getInstance(mApp), ids);
		assertEquals(WidgetUpdateService.class.getName(), nextWidgetService().getComponent().getClassName());
		mHost.getAppWidgetProviderFor(mWidgetId).onUpdate(mApp, AppWidgetManager.getInstance(mApp), ids);
		assertNull(nextWidgetService());

		// "do not rotate": once updated the widget has no shift alarm
		configure(true);
		runWidgetServices();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	/** Configures the widget as the host opens its screen: the first chart is checked already; boxes are 1-based. */
	private WidgetConfigureActivity configure(boolean noRotation, int... alsoChecked) throws Exception {
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetId);
		WidgetConfigureActivity screen = Robolectric.buildActivity(WidgetConfigureActivity.class, intent).setup().get();
		LinearLayout boxes = (LinearLayout) screen.findViewById(R.id.widget_scroll);
		for (int i = 0; i < 100 && boxes.getChildCount() == 0; i++) {
			AppHarness.settle(50);
		}
		for (int box : alsoChecked) {
			((CheckBox) boxes.getChildAt(box - 1)).setChecked(true);
		}
		((CheckBox) screen.findViewById(R.id.box_rotate)).setChecked(noRotation);
		screen.findViewById(R.id.save_btn).performClick();
		return screen;
	}

	private static List<String> checked(WidgetConfigureActivity screen) {
		List<String> names = new ArrayList<String>();
		LinearLayout boxes = (LinearLayout) screen.findViewById(R.id.widget_scroll);
		for (int i = 0; i < boxes.getChildCount(); i++) {
			if (((CheckBox) boxes.getChildAt(i)).isChecked()) {
				names.add(((CheckBox) boxes.getChildAt(i)).getText().toString());
			}
		}
		return names;
	}

	/** Starts each widget service the app asked for, as the system would, until the widget is redrawn. */
	private void runWidgetServices() throws Exception {
		for (int i = 0; i < 200; i++) {
			Intent intent = nextWidgetService();
			if (intent == null) {
				AppHarness.settle(50);
			} else if (WidgetUpdateService.class.getName().equals(intent.getComponent().getClassName())) {
				Robolectric.buildService(WidgetUpdateService.class, intent).create().startCommand(0, 1);
			} else {
				// it redraws the widget and then stops itself, as nothing else stops it
				assertTrue(shadowOf(Robolectric.buildService(WidgetShiftService.class, intent).create().startCommand(0, 1).get())
						.isStoppedBySelf());
				return;
			}
		}
		throw new AssertionError("the widget was not redrawn");
	}

	private Intent nextWidgetService() {
		Intent intent;
		while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().startsWith(WidgetConstants.class.getPackage().getName())) {
				return intent;
			}
		}
		return null;
	}

	private List<String> shown() {
		return AppHarness.visibleTexts(mHost.getViewFor(mWidgetId));
	}

	/** Taps a shift button of the widget's views and lets the service it starts redraw them. */
	private List<String> click(int button) throws Exception {
		mHost.getViewFor(mWidgetId).findViewById(button).performClick();
		runWidgetServices();
		return shown();
	}

	/** Taps a view of the widget and returns the screen it starts. */
	private Intent tap(int view) {
		mHost.getViewFor(mWidgetId).findViewById(view).performClick();
		Intent started = shadowOf(mApp).getNextStartedActivity();
		assertNotNull(started);
		return started;
	}

	private static void assertScreen(Intent intent, String screen, String text) throws Exception {
		assertEquals(screen, intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(Class.forName(screen).asSubclass(Activity.class), intent).setup().get();
		List<String> texts = null;
		for (int i = 0; i < 100 && !(texts = AppHarness.visibleTexts(activity.findViewById(android.R.id.content))).contains(text); i++) {
			AppHarness.settle(50);
		}
		assertTrue(texts.toString(), texts.contains(text));
		assertFalse(activity.isFinishing());
	}
}
