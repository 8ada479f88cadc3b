package com.zaltadex.mobile.media;

/**
 * A base exception that indicates a problem with some data.
 */
public class SongMetaDataException extends Exception {

    /**
     * Both constructors are package-private, so only this package creates these.
     */
    SongMetaDataException() {
        super();
    }

    SongMetaDataException( String errorMessage ) {
        super (errorMessage);
    }

}
