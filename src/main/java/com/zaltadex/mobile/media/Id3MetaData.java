package com.zaltadex.mobile.media;

import com.zaltadex.mobile.util.GUtil;
import com.zaltadex.mobile.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the ID3v2 tag (versions 2.2, 2.3 and 2.4) at the current position of a stream. Frames
 * are matched through Id3Lookup, by frame id or, for TXXX frames, by description. The stream is
 * read frame by frame and never past the tag: reading stops at the padding, and
 * getBytesToRead() tells how many bytes of the tag are left to skip.
 */
class Id3MetaData extends SongMetaDataHandlerAdapter {

    /**
     * ID3v1 genres, by number. TCON references such as "(17)" and MP4 'gnre' values index this.
     */
    static final String[] m_genreTable = {
        "Blues", "Classic Rock", "Country", "Dance", "Disco", "Funk", "Grunge", "Hip-Hop", "Jazz",
        "Metal", "New Age", "Oldies", "Other", "Pop", "R&B", "Rap", "Reggae", "Rock", "Techno",
        "Industrial", "Alternative", "Ska", "Death Metal", "Pranks", "Soundtrack", "Euro-Techno",
        "Ambient", "Trip-Hop", "Vocal", "Jazz+Funk", "Fusion", "Trance", "Classical",
        "Instrumental", "Acid", "House", "Game", "Sound Clip", "Gospel", "Noise", "AlternRock",
        "Bass", "Soul", "Punk", "Space", "Meditative", "Instrumental Pop", "Instrumental Rock",
        "Ethnic", "Gothic", "Darkwave", "Techno-Industrial", "Electronic", "Pop-Folk",
        "Eurodance", "Dream", "Southern Rock", "Comedy", "Cult", "Gangsta", "Top 40",
        "Christian Rap", "Pop/Funk", "Jungle", "Native American", "Cabaret", "New Wave",
        "Psychadelic", "Rave", "Showtunes", "Trailer", "Lo-Fi", "Tribal", "Acid Punk",
        "Acid Jazz", "Polka", "Retro", "Musical", "Rock & Roll", "Hard Rock", "Folk", "Folk-Rock",
        "National Folk", "Swing", "Fast Fusion", "Bebob", "Latin", "Revival", "Celtic",
        "Bluegrass", "Avantgarde", "Gothic Rock", "Progressive Rock", "Psychedelic Rock",
        "Symphonic Rock", "Slow Rock", "Big Band", "Chorus", "Easy Listening", "Acoustic",
        "Humour", "Speech", "Chanson", "Opera", "Chamber Music", "Sonata", "Symphony",
        "Booty Bass", "Primus", "Porn Groove", "Satire", "Slow Jam", "Club", "Tango", "Samba",
        "Folklore", "Ballad", "Power Ballad", "Rhythmic Soul", "Freestyle", "Duet", "Punk Rock",
        "Drum Solo", "A capella", "Euro-House", "Dance Hall",
    };

    /** Tag ordinals, as Id3Lookup.getOrdinal gives them. */
    private static final int ORD_TITLE = 0;
    private static final int ORD_ARTIST = 1;
    private static final int ORD_ALBUM = 2;
    private static final int ORD_GENRE = 3;
    private static final int ORD_MEDIA_ID = 5;
    private static final int ORD_DURATION = 6;
    private static final int ORD_KPIC = 7;
    private static final int ORD_APIC = 8;
    private static final int ORD_PLAYCOUNT = 9;
    private static final int ORD_TRACK = 10;

    private static final String PLAYCOUNT_THRESHOLD_DESCRIPTION = "ID3_PLAYCOUNT_THRESHOLD_TAG";

    private static final int HEADER_LENGTH = 10;
    private static final int FLAG_UNSYNCHRONISATION = 0x80;
    private static final int FLAG_EXTENDED_HEADER = 0x40;
    private static final int FLAG_FOOTER = 0x10;

    private static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");
    private static final Charset UTF_16 = Charset.forName("UTF-16");
    private static final Charset UTF_16BE = Charset.forName("UTF-16BE");
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static final Pattern GENRE_REFERENCE = Pattern.compile("\\((\\d+)\\)(.*)");

    private static final Id3Lookup s_lookup = new Id3Lookup();

    private final boolean m_useUTF8;
    private final boolean m_filterTags;

    /** Bytes of the tag, footer included, not yet consumed from the stream. */
    private int m_bytesToRead;

    private String m_title;
    private String m_artist;
    private String m_album;
    private String[] m_genres = StringUtils.EMPTY_STRING_ARRAY;
    private int m_trackNumber = -1;
    private int m_duration;
    private String m_mediaId;
    private String m_playCountThreshold;

    /** Picture frames kept whole (id, body) when tags are not filtered, for save. */
    private final List<Object[]> m_pictureFrames = new ArrayList<Object[]>();

