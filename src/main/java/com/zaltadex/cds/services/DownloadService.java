/*
 * Runs download tasks one at a time and reports every status change to bound clients, the library
 * and the downloads database. Records arrive as start intents carrying a record id, from the
 * startup scan of pending records, or as client messages. They pass through queueDownload into the
 * task list, whose head startNextTaskInQueue runs on a single-thread executor. Each DownloadTask
 * calls back into MyDownloadTaskResponder, which removes the finished or failed task and starts
 * the next one. The ordered task list, the record-id map and the in-progress flag are shared state
 * and change under the service's monitor, while the flag also drives the foreground notification.
 */
package com.zaltadex.cds.services;

import static com.zaltadex.cds.activities.DownloadTabActivity.DownloadListType.DOWNLOAD_COMPLETED;
import static com.zaltadex.cds.activities.DownloadTabActivity.DownloadListType.DOWNLOAD_PENDING;
import static com.zaltadex.cds.data.DownloadRecord.DownloadStatus.DOWNLOAD_CANCELED;
import static com.zaltadex.cds.data.DownloadRecord.DownloadStatus.DOWNLOAD_FAILED;
import static com.zaltadex.cds.data.DownloadRecord.DownloadStatus.DOWNLOAD_IN_PROGRESS;
import static com.zaltadex.cds.data.DownloadRecord.DownloadStatus.DOWNLOAD_QUEUED;
import static com.zaltadex.cds.data.DownloadRecord.DownloadStatus.DOWNLOAD_STARTED;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.player.activities.mymusic.MyMusicActivity;
import com.zaltadex.catalog.client2.dto.content.AlbumDTO;
import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.catalog.client2.dto.content.PlaylistDTO;
import com.zaltadex.cds.DownloadsManager;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.DownloadTabActivity;
import com.zaltadex.cds.activities.ringtones.RingtonesLibraryTabActivity;
import com.zaltadex.cds.application.Preferences;
import com.zaltadex.cds.auth.AuthenticationStrategy;
import com.zaltadex.cds.data.DownloadRecord;
import com.zaltadex.cds.data.DownloadRecord.DownloadStatus;
import com.zaltadex.cds.data.FeeState;
import com.zaltadex.cds.exception.CDSException;
import com.zaltadex.cds.exception.MemoryCardWriteException;
import com.zaltadex.cds.exception.UnknownRecordIDException;
import com.zaltadex.cds.helpers.Constants;
import com.zaltadex.cds.helpers.Library;
import com.zaltadex.cds.services.async.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The service returns START_STICKY from every start command, and onBind hands out the Messenger
 * that registered clients use to send commands and receive status messages.
 */
public class DownloadService extends Service {
    /**
     * Both the completion summary and the login-credentials notification are posted under this id,
     * so each replaces the other in the shade.
     */
    private static final int    MUSIC_NOTIFICATION_ID = 1;

    private static final String sTag                                 = LogHelper.getLogTag(DownloadService.class);
    /**
     * Used both by startForeground and by the notify in executeTask, so posting a new task's
     * notification updates the foreground one in place.
     */
    private static final int    DOWNLOAD_SERVICE_ID                  = 2001;
    /**
     * Extra key set on the completion notification's delete intent; when the service is started
     * with it, onStartCommand moves the cutoff kept in mLastEndTime.
     */
    private static final String DOWNLOADS_NOTIFICATION_CLEARED       = "DOWNLOADS_NOTIFICATION_CLEARED";

    /**
     * Reply messengers of registered clients, locked on the set itself wherever it is changed or
     * iterated.
     */
    private final Set<Messenger> mClientHandlers                     = new HashSet<Messenger>();
    private final int            mClientCounter                      = 0;
    /**
     * Queue order: the head is the task startNextTaskInQueue runs, and the list must hold the same
     * tasks as mDownloadTasksMap.
     */
    private final LinkedList<DownloadTask> mDownloadTasks            = new LinkedList<DownloadTask>();
    /**
     * Index from record id to its queued task, updated together with mDownloadTasks by the add,
     * remove and clear helpers.
     */
    private final Map<Integer, DownloadTask> mDownloadTasksMap       = new HashMap<Integer, DownloadTask>();
    /**
     * The responder given to every task; for an EXPAND_FIRST group, only the group's last task
     * gets a wrapper that delegates to it.
     */
    private final MyDownloadTaskResponder mDownloadTaskResponder     = new MyDownloadTaskResponder();
    private LwmMusicStoreApp      mApplication;
    private NotificationManager   mNotificationManager;
    /**
     * Built by configureForegroundNotification and shown by startForeground, so it must be
     * configured before setDownloadInProgress(true) is called.
     */
    private Notification          mNotification;
    /**
     * Cutoff time: filterRecords counts only completed records whose mEndTime is later than this.
     * It is loaded from Preferences and reset when the user dismisses the summary.
     */
    private long                  mLastEndTime;
    /**
     * True while a task has been started and the service is in the foreground; change it only
     * through setDownloadInProgress so foreground state follows it.
     */
    private boolean               mDownloadInProgress                = false;
    /**
     * A single worker thread, so download tasks and the startup scan run one at a time in
     * submission order, apart from the app's other AsyncTasks.
     */
    private final Executor        mExecutor                          = Executors.newSingleThreadExecutor();
    /**
     * Holds the responder waiting for credentials, from notifyForLoginCredentials until a client's
     * START_AUTHENTICATION request takes it.
     */
    private volatile AuthenticationStrategy.AuthenticationResultsResponder mAuthenticationResultsResponder;

    /**
     * The handler is created during construction, so it binds to the thread building the service
     * and handles client messages there.
     */
    final Messenger mClientMessenger                                 = new Messenger (new DownloadsClientHandler(this));

    public void onCreate() {
        super.onCreate();

        Log.d(DownloadService.sTag, "onCreate");
        // initDownloadsDB runs before anything reads the downloads manager, both here and in
        // onStartCommand.
        mApplication = (LwmMusicStoreApp) getApplication();
        mApplication.initDownloadsDB();
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Restores the dismissal cutoff so the completion count carries on from the last time the
        // user cleared the summary.
        mLastEndTime = Preferences.getDownloadsNotificationLastCleared();
        // Passing an empty list clears the queue and map and sets the in-progress flag to false;
        // the flag is already false here, so stopForeground is not called.
        setDownloadTasks(new LinkedList<DownloadTask>());
        // re_insert all the pending records and their statuses to the download queue and start downloading them all

        final AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Runs on the service executor, so it finishes before any download task submitted
                // after it starts.
                List<DownloadRecord> downloadList = new ArrayList<DownloadRecord>();

                DownloadsManager downloadsManager = mApplication.getDownloadsManager();
                downloadList.addAll(downloadsManager.getDownloadListWithoutAlbums(DOWNLOAD_PENDING));

                // no pending tracks left: delete the remaining pending records
                if(downloadList.isEmpty()){
                    // No pending record is left outside getDownloadListWithoutAlbums, so every
                    // remaining pending record is deleted from the database instead of being
                    // queued.
                    downloadList.addAll(downloadsManager.getDownloadList(DOWNLOAD_PENDING));
                    for(DownloadRecord dr : downloadList){
                        downloadsManager.deleteRecordInDB(dr);
                    }
                } else {
                    downloadList.clear();
                    // Here the full pending list is used, so parent records are re-queued too and
                    // EXPAND_FIRST records expand again into their component tasks.
                    downloadList.addAll(downloadsManager.getDownloadList(DOWNLOAD_PENDING));
                    for(Iterator<DownloadRecord> iter = downloadList.iterator(); iter.hasNext();){
                        DownloadRecord downloadRecord = iter.next();
                        // Reporting DOWNLOAD_CANCELED first stores that status and writes the
                        // record, so the DOWNLOAD_QUEUED reported by redownload counts as a status
                        // change and moves the library state back to PENDING.
                        notifyClient(DownloadRecord.DownloadStatus.DOWNLOAD_CANCELED, downloadRecord);
                        // This call runs on the worker thread; redownload and the queue helpers
                        // lock the service monitor around queue changes.
                        redownload(downloadRecord);
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the main thread after the scan. If queueTask already started the head,
                // its status is RUNNING and startNextTaskInQueue does nothing.
                startNextTaskInQueue();
            }

        };
        // This goes to the AsyncTask overload, so no download notification is built for the scan.
        executeTask(asyncTask);
    }

