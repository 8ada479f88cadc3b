/*
 * Caches chart identifiers and names in a local SQLite table so they can be read back without
 * another request. Constructing an instance opens or creates the database through the nested
 * helper and compiles one reusable insert statement. insertItem binds values into that statement,
 * the getters query the same connection, and closeDB releases both, so an instance is used only
 * between its construction and closeDB. The static isExist and deleteDB work on the database file
 * by name without opening it.
 */
package com.zaltadex.cds.widget;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;

import java.util.ArrayList;

public class ChartsDB {

	private static final String sTag = LogHelper.getLogTag(ChartsDB.class);
	
	protected static final int DB_VERSION = 1;
	protected static final String TABLE_NAME = "charts";
	protected static final String DB_NAME = "charts.db";
	private static final String ITEM_ID = "item_id";
	private static final String CHART_ID = "chart_id";
	private static final String CHART_NAME = "chart_name";
	private static final String GET_ITEM_SELECTOR = ITEM_ID + "=?";
	/**
	 * Built by static methods during class initialisation; the table and column names they read
	 * are compile-time constants, so they are already set. The result is CREATE TABLE charts
	 * (item_id INTEGER PRIMARY KEY ASC, chart_id TEXT, chart_name TEXT).
	 */
	protected static final String CREATE_TABLE = doCreateStatement();
	protected static final String INSERT_ITEM = doInsertStatement();
	private static final String[] GET_ITEM = {
			CHART_ID,
			CHART_NAME
	};
	
	class GenericDBHelper extends SQLiteOpenHelper {
		public GenericDBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.d(sTag, CREATE_TABLE);
			db.execSQL(CREATE_TABLE);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (newVersion > oldVersion) {
				// Any version increase discards all stored charts and rebuilds an empty table
				// instead of migrating rows.
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
				onCreate(db);
			}
		}
	}
	
	protected SQLiteDatabase mGenericDB;
	
	protected SQLiteStatement mInsertItem;
	
	public ChartsDB(Context context) {
		GenericDBHelper helper = new GenericDBHelper(context);
		mGenericDB = helper.getWritableDatabase();
		
		// Compiled once and reused by every insertItem call, which rebinds both parameters each
		// time.
		mInsertItem = mGenericDB.compileStatement(INSERT_ITEM);
	}

	public void insertItem(String id, String value) {
		mInsertItem.bindString(1, id);
		mInsertItem.bindString(2, value);
		// item_id is left out of the insert, so SQLite assigns it as the row id, and getRecords
		// orders by it to return rows in insertion order.
		mInsertItem.executeInsert();
	}
	
	public ArrayList<ChartRecord> getRecords() {
		ArrayList<ChartRecord> records = new ArrayList<ChartRecord>();
		// This is a distinct query, so rows with the same chart_id and chart_name come back once;
		// for example, inserting ("7", "Top") twice yields one record.
		Cursor cursor = mGenericDB.query(true, TABLE_NAME, GET_ITEM, null, null, null, null, ITEM_ID + " ASC", null);
		if (cursor.moveToFirst()) {
			do {
				records.add(new ChartRecord(cursor.getString(0), cursor.getString(1)));
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return records;
	}

	public ChartRecord getRecordById(int id) {
		ChartRecord record = null;
		Cursor cursor = mGenericDB.query(true, TABLE_NAME, GET_ITEM, GET_ITEM_SELECTOR, 
				new String[] { String.valueOf(id) }, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				// The query matches item_id, the primary key, not chart_id, so at most one row
				// matches; the method returns null when none does.
				record = new ChartRecord(cursor.getString(0), cursor.getString(1));
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return record;
	}
	
    protected static String doCreateStatement() {
    	StringBuilder smt = new StringBuilder();
    	
    	smt.append("CREATE TABLE ").append(TABLE_NAME);
    	
    	smt.append(" (");
    	smt.append(ITEM_ID).append(" INTEGER PRIMARY KEY ASC, ");
    	smt.append(CHART_ID).append(" TEXT, ");
    	smt.append(CHART_NAME).append(" TEXT");
    	smt.append(")");
    	
    	return smt.toString();
	}
	
    /**
     * Produces insert into charts(chart_id, chart_name) values (?, ?); parameter 1 is the chart id
     * and 2 the name, matching the bind order in insertItem.
     */
    protected static String doInsertStatement() {
    	StringBuilder smt = new StringBuilder();
    	
    	smt.append("insert into ").append(TABLE_NAME);
    	
    	smt.append("(");
    	smt.append(CHART_ID).append(", ");
    	smt.append(CHART_NAME);
    	smt.append(") values (?, ?)");
    	
    	return smt.toString();
	}

	public void closeDB(){
		if (mGenericDB != null){
			if (mInsertItem != null) {
				mInsertItem.close();
			}
			mGenericDB.close();
			// Setting the field to null makes a second closeDB call do nothing.
			mGenericDB = null;
		}
	}

	/**
	 * Only checks that the file is listed among the app's databases, not whether the table holds
	 * any rows.
	 */
	public static boolean isExist(Context context) {
		boolean retval = false;
		
        String[] dbs = context.databaseList();
        for (String db : dbs) {
            if (DB_NAME.equals(db)) {
                retval = true;
                break;
            }
        }
		
        return retval;
	}

	public static void deleteDB(Context context) {
		context.deleteDatabase(DB_NAME);
	}
}
