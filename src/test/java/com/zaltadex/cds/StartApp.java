package com.zaltadex.cds;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zaltadex.android.player.MusicLibraryFixture;
import com.zaltadex.cds.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import stubs.contacts.ContactsProvider;
import stubs.media.MediaStoreProvider;

/**
 * The start command (README): Robolectric, the app's host here, creates LwmMusicStoreApp and the launcher
 * SplashActivity against the stub servers; start-up runs until the home page the configuration names is on
 * screen, which is then printed (activity, action-bar title, visible texts and list rows) and saved as a PNG.
 * The phone's contacts and media store are the stand-ins of stubs/. -Dlog=true prints the app's log. With -Dscreen=&lt;activity class&gt; and -Dextras=key=value,... that screen is opened afterwards the same way.
 * Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		if (Boolean.getBoolean("log")) {
			org.robolectric.shadows.ShadowLog.stream = System.out;
		}
		// the phone's contacts and media store, which Robolectric lacks, are the stand-ins of stubs/
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// bindService reaches the app's own player service, as the host's would
		MusicLibraryFixture.bindPlayerService(AppHarness.app());
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = AppHarness.awaitNextStartedActivity(splash, 30000);
		if (next == null) {
			show(splash);
			throw new IllegalStateException("start-up did not open a screen");
		}
		String screen = System.getProperty("screen", "");
		if (screen.length() > 0) {
			next = new Intent(splash, Class.forName(screen.contains(".") ? screen : "com.zaltadex.cds.activities." + screen));
			for (String pair : System.getProperty("extras", "").split(",")) {
				if (pair.contains("=")) {
					next.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
				}
			}
		}
		Activity activity = AppHarness.open(next);
		AppHarness.settle(Long.getLong("settle", 5000));
		show(activity);
	}

	private static void show(Activity activity) throws Exception {
		System.out.println("screen: " + activity.getClass().getName());
		if (activity instanceof SherlockFragmentActivity && ((SherlockFragmentActivity) activity).getSupportActionBar() != null) {
			System.out.println("title:  " + ((SherlockFragmentActivity) activity).getSupportActionBar().getTitle());
		}
		View root = activity.getWindow().getDecorView();
		for (String text : AppHarness.visibleTexts(root)) {
			System.out.println("  " + text);
		}
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		String file = System.getProperty("png", "target/screen.png");
		OutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println("png:    " + new java.io.File(file).getAbsolutePath());
	}
}
