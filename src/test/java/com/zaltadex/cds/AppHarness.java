package com.zaltadex.cds;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltadex.catalog.client2.dto.content.ArtistCreatedContentDTO;
import com.zaltadex.cds.activities.AbstractMusicDetailActivity;
import com.zaltadex.cds.activities.SplashActivity;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.services.DownloadService;
import com.zaltadex.cds.slidingmenu.SlidingMenuItemAdapter;
import com.zaltadex.cds.views.TwoClickButton;
import com.zaltadex.database.dto.Track;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import stubs.catalog.CatalogServer;
import stubs.splash.SplashServer;
import stubs.storefront.StorefrontServer;

/**
 * Runs the app as its host does, against the replacement servers of stubs/: the servers start once on free local
 * ports, the app's own settings (assets/application.properties) are loaded again through
 * Configuration.loadFromProperties with the hosts pointed at them, and the phone has a line number to sign in with.
 */
public final class AppHarness {

	public static CatalogServer sCatalog;
	public static SplashServer sSplash;
	public static StorefrontServer sStorefront;

	/** The app's download service, which bindService reaches; one per application (each test has its own). */
	public static DownloadService sDownloadService;

	private static LwmMusicStoreApp sServicesBoundFor;

	/** The settings setting() changed, with the values they had before. */
	private static final Map<String, Object> sChangedSettings = new LinkedHashMap<String, Object>();

	/** Whether awaitNextStartedActivity accepts the terms dialog of start-up, as a user would. */
	public static boolean sAcceptTerms = true;

	private static int sNextLine = 0;

	private AppHarness() {
	}

