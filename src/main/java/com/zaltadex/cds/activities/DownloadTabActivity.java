/*
 * Shows download records in two tabs, pending and completed, both served by one DownloadList that
 * builds each tab's ListView, binds its service between onStart and onStop, and carries out
 * redownload and stop actions. Intent extras read in onCreate and onNewIntent decide whether
 * authentication runs on the next resume and which tab opens first. The options menu changes with
 * the current tab tag. Clearing runs on AsyncTasks that delete database rows by status and then
 * refresh the matching adapter on the UI thread. A static handler switches to the second tab when
 * it gets any message.
 */
package com.zaltadex.cds.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zaltadex.android.contextmenu.ContextMenu;
import com.zaltadex.android.contextmenu.ContextMenuItem;
import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.R;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.contextmenu.StoreMenuItemFactory;
import com.zaltadex.cds.data.DownloadRecord;
import com.zaltadex.cds.helpers.Dialogs;
import com.zaltadex.cds.lists.DownloadList;
import com.zaltadex.database.dto.Track;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DownloadTabActivity extends AbstractTabActivity
  implements AbstractActivity.RequiresStore {

  private static final String sTag = LogHelper.getLogTag(DownloadTabActivity.class);

  private DownloadList downloadList = null;
  /**
   * Replaced each time setUpViews runs; each DownloadList made in createTabContent gets whatever
   * value this holds at that moment, so it gets null if tab content is built before the
   * assignment.
   */
  public static DownloadsHandler noDownloadsHandler;

  /**
   * Set from the intent extra and used once in onResume, which then clears it so authentication is
   * not repeated on later resumes.
   */
  private boolean mLaunchAuth;
  /**
   * -1 means no tab was requested; onCreate only switches tabs for values above 0, so 0 (the
   * pending tab) and -1 both leave the default tab.
   */
  private int mRequestedTabIndex = -1;

  /**
   * The constant names double as tab tags, and valueOf turns a tag back into a constant; a tag
   * that matches no constant makes valueOf throw IllegalArgumentException.
   */
  public enum DownloadListType {
    DOWNLOAD_PENDING, DOWNLOAD_COMPLETED
  };

  @Override
  public void onTabChanged(String tabId) {
    super.onTabChanged(tabId);
    DownloadListType downloadTab = DownloadListType.valueOf(tabId);
    if (downloadList != null) {
      // Rebuilds the list for the newly selected tab through the service reference kept by the
      // base class.
      downloadList.getListView(downloadTab, mService);
    }
  }

  /* (non-Javadoc)
   * @see com.zaltadex.cds.activities.AbstractTabActivity#onCreate(android.os.Bundle)
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Extras must be read before the tab index is applied at the end of onCreate.
    handleExtras(getIntent());

    Button externalDownload = (Button) findViewById(R.id.btn_external_locker);
    // The locker button may be missing from the layout, so it is only wired up when it exists.
    if (externalDownload != null) {
      externalDownload.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The locker page is only opened when the device is on Wi-Fi. Without Wi-Fi an error
          // dialog is shown instead.
          if (!mApplication.usingWifi()) {
            Dialogs.showErrorMessage(DownloadTabActivity.this, getString(R.string.dialog_msg_external_nowifi));
          }
          else {
            Intent viewIntent =
                    new Intent("android.intent.action.VIEW",
                         Uri.parse(getExternalLockerURL()));
            startActivity(viewIntent);
          }
        }
      });
    }
    // Example: EXTRA_REQUESTED_TAB_INDEX = 1 selects the completed tab, since init adds pending at
    // index 0 and completed at index 1.
    if(mRequestedTabIndex > 0){
      mTabHost.setCurrentTab(mRequestedTabIndex);
    }
  }

  /**
   * Replaces every "[culture]" placeholder in the configured URL. A null or empty culture falls
   * back to "western"; for example, culture "fr" turns "[culture]/locker" into "fr/locker".
   */
  private String getExternalLockerURL() {
    String url = Configuration.getExternalLockerURL();
    if (mApplication.getCulture() != null && !mApplication.getCulture().equals("")) {
      url = url.replace("[culture]", mApplication.getCulture());
    }
    else {
      url = url.replace("[culture]", "western");
    }
    return url;
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Only the fields change here: mLaunchAuth takes effect in the onResume that follows, but the
    // new tab index is applied only by onCreate.
    handleExtras(intent);
  }

  private void handleExtras(Intent intent) {
    mLaunchAuth = intent.getBooleanExtra("EXTRA_LAUNCH_AUTH", false);
    mRequestedTabIndex = intent.getIntExtra("EXTRA_REQUESTED_TAB_INDEX", -1);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Stays false when there is no tab host, and Android does not show the menu when this returns
    // false.
    boolean result = false;
    Log.d(sTag, "onPrepareOptions Menu called");

    // Clear is shown on the completed tab; on the pending tab it is shown only when rental mode is
    // on.
    MenuItem clearDownloadItem = menu.findItem(R.id.clear_downloads_menu);

    if (mTabHost != null) {
      if (mTabHost.getCurrentTabTag().equals(
          DownloadListType.DOWNLOAD_COMPLETED.name())) {
        clearDownloadItem.setEnabled(true);
        clearDownloadItem.setVisible(true);
      } else {
        clearDownloadItem.setEnabled(false);
        clearDownloadItem.setVisible(false);
      }

      // Disable genres menu on this page
      disableMenuItem(menu, R.id.genres_menu);

      MenuItem redownloadAllDownloadItem = menu
          .findItem(R.id.redownload_all_downloads_menu);

      MenuItem stopAllDownloadItem = menu
          .findItem(R.id.stop_all_downloads_menu);

      // Redownload-all appears only on the pending tab, while stop-all is visible on both tabs.
      if (mTabHost.getCurrentTabTag().equals(
          DownloadListType.DOWNLOAD_PENDING.name())) {
        redownloadAllDownloadItem.setEnabled(true);
        redownloadAllDownloadItem.setVisible(true);

        stopAllDownloadItem.setEnabled(true);
        stopAllDownloadItem.setVisible(true);

        // In rental mode, clear on the pending tab is routed by onOptionsItemSelected to the task
        // that deletes failed and canceled records.
        if (Configuration.isRentalModeEnabled()) {
          clearDownloadItem.setEnabled(true);
          clearDownloadItem.setVisible(true);
        }
      } else {
        redownloadAllDownloadItem.setEnabled(false);
        redownloadAllDownloadItem.setVisible(false);

        stopAllDownloadItem.setEnabled(true);
        stopAllDownloadItem.setVisible(true);
      }

      MenuItem downloadsMenuItem = menu.findItem(R.id.downloads_menu);
      // The downloads entry is always hidden while this activity is showing.
      downloadsMenuItem.setEnabled(false);
      downloadsMenuItem.setVisible(false);

      result = true;

    }
    return result;

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Which records get cleared depends on the current tab tag, not on which tab the menu was
    // built for.
    if (item.getItemId() == R.id.clear_downloads_menu) {
      if (mTabHost.getCurrentTabTag().equals(
          DownloadListType.DOWNLOAD_COMPLETED.name())) {
        new CleanCompletedDownloadsDatabaseTask().execute();
      }
      else {
        // this will clean both canceled and failed downloads and from the pending Tab
        new CleanFailedOrCanceledDownloadsDatabaseTask().execute();
      }
    } else if (item.getItemId() == R.id.redownload_all_downloads_menu) {

        // Album records and standalone records come as two separate lists so album tracks can be
        // restarted through their album.
        ArrayList<DownloadRecord> albumsList = mApplication.getDownloadsManager().getAlbumsFromDownloadList(DownloadListType.DOWNLOAD_PENDING);
        ArrayList<DownloadRecord> drList = mApplication.getDownloadsManager().getDownloadListWithoutAlbums(DownloadListType.DOWNLOAD_PENDING);
        ArrayList<DownloadRecord> recordsInAlbums = new ArrayList<DownloadRecord>();

        // Each canceled or failed album is restarted as a whole, and its component records are
        // collected so they are not restarted a second time below.
        for(DownloadRecord albumRecord : albumsList){
          if(albumRecord.getStatus().equals(DownloadRecord.DownloadStatus.DOWNLOAD_CANCELED) || albumRecord.getStatus().equals(DownloadRecord.DownloadStatus.DOWNLOAD_FAILED)){
            downloadList.startRedownload(albumRecord.getRecordId());
            recordsInAlbums.addAll(albumRecord.getComponents(mApplication));
          }
        }
        //stops multiple tracks in an album being downloaded due to restart
        for(DownloadRecord dr : drList){
          // Example: a failed album holds tracks A and B, and A also has its own failed record;
          // the album restarts, and A's record is skipped because its item ID matches a collected
          // component.
          if(dr.getStatus().equals(DownloadRecord.DownloadStatus.DOWNLOAD_CANCELED) || dr.getStatus().equals(DownloadRecord.DownloadStatus.DOWNLOAD_FAILED)){
            if(!listContainsRecord(recordsInAlbums, dr.getContentItem().getItemID())){
              downloadList.startRedownload(dr.getRecordId());
            }
          }
        }

      // Update adapter
      BaseAdapter adapter = downloadList
          .getAdapter(DownloadListType.DOWNLOAD_PENDING);

      // Refreshes only the pending adapter, the only list that redownload changes.
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }

    } else if (item.getItemId() == R.id.stop_all_downloads_menu) {
      downloadList.stopDownloads();

    } else {
      // If it is none of the above, handle it as usual
      return super.onOptionsItemSelected(item);
    }
    return true;
  }

  /**
   * Linear search by item ID that stops at the first match; an empty list gives false.
   */
  private boolean listContainsRecord(ArrayList<DownloadRecord> recordsInAlbums,
      String itemID) {
    boolean found = false;
    for(DownloadRecord record : recordsInAlbums){
      if (record.getContentItem().getItemID().equals(itemID)){
        found = true;
        return found;
      }
    }
    return found;
  }

  @Override
  protected void onStop() {
    super.onStop();
    Log.d(sTag, "onStop being called");
    // Pairs with the bindService call made in onStart.
    downloadList.unbindService();
  }

  /**
   * The tab tag is the enum name, which createTabContent and onTabChanged parse back with valueOf.
   */
  protected void setupDownloadsTab(String label, DownloadListType tagType) {
    View tabView = createTabLabelView(mTabHost.getContext(), label);

    TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tagType.name())
    .setIndicator(tabView)
    .setContent(this);

    removeDummyTab();

    mTabHost.addTab(tabSpec);
  }

  @Override
  protected void setUpViews() {
    super.setUpViews();
    // The handler holds the tab host only weakly, so this static field does not keep the tab host
    // alive.
    noDownloadsHandler = new DownloadsHandler(mTabHost);
    super.displayView();
  }

  @Override
  protected void onStart() {
    super.onStart();
    Log.d(sTag, "onStart being called");

    // onStart needs createTabContent to have built the list already; if it has not, this throws
    // instead of failing later.
    if(downloadList == null){
      throw new IllegalStateException("Download list not initialised.");
    }
    // The service is bound before the adapters are refreshed; either adapter may be null if its
    // tab content has not been built.
    downloadList.bindService();
    // Update adapters
    DownloadList.DownloadsAdapter pendingListAdapter = downloadList
        .getAdapter(DownloadListType.DOWNLOAD_PENDING);
    DownloadList.DownloadsAdapter completedListAdapter = downloadList
        .getAdapter(DownloadListType.DOWNLOAD_COMPLETED);

    if (pendingListAdapter != null) {
      pendingListAdapter.notifyDataSetChanged();
    }
    if (completedListAdapter != null) {
      completedListAdapter.notifyDataSetChanged();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    Log.d(sTag, "onResume being called");
      if (mLaunchAuth) {
        Log.d(sTag, "Auth requested");
        downloadList.handleAuthentication();
        mLaunchAuth = false;
      }
      else{
        Log.d(sTag, "No auth requested");
      }
      // Shows the network-unavailable toast and then resets the flag, so the toast appears once
      // for each paused action.
      if(downloadList.wasActionPaused()){
        Toast.makeText(DownloadTabActivity.this, R.string.network_unavailable_body, Toast.LENGTH_LONG).show();
        downloadList.setActionPaused(false);
      }
    }

  //implemented abstract methods
  @Override
  protected Integer getLayout() {
    return R.layout.download_page;
  }

  /**
   * Order matters: pending becomes tab 0 and completed tab 1, which the requested tab index and
   * DownloadsHandler both rely on.
   */
  @Override
  protected void init() {

    // Setup the tabs in the page
    setupDownloadsTab(getResources().getString(
        R.string.download_tablabel_pending),
        DownloadListType.DOWNLOAD_PENDING);
    setupDownloadsTab(getResources().getString(
        R.string.download_tablabel_completed),
        DownloadListType.DOWNLOAD_COMPLETED);
  }

  /**
   * Left empty on purpose; setUpViews calls the base displayView directly once the handler exists.
   */
  @Override
  protected void displayView() {
  }

  @Override
  public View createTabContent(String tag) {
    super.createTabContent(tag);
    Log.d(sTag,"Tag:" + tag);

    ListView listView;

    DownloadListType downloadTab = DownloadListType.valueOf(tag);
    // Building pending content always replaces downloadList, while completed only makes one when
    // none exists, so both tabs share one instance when pending is built first.
    switch(downloadTab) {
      case DOWNLOAD_PENDING:
        downloadList = new DownloadList(this, noDownloadsHandler);
        listView = downloadList.getListView(downloadTab, mService);
        break;
      case DOWNLOAD_COMPLETED:
        if(downloadList == null){
          downloadList = new DownloadList(this, noDownloadsHandler);
        }
        listView = downloadList.getListView(downloadTab, mService);
        break;
      // Keeps listView definitely assigned and throws for any constant not handled above.
      default:
        throw new IllegalArgumentException(downloadTab.name() + " is not supported here.");
    }

    return listView;
  }

  // DownloadRecord context menu
  public void showContextMenu(DownloadRecord dr) {
    // The record's title becomes the context menu header.
    String trackname = dr.getContentItem().getTitle();

    ContextMenu downloadContextMenu = ContextMenu
        .newInstanceContextMenu(trackname);

    ArrayList<ContextMenuItem> menuItems = createMenuItemsList(dr);

    downloadContextMenu.addItems(menuItems);

    // The menu is shown as a fragment tagged "menu" through the support fragment manager.
    downloadContextMenu.show(getSupportFragmentManager(), "menu");
  }

  private ArrayList<ContextMenuItem> createMenuItemsList(DownloadRecord dr) {
    ArrayList<ContextMenuItem> menuItems = new ArrayList<ContextMenuItem>();

    Resources res = mApplication.getResources();
    // Get a reference to the factory
    StoreMenuItemFactory menuFactory = new StoreMenuItemFactory(res);
    // Finished records get Play, canceled or failed ones get Remove, and active or queued ones get
    // Stop; any other status gives an empty list, so the menu shows only its title.
    switch (dr.getStatus()) {
      case DOWNLOAD_FINISHED:
        // The playable Track is looked up among downloaded tracks by the record's item ID.
        Track song = mApplication.getDownloadedTrackByItemID(dr
            .getContentItem().getItemID());
        // add Play option
        menuItems.add(menuFactory.buildPlayTrack(song,
            mApplication.getLwmPlayer(), getPlayerServiceMediator()));

        break;
      case DOWNLOAD_CANCELED:
      case DOWNLOAD_FAILED:
        // add option to remove from downloads list
        ContextMenuItem regularMenuItem = menuFactory
            .buildRemoveDownloadFromList(mApplication, downloadList, dr);
        menuItems.add(regularMenuItem);
        break;
      case DOWNLOAD_IN_PROGRESS:
      case DOWNLOAD_STARTED:
      case DOWNLOAD_QUEUED:
      case DOWNLOAD_AWAITING_QUEUING:
        // add option to stop download
        ContextMenuItem stopItem = menuFactory.buildStopDownload(
            downloadList, dr.getRecordId());
        menuItems.add(stopItem);
        break;
      default:
        break;
    }
    return menuItems;
  }

  @Override
  protected void onPause() {
    super.onPause();

  }

  /**
  * An AsyncTask to clean all the canceled and failed downloads from the
  * database
  */
  private class CleanFailedOrCanceledDownloadsDatabaseTask extends
     AsyncTask<Void, Void, Integer> {

    @Override
    protected Integer doInBackground(Void... urls) {
      // Deletes canceled rows, then failed rows, and returns the sum; for example, 2 canceled plus
      // 3 failed gives 5.
      int rowsDeleted = mApplication.getDownloadsManager()
          .deleteDownloadRecordByDownloadStatus(
              DownloadRecord.DownloadStatus.DOWNLOAD_CANCELED);
      return rowsDeleted
          + mApplication.getDownloadsManager()
              .deleteDownloadRecordByDownloadStatus(
                  DownloadRecord.DownloadStatus.DOWNLOAD_FAILED);
    }


    @Override protected void onProgressUpdate(Void... progress)
    {
      Toast.makeText(DownloadTabActivity.this,
          getResources().getString(R.string.toast_wait_while_clearing), Toast.LENGTH_LONG).show();
    }

    /**
     * Runs on the UI thread, so the pending adapter can be updated for both removed statuses and
     * then redrawn.
     */
    @Override
    protected void onPostExecute(Integer result) {
      Toast.makeText(DownloadTabActivity.this,
          getResources().getString(R.string.toast_cleared_failed_downloads), Toast.LENGTH_LONG).show();

      // Update the adapter with the database
      DownloadList.DownloadsAdapter adapter =
          downloadList.getAdapter(DownloadListType.DOWNLOAD_PENDING);

      if (adapter != null) {
        adapter.updateRecord(DownloadRecord.DownloadStatus.DOWNLOAD_FAILED);
        adapter.updateRecord(DownloadRecord.DownloadStatus.DOWNLOAD_CANCELED);
        adapter.notifyDataSetChanged();
      }
    }
  }
  /**
   * An AsyncTask class extended to execute the operation of clearing the
   * database of completed downloads in the background.
   *
   */
  private class CleanCompletedDownloadsDatabaseTask extends
    AsyncTask<Void, Void, Integer> {

    @Override
    protected Integer doInBackground(Void... urls) {
      // Returns the number of rows deleted by the downloads manager.
      int rowsDeleted = mApplication.getDownloadsManager()
                        .deleteDownloadedTracksFromDB();
      return rowsDeleted;
    }


    @Override protected void onProgressUpdate(Void... progress)
    {
      Toast.makeText(DownloadTabActivity.this,
          getResources().getString(R.string.toast_wait_while_clearing), Toast.LENGTH_LONG).show();
    }

    /**
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Integer result) {

      Toast.makeText(DownloadTabActivity.this,
                     getResources().getString(R.string.toast_cleared_completed_downloads), Toast.LENGTH_LONG).show();

      // Update the adapter with the database
      DownloadList.DownloadsAdapter adapter =
          downloadList.getAdapter(DownloadListType.DOWNLOAD_COMPLETED);

      if (adapter != null) {
        adapter.updateRecord(DownloadRecord.DownloadStatus.DOWNLOAD_FINISHED);
      }
    }
  }

  /**
   * Switches the tab host to its second tab, the completed tab given the order used in init,
   * whenever it receives a message.
   */
  static class DownloadsHandler extends Handler {
    WeakReference<TabHost> weakTabHost;

    DownloadsHandler(TabHost t) {
      weakTabHost = new WeakReference<TabHost>(t);
    }

    @Override
    public void handleMessage(Message msg) {
      // The weak reference can clear once the tab host is no longer referenced elsewhere.
      TabHost tabHost = weakTabHost.get();
      // The tab host may already have been collected
      if (tabHost != null && tabHost.getChildAt(1) != null) {
        tabHost.setCurrentTab(1);
      }
    }
  }
}
