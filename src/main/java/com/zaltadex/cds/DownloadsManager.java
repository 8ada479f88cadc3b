/*
 * Keeps in-memory caches of download records next to DownloadsDB and applies each insert, update
 * and delete to the database and to whichever caches are loaded. The pending cache holds every
 * record whose status is not DOWNLOAD_FINISHED, the completed cache holds DOWNLOAD_FINISHED
 * records, and the cancelled cache holds DOWNLOAD_CANCELED records, so a cancelled record can sit
 * in both the pending and cancelled caches. The pending and completed lists load lazily through
 * getDownloadList and createDownloadList, and clearDownloadList resets them to null so the next
 * request reloads them. The cancelled cache is filled only by getDownloadListBytStatus. A static
 * counter, changed in updateRecordInDB, tells whether any download is running.
 */
package com.zaltadex.cds;

import android.util.Log;
import android.widget.Toast;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.cds.activities.DownloadTabActivity.DownloadListType;
import com.zaltadex.cds.data.DownloadRecord;
import com.zaltadex.cds.data.DownloadRecord.DownloadStatus;
import com.zaltadex.cds.data.DownloadsDB;
import com.zaltadex.cds.data.DownloadsDB.MatchType;
import com.zaltadex.cds.exception.UnknownRecordIDException;

import java.util.ArrayList;
import java.util.List;

public class DownloadsManager {

    private static final String sTag = LogHelper.getLogTag(DownloadsManager.class);
    private final LwmMusicStoreApp mApplication;
    private final DownloadsDB mDownloadsDB;

    // Lists of download records initialized per DownloadStatus type.
    private ArrayList<DownloadRecord> mCompletedList;
    /**
     * Null until first loaded; holds records of any status except DOWNLOAD_FINISHED, cancelled
     * ones included.
     */
    private ArrayList<DownloadRecord> mPendingList;
    /**
     * Stays null until getDownloadListBytStatus is asked for DOWNLOAD_CANCELED; after that it is
     * the same list object handed to that caller.
     */
    private ArrayList<DownloadRecord> mCancelledList;

    public DownloadsManager(DownloadsDB downloadsDB, LwmMusicStoreApp application) {
        mDownloadsDB = downloadsDB;
        mApplication = application;
    }

    public int deleteDownloadedTracksFromDB() {
        return deleteDownloadRecordByDownloadStatus(DownloadRecord.DownloadStatus.DOWNLOAD_FINISHED);
    }

    /**
     * Returns the number of rows the database reports deleted. For any status other than
     * DOWNLOAD_FINISHED, each matching item is also removed from the application library, so
     * finished downloads stay in the library.
     */
    public int deleteDownloadRecordByDownloadStatus(DownloadStatus downloadStatus) {
        // Records are read before the delete because their item IDs are needed for the library
        // removal and can no longer be read afterwards.
        List<DownloadRecord> cannedDls = mDownloadsDB.getAllDownloadRecordsWhereDownloadStatus(MatchType.EQUALS, downloadStatus);

        if (downloadStatus != DownloadStatus.DOWNLOAD_FINISHED) {
            for (DownloadRecord downloadRecord : cannedDls) {
                mApplication.getLibrary().remove(downloadRecord.getContentItem().getItemID());
            }
        }
        int rowsDeleted = mDownloadsDB.deleteDownloadRecordByDownloadStatus(downloadStatus);
        // The cancelled cache is emptied only when cancelled records are deleted.
        if (mCancelledList != null && downloadStatus == DownloadStatus.DOWNLOAD_CANCELED) {
            mCancelledList.clear();
        }

        // A DOWNLOAD_FINISHED delete clears the completed cache only when it is loaded. Otherwise,
        // as for every other status, the pending list is reloaded from the database. The cancelled
        // cache is emptied when cancelled records are deleted.
        if (mCompletedList != null && downloadStatus.equals(DownloadStatus.DOWNLOAD_FINISHED)) {
            mCompletedList.clear();
        } else if (mPendingList != null) {
            mPendingList.clear();
            // reload the pending list from the DB
            mPendingList = mDownloadsDB.getAllDownloadRecordsWhereDownloadStatus(MatchType.NOT_EQUALS, DownloadStatus.DOWNLOAD_FINISHED);
        }
        return rowsDeleted;
    }

