/*
 * Drives the ringback tone library, opened from the app's sliding menu, against the storefront
 * stub shared through AppHarness, as that stub's default msisdn. subscriberWith gives a ringback
 * subscription, starts the app, then buys the tones through the app's PurchaseAction, with paid
 * switched on only while those purchases run. Tests then read the Overview and Songs tabs, change
 * rules through each tone's context menu or the pickers, and check that the Overview or a fresh
 * screen reads the changes back. The wait helpers let the looper run in steps of up to 100 rounds;
 * @After switches paid off and forgets the user.
 */
package com.zaltadex.cds.activities.ringback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltadex.android.storefront.client.payment.PurchaseAction;
import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.cds.AppHarness;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.ContactsActivity;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.slidingmenu.NavigationItem;
import com.zaltadex.cds.slidingmenu.SlidingMenuItem;
import com.zaltadex.store.storefront.dto.user.Subscription.SubscriptionType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import stubs.contacts.ContactsProvider;

/**
 * The ringback tones library (job 16) through the storefront stand-in: a subscription given and tones bought by
 * the test's own calls, all forgotten after.
 */
@RunWith(RobolectricTestRunner.class)
public class RingbackLibraryTest {

	/**
	 * Catalog item IDs of two ringback tones, which the Songs tab is expected to list as Night
	 * Drive and Blue Cinder.
	 */
	private static final String NIGHT_DRIVE = "11906545809212505";
	private static final String BLUE_CINDER = "11906545809212507";

	private LwmMusicStoreApp mApp;
	private String mMsisdn;
	/**
	 * The first screen after startUp; it starts the library's menu entry and provides the user's
	 * credentials.
	 */
	private Activity mHome;

	@Before
	public void setUp() throws Exception {
		mApp = AppHarness.app();
		mMsisdn = AppHarness.sStorefront.getDefaultMsisdn();
	}

	@After
	public void forgetTheUser() {
		// Paid is switched off before the user is forgotten, so the next test starts unpaid.
		AppHarness.sStorefront.setPaid(false);
		AppHarness.sStorefront.forgetUser(mMsisdn);
	}

	private void startUp() throws Exception {
		mHome = AppHarness.open(AppHarness.startUp());
	}

	/** A subscriber who bought the tones through the app's purchase client, paid by the test's own switch. */
	private void subscriberWith(String... tones) throws Exception {
		// The subscription is given before startUp so the app sees a subscriber from the start.
		AppHarness.sStorefront.giveSubscription(mMsisdn, SubscriptionType.RINGBACK);
		startUp();
		PurchaseAction purchase = new PurchaseAction(Configuration.getStorefrontConfig(), Configuration.getHttpClient());
		// Paid only while the tones are bought; the finally block turns it off even when a
		// purchase throws, so later actions in the test meet the unpaid answer.
		AppHarness.sStorefront.setPaid(true);
		try {
			for (String tone : tones) {
				// Each tone is bought as a ringback tone at 0.99 USD, with the credentials of the
				// user signed in on the first screen.
				purchase.requestPurchase(tone, ContentItemType.RINGBACK_TONE.getTypeString(), "1", null, null, new BigDecimal("0.99"),
						"USD", mApp.getAuthenticationStrategy().getUserCredentials(mHome), new HashMap<String, String>());
			}
		} finally {
			AppHarness.sStorefront.setPaid(false);
		}
	}

	/** The library as its sliding menu entry opens it. */
	private MyRingbackTabActivity openLibrary() throws Exception {
		for (SlidingMenuItem item : mApp.getMenuItems()) {
			// The entry is found by its target activity, so the test opens the library the same
			// way the menu does; it fails if no entry targets it.
			if (item instanceof NavigationItem && ((NavigationItem) item).getTargetActivity() == MyRingbackTabActivity.class) {
				((NavigationItem) item).startActivity(mHome);
				// The menu entry only starts an intent; Robolectric records it, and the activity
				// is built from that intent.
				Intent intent = AppHarness.awaitNextStartedActivity(mHome, 2000);
				return Robolectric.buildActivity(MyRingbackTabActivity.class, intent).setup().get();
			}
		}
		throw new AssertionError("no ringback library in the sliding menu");
	}

