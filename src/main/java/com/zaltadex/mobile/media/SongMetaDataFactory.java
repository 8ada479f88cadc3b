package com.zaltadex.mobile.media;

import com.zaltadex.mobile.util.GUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * This factory provides a way to instantiate the appropriate SongMetaDataHandlers.
 */
public class SongMetaDataFactory {

    /**
     * This will construct a MetaData handler (Id3MetaData, KozMetaData, etc.) found
     * in the wrapped InputStream.  If an InputStream is not supplied,
     * only a partial KozMetaData is created, and only for a non-zero encryption type.
     * @param inputStream           InputStream that contains a supported
     *                              SongMetaDataHandler at the current position.
     *                              NOTE THAT, upon completion, the inputStream
     *                              may have had many bytes read.
     * @param urlPath               Address location of the song.
     * @param useUTF8Encoding       true means use UTF8 encoding otherwise skip it
     *                              and use UNICODE.
     * @param encryptionType        Supply the encryption type to the stream 
     *                              if known and intend to support it; otherwise zero.
     * @param isKziOrKoz            true to parse the stream as a KZI/KOZ header.
     * @throws SongMetaDataHandlerUnsupportedFormatException
     *                              Thrown if no SongMetaDataHandler can be
     *                              created from the supplied InputStream.
     * @throws IOException          indicates that there was a problem reading from the InputStream.
     * @throws SongMetaDataException indicates a problem in the data being read from the InputStream.
     */
    public static SongMetaDataHandler createMetaDataHandler( InputStream inputStream,
        String urlPath, boolean useUTF8Encoding, int encryptionType, boolean isKziOrKoz )
    throws IOException, SongMetaDataException {
        // filterTags and reuseMemory both default to true.
        return ( createMetaDataHandler(inputStream, urlPath, 
                 useUTF8Encoding, encryptionType, isKziOrKoz, true, true) );
    }
    /**
     * This will construct a MetaData handler (Id3MetaData, KozMetaData, etc.) found
     * in the wrapped InputStream.  If an InputStream is not supplied,
     * only a partial KozMetaData is created, and only for a non-zero encryption type.
     * @param inputStream           InputStream that contains a supported
     *                              SongMetaDataHandler at the current position.
     *                              NOTE THAT, upon completion, the inputStream
     *                              may have had many bytes read.
     * @param urlPath               Address location of the song.
     * @param useUTF8Encoding       true means use UTF8 encoding otherwise skip it
     *                              and use UNICODE.
     * @param encryptionType        Supply the encryption type to the stream 
     *                              if known and intend to support it; otherwise zero.
     * @param isKziOrKoz            true to parse the stream as a KZI/KOZ header.
     * @param filterTags            Only return those fields you intend to use; if, for example, encounter
     *                              an "album-art" tag, do not process it.
     * @param reuseMemory           do not allocate additional fields beyond the factory IO block.
     * @throws SongMetaDataHandlerUnsupportedFormatException
     *                              Thrown if no SongMetaDataHandler can be
     *                              created from the supplied InputStream.
     * @throws IOException          indicates that there was a problem reading from the InputStream.
     * @throws SongMetaDataException indicates a problem in the data being read from the InputStream.
     */
    public static SongMetaDataHandler createMetaDataHandler( InputStream inputStream,
        String urlPath, boolean useUTF8Encoding, int encryptionType, boolean isKziOrKoz,    
        boolean filterTags, boolean reuseMemory  )
    throws IOException, SongMetaDataException {

        SongMetaDataHandler songMetaDataHandler = null;

        // A null stream with encryption type zero leaves the handler null, which ends in the
        // unsupported-format exception.
        if ( inputStream == null ) {
            // only create KozMetaData objects (partial)
            if ( encryptionType != 0 )
                songMetaDataHandler = new KozMetaData(encryptionType);
        } else {
            if ( isKziOrKoz ) {
                // The flag alone selects KOZ, whatever urlPath says. Exceptions from this parse
                // reach the caller, unlike the other branches.
                songMetaDataHandler = new KozMetaData(inputStream, useUTF8Encoding, filterTags, reuseMemory);
            } else {
                try {
                    // A case-insensitive ".mp3" suffix selects ID3, and any other path selects
                    // MPEG-4. Exceptions from either constructor become "Format Unsupported".
                    // Mpeg4MetaData catches its own parse errors, so an unparseable non-mp3 stream
                    // yields a handler with empty data, not this exception.
                    if ( GUtil.endsWithIgnoreCase( urlPath, ".mp3" ) )
                        songMetaDataHandler = new Id3MetaData(inputStream, useUTF8Encoding, filterTags, reuseMemory);
                    else if ( ! GUtil.endsWithIgnoreCase(urlPath, ".mp3") )
                        songMetaDataHandler = new Mpeg4MetaData(inputStream, reuseMemory);
                } catch (Exception e) { /* unsupported content yields no handler */ }
            }
        }

        // This is the single point where every missing handler becomes an exception.
        if (songMetaDataHandler == null)
            throw new SongMetaDataHandlerUnsupportedFormatException("Format Unsupported");

        return songMetaDataHandler;
    }

    /**
     * Assign I/O block size for metadata stream operations.
     * @param  size block size of memory.
     */
    public static void setIOBlockSize (int size) {
        // Static setting, so it affects every handler created afterwards.
        SongMetaDataHandlerAdapter.setIOBlockSize(size);
    }

}
