/*
 * Stores and reads Control rows through an ORMLite DAO taken from the helper. That DAO is fetched
 * in the constructor and fetched again on first use if that attempt failed. Errors are logged and
 * turned into -1, null or false. The no-argument fetchControl treats the table as holding one
 * record and returns the first row.
 */
package com.zaltadex.database;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.zaltadex.database.dto.Control;

import java.sql.SQLException;
import java.util.List;

public class ControlDao extends AbstractMediatedDAO {

    private static final String tag = "ControlDao";
    
    private Dao<Control, Integer> mControlDao;
    
    public ControlDao(LwmMediaOrmLiteDbHelper dbHelper) {
        super(dbHelper);
        
        try {
            mControlDao = mDbHelper.getControlDao();
        } catch (SQLException se) {
            Log.e(tag, se.getMessage(), se);
        }
    }

    /**
     * Retries the helper lookup when the constructor's attempt left the field null; a second
     * failure is thrown to the calling method, which logs it.
     */
    private Dao<Control, Integer> controlDao() throws SQLException {
        if (mControlDao == null) {
            mControlDao = mDbHelper.getControlDao();
        }
        return mControlDao;
    }

    /**
     * createOrUpdate updates the row when one with this id exists and inserts one otherwise;
     * returns the id read afterwards, or -1 on error.
     */
    public long insertControl(Control control) {
        try {
            controlDao().createOrUpdate(control);
        } catch (SQLException se) {
            Log.e(tag, se.getMessage(), se);
            return -1;
        }
        return control.getId();
    }

    /**
     * Returns the first row of queryForAll, or null when the table is empty or the query fails.
     */
    public Control fetchControl() throws android.database.SQLException {
        Control control = null;

        try {
            List<Control> controlList = controlDao().queryForAll();
            if (!controlList.isEmpty()) {
                control = controlList.get(0);
            }
        } catch (SQLException se) {
            Log.e(tag, se.getMessage(), se);
        }

        return control;
    }

    /**
     * Null when no row has this id or the query fails.
     */
    public Control fetchControl(long id) throws android.database.SQLException {
        Control control = null;
        try {
            control = controlDao().queryForId(safeLongToInt(id));
        } catch (SQLException se) {
            Log.e(tag, se.getMessage(), se);
        }
        return control;
    }

    /**
     * True only if at least one row was updated; false on error or when no row matched.
     */
    public boolean updateControl(Control control) {
        boolean updated = false;
        try {
            int rowsAffected = controlDao().update(control);
            if (rowsAffected > 0) {
                updated = true;
            }
        } catch (SQLException se) {
            Log.e(tag, se.getMessage(), se);
        }
        
        return updated;
    }
    

}
