package com.zaltadex.catalog.rest.util;

/**
 * Text helpers for request parameters.
 */
public class Utils {

    /**
     * True for null, "" and text made only of whitespace.
     */
    public static boolean isNullOrWhitespace(final String value) {
        return value == null || value.trim().length() == 0;
    }
}
