/*
 * Adds one character of lookahead to InputStreamReader: peek reads and holds a character, and
 * read, skip and ready account for that held character before turning to the underlying reader.
 */
package com.zaltadex.mobile.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class GInputStreamReader extends InputStreamReader {

    /**
     * -1 means nothing is held; at end of stream peek stores -1 again, so each peek there calls
     * the underlying read anew.
     */
    private int m_peek = -1;

    public GInputStreamReader(InputStream is) {
        super(is);
    }

    public GInputStreamReader(InputStream is, String enc) throws UnsupportedEncodingException {
        super(is, enc);
    }

    public int peek() throws IOException {
        if (m_peek == -1)
            m_peek = super.read();
        return m_peek;
    }

    public int read() throws IOException {
        int value = peek();
        m_peek = -1;
        return value;
    }

    public int read(char[] cbuf, int off, int len) throws IOException {
        int bytesRead = 0;
        // The held character fills cbuf[off] and len minus one more come from the underlying
        // reader; a held character followed by end of stream returns 1 rather than -1.
        if (m_peek != -1) {
            cbuf[off] = (char) m_peek;
            m_peek = -1;
            off++;
            len--;
            bytesRead = 1;
        }
        int superRead = super.read(cbuf, off, len);
        if (superRead == -1)
            return bytesRead > 0 ? bytesRead : -1;
        return bytesRead + superRead;
    }

    public long skip(long n) throws IllegalArgumentException, IOException {
        long skipped = 0;
        if (n > 0 && m_peek != -1) {
            m_peek = -1;
            skipped++;
            n--;
        }
        return skipped + super.skip(n);
    }

    public boolean ready() throws IOException {
        return m_peek == -1 ? super.ready() : true;
    }

    public boolean markSupported() {
        return false;
    }
}