    public void onDestroy() {
        super.onDestroy();

        Log.d(DownloadService.sTag, "onDestroy" );
        // Stops a running task, reports every queued task as canceled, then clears the manager's
        // in-memory list.
        synchronized (this) {
            for (DownloadTask task : mDownloadTasks) {
                if (task.getStatus() == AsyncTask.Status.RUNNING) {
                    task.cancelTask();
                }
            }
        }
        // Besides reporting, this also clears the in-progress flag, which calls
        // stopForeground(true) if a download was active.
        cancelAllDownloadTasks(DOWNLOAD_CANCELED);
        // Empties the manager's in-memory list only; records written to the database stay, so the
        // next onCreate scan can re-queue them.
        mApplication.getDownloadsManager().clearDownloadList();
        ((ExecutorService) mExecutor).shutdown();
    }

    public int onStartCommand( Intent intent, int flags, int startId ) {
        mApplication.initDownloadsDB();
        Log.d(DownloadService.sTag, "onStart" );
        // A restarted sticky service gets a null intent, so with no extras nothing is queued and
        // only the database is initialised.
        if(intent != null){
            Bundle extras = intent.getExtras();
            if(extras != null){
                if(extras.containsKey("download_record")){
                    int downloadRecordID = extras.getInt("download_record");
                    try {
                        DownloadRecord download = mApplication.getDownloadsManager().findDowloadRecordById(downloadRecordID); 
                        // Only NO_FEE and PAID records are queued. An UNPAID record is reported
                        // canceled, which sets its library state to REDOWNLOAD, and any other fee
                        // state throws.
                        switch(download.getFeeState()){
                        case NO_FEE:
                        case PAID:
                            this.queueDownload(download);
                            break;
                        case UNPAID:
                            notifyClient(DOWNLOAD_CANCELED, download);
                            break;
                        default:
                            throw new IllegalStateException(download.getFeeState().name() + " is not supported here.");
                        }

                    } catch (UnknownRecordIDException e) {
                        // A record id unknown to the manager is only logged; no client is told.
                        Log.e(sTag, "Invalid record id passed: " + downloadRecordID);
                    }
                } else if(extras.containsKey(DOWNLOADS_NOTIFICATION_CLEARED)){
                    Log.d(sTag, "Downloads notification cleared.");
                    // Moves the cutoff to now, so the next completion summary counts only
                    // downloads that end after this dismissal.
                    mLastEndTime = System.currentTimeMillis();
                    Preferences.setDownloadsNotificationLastCleared(mLastEndTime);
                }
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, which leads to
        // the null-intent case above.
        return START_STICKY;
    }


    private void configureForegroundNotification(DownloadTask downloadTask){

        // Create an Intent to start the DownloadTabActivity
        Intent notificationIntent = new Intent(this, DownloadTabActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent
        // before a new one is created for this notification.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        final CharSequence contentTitle = downloadTask.getRecord().getContentItem().getTitle();
        // The artist line falls back to an empty string when the content item has no artist.
        final CharSequence contentText = downloadTask.getRecord().getContentItem().getArtist() != null ? downloadTask.getRecord().getContentItem().getArtist() : "";

        NotificationCompat.Builder builder
                = new NotificationCompat.Builder(this)
                .setContentIntent(contentIntent)
                .setOngoing(true);

        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        builder.setTicker(getString(R.string.download_in_progress));
        mNotification = builder.build();
    }

    public IBinder onBind(Intent intent) {
        Log.d(sTag, "onBind" + intent);
        // Every bind returns the same Messenger, so all clients send to one handler.
        return this.mClientMessenger.getBinder();
    }

    /**
     * Holds the service only weakly, so a queued message does not keep a destroyed service alive;
     * messages that arrive after the service is collected are dropped.
     */
    static class DownloadsClientHandler extends Handler {
        WeakReference<DownloadService> weakService;

        DownloadsClientHandler(DownloadService d) {
            weakService = new WeakReference<DownloadService>(d);
        }

        @Override
        public void handleMessage(Message msg) {

            DownloadService service = weakService.get();

            // The service might be gone
            if(service == null){
                return;
            }

            switch (msg.what) {
            case Constants.REGISTER_DOWNLOADS_CLIENT: // client register
                Log.d(sTag, "mClientCounter:" + service.mClientCounter);
                synchronized (service.mClientHandlers) {
                    // Clients are kept in a set, so a Messenger registered twice is stored once
                    // and reply messages reach it once.
                    service.mClientHandlers.add(msg.replyTo);
                }
                // The CLIENT_REGISTERED reply goes to every registered client, not only the new
                // one.
                service.notifyClient(Constants.CLIENT_REGISTERED);
                break;
            case Constants.UNREGISTER_DOWNLOADS_CLIENT: // client unregister
                synchronized (service.mClientHandlers) {
                    service.mClientHandlers.remove(msg.replyTo);
                }
                break;
            case Constants.RE_DOWNLOAD: // redownload
                handleRedownload(msg, service);
                break;
            case 104: // cancel a single download
                try {
                    // arg1 is used as a record id for the map lookup.
                    int recordID = msg.arg1;
                    Log.w(sTag, "Canceled download task at position = " + recordID);
                    DownloadTask task = service.getDownloadTaskByRecordID(recordID);
                    assert task.getRecord().getRecordId() == recordID;

                    // Recorded before cancelling so the next task starts only when the removed
                    // task was the one using the worker thread.
                    boolean wasRunning = false;
                    if(task != null){
                        if(task.getStatus() == AsyncTask.Status.RUNNING){
                            wasRunning = true;
                        }
                        // Only started or in-progress tasks go through cancelTask, and they are
                        // reported canceled only if that call returns true; tasks still waiting
                        // are reported canceled directly.
                        if(task.getRecord().mStatus == DownloadStatus.DOWNLOAD_IN_PROGRESS || task.getRecord().mStatus == DownloadStatus.DOWNLOAD_STARTED) {
                            if(task.cancelTask()){
                                service.notifyClient(DOWNLOAD_CANCELED, task.getRecord());
                            }
                        } else {
                            service.notifyClient(DOWNLOAD_CANCELED, task.getRecord());
                        }
                        // The task leaves the queue in both branches, whether or not cancelTask
                        // succeeded.
                        service.removeDownloadTask(recordID);
                    }else{
                        // With no queued task, the record is read from the manager and still
                        // reported canceled, so clients and the library update; an unknown id
                        // throws and the catch logs it.
                        DownloadRecord record = service.mApplication.getDownloadsManager().findDowloadRecordById(recordID);
                        service.notifyClient(DOWNLOAD_CANCELED, record);
                    }
                    if(wasRunning){
                        service.startNextTaskInQueue();
                    }
                } catch (Exception e) {
                    Log.e(sTag, "Could not cancel download: " + e.getMessage());
                }
                break;
            case 107: // cancel all downloads
                try {
                    synchronized (this) {
                        Log.w(sTag, "Cancel all the downloads: Issued by User");
                        // clearDownloadList cancels running tasks, reports waiting ones as
                        // canceled, empties the queue and leaves foreground.
                        service.clearDownloadList();
                    }
                } catch (Exception e) {
                    Log.e(sTag, "Could not cancel download: " + e.getMessage());
                }
                break;
            case Constants.CLEAR_DOWNLOAD_DATA: // clear the list, then report completion (111)
                try {
                    synchronized (this) {
                        Log.w(sTag, "Cancel all the downloads: Issued by User");
                        service.clearDownloadList();
                        // The DOWNLOAD_DATA_CLEARED reply is sent only after the queue is emptied,
                        // so clients can rely on an empty list when they receive it.
                        service.notifyClient(Constants.DOWNLOAD_DATA_CLEARED);
                    }
                } catch (Exception e) {
                    Log.e(sTag, "Could not cancel download: " + e.getMessage());
                }
                break;
            case Constants.CANCEL_ALL_DOWNLOAD:try {
                synchronized (this) {
                    Log.w(sTag, "Cancel all the downloads: Issued by User");
                    service.clearDownloadList();
                }
            } catch (Exception e) {
                Log.e(sTag, "Could not cancel download: " + e.getMessage());
            }
            break;
            case Constants.START_AUTHENTICATION: // start authentication, replied with 109
                Log.i(sTag, "Received START_AUTHENTICATION.");
                // This lock is the same object that
                // MyDownloadTaskResponder.notifyForLoginCredentials synchronizes on, so storing a
                // new responder and handing out the stored one cannot interleave.
                synchronized (service.mDownloadTaskResponder) {
                    if(service.mAuthenticationResultsResponder != null){
                        try {
                            for (Messenger messenger : service.mClientHandlers) {
                                Message msgReply = Message.obtain(null, Constants.DO_AUTHENTICATION);
                                // The responder is passed as a live object in Message.obj, which
                                // works only for clients in the same process.
                                msgReply.obj = service.mAuthenticationResultsResponder;
                                service.mAuthenticationResultsResponder = null;
                                messenger.send(msgReply);
                            }
                        } catch (RemoteException e) {
                            Log.e(sTag,  "Could not notify client to do authentication.");
                        }
                    } else {
                        Log.w(sTag, "START_AUTHENTICATION requested but no responder is present.");
                    }
                }
                break;
            default:
                super.handleMessage(msg);
            }
        }

        private void handleRedownload(Message msg, DownloadService service) {
            int id = msg.arg1;
            // redownload(int) catches and logs every exception itself, including an unknown record
            // id.
            service.redownload(id);
        }
    }

    /**
     * Receives callbacks from each DownloadTask and turns them into client notifications, queue
     * removal and the start of the next task.
     */
    private class MyDownloadTaskResponder implements DownloadTask.DownloadTaskResponder {

        public void downloadStarted(DownloadRecord record) {
            notifyClient(DOWNLOAD_STARTED, record);
            Log.d(sTag, "Download started for " + record.getContentItem().getTitle());
        }

        public void downloadInProgress(DownloadRecord record,long bytesDownloaded) {
            try {
                // Progress only changes the in-memory size; notifyClient skips the database write
                // for DOWNLOAD_IN_PROGRESS.
                record.mCurrentSize = bytesDownloaded;

                notifyClient(DOWNLOAD_IN_PROGRESS, record);
            } catch (Exception ex) {
                Log.e(sTag, "Exception occurred during download...", ex);
            }
        }

        public void downloadFinished(DownloadRecord record,long bytesDownloaded, final File mediaFile) {

            Log.d(sTag,  "downloadFinished()");
            try {
                Log.d(sTag, "... successful.");
                // A record with any fee state other than NO_FEE becomes UNPAID once finished. A
                // later redownload or start intent for it is then reported canceled instead of
                // queued.
                if(record.getFeeState() != FeeState.NO_FEE){
                    record.setFeeState(FeeState.UNPAID);
                }
                // The next download starts before the list bookkeeping below, so a failure in
                // those steps does not stall the queue.
                removeFinishedTaskAndStartNextInQueue(record.getRecordId());
                // Moves the record from the pending list to the front of the completed list;
                // indexOf finds it through DownloadRecord's equals.
                int index = mApplication.getDownloadsManager().getDownloadList(DOWNLOAD_PENDING).indexOf(record);
                Log.d(sTag, "Index of Pending record: " + index);
                mApplication.getDownloadsManager().getDownloadList(DOWNLOAD_PENDING).remove(index);
                mApplication.getDownloadsManager().getDownloadList(DOWNLOAD_COMPLETED).add(0, record);

                // Posts the completion summary before DOWNLOAD_FINISHED is sent to clients.
                notifyDownload(record);
                notifyClient(DownloadRecord.DownloadStatus.DOWNLOAD_FINISHED,record);
            } catch (Exception ex) {
                Log.e(sTag, "Exception occurred while finishing the download.", ex);
                // The task has already been removed by this point, so a failure in the later steps
                // only changes the reported status to failed.
                notifyClient(DownloadRecord.DownloadStatus.DOWNLOAD_FAILED, record);
            }
        }

        public void downloadCanceled(DownloadRecord record) {
            // Queue removal is left to the code that called cancelTask: the single-cancel case
            // removes the task, clearDownloadList empties the queue, and redownload replaces it.
            notifyClient(DownloadRecord.DownloadStatus.DOWNLOAD_CANCELED, record);
        }

        public void downloadFailed(DownloadRecord record,Throwable throwable) {
            DownloadStatus downloadStatus = DownloadRecord.DownloadStatus.DOWNLOAD_FAILED;
            if(throwable instanceof IOException){
                // A storage or network failure affects every download, so the whole queue is
                // reported failed and dropped without starting a next task. Only then is the error
                // code for this record sent.
                if(!Constants.getExternalStorageState()) {
                    cancelAllDownloadTasks(downloadStatus);
                    // external storage not mounted
                    notifyClient(record.getRecordId(),Constants.SD_CARD_READ_ONLY, downloadStatus, record, null);
                } else if(!mApplication.isNetworkAvailable()){
                    cancelAllDownloadTasks(downloadStatus);
                    // network offline
                    notifyClient(record.getRecordId(),Constants.NETWORK_NOT_AVAILABLE, downloadStatus, record, null);
                } else {
                    // An IOException with storage and network both available counts as a failure
                    // of this download only: its task is removed, the next one starts, and the
                    // error is UNKNOWN_ERROR.
                    Log.e(sTag, "Download failed.", throwable);
                    removeFinishedTaskAndStartNextInQueue(record.getRecordId());
                    notifyClient(record.getRecordId(),Constants.UNKNOWN_ERROR, downloadStatus, record, null);
                }
            } else if(throwable instanceof CDSException){
                Log.e(sTag, "Download failed.", throwable);
                removeFinishedTaskAndStartNextInQueue(record.getRecordId());
                notifyClient(record.getRecordId(),Constants.CDS_ERROR, downloadStatus, record, null);
            } else if (throwable instanceof MemoryCardWriteException) {
                removeFinishedTaskAndStartNextInQueue(record.getRecordId());
                notifyClient(record.getRecordId(),Constants.SD_CARD_FULL, downloadStatus, record, null);
            } else {
                Log.e(sTag, "Download failed.", throwable);
                removeFinishedTaskAndStartNextInQueue(record.getRecordId());
                notifyClient(record.getRecordId(),Constants.UNKNOWN_ERROR, downloadStatus, record, null);
            }
        }

        public void notifyForLoginCredentials(DownloadTask task, AuthenticationStrategy.AuthenticationResultsResponder responder) {
            synchronized (this) {
                // A different responder replacing a waiting one cancels the older request; passing
                // the same responder again only keeps it.
                if(mAuthenticationResultsResponder != null && mAuthenticationResultsResponder != responder){
                    Log.w(sTag, "notifyForLoginCredentials called with new responder.");
                    mAuthenticationResultsResponder.authenticationCancelled();
                }
                mAuthenticationResultsResponder = responder;
            }
            NotificationManager notificationManager = (NotificationManager) getSystemService(
                    NOTIFICATION_SERVICE);
            int icon = android.R.drawable.stat_sys_warning;
            CharSequence tickerText = getString(R.string.notify_auth_ticker);
            long when = System.currentTimeMillis();
            Notification notification = new Notification(icon, tickerText, when);

            CharSequence contentTitle = getString(R.string.notify_auth_title);
            CharSequence contentText = getString(
                    R.string.notify_auth_text_download);

            Intent notificationIntent = new Intent(DownloadService.this, DownloadTabActivity.class);
            // The extra marks the launch of DownloadTabActivity as coming from this credentials
            // request.
            notificationIntent.putExtra("EXTRA_LAUNCH_AUTH", true);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(DownloadService.this, 0,
                    notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            Context context = getApplicationContext();

            notification
            .setLatestEventInfo(context, contentTitle, contentText,
                    contentIntent);
            // Auto-cancel removes this notification once the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(MUSIC_NOTIFICATION_ID, notification);
        }
    }

    /**
     * Restarts the download of the record with the given id.
     */
    private void redownload(int id) {
        try {
            Log.w(sTag, "Started new download for record = " + id);
            // findDowloadRecordById throws for an unknown id; the catch below logs it and nothing
            // is queued.
            DownloadRecord dRecord = mApplication.getDownloadsManager().findDowloadRecordById(id);
            redownload(dRecord);
        } catch (Exception e) {
            Log.e(sTag, "Could not start new download.", e);
        }
    }

    private void redownload(DownloadRecord dRecord) {
        try {
            // Check to see if we have network connectivity before doing anything
            if(!mApplication.isNetworkAvailable()){
                mDownloadTaskResponder.downloadFailed(dRecord, new IOException("Network not Available"));
            } else {
                switch(dRecord.getFeeState()){
                case NO_FEE:
                case PAID:
                    synchronized (this) {
                        // An empty queue clears the in-progress flag, so queueDownload's queueTask
                        // starts the new task at once instead of waiting for a task that no longer
                        // exists.
                        if (getDownloadTasks().isEmpty()) {
                            setDownloadInProgress(false);
                        }
                        DownloadTask task = getDownloadTaskByRecordID(dRecord
                                .getRecordId());
                        // An existing task for the record is canceled and replaced at the same
                        // queue position. The map entry is overwritten under the same record id.
                        // A replacement for a running task that could be canceled is started
                        // here; otherwise it runs when startNextTaskInQueue next reaches it.
                        if (task != null) {
                            Log.i(sTag, "Found existing task, replacing.");
                            boolean wasRunning = task.getStatus() == AsyncTask.Status.RUNNING;
                            boolean cancelled = task.cancelTask();
                            // Resetting the times and setting AWAITING_QUEUING directly makes the
                            // DOWNLOAD_QUEUED reported below a status change, so the library goes
                            // back to PENDING.
                            dRecord.mStartTime = System.currentTimeMillis();
                            dRecord.mEndTime = 0;
                            dRecord.mStatus = DownloadStatus.DOWNLOAD_AWAITING_QUEUING;
                            // we need to delete the old content if it has
                            // already
                            // been created
                            if (dRecord.mMediaAndPathUri != null
                                    && dRecord.mMediaAndPathUri.length() > 0) {
                                try {
                                    Log.i(sTag, "Deleteing old content.");
                                    mApplication.getContentResolver().delete(
                                            Uri.parse(dRecord.mMediaAndPathUri
                                                    .substring(0,
                                                            dRecord.mMediaAndPathUri
                                                            .indexOf('#'))),
                                                            null, null);
                                } catch (Exception e) {
                                    // ignore
                                }
                            }
                            int index = getDownloadTasks().indexOf(task);
                            DownloadTask newTask = DownloadTask.createDownloadTask(
                                    dRecord, mDownloadTaskResponder,
                                    mApplication);
                            getDownloadTasks().set(index, newTask);
                            mDownloadTasksMap.put(dRecord.getRecordId(), newTask);
                            Log.d(sTag,"At re_download--id:"+
                                    dRecord.getRecordId()
                                    +"record details are they same if record id is :"+newTask.getRecord().mRecordId);
                            notifyClient(DOWNLOAD_QUEUED, dRecord);
                            if (wasRunning && cancelled) {
                                startNextTaskInQueue();
                            }
                        } else {
                            queueDownload(dRecord);
                        }

                    }
                    break;
                case UNPAID:
                    // user not subscribed
                    notifyClient(dRecord.getRecordId(), 510, DOWNLOAD_CANCELED, dRecord, null);
                    break;
                default:
                    // Any other fee state throws, and the outer catch logs it.
                    throw new IllegalStateException(dRecord.getFeeState().name() + " is not supported here.");
                }

            }
        } catch (Exception e) {
            Log.e(sTag, "Could not start new download.", e);
        }
    }

    /**
     * Reports each queued record with the given status and drops every task without calling
     * cancelTask on any of them; the in-progress flag is cleared as well.
     */
    private synchronized void cancelAllDownloadTasks(DownloadStatus downloadStatus) {
        for(DownloadTask downloadTask : mDownloadTasks){
            notifyClient(downloadStatus, downloadTask.getRecord());
        }
        mDownloadTasks.clear();
        mDownloadTasksMap.clear();
        setDownloadInProgress(false);
    }

    private void queueDownload(final DownloadRecord download) {
        synchronized (this) {
            // When more than one pending record exists for the same item, this record is deleted
            // from the database and nothing is queued or reported. For example, a second request
            // for an item that is already pending gives a count of 2 and removes the new record.
            if(mApplication.getDownloadsManager().findPendingDownloadRecordCountByItemId(download.getContentItem().getItemID()) > 1){
                Log.d(sTag, String.format("Multiple download pending records found for item %s: %s", download.getContentItem().getItemID(), download.getContentItem().getTitle()));
                mApplication.getDownloadsManager().deleteRecordInDB(download);
            } else {
                switch(download.getDownloadType()){
                case DIRECT: {
                    boolean taskExists = false;
                    // The record-id check scans the list, so a task is found even if the map
                    // points elsewhere.
                    for(DownloadTask dt : mDownloadTasks){
                        if(dt.getRecord().getRecordId() == download.getRecordId()){
                            taskExists = true;
                            break;
                        }
                    }
                    // An existing task for the record is not duplicated, but DOWNLOAD_QUEUED is
                    // reported either way, before a task started here reports DOWNLOAD_STARTED.
                    notifyClient(DOWNLOAD_QUEUED, download);
                    if(!taskExists){
                        queueTask(DownloadTask.createDownloadTask(download, mDownloadTaskResponder, mApplication));
                    } else {
                        Log.d(sTag, String.format("Not queued, download task exists for record %d: %s", download.getRecordId(),  download.getContentItem().getTitle()));
                    }
                    break;
                }
                case EXPAND_FIRST:
                    synchronized (this) {
                        // Expands the parent into component records. A component is skipped when
                        // the manager has a finished record for its item or the app already has
                        // the track downloaded.
                        final List<DownloadRecord> components = download.getComponents(mApplication);
                        List<DownloadTask> componentDownloads = new ArrayList<DownloadTask>(components.size());
                        boolean allTracksDownloaded = true;
                        for(int i=0;i<components.size();i++){
                            DownloadRecord componentDownload = components.get(i);
                            if(mApplication.getDownloadsManager().findFinishedDownloadRecordByItemId(componentDownload.getContentItem().getItemID()) == null && mApplication.getDownloadedTrackByItemID(componentDownload.getContentItem().getItemID()) == null){
                                allTracksDownloaded = false;
                                // Reuses an existing pending record for the component and puts it
                                // into components; otherwise the new component record joins the
                                // manager's list. Either way one record per item is tracked.
                                DownloadRecord tmpRec = mApplication.getDownloadsManager().findPendingDownloadRecordByItemId(componentDownload.getContentItem().getItemID());
                                if(tmpRec == null){
                                    mApplication.getDownloadsManager().addRecordToDownloadList(componentDownload);
                                    tmpRec = componentDownload;
                                }else{
                                    components.set(i, tmpRec);
                                }
                                boolean taskExists = false;
                                for(DownloadTask dt : mDownloadTasks){
                                    if(dt.getRecord().getRecordId() == tmpRec.getRecordId()){
                                        taskExists = true;
                                        break;
                                    }
                                }
                                // Example: an album of three tracks where track 1 is downloaded,
                                // track 2 already has a queued task, and track 3 is new.
                                // allTracksDownloaded becomes false and componentDownloads holds
                                // only track 3's task.
                                if(!taskExists){
                                    componentDownloads.add(DownloadTask.createDownloadTask(tmpRec, mDownloadTaskResponder, mApplication));
                                } else {
                                    Log.d(sTag, "Task already exists for " + componentDownload.getContentItem().getItemID() + ", " + componentDownload.getContentItem().getTitle());
                                }
                            }
                        }

                        // A task for the parent record itself exists when the parent was queued
                        // earlier; its component tasks then take its place in the queue.
                        DownloadTask task = getDownloadTaskByRecordID(download.getRecordId());
                        if(componentDownloads.isEmpty()){
                            // With no new tasks, the parent is completed here only if every
                            // component is already downloaded. If some have queued tasks, the
                            // parent roll-up in notifyClient completes it later.
                            if(allTracksDownloaded){
                                if(download.getContentDTO() instanceof AlbumDTO){
                                    mApplication.getMusicDatabaseMediator().saveDownloadedAlbumToPlayerDB(download);
                                }
                                int index = mApplication.getDownloadsManager().getDownloadList(DOWNLOAD_PENDING).indexOf(download);
                                Log.d(sTag,"Index of Peding record"+index);
                                mApplication.getDownloadsManager().getDownloadList(DOWNLOAD_PENDING).remove(index);
                                mApplication.getDownloadsManager().getDownloadList(DOWNLOAD_COMPLETED).add(0, download);
                                notifyClient(DownloadRecord.DownloadStatus.DOWNLOAD_FINISHED, download);
                            }
                        } else {
                            // download needs to move over to completed once we are done downloading all of the songs
                            DownloadTask lastDownloadTask = componentDownloads.get(componentDownloads.size()-1);
                            final DownloadTask.DownloadTaskResponder dlResponder = lastDownloadTask.getResponder();
                            DownloadTask.DownloadTaskResponder responder = new DownloadTask.DownloadTaskResponder(){

                                @Override
                                public void notifyForLoginCredentials(DownloadTask downloadTask,
                                        AuthenticationStrategy.AuthenticationResultsResponder responder) {
                                    dlResponder.notifyForLoginCredentials(downloadTask, responder);
                                }

                                @Override
                                public void downloadStarted(DownloadRecord record) {
                                    dlResponder.downloadStarted(record);
                                }

                                @Override
                                public void downloadInProgress(
                                        DownloadRecord record, long bytesDownloaded) {
                                    dlResponder.downloadInProgress(record, bytesDownloaded);
                                }

                                @Override
                                public void downloadFinished(
                                        DownloadRecord record, long bytesDownloaded, File mediaFile) {
                                    // The delegate runs first, removing the component task and
                                    // starting the next one, before the parent is saved and moved.
                                    dlResponder.downloadFinished(record, bytesDownloaded, mediaFile);

                                    if(download.getContentDTO() instanceof AlbumDTO){
                                        mApplication.getMusicDatabaseMediator().saveDownloadedAlbumToPlayerDB(download);
                                    }
                                    if(download.getContentDTO() instanceof PlaylistDTO){
                                        mApplication.getMusicDatabaseMediator().saveDownloadedPlaylistToPlayerDB(download);
                                    }
                                    int index = mApplication.getDownloadsManager().getDownloadList(DOWNLOAD_PENDING).indexOf(download);
                                    Log.d(sTag,"Index of Pending record"+index);
                                    // The parent may already have left the pending list, for
                                    // example through the roll-up in notifyClient, so it is moved
                                    // only when still found.
                                    if(index != -1) {
                                        mApplication.getDownloadsManager().getDownloadList(DOWNLOAD_PENDING).remove(index);
                                        mApplication.getDownloadsManager().getDownloadList(DOWNLOAD_COMPLETED).add(0, download);
                                    }
                                    notifyClient(DownloadRecord.DownloadStatus.DOWNLOAD_FINISHED, download);
                                }

                                @Override
                                public void downloadFailed(
                                        DownloadRecord record, Throwable throwable) {
                                    dlResponder.downloadFailed(record, throwable);
                                }

                                @Override
                                public void downloadCanceled(DownloadRecord record) {
                                    dlResponder.downloadCanceled(record);
                                }

                            };
                            lastDownloadTask.setResponder(responder);
                            if(task == null){
                                // Without a parent task the components go to the end of the queue,
                                // and the head is started only if nothing is running. With a
                                // parent task they are inserted at its position and the parent
                                // task is dropped.
                                queueTasks(componentDownloads);
                            } else {
                                addDownloadTasksInPlaceOf(task, componentDownloads);
                            }
                        }
                    }
                    break;
                default:
                    // Any download type other than DIRECT or EXPAND_FIRST throws here.
                    throw new IllegalStateException("Unsupported download type: " + download.getDownloadType().name());
                }
            }
        }
    }

    private synchronized void queueTask(DownloadTask task) {
        // The task is appended, but it starts at once only when no download is active; otherwise
        // it waits for startNextTaskInQueue.
        addDownloadTask(task);
        if(!this.isDownloadInProgress()){
            // Configured before setDownloadInProgress(true) because startForeground shows
            // mNotification.
            this.configureForegroundNotification(task);
            // We should start the next download only if mDownloadInProgress is false
            this.setDownloadInProgress(true);
            Log.d(sTag, "Download in Progress : " + task.getRecord().getRecordId());
            this.executeTask(task);
        }
    }

	/**
	 * Shows the download notification for the task and executes it, on the
	 * service's single-thread executor on API 11 or greater.
	 * 
	 * @param task the download task to be executed
	 */
	private void executeTask(DownloadTask task){
	    // build notification
	    configureForegroundNotification(task);
	    // Posting under DOWNLOAD_SERVICE_ID replaces the foreground notification's text with the
	    // task now starting.
	    mNotificationManager.notify(DOWNLOAD_SERVICE_ID, mNotification);
	    // The cast selects the AsyncTask overload; without it this call would resolve to this same
	    // method again.
	    executeTask((AsyncTask<Void, ?, ?>) task);
	}

    private void executeTask(final AsyncTask<Void, ?, ?> task){
        // From API 11 tasks go to the service's own single-thread executor; older platforms use
        // execute().
        if (Build.VERSION.SDK_INT >= 11) {
            executeOnExecutor(task);
        }
        else {
            task.execute();
        }
    }

	/**
	 * The annotation only silences the API-level check; callers reach this method behind the
	 * SDK_INT test.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void executeOnExecutor(AsyncTask<Void, ?, ?> task){
		task.executeOnExecutor(mExecutor);
	}
	
	private synchronized void queueTasks(Collection<DownloadTask> tasks){
		// addDownloadTasks reports each task as DOWNLOAD_QUEUED before the head may be started.
		addDownloadTasks(tasks);
		if(!this.isDownloadInProgress()){
	        startNextTaskInQueue();
	    }
	}

	private void removeFinishedTaskAndStartNextInQueue(int finishedRecordId){
	    // Removing an id that is already gone does nothing, so calling this twice for one record
	    // is harmless. The head is started either way.
	    removeDownloadTask(finishedRecordId);
	    startNextTaskInQueue();
	}

	private synchronized void startNextTaskInQueue() {
        Log.d(sTag, "startNextTaskInQueue is called");
        Log.d(sTag, "Number of download tasks "+ getDownloadTasks().size());
	    if( !getDownloadTasks().isEmpty() ){
	        DownloadTask task = getDownloadTasks().getFirst();
	        // A head already marked RUNNING is left alone, so duplicate calls after one finish do
	        // not start it twice.
	        if (task.getStatus() != AsyncTask.Status.RUNNING) {
	            this.configureForegroundNotification(task);
	            // We should start the next download only if mDownloadInProgress is false
	            this.setDownloadInProgress(true);
	            executeTask(task);
	        }
	    } else{
	        Log.i(sTag, "Empty Download Lists");
	        // An empty queue leaves the foreground, and stopForeground(true) also removes the
	        // download notification.
	        this.setDownloadInProgress(false);
	    }
	}

    private void notifyClient(int what) {
        // Sends a bare code with no args or object to every registered client.
        if (mClientHandlers != null && !mClientHandlers.isEmpty()) {
            try {
                synchronized (mClientHandlers) {
                    for (Messenger messenger : mClientHandlers) {
                        Message msg = Message.obtain(null, what);
                        messenger.send(msg);
                    }
                }
            } catch (RemoteException e) {
                Log.e(DownloadService.sTag, "Could not notify client. Event: ", e);
            }

        }
    }

    private void notifyClient (DownloadStatus downloadStatus, DownloadRecord object){
        // Uses -1 as the error code and leaves the error object unset, so the record itself goes
        // in msg.obj.
        notifyClient(object.getRecordId(), -1, downloadStatus, object, null);
    }
    private void notifyClient(int recordId, int errorCode, DownloadStatus downloadStatus, DownloadRecord object, String errorObject) {

        Log.d(sTag, String.format("Notifying for %3$s %1$s (%2$s) status is %4$s.", object.getContentItem().getTitle(), object.getContentItem().getItemID(), object.getContentItem().getType(), downloadStatus));
        if(object != null){
            // Library state changes only when the status changes. QUEUED, STARTED and IN_PROGRESS
            // map to PENDING, CANCELED and FAILED to REDOWNLOAD, and FINISHED to AVAILABLE.
            if(object.mStatus != downloadStatus){
                Log.d(sTag, "Updating library status.");
                switch(downloadStatus){
                case DOWNLOAD_AWAITING_QUEUING:
                case DOWNLOAD_QUEUED:
                case DOWNLOAD_STARTED:
                case DOWNLOAD_IN_PROGRESS:
                    updateLibrary(object, Library.LibraryState.PENDING);
                    break;
                case DOWNLOAD_CANCELED:
                case DOWNLOAD_FAILED:
                    updateLibrary(object, Library.LibraryState.REDOWNLOAD);
                    break;
                case DOWNLOAD_FINISHED:
                    updateLibrary(object, Library.LibraryState.AVAILABLE);
                    break;
                }
                object.mStatus = downloadStatus;
                // The failure notification is removed once the manager holds no canceled or failed
                // records, checked after this record's new status is stored.
                if(mApplication.getDownloadsManager().getDownloadListBytStatus(DownloadStatus.DOWNLOAD_CANCELED).isEmpty()&&mApplication.getDownloadsManager().getDownloadListBytStatus(DownloadStatus.DOWNLOAD_FAILED).isEmpty()){
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancel(Constants.NOTIFICATION_ID__DOWNLOAD_FAILED);
                }
            } else {
                Log.d(sTag, "No status change: " + downloadStatus.name());
            }
            // Progress updates change only memory and clients; every other status is written to
            // the database.
            if(downloadStatus != DOWNLOAD_IN_PROGRESS){
                mApplication.getDownloadsManager().updateRecordInDB(object);
                if(object.getParentDownloadRecord() != null){
                    object.getParentDownloadRecord().mEndTime = object.mEndTime;
                    // Parent roll-up. The parent becomes FINISHED only when every component is
                    // FINISHED or the manager finds a finished record for its item; it is then
                    // moved to the front of the completed list.
                    boolean isParentFinished = true;
                    for(DownloadRecord dr : object.getParentDownloadRecord().getComponents(mApplication)){
                        if(dr.mStatus != DownloadStatus.DOWNLOAD_FINISHED && mApplication.getDownloadsManager().findFinishedDownloadRecordByItemId(dr.getContentItem().getItemID()) == null){
                            isParentFinished = false;
                            break;
                        }
                    }
                    if(isParentFinished){
                        object.getParentDownloadRecord().mStatus = DownloadStatus.DOWNLOAD_FINISHED;
                        int index = mApplication.getDownloadsManager().getDownloadList(DOWNLOAD_PENDING).indexOf(object.getParentDownloadRecord());
                        Log.d(sTag,"Index of Pending record"+index);
                        if(index != -1) {
                            mApplication.getDownloadsManager().getDownloadList(DOWNLOAD_PENDING).remove(index);
                        }
                        mApplication.getDownloadsManager().getDownloadList(DOWNLOAD_COMPLETED).add(0, object.getParentDownloadRecord());
                    }
                    // A canceled or failed component sets the same status on the parent, and the
                    // parent is written to the database either way.
                    if(downloadStatus == DownloadStatus.DOWNLOAD_CANCELED || downloadStatus == DownloadStatus.DOWNLOAD_FAILED){
                        object.getParentDownloadRecord().mStatus = downloadStatus;
                    }
                    mApplication.getDownloadsManager().updateRecordInDB(object.getParentDownloadRecord());
                }
            }
            if (mClientHandlers != null && !mClientHandlers.isEmpty()) {
                try {
                    synchronized (mClientHandlers) {
                        for (Messenger messenger : mClientHandlers) {
                            Message msg = Message.obtain(null,
                                    downloadStatus.getDatabaseID());
                            // Clients read the record id from arg1, the error code from arg2 (-1
                            // when there is none), and the error string or record from obj.
                            msg.arg1 = recordId;
                            msg.arg2 = errorCode;
                            if (errorObject != null)
                                msg.obj = errorObject;
                            else if (object != null)
                                msg.obj = object;
                            messenger.send(msg);
                        }
                    }
                } catch (RemoteException e) {
                    Log.e(DownloadService.sTag,
                            "Could not notify client. Event: "
                                    + downloadStatus);
                }

            } else if (downloadStatus == DOWNLOAD_FAILED) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(
                        NOTIFICATION_SERVICE);
                int icon = android.R.drawable.stat_sys_warning;
                CharSequence tickerText = getString(R.string.downloadfailed_error);
                long when = System.currentTimeMillis();
                Notification notification = new Notification(icon, tickerText, when);

                CharSequence contentTitle = getString(R.string.downloadfailed_error);
                CharSequence contentText =object.getContentItem().getTitle();
                Intent notificationIntent = new Intent(DownloadService.this, DownloadTabActivity.class);
                // The action string is set so the opened DownloadTabActivity can tell this launch
                // apart.
                notificationIntent.setAction("com.zaltadex.android.store.abtionbar.intents.SHOW_DOWNLOADS");
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent contentIntent = PendingIntent.getActivity(DownloadService.this, 0,
                        notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                Context context = getApplicationContext();

                notification.setLatestEventInfo(context, contentTitle, contentText,
                        contentIntent);
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                notificationManager.notify(Constants.NOTIFICATION_ID__DOWNLOAD_FAILED, notification);
            }
        }
    }

    private void updateLibrary(DownloadRecord object, Library.LibraryState state) {
        // A record with a content DTO updates the library entry for that DTO; otherwise the item
        // id is recorded by type. Album, track and playlist go to full-track items, ringtones to
        // ringtone items, and other types are skipped.
        if(object.getContentDTO() != null){
            mApplication.getLibrary().updateRecord(object.getContentDTO(), state);
        } else {
            switch(object.getContentItem().getType()){
            case ALBUM:
            case TRACK:
            case PLAYLIST:
                mApplication.getLibrary().addFullTrackItem(object.getContentItem().getItemID(), state);
                break;
            case RING_TONE:
                mApplication.getLibrary().addRingtoneItem(object.getContentItem().getItemID(), state);
                break;
            }
        }
    }
    private synchronized DownloadTask getDownloadTaskByRecordID(int id) {
        // Returns null when no task is queued for the id.
        return mDownloadTasksMap.get(id);
    }

    // this should be the only place we remove from the list for clear-ness
    private synchronized void removeDownloadTask(int recordID) {
        Log.d(sTag, "removeDownloadTask is called");
        // Removes from the map first and then the same task object from the list; an unknown id
        // changes nothing.
        DownloadTask task = mDownloadTasksMap.remove(recordID);
        if(task != null){
            mDownloadTasks.remove(task);
        }
    }

    private synchronized void addDownloadTask(DownloadTask downloadTask) {
        // No DOWNLOAD_QUEUED is sent here; queueDownload reports it itself before calling
        // queueTask.
        mDownloadTasks.add(downloadTask);
        mDownloadTasksMap.put(downloadTask.getRecord().getRecordId(), downloadTask);
    }

    private synchronized void setDownloadTasks(Collection<DownloadTask> downloadTasks) {
        // Any tasks already queued are canceled or reported canceled before the new collection is
        // added.
        this.clearDownloadList();
        this.addDownloadTasks(downloadTasks);
    }

    private synchronized void addDownloadTasks(Collection<DownloadTask> downloadTasks) {
        mDownloadTasks.addAll(downloadTasks);
        for(DownloadTask downloadTask : downloadTasks){
            mDownloadTasksMap.put(downloadTask.getRecord().getRecordId(), downloadTask);
            // Each added task is reported DOWNLOAD_QUEUED, which also writes its record to the
            // database.
            this.notifyClient(DOWNLOAD_QUEUED, downloadTask.getRecord());
        }
    }

    private synchronized void addDownloadTasksInPlaceOf(DownloadTask downloadTaskToReplace, Collection<DownloadTask> downloadTasks) {
        int index = mDownloadTasks.indexOf(downloadTaskToReplace);
        if(index == -1){
            throw new IllegalArgumentException("Download task for record ID " + downloadTaskToReplace.getRecord().getRecordId() + " not in queue.");
        }
        // Inserts after the replaced task and then removes it by index, so the new tasks take its
        // place. Example: [A, P, B] with [t1, t2] becomes [A, P, t1, t2, B] and then [A, t1, t2,
        // B].
        mDownloadTasks.addAll(index+1, downloadTasks);
        for(DownloadTask downloadTask : downloadTasks){
            mDownloadTasksMap.put(downloadTask.getRecord().getRecordId(), downloadTask);
            this.notifyClient(DOWNLOAD_QUEUED, downloadTask.getRecord());
        }
        mDownloadTasksMap.remove(downloadTaskToReplace.getRecord().getRecordId());
        mDownloadTasks.remove(index);
    }

    private synchronized void clearDownloadList() {
        for (DownloadTask task : mDownloadTasks) {
            // Running tasks are only told to cancel, leaving any report to their own callback;
            // waiting tasks are reported canceled directly.
            if(task.getStatus() == AsyncTask.Status.RUNNING){
                task.cancelTask();
            }else{
                notifyClient(DOWNLOAD_CANCELED, task.getRecord());
            }
        }
        mDownloadTasks.clear();
        mDownloadTasksMap.clear();
        this.setDownloadInProgress(false);
    }

    private LinkedList<DownloadTask> getDownloadTasks() {
        // Returns the live list; callers change it while holding the service monitor.
        return mDownloadTasks;
    }

    /*
     * provides a notification of download completed to the user
     */

    public void notifyDownload(DownloadRecord record) {
        // getBuilderByType returns null for types other than TRACK and RING_TONE, so no summary is
        // posted for them.
        NotificationCompat.Builder builder = getBuilderByType(record);
        if (builder != null) {
            Intent resultIntent = getIntentByType(record);
            resultIntent.putExtra("EXTRA_REQUESTED_TAB_INDEX", 1);
            // Create the PendingIntent
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), resultIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            addActions(builder, record);
            // Set the notification's PendingIntent
            builder.setContentIntent(resultPendingIntent);
            // Tell the service when the user dismisses the notification
            Intent intent = new Intent(this, getClass());
            intent.putExtra(DOWNLOADS_NOTIFICATION_CLEARED, 1);
            // Dismissing the summary starts this service with the cleared extra, which resets the
            // count cutoff in onStartCommand.
            PendingIntent deletePendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setDeleteIntent(deletePendingIntent);
            Notification n;
            builder.setStyle(getBigStyle(record));
            // Build the notification and issues it with notification manager.

            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            n = builder.build();
            n.flags |= Notification.FLAG_AUTO_CANCEL;
            // Posted under MUSIC_NOTIFICATION_ID, so each new summary replaces the previous one,
            // listing everything finished since the last dismissal.
            notificationManager.notify(MUSIC_NOTIFICATION_ID, n);
        }
    }

    private NotificationCompat.Builder getBuilderByType(DownloadRecord record) {
        NotificationCompat.Builder builder = null;
        // The count is the number of completed records of the same type that ended after the
        // cutoff.
        List<DownloadRecord> records = filterRecords(record);
        String s = "s";
        if (records.size() == 1) {
            // The count and the suffix go to MessageFormat as arguments 0 and 1: three tracks give
            // (3, "s"), one gives (1, ""), and zero gives (0, "s").
            s = "";
        }
        String mess;
        String title;
        switch (record.getContentItem().getType()) {
        case TRACK:
            mess = getResources().getString(R.string.notify_music_download);
            title = MessageFormat.format(mess, records.size(), s);
            builder = new NotificationCompat.Builder(this)
            .setSmallIcon(R.drawable.ic_action_music_1)
            .setContentTitle(title);
            break;
        case RING_TONE:
            mess = getResources().getString(R.string.notify_ringtone_download);
            title = MessageFormat.format(mess, records.size(), s);
            builder = new NotificationCompat.Builder(this)
            .setSmallIcon(R.drawable.ic_action_volume_up)
            .setContentTitle(title);
            break;
        }
        return builder;
    }

    public List<DownloadRecord> filterRecords(DownloadRecord record) {
        ContentItemType type = record.getContentItem().getType();
        // Starts from the manager's completed list as returned by getDownloadListWithoutAlbums.
        ArrayList<DownloadRecord> drList = mApplication.getDownloadsManager().getDownloadListWithoutAlbums(DOWNLOAD_COMPLETED);
        List<DownloadRecord> recs = new ArrayList<DownloadRecord>();
        if (drList != null && !drList.isEmpty()) {
            for (DownloadRecord downloadRecord : drList) {
                // Keeps records whose type matches and that ended strictly after the cutoff. With
                // a cutoff of 1000 and end times of 900 and 1500, only the 1500 record is kept.
                if (downloadRecord.getContentItem().getType().equals(type) && downloadRecord.mEndTime > mLastEndTime) {
                    recs.add(downloadRecord);
                }
            }
        }

        return recs;
    }

    private Intent getIntentByType(DownloadRecord record) {
        Intent i;
        switch (record.getContentItem().getType()) {
        case TRACK:
            i = new Intent(this, DownloadTabActivity.class);
            break;

        case RING_TONE:
            i = new Intent(this, RingtonesLibraryTabActivity.class);
            break;
        default:
        	i = new Intent(this, MyMusicActivity.class);
            break;
        }
        return i;
    }

    private NotificationCompat.InboxStyle getBigStyle(DownloadRecord record) {
        // Recomputes the same filtered list as getBuilderByType, so the title count matches the
        // number of lines.
        List<DownloadRecord> recs = filterRecords(record);
        String s = "s";
        if (recs.size() == 1) {
            s = "";
        }
        // For types other than TRACK and RING_TONE the big title stays null.
        String title = null;
        String mess;
        switch (record.getContentItem().getType()) {
        case TRACK:
            mess = getResources().getString(R.string.notify_music_download);
            title = MessageFormat.format(mess, recs.size(), s);
            break;
        case RING_TONE:
            mess = getResources().getString(R.string.notify_ringtone_download);
            title = MessageFormat.format(mess, recs.size(), s);
            break;
        default:
        }
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(title);
        // One inbox line per counted record, showing the content item's title.
        for (Iterator<DownloadRecord> iter = recs.iterator(); iter.hasNext();) {
            DownloadRecord downloadRecord = iter.next();
            inboxStyle.addLine(downloadRecord.getContentItem().getTitle());
        }
        return inboxStyle;
    }
    public void addActions(NotificationCompat.Builder builder, DownloadRecord record) {
        switch (record.getContentItem().getType()) {
        case TRACK:
            Intent i = new Intent(this, MyMusicActivity.class);
            // The opened MyMusicActivity receives 3 as its requested tab index.
            i.putExtra("requested_tab_index", 3);
            PendingIntent showMusicIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            // Both action intents use request code 0 with FLAG_UPDATE_CURRENT; they target
            // different activities, so each stays a separate PendingIntent.
            PendingIntent showDownloadsIntent = PendingIntent.getActivity(this, 0, new Intent(this, DownloadTabActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

            builder.addAction(R.drawable.ic_action_music_1, "Show", showMusicIntent);
            builder.addAction(R.drawable.ic_action_download, "Downloads", showDownloadsIntent);
            break;
        default:
            break;
        }
    }

    private boolean isDownloadInProgress() {
        return mDownloadInProgress;
    }

    private void setDownloadInProgress(boolean downloadInProgress) {
        // Foreground state changes only on a real transition, so repeated calls with the same
        // value neither start nor stop foreground again.
        if (mDownloadInProgress != downloadInProgress)
        {
          if (downloadInProgress)
          {
            startForeground(DOWNLOAD_SERVICE_ID, mNotification);
          }
          else
          {
            // Passing true also removes the foreground notification.
            stopForeground(true);
          }
        }
        mDownloadInProgress = downloadInProgress;
    }
}