    /**
     * A handler with no tag data.
     */
    Id3MetaData() {
        m_useUTF8 = true;
        m_filterTags = true;
    }

    /**
     * Reads the tag from the stream.
     * @param  is           The InputStream positioned at the "ID3" marker.
     * @param  UTF8Encoding true to decode frames stored as UTF-8; false skips them and keeps only
     *                      ISO-8859-1 and UTF-16 ones.
     * @param  filterTags   true to skip picture frames without reading them.
     * @param  reuseMemory  read frames into the shared buffer when it is free.
     * @throws SongMetaDataHandlerUnsupportedFormatException when there is no ID3v2.2-2.4 tag.
     */
    Id3MetaData(InputStream is, boolean UTF8Encoding, boolean filterTags, boolean reuseMemory)
    throws SongMetaDataHandlerUnsupportedFormatException, IOException {
        m_useUTF8 = UTF8Encoding;
        m_filterTags = filterTags;

        byte[] header = new byte[HEADER_LENGTH];
        if (read(is, header, HEADER_LENGTH) < HEADER_LENGTH
                || header[0] != 'I' || header[1] != 'D' || header[2] != '3')
            throw new SongMetaDataHandlerUnsupportedFormatException("Id3MetaData: no ID3v2 tag");
        int major = header[3];
        if (major < 2 || major > 4)
            throw new SongMetaDataHandlerUnsupportedFormatException("Id3MetaData: unsupported ID3v2." + major);
        int flags = header[5] & 0xff;
        m_bytesToRead = read_syncsafe(header, 6);
        if (m_bytesToRead < 0)
            throw new SongMetaDataHandlerUnsupportedFormatException("Id3MetaData: bad tag size");
        if (major == 4 && (flags & FLAG_FOOTER) != 0)
            m_bytesToRead += HEADER_LENGTH;

        // In 2.2 this flag means compression, for which no scheme was ever defined.
        if ((flags & FLAG_EXTENDED_HEADER) != 0) {
            if (major == 2)
                return;
            byte[] size = new byte[4];
            readFully(is, size, 4);
            int extended = (major == 3) ? read_int(size, 0) : read_syncsafe(size, 0) - 4;
            if (extended < 0 || extended + 4 > m_bytesToRead)
                throw new SongMetaDataHandlerUnsupportedFormatException("Id3MetaData: bad extended header");
            skipInputStream(is, extended);
            m_bytesToRead -= extended + 4;
        }
        readFrames(is, major, (flags & FLAG_UNSYNCHRONISATION) != 0, reuseMemory);
    }

    private void readFrames(InputStream is, int major, boolean unsynchronised, boolean reuseMemory)
    throws IOException {
        int headerLength = (major == 2) ? 6 : 10;
        byte[] frameHeader = new byte[headerLength];
        while (m_bytesToRead >= headerLength) {
            readFully(is, frameHeader, headerLength);
            m_bytesToRead -= headerLength;
            // padding: the rest of the tag is zeros
            if (frameHeader[0] == 0)
                return;
            String id;
            int size;
            int formatFlags = 0;
            if (major == 2) {
                id = new String(frameHeader, 0, 3, ISO_8859_1);
                size = ((frameHeader[3] & 0xff) << 16) | ((frameHeader[4] & 0xff) << 8) | (frameHeader[5] & 0xff);
            } else {
                id = new String(frameHeader, 0, 4, ISO_8859_1);
                size = (major == 3) ? read_int(frameHeader, 4) : read_syncsafe(frameHeader, 4);
                formatFlags = frameHeader[9] & 0xff;
            }
            // A broken frame ends the parse; the rest of the tag is left to getBytesToRead.
            if (size < 0 || size > m_bytesToRead)
                return;

            boolean userText = "TXXX".equals(id) || "TXX".equals(id);
            int ordinal = s_lookup.getOrdinal(s_lookup.find_id3tag(id));
            boolean picture = (ordinal == ORD_KPIC || ordinal == ORD_APIC);
            boolean wanted = userText || (picture ? !m_filterTags : isTextOrdinal(ordinal));
            // compressed or encrypted frames cannot be decoded here
            if (major == 3 && (formatFlags & 0xC0) != 0 || major == 4 && (formatFlags & 0x0C) != 0)
                wanted = false;
            if (!wanted || size == 0) {
                skipInputStream(is, size);
                m_bytesToRead -= size;
                continue;
            }

            byte[] buf = getMemoryBuffer(size, reuseMemory);
            try {
                readFully(is, buf, size);
                m_bytesToRead -= size;
                int start = 0;
                int length = size;
                if (major == 3 && (formatFlags & 0x20) != 0) { start += 1; length -= 1; }  // group id
                if (major == 4) {
                    if ((formatFlags & 0x40) != 0) { start += 1; length -= 1; }  // group id
                    if ((formatFlags & 0x01) != 0) { start += 4; length -= 4; }  // data length
                }
                if (unsynchronised || (major == 4 && (formatFlags & 0x02) != 0))
                    length = removeUnsynchronisation(buf, start, length);
                if (length > 0)
                    decodeFrame(id, ordinal, userText, picture, buf, start, length);
            } finally {
                releaseMemoryBuffer(buf);
            }
        }
    }

