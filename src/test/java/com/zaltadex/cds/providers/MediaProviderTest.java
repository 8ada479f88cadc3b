/*
 * Exercises MediaProvider through the app's ContentResolver on its music and app tables: insert,
 * update, query and delete, plus refusal of an unknown path. It then opens ApkManager on app rows.
 * A row for an installed package must launch the app's splash screen, and a row pointing at a
 * stored archive file must start the package installer on that file.
 */
package com.zaltadex.cds.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.zaltadex.cds.providers.MediaProvider.AppsColumns;
import com.zaltadex.cds.providers.MediaProvider.MusicColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class MediaProviderTest {

	private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

	/** The provider's authority is its package's, as the manifest declares it. */
	private final String mAuthority = RuntimeEnvironment.getApplication().getPackageName() + ".MediaProvider";

	/**
	 * The two table paths are /music and /app. Another path, such as /games below, is refused.
	 */
	private final Uri mMusic = Uri.parse("content://" + mAuthority + "/music");

	private final Uri mApps = Uri.parse("content://" + mAuthority + "/app");

	@Test
	public void rowsOfBothTablesAreInsertedQueriedUpdatedAndDeletedThroughTheResolver() {
		ContentValues song = new ContentValues();
		song.put(MusicColumns.TITLE, "Night Drive");
		song.put(MusicColumns.ARTIST, "The Night Owls");
		// insert returns the table URI with the new row's id appended, the same URI that
		// withAppendedId builds.
		Uri songUri = mResolver.insert(mMusic, song);
		long songId = ContentUris.parseId(songUri);
		assertEquals(ContentUris.withAppendedId(mMusic, songId), songUri);
		ContentValues game = new ContentValues();
		game.put(AppsColumns.TITLE, "Space Race");
		game.put(AppsColumns.PACKAGE_NAME, "com.example.race");
		long gameId = ContentUris.parseId(mResolver.insert(mApps, game));

		ContentValues renamed = new ContentValues();
		renamed.put(MusicColumns.TITLE, "Night Drive (Live)");
		// The update matches by id and must report exactly one row changed.
		assertEquals(1, mResolver.update(mMusic, renamed, MusicColumns.ID + " = ?", new String[] { Long.toString(songId) }));
		// With no selection or order, the first row is read, and the test expects it to be the
		// renamed song.
		Cursor c = mResolver.query(mMusic, new String[] { MusicColumns.TITLE, MusicColumns.ARTIST }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("Night Drive (Live)", c.getString(0));
		assertEquals("The Night Owls", c.getString(1));
		c.close();
		c = mResolver.query(mApps, new String[] { AppsColumns.PACKAGE_NAME }, AppsColumns.ID + " = ?",
				new String[] { Long.toString(gameId) }, null);
		assertTrue(c.moveToFirst());
		assertEquals("com.example.race", c.getString(0));
		c.close();

		// A null selection deletes every row of the apps table. A count of 1 followed by an empty
		// query shows the one game was the only row.
		assertEquals(1, mResolver.delete(mApps, null, null));
		c = mResolver.query(mApps, null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
		try {
			// A path the provider does not match makes the query throw IllegalArgumentException.
			mResolver.query(Uri.parse("content://" + mAuthority + "/games"), null, null, null, null);
			fail();
		} catch (IllegalArgumentException e) {
			// refused as the provider does
		}
	}

	@Test
	public void apkManagerLaunchesAnInstalledPackageAndHandsAStoredArchiveToTheInstaller() throws Exception {
		String app = RuntimeEnvironment.getApplication().getPackageName();
		ContentValues installed = new ContentValues();
		// The row names this app's own package, which Robolectric's package manager knows as
		// installed.
		installed.put(AppsColumns.PACKAGE_NAME, app);
		installed.put(AppsColumns.DATA, "/sdcard/games/store.apk");
		Uri installedRow = mResolver.insert(mApps, installed);

		ApkManager launcher = Robolectric.buildActivity(ApkManager.class, new Intent(Intent.ACTION_VIEW, installedRow)).create().get();
		// Only create() is run, so ApkManager must start its activity during onCreate for one to
		// be recorded here.
		Intent launch = shadowOf(launcher).getNextStartedActivity();
		assertEquals("com.zaltadex.cds.activities.SplashActivity", launch.getComponent().getClassName());

		// a package archive stored on the card: the app's own resource apk is one
		java.util.Properties build = new java.util.Properties();
		// Robolectric's test_config.properties gives the path of the app's built resource apk,
		// which serves as a real package archive to copy.
		build.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
		File archive = File.createTempFile("game", ".apk");
		Files.copy(Paths.get(build.getProperty("android_resource_apk")), archive.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		ContentValues stored = new ContentValues();
		// This package is not installed, so ApkManager must pass the stored file to the installer.
		stored.put(AppsColumns.PACKAGE_NAME, "com.example.race");
		stored.put(AppsColumns.DATA, archive.getPath());
		Uri storedRow = mResolver.insert(mApps, stored);

		ApkManager installer = Robolectric.buildActivity(ApkManager.class, new Intent(Intent.ACTION_VIEW, storedRow)).create().get();
		Intent install = shadowOf(installer).getNextStartedActivity();
		// The installer intent is ACTION_VIEW, with the package-archive MIME type and a file URI
		// pointing at the copy.
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(archive), install.getData());
	}
}
