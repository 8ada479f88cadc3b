/*
 * Reports to a caller, on the activity's UI thread, when a content item's download reaches a final
 * state (finished, canceled or failed). startWatcherFor first checks the item's type and looks up
 * its pending download record. Items with no pending record are marked for redownload in the
 * library and reported at once, and records already final are reported at once. Any other record
 * goes to a background thread that re-reads it every 250 ms. The activity and the callback are
 * held only weakly, so polling stops without reporting once either is collected.
 */
package com.zaltadex.cds.helpers;

import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.catalog.client2.dto.content.ContentDTO;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.data.DownloadRecord;
import com.zaltadex.cds.data.FeeState;
import com.zaltadex.cds.exception.UnknownRecordIDException;

import java.lang.ref.WeakReference;

public class DownloadStatusWatcher {
    private static final String sTag = LogHelper.getLogTag(DownloadStatusWatcher.class);
    private final LwmMusicStoreApp mApplication;
    /**
     * Held weakly so the watcher does not keep the activity alive; every reporting path checks it
     * for null and silently gives up when it is gone.
     */
    private final WeakReference<AbstractActivity> mActivity;
    /**
     * The single polling thread, or null when none runs; volatile because the polling thread
     * clears it itself while callers test it under the watcher's lock.
     */
    private volatile Thread mRecordPollingThread;

    public DownloadStatusWatcher(LwmMusicStoreApp application, AbstractActivity activity) {
        this.mApplication = application;
        // Create a weak reference for the activity:
        this.mActivity = activity.getCanonicalWeakReference();
    }

    public LwmMusicStoreApp getApplication() {
        return mApplication;
    }

    public AbstractActivity getActivity() {
        return mActivity.get();
    }

    public void startWatcherFor(ContentDTO contentDTO, Runnable finishedRunnable) {
        // The cast picks the three-argument overload; when a runnable is given, reporting runs
        // that runnable and the listener is not used.
        startWatcherFor(contentDTO, (FinishedListener) null, finishedRunnable);
    }

    public void startWatcherFor(ContentDTO contentDTO, FinishedListener finishedListener) {
        startWatcherFor(contentDTO, finishedListener, (Runnable) null);
    }

    private void startWatcherFor(final ContentDTO contentDTO,
                                 final FinishedListener finishedListener,
                                 final Runnable finishedRunnable) {
        Log.d(sTag, String.format("Start watcher called for %s.", contentDTO.getID()));
        // Non-downloadable types are reported as finished right away:
        if (!Configuration.isDowloadableType(contentDTO.getType())) {
            notifyFinished(contentDTO, finishedListener, finishedRunnable);
            return;
        }
        // If there's no pending record, mark the item for redownload:
        DownloadRecord downloadRecord = getApplication().getDownloadsManager().findPendingDownloadRecordByItemId(contentDTO.getID());
        // A record without a status is handled like a missing one.
        if (downloadRecord == null || downloadRecord.getStatus() == null) {
            getApplication().getLibrary().updateRecord(contentDTO, Library.LibraryState.REDOWNLOAD);
            notifyFinished(contentDTO, finishedListener, finishedRunnable);
        } else if (downloadRecord.getStatus() == DownloadRecord.DownloadStatus.DOWNLOAD_FINISHED ||
                downloadRecord.getStatus() == DownloadRecord.DownloadStatus.DOWNLOAD_CANCELED ||
                downloadRecord.getStatus() == DownloadRecord.DownloadStatus.DOWNLOAD_FAILED) {
            // The record itself is passed so the listener sees its real final status.
            notifyFinished(contentDTO, finishedListener, finishedRunnable, downloadRecord);
        } else {
            // Any other status means the download is still under way, so reporting waits for the
            // polling thread.
            _startWatcherFor(downloadRecord, finishedListener, finishedRunnable);
        }
    }

    private void notifyFinished(final ContentDTO contentDTO,
                                final FinishedListener finishedListener,
                                Runnable finishedRunnable) {
        notifyFinished(contentDTO, finishedListener, finishedRunnable, null);
    }