	/** Lets the app's requests run until the view shows the text (or a list row holding it). */
	private static List<String> waitFor(View view, String text) throws Exception {
		// Up to 100 rounds of 100 ms; the texts are returned even when the text never appeared, so
		// the caller's assertion shows what was there instead.
		for (int i = 0; i < 100 && !AppHarness.visibleTexts(view).toString().contains(text); i++) {
			AppHarness.settle(100);
		}
		return AppHarness.visibleTexts(view);
	}

	/** Lets the subscription check run until the subscriber's tabs are there, and shows the tab. */
	private static void showTab(MyRingbackTabActivity library, String tag) throws Exception {
		// Fewer than two tabs means the subscription check has not yet added the subscriber's
		// tabs; after 100 rounds the tab is selected anyway.
		for (int i = 0; i < 100 && library.getTabHost().getTabWidget().getTabCount() < 2; i++) {
			AppHarness.settle(100);
		}
		library.getTabHost().setCurrentTabByTag(tag);
		AppHarness.settle(200);
	}

	/** The Overview's default rule, after-hours rule and shuffle list, as shown once the storefront has answered. */
	private static List<String> overview(MyRingbackTabActivity library) throws Exception {
		// Selecting Songs first makes selecting Overview a real tab change, even when Overview is
		// already the current tab.
		showTab(library, "Songs");
		showTab(library, "Overview");
		List<String> shown = null;
		// Polls for up to 100 rounds and returns the last reading, whether or not the condition
		// was met.
		for (int i = 0; i < 100; i++) {
			shown = Arrays.asList(((TextView) library.findViewById(R.id.default_playrule_title)).getText().toString(),
					((TextView) library.findViewById(R.id.after_hours_title)).getText().toString(),
					((TextView) library.findViewById(R.id.shuffle_list_count_textview)).getText().toString());
			// until the rules have replaced the layout's texts and the shuffle list has hidden the progress
			if (!shown.get(0).equals(library.getString(R.string.no_default_ringback))
					&& !shown.get(1).equals(library.getString(R.string.no_afterhours_default_ringback))
					&& library.findViewById(R.id.loading_progress).getVisibility() != View.VISIBLE) {
				break;
			}
			AppHarness.settle(100);
		}
		return shown;
	}

	private static ListView songs(MyRingbackTabActivity library) throws Exception {
		showTab(library, "Songs");
		// The looper runs before each look because the tab fills its list asynchronously; an empty
		// list after 100 rounds fails the test.
		for (int i = 0; i < 100; i++) {
			AppHarness.settle(100);
			ListView songs = (ListView) library.findViewById(R.id.child_list);
			if (songs != null && songs.getAdapter() != null && songs.getAdapter().getCount() > 0) {
				return songs;
			}
		}
		throw new AssertionError("the Songs tab lists nothing");
	}

	private static int position(ListView list, String text) {
		// The rows are built through the adapter, so every row counts, not only the ones on
		// screen; a missing text fails with the visible rows in the message.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (AppHarness.visibleTexts(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row " + text + " in " + AppHarness.visibleTexts(list));
	}

	private static View row(ListView list, String text) {
		return list.getAdapter().getView(position(list, text), null, list);
	}

	/** Opens the context menu of a tone of the Songs tab and gives its items. */
	private static List<String> menuOf(ListView songs, String title) throws Exception {
		// The row's edit button opens the tone's menu as an AlertDialog list, which is read as the
		// latest dialog.
		row(songs, title).findViewById(R.id.list_item_editbtn).performClick();
		AppHarness.settle(200);
		return AppHarness.visibleTexts(((AlertDialog) ShadowDialog.getLatestDialog()).getListView());
	}

	private static void clickMenu(String text) throws Exception {
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		int at = position(items, text);
		// The item is clicked with its adapter view and with the same value as position and ID.
		items.performItemClick(items.getAdapter().getView(at, null, items), at, at);
		AppHarness.settle(1000);
	}

	private static void answerYes() throws Exception {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The longer settle leaves time for the storefront round trip that the confirmed action
		// starts.
		AppHarness.settle(1000);
	}

