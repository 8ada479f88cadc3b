package com.zaltadex.mobile.media;

/**
 * Thrown when a format is unsupported by a meta data handler.
 */
public class SongMetaDataHandlerUnsupportedFormatException extends SongMetaDataException
{
    /**
     * Package-private constructors, so only code in this package can raise it.
     */
    SongMetaDataHandlerUnsupportedFormatException()
    {
        super();
    }

    SongMetaDataHandlerUnsupportedFormatException(String error)
    {
        super(error);
    }
}
