/*
 * Splits a byte stream into tokens ended by tab or newline, reading into its own growing buffer
 * and decoding each whole token as UTF-8, so multi-byte characters of any length come through and
 * carriage returns stay in the token. Bytes from m_out up to m_in are read but not yet consumed;
 * peekToken scans them for a delimiter and refills when the scan reaches m_in, and readToken
 * clears the cached token so the next peek moves on.
 */
package com.zaltadex.mobile.io;

import java.io.IOException;
import java.io.InputStream;

class Utf8TokenStream {
    private final InputStream m_inputStream;
    private String m_peekToken;
    private char m_delimiter;
    private int m_in;
    private int m_out;
    private byte[] m_buf = new byte[5000];

    public Utf8TokenStream(InputStream inputStream) throws Exception {
        m_inputStream = inputStream;
    }

    public String peekToken() throws IOException {
        if (m_peekToken == null) {
            int i = m_out;
            for (;;) {
                if (i >= m_in) {
                    // move unread bytes to the front, grow the buffer if full, then refill
                    if (m_out > 0) {
                        System.arraycopy(m_buf, m_out, m_buf, 0, m_in - m_out);
                        m_in -= m_out;
                        i -= m_out;
                        m_out = 0;
                    }
                    // Grows by half when one token fills the whole array, e.g. 5000 to 7500, so
                    // the read below always has room for at least one byte.
                    if (m_in == m_buf.length) {
                        byte[] buf = new byte[(m_buf.length * 3) / 2];
                        System.arraycopy(m_buf, 0, buf, 0, m_buf.length);
                        m_buf = buf;
                    }
                    int n = m_inputStream.read(m_buf, m_in, m_buf.length - m_in);
                    // A final unterminated token is returned; otherwise nothing is cached here, so the next call reads again.
                    if (n == -1) {
                        if (m_in > m_out) {
                            m_peekToken = new String(m_buf, m_out, m_in - m_out, "UTF-8");
                            m_out = m_in;
                            break;
                        }
                        return "";
                    }
                    m_in += n;
                }
                // Comparing single bytes is enough, because tab and newline are ASCII and every
                // byte of a multi-byte UTF-8 sequence has its high bit set.
                byte ch = m_buf[i];
                if (ch == '\t' || ch == '\n') {
                    m_peekToken = new String(m_buf, m_out, i - m_out, "UTF-8");
                    m_out = i + 1;
                    m_delimiter = (char)ch;
                    break;
                }
                i++;
            }
        }
        return m_peekToken;
    }
    
    public String readToken() throws IOException {
        String rtn = peekToken(); 
        m_peekToken =  null;
        return rtn;
    }
    
    public boolean endOfLine() {
       return m_delimiter == '\n';
    }
}
