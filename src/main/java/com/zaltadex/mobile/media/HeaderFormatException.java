package com.zaltadex.mobile.media;

/**
 * Exception appropriate for reporting a bad value for a field within a header.
 */
public class HeaderFormatException extends Exception {

    /**
     * Both constructors are package-private, so only this package can raise this exception.
     */
    HeaderFormatException (String e) {
        super(e);
    }

    HeaderFormatException() {
        super();
    }
}
