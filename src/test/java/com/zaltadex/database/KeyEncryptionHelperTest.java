/*
 * Checks that a track's DRM key is stored encrypted and is read back through Track.getKey.
 * KeyEncryptionHelper is attached to the database helper, and init sets the password in use. rekey
 * changes the stored ciphertext of existing keys while they stay readable. After rekey, going back
 * to the old password with init makes getKey throw IllegalStateException. Each test gets a fresh
 * database in a temporary folder.
 */
package com.zaltadex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.zaltadex.database.dto.Track;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Rental DRM keys are kept encrypted under the rental database key, and follow it on rekey. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyEncryptionHelperTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private LwmMediaOrmLiteDbHelper mHelper;
	private TrackDao mTracks;

	@Before
	public void openDatabase() {
		mHelper = new LwmMediaOrmLiteDbHelper(RuntimeEnvironment.getApplication(), mFolder.getRoot().getPath());
		mTracks = new TrackDao(mHelper);
		// Attached in setup so that each test's init and rekey act on this test's database.
		KeyEncryptionHelper.attach(mHelper);
	}

	@After
	public void closeDatabase() {
		mHelper.close();
	}

	private String storedKey(long trackId) throws Exception {
		// Raw SQL reads the stored column directly, bypassing Track's decryption, so the
		// ciphertext itself can be compared.
		return mHelper.getTrackDao().queryRaw("SELECT `key` FROM track WHERE _id = ?", String.valueOf(trackId))
				.getFirstResult()[0];
	}

	/**
	 * Passes only if getKey throws IllegalStateException. Any other outcome, including a wrong but
	 * returned value, fails the test.
	 */
	private static void assertUnreadable(Track track) {
		try {
			track.getKey();
			fail("key read without the rental database key it was stored under");
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void rekeyCarriesStoredKeysToTheNewPassword() throws Exception {
		KeyEncryptionHelper.init("user-1");
		Track track = new Track();
		track.setSource("LWM");
		track.setSourceId("1:1");
		track.setTitle("Rented");
		track.setPrimaryArtistId("42");
		track.setPrimaryArtistName("The Band");
		track.setAlbumId("7:9");
		track.setAlbumName("First Album");
		track.setKey("0123456ACCA");
		long id = mTracks.insertTrack(track);

		String stored = storedKey(id);
		// The plain key text must not appear anywhere in the stored value.
		assertFalse(stored.contains("0123456ACCA"));
		assertEquals("0123456ACCA", mTracks.fetchTrack(id).getKey());

		KeyEncryptionHelper.rekey("user-2");
		// rekey must rewrite the stored value, and the next line shows the new form still decrypts
		// to the same key.
		assertNotEquals(stored, storedKey(id));
		assertEquals("0123456ACCA", mTracks.fetchTrack(id).getKey());

		// the old password no longer opens the key
		KeyEncryptionHelper.init("user-1");
		assertUnreadable(mTracks.fetchTrack(id));
	}
}
