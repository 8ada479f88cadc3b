/*
 * Tests the ring tones library on tones saved to a file, the phone's media store and the app's
 * database, the way a finished download saves them, with content provider stubs for the media
 * store and contacts registered before the app starts. The app's database lives for the whole JVM,
 * so @Before records the ring tone and artist IDs already present, and @After deletes any others
 * together with their files. Tests open the library from the sliding menu, read its tabs, use each
 * tone's context menu and the pickers, then check the phone's default ring tone and contacts'
 * custom ring tones through the content resolver.
 */
package com.zaltadex.cds.activities.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.zaltadex.catalog.client2.GetRingToneRequest;
import com.zaltadex.catalog.client2.dto.content.RingToneDTO;
import com.zaltadex.cds.AppHarness;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.ContactsActivity;
import com.zaltadex.cds.backwardscompatibility.EnvironmentWrapper;
import com.zaltadex.cds.catalog.CatalogToDBTranslator;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.slidingmenu.NavigationItem;
import com.zaltadex.cds.slidingmenu.SlidingMenuItem;
import com.zaltadex.cds.views.PreviewButton;
import com.zaltadex.database.dto.Artist;
import com.zaltadex.database.dto.Ringtone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.contacts.ContactsProvider;
import stubs.media.MediaStoreProvider;