	/**
	 * The application Robolectric created from the manifest, pointed at the stubs, with its shipped settings
	 * changed by the given "key=value" pairs.
	 */
	public static synchronized LwmMusicStoreApp app(String... changes) throws Exception {
		if (sCatalog == null) {
			sCatalog = new CatalogServer();
			sCatalog.start(0);
			sSplash = new SplashServer();
			sSplash.start(0);
			sStorefront = new StorefrontServer();
			sStorefront.start(0);
		}
		LwmMusicStoreApp app = (LwmMusicStoreApp) RuntimeEnvironment.getApplication();
		Properties settings = new Properties();
		InputStream in = app.getAssets().open("application.properties");
		try {
			settings.load(in);
		} finally {
			in.close();
		}
		settings.setProperty("catalog_port", Integer.toString(sCatalog.getPort()));
		settings.setProperty("storefront_host", "localhost:" + sStorefront.getPort());
		settings.setProperty("splash_screen_host", "localhost:" + sSplash.getPort());
		for (String change : changes) {
			settings.setProperty(change.substring(0, change.indexOf('=')), change.substring(change.indexOf('=') + 1));
		}
		Configuration.loadFromProperties(app, settings);

		// the device: a mounted memory card with room, and a line number to sign in with
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(sStorefront.getDefaultMsisdn());
		// bindService reaches the app's own download service
		if (sServicesBoundFor != app) {
			sServicesBoundFor = app;
			sDownloadService = Robolectric.buildService(DownloadService.class).create().get();
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
					sDownloadService.onBind(new Intent(app, DownloadService.class)));
		}
		return app;
	}

	/** Changes one setting of the running app (a field of Configuration) until restoreSettings(). */
	public static void setting(String name, Object value) throws Exception {
		Field field = Configuration.class.getDeclaredField(name);
		field.setAccessible(true);
		if (!sChangedSettings.containsKey(name)) {
			sChangedSettings.put(name, field.get(null));
		}
		field.set(null, value);
	}

	/**
	 * Gives the phone a line number no other test signs in with, so that what the test buys touches no other;
	 * forgetLine drops it again. @return the line number
	 */
	public static String signInWithOwnLine(LwmMusicStoreApp app) {
		String msisdn = "555014" + String.format("%04d", sNextLine++);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(msisdn);
		return msisdn;
	}

	/** After a test with a line of its own: the storefront stand-in unpaid again, the line's user forgotten, settings put back. */
	public static void forgetLine(String msisdn) throws Exception {
		sStorefront.setPaid(false);
		sStorefront.forgetUser(msisdn);
		restoreSettings();
	}

	/** Puts back what setting() changed. */
	public static void restoreSettings() throws Exception {
		for (Map.Entry<String, Object> changed : sChangedSettings.entrySet()) {
			Field field = Configuration.class.getDeclaredField(changed.getKey());
			field.setAccessible(true);
			field.set(null, changed.getValue());
		}
		sChangedSettings.clear();
	}

	/** Lets the main looper and the app's threads run until the condition holds (20 s at most). */
	public static void await(String what, BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			settle(20);
		}
	}

	/** Lets the app run until a dialog (not a progress dialog) shows; @return its texts. */
	public static List<String> awaitDialog() throws Exception {
		await("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		return visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/** Presses a button of the latest dialog, as the user would. */
	public static void clickDialogButton(int which) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ShadowDialog.reset();
		dialog.getButton(which).performClick();
	}

	/** The list rows visibleTexts finds on the screen. */
	public static List<String> rows(Activity activity) {
		List<String> rows = new ArrayList<String>();
		for (String text : visibleTexts(activity.getWindow().getDecorView())) {
			if (text.startsWith("row: ")) {
				rows.add(text);
			}
		}
		return rows;
	}

	/** The sliding menu's list in the view tree, null without one. */
	public static ListView slidingMenu(View view) {
		if (view instanceof ListView && ((ListView) view).getAdapter() instanceof SlidingMenuItemAdapter) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView menu = slidingMenu(((ViewGroup) view).getChildAt(i));
			if (menu != null) {
				return menu;
			}
		}
		return null;
	}

	/**
	 * Lets the main looper and the app's background threads run until the activity starts another one, and
	 * returns that intent (null after the time-out). The terms dialog of start-up is accepted on the way
	 * (sAcceptTerms).
	 */
	public static Intent awaitNextStartedActivity(Activity activity, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (sAcceptTerms && dialog != null && dialog.isShowing()
					&& activity.getString(R.string.terms_title).equals(String.valueOf(shadowOf(dialog).getTitle()))) {
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(20);
		}
		return null;
	}

	/** Start-up through the launcher, SplashActivity, until it opens a screen; returns that screen's intent. */
	public static Intent startUp() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent home = awaitNextStartedActivity(splash, 20000);
		assertNotNull("start-up opened no screen", home);
		return home;
	}

	/** The screen the intent names, created and shown as Android would. */
	@SuppressWarnings("unchecked")
	public static <A extends Activity> A open(Intent intent) throws Exception {
		Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The item's detail screen, opened with the intent a list row builds for it, once its buy button is set up. */
	public static Activity openDetail(LwmMusicStoreApp app, ArtistCreatedContentDTO item) throws Exception {
		Activity detail = open(AbstractMusicDetailActivity.getIntentForContent(app, item));
		await("the detail screen", () -> detail.findViewById(R.id.buy_item_parent).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** A user's two taps on a buy button: the first primes it, the second buys. */
	public static void clickTwice(TwoClickButton buy) {
		ShadowDialog.reset();
		buy.performClick();
		buy.performClick();
	}

	/**
	 * Takes these items' tracks out of the phone's music library and off the memory card, which outlive a
	 * test.
	 */
	public static void forgetLibraryTracks(LwmMusicStoreApp app, String... itemIDs) throws Exception {
		for (String itemID : itemIDs) {
			Track track = app.getMusicDatabaseAdapter().getTrackByItemID(itemID);
			if (track != null) {
				new File(track.getFileLocation()).delete();
				app.getMusicDatabaseAdapter().deleteTrack(track);
			}
		}
	}

	/** The page the first WebView in the view tree was given. */
	public static String pageOf(View view) {
		if (view instanceof WebView) {
			ShadowWebView page = shadowOf((WebView) view);
			return page.getLastLoadData() != null ? page.getLastLoadData().data : page.getLastLoadDataWithBaseURL().data;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String page = pageOf(((ViewGroup) view).getChildAt(i));
				if (page != null) {
					return page;
				}
			}
		}
		return null;
	}

	/** Lets the main looper and the app's background threads run for the given time. */
	public static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts a user sees in the view tree, in order; list rows are given as "row: text | text". */
	public static List<String> visibleTexts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts, "");
		return texts;
	}

	private static void collect(View view, List<String> texts, String prefix) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				List<String> row = new ArrayList<String>();
				collect(list.getAdapter().getView(i, null, list), row, "");
				texts.add("row: " + String.join(" | ", row));
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts, prefix);
			}
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(prefix + ((TextView) view).getText());
		}
	}
}
