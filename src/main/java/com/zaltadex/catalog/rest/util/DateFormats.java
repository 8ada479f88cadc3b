package com.zaltadex.catalog.rest.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * The date formats of the catalog's JSON.
 */
public class DateFormats {

    /**
     * A new "yyyy-MM-dd HH:mm:ss" format on every call, as a DateFormat must not be shared between
     * threads.
     */
    public static DateFormat getDateTimeFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }
}
