/*
 * Holds written bytes in a fixed array and passes them to the wrapped stream in blocks when the
 * array fills, on flush or on close; a write at least as long as the array first flushes what is
 * pending and then goes straight through, so byte order is kept.
 */
package com.zaltadex.mobile.io;

import java.io.IOException;
import java.io.OutputStream;

public class GBufferedOutputStream extends OutputStream {
    private final OutputStream m_out;
    private final byte m_buf[];
    private int m_count;
    private static final int DEFAULT_BUFFER_SIZE = 32768;

    public GBufferedOutputStream(OutputStream out) {
        this(out, DEFAULT_BUFFER_SIZE);
    }

    public GBufferedOutputStream(OutputStream out, int size) {
        m_out = out;
        m_buf = new byte[size];
    }

    public void flush() throws IOException {
        if (m_count > 0) {
            m_out.write(m_buf, 0, m_count);
            m_count = 0;
        }
    }

    public void write(byte[] b, int off, int len) throws IOException {
       if (m_count >= m_buf.length)
           flush();

       if (len >= m_buf.length) {
           flush();
           m_out.write(b, off, len);
       }
       else {
           int emptyBytes = m_buf.length - m_count;
           if (len < emptyBytes) {
               System.arraycopy(b, off, m_buf, m_count, len);
               m_count += len;
           }
           else {
               // Example with an 8-byte array holding 5 bytes and len 6: 3 bytes fill the array,
               // all 8 are written out, and the other 3 start the emptied array, leaving m_count
               // at 3.
               System.arraycopy(b, off, m_buf, m_count, emptyBytes);
               m_count += emptyBytes;
               flush();
               int bytesRemaining = len - emptyBytes;
               // Zero when len exactly matched the free space; since len is below the array size
               // here, any remainder always fits after the flush.
               if (bytesRemaining > 0) {
                    System.arraycopy(b, off + emptyBytes, m_buf, m_count, bytesRemaining);
                    m_count += bytesRemaining;
               }
           }
       }
    }

    public void write(int b) throws IOException {
       if (m_count >= m_buf.length)
           flush();

       m_buf[m_count++] = (byte)b;
    }

    public void close() throws IOException {
        try {
            flush();
        } finally {
            m_out.close();
        }
    }
}