    private void notifyFinished(final ContentDTO contentDTO,
                                final FinishedListener finishedListener,
                                Runnable finishedRunnable,
                                final DownloadRecord downloadRecord) {
        AbstractActivity activity = getActivity();
        // With the activity gone nothing is reported, neither the runnable nor the listener.
        if (activity == null) {
            return;
        }
        if (finishedRunnable != null) {
            activity.runOnUiThread(finishedRunnable);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (downloadRecord == null) {
                        // Without a record the listener gets a fresh one with id -1, no fee and
                        // status DOWNLOAD_CANCELED carrying the content, so non-downloadable items
                        // and items without a pending record both look canceled to it.
                        DownloadRecord downloadRecord_ = new DownloadRecord(-1, System.nanoTime(), null, null, FeeState.NO_FEE, null);
                        downloadRecord_.setContentDTO(contentDTO);
                        downloadRecord_.mStatus = DownloadRecord.DownloadStatus.DOWNLOAD_CANCELED;
                        finishedListener.finishedWithStatus(downloadRecord_);
                    } else {
                        finishedListener.finishedWithStatus(downloadRecord);
                    }
                }
            });
        }
    }

    /**
     * Starts polling only when no thread is running; while one runs, a later call returns without
     * attaching its callback to that thread.
     */
    private void _startWatcherFor(final DownloadRecord downloadRecord,
                             final FinishedListener finishedListener,
                             final Runnable finishedRunnable) {
        // Synchronize the access to the thread so that we don't
        // get multiple callers arriving between the check and
        // the starting of the thread:
        synchronized (this) {
            // If we don't already have a thread, create it.
            if(mRecordPollingThread == null) {
                // Create a weak reference for the listener:
                final WeakFinishedAction action = finishedRunnable != null ?
                                                  new WeakRunnableFinishedAction(finishedRunnable):
                                                  new WeakFinishedListenerFinishedAction(finishedListener);
                // Create the polling thread for the record:
                this.mRecordPollingThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(sTag, "Starting polling thread");
                        try {
                            // Each pass re-reads the record by id; if the activity or the callback
                            // has been collected the loop ends and nothing is reported.
                            while(!action.isReferenceLost()) {
                                DownloadRecord updatedRecord =  getApplication().getDownloadsManager().findDowloadRecordById(downloadRecord.getRecordId());
                                if(updatedRecord.getStatus() == DownloadRecord.DownloadStatus.DOWNLOAD_FINISHED ||
                                   updatedRecord.getStatus() == DownloadRecord.DownloadStatus.DOWNLOAD_CANCELED ||
                                   updatedRecord.getStatus() == DownloadRecord.DownloadStatus.DOWNLOAD_FAILED) {
                                    Log.d(sTag, "Finished.");
                                    // The action posts to the UI thread itself; the field is then
                                    // cleared so a later call can start a new thread.
                                    action.finishedWithStatus(updatedRecord);
                                    // We're done.
                                    mRecordPollingThread = null;
                                    return;
                                } else {
                                    try {
                                        // An interrupt only cuts this wait short; the loop keeps
                                        // polling.
                                        Thread.sleep(250);
                                    } catch (InterruptedException e) {
                                        // Keep polling.
                                    }
                                }
                            }
                            Log.d(sTag, "Lost reference, stopping.");
                        } catch(UnknownRecordIDException e) {
                            // A record id the downloads manager does not know ends polling without
                            // reporting.
                            e.printStackTrace();
                        }
                        // Cleared on the lost-reference and unknown-id exits too, so a later call
                        // can start polling again.
                        mRecordPollingThread = null;
                    }
                });
                // Start the thread:
                this.mRecordPollingThread.start();
            }
        }
    }

    public interface FinishedListener {
        /**
         * Called on the UI thread with a record in its final state.
         */
        void finishedWithStatus(DownloadRecord record);
    }

    /**
     * Wraps the callback the polling thread holds; the reference counts as lost once the watcher's
     * activity is collected, and each subclass adds its own weakly held target.
     */
    private abstract class WeakFinishedAction {
        boolean isReferenceLost() {
            AbstractActivity activity = getActivity();
            return activity == null;
        }

        abstract void finishedWithStatus(DownloadRecord record);
    }

    private class WeakFinishedListenerFinishedAction extends WeakFinishedAction {
        private final WeakReference<FinishedListener> mFinishedListenerRef;

        public WeakFinishedListenerFinishedAction(FinishedListener finishedListener) {
            this.mFinishedListenerRef = new WeakReference<FinishedListener>(finishedListener);
        }

        @Override
        boolean isReferenceLost() {
            return super.isReferenceLost() || mFinishedListenerRef.get() == null;
        }

        @Override
        void finishedWithStatus(final DownloadRecord record) {
            AbstractActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            // Collect the finished listener in a ui thread:
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Read again on the UI thread, since the listener may be collected between the
                    // post and the run.
                    FinishedListener listener = mFinishedListenerRef.get();
                    if (listener != null) {
                        listener.finishedWithStatus(record);
                    }
                }
            });
        }

    }

    private class WeakRunnableFinishedAction extends WeakFinishedAction {
        private final WeakReference<Runnable> mFinishedRunnableRef;

        public WeakRunnableFinishedAction(Runnable finishedRunnable) {
            this.mFinishedRunnableRef = new WeakReference<Runnable>(finishedRunnable);
        }

        @Override
        boolean isReferenceLost() {
            return super.isReferenceLost() || mFinishedRunnableRef.get() == null;
        }

        @Override
        void finishedWithStatus(final DownloadRecord record) {
            AbstractActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            // Collect the finished runnable in a ui thread:
            Runnable runnable = mFinishedRunnableRef.get();
            if (runnable != null) {
                activity.runOnUiThread(runnable);
            }
        }

    }

    /**
     * Pairs a download record with a library state in public mutable fields, with no behaviour of
     * its own.
     */
    public class LibraryStateRecord {
        public DownloadRecord mDownloadRecord;
        public Library.LibraryState mLibraryState;
    }

}
