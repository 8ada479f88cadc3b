/*
 * Builds and runs the settings screen. setUpViews fills mSettings with labelled Runnable actions,
 * each added only when its Configuration flag allows it, and binds that list to a ListView through
 * SettingsAdapter. Most actions share the tapProcessingDisabled flag: a tap sets it, and a dialog
 * dismiss or cancel, a failed launch, or onResume clears it. The sync action runs database work on
 * a SyncThread and posts to a DismissDialogHandler to close its progress dialog. Clear cache sends
 * a message through mService, and handleMessage deletes download records by status when
 * DOWNLOAD_DATA_CLEARED arrives.
 */
package com.zaltadex.cds.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.adapters.SettingsAdapter;
import com.zaltadex.cds.adapters.SettingsListItem;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.data.DownloadRecord;
import com.zaltadex.cds.helpers.Dialogs;
import com.zaltadex.cds.helpers.Terms;
import com.zaltadex.database.LwmDatabaseAdapter;
import com.zaltadex.store.storefront.dto.user.Subscription;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import com.zaltadex.cds.helpers.Constants;

public class SettingsActivity extends AbstractActivity {
    /**
     * Log tag for every warning and error written by this activity and its nested classes.
     */
    private static final String sTag = SettingsActivity.class.getSimpleName();
    
    private ListView mSettingsItemsList;
    /**
     * The adapter keeps a reference to this same list, so entries added or renamed here show up
     * only after notifyDataSetChanged.
     */
    private final List<SettingsListItem> mSettings = new ArrayList<SettingsListItem>();
    private SettingsAdapter mAdapter;
    /**
     * Assigned in setUpViews before initSettingsList runs, because setupWiFiOnlyDownloadItem, the
     * item Runnables and SyncThread all read it.
     */
    private LwmMusicStoreApp mApplication;
    /**
     * Replaced by a new dialog on each sync tap; the thread's handler dismisses the instance
     * captured at that tap.
     */
    protected ProgressDialog mPgrDialog = null;
    protected boolean mBound = false;
    /**
     * Message code SyncThread sends on failure; DismissDialogHandler does not read msg.what, so an
     * error closes the dialog just as success does.
     */
    private static final int ERROR = 1;
    /**
     * Recreated for each sync tap so that it wraps the dialog shown by that tap.
     */
    private DismissDialogHandler mHandler;
  //This code handles the reentrancy problem for the taps on settings menu items. If one is in progress, block all others
    private Boolean tapProcessingDisabled = false;
    
    /**
     * Callback with one method for each answer to a prompt: accepted() or declined().
     */
    public interface IDisableWirlessDownloadResponder { 
        void accepted();
        void declined();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {		
        super.onCreate(savedInstanceState);

        // The bar takes its colour from R.color.action_bar_settings, and its title is the settings
        // string.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_settings)));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.settings);
    }    
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Activities started by a tap never clear the flag, so returning to this screen must
    	// unlock the items again.
    	tapProcessingDisabled = false;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean displayMenu = super.onPrepareOptionsMenu(menu);
        // The settings entry is disabled because the user is already on the settings screen.
        disableMenuItem(menu, R.id.settings_menu_item);
        return displayMenu;
    }
    
    @Override
    protected void displayView() {
        // We do not need to do anything here because we are by definition in the settings activity. 
    }

    /**
     * The call order sets the display order. Clearing first keeps a second setUpViews from adding
     * duplicate items.
     */
    private void initSettingsList() {
        mSettings.clear();
        setupAboutItem();
        setupHelpItem();
        setupTermsItem();
        setupAccessWiFiSettingsItem();
        setupWiFiOnlyDownloadItem();
        setupSyncLibraryItem();
        setupRedownloadItem();
        setupClearCacheItem();
        setupRentalSubscriptionItem();
        setupSubscriptionItem();
        setupMetroItems();
        setupLaunchLanguageSettingsItem();
        setupSendFeedbackItem();
    }    
    