	@Test
	public void subscriberSetsRulesFromTheSongsTabAndTheOverviewShowsThem() throws Exception {
		subscriberWith(NIGHT_DRIVE, BLUE_CINDER);
		MyRingbackTabActivity library = openLibrary();
		String notSet = mApp.getString(R.string.ringbacktone_not_set);
		// With no rules yet, both rule titles show "not set" and the shuffle list counts 0.
		assertEquals(Arrays.asList(notSet, notSet, mApp.getString(R.string.shuffle_selection, 0)), overview(library));

		ListView songs = songs(library);
		// The Songs tab is expected to list the tones in the order they were bought.
		assertEquals(2, songs.getAdapter().getCount());
		assertTrue(AppHarness.visibleTexts(songs).get(0).startsWith("row: Night Drive | The Night Owls | "));
		assertTrue(AppHarness.visibleTexts(songs).get(1).startsWith("row: Blue Cinder | Milo Reyes | "));
		// The default rule, the after-hours rule and a shuffle entry are each set through a tone's
		// context menu.
		menuOf(songs, "Night Drive");
		clickMenu(mApp.getString(R.string.rbt_popup_set_default));
		menuOf(songs, "Blue Cinder");
		clickMenu(mApp.getString(R.string.rbt_popup_set_after_hours));
		menuOf(songs, "Blue Cinder");
		clickMenu(mApp.getString(R.string.rbt_popup_add_to_shuffle));

		// The Overview then shows each rule's tone title and a shuffle count of 1.
		assertEquals(Arrays.asList("Night Drive", "Blue Cinder", mApp.getString(R.string.shuffle_selection, 1)), overview(library));
	}

