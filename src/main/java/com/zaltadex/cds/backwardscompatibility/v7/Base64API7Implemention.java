/*
 * Encodes through BackupBase64 and then adds the line breaks itself, because BackupBase64 only
 * takes the URL-safe and padding choices. Decoding hands the bytes to BackupBase64 and does not
 * pass the flags on. The shorter overloads forward to the offset-and-length forms, covering the
 * whole array.
 */
package com.zaltadex.cds.backwardscompatibility.v7;

import com.zaltadex.cds.backwardscompatibility.Base64Wrapper;
import com.zaltadex.store.storefront.client.support.codec.BackupBase64;

import java.io.ByteArrayOutputStream;

/**
 * This implementation of Base64Wrapper.Base64Implemention is for API 7, which has no
 * android.util.Base64. It encodes and decodes through the bundled BackupBase64 and honours the
 * same flags: lines of 76 characters ending in LF (CRLF with CRLF), none with NO_WRAP, no '='
 * with NO_PADDING, '-' and '_' with URL_SAFE. Decoding accepts either alphabet.
 */
public class Base64API7Implemention implements Base64Wrapper.Base64Implemention {

    /**
     * Single-bit values, so flags combine with |; for example, NO_WRAP | URL_SAFE is 10, and
     * encode tests each bit with &.
     */
    private static final int DEFAULT = 0;
    private static final int NO_PADDING = 1;
    private static final int NO_WRAP = 2;
    private static final int CRLF = 4;
    private static final int URL_SAFE = 8;
    private static final int NO_CLOSE = 16;

    private static final int LINE_LENGTH = 76;

    private static final PublicConstants CONSTANTS = new PublicConstants() {
        @Override
        public int CRLF() {
            return CRLF;
        }

        @Override
        public int DEFAULT() {
            return DEFAULT;
        }

        @Override
        public int NO_CLOSE() {
            return NO_CLOSE;
        }

        @Override
        public int NO_PADDING() {
            return NO_PADDING;
        }

        @Override
        public int NO_WRAP() {
            return NO_WRAP;
        }

        @Override
        public int URL_SAFE() {
            return URL_SAFE;
        }
    };

    @Override
    public byte[] decode(String str, int flags) {
        // The flags are not passed on: BackupBase64 gets only the string.
        return BackupBase64.decodeBase64(str);
    }

    @Override
    public byte[] decode(byte[] in, int flags) {
        return decode(in, 0, in.length, flags);
    }

    @Override
    public byte[] decode(byte[] in, int offset, int length, int flags) {
        return BackupBase64.decodeBase64(in, offset, length);
    }

    @Override
    public String encodeToString(byte[] input, int flags) {
        return encodeToString(input, 0, input.length, flags);
    }

    @Override
    public String encodeToString(byte[] input, int offset, int len, int flags) {
        try {
            return new String(encode(input, offset, len, flags), "US-ASCII");
        } catch (java.io.UnsupportedEncodingException e) {
            // US-ASCII is a charset every Java platform must support, so this branch is not
            // reached in practice.
            throw new AssertionError(e);
        }
    }

    @Override
    public byte[] encode(byte[] input, int offset, int len, int flags) {
        // The URL_SAFE bit picks the '-' and '_' alphabet. Padding stays on unless NO_PADDING is
        // set.
        byte[] encoded = BackupBase64.encodeBase64(input, offset, len,
                (flags & URL_SAFE) != 0, (flags & NO_PADDING) == 0);
        // With NO_WRAP set, the output is returned as it is. Empty output gets no line break, so
        // encoding zero bytes gives an empty array rather than a lone newline.
        if ((flags & NO_WRAP) != 0 || encoded.length == 0) {
            return encoded;
        }
        // Capacity estimate: at most two terminator bytes per 76-character line is 2/76 = 1/38 of
        // the length, plus 2 for the last, shorter line.
        ByteArrayOutputStream out = new ByteArrayOutputStream(encoded.length + encoded.length / 38 + 2);
        // For example, 100 encoded bytes give a 76-byte line and then a 24-byte line. Each is
        // followed by its terminator, so the output also ends with a line break.
        for (int i = 0; i < encoded.length; i += LINE_LENGTH) {
            out.write(encoded, i, Math.min(LINE_LENGTH, encoded.length - i));
            if ((flags & CRLF) != 0) {
                out.write('\r');
            }
            out.write('\n');
        }
        return out.toByteArray();
    }

    @Override
    public byte[] encode(byte[] input, int flags) {
        return encode(input, 0, input.length, flags);
    }

    @Override
    public PublicConstants getPublicConstants() {
        return CONSTANTS;
    }
}
