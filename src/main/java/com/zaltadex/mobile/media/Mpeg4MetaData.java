package com.zaltadex.mobile.media;

import com.zaltadex.mobile.io.GBufferedInputStream;
import com.zaltadex.mobile.util.StringUtils;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Extracts meta data from MP4 and M4A files.
 */
class Mpeg4MetaData extends SongMetaDataHandlerAdapter {

    private static final int ATOM_LENGTH_BYTES = 4;
    private static final int ATOM_NAME_BYTES = 4;
    /**
     * A header-only atom is 8 bytes. Shorter declared lengths are rejected in getAtom and skipped
     * over in extractMetaData.
     */
    private static final int MIN_ATOM_BYTES = ATOM_LENGTH_BYTES + ATOM_NAME_BYTES; // 8
    private static final int ATOM_FLAG_VERSION_BYTES = 4; // 1 byte version + 3 bytes flags

    /**
     * Paths are atom names joined by dots from moov down, matching Atom.fullPath.
     */
    private static final String ATOM_MOOV_TRAK_MDIA_HDLR = "moov.trak.mdia.hdlr";
    private static final String ATOM_MOOV_UDTA = "moov.udta";
    /**
     * This offset is within the atom. It skips the 8-byte header, 4 bytes of version and flags,
     * and 4 bytes of pre_defined, so bytes 16 to 19 hold the handler subtype.
     */
    private static final int HDLR_ATOM_SUBTYPE_OFFSET = 16;
    private static final int HDLR_ATOM_SUBTYPE_BYTES = 4;

    /**
     * searchAtom descends only into atoms whose path is a prefix of one of these entries.
     */
    private static final String[] ATOM_WATCHLIST = {ATOM_MOOV_TRAK_MDIA_HDLR, ATOM_MOOV_UDTA};

    private static final char[][] ARTIST_ATOM_CHARS = {"\u00a9ART".toCharArray(), "perf".toCharArray()};
    private static final char[][] TITLE_ATOM_CHARS = {"\u00a9nam".toCharArray(), "titl".toCharArray()};
    private static final char[][] ALBUM_ATOM_CHARS = {"\u00a9alb".toCharArray(), "albm".toCharArray()};
    private static final char[][] GENRE_ATOM_CHARS = {"\u00a9gen".toCharArray(), "gnre".toCharArray()};
    private static final char[][] ALBUM_ART_ATOM_CHARS = {"covr".toCharArray()};
    private static final char[][] TRACK_NUMBER_ATOM_CHARS = {"trkn".toCharArray(), "trck".toCharArray()};
    private static final char[] METADATA_ATOM_CHARS = "meta".toCharArray();
    private static final char[] LIST_ATOM_CHARS = "ilst".toCharArray();
    private static final char[] DATA_ATOM_CHARS = "data".toCharArray();
    private static final char[] VIDE_SUBTYPE_CHARS = "vide".toCharArray();
    private static final char[] SOUN_SUBTYPE_CHARS = "soun".toCharArray();

    // data atom type flags
    private static final int[] TEXT_DATA = {0x00000001};
    /**
     * These are compared against the 24-bit flags value from skip_version_and_read_atom_flag.
     */
    private static final int[] UINT8_DATA = {0x00000015, 0x00000000};
    private static final int[] IMAGE_DATA = {0x0000000D, 0x0000000E}; // jpg, png

    /**
     * These are reused by every getAtom call, so an atom's name must be copied into a String
     * before the next read.
     */
    private final byte[] m_atomLengthBuffer = new byte[ATOM_LENGTH_BYTES];
    private final byte[] m_atomNameBuffer = new byte[ATOM_NAME_BYTES];
    /**
     * Holds one watched atom's bytes at their offsets within that atom. Bytes 0 to 7 are never
     * filled.
     */
    private byte[] m_frames;

