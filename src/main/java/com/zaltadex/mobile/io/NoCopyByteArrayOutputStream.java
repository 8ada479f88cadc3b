/*
 * Exposes ByteArrayOutputStream's internal array without copying, and can start out holding the
 * tail of a given array so later writes append after it.
 */
package com.zaltadex.mobile.io;

import java.io.ByteArrayOutputStream;

public class NoCopyByteArrayOutputStream extends ByteArrayOutputStream
{
    public NoCopyByteArrayOutputStream() {
    }

    public NoCopyByteArrayOutputStream(byte[] buffer, int offset) throws IllegalArgumentException {
        super(getBufferSize(buffer, offset));
        System.arraycopy(buffer, offset, buf, 0, buffer.length - offset);
        count = buffer.length - offset;
    }

    public NoCopyByteArrayOutputStream(int size) throws IllegalArgumentException {
        super(size);
    }

    /**
     * Only the first size() bytes are written data; the array can be longer, and a write that
     * outgrows it swaps in a new array, so one returned earlier stops tracking writes.
     */
    public byte[] getByteArray() {
        return buf;
    }

    // Validates buffer and offset and returns the number of bytes to copy.
    private static int getBufferSize(byte[] buffer, int offset) throws IllegalArgumentException {
        if (buffer == null)
            throw new IllegalArgumentException("Null buffer");
        if (offset < 0)
            throw new IllegalArgumentException("Negative initial offset: " + offset);
        int size = buffer.length - offset;
        if (size < 0)
            throw new IllegalArgumentException("Offset greater than length");
        return size;
    }
}
