/*
 * Splits a byte stream into tokens ended by tab or newline, dropping carriage returns; peekToken
 * caches the next token, readToken consumes it, and endOfLine tells whether the last delimiter
 * seen was a newline.
 */
package com.zaltadex.mobile.io;

import java.io.IOException;
import java.io.InputStream;

public class TokenStream {
    private final InputStream m_inputStreamReader;
    private String m_peekToken;
    private char m_delimiter;

    public TokenStream(InputStream inputStream) {
        m_inputStreamReader = inputStream;
    }

    public String peekToken() throws IOException {
        if (m_peekToken == null) {
            StringBuffer sb = new StringBuffer();
            for (;;) {
                int ch = m_inputStreamReader.read();
                // End of stream ends the token without changing m_delimiter, so once input is
                // exhausted each token is empty.
                if (ch == -1)
                    break;
                // two-byte UTF-8 sequence
                if ((ch & 0xe0) == 0xc0) {
                    int ch2 = m_inputStreamReader.read();
                    if (ch2 == -1)
                        break;
                    // Joins a two-byte UTF-8 sequence, e.g. 0xC3 0xA9 gives (3 << 6) + 0x29 = 233;
                    // any other byte is appended as one char of its own value.
                    ch = ((ch & 0x1F) << 6) + (ch2 & 0x3F); 
                }
                if (ch == '\r')
                    continue;
                if (ch == '\t' || ch == '\n') {
                    m_delimiter = (char)ch;
                    break;
                }
                sb.append((char)ch);
            }
            m_peekToken = sb.toString();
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