    private static boolean isTextOrdinal(int ordinal) {
        return ordinal == ORD_TITLE || ordinal == ORD_ARTIST || ordinal == ORD_ALBUM || ordinal == ORD_GENRE
                || ordinal == ORD_MEDIA_ID || ordinal == ORD_DURATION || ordinal == ORD_PLAYCOUNT || ordinal == ORD_TRACK;
    }

    private void decodeFrame(String id, int ordinal, boolean userText, boolean picture, byte[] buf, int start, int length) {
        if (picture) {
            byte[] body = new byte[length];
            System.arraycopy(buf, start, body, 0, length);
            m_pictureFrames.add(new Object[] {id, body});
            return;
        }
        String text = decodeText(buf, start, length);
        if (text == null)
            return;
        if (userText) {
            // description, terminator, value
            int separator = text.indexOf('\0');
            if (separator < 0)
                return;
            ordinal = s_lookup.getOrdinal(s_lookup.find_id3tag(text.substring(0, separator)));
            if (!isTextOrdinal(ordinal))
                return;
            text = text.substring(separator + 1);
            if (text.length() > 0 && text.charAt(0) == '\uFEFF')
                text = text.substring(1);
        }
        String value = GUtil.stripNullTerminatingChars(text).trim();
        switch (ordinal) {
            case ORD_TITLE:     m_title = value; break;
            case ORD_ARTIST:    m_artist = value; break;
            case ORD_ALBUM:     m_album = value; break;
            case ORD_GENRE:     m_genres = parseGenres(text); break;
            case ORD_MEDIA_ID:  m_mediaId = value; break;
            case ORD_DURATION:  m_duration = GUtil.parseIntSafe(value) / 1000; break;
            case ORD_PLAYCOUNT: m_playCountThreshold = value; break;
            case ORD_TRACK:
                // "3" or "3/12"
                int slash = value.indexOf('/');
                try {
                    m_trackNumber = Integer.parseInt(slash < 0 ? value : value.substring(0, slash));
                } catch (NumberFormatException e) { /* keeps -1 */ }
                break;
            default:
                break;
        }
    }