    /**
     * Loads the pending or completed list from the Database, based on the
     * records' Status.
     * 
     * @param downloadListType
     *            Type of list to load
     */
    public void createDownloadList(DownloadListType downloadListType) {
        // Replaces the cached reference with a fresh list from the database; a list returned to a
        // caller earlier keeps its old contents.
        switch (downloadListType) {
        case DOWNLOAD_PENDING:
            mPendingList = mDownloadsDB.getAllDownloadRecordsWhereDownloadStatus(MatchType.NOT_EQUALS, DownloadStatus.DOWNLOAD_FINISHED);
            break;
        case DOWNLOAD_COMPLETED:
            mCompletedList = mDownloadsDB.getAllDownloadRecordsWhereDownloadStatus(MatchType.EQUALS, DownloadStatus.DOWNLOAD_FINISHED);
            break;
        default:
            throw new IllegalArgumentException(downloadListType.name() + " is not supported here.");
        }
    }

    /**
     * Returns records whose status equals the given one. The first cancelled query is cached, and
     * later cancelled calls return that same object without a database read, so the caller and
     * this class share one list.
     */
    public synchronized List<DownloadRecord> getDownloadListBytStatus(DownloadStatus status) {
        List<DownloadRecord> records;
        // use the cached cancelled list if there is one and don't hit the DB
        if (status == DownloadStatus.DOWNLOAD_CANCELED && mCancelledList != null) {
            records = mCancelledList;
        } else {
            records = mDownloadsDB.getAllDownloadRecordsWhereDownloadStatus(MatchType.EQUALS, status);
            if (status == DownloadStatus.DOWNLOAD_CANCELED && mCancelledList == null) {
                // cache the cancelled list
                mCancelledList = (ArrayList<DownloadRecord>) records;
            }
        }
        return records;
    }

    /**
     * Clears each list before nulling it, which also empties any copy of the reference a caller
     * still holds. The cancelled cache is left as it is.
     */
    @Deprecated
    public void clearDownloadList() {
        if (mCompletedList != null) {
            mCompletedList.clear();
            mCompletedList = null;
        }
        if (mPendingList != null) {
            mPendingList.clear();
            mPendingList = null;
        }
    }

    /**
     * Loads the list on first use and returns the cached list itself rather than a copy, so
     * changes made by the caller alter the cache.
     */
    public ArrayList<DownloadRecord> getDownloadList(DownloadListType downloadListType) {
        switch (downloadListType) {
        case DOWNLOAD_PENDING:
            if (mPendingList == null)
                createDownloadList(downloadListType);
            return mPendingList;
        case DOWNLOAD_COMPLETED:
            if (mCompletedList == null)
                createDownloadList(downloadListType);
            return mCompletedList;
        default:
            throw new IllegalArgumentException(downloadListType.name() + " is not supported here.");
        }
    }

    /**
     * Builds a new list, leaving the cache untouched.
     */
    public ArrayList<DownloadRecord> getDownloadListWithoutAlbums(DownloadListType downloadListType) {
        return removeAlbumsFromList(getDownloadList(downloadListType));
    }

    /**
     * Loads lazily as getDownloadList does, then returns a new list holding only ALBUM records.
     */
    public ArrayList<DownloadRecord> getAlbumsFromDownloadList(DownloadListType downloadListType) {
        switch (downloadListType) {
        case DOWNLOAD_PENDING:
            if (mPendingList == null)
                createDownloadList(downloadListType);
            return getAlbumsFromList(mPendingList);
        case DOWNLOAD_COMPLETED:
            if (mCompletedList == null)
                createDownloadList(downloadListType);
            return getAlbumsFromList(mCompletedList);
        default:
            throw new IllegalArgumentException(downloadListType.name() + " is not supported here.");
        }
    }

