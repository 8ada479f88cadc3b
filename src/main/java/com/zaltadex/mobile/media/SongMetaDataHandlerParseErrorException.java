package com.zaltadex.mobile.media;

/**
 * Used to indicate an error occurred while parsing meta data.
 * Possible reasons: the data is corrupt; errors while using file system, etc.
 */
public class SongMetaDataHandlerParseErrorException extends SongMetaDataException
{
    /**
     * Package-private, so only code in this package can raise it.
     */
    SongMetaDataHandlerParseErrorException(String error)
    {
        super(error);
    }
}
