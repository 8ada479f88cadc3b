/*
 * Passes every Base64 call straight to android.util.Base64 with the caller's flags unchanged.
 * Callers that go through Base64Wrapper get the platform's encoding and decoding. The flag values
 * are handed out through one shared PublicConstants instance, so callers can build flags without
 * naming android.util.Base64.
 */
package com.zaltadex.cds.backwardscompatibility.target;

import android.util.Base64;

import com.zaltadex.cds.backwardscompatibility.Base64Wrapper;

/**
 * This implementation of Base64Wrapper.Base64Implemention
 * wraps up access to the real android Base64 with no changes.
 */
public class Base64TargetAPIImplemention implements Base64Wrapper.Base64Implemention {

    /**
     * Created once and returned by every getPublicConstants call. Each method reads the matching
     * android.util.Base64 field, so the values are always the platform's own.
     */
    private static final PublicConstants CONSTANTS = new PublicConstants() {
        @Override
        public int CRLF() {
            return Base64.CRLF;
        }

        @Override
        public int DEFAULT() {
            return Base64.DEFAULT;
        }

        @Override
        public int NO_CLOSE() {
            return Base64.NO_CLOSE;
        }

        @Override
        public int NO_PADDING() {
            return Base64.NO_PADDING;
        }

        @Override
        public int NO_WRAP() {
            return Base64.NO_WRAP;
        }

        @Override
        public int URL_SAFE() {
            return Base64.URL_SAFE;
        }
    };

    @Override
    public byte[] decode(String str, int flags) {
        return Base64.decode(str, flags);
    }

    @Override
    public byte[] decode(byte[] in, int flags) {
        return Base64.decode(in, flags);
    }

    /**
     * Offset and length select the slice of the array to decode; both are handed to the platform
     * method as they are.
     */
    @Override
    public byte[] decode(byte[] in, int offset, int length, int flags) {
        return Base64.decode(in, offset, length, flags);
    }

    @Override
    public String encodeToString(byte[] input, int flags) {
        return Base64.encodeToString(input, flags);
    }

    @Override
    public String encodeToString(byte[] input, int offset, int len, int flags) {
        return Base64.encodeToString(input, offset, len, flags);
    }

    /**
     * Offset and len select the slice of input to encode, as in the platform method.
     */
    @Override
    public byte[] encode(byte[] input, int offset, int len, int flags) {
        return Base64.encode(input, offset, len, flags);
    }

    @Override
    public byte[] encode(byte[] input, int flags) {
        return Base64.encode(input, flags);
    }

    @Override
    public PublicConstants getPublicConstants() {
        return CONSTANTS;
    }
}