    /**
     * These defaults remain when no matching atom is found or parsing fails.
     */
    private String[] m_genres = StringUtils.EMPTY_STRING_ARRAY;
    private int m_trackNumber = -1;
    private Image m_image;
    private String m_artist;
    private String m_title;
    private String m_album;
    private boolean m_hasVideo;
    private boolean m_hasAudio;

    /**
     * Public constructor.
     * @param is The InputStream from which the MetaData should be extracted.
     *           Note that the Mpeg4MetaData may read ahead in the InputStream.
     * @param reuseMemory whether to reuse memory from the pool for meta data processing
     */
    public Mpeg4MetaData(final InputStream is, final boolean reuseMemory) throws SongMetaDataHandlerUnsupportedFormatException, IOException {

        GBufferedInputStream gbis = null;
        try {
            gbis = new GBufferedInputStream(is);
            // The buffer is returned in finally, so m_frames must not be used once construction
            // ends.
            m_frames = getMemoryBuffer(MAX_META_DATA_SIZE, reuseMemory); // block for buffered I/O operations

            // This loop ends only by returning after moov or by an exception. Running out of input
            // throws from getAtom, and the catch leaves the defaults.
            while (true) { // read top level atoms
                Atom topLevelAtom = getAtom(gbis, null);
                // Only the first moov atom is searched. Nothing after it is read.
                if (Atom.ATOM_MOOV.equals(topLevelAtom.name)) { // found moov atom
                    searchAtom(gbis, topLevelAtom, ATOM_WATCHLIST);
                    return;
                } else {
                    // Skips the body: the declared size minus the header bytes already consumed.
                    long bytesToSkip = topLevelAtom.size - topLevelAtom.bytesRead; // skip atom content
                    while (bytesToSkip > 0) {
                        final long bytesSkipped = gbis.skip(bytesToSkip);
                        if (bytesSkipped <= 0) {
                            throw new SongMetaDataHandlerUnsupportedFormatException("Mpeg4Reader:could not skip top level atom");
                        }
                        bytesToSkip -= bytesSkipped;
                    }
                }
            }
        } catch (final Exception e) {
            // unparseable streams leave the meta data empty
        } finally {
            if (gbis != null) {
                try {
                    gbis.close();
                } catch (final Exception e) {
                    // ignore
                }
            }
            // This runs after both success and failure.
            releaseMemoryBuffer(m_frames);
        }
    }

    /**
     * Get the next atom from the input stream without reading content.
     * Returned atom instance is initialized with the name, size and bytesRead.
     * bytesRead is the section of an atom consumed from the stream.
     */
    private Atom getAtom(final InputStream is, final String path) throws Exception {

        final int bytesReadForAtomLength = is.read(m_atomLengthBuffer, 0, m_atomLengthBuffer.length);
        if (bytesReadForAtomLength < m_atomLengthBuffer.length) {
            throw new SongMetaDataHandlerUnsupportedFormatException("Mpeg4Reader:getAtom could not read atom length from input stream");
        }
        // Lengths are 32-bit big-endian. Values 0 and 1 (ISO BMFF's to-end and 64-bit markers) and
        // negative values are all below 8, so they are rejected.
        final int atomLength = read_atom_length(m_atomLengthBuffer, 0);
        if (atomLength < MIN_ATOM_BYTES) {
            throw new SongMetaDataHandlerUnsupportedFormatException("Mpeg4Reader:getAtom invalid atom length from input stream");
        }
        final int bytesReadForAtomName = is.read(m_atomNameBuffer, 0, m_atomNameBuffer.length);
        if (bytesReadForAtomName < m_atomNameBuffer.length) {
            throw new SongMetaDataHandlerUnsupportedFormatException("Mpeg4Reader:getAtom could not read atom name from input stream");
        }
        int bytesRead = bytesReadForAtomLength + bytesReadForAtomName;
        // Decoded with the platform default charset.
        final String atomName = new String(m_atomNameBuffer);

        // 'meta' atom carries version and flags after its name
        if (Atom.ATOM_META.equals(atomName)) {
            // A meta atom needs at least 12 bytes: the 8-byte header plus 4 bytes of version and
            // flags.
            if (atomLength < MIN_ATOM_BYTES + ATOM_FLAG_VERSION_BYTES) {
                throw new SongMetaDataHandlerUnsupportedFormatException("Mpeg4Reader:getAtom invalid 'meta' atom encountered");
            } else {
                // These bytes are counted in bytesRead, so the later body skip and the child reads
                // stay aligned.
                is.skip(ATOM_FLAG_VERSION_BYTES);
                bytesRead += ATOM_FLAG_VERSION_BYTES;
            }
        }

        // bytesRead is 8 here, or 12 for a meta atom.
        return new Atom(atomName, path, atomLength, bytesRead);
    }

