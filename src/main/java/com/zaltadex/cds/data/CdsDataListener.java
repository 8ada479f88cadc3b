package com.zaltadex.cds.data;

/**
 * Basic response code definitions
 *
 */
public class CdsDataListener {

    /**
     * OK (-1) and CANCELED (0) have the same values as Android's Activity result codes.
     */
    public static final int RESULT_CANCELED  = 0;  // Used by callback on cancellation
    public static final int RESULT_CONFIG_UPDATED = 1;
    public static final int RESULT_OK        = -1; // Used by callback on completed OK
    public static final int RESULT_ERROR     = -2; // Used by callback on error

}