    /**
     * Decodes a text frame body: an encoding byte, then the text. Null when the encoding is not
     * decoded.
     */
    private String decodeText(byte[] buf, int start, int length) {
        Charset charset;
        switch (buf[start]) {
            case 0: charset = ISO_8859_1; break;
            case 1: charset = UTF_16; break;
            case 2: charset = UTF_16BE; break;
            case 3:
                if (!m_useUTF8)
                    return null;
                charset = UTF_8;
                break;
            default:
                return null;
        }
        String text = new String(buf, start + 1, length - 1, charset);
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) == '\0')
            end--;
        return text.substring(0, end);
    }

    /**
     * TCON holds names, ID3v1 numbers ("17") or references ("(17)", "(17)Rock" where the text
     * refines the number), 2.4 separating several with nulls.
     */
    private static String[] parseGenres(String text) {
        List<String> genres = new ArrayList<String>();
        for (String part : text.split("\0")) {
            String genre = part.trim();
            Matcher reference = GENRE_REFERENCE.matcher(genre);
            if (reference.matches()) {
                genre = reference.group(2).trim().length() > 0 ? reference.group(2).trim() : genreName(reference.group(1));
            } else if (genre.matches("\\d+")) {
                genre = genreName(genre);
            }
            if (genre != null && genre.length() > 0)
                genres.add(genre);
        }
        return genres.toArray(new String[genres.size()]);
    }

    private static String genreName(String number) {
        int index = GUtil.parseIntSafe(number);
        return (number.length() < 4 && index < m_genreTable.length) ? m_genreTable[index] : null;
    }

    /**
     * Replaces each 0xFF 0x00 pair with 0xFF, in place. Returns the new length.
     */
    private static int removeUnsynchronisation(byte[] buf, int start, int length) {
        int out = start;
        for (int in = start; in < start + length; in++) {
            buf[out++] = buf[in];
            if (buf[in] == (byte) 0xFF && in + 1 < start + length && buf[in + 1] == 0)
                in++;
        }
        return out - start;
    }

    /**
     * Bytes of the tag not consumed by the parse, which stops at the padding.
     */
    protected int getBytesToRead() {
        return m_bytesToRead;
    }

    /**
     * Skips exactly count bytes. Throws EOFException when the stream ends first.
     */
    protected static void skipInputStream(InputStream is, int count) throws IOException {
        while (count > 0) {
            long skipped = is.skip(count);
            if (skipped > 0) {
                count -= skipped;
            } else if (is.read() >= 0) {
                count--;
            } else {
                throw new EOFException("Id3MetaData: stream ended inside the tag");
            }
        }
    }

    private static int read(InputStream is, byte[] buf, int count) throws IOException {
        int total = 0;
        while (total < count) {
            int n = is.read(buf, total, count - total);
            if (n < 0)
                break;
            total += n;
        }
        return total;
    }

    private static void readFully(InputStream is, byte[] buf, int count) throws IOException {
        if (read(is, buf, count) < count)
            throw new EOFException("Id3MetaData: stream ended inside the tag");
    }

    /** 32-bit big-endian integer. */
    private static int read_int(byte[] b, int offset) {
        return ((b[offset] & 0xff) << 24) | ((b[offset + 1] & 0xff) << 16) | ((b[offset + 2] & 0xff) << 8) | (b[offset + 3] & 0xff);
    }

    /** 28-bit integer in four 7-bit bytes; -1 when a byte has its high bit set. */
    private static int read_syncsafe(byte[] b, int offset) {
        int value = 0;
        for (int i = offset; i < offset + 4; i++) {
            if ((b[i] & 0x80) != 0)
                return -1;
            value = (value << 7) | b[i];
        }
        return value;
    }

    /**
     * Writes the tag data held here as an ID3v2.3 tag without padding, texts in UTF-16.
     */
    @Override
    public void save(OutputStream os) throws IOException {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        writeTextFrame(frames, "TIT2", null, m_title);
        writeTextFrame(frames, "TPE1", null, m_artist);
        writeTextFrame(frames, "TALB", null, m_album);
        writeTextFrame(frames, "TCON", null, (m_genres != null && m_genres.length > 0) ? m_genres[0] : null);
        writeTextFrame(frames, "TRCK", null, m_trackNumber >= 0 ? String.valueOf(m_trackNumber) : null);
        writeTextFrame(frames, "TLEN", null, m_duration > 0 ? String.valueOf(m_duration * 1000L) : null);
        writeTextFrame(frames, "KMID", null, m_mediaId);
        writeTextFrame(frames, "TXXX", PLAYCOUNT_THRESHOLD_DESCRIPTION, m_playCountThreshold);
        for (Object[] frame : m_pictureFrames)
            if (((String) frame[0]).length() == 4)  // 2.2 frames do not fit a 2.3 tag
                writeFrame(frames, (String) frame[0], (byte[]) frame[1]);

        int size = frames.size();
        os.write(new byte[] {'I', 'D', '3', 3, 0, 0,
                (byte) ((size >> 21) & 0x7f), (byte) ((size >> 14) & 0x7f), (byte) ((size >> 7) & 0x7f), (byte) (size & 0x7f)});
        frames.writeTo(os);
    }

    private static void writeTextFrame(ByteArrayOutputStream frames, String id, String description, String value)
    throws IOException {
        if (value == null)
            return;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(1);
        if (description != null) {
            body.write(description.getBytes(UTF_16));
            body.write(0);
            body.write(0);
        }
        body.write(value.getBytes(UTF_16));
        writeFrame(frames, id, body.toByteArray());
    }

    private static void writeFrame(ByteArrayOutputStream frames, String id, byte[] body) throws IOException {
        frames.write(id.getBytes(ISO_8859_1));
        int size = body.length;
        frames.write(new byte[] {(byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size, 0, 0});
        frames.write(body);
    }

    @Override
    public String getMediaId() {
        return ( m_mediaId );
    }

    @Override
    public String getArtist() {
        return ( m_artist );
    }

    @Override
    public String getAlbum() {
        return ( m_album );
    }

    /**
     * @return genre names found; empty if none.
     */
    @Override
    public String[] getGenres() {
        return ( m_genres );
    }

    /**
     * @return duration in seconds from TLEN; zero if none.
     */
    @Override
    public int getDuration() {
        return ( m_duration );
    }

    /**
     * @return track number; -1 if none.
     */
    @Override
    public int getTrackNumber() {
        return ( m_trackNumber );
    }

    @Override
    public String getPlayCountThreshold() {
        return ( m_playCountThreshold );
    }

    @Override
    public String getTitle() {
        return ( m_title );
    }

    @Override
    public void release() {
        m_title = null;
        m_artist = null;
        m_album = null;
        m_genres = null;
        m_mediaId = null;
        m_playCountThreshold = null;
        m_pictureFrames.clear();
    }
}