    /**
     * Recursive. On return, the stream sits just past this atom and atom.bytesRead == atom.size,
     * which the caller adds to its parent's count.
     */
    private void searchAtom(final InputStream is, final Atom atom, final String[] watchList) throws Exception {

        int i = 0;
        while (i < watchList.length) {
            // An exact path match buffers and parses the atom. A prefix match reads its children.
            // Any other atom is skipped whole.
            if (watchList[i].equals(atom.fullPath)) { // found a target

                processAtom(is, atom);
                break;

            } else if (watchList[i].startsWith(atom.fullPath)) { // new level expected in search

                while (atom.bytesRead < atom.size) {

                    final Atom childAtom = getAtom(is, atom.fullPath);
                    searchAtom(is, childAtom, watchList);
                    // After the recursion, the child's bytesRead equals its full declared size.
                    atom.bytesRead += childAtom.bytesRead;
                }
                break;
            }
            i++;
        }

        // skip atom content that is not watched or has been skipped in search
        long bytesRemaining = atom.size - atom.bytesRead;
        // A zero skip is treated as failure so the loop cannot spin forever at end of stream.
        while (bytesRemaining > 0) {
            long bytesSkipped = is.skip(bytesRemaining);
            if (bytesSkipped > 0) {
                bytesRemaining -= bytesSkipped;
            } else {
                throw new SongMetaDataHandlerUnsupportedFormatException("Mpeg4Reader:processAtom could not skip bytes");
            }
        }
        atom.bytesRead = atom.size;
    }

    private void processAtom(final InputStream is, final Atom atom) throws Exception {

        // Atoms larger than the buffer are not read here. searchAtom then skips their bodies. This
        // check also keeps writes up to index size-1 inside m_frames.
        if (atom.size <= MAX_META_DATA_SIZE) {

            // read rest content
            int offset = atom.bytesRead;
            int bytesRemaining = atom.size - atom.bytesRead;
            while (bytesRemaining > 0) {
                // Content lands at the same offsets it has inside the atom, starting after the
                // header bytes already consumed.
                final int bytesRead = is.read(m_frames, offset, bytesRemaining);
                offset += bytesRead;
                if (bytesRead > 0) {
                    bytesRemaining -= bytesRead;
                } else {
                    throw new SongMetaDataHandlerUnsupportedFormatException("Mpeg4Reader:processAtom could not read bytes");
                }
            }
            atom.bytesRead = atom.size;

            if (ATOM_MOOV_UDTA.equals(atom.fullPath)) {

                // Offset 0 with the full size lines up with extractMetaData starting its scan at
                // MIN_ATOM_BYTES, just past the unfilled header bytes.
                extractMetaData(m_frames, 0, atom.size);

            } else if (ATOM_MOOV_TRAK_MDIA_HDLR.equals(atom.fullPath)) {

                // Ensures the four subtype bytes were actually read into the buffer.
                if (atom.size >= HDLR_ATOM_SUBTYPE_OFFSET + HDLR_ATOM_SUBTYPE_BYTES) {

                    // Every trak's hdlr is visited, so both flags can end up true.
                    if (atom_name_matches(m_frames, HDLR_ATOM_SUBTYPE_OFFSET, VIDE_SUBTYPE_CHARS)) {

                        m_hasVideo = true;

                    } else if (atom_name_matches(m_frames, HDLR_ATOM_SUBTYPE_OFFSET, SOUN_SUBTYPE_CHARS)) {

                        m_hasAudio = true;
                    }
                }
            }
        }
    }

