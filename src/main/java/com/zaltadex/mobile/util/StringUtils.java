package com.zaltadex.mobile.util;

/**
 * String constants shared by the media handlers.
 */
public class StringUtils
{
    /**
     * An empty array, shared because it cannot be changed.
     */
    public static final String[] EMPTY_STRING_ARRAY = new String[0];
}
