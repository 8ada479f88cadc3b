package com.zaltadex.mobile.io;

import java.io.IOException;
import java.io.InputStream;

/** \class GBufferedInputStream
    \brief Simple class to more efficiently wrap InputStreams, self-allocated memory

    NOT THREADSAFE!
    When read() is called it simply reads from the m_buf and if it isn't available,
    fill_buffer() calls read(byte[], int, int) on the underlying InputStream to fill the m_buf.
    The m_buf's memory is managed here; the user can only choose its size.
*/
public class GBufferedInputStream extends InputStream {
    private final InputStream m_in;
    private final byte[] m_buf;
    private int m_pos;
    private int m_count;
    private static final int DEFAULT_BUFFER_SIZE = 32768;

    public GBufferedInputStream(InputStream in) {
        this(in, DEFAULT_BUFFER_SIZE);
    }

    public GBufferedInputStream(InputStream in, int size) {
        m_in = in;
        m_buf = new byte[size];
    }

    public int available() throws IOException {
        // Bytes still buffered plus whatever the underlying stream reports.
        return m_count - m_pos + m_in.available();
    }

    /**
     * close() does nothing, so m_in stays open and must be closed by whoever opened it.
     */
    public void close() throws IOException {}

    public boolean markSupported() {
        return false;
    }

    public int read() throws IOException {
        if (m_count - m_pos < 1) {
            fill_buffer();
            if (m_count - m_pos < 1)
                return -1;
        }
        return m_buf[m_pos++] & 0xff;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (len > b.length - off)
            len = b.length - off;
        int bytesRead = 0;
        while (bytesRead < len) {
            int chunkBytesToRead;
            // A chunk never exceeds m_buf.length, the most fill_buffer can hold. For example, len
            // 100000 with a 32768-byte buffer copies 32768-byte chunks.
            if (len - bytesRead > m_buf.length)
                chunkBytesToRead = m_buf.length;
            else
                chunkBytesToRead = len - bytesRead;

            // Refill only when fewer bytes remain than this chunk needs; fill_buffer keeps the
            // unread bytes.
            if (m_count - m_pos < chunkBytesToRead) {
               fill_buffer();
               if (m_count == m_pos)
                   return bytesRead > 0 ? bytesRead : -1;
            }
            // Near end of stream a refill may give fewer bytes than asked, so copy what is there.
            if (m_count - m_pos < chunkBytesToRead)
                chunkBytesToRead = m_count - m_pos;
            System.arraycopy(m_buf, m_pos, b, off + bytesRead, chunkBytesToRead);
            bytesRead += chunkBytesToRead;
            m_pos += chunkBytesToRead;
        }
        return bytesRead;
    }

    public long skip(long n) throws IOException {
        long bytesSkipped = 0L;
        while (bytesSkipped < n) {
            long chunkBytesToSkip;
            if (n - bytesSkipped > m_buf.length)
                chunkBytesToSkip = m_buf.length;
            else
                chunkBytesToSkip = n - bytesSkipped;

            // Skipped bytes are only stepped over in m_buf. They are refilled the same way as in
            // read.
            if (m_count - m_pos < chunkBytesToSkip) {
               fill_buffer();
               if (m_count == m_pos)
                   return bytesSkipped;
            }
            if (m_count - m_pos < chunkBytesToSkip)
                chunkBytesToSkip = m_count - m_pos;

            bytesSkipped += chunkBytesToSkip;
            m_pos += chunkBytesToSkip;
        }
        return bytesSkipped;
    }

    private void fill_buffer() throws IOException {
        /* if there are bytes in the m_buf that haven't been read yet
        *  then we reset m_count to those bytes and do the read below
        *  from right after those unread bytes. If m_pos == m_count
        *  then we reset m_count to 0.
        */
        if (m_count > m_pos) {
            // Move unread bytes to the front so the refill appends after them. For example, m_pos
            // 30000 and m_count 32768 moves 2768 bytes to index 0.
            System.arraycopy(m_buf, m_pos, m_buf, 0, m_count - m_pos);
            m_count -= m_pos;
        }
        else
            m_count = 0;
        m_pos = 0;
        // Reads until the buffer is full or the stream ends, so one refill may block across
        // several underlying reads.
        while (m_count < m_buf.length) {
            int bytesRead = m_in.read(m_buf, m_count, m_buf.length - m_count);
            // With room left, a zero-byte read would make this loop spin forever.
            if (bytesRead == 0)
                throw new IOException("GBufferedInputStream.fill_buffer: could not read from InputStream!!");
            if (bytesRead == -1)
                break;
            m_count += bytesRead;
        }
    }
}
