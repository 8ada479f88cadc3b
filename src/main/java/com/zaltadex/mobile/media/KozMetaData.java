package com.zaltadex.mobile.media;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * KZI Header 
 */
class KozMetaData extends Id3MetaData {

    /** offset 3; major version */
    public final byte m_versionMajor;

    /** offset 4; minor version */
    public final byte m_versionMinor;

    /** offset 5; data length */
    public final int m_dataLength;

    /** offset 9; channelType */
    public final byte m_channelType;

    /** offset 10; encryption type */
    public final byte m_encryptionType;

    /** offset 11; header CRC */
    public final int m_headerCRC;

    /** offset 15; encrypted header CRC */
    public final int m_encryptedHeaderCRC;

    /**
     * Builds a stub with every field zero except the encryption type, so isKziStub returns true
     * for it.
     */
    public KozMetaData( int encryptionType ) {
        m_versionMajor          = 0;
        m_versionMinor          = 0;
        m_dataLength            = 0;
        m_channelType           = 0;
        m_encryptionType        = (byte) encryptionType;
        m_headerCRC             = 0;
        m_encryptedHeaderCRC    = 0;
    }

    /**
     * Reads the raw bytes from the stream into our object structure.
     * Consumes bytes from the stream.  Leaves the stream read offset 
     * at the byte following this header. 
     * @param  is           The InputStream containing the bytes from which to read.
     * @param  UTF8Encoding Specify what encoding if v2 tags are found.
     * @param  filterTags   Decode only what you are interested in from handler.
     * @param  reuseMemory  do not allocate additional space.
     */
    public KozMetaData (InputStream is, boolean  UTF8Encoding, boolean filterTags, boolean reuseMemory)
    throws SongMetaDataHandlerUnsupportedFormatException, IOException {
        // The superclass consumes the leading ID3 data, so KOZ parsing starts wherever that parse
        // stopped.
        super (is, UTF8Encoding, filterTags, reuseMemory);
        // read the meta-data tags first, then read our custom data ...
        int req = getBytesToRead();
        // Skips whatever the ID3 parse left unread, so the next bytes must be the 'koz' marker.
        if ( req > 0 )
            skipInputStream (is, req);  // skip to next tag set. 
        // we must already be positioned at the start of 'koz', otherwise we can't interrogate this stream
        // as to whether the stream is of type KOZHeader.
        if ('k'!=is.read() || 'o'!=is.read() || 'z'!=is.read())
            throw new SongMetaDataHandlerUnsupportedFormatException ("KozHeader.read 'koz' not present");
        // Field reads must follow the on-stream order: 3 marker bytes, then 16 bytes at offsets 3
        // to 18.
        m_versionMajor          = (byte)is.read();
        m_versionMinor          = (byte)is.read();
        m_dataLength            = read_int(is);
        m_channelType           = (byte)is.read();
        m_encryptionType        = (byte)is.read();
        m_headerCRC             = read_int(is);
        m_encryptedHeaderCRC    = read_int(is);
    }

    /**
     * Encryption type is ignored because the stub constructor sets only that field.
     */
    @Override
    public boolean isKziStub() {
        return ( m_versionMajor == 0 && m_versionMinor == 0 && m_dataLength == 0 &&
                 m_channelType == 0 && m_headerCRC == 0 && m_encryptedHeaderCRC == 0 ); 
    }

    /**
     * Return the media type.
     * @return media channel type.
     */
    @Override
    public byte getChannelType() {
        return ( m_channelType );
    }

    /**
     * Return the encryption type of this stream
     * @return encryption algorithm that generated the KZI/KOZ file.
     */
    @Override
    public byte getEncryptionType() {
        return ( m_encryptionType );
    }

    /**
     * Return the Major Version 
     * @return KZI/KOZ version major number.
     */
    @Override
    public byte getKOZMajorVersion() {
        return ( m_versionMajor );
    }

    /**
     * Return the Minor Version 
     * @return KZI/KOZ version minor number.
     */
    @Override
    public byte getKOZMinorVersion() {
        return ( m_versionMinor );
    }

    /**
     * Return the encrypted data length in bytes
     * @return length of encoded data not including header.
     */
    @Override
    public int getDataLength() {
        return ( m_dataLength );
    }

    /**
     * Return the encrypted Header CRC
     * @return encoded crc of header data.
     */
    @Override
    public int getHeaderCRC() {
        return ( m_headerCRC );
    }

    /**
     * Return the Encrypted Header CRC
     * @return visible component of encoded crc.
     */
    @Override
    public int getEncryptedHeaderCRC() {
        return ( m_encryptedHeaderCRC );
    }


     //
     // IO Low-level Helper Methods: once these methods are done, the socket bytes will reside in our data fields.
     // Similarly, once save is called all subsequent writes will use the fields here to construct a valid header.

     /** Reads a 32-bit signed integer, stored MSB first */
    private static int read_int (InputStream is) throws SongMetaDataHandlerUnsupportedFormatException, IOException {
        // All four bytes are read before the EOF check, so a short stream still consumes what is
        // left.
        int b0 = is.read();
        int b1 = is.read();
        int b2 = is.read();
        int b3 = is.read();
        if (b0 == -1 || b1 == -1 || b2 == -1 || b3 == -1 ) {
            throw new SongMetaDataHandlerUnsupportedFormatException ("KozHeader.readInt saw premature EOF");
        }
        // For example, bytes 00 00 01 02 give 258. A first byte of 0x80 or more gives a negative
        // value.
        return ( (b0 << 24) | (b1 << 16) | (b2 << 8) | (b3 << 0) );
    }


    /** Writes a 32-bit signed integer, MSB first */
    private static void write_int ( OutputStream os, int data) throws IOException {
        // OutputStream.write keeps only the low 8 bits, so no masking is needed. For example, 258
        // is written as 00 00 01 02, mirroring read_int.
        os.write ( data >> 24 );
        os.write ( data >> 16 );
        os.write ( data >>  8 );
        os.write ( data >>  0 );
    }

    /**
     * Saves the data in this stream to the specified output stream.
     * This method does not close the stream.
     * @param os the OutputStream to which the data will be written.
     */
    @Override
    public void save(OutputStream os) throws IOException {
        // The ID3 data goes first and the KOZ header follows in reading order, so the reading
        // constructor can parse the output.
        super.save(os);
        os.flush();
        // This marker is required by the reading constructor, which otherwise rejects the stream.
        os.write('k'); os.write('o'); os.write('z');
        os.write(m_versionMajor);
        os.write(m_versionMinor);
        write_int (os, m_dataLength);
        os.write(m_channelType);
        os.write(m_encryptionType);
        write_int (os, m_headerCRC);
        write_int (os, m_encryptedHeaderCRC);
    }

    /**
     * Prints the header data to a formatted string.
     * Returns a contextual string about what
     * the values are that represent this class.
     * @return      formatted string that contains the content of this music data.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append ( "m_versionMajor="+m_versionMajor+"\n");
        sb.append ( "m_versionMinor="+m_versionMinor+"\n");
        sb.append ( "m_dataLength="+m_dataLength+"\n");
        sb.append ( "m_channelType="+m_channelType+"\n");
        sb.append ( "m_encryptionType="+m_encryptionType+"\n");
        sb.append ( "m_headerCRC="+m_headerCRC+"\n");
        sb.append ( "m_encryptedHeaderCRC="+m_encryptedHeaderCRC+"\n");
        return ( sb.toString() );
    }

} // end-of class
