/*
 * Stores an ordered list of chart items for each app widget in a SQLite table, one row per item
 * keyed by widget id and position. A nested open helper creates the table, and on a version
 * increase it drops and recreates it, discarding stored rows. The constructor opens a writable
 * database and compiles the insert statement once. insertItem numbers each new row by the widget's
 * current row count, getItem fetches a row by that number, and the item object is stored in a BLOB
 * using Java serialization. Callers create an instance, use it, then call closeDB.
 */
package com.zaltadex.cds.widget;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.catalog.client2.dto.chart.ChartableItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class WidgetDB {

    protected static final String TABLE_NAME = "widget";
    private static final String WIDGET_ID = "widget_id";
    private static final String ITEM_NUMBER = "item_number";
    
    private static final String ITEM_ID = "item_id";
    private static final String ITEM_TYPE = "item_type";
    private static final String ITEM_TITLE = "item_title";
    private static final String ITEM_TEXT = "item_text";
    private static final String ITEM_IMAGE = "item_image";
    private static final String ITEM_DTO = "item_dto";
    
    /**
     * Widget id and item number together form the primary key, so this selection matches at most
     * one row.
     */
    private static final String GET_ITEM_SELECTION = WIDGET_ID + "=? AND " +  ITEM_NUMBER + "=?";
    
    private static final String sTag = LogHelper.getLogTag(WidgetDB.class);
    
    /**
     * The column order here fixes the cursor indexes read in getItem: 0 type, 1 id, 2 title, 3
     * text, 4 image, 5 serialized item, 6 number.
     */
    private static final String[] GET_ITEM = new String[] {ITEM_TYPE, ITEM_ID, ITEM_TITLE, ITEM_TEXT, ITEM_IMAGE, ITEM_DTO, ITEM_NUMBER};
    
    protected static final int DB_VERSION = 1;
    protected static final String  DB_NAME = "widgets.db";
    /**
     * Instance field initializers run before the constructor body, so CREATE_TABLE is already
     * built when getWritableDatabase triggers onCreate on a fresh database.
     */
    protected final String CREATE_TABLE = doCreateStatement();
    protected final String INSERT_ITEM = doInsertStatement();

    protected SQLiteDatabase mGenericDB;
    protected SQLiteStatement mInsertItem;
    
    /**
     * A non-static inner class, so onCreate can read the enclosing instance's CREATE_TABLE.
     */
    class GenericDBHelper extends SQLiteOpenHelper {
        
        public GenericDBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if(newVersion > oldVersion) {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
                onCreate(db);
            }
        }
    }

    public WidgetDB(Context context) {        
        GenericDBHelper helper = new GenericDBHelper(context);
        // Opening the database may run onCreate or onUpgrade. The statement is compiled afterwards
        // against the open database and reused by every insertItem call.
        mGenericDB = helper.getWritableDatabase();
        mInsertItem = mGenericDB.compileStatement(INSERT_ITEM);
    }
    
    /**
     * The position is the widget's row count before this insert, so rows added to an emptied
     * widget get numbers 0, 1, 2 and so on; for example, with 3 existing rows the new one becomes
     * number 3. A number already in use clashes with the primary key. The string arguments must be
     * non-null, because SQLiteStatement.bindString rejects null.
     */
    public long insertItem(int widgetId, String id, int type, String title, String text, String imageUrl, ChartableItem dto) {

        int itemCount = getItemsCount(widgetId);
        mInsertItem.bindLong(1, widgetId);
        mInsertItem.bindLong(2, itemCount);
        mInsertItem.bindString(3, id);
        mInsertItem.bindLong(4, type);
        mInsertItem.bindString(5, title);
        mInsertItem.bindString(6, text);
        mInsertItem.bindString(7, imageUrl);
        // The DTO column holds the item in its serialized form (ChartableItem is Serializable)
        mInsertItem.bindBlob(8, toBytes(dto));
        return mInsertItem.executeInsert();
    }

    /**
     * The widget's item at the given position, or null when there is none.
     */
    public WidgetRecord getItem(int widgetId, int index) {
        WidgetRecord record = null;
        Cursor cursor = mGenericDB.query(TABLE_NAME, GET_ITEM, GET_ITEM_SELECTION,
                new String[] {String.valueOf(widgetId), String.valueOf(index)}, null, null, null);
        if (cursor.moveToFirst()) {
            // Column 5 is turned back into the item with fromBytes and cast, so the stored class
            // must still be loadable and still a ChartableItem.
            record = new WidgetRecord(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), (ChartableItem) fromBytes(cursor.getBlob(5)), cursor.getInt(6));
        }
        cursor.close();
        return record;
    }

    /**
     * Serializes the item with ObjectOutputStream into a byte array. An IOException, such as one
     * from a non-serializable field, is rethrown as an unchecked IllegalStateException.
     */
    private static byte[] toBytes(ChartableItem dto) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(dto);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reverses toBytes. The stream is closed in a finally block, and I/O or missing-class failures
     * surface as IllegalStateException.
     */
    private static Object fromBytes(byte[] bytes) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
    
    public int getItemsCount(int widgetId) {
        int itemCount = 0;
        // Counts by fetching the widget's rows and reading the cursor size. The result is also the
        // next item number that insertItem will assign.
        Cursor cursor = mGenericDB.query(TABLE_NAME, new String[] {WIDGET_ID}, WIDGET_ID + " = ?", 
                new String[] {String.valueOf(widgetId)}, null, null, null);
        if(null != cursor) {
            itemCount = cursor.getCount();
            cursor.close();
        }
        return itemCount;
    }

    public void deleteItemsByWidgetId(int widgetId) {
        mGenericDB.delete(TABLE_NAME, WIDGET_ID + " = ?", new String[] {String.valueOf(widgetId)});
    }

    /**
     * Builds the schema. The composite primary key makes each (widget, position) pair unique.
     */
    protected static String doCreateStatement() {
        StringBuilder result = new StringBuilder();
        result.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        result.append(WIDGET_ID).append(" INTEGER, ");
        result.append(ITEM_NUMBER).append(" INTEGER, ");
        result.append(ITEM_ID).append(" INTEGER, ");
        result.append(ITEM_TYPE).append(" TEXT, ");
        result.append(ITEM_TITLE).append(" TEXT, ");
        result.append(ITEM_TEXT).append(" TEXT, ");
        result.append(ITEM_IMAGE).append(" TEXT, ");
        result.append(ITEM_DTO).append(" BLOB, ");
        result.append("PRIMARY KEY (").append(WIDGET_ID).append(", ").append(ITEM_NUMBER).append(" ))");
        return result.toString() ;
    }
    
    /**
     * The eight placeholders follow the column order here and match bind indexes 1 to 8 in
     * insertItem.
     */
    protected static String doInsertStatement() {
        StringBuilder result = new StringBuilder();
        result.append("insert into ") ;
        result.append(TABLE_NAME) ;
        result.append("(") ;
        result.append(WIDGET_ID).append(", ");
        result.append(ITEM_NUMBER).append(", ");
        result.append(ITEM_ID).append(", ");
        result.append(ITEM_TYPE).append(", ");
        result.append(ITEM_TITLE).append(", ");
        result.append(ITEM_TEXT).append(", ");
        result.append(ITEM_IMAGE).append(", ");
        result.append(ITEM_DTO);
        result.append(") values (?, ?, ?, ?, ?, ?, ?, ?)") ;
        return result.toString() ;
    }

    /**
     * Closes the compiled statement before the database, then nulls the database so a repeat call
     * does nothing.
     */
    public void closeDB() {
        if(mGenericDB != null) {
            if (mInsertItem != null) {
                mInsertItem.close();
            }
            mGenericDB.close();
            mGenericDB = null;
        }
    }

    /**
     * Checks the app's list of database files for this name without opening or creating the
     * database.
     */
    public static boolean isExist(Context context) {
        boolean result = false;
        String[] databases = context.databaseList();
        for (String name : databases) {
            if(DB_NAME.equals(name)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static void deleteDB(Context context) {
        context.deleteDatabase(DB_NAME);
    }
}
