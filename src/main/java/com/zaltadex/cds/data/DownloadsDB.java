/*
 * Persists download records and their content items in a local SQLite database and keeps an
 * in-memory cache of the records keyed by record id. Each row in download_records has one of two
 * shapes. It either owns one content_items group row whose member rows in grouped_content_items
 * point to it through group_id, or it owns a single grouped_content_items row with no group; every
 * content row also carries the record id. The constructor opens or upgrades the database, compiles
 * the three insert statements and fills the cache, after which inserts, updates and deletes write
 * the database first and then change the cache. Lookups by id or item id read only the cache,
 * while the status query reads the database again.
 */
package com.zaltadex.cds.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import android.util.SparseArray;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.cds.data.content.ContentItem;
import com.zaltadex.cds.data.content.ContentItemGroup;
import com.zaltadex.cds.data.content.GroupedContentItem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class DownloadsDB {
	private static final String DOWNLOAD_DB = "download.db";

	private static final String sTag = LogHelper.getLogTag(DownloadsDB.class);

	private static final String CONTENT_ITEMS_TABLE = "content_items";
	private static final String ID = "id";
	private static final String ITEM_ID = "item_id";
	private static final String ARTIST = "artist";
	private static final String TITLE = "title";
	private static final String IMAGE_URL = "image_url";
	private static final String TYPE_STRING = "type_string";
	private static final String DOWNLOAD_RECORD_ID = "record_id";
	private static final String ENCODING_ID = "encoding_id";
	
	/**
	 * In grouped_content_items, group_id holds the content_items row id of the owning group, or
	 * NULL for a standalone item, while group_source_id holds the item's own group id string.
	 */
	private static final String GROUP_ID = "group_id";
	private static final String GROUP_NAME = "group_name";
	private static final String GROUP_SOURCE_ID = "group_source_id";
	private static final String ITEM_POSITION = "item_position";

	private static final String STATUS = "status";
	private static final String START_TIME = "start_time";
	private static final String END_TIME = "end_time";
	private static final String CURRENT_SIZE = "current_size";
	private static final String TOTAL_SIZE = "total_size";
	private static final String MEDIA_EXT = "media_ext";
	private static final String MEDIA_PATH_URI = "media_path_uri";
	private static final String TRANSACTION_ID = "transaction_id";
	private static final String FEE_STATE = "fee_state";
	private static final String ACTION_TYPE = "action_type";
	private static final String GROUPED_CONTENT_ITEMS_TABLE = "grouped_content_items";
	private static final String DOWNLOAD_RECORDS_TABLE = "download_records";
	private static final String IS_REDOWNLOAD = "is_redownload";

	/**
	 * The first placeholder, id, is never bound in persist, so it stays NULL and SQLite assigns
	 * the next autoincrement key, which executeInsert returns.
	 */
	private static final String INSERT_CONTENT_ITEM = "insert into "
			+ CONTENT_ITEMS_TABLE + "(" + ID + ", " + ITEM_ID + ", " + ARTIST
			+ ", " + TITLE + ", " + IMAGE_URL + ", " + TYPE_STRING + ", "
			+ DOWNLOAD_RECORD_ID + ", "
			+ ENCODING_ID + ") values (?, ?, ?, ?, ?, ?, ?, ?)";

	private static final String INSERT_GROUPED_CONTENT_ITEM = "insert into "
			+ GROUPED_CONTENT_ITEMS_TABLE + "(" + ID + ", " + ITEM_ID + ", "
			+ ARTIST + ", " + TITLE + ", " + IMAGE_URL + ", " + TYPE_STRING
			+ ", " + GROUP_SOURCE_ID + ", " + GROUP_NAME + ", " + ITEM_POSITION + ", "
			+ GROUP_ID + ", " + DOWNLOAD_RECORD_ID + ", "
			+ ENCODING_ID + ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	private static final String INSERT_DOWNLOAD_RECORD = "insert into "
			+ DOWNLOAD_RECORDS_TABLE + "(" + ID + ", " + TRANSACTION_ID + ", "
			+ STATUS + ", " + FEE_STATE + ", " + ACTION_TYPE + ", "
			+ START_TIME + ", " + END_TIME + ", " + CURRENT_SIZE + ", "
			+ TOTAL_SIZE + ", " + MEDIA_PATH_URI + ", " + MEDIA_EXT + ", "
			+ IS_REDOWNLOAD + ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	/**
	 * Projection order fixes the cursor indices read in loadListedRecords: 0 id, 1 item id, 2
	 * artist, 3 title, 4 image url, 5 type string, 6 record id, 7 encoding id.
	 */
	private static final String[] GET_CONTENT_ITEM = new String[] { ID,
			ITEM_ID, ARTIST, TITLE, IMAGE_URL, TYPE_STRING,
			DOWNLOAD_RECORD_ID, ENCODING_ID };

	/**
	 * Cursor indices used by createGroupedItemFromCursor: 6 group name, 7 position, 8 group id, 9
	 * record id, 10 encoding id, 11 group source id.
	 */
	private static final String[] GET_GROUPED_CONTENT_ITEM = new String[] { ID,
		ITEM_ID, ARTIST, TITLE, IMAGE_URL, TYPE_STRING, GROUP_NAME,
		ITEM_POSITION, GROUP_ID, DOWNLOAD_RECORD_ID, ENCODING_ID, GROUP_SOURCE_ID};

	/**
	 * Cursor indices read in loadListedRecords: 0 id, 1 transaction id, 2 status, 3 fee state, 4
	 * action type, 5 start, 6 end, 7 current size, 8 total size, 9 media path, 10 extension, 11
	 * redownload flag.
	 */
	private static final String[] GET_RECORD = new String[] { ID,
			TRANSACTION_ID, STATUS, FEE_STATE, ACTION_TYPE, START_TIME,
			END_TIME, CURRENT_SIZE, TOTAL_SIZE, MEDIA_PATH_URI, MEDIA_EXT, IS_REDOWNLOAD };

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version, so each new
	 * version needs its own case there; a stored 8 would otherwise reach the default branch and
	 * throw.
	 */
	private static final int DB_VERSION = 8;
	
	/**
	 * Compiled once in the constructor and reused by every insert; bindings stay set between
	 * executions, so each persist call rebinds every position it uses.
	 */
	private final SQLiteStatement mInsertContentItem;
	private final SQLiteStatement mInsertGroupedContentItem;
	private final SQLiteStatement mInsertDownloadRecord;
	
	private SQLiteDatabase mDownloadsDB;
	private DownloadsOpenHelper helper;
	/**
	 * Cache of loaded and inserted records keyed by record id; SparseArray keeps keys in ascending
	 * order, so index walks visit records from the lowest id up.
	 */
	private SparseArray<DownloadRecord> mRecords = new SparseArray<DownloadRecord>();

	/**
	 * Creates the schema on a fresh install and migrates an older stored version when the database
	 * is opened.
	 */
	static class DownloadsOpenHelper extends SQLiteOpenHelper {
		public DownloadsOpenHelper(Context context) {
			super(context, DOWNLOAD_DB, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Builds the current version 8 schema; the path for versions 1 to 4 in onUpgrade
			// reuses it after dropping the tables.
			db.execSQL("CREATE TABLE " + CONTENT_ITEMS_TABLE + "(" + ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ ITEM_ID + " TEXT, " + ARTIST + " TEXT, " + TITLE
					+ " TEXT, " + IMAGE_URL + " TEXT, " + TYPE_STRING + " TEXT, "
					+ DOWNLOAD_RECORD_ID + " INTEGER, " + ENCODING_ID + " TEXT)");

			db.execSQL("CREATE TABLE " + GROUPED_CONTENT_ITEMS_TABLE + "(" + ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ ITEM_ID + " TEXT, " + ARTIST + " TEXT, " + TITLE
					+ " TEXT, " + IMAGE_URL + " TEXT, " + TYPE_STRING
					+ " TEXT, " + GROUP_NAME + " TEXT, " + ITEM_POSITION
					+ " INTEGER, " + GROUP_ID + " INTEGER, "
					+ DOWNLOAD_RECORD_ID + " INTEGER, " + ENCODING_ID + " TEXT, " + GROUP_SOURCE_ID + " TEXT)");

			
			db.execSQL("CREATE TABLE " + DOWNLOAD_RECORDS_TABLE + "(" + ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + TRANSACTION_ID
					+ " TEXT, " + STATUS + " INTEGER, " + FEE_STATE
					+ " TEXT," + ACTION_TYPE + " TEXT," + START_TIME
					+ " INTEGER, " + END_TIME + " INTEGER, " + CURRENT_SIZE
					+ " INTEGER, " + TOTAL_SIZE + " INTEGER, " + MEDIA_PATH_URI
					+ " TEXT, " + MEDIA_EXT + " TEXT, " + IS_REDOWNLOAD + " INTEGER)");
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(sTag, "Upgrading database from version " + oldVersion
					+ " to " + newVersion);
			// Cases 5 to 7 fall through so each step runs in turn from the stored version up to
			// the target. For example, 5 to 8 adds is_redownload, then encoding_id to both item
			// tables, then group_source_id. Each newVersion check stops the chain once the target
			// is reached.
			switch(oldVersion)
			{
			// Versions 1 to 4 get no migration: all three tables are dropped and recreated, so
			// their stored downloads are lost.
			case 1:
			case 2:
			case 3:
			case 4:
				db.execSQL("DROP TABLE IF EXISTS " + CONTENT_ITEMS_TABLE);
				db.execSQL("DROP TABLE IF EXISTS " + GROUPED_CONTENT_ITEMS_TABLE);
				db.execSQL("DROP TABLE IF EXISTS " + DOWNLOAD_RECORDS_TABLE);
				onCreate(db);
				
				// Tables recreated with the current schema, nothing left to migrate.
				return;
			case 5:
				if(newVersion != 5)
				{
					db.execSQL("ALTER TABLE download_records ADD COLUMN is_redownload text");
				}
				else
				{
					return;
				}
				// Deliberately fall through
			case 6 :
				if(newVersion != 6)
				{
					db.execSQL("ALTER TABLE content_items ADD COLUMN encoding_id text");
					db.execSQL("ALTER TABLE grouped_content_items ADD COLUMN encoding_id text");
				}
				else
				{
					return;
				}
				// Deliberately fall through
			case 7 :
				if(newVersion != 7)
				{
					db.execSQL("ALTER TABLE grouped_content_items ADD COLUMN group_source_id text");
				}
				break;
				// Any stored version above 7 that reaches here throws, which makes opening the
				// database fail.
				default : throw new UnsupportedOperationException("Attempting to upgrade DB to from version beyond tested versions.");				
			}
		}
	}

	/**
	 * Opening the writable database runs onCreate or onUpgrade before the statements are compiled,
	 * so they compile against the current schema; a failed upgrade throws out of the constructor.
	 */
	public DownloadsDB(Context context) {
		helper = new DownloadsOpenHelper(context);
		mDownloadsDB = helper.getWritableDatabase();
		
		mInsertContentItem = mDownloadsDB.compileStatement(INSERT_CONTENT_ITEM);
		mInsertGroupedContentItem = mDownloadsDB.compileStatement(INSERT_GROUPED_CONTENT_ITEM);
		mInsertDownloadRecord = mDownloadsDB.compileStatement(INSERT_DOWNLOAD_RECORD);
		
		// Load the records
		mRecords = loadFromDB();
	}

	/**
	 * Inserts the record and its content rows inside one transaction, caches the record and
	 * returns its new id. It returns -1 if any insert throws, and endTransaction without
	 * setTransactionSuccessful then rolls back every row. Ids already set on the record or its
	 * items by earlier inserts stay on those objects.
	 */
	public synchronized long insertDownloadRecord(DownloadRecord record) {
		mDownloadsDB.beginTransaction();
		
		long ret;
		try {
			persist(record);
			// Caching only after persist has assigned mRecordId keeps the cache key equal to the
			// database key.
			mRecords.put(record.mRecordId, record);
			ret = record.mRecordId;
			mDownloadsDB.setTransactionSuccessful();
		}
		catch(Exception e) {
			Log.e(sTag, "insertDownloadRecord - Error inserting download record: " + e.getMessage(), e);
			return -1;
		}
		finally {
			mDownloadsDB.endTransaction();
		}
		return ret;
	}

	/**
	 * Writes the record row, takes its autoincrement id and then writes the content rows with that
	 * id as their record id. A null fee state, media path or extension is stored as an empty
	 * string; getFeeState turns an empty fee state back into null on load.
	 */
	private void persist(DownloadRecord record) {
		mInsertDownloadRecord.bindString(2, record.getTransactionID());
		mInsertDownloadRecord.bindLong(3, record.mStatus.getDatabaseID()); 
		mInsertDownloadRecord.bindString(4, record.getFeeState() == null ? "" : record.getFeeState().name());
		mInsertDownloadRecord.bindString(5, record.getActionType().name());
		mInsertDownloadRecord.bindLong(6, record.getStartTime());
		mInsertDownloadRecord.bindLong(7, record.getEndTime());
		mInsertDownloadRecord.bindLong(8, record.getCurrentSize());
		mInsertDownloadRecord.bindLong(9, record.getTotalSize());
		mInsertDownloadRecord.bindString(10, record.getMediaAndPathUri() == null ? "" : record.getMediaAndPathUri());
		mInsertDownloadRecord.bindString(11, record.getMediaExt() == null ? "" : record.getMediaExt());
		mInsertDownloadRecord.bindLong(12, record.isRedownload() ? 1 : 0);
		// The row id is cast to int, which holds while ids stay below Integer.MAX_VALUE.
		record.mRecordId = (int)mInsertDownloadRecord.executeInsert();

		persist(record.getContentItem(), record.mRecordId);
	}

	/**
	 * A ContentItemGroup gets one content_items row plus one grouped_content_items row per member,
	 * each pointing at the group's new row id. A lone GroupedContentItem gets only a grouped row
	 * with a NULL group id. Any other ContentItem writes no content rows, and loadListedRecords
	 * later deletes such a record because it finds none.
	 */
	private void persist(ContentItem contentItem, Integer recordId) {
		if (contentItem instanceof ContentItemGroup) {
			mInsertContentItem.bindString(2, contentItem.getItemID() == null ? "" : contentItem.getItemID());
			mInsertContentItem.bindString(3, contentItem.getArtist() == null ? "" : contentItem.getArtist());
			mInsertContentItem.bindString(4, contentItem.getTitle() == null ? "" : contentItem.getTitle());
			mInsertContentItem.bindString(5, contentItem.getImageUrl() == null ? "" : contentItem.getImageUrl());
			mInsertContentItem.bindString(6, contentItem.getTypeString() == null ? "" : contentItem.getTypeString());
			mInsertContentItem.bindLong(7, recordId);
			mInsertContentItem.bindString(8, contentItem.getEncodingID());
			// The group's id must be set before the member loop, because the next persist call
			// binds it as each member's group_id.
			contentItem.setID((int)mInsertContentItem.executeInsert());

			for (GroupedContentItem item : ((ContentItemGroup) contentItem).getItems()) {
				persist(contentItem, item, recordId);
			}
		}
		else if (contentItem instanceof GroupedContentItem) {
			persist(null, (GroupedContentItem) contentItem, recordId);
		}
	}

	/**
	 * Inserts one grouped_content_items row; contentItem is the owning group, or null for a
	 * standalone item.
	 */
	private void persist(ContentItem contentItem, GroupedContentItem groupedContentItem, Integer recordId) {
		mInsertGroupedContentItem.bindString(2, groupedContentItem.getItemID() == null ? "" : groupedContentItem.getItemID());
		mInsertGroupedContentItem.bindString(3, groupedContentItem.getArtist() == null ? "" : groupedContentItem.getArtist());
		mInsertGroupedContentItem.bindString(4, groupedContentItem.getTitle() == null ? "" : groupedContentItem.getTitle());
		mInsertGroupedContentItem.bindString(5, groupedContentItem.getImageUrl() == null ? "" : groupedContentItem.getImageUrl());
		mInsertGroupedContentItem.bindString(6, groupedContentItem.getTypeString() == null ? "" : groupedContentItem.getTypeString());
		// Position 7 is group_source_id and receives the item's own group id string, while
		// position 10, group_id, gets the owning group's row id.
		mInsertGroupedContentItem.bindString(7, groupedContentItem.getGroupID() == null ? "" : groupedContentItem.getGroupID());
		mInsertGroupedContentItem.bindString(8, groupedContentItem.getGroupName() == null ? "" : groupedContentItem.getGroupName());
		mInsertGroupedContentItem.bindLong(9, groupedContentItem.getItemPosition());
		if(null != contentItem)
		{
			mInsertGroupedContentItem.bindLong(10, contentItem.getID());
		}
		else
		{
			mInsertGroupedContentItem.bindNull(10);
		}
		mInsertGroupedContentItem.bindLong(11, recordId);
		mInsertGroupedContentItem.bindString(12, groupedContentItem.getEncodingID());
		groupedContentItem.setID((int)mInsertGroupedContentItem.executeInsert());
	}

	/**
	 * Builds a fresh cache from every record row, newest end time first; if loading stops on an
	 * exception, the records read before it are still returned.
	 */
	private SparseArray<DownloadRecord> loadFromDB() {
		SparseArray<DownloadRecord> ret = new SparseArray<DownloadRecord>();

		Cursor recordCursor = null;

		try {
			recordCursor = mDownloadsDB.query(DOWNLOAD_RECORDS_TABLE, GET_RECORD, null, null, null, null, END_TIME + " desc");
			loadListedRecords(ret, recordCursor);
		}
		catch (Exception e) {
			Log.e(sTag, "Error loading data from DB: " + e.getMessage(), e);
		}
		finally {
			if (recordCursor != null) {
				recordCursor.close();
			}
		}

		return ret;
	}

	/**
	 * For each record row, rebuilds its content. If a content_items row with its record id exists,
	 * it is read as a group whose members are the grouped rows carrying that group id. Otherwise
	 * the first grouped row carrying the record id becomes a standalone item. A record whose
	 * content cannot be found, such as a group with no members, is deleted from the database and
	 * left out of ret.
	 */
	private void loadListedRecords(SparseArray<DownloadRecord> ret,
			Cursor recordCursor) {
		Log.d(sTag, "Load listed records called.");
		Cursor contentGroupCursor = null;
		Cursor groupedItemCursor = null;
		try {
			if (recordCursor.moveToFirst()) {
				do {
					DownloadRecord record = null;
					contentGroupCursor = mDownloadsDB.query(CONTENT_ITEMS_TABLE,
							GET_CONTENT_ITEM, DOWNLOAD_RECORD_ID + "="
									+ recordCursor.getLong(0), null, null,
							null, null);

					// Only the first content_items row per record is used.
					if (contentGroupCursor.moveToFirst()) {
						groupedItemCursor = mDownloadsDB.query(
								GROUPED_CONTENT_ITEMS_TABLE,
								GET_GROUPED_CONTENT_ITEM, GROUP_ID + "="
										+ contentGroupCursor.getLong(0), null,
								null, null, null);

						if(groupedItemCursor.moveToFirst())
						{
							LinkedHashSet<GroupedContentItem> items = new LinkedHashSet<GroupedContentItem>();
							do {
								items.add(createGroupedItemFromCursor(groupedItemCursor));
							}
							while(groupedItemCursor.moveToNext());

							ContentItemGroup group = new ContentItemGroup(
									contentGroupCursor.getInt(0),
									contentGroupCursor.getString(1),
									contentGroupCursor.getString(2),
									contentGroupCursor.getString(3),
									contentGroupCursor.getString(4),
									ContentItemType.valueOfTypeString(contentGroupCursor
											.getString(5)), items);

							// The start time comes from column 5 through the constructor; status,
							// end time, sizes, media fields and the redownload flag are applied at
							// the shared step below.
							record = new DownloadRecord((int) recordCursor
									.getLong(0), recordCursor.getLong(5),
									recordCursor.getString(1), group,
									getFeeState(recordCursor.getString(3)),
									DownloadRecord.ActionType
											.valueOf(recordCursor.getString(4)));
						}

						contentGroupCursor.close();
						groupedItemCursor.close();
					}
					else {
						groupedItemCursor = mDownloadsDB.query(
								GROUPED_CONTENT_ITEMS_TABLE,
								GET_GROUPED_CONTENT_ITEM, DOWNLOAD_RECORD_ID
										+ "=" + recordCursor.getLong(0), null,
								null, null, null);

						// Only the first grouped row for the record is used.
						if(groupedItemCursor.moveToFirst())
						{
							GroupedContentItem item = createGroupedItemFromCursor(groupedItemCursor);

							record = new DownloadRecord(recordCursor
									.getInt(0), recordCursor.getLong(5),
									recordCursor.getString(1), item,
									getFeeState(recordCursor.getString(3)),
									DownloadRecord.ActionType
											.valueOf(recordCursor.getString(4)));
						}

						contentGroupCursor.close();
						groupedItemCursor.close();
					}

					// These fields are applied to group and standalone records alike before
					// caching.
					if (record != null) {
						record.mStatus = DownloadRecord.DownloadStatus
								.getEnumForID(recordCursor.getInt(2));
						record.mEndTime = recordCursor.getLong(6);
						record.mCurrentSize = recordCursor.getLong(7);
						record.mTotalSize = recordCursor.getLong(8);
						record.mMediaAndPathUri = recordCursor.getString(9);
						record.mMediaExt = recordCursor.getString(10);
						// Only a stored 1 loads as a redownload; any other value loads as false.
						record.setRedownload(recordCursor.getInt(11) == 1);
						ret.put(record.mRecordId, record);
					}
					else {
						Log.w(sTag, "Error loading download record, deleting");
						// Removes the record row and any content rows carrying its id, each in its
						// own transaction.
						delete(recordCursor.getInt(0));
					}
				}
				while (recordCursor.moveToNext());
			}
		}
		catch (Exception e) {
			Log.e(sTag, "Error loading data from DB: " + e.getMessage(), e);
		}
		finally {
			if (contentGroupCursor != null) {
				contentGroupCursor.close();
			}
			if (groupedItemCursor != null) {
				groupedItemCursor.close();
			}
		}
	}

	/**
	 * Maps one grouped_content_items row to a GroupedContentItem. Columns are passed in the order
	 * id, item id, artist, title, image url, type, encoding id, group source id, group name,
	 * position; the group id and record id columns are not passed.
	 */
	private GroupedContentItem createGroupedItemFromCursor(
			Cursor groupedItemCursor) {
		return new GroupedContentItem(
				groupedItemCursor.getInt(0),
				groupedItemCursor.getString(1),
				groupedItemCursor.getString(2),
				groupedItemCursor.getString(3),
				groupedItemCursor.getString(4),
				ContentItemType
						.valueOfTypeString(groupedItemCursor
								.getString(5)),
				groupedItemCursor.getString(10),
				groupedItemCursor.getString(11),
				groupedItemCursor.getString(6),
				groupedItemCursor.getInt(7));
	}

	/**
	 * Returns the FeeState whose name equals state exactly, or null for null, empty or unknown
	 * text, so an unrecognised stored value loads as no fee state instead of throwing from
	 * valueOf.
	 */
	private FeeState getFeeState(String state) {
		FeeState feeState = null;
		if (state != null && !state.equals("")) {
			for (FeeState value : FeeState.values()) {
				if (value.name().equals(state)) {
					feeState = FeeState.valueOf(state);
					break;
				}
			}
		}
		return feeState;
	}

	/**
	 * Updates given DownloadRecord, but not the content and group items.
	 *
	 * @param record
	 */
	public synchronized void updateDownloadRecord(DownloadRecord record) {
		// The capacity is only a sizing hint; ten columns are put below.
		ContentValues recordValues = new ContentValues(6);

		recordValues.put(STATUS, record.mStatus.getDatabaseID());
		recordValues.put(FEE_STATE, record.getFeeState() == null ? "" : record.getFeeState().name());
		recordValues.put(ACTION_TYPE, record.getActionType().name());
		recordValues.put(START_TIME, record.mStartTime);
		recordValues.put(END_TIME, record.mEndTime);
		recordValues.put(CURRENT_SIZE, record.mCurrentSize);
		recordValues.put(TOTAL_SIZE, record.mTotalSize);
		// Media path and extension are written as given, so a null becomes SQL NULL here, while
		// persist stores an empty string.
		recordValues.put(MEDIA_PATH_URI, record.mMediaAndPathUri);
		recordValues.put(MEDIA_EXT, record.mMediaExt);
		recordValues.put(IS_REDOWNLOAD, record.isRedownload());

		mDownloadsDB.beginTransaction();
		try {
			// An id that matches no row updates nothing without throwing, so the record is still
			// put into the cache under that id.
			mDownloadsDB.update(DOWNLOAD_RECORDS_TABLE, recordValues, ID + " = ?",
					new String[] {String.valueOf(record.mRecordId)});
			mDownloadsDB.setTransactionSuccessful();
			mRecords.put(record.mRecordId, record);
		}
		catch(Exception e) {
			Log.e(sTag, "updateDownloadRecord - Error updating download record: " + e.getMessage());
		}
		finally {
			mDownloadsDB.endTransaction();
		}
	}

	/**
	 * Deletes every cached record with the given status from the database and the cache, returning
	 * how many deletes succeeded; rows not present in the cache are not touched.
	 */
	public synchronized int deleteDownloadRecordByDownloadStatus(
			DownloadRecord.DownloadStatus downloadStatus) {
		int deleted = 0;
		List<Integer> entriesToRemove = new ArrayList<Integer>();
		// Keys are collected first and removed after the loop so that removals do not shift the
		// indices being walked.
		for(int i = 0; i < mRecords.size(); i++)
		{
			DownloadRecord downloadRecord = mRecords.valueAt(i);
			if (downloadRecord.mStatus == downloadStatus
					&& delete(downloadRecord)) {
				entriesToRemove.add(mRecords.keyAt(i));
				deleted++;
			}
		}
		
		for(Integer key : entriesToRemove)
		{
			mRecords.remove(key);
		}
		
		return deleted;
	}
	
	private boolean delete(DownloadRecord downloadRecord) {
		return delete(downloadRecord.mRecordId);
	}

	/**
	 * Removes the record row and its content rows in one transaction; returns false only if a
	 * delete throws, so an id with no rows still returns true.
	 */
	private boolean delete(int recordId) {
		boolean ret = true;
		
		mDownloadsDB.beginTransaction();
		try
		{
			mDownloadsDB.delete(DOWNLOAD_RECORDS_TABLE, ID + "=" + recordId, null);
			mDownloadsDB.delete(CONTENT_ITEMS_TABLE,
					DOWNLOAD_RECORD_ID + "=" + recordId, null);
			mDownloadsDB.delete(GROUPED_CONTENT_ITEMS_TABLE,
					DOWNLOAD_RECORD_ID + "=" + recordId, null);
			mDownloadsDB.setTransactionSuccessful();
		}
		catch(Exception e) {
			Log.e(sTag, "delete - Error deleting download record: " + e.getMessage());
			ret = false;
		}
		finally {
			mDownloadsDB.endTransaction();
		}
		return ret;
	}

	/**
	 * The cache entry is removed only if the database delete succeeded.
	 */
	public synchronized boolean deleteDownloadRecord(DownloadRecord downloadRecord) {
		boolean ret = false;
		if(delete(downloadRecord))
		{
			mRecords.remove(downloadRecord.mRecordId);
			ret = true;
		}
		return ret;
	}

	/**
	 * Empties all three tables and then the cache.
	 */
	public void clearDatabase() {
		mDownloadsDB.delete(DOWNLOAD_RECORDS_TABLE, null, null);
		mDownloadsDB.delete(CONTENT_ITEMS_TABLE, null, null);
		mDownloadsDB.delete(GROUPED_CONTENT_ITEMS_TABLE, null, null);
		mRecords.clear();
	}

	/**
	 * Closes the compiled statements before the database and nulls the fields, so a second call
	 * does nothing and the instance cannot be used afterwards.
	 */
	public void closeDB() {
		if(mDownloadsDB != null) {
			mInsertContentItem.close();
			mInsertGroupedContentItem.close();
			mInsertDownloadRecord.close();
			mDownloadsDB.close();
			mDownloadsDB = null;
		}
		if(helper != null) {
			helper.close();
			helper = null;
		}
	}
	
	/**
	 * Gets a download record by the (database) ID. Note that the id returned by getID on the DownloadRecord and here should
	 * be the same id.
	 *
	 * @param id ID of the download record to fetch
	 * @return Download record. May be null if the record was not found.
	 */
	public DownloadRecord getDownloadRecordByID(int id)
	{
		// Reads only the cache; records returned by getAllDownloadRecordsWhereDownloadStatus are
		// separate objects and are not stored there.
		return mRecords.get(id);
	}
	
	/**
	 * Gets the record with the associated Item ID in the given list.
	 * Note: should now use DownloadsRecord.getContentItem.getItemID() instead.
	 * 
	 * @param list The list of SQLite DownloadRecords
	 * @param itemId The item ID to search for
	 * @return The downloads record
	 */
	@Deprecated
	public static DownloadRecord getRecordByItemId(List<DownloadRecord> list, String itemId) {
		// Returns the first match in list order, or null.
		DownloadRecord ret = null;
		for(DownloadRecord record : list) {
		    if(record.getContentItem().getItemID().equals(itemId)) {
		        ret = record;
		        break;
		    }
		}
		return ret;
	}
	
    /**
     * Gets the loaded record with the associated Item ID.
     * 
     * @param itemId The item ID to search for
     * @return The downloads record, or null if none matches
     */
	public DownloadRecord getRecordByItemId(String itemId) {
		// Walks the cache in ascending record id order, so if several records share an item id the
		// lowest id wins.
		DownloadRecord ret = null;
		for(int i = 0; i < mRecords.size(); i++)
		{
			DownloadRecord record = mRecords.valueAt(i);
		    if(record.getContentItem().getItemID().equals(itemId)) {
		        ret = record;
		        break;
		    }
		}
		return ret;
	}
	
	
	/**
	 * Chooses whether the status query keeps records whose status equals the given one or differs
	 * from it.
	 */
	public enum MatchType {
		EQUALS,
		NOT_EQUALS,
	}
	
	
	/**
	 * Reads matching records fresh from the database rather than the cache, so the returned
	 * objects are new instances separate from those in mRecords. They pass through a SparseArray
	 * keyed by record id, so the list comes out in ascending record id order, not in the query's
	 * time order. Records whose content cannot be loaded are deleted from the database during this
	 * call.
	 */
	public synchronized ArrayList<DownloadRecord> getAllDownloadRecordsWhereDownloadStatus(MatchType matchType, DownloadRecord.DownloadStatus downloadStatus)
	{
		Log.d(sTag, String.format("get records where status %s %s)", matchType, downloadStatus));
		SparseArray<DownloadRecord> ret = new SparseArray<DownloadRecord>();
		
		Cursor recordCursor = null;
		
		try
		{
			String whereClause = null;
			switch(matchType)
			{
			case EQUALS : 
				whereClause = STATUS + " = ?";
				break;
			case NOT_EQUALS : 
				whereClause = STATUS + " <> ?";
				break;
			};
			
			recordCursor = mDownloadsDB.query(DOWNLOAD_RECORDS_TABLE, GET_RECORD, 
					whereClause, 
					new String[] { Integer.toString(downloadStatus.getDatabaseID())}, 
					null, null, END_TIME + " desc, " + START_TIME + " desc");
			loadListedRecords(ret, recordCursor);
		}
		catch (Exception e)
		{
			Log.e(sTag, "Error loading data from DB: " + e.getMessage(), e);
        }
        finally
        {
                if (recordCursor != null) {
                recordCursor.close();
                }
        }
		
		// Convert to a list
		ArrayList<DownloadRecord> records = new ArrayList<DownloadRecord>();
		for(int i = 0; i < ret.size(); i++)
		{
			DownloadRecord downloadRecord = ret.valueAt(i);
			records.add(downloadRecord);
		}
		return records;		
	}

	/**
	 * Counts cached records, not rows in the database.
	 */
	public int getNoOfRecordsInDB() {
		return mRecords.size();
	}

}
