/*
 * Passes reads through to a wrapped stream while counting every byte consumed by read and skip,
 * which bytesRead reports. Each bulk read asks the wrapped stream for at most 64k bytes, and mark,
 * reset, available and close are handed to the wrapped stream unchanged.
 */
package com.zaltadex.mobile.io;

import java.io.IOException;
import java.io.InputStream;

public class GFilterInputStream extends InputStream
{
    private int m_bytesRead;
    public final int MAX_FILE_IO_SIZE = 65536; // 64k
    /**
     * Scratch space for skip, which consumes bytes by reading them so they pass through the
     * counter.
     */
    private final byte[] m_skipArray = new byte[1024];
    protected volatile InputStream m_in;

    public GFilterInputStream(InputStream in) {
        m_in = in;
    }

    public int read() throws IOException {
        int byteRead = m_in.read();
        if (byteRead != -1)
            m_bytesRead++;
        return byteRead;
    }

    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        // If we are passed in an array greater than 64k, we make sure
        // we don't read more than 64k.
        int bytesRead = m_in.read(b, off, Math.min(MAX_FILE_IO_SIZE, len));
        // End of stream (-1) is not added to the count; a call with len 100000 requests, and so
        // counts, at most 65536 bytes.
        if (bytesRead != -1)
            m_bytesRead += bytesRead;
        return bytesRead;
    }

    public long skip(long n) throws IOException {
        long bytesSkipped = 0;
        if (n > 0) {
            long bytesLeft = n;
            while (bytesLeft > 0) {
                // read() already counts the bytes in m_bytesRead
                int bytesRead = read(m_skipArray, 0, (int)Math.min(bytesLeft, m_skipArray.length));
                // Stops early at end of stream, so the result can be smaller than n; an n of zero
                // or less returns 0 without reading.
                if (bytesRead == -1)
                    break;
                bytesSkipped += bytesRead;
                bytesLeft -= bytesRead;
            }
        }
        return bytesSkipped;
    }

    public int available() throws IOException {
        return m_in.available();
    }

    public void close() throws IOException {
        m_in.close();
    }

    public synchronized void mark(int readlimit) {
        m_in.mark(readlimit);
    }

    public synchronized void reset() throws IOException {
        m_in.reset();
    }

    public boolean markSupported() {
        return m_in.markSupported();
    }

    public int bytesRead() {
        return m_bytesRead;
    }
}
