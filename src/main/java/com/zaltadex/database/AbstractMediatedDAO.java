package com.zaltadex.database;

/**
 * Base of the DAOs that reach their ORMLite DAOs through one shared LwmMediaOrmLiteDbHelper.
 */
public abstract class AbstractMediatedDAO {

    protected final LwmMediaOrmLiteDbHelper mDbHelper;

    protected AbstractMediatedDAO(LwmMediaOrmLiteDbHelper dbHelper) {
        mDbHelper = dbHelper;
    }

    /**
     * The ORMLite DAOs are keyed by Integer, so row ids are narrowed here. A value outside the int
     * range throws IllegalArgumentException rather than wrapping to another row's id.
     */
    protected static int safeLongToInt(long value) {
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(value + " cannot be cast to int without changing its value.");
        }
        return (int) value;
    }
}