    private ArrayList<DownloadRecord> removeAlbumsFromList(ArrayList<DownloadRecord> list) {
        ArrayList<DownloadRecord> ret = new ArrayList<DownloadRecord>();
        for (DownloadRecord record : list) {
            if (record.getContentItem().getType() != ContentItemType.ALBUM) {
                ret.add(record);
            }
        }
        return ret;
    }

    private ArrayList<DownloadRecord> getAlbumsFromList(ArrayList<DownloadRecord> list) {
        ArrayList<DownloadRecord> ret = new ArrayList<DownloadRecord>();
        for (DownloadRecord record : list) {
            if (record.getContentItem().getType() == ContentItemType.ALBUM) {
                ret.add(record);
            }
        }
        return ret;
    }

    /**
     * Add a record to In Memory list as well as insert it into the Database
     */
    public synchronized long addRecordToDownloadList(DownloadRecord record) {
        Log.d(sTag, "addRecordToDownloadList Called");
        // The pending list is loaded before the insert. Loading it afterwards would read the new
        // row from the database and then add the record a second time.
        if (mPendingList == null) {
            createDownloadList(DownloadListType.DOWNLOAD_PENDING);
        }
        if ( mDownloadsDB == null ) {
            throw new IllegalStateException("Downloads DB is closed");
        }
        long recordID = mDownloadsDB.insertDownloadRecord(record);
        // A negative ID means the insert failed: the record is not cached, a toast is shown, and
        // the negative ID is still returned.
        if (recordID >= 0) {
            mPendingList.add(record);
        } else {
            Toast.makeText(mApplication, "Record Insertion failure", Toast.LENGTH_LONG).show();
        }
        return recordID;
    }

    /**
     * Removes given record from In Memory list and from Database
     */
    public synchronized boolean deleteRecordInDB(DownloadRecord record) {
        boolean removedFromDb = false;
        if ( mDownloadsDB == null ) {
            throw new IllegalStateException("Downloads DB is closed");
        }
        removedFromDb = mDownloadsDB.deleteDownloadRecord(record);
        // Caches change only after the database delete succeeds.
        if (removedFromDb) {
            if (mCancelledList != null) {
                mCancelledList.remove(record);
            }
            if (mPendingList == null) {
                createDownloadList(DownloadListType.DOWNLOAD_PENDING);
            }

            // Matching depends on DownloadRecord equality. The completed list is searched only
            // when the record is not pending, and it is not loaded here when it is null.
            int index = mPendingList.indexOf(record);
            if (index != -1) {
                mPendingList.remove(index);
            } else if (mCompletedList != null) {
                index = mCompletedList.indexOf(record);
                if (index != -1) {
                    mCompletedList.remove(index);
                }
            }
        }
        return removedFromDb;
    }

    /**
     * Static, so one count is shared by every DownloadsManager instance; volatile so
     * isDownloadInProgress can read it without taking the lock.
     */
    private static volatile int mActiveDownloads;

    /**
     * Updates the active download count, the cached cancelled list and the
     * given record in the Database.
     * 
     * @param record
     */
    public void updateRecordInDB(DownloadRecord record) {
        synchronized (this) {
            Log.d(sTag, "updateRecordInDB Called");
            // Every status other than DOWNLOAD_STARTED decrements the count, which never goes
            // below zero.
            if (record.mStatus == DownloadStatus.DOWNLOAD_STARTED) {
                mActiveDownloads++;
            } else if (mActiveDownloads > 0) {
                mActiveDownloads--;
            }
            synchronized (this) {
                // A record leaves the cancelled cache when its status moves away from cancelled
                // and is added only once when it becomes cancelled. The pending and completed
                // caches are not changed here.
                if (mCancelledList != null) {
                    if (record.mStatus != DownloadStatus.DOWNLOAD_CANCELED) {
                        mCancelledList.remove(record);
                    } else if ( !mCancelledList.contains(record) ){
                        mCancelledList.add(record);
                    }
                }
            }
            // By the time this check runs, the counter and the cancelled cache have already
            // changed.
            if ( mDownloadsDB == null ) {
                throw new IllegalStateException("Downloads DB is closed");
            }
            mDownloadsDB.updateDownloadRecord(record);
        }
    }