	@Test
	public void withoutSubscriptionTheLibraryOffersTheSubscriptions() throws Exception {
		startUp();
		MyRingbackTabActivity library = openLibrary();
		List<String> texts = waitFor(library.getWindow().getDecorView(), "Forty ringback tones a year");
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList(mApp.getString(R.string.rbt_library_subscription_required),
				"row: Five ringback tones each month | $1.99", "row: Forty ringback tones a year | $14.99")));
		assertEquals(View.GONE, library.findViewById(R.id.ringback_tabs).getVisibility());
		assertEquals(View.VISIBLE, library.findViewById(R.id.ringback_library_not_available_view).getVisibility());
		assertEquals(0, library.getTabHost().getTabWidget().getTabCount());
	}

	@Test
	public void overviewPickersReplaceTheDefaultRuleAndFillTheShuffleList() throws Exception {
		subscriberWith(NIGHT_DRIVE, BLUE_CINDER);
		MyRingbackTabActivity library = openLibrary();
		overview(library);

		// the default rule, twice: the second choice replaces the first
		for (String tone : new String[] { "Night Drive", "Blue Cinder" }) {
			library.findViewById(R.id.edit_defaulttone).performClick();
			// The pick screen is built from the intent the library recorded when the edit button
			// was clicked.
			SelectRingBackActivity select = Robolectric.buildActivity(SelectRingBackActivity.class,
					shadowOf(library).getNextStartedActivity()).setup().get();
			ListView tones = (ListView) select.findViewById(R.id.list_view);
			waitFor(tones, "row: " + tone);
			row(tones, tone).performClick();
			// Confirm must send the choice and finish the picker before the Overview is read
			// again.
			select.findViewById(R.id.confirm).performClick();
			AppHarness.settle(1000);
			assertTrue(select.isFinishing());
			assertEquals(tone, overview(library).get(0));
		}

		// the shuffle list offers the tones not in it yet
		library.findViewById(R.id.shuffle_edit_button).performClick();
		SelectShuffleListActivity shuffle = Robolectric.buildActivity(SelectShuffleListActivity.class,
				shadowOf(library).getNextStartedActivity()).setup().get();
		AppHarness.settle(500);
		// The shuffle screen's bottom button opens the same tone picker, here used to add a tone.
		shuffle.findViewById(R.id.buttombutton).performClick();
		SelectRingBackActivity add = Robolectric.buildActivity(SelectRingBackActivity.class, shadowOf(shuffle).getNextStartedActivity())
				.setup().get();
		ListView candidates = (ListView) add.findViewById(R.id.list_view);
		waitFor(candidates, "row: Night Drive");
		row(candidates, "Night Drive").performClick();
		add.findViewById(R.id.yes).performClick();
		AppHarness.settle(1000);
		// A successful add shows a success dialog; answering it finishes the picker.
		assertEquals(mApp.getString(R.string.rbts_added_success_title), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
		answerYes();
		assertTrue(add.isFinishing());
		assertEquals(mApp.getString(R.string.shuffle_selection, 1), overview(library).get(2));
	}

	@Test
	public void callersToneAutoRenewAndDeleteAreSentAndReadBack() throws Exception {
		// One contact with one phone number, so the contacts screen has a row to give a tone to.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		ContentValues ann = new ContentValues();
		ann.put(ContactsContract.Contacts.DISPLAY_NAME, "Ann Ash");
		Uri contact = mApp.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, ann);
		ContentValues number = new ContentValues();
		number.put(ContactsContract.Data.CONTACT_ID, ContentUris.parseId(contact));
		number.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		number.put(Phone.NUMBER, "5550100123");
		mApp.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, number);
		subscriberWith(NIGHT_DRIVE, BLUE_CINDER);
		MyRingbackTabActivity library = openLibrary();
		ListView songs = songs(library);

		// a caller's tone
		menuOf(songs, "Night Drive");
		// Giving a tone to a caller opens ContactsActivity from the library.
		clickMenu(mApp.getString(R.string.rbt_popup_add_to_caller));
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, shadowOf(library).getNextStartedActivity())
				.setup().get();
		ListView people = (ListView) contacts.findViewById(R.id.list_view);
		waitFor(contacts.getWindow().getDecorView(), "Ann Ash");
		row(people, "Ann Ash").performClick();
		answerYes();
		// After the confirmation, the contact's row shows the tone as "artist - title".
		assertTrue(AppHarness.visibleTexts(row(people, "Ann Ash")).contains("The Night Owls - Night Drive"));
		// read back: the callers as the Overview's specific callers button lists them
		overview(library);
		library.findViewById(R.id.specific_callers_button).performClick();
		contacts = Robolectric.buildActivity(ContactsActivity.class, shadowOf(library).getNextStartedActivity()).setup().get();
		waitFor(contacts.getWindow().getDecorView(), "Ann Ash");
		assertTrue(AppHarness.visibleTexts(row((ListView) contacts.findViewById(R.id.list_view), "Ann Ash"))
				.contains("The Night Owls - Night Drive"));

		// auto-renew off, then the tone deleted
		songs = songs(library);
		clickMenuOf(songs, "Night Drive", R.string.rbt_popup_turn_autorenew_off);
		List<String> menu = menuOf(songs, "Night Drive");
		// With auto-renew off, the menu offers to turn it back on.
		assertTrue(menu.toString(), menu.contains("row: " + mApp.getString(R.string.rbt_popup_turn_autorenew_on)));
		clickMenu(mApp.getString(R.string.rbt_popup_delete_tone));
		answerYes();
		// The deleted row leaves the adapter at once, leaving Blue Cinder first.
		assertEquals(1, songs.getAdapter().getCount());
		assertEquals(0, position(songs, "Blue Cinder"));
		// Reloading the tab and waiting again shows that the deletion also holds on the
		// storefront's side.
		songs = songs(library);
		AppHarness.settle(1000);
		assertEquals(1, songs.getAdapter().getCount());
		assertEquals(0, position(songs, "Blue Cinder"));
	}

	private void clickMenuOf(ListView songs, String title, int item) throws Exception {
		menuOf(songs, title);
		clickMenu(mApp.getString(item));
	}

	@Test
	public void renewingAnExpiredToneAnswersUnpaid() throws Exception {
		subscriberWith(NIGHT_DRIVE);
		// The tone's ID is parsed to a long because that is how expireRingback identifies it.
		AppHarness.sStorefront.expireRingback(mMsisdn, Long.parseLong(NIGHT_DRIVE));
		MyRingbackTabActivity library = openLibrary();
		ListView songs = songs(library);
		// The renew item's label carries the tone's price, formatted the way the app formats
		// prices.
		String renew = mApp.getString(R.string.rbt_popup_renew_tone, Configuration.formatPriceString(new BigDecimal("0.99")));
		// an expired tone is only renewed or deleted
		assertEquals(Arrays.asList("row: " + renew, "row: " + mApp.getString(R.string.rbt_popup_delete_tone)), menuOf(songs, "Night Drive"));
		clickMenu(renew);
		// The confirmation dialog is kept so the dialog that follows can be shown to be a new one.
		AlertDialog confirmation = (AlertDialog) ShadowDialog.getLatestDialog();
		answerYes();
		AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(error);
		// An unpaid renewal must replace the confirmation with an error dialog.
		assertFalse(error == confirmation);
		assertEquals(mApp.getString(R.string.dialog_error_title), shadowOf(error).getTitle());
		error.dismiss();
		// still expired
		assertEquals(Arrays.asList("row: " + renew, "row: " + mApp.getString(R.string.rbt_popup_delete_tone)), menuOf(songs, "Night Drive"));
	}
}