    /**
     * Parses the specified array of bytes, extracting common tag data values.
     *
     * @param data       The bytes to parse.
     * @param offset     Offset within the byte array where the header starts.
     * @param len        Length of the header within the byte array.
     * @throws SongMetaDataHandlerUnsupportedFormatException
     */
    private void extractMetaData(final byte[] data, final int offset, final int len) throws SongMetaDataHandlerUnsupportedFormatException {

        // Scanning stops 8 bytes before the end, leaving room for an atom header. For example,
        // len = 100 at offset 0 scans positions 8 up to 91.
        int currentByte = offset + MIN_ATOM_BYTES; // offset within data byte array
        final int maxByte = offset + len - MIN_ATOM_BYTES;

        while (currentByte < maxByte) {

            // get next atom length
            final int atomLen = read_atom_length(data, currentByte);
            // A length below 8 is stepped over 4 bytes at a time rather than aborting.
            if (atomLen < MIN_ATOM_BYTES) {
                currentByte += ATOM_LENGTH_BYTES; // for alignment on 4-byte boundary
                continue;
            } else if (atomLen > len) {
                throw new SongMetaDataHandlerUnsupportedFormatException("Mpeg4Reader:search_atoms currentByte = "
                        + currentByte + ", atomLen = " + atomLen + ", len = " + len);
            }

            // search for relevant data atoms
            if (atomLen > MIN_ATOM_BYTES && (atom_name_matches(data, currentByte + ATOM_LENGTH_BYTES, ARTIST_ATOM_CHARS)
                    || atom_name_matches(data, currentByte + ATOM_LENGTH_BYTES, TITLE_ATOM_CHARS)
                    || atom_name_matches(data, currentByte + ATOM_LENGTH_BYTES, ALBUM_ATOM_CHARS)
                    || atom_name_matches(data, currentByte + ATOM_LENGTH_BYTES, ALBUM_ART_ATOM_CHARS)
                    || atom_name_matches(data, currentByte + ATOM_LENGTH_BYTES, GENRE_ATOM_CHARS)
                    || atom_name_matches(data, currentByte + ATOM_LENGTH_BYTES, TRACK_NUMBER_ATOM_CHARS))) {

                // includes atom length and atom name bytes
                final int matchLen = read_atom_length(data, currentByte + MIN_ATOM_BYTES);
                // matchLen is the inner data atom's length and must fit in the parent body.
                if (matchLen > atomLen - MIN_ATOM_BYTES) {
                    throw new SongMetaDataHandlerUnsupportedFormatException("Mpeg4Reader:search_atoms invalid length: matchLen = "
                            + matchLen + ", atomLen = " + atomLen);
                }

                // Data atom layout from currentByte: parent header 0-7, length 8-11, "data" 12-15,
                // version 16, flags 17-19, reserved 20-23, value from 24.
                if (atom_name_matches(data, currentByte + MIN_ATOM_BYTES + ATOM_NAME_BYTES, DATA_ATOM_CHARS)) {

                    final int dataFlags = skip_version_and_read_atom_flag(data, currentByte + MIN_ATOM_BYTES + ATOM_NAME_BYTES + ATOM_LENGTH_BYTES);

                    // The text value is matchLen - 16 bytes from +24, decoded as UTF-8. For
                    // example, matchLen 21 gives 5 bytes.
                    if (data_flag_matches(dataFlags, TEXT_DATA)) { // get atom value as text data

                        // value follows the 16-byte data atom header
                        final String atomValue = new String(data, currentByte + 24, matchLen - 16, Charset.forName("UTF-8"));

                        if (atom_name_matches(data, currentByte + ATOM_LENGTH_BYTES, ARTIST_ATOM_CHARS)) {
                            m_artist = atomValue;
                        } else if (atom_name_matches(data, currentByte + ATOM_LENGTH_BYTES, TITLE_ATOM_CHARS)) {
                            m_title = atomValue;
                        } else if (atom_name_matches(data, currentByte + ATOM_LENGTH_BYTES, ALBUM_ATOM_CHARS)) {
                            m_album = atomValue;
                        } else if (atom_name_matches(data, currentByte + ATOM_LENGTH_BYTES, GENRE_ATOM_CHARS)) {
                            m_genres = new String[]{atomValue};
                        } else if (atom_name_matches(data, currentByte + ATOM_LENGTH_BYTES, TRACK_NUMBER_ATOM_CHARS)) {
                            // Non-numeric text throws NumberFormatException. The constructor
                            // catches it, and fields set so far are kept.
                            m_trackNumber = Integer.parseInt(atomValue);
                        }

                    } else if (data_flag_matches(dataFlags, UINT8_DATA)) { // get atom value as int8

                        if (atom_name_matches(data, currentByte + ATOM_LENGTH_BYTES, GENRE_ATOM_CHARS)) {
                            // Reads the low byte of the two-byte value. Java bytes are signed, so
                            // values above 127 go negative and fail the range check. Genre 1 maps
                            // to m_genreTable[0].
                            final int genre = data[currentByte + 25]; // skip extra empty byte
                            if (genre >= 1 && genre <= Id3MetaData.m_genreTable.length) {
                                m_genres = new String[]{Id3MetaData.m_genreTable[genre - 1]}; // 1 based
                            }
                        } else if (atom_name_matches(data, currentByte + ATOM_LENGTH_BYTES, TRACK_NUMBER_ATOM_CHARS)) {
                            // two reserved bytes, then the 16-bit big-endian track number
                            m_trackNumber = ((data[currentByte + 26] & 0xff) << 8) | (data[currentByte + 27] & 0xff);
                        }
                    } else if (data_flag_matches(dataFlags, IMAGE_DATA)) {
                        // album art is not extracted
                    }
                }

            } else if (atomLen > MIN_ATOM_BYTES && (atom_name_matches(data, currentByte + ATOM_LENGTH_BYTES, METADATA_ATOM_CHARS)
                    || atom_name_matches(data, currentByte + ATOM_LENGTH_BYTES, LIST_ATOM_CHARS))) {

                // The break stops the outer scan, so atoms after the first meta or ilst at this
                // level are never examined.
                extractMetaData(data, currentByte, atomLen); // recurse into metadata|ilst atom
                break; // done, no need to continue further
            }
            currentByte += atomLen; // jump to next atom
        }
    }