    private void setupAboutItem() {
        mSettings.add(new SettingsListItem(getString(R.string.about), new Runnable() {
            @Override
            public void run() {
              // Checking and setting the flag before the dialog opens makes a second tap do
              // nothing until onDismiss resets it.
              if(!tapProcessingDisabled){
                tapProcessingDisabled = true;
                Dialogs.createAboutDialog(SettingsActivity.this, new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                      tapProcessingDisabled = false;
                    }
                }).show();
              }
            };
        }));
    }
    
    private void setupHelpItem() {
        mSettings.add(new SettingsListItem(getString(R.string.help_menu), new Runnable() {
            @Override
            public void run() {
            	if(!tapProcessingDisabled){
            		tapProcessingDisabled = true;
            		Intent intent = new Intent(SettingsActivity.this, HelpActivity.class);
            		// With CLEAR_TOP, if HelpActivity is already in the task, the activities above
            		// it are finished and that instance is reused rather than a second copy being
            		// stacked.
            		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		startActivity(intent);
            	}
            };
        }));
    }
    
    private void setupTermsItem() {
        mSettings.add(new SettingsListItem(getString(R.string.terms_title), new Runnable() {
            @Override
            public void run() {
                if (!tapProcessingDisabled) {
                    tapProcessingDisabled = true;
                    // Terms.showTerms receives the dismiss listener, so the flag is released when
                    // the terms dialog closes.
                    Terms.showTerms(SettingsActivity.this, new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            tapProcessingDisabled = false;
                        }
                    });
                }
            }
        }));
    }
    
    private void setupAccessWiFiSettingsItem() {
        // The item is added only if the credential strategy does not require the mobile network
        // and the Wi-Fi settings option is enabled in Configuration.
        if (!getLwmApplication().getUserCredentialStrategy().requiresMobileNetwork() && Configuration.isAccessWifiSettingsEnabled()) {
            mSettings.add(new SettingsListItem(getString(R.string.access_wifi_settings), new Runnable() {
                @Override
                public void run() {
                    if (!tapProcessingDisabled) {
                        tapProcessingDisabled = true;
                        // No callback follows this system screen, so the flag stays set until
                        // onResume clears it.
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                }
            }));
        }
    }
    
    private void setupWiFiOnlyDownloadItem() {
        if (Configuration.isWifiDownloadOnlyOptionEnabled()) {
            final String downloadText = getString(R.string.enable_download_through_wifi);
            // A private preferences file with one boolean key, "download_through_wifi", which
            // defaults to false when absent.
            final SharedPreferences sharedPreferences = mApplication.getSharedPreferences(
                    "pref_download_through_wifi",
                    Context.MODE_PRIVATE);
            // Read once while the list is built, and used only for the item's initial switch
            // state.
            final boolean wifiDownlaod = sharedPreferences.getBoolean("download_through_wifi", false);
            // This Runnable does not check tapProcessingDisabled, so it toggles even while another
            // action holds the flag.
            mSettings.add(new SettingsListItem(downloadText, new Runnable() {
                @Override
                public void run() {

                    SharedPreferences.Editor editor = sharedPreferences.edit(); 
                    // The stored value is read again on each tap and inverted. Example: stored
                    // false, the first tap writes true and the second tap writes false, whatever
                    // the captured wifiDownlaod is.
                    editor.putBoolean("download_through_wifi",
                      !sharedPreferences.getBoolean("download_through_wifi", false));
                    // commit writes synchronously before returning, so the next tap reads the new
                    // value.
                    editor.commit();
                }
            }, wifiDownlaod));
        }
    }
    
    private void setupSyncLibraryItem() {
        mSettings.add(new SettingsListItem(getString(R.string.sync), new Runnable() {
            @Override
            public void run() {
                if(!tapProcessingDisabled){
                    tapProcessingDisabled = true;
                    // A new thread is created on every tap because a Thread object can be started
                    // only once.
                    final SyncThread syncThread = new SyncThread();
                    final LwmDatabaseAdapter db = LwmDatabaseAdapter.getInstance(SettingsActivity.this);
                    mPgrDialog = new ProgressDialog(SettingsActivity.this);
                    // The handler has no explicit Looper, so it binds to the current thread's
                    // Looper, and its dismiss runs on that thread rather than on SyncThread.
                    mHandler = new DismissDialogHandler(mPgrDialog);
                    mPgrDialog.setIndeterminate(true);
                    // Because the dialog cannot be cancelled, only the handler's dismiss, and
                    // through it the listener below, releases the flag.
                    mPgrDialog.setCancelable(false);
                    mPgrDialog.setMessage(getString(R.string.sync_in_progress));
                    mPgrDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                        @Override
                        public void onDismiss(final DialogInterface dialog) {
                            tapProcessingDisabled = false;
                        }
                    });
                    mPgrDialog.show();
                    // Must precede start(); otherwise run() calls sync on a null adapter, and the
                    // exception path only logs and dismisses.
                    syncThread.setDbAdapter(db);                    
                    syncThread.start();
                }
            }
        }));
    }
    
    private void setupRedownloadItem() {
        if (Configuration.isRedownloadEnabled()) {
            mSettings.add(new SettingsListItem(getString(R.string.redownload_content), new Runnable() {
                @Override
                public void run() {
                  if(!tapProcessingDisabled){
                    tapProcessingDisabled = true;
                    Intent intent = new Intent(SettingsActivity.this, RedownloadActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                  }
                }
            }));
        }
    }

    private void setupClearCacheItem() {
        mSettings.add(new SettingsListItem(getString(R.string.clear_cache_menu), new Runnable() {
            @Override
            public void run() {
              if(!tapProcessingDisabled){
                tapProcessingDisabled = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                // All three exits clear the flag: back-cancel, confirm and the cancel button.
                // Confirm also sends the clear request, and records are removed later, when the
                // service replies.
                builder.setMessage(R.string.dialog_clear_data_confirmation_title)
                    .setCancelable(true)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            tapProcessingDisabled = false;
                        }
                    })
                    .setPositiveButton(R.string.dialog_clear_confirm,
                        new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int id) {
                            clearData();
                            // The flag is released right after the message is sent, without
                            // waiting for the service's reply.
                            tapProcessingDisabled = false;
                        }
                    })
                    .setNegativeButton(R.string.dialog_clear_cancel,
                        new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int id) {
                          tapProcessingDisabled = false;
                        }
                    }).show();
              }
            }
        }));
    }

    
    private void setupRentalSubscriptionItem() {
        // Uses the same subscription_status label as the subscription item, but opens a RENTAL
        // subscription dialog instead of an activity.
        if(Configuration.isRentalModeEnabled()){
            mSettings.add(new SettingsListItem(getString(R.string.subscription_status), new Runnable() {
                @Override
                public void run() {
                  if(!tapProcessingDisabled){
                	  tapProcessingDisabled = true;
	                  Dialogs.createSubscriptionDialog(SettingsActivity.this, mApplication,
	                          Subscription.SubscriptionType.RENTAL, new DialogInterface.OnDismissListener() {
	                      public void onDismiss(DialogInterface dialog) {
	                    	  tapProcessingDisabled = false;	                    	  
	                      }
	                  }).show();
                  }
                }
            }));
        }
    }
    
    private void setupSubscriptionItem() {
        if (Configuration.isUnsubscribeEnabled()) {
            // Both this method and setupMetroItems can add a subscription-status entry. The second
            // is added only when unsubscribe is off, so at most one of the two appears.
            mSettings.add(new SettingsListItem(getString(R.string.subscription_status), new Runnable() {
                @Override
                public void run() {
                    if (!tapProcessingDisabled) {
                        tapProcessingDisabled = true;
                        Intent intent = new Intent(SettingsActivity.this, SubscriptionStatusListActivity.class);
                        startActivity(intent);
                    }
                }
            }));
        }
    }
    
    private void setupMetroItems() {
        // These entries appear only when Configuration reports storefront ID 112.
        if (Configuration.getStorefrontID() == 112) {
            if (!Configuration.isUnsubscribeEnabled()) {
                mSettings.add(new SettingsListItem(getString(R.string.subscription_status), new Runnable() {
                    @Override
                    public void run() {
                        if (!tapProcessingDisabled) {
                            tapProcessingDisabled = true;
                            Intent intent = new Intent(SettingsActivity.this, SubscriptionStatusListActivity.class);
                            startActivity(intent);
                        }
                    }
                }));
            }
            mSettings.add(new SettingsListItem(getString(R.string.fund_status), new Runnable() {
                @Override
                public void run() {
                    if(!tapProcessingDisabled){
                        tapProcessingDisabled = true;
                        final Intent intent = new Intent();
                        // The target is named by a class-name string inside this package, so the
                        // launch is resolved at run time, not checked at compile time.
                        intent.setComponent(new ComponentName(getPackageName(),
                        		"com.zaltadex.cds.activities.FundsStatusActivity"));
                        startActivity(intent);
                    }
                }
            }));
        }
    }

    private void setupLaunchLanguageSettingsItem() {
        if (Configuration.isLaunchLanguageSettingsFromSettings()) {
            mSettings.add(new SettingsListItem(getString(R.string.change_language_settings),
                    new Runnable() {
                        @Override
                        public void run() {
                            if(!tapProcessingDisabled){
                                tapProcessingDisabled = true;
                                final Intent intent = new Intent(Intent.ACTION_MAIN);
                                // An explicit component in the system settings package; if a
                                // device lacks that class, startActivity throws
                                // ActivityNotFoundException.
                                intent.setClassName("com.android.settings", "com.android.settings.LanguageSettings");
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Log.w(sTag, "Language settings activity not found.", e);
                                    // No activity opened, so onResume will not follow and the flag
                                    // is released here.
                                    tapProcessingDisabled = false;
                                }
                            }
                        }
                    }));
        }
    }

    private void setupSendFeedbackItem() {
        if (Configuration.isSendFeedbackEnabled()) {
            mSettings.add(new SettingsListItem(getString(R.string.send_feedback), new Runnable() {
                @Override
                public void run() {
                    if(!tapProcessingDisabled){
                        Intent i = new Intent(Intent.ACTION_SEND);
                        // The message/rfc822 type narrows the chooser to apps that handle email;
                        // the address comes from Configuration and the subject from resources.
                        i.setType("message/rfc822");
                        i.putExtra(Intent.EXTRA_EMAIL, new String[] { Configuration.getFeedbackEmailAddress()});
                        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
                        try {
                            // The flag is set inside the try, just before the launch, and reset in
                            // the catch if no email app can be found.
                            tapProcessingDisabled = true;
                            startActivity(Intent.createChooser(i, "Send mail..."));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(SettingsActivity.this, getString(R.string.no_email_client_error),
                                    Toast.LENGTH_SHORT).show();
                            tapProcessingDisabled = false;
                        }
                    }
                }
            }));
        }
    }

	/**
	 * Settings item that stores an extra subtitle string alongside the name, command and optional
	 * switch state passed to SettingsListItem.
	 */
	class SubtitledSettingsListItem extends SettingsListItem  {

		private final String mSubtitle;

		public SubtitledSettingsListItem(String name,
				Runnable command,
				String subtitle) {
			super(name, command);
			this.mSubtitle = subtitle;
		}

		public SubtitledSettingsListItem(String name, 
			Runnable command, 
			boolean buttonOn,
			String subtitle) {
			super(name, command, buttonOn);
			this.mSubtitle = subtitle;
		}

	}

    /**
     * Asks the download service to clear its data.
     */
    private void clearData() {
        // mService is null while no download service is connected, and then the request is only
        // logged.
        if (mService != null) {
            Message msg = Message.obtain(null, Constants.CLEAR_DOWNLOAD_DATA);
            // The service answers to downloadServiceHandler; a DOWNLOAD_DATA_CLEARED message is
            // acted on in handleMessage below.
            msg.replyTo = downloadServiceHandler;
            try {
                mService.send(msg);    
            } catch (RemoteException e) {
                // A RemoteException is logged only, so the user sees no error and no records are
                // deleted.
                Log.w(sTag, "Error attempting to clear data.", e);
            }
        } else {
            Log.w(sTag, "Error attempting to clear data: no service.");
        }
    }

    @Override
    protected Integer getLayout() {
        return R.layout.settings_page;
    }
    @Override
    public void setUpViews() {
        super.setUpViews();
        mSettingsItemsList = (ListView) findViewById(R.id.settings_list);
        mApplication = (LwmMusicStoreApp) getApplication();
        initSettingsList();
        initAdapter();
    }
    
    /**
     * Renames the first item whose label is the current text. Example: disabled=true looks for the
     * enable_download_through_wifi label and renames it to disable_download_through_wifi. With no
     * match, nothing changes, and the adapter is not notified.
     */
    protected void updateDownloadThroughWifiListItem(boolean disabled) {
        String currentText, newText;
        if (disabled) {
            newText = getString(R.string.disable_download_through_wifi);
            currentText = getString(R.string.enable_download_through_wifi);
        } else {
            currentText = getString(R.string.disable_download_through_wifi);
            newText = getString(R.string.enable_download_through_wifi);
        }
        for (SettingsListItem listItem : mSettings) {
            if (listItem.getName().equals(currentText)) {
                listItem.setName(newText);
                break;
            }
        }
    }

    /**
     * Runs the database sync off the UI thread, then drops completed download records whose track
     * no longer exists.
     */
    private class SyncThread extends Thread {
    	private LwmDatabaseAdapter db;
    	
        public void run() {
            try {
                db.sync();
                // The completed list is copied, so deleting records inside the loop does not
                // change the list being iterated.
                List<DownloadRecord> records = new ArrayList<DownloadRecord>(
                		mApplication.getDownloadsManager().getDownloadList(
                        DownloadTabActivity.DownloadListType.DOWNLOAD_COMPLETED));
                for (DownloadRecord record : records) {
                	if (mApplication.getDownloadedTrackByItemID(
                			record.getContentItem().getItemID()) == null) {
                	    mApplication.getDownloadsManager().deleteRecordInDB(record);
                	}
                }
            } catch (Exception e) {
                Log.e(sTag, e.getMessage(), e);
                // After the catch, a second empty message is always sent, so a failure posts both
                // ERROR and 0.
                mHandler.sendEmptyMessage(ERROR);
            }
            mHandler.sendEmptyMessage(0);
        }

        public void setDbAdapter(LwmDatabaseAdapter db) {
        	this.db = db;
        }
    }
    
    /**
     * Static, and holding the dialog through a WeakReference, so a pending message does not keep
     * the dialog or the activity reachable.
     */
    static class DismissDialogHandler extends Handler {
        WeakReference<ProgressDialog> mProgressDialog;
        
        DismissDialogHandler(final ProgressDialog d) {
            mProgressDialog = new WeakReference<ProgressDialog>(d);
        }
        
        @Override
        public void handleMessage(Message msg) {
            ProgressDialog pd= mProgressDialog.get();
            pd.dismiss();                
        }        
    }

    @Override
    public void handleMessage(final Message msg) {
        // Any other message code is ignored. On DOWNLOAD_DATA_CLEARED, records in each of the six
        // listed statuses are deleted, one status per call.
        if (msg.what == Constants.DOWNLOAD_DATA_CLEARED) {
            mApplication.getDownloadsManager().deleteDownloadRecordByDownloadStatus(
                    DownloadRecord.DownloadStatus.DOWNLOAD_AWAITING_QUEUING);
            mApplication.getDownloadsManager().deleteDownloadRecordByDownloadStatus(
                    DownloadRecord.DownloadStatus.DOWNLOAD_QUEUED);
            mApplication.getDownloadsManager().deleteDownloadRecordByDownloadStatus(
                    DownloadRecord.DownloadStatus.DOWNLOAD_IN_PROGRESS);
            mApplication.getDownloadsManager().deleteDownloadRecordByDownloadStatus(
                    DownloadRecord.DownloadStatus.DOWNLOAD_CANCELED);
            mApplication.getDownloadsManager().deleteDownloadRecordByDownloadStatus(
                    DownloadRecord.DownloadStatus.DOWNLOAD_FAILED);
            mApplication.getDownloadsManager().deleteDownloadRecordByDownloadStatus(
                    DownloadRecord.DownloadStatus.DOWNLOAD_FINISHED);
        }
    }

    private void initAdapter() {
        // The adapter is created only once; later calls reuse it, since it already wraps the same
        // mSettings list.
        if (mAdapter == null) {
            mAdapter = new SettingsAdapter(this,
                    R.layout.settings_list_item, R.layout.settings_list_item,
                    mSettings);
            mSettingsItemsList.setItemsCanFocus(true);
            mSettingsItemsList.setVisibility(View.VISIBLE);
        }
        // Rebinding and notifying makes the ListView redraw from the current contents of
        // mSettings.
        mSettingsItemsList.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }
}
