package com.zaltadex.mobile.media;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Class that adapts SongMetaDataHandler interface to objects which do not implement all of the required methods.
 * This class also provides shared code between the SongMetaDataHandler subclasses.
 */
abstract class SongMetaDataHandlerAdapter implements SongMetaDataHandler
{
    /**
     * Default byte value.
     */
    public static final byte DEFAULT_BYTE = 0;

    /**
     * Default int value.
     */
    public static final int DEFAULT_INT = 0;

    /**
     * Maximum size of the buffer that stores meta data.
     */
    protected static int MAX_META_DATA_SIZE = 100 * 1024;

    /**
     * Maximum file IO size.
     */
    protected static int MAX_FILE_IO_SIZE = 64 * 1024;

    /**
     * One shared array of MAX_META_DATA_SIZE bytes. It is created on first use and lent to at most
     * one caller at a time.
     */
    private static byte[] m_staticBuffer;

    /**
     * True while the shared buffer is lent out. It is read and written only inside the
     * synchronized static helpers below.
     */
    private static boolean m_staticBufferIsInUse;

    /**
     * @see com.zaltadex.mobile.media.SongMetaDataHandler#save
     */
    public void save(OutputStream output) throws IOException, UnsupportedOperationException
    {
        // Handlers that cannot write keep these defaults, so callers get
        // UnsupportedOperationException rather than a silent no-op.
        throw new UnsupportedOperationException("This operation is not supported");
    }

    /**
     * @see com.zaltadex.mobile.media.SongMetaDataHandler#setArtist
     */
    public void setArtist(String artist) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException("This operation is not supported");
    }

    /**
     * @see com.zaltadex.mobile.media.SongMetaDataHandler#setAlbum
     */
    public void setAlbum(String album) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException("This operation is not supported");
    }

    /**
     * @see com.zaltadex.mobile.media.SongMetaDataHandler#setAlbumImage
     */
    public void setAlbumImage(byte[] buf)
    {
        throw new UnsupportedOperationException("This operation is not supported");
    }

    /**
     * @see com.zaltadex.mobile.media.SongMetaDataHandler#setDuration
     */
    public void setDuration(String length) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException("This operation is not supported");
    }

    /**
     * @see com.zaltadex.mobile.media.SongMetaDataHandler#setTitle
     */
    public void setTitle(String title) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException("This operation is not supported");
    }

    /**
     * @see com.zaltadex.mobile.media.SongMetaDataHandler#setTSKP
     */
    public void setTSKP(String tskp) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException("This operation is not supported");
    }

    /**
     * @see com.zaltadex.mobile.media.SongMetaDataHandler#setGenre
     */
    public void setGenre(String genre) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException("This operation is not supported");
    }

    /**
     * @see com.zaltadex.mobile.media.SongMetaDataHandler#getTSKP
     */
    public String getTSKP() throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException("This operation is not supported");
    }

    /**
     * @see com.zaltadex.mobile.media.SongMetaDataHandler#getKOZMajorVersion
     */
    public byte getKOZMajorVersion() throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException("This operation is not supported");
    }

    /**
     * @see com.zaltadex.mobile.media.SongMetaDataHandler#getKOZMinorVersion
     */
    public byte getKOZMinorVersion() throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException("This operation is not supported");
    }

    /**
     * @see com.zaltadex.mobile.media.SongMetaDataHandler#getDataLength
     */
    public int getDataLength() throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException("This operation is not supported");
    }

    /**
     * @see com.zaltadex.mobile.media.SongMetaDataHandler#getHeaderCRC
     */
    public int getHeaderCRC() throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException("This operation is not supported");
    }

    /**
     * @see com.zaltadex.mobile.media.SongMetaDataHandler#getEncryptedHeaderCRC
     */
    public int getEncryptedHeaderCRC() throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException("This operation is not supported");
    }

    /**
     * Defaults to true.
     * @see com.zaltadex.mobile.media.SongMetaDataHandler#hasAudioTrack
     */
    public boolean hasAudioTrack()
    {
        // Default assumes audio-only media. A handler that reports otherwise must override both
        // methods.
        return true;
    }

    /**
     * Defaults to false.
     * @see com.zaltadex.mobile.media.SongMetaDataHandler#hasVideoTrack
     */
    public boolean hasVideoTrack()
    {
        return false;
    }

    /**
     * @see com.zaltadex.mobile.media.SongMetaDataHandler#isKziStub
     */
    public boolean isKziStub() throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException("This operation is not supported");
    }

    /**
     * This operation is not supported
     */
    public byte getEncryptionType() throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException("This operation is not supported");
    }

    /**
     * This operation is not supported
     */
    public byte getChannelType() throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException("This operation is not supported");
    }

    /**
     * Sets a new block size to be used for File IO operations.
     * @param size an integer representing the new block size for File IO operations, must be greater than zero.
     */
    public static synchronized void setIOBlockSize(int size)
    {
        // A zero or negative block size would make every IO step empty or invalid, so it is
        // refused here.
        if (size <= 0)
        {
            throw new IllegalArgumentException("size must be greater than zero");
        }

        // This is static, so the new size applies to every handler from this point on.
        MAX_FILE_IO_SIZE = size;
    }

    // helper method that provides a memory buffer for handlers (may be a single shared static buffer)
    static synchronized byte[] getMemoryBuffer(int bufferSize, boolean allowStaticBuffer)
    {
        byte[] buf;

        // see if a static (shared) buffer can be used
        if (allowStaticBuffer && !m_staticBufferIsInUse && (bufferSize <= MAX_META_DATA_SIZE))
        {
            // create the static buffer if it does not exist
            if (m_staticBuffer == null)
            {
                // Sized at MAX_META_DATA_SIZE rather than bufferSize, so the single array fits any
                // later request up to that limit.
                m_staticBuffer = new byte[MAX_META_DATA_SIZE];
            }

            // The returned array may be longer than requested: a 10-byte request still gets the
            // full shared array. Callers must track bufferSize and not use buf.length.
            buf = m_staticBuffer;
            // The caller must hand this back through releaseMemoryBuffer. Until then, every other
            // caller gets a freshly allocated array.
            m_staticBufferIsInUse = true;
        }
        else
        {
            // Used when sharing is disallowed, the shared buffer is already lent, or the request
            // exceeds MAX_META_DATA_SIZE. This array is exactly bufferSize long.
            buf = new byte[bufferSize];
        }

        return buf;
    }

    // helper method to release memory buffer allocated using the above method.  this method returns true if the
    // memory buffer was a shared static buffer otherwise false is returned
    static synchronized boolean releaseMemoryBuffer(byte[] buf)
    {
        // Reference comparison: only the exact shared array counts. Releasing a private array
        // changes nothing and returns false.
        boolean isStaticBuffer = (buf == m_staticBuffer)? true : false;

        // Releasing the shared buffer twice is harmless, because the flag is simply already clear.
        if (m_staticBufferIsInUse && isStaticBuffer)
        {
            m_staticBufferIsInUse = false;
        }

        return isStaticBuffer;
    }
}