    private static int read_atom_length(final byte[] data, final int start) throws SongMetaDataHandlerUnsupportedFormatException {

        // The bound is the buffer length, not the atom length.
        if ((start + ATOM_LENGTH_BYTES) > data.length) {
            throw new SongMetaDataHandlerUnsupportedFormatException("Mpeg4Reader:read_atom_length not enough bytes");
        }
        // Masking prevents sign extension. For example, 00 00 00 18 gives 24. A top byte of 0x80
        // or more gives a negative length, which callers reject as below 8.
        return (((data[start] & 0xff) << 24) | ((data[start + 1] & 0xff) << 16) | ((data[start + 2] & 0xff) << 8) | (data[start + 3] & 0xff));
    }

    private static int skip_version_and_read_atom_flag(final byte[] data, final int start) throws SongMetaDataHandlerUnsupportedFormatException {

        // Requires bytes start through start+3 to exist. Byte start is the version and is not
        // returned.
        if ((start + 3) >= data.length) {
            throw new SongMetaDataHandlerUnsupportedFormatException("Mpeg4Reader:skip_version_and_read_atom_flag not enough bytes");
        }
        // skip first byte of flag that is version (total 4 bytes)
        return (((data[start + 1] & 0xff) << 16) | ((data[start + 2] & 0xff) << 8) | (data[start + 3] & 0xff));
    }