/**
 * The ring tones library (job 15) on ring tones saved as a download saves them, with the phone's media store and
 * contacts played by the stand-ins of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtonesLibraryTest {

	private LwmMusicStoreApp mApp;
	private Activity mHome;
	/** The ring tones and artists of the player's database (one for the whole JVM) before the test. */
	private final Set<Long> mToneIDs = new HashSet<Long>();
	private final Set<Long> mArtistIDs = new HashSet<Long>();

	@Before
	public void startUp() throws Exception {
		// The providers are registered before startUp, so the app's queries reach them from the
		// start.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		mApp = AppHarness.app();
		mHome = AppHarness.open(AppHarness.startUp());
		for (Ringtone ringtone : mApp.getMusicDatabaseAdapter().getRingtoneDAO().fetchList()) {
			mToneIDs.add(ringtone.getId());
		}
		for (Artist artist : mApp.getMusicDatabaseAdapter().getArtistDAO().fetchList()) {
			mArtistIDs.add(artist.getId());
		}
	}

	/** Takes the ring tones and artists the test saved out of the player's database again, and their files. */
	@After
	public void forgetSavedTones() {
		// The file is deleted by its stored location; the result of delete is not checked.
		for (Ringtone ringtone : mApp.getMusicDatabaseAdapter().getRingtoneDAO().fetchList()) {
			if (!mToneIDs.contains(ringtone.getId())) {
				mApp.getMusicDatabaseAdapter().getRingtoneDAO().deleteRingtone(ringtone.getId());
				new File(ringtone.getFileLocation()).delete();
			}
		}
		for (Artist artist : mApp.getMusicDatabaseAdapter().getArtistDAO().fetchList()) {
			if (!mArtistIDs.contains(artist.getId())) {
				mApp.getMusicDatabaseAdapter().getArtistDAO().deleteArtist(artist.getId());
			}
		}
	}

	/** Saves a catalog ring tone as RingToneDownloadTask does once its file is down. */
	private Ringtone save(String id) throws Exception {
		RingToneDTO tone = GetRingToneRequest.request().config(Configuration.getCatalogConfig()).itemID(id).build().execute();
		// mkdirs makes sure the ringtones directory exists before the first file is written there.
		File dir = EnvironmentWrapper.getExternalStoragePublicDirectory(EnvironmentWrapper.DIRECTORY_RINGTONES);
		dir.mkdirs();
		File file = new File(dir, id + ".mp3");
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[64]);
		out.close();
		// The media URI is set before the ring tone is stored, so the database row carries the URI
		// that menus and the default setting use.
		Ringtone ringtone = CatalogToDBTranslator.translateRingtone(tone, file);
		Uri uri = mApp.insertRingtoneIntoMediaStore(ringtone);
		ringtone.setAndroidMediaURI(uri);
		mApp.getMusicDatabaseMediator().storeRingtone(ringtone);
		// the phone's player can open it
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mApp, uri), new ShadowMediaPlayer.MediaInfo(30000, 0));
		return ringtone;
	}

	/** A contact of the phone with one number. */
	private Uri contact(String name, String number) {
		ContentValues person = new ContentValues();
		person.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		Uri contact = mApp.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, person);
		ContentValues phone = new ContentValues();
		phone.put(ContactsContract.Data.CONTACT_ID, ContentUris.parseId(contact));
		phone.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		phone.put(Phone.NUMBER, number);
		// Returns the URI of the phone number's data row, not the contact's.
		return mApp.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, phone);
	}

	private String customRingtone(String name) {
		// Matches by display name and reads the first matching contact, so with two contacts of
		// one name only the first one inserted is checked.
		Cursor contact = mApp.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts.CUSTOM_RINGTONE }, ContactsContract.Contacts.DISPLAY_NAME + " = ?",
				new String[] { name }, null);
		try {
			// A missing contact fails the test instead of returning null.
			assertTrue(contact.moveToFirst());
			return contact.getString(0);
		} finally {
			contact.close();
		}
	}

	/** The custom ring tone of the contact the number belongs to. */
	private String customRingtone(Uri number) {
		Cursor row = mApp.getContentResolver().query(number, new String[] { ContactsContract.Contacts.CUSTOM_RINGTONE }, null, null, null);
		try {
			assertTrue(row.moveToFirst());
			return row.getString(0);
		} finally {
			row.close();
		}
	}

	/** The library as its sliding menu entry opens it. */
	private RingtonesLibraryTabActivity openLibrary() throws Exception {
		for (SlidingMenuItem item : mApp.getMenuItems()) {
			if (item instanceof NavigationItem && ((NavigationItem) item).getTargetActivity() == RingtonesLibraryTabActivity.class) {
				((NavigationItem) item).startActivity(mHome);
				Intent intent = AppHarness.awaitNextStartedActivity(mHome, 2000);
				RingtonesLibraryTabActivity library = Robolectric.buildActivity(RingtonesLibraryTabActivity.class, intent).setup().get();
				// A short settle lets the library's lists load before the caller reads them.
				AppHarness.settle(200);
				return library;
			}
		}
		throw new AssertionError("no ring tones library in the sliding menu");
	}

	private static List<String> tab(RingtonesLibraryTabActivity library, String tag) throws Exception {
		// Switching the tab and then letting the looper run makes the list show that tab's rows.
		library.getTabHost().setCurrentTabByTag(tag);
		AppHarness.settle(200);
		return AppHarness.visibleTexts(library.findViewById(R.id.ringtoneList));
	}

	private static int position(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built through the adapter, so positions count all rows, not only the ones
			// on screen.
			if (AppHarness.visibleTexts(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row " + text + " in " + AppHarness.visibleTexts(list));
	}

	/** The row showing the text, as the list's adapter builds it. */
	private static View row(Activity activity, int list, String text) {
		ListView view = (ListView) activity.findViewById(list);
		return view.getAdapter().getView(position(view, text), null, view);
	}

	/** Opens the context menu of a ring tone of the list on screen and gives its items. */
	private static List<String> menuOf(Activity activity, String title) throws Exception {
		// The row's edit button opens the tone's menu as a list dialog.
		row(activity, R.id.ringtoneList, title).findViewById(R.id.item_edit_button).performClick();
		AppHarness.settle(200);
		return AppHarness.visibleTexts(((AlertDialog) ShadowDialog.getLatestDialog()).getListView());
	}

	private void clickMenu(int item) throws Exception {
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		int at = position(items, mApp.getString(item));
		items.performItemClick(items.getAdapter().getView(at, null, items), at, at);
		AppHarness.settle(200);
	}

	private static void answerYes() throws Exception {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHarness.settle(200);
	}

	/** Picks the tone in the RingtoneSelectionListActivity the caller started and hands the result back. */
	private static void pick(Activity caller, String title) throws Exception {
		// The caller started the picker for a result, so the intent is taken from Robolectric's
		// record and its activity is built by hand.
		Intent picker = shadowOf(caller).getNextStartedActivityForResult().intent;
		RingtoneSelectionListActivity selection = Robolectric.buildActivity(RingtoneSelectionListActivity.class, picker).setup().get();
		row(selection, R.id.ringtoneList, title).performClick();
		// the checked row's view, reused for another tone, shows that one unchecked
		ListView list = (ListView) selection.findViewById(R.id.ringtoneList);
		int at = position(list, title);
		// The checked row's view is passed as convertView for another position (the first row, or
		// the second when the pick is the first), so at least two tones must be listed.
		View reused = list.getAdapter().getView(at == 0 ? 1 : 0, list.getAdapter().getView(at, null, list), list);
		assertFalse(((RadioButton) reused.findViewById(R.id.item_radio_button)).isChecked());
		selection.findViewById(R.id.confirm_button).performClick();
		assertTrue(selection.isFinishing());
		// The picker's result code and intent are delivered to the caller as onActivityResult
		// would receive them.
		shadowOf(caller).receiveResult(picker, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
		AppHarness.settle(200);
	}

	private Uri defaultRingtone() {
		return RingtoneManager.getActualDefaultRingtoneUri(mApp, RingtoneManager.TYPE_RINGTONE);
	}

	@Test
	public void libraryListsSavedTonesAndSetsTheDefaultAndACallersTone() throws Exception {
		Ringtone sunrise = save("401");
		save("402");
		Ringtone howl = save("403");
		contact("Ann Ash", "5550100123");
		// Two contacts share one name; keeping the second one's number lets the test show that
		// only the picked contact changes.
		Uri otherAnnsNumber = contact("Ann Ash", "5550100789");

		RingtonesLibraryTabActivity library = openLibrary();
		// Songs are listed in the order they were saved.
		assertEquals(Arrays.asList("row: Sunrise Avenue | Ada Lark", "row: Night Drive | The Night Owls", "row: Howl | The Night Owls"),
				tab(library, "Songs"));
		// The Artists tab counts each artist's tones, in the singular for one.
		assertEquals(Arrays.asList("row: Ada Lark | 1 ringtone", "row: The Night Owls | 2 ringtones"), tab(library, "Artists"));
		// Recent lists the tones most recently saved first.
		assertEquals(Arrays.asList("row: Howl | The Night Owls", "row: Night Drive | The Night Owls", "row: Sunrise Avenue | Ada Lark"),
				tab(library, "Recent"));

		// the overview changes the phone's default ring tone through the selection list, shows it and previews it
		library.getTabHost().setCurrentTabByTag("Overview");
		AppHarness.settle(200);
		// No default ring tone yet, so the Overview shows its "none" text.
		assertTrue(AppHarness.visibleTexts(library.getWindow().getDecorView()).contains(mApp.getString(R.string.no_default_ringtone)));
		library.findViewById(R.id.edit_default_tone).performClick();
		pick(library, "Howl");
		assertEquals(howl.getAndroidMediaURI(), defaultRingtone());
		assertTrue(AppHarness.visibleTexts(library.getWindow().getDecorView()).contains("Howl"));
		PreviewButton play = (PreviewButton) library.findViewById(R.id.play_button);
		assertEquals(View.VISIBLE, play.getVisibility());
		// The preview button plays the new default from its media URI.
		assertEquals(howl.getAndroidMediaURI().toString(), play.getPreviewURL());

		// a caller's ring tone, on a contact picked from the phone's contacts
		library.findViewById(R.id.specific_callers_button).performClick();
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, shadowOf(library).getNextStartedActivity()).setup().get();
		AppHarness.settle(500);
		ListView people = (ListView) contacts.findViewById(R.id.list_view);
		int ann = position(people, "Ann Ash");
		// Clicking a contact opens a menu whose select item starts the ring tone picker from the
		// contacts screen.
		people.performItemClick(people.getAdapter().getView(ann, null, people), ann, ann);
		AppHarness.settle(200);
		clickMenu(R.string.select_ringtone);
		pick(contacts, "Sunrise Avenue");
		// The custom ring tone is stored as the media URI in string form.
		assertEquals(sunrise.getAndroidMediaURI().toString(), customRingtone("Ann Ash"));
		assertTrue(AppHarness.visibleTexts(row(contacts, R.id.list_view, "Ann Ash")).contains("Sunrise Avenue"));
		// the other contact of the same name keeps having none
		assertNull(customRingtone(otherAnnsNumber));
	}

	@Test
	public void menuSetsTheDefaultKeepsItAndDeletesOtherTonesWithTheirFilesAndMediaEntries() throws Exception {
		save("401");
		Ringtone night = save("402");
		Ringtone blue = save("404");
		RingtonesLibraryTabActivity library = openLibrary();
		tab(library, "Songs");

		menuOf(library, "Night Drive");
		clickMenu(R.string.menu_ringtone_set_default);
		// Setting the default writes the tone's media URI as the phone's ring tone.
		assertEquals(night.getAndroidMediaURI(), defaultRingtone());
		// the default tone is neither offered as default again nor deleted
		assertEquals(Arrays.asList("row: " + mApp.getString(R.string.menu_ringtone_add_to_caller)), menuOf(library, "Night Drive"));
		// The menu is dismissed so the next menuOf reads a new dialog.
		ShadowDialog.getLatestDialog().dismiss();

		// Blue Cinder, the only tone of its artist
		menuOf(library, "Blue Cinder");
		clickMenu(R.string.menu_ringtone_delete);
		answerYes();
		assertEquals(Arrays.asList("row: Sunrise Avenue | Ada Lark", "row: Night Drive | The Night Owls"),
				AppHarness.visibleTexts(library.findViewById(R.id.ringtoneList)));
		// Deleting a tone removes its file, its database row and its media store entry.
		assertFalse(new File(blue.getFileLocation()).exists());
		assertNull(mApp.getMusicDatabaseAdapter().getRingtoneDAO().getRingtone(blue.getId()));
		Cursor entry = mApp.getContentResolver().query(blue.getAndroidMediaURI(), null, null, null, null);
		assertEquals(0, entry.getCount());
		entry.close();
		// The tone's artist stays listed with a count of one.
		assertEquals(Arrays.asList("row: Ada Lark | 1 ringtone", "row: The Night Owls | 1 ringtone"), tab(library, "Artists"));
	}

	@Test
	public void deletingAnArtistTakesItsTonesOffTheLists() throws Exception {
		save("401");
		save("402");
		save("403");
		RingtonesLibraryTabActivity library = openLibrary();
		tab(library, "Artists");
		// An artist row's menu opens on long click, unlike a tone's edit button.
		row(library, R.id.ringtoneList, "The Night Owls").performLongClick();
		AppHarness.settle(200);
		clickMenu(R.string.cm_player_delete_artist);
		answerYes();
		assertEquals(Arrays.asList("row: Ada Lark | 1 ringtone"), AppHarness.visibleTexts(library.findViewById(R.id.ringtoneList)));
		// Deleting an artist also removes its tones from the Songs tab.
		assertEquals(Arrays.asList("row: Sunrise Avenue | Ada Lark"), tab(library, "Songs"));
	}

	@Test
	public void setForACallerPutsTheToneOnTheContactPickedInThePhonesContacts() throws Exception {
		Ringtone night = save("402");
		Uri annsNumber = contact("Ann Ash", "5550100123");
		Uri otherAnnsNumber = contact("Ann Ash", "5550100789");
		contact("Bo Birch", "5550100456");
		RingtonesLibraryTabActivity library = openLibrary();
		tab(library, "Songs");
		menuOf(library, "Night Drive");
		clickMenu(R.string.menu_ringtone_add_to_caller);

		// the phone's contact picker answers with the number picked
		Intent picker = shadowOf(library).getNextStartedActivityForResult().intent;
		// The phone's own contact picker is asked for a phone number, and its answer is simulated
		// with the chosen number's data URI.
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		assertEquals(Phone.CONTENT_TYPE, picker.getType());
		shadowOf(library).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(annsNumber));
		AppHarness.settle(200);
		// Only the contact that owns the picked number gets the tone; the same-named contact and
		// the third one keep none.
		assertEquals(night.getAndroidMediaURI().toString(), customRingtone("Ann Ash"));
		assertNull(customRingtone(otherAnnsNumber));
		assertNull(customRingtone("Bo Birch"));
	}

	@Test
	public void overviewShowsThePhonesDefaultToneTitledWithoutANameInParentheses() throws Exception {
		ContentValues tone = new ContentValues();
		tone.put(MediaStore.Audio.Media.DATA, "/system/media/audio/ringtones/Default.ogg");
		tone.put(MediaStore.Audio.Media.TITLE, "Default ringtone");
		Uri uri = mApp.getContentResolver().insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, tone);
		// A tone of the internal media store becomes the phone's default, as a system ring tone
		// would be, without being saved through the app.
		Settings.System.putString(mApp.getContentResolver(), Settings.System.RINGTONE, uri.toString());

		RingtonesLibraryTabActivity library = openLibrary();
		library.getTabHost().setCurrentTabByTag("Overview");
		AppHarness.settle(200);
		// The Overview shows that system tone by its media store title.
		assertTrue(AppHarness.visibleTexts(library.getWindow().getDecorView()).contains("Default ringtone"));
	}
}