    public boolean isDownloadInProgress() {
        return mActiveDownloads > 0;
    }

    /**
     * Reads directly from the database. A null result becomes an UnknownRecordIDException that
     * names the ID.
     */
    public synchronized DownloadRecord findDowloadRecordById(int id) throws UnknownRecordIDException {
        DownloadRecord rec;
        rec = mDownloadsDB.getDownloadRecordByID(id);
        if (rec == null) {
            throw new UnknownRecordIDException("Invalid Record Id :" + id);
        }
        return rec;
    }

    public int getNoOfRecordsInDB() {
        if ( mDownloadsDB == null ) {
            throw new IllegalStateException("Downloads DB is closed");
        }
        return mDownloadsDB.getNoOfRecordsInDB();
    }

    /**
     * Loads the completed list when needed and returns the first record whose item ID matches, or
     * null when none does.
     */
    public DownloadRecord findFinishedDownloadRecordByItemId(String itemId) {
        ArrayList<DownloadRecord> list = getDownloadList(DownloadListType.DOWNLOAD_COMPLETED);
        for (DownloadRecord dr : list) {
            if (dr.getContentItem().getItemID().equals(itemId)) {
                return dr;
            }
        }
        return null;
    }

    /**
     * Loads the pending list when needed and returns its first match by item ID, or null.
     */
    public DownloadRecord findPendingDownloadRecordByItemId(String itemId) {
        ArrayList<DownloadRecord> list = getDownloadList(DownloadListType.DOWNLOAD_PENDING);
        for (DownloadRecord dr : list) {
            if (dr.getContentItem().getItemID().equals(itemId)) {
                return dr;
            }
        }
        return null;
    }

    /**
     * Returns the number DownloadRecords in both the List Views(Pending and
     * Completed) for provided Content ItemId.
     * 
     * @param itemId
     */
    public int findDownloadRecordCountByItemId(String itemId) {
        // Both lists are loaded when needed. For example, an item queued twice and finished once
        // gives 2 + 1 = 3.
        int count = 0;

        ArrayList<DownloadRecord> list = getDownloadList(DownloadListType.DOWNLOAD_PENDING);
        for (DownloadRecord dr : list) {
            if (dr.getContentItem().getItemID().equals(itemId)) {
                count++;
            }
        }

        list = getDownloadList(DownloadListType.DOWNLOAD_COMPLETED);
        for (DownloadRecord dr : list) {
            if (dr.getContentItem().getItemID().equals(itemId)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the number DownloadRecords in Pending List View for provided
     * Content's ItemId.
     * 
     * @param itemId
     */
    public int findPendingDownloadRecordCountByItemId(String itemId) {
        int count = 0;
        // Counts matches in the pending list only, loading it when needed.
        ArrayList<DownloadRecord> list = getDownloadList(DownloadListType.DOWNLOAD_PENDING);
        for (DownloadRecord dr : list) {
            if (dr.getContentItem().getItemID().equals(itemId)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Matches on mRecordId and does not load the list. It returns 0 when the list is null or no
     * record matches, the same value as a match at the first position.
     */
    public int getPositionFromPendingList(int rId) {

        if (mPendingList != null) {
            for (int index = 0; index < mPendingList.size(); index++) {
                DownloadRecord record = mPendingList.get(index);
                if (record.mRecordId == rId) {
                    return index;
                }
            }
        }
        return 0;
    }
}