    private static boolean atom_name_matches(final byte[] buf, final int start, final char[][] matches) {

        for (int i = 0; i < matches.length; i++) {
            if (atom_name_matches(buf, start, matches[i])) {
                return true;
            }
        }
        return false;
    }

    private static boolean atom_name_matches(final byte[] buf, final int start, final char[] match) {

        for (int j = 0; j < match.length; j++) {
            // Only the low byte of each char is compared.
            if (buf[start + j] != (byte) match[j]) {
                return false;
            }
        }
        return true;
    }

    private static boolean data_flag_matches(final int atomFlag, final int[] dataFlags) {

        for (int i = 0; i < dataFlags.length; i++) {
            if (atomFlag == dataFlags[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accessor to get value for Artist meta data.
     * @return String value if present; or null if none is found.
     */
    @Override
    public String getArtist() {
        return ( m_artist );
    }

    /**
     * Accessor to get value for Title meta data.
     * @return String value if present; or null if none is found.
     */
    @Override
    public String getTitle() {
        return ( m_title );
    }

    /**
     * Accessor to get value for Album meta data.
     * @return String value if present; or null if none is found.
     */
    @Override
    public String getAlbum() {
        return ( m_album );
    }

    /**
     * Accessor to get value for Album image located in this tag data.
     * @return Image value if present; or null if none is found.
     */
    public Image getAlbumImage() {
        return ( m_image );
    }

    /**
     * Accessor to get value for Track number meta data.
     * @return track number if present; or -1 if none is found.
     */
    @Override
    public int getTrackNumber() {
        return ( m_trackNumber );
    }

    /**
     * Accessor to get value for MediaID meta data.
     * @return always an empty string.
     */
    @Override
    public String getMediaId() {
        return ( "" );
    }

    /**
     * Accessor to get value for song duration in seconds meta data.
     * @return always zero.
     */
    @Override
    public int getDuration() {
        return ( 0 );
    }

    /**
     * Accessor to get genre.
     * @return genre values found; empty if none is found.
     */
    @Override
    public String [] getGenres() {
        return ( m_genres );
    }

    /**
     * Accessor to get play count threshold data.
     * @return always null.
     */
    @Override
    public String getPlayCountThreshold() {
        return ( null );
    }

    /**
     * Returns whether the stream contains an audio track.
     * @return boolean.
     */
    @Override
    public boolean hasAudioTrack() {
        return ( m_hasAudio );
    }


    /**
     * Returns whether the stream contains a video track.
     * @return boolean.
     */
    @Override
    public boolean hasVideoTrack() {
        return ( m_hasVideo );
    }

    /**
     * Releases any relevant objects from memory when no longer needed.
     */
    @Override
    public void release() {
        m_artist = null;
        m_title = null;
        m_album = null;
        // After release, getGenres returns null rather than an empty array.
        m_genres = null;
        m_image = null;
        m_frames = null;
    }

    /**
     * This class represents an MPEG4 atom header read from the stream.
     *
     * MPEG4 Atom syntax:
     * <ol>
     *   <li>Atom Length is 4 Bytes.</li>
     *   <li>Atom Name is 4 Bytes.</li>
     *   <li>Total length and name 8 Bytes.</li>
     *   <li>A 'meta' atom is followed by 4 Bytes of version and flags.</li>
     * </ol>
     */
    private class Atom {

        private static final String ATOM_MOOV = "moov";
        private static final String ATOM_META = "meta";

        String name;
        String fullPath;
        int size;
        int bytesRead;

        Atom(final String name, final String path, final int size, final int bytesRead) {
            this.name = name;
            // For example, path "moov.trak" and name "mdia" give "moov.trak.mdia". A top-level
            // atom's path is its bare name.
            this.fullPath = path != null ? (path + "." + name) : name;
            this.size = size;
            this.bytesRead = bytesRead;
        }
    }
}
