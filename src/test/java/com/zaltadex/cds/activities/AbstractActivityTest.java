/*
 * Checks behaviour the app's screens share, using three of them. A screen that needs the store
 * restarts through SplashActivity and carries its own intent. An error posted by a closing screen
 * becomes a toast. A started screen messages the download service on start and on stop. The
 * purchase progress dialog relays its cancel and closes when the purchase finishes. Before each
 * test, binding to the download service is redirected to a Messenger whose main-looper handler
 * records each message's what. Every step that posts work drains the main looper with idle()
 * before asserting.
 */
package com.zaltadex.cds.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.zaltadex.cds.R;
import com.zaltadex.cds.listeners.AbstractBasePurchaseButtonListener;
import com.zaltadex.cds.services.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AbstractActivityTest {

	/** What the screens send to the download service, which here only records it. */
	private final List<Integer> mServiceMessages = new ArrayList<Integer>();

	@Before
	public void setUpDownloadService() {
		Messenger service = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				mServiceMessages.add(msg.what);
			}
		});
		// Any bindService call for DownloadService's component now gets this messenger's binder,
		// so messages from screens land in mServiceMessages. This runs before each test builds its
		// screen.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), DownloadService.class), service.getBinder());
	}

	@Test
	public void screenNeedingTheStoreRestartsThroughTheSplashScreenWhileTheStoreIsNotReady() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChartCollectionListActivity.class);
		intent.putExtra("chart_id", "7");

		// Only create() runs and the store is not ready in this test, so the screen must start the
		// splash screen and finish itself at this point.
		ChartCollectionListActivity activity = Robolectric.buildActivity(ChartCollectionListActivity.class, intent).create().get();

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
		// The relaunch intent travels inside the splash intent and must keep both the target class
		// and its chart_id extra intact.
		Intent relaunch = started.getParcelableExtra(SplashActivity.EXTRA_INTENT_TO_LAUNCH);
		assertEquals(ChartCollectionListActivity.class.getName(), relaunch.getComponent().getClassName());
		assertEquals("7", relaunch.getStringExtra("chart_id"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void errorPostedByAScreenThatClosesIsShownAsToast() {
		// Without an artist id the bio screen posts no_data and finishes.
		ArtistBioActivity activity = Robolectric.buildActivity(ArtistBioActivity.class).create().get();
		// Posted work, such as the toast, only runs once the main looper is drained.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(activity.isFinishing());
		assertEquals(activity.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startedScreenIsRegisteredWithTheDownloadServiceUntilItStops() {
		ActivityController<CustomerCareActivity> controller = Robolectric.buildActivity(CustomerCareActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one message must arrive after setup and idle, and its what must be 101.
		assertEquals(1, mServiceMessages.size());
		assertEquals(101, mServiceMessages.get(0).intValue());

		controller.pause().stop();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the last message is checked after pause and stop, so any other messages sent in
		// between do not fail the test.
		assertEquals(102, mServiceMessages.get(mServiceMessages.size() - 1).intValue());
	}

	@Test
	public void purchaseProgressDialogReportsItsCancelAndClosesWhenThePurchaseFinishes() {
		CustomerCareActivity activity = Robolectric.buildActivity(CustomerCareActivity.class).setup().get();
		final List<Message> cancels = new ArrayList<Message>();
		Messenger cancelMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The message is copied with Message.obtain(msg) because Android recycles the
				// original once handleMessage returns.
				cancels.add(Message.obtain(msg));
			}
		});

		Message progress = Message.obtain();
		progress.what = AbstractBasePurchaseButtonListener.PURCHASE_PROGRESS;
		// replyTo is the messenger the dialog's cancel must reach; the test counts exactly one
		// message there after dialog.cancel().
		progress.replyTo = cancelMessenger;
		activity.mLoadingHandler.sendMessage(progress);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());

		dialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, cancels.size());

		// This second progress message has no replyTo. The test only checks that PURCHASE_FINISHED
		// then dismisses the dialog it shows.
		activity.mLoadingHandler.sendEmptyMessage(AbstractBasePurchaseButtonListener.PURCHASE_PROGRESS);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog second = ShadowDialog.getLatestDialog();
		assertTrue(second.isShowing());
		activity.mLoadingHandler.sendEmptyMessage(AbstractBasePurchaseButtonListener.PURCHASE_FINISHED);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(second.isShowing());
	}
}
