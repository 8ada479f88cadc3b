package com.zaltadex.store.storefront.client.support.codec;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Base64 codec (RFC 4648) bundled with the client, used where the platform's Apache Commons Codec
 * lacks the URL-safe methods.
 */
public class BackupBase64 {

    private static final Charset ASCII = Charset.forName("US-ASCII");

    private static final byte[] STANDARD_ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes(ASCII);

    private static final byte[] URL_SAFE_ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".getBytes(ASCII);

    private static final byte PAD = '=';

    /**
     * Maps a byte to its 6-bit value, or -1 for a byte of neither alphabet. Both alphabets decode.
     */
    private static final byte[] DECODE_TABLE = new byte[128];

    static {
        java.util.Arrays.fill(DECODE_TABLE, (byte) -1);
        for (int i = 0; i < 64; i++) {
            DECODE_TABLE[STANDARD_ALPHABET[i]] = (byte) i;
            DECODE_TABLE[URL_SAFE_ALPHABET[i]] = (byte) i;
        }
    }

    /**
     * Encodes with the URL-safe alphabet, without padding or line breaks.
     */
    public static String encodeBase64URLSafeString(byte[] binaryData) {
        return new String(encodeBase64(binaryData, 0, binaryData.length, true, false), ASCII);
    }

    /**
     * Encodes length bytes from offset on one line, with the URL-safe or the standard alphabet,
     * padded with '=' to a multiple of 4 characters when padding is set.
     */
    public static byte[] encodeBase64(byte[] data, int offset, int length, boolean urlSafe, boolean padding) {
        byte[] alphabet = urlSafe ? URL_SAFE_ALPHABET : STANDARD_ALPHABET;
        ByteArrayOutputStream out = new ByteArrayOutputStream((length + 2) / 3 * 4);
        int end = offset + length;
        for (int i = offset; i < end; i += 3) {
            int remaining = end - i;
            int block = (data[i] & 0xff) << 16;
            if (remaining > 1) block |= (data[i + 1] & 0xff) << 8;
            if (remaining > 2) block |= data[i + 2] & 0xff;
            out.write(alphabet[(block >> 18) & 0x3f]);
            out.write(alphabet[(block >> 12) & 0x3f]);
            if (remaining > 1) {
                out.write(alphabet[(block >> 6) & 0x3f]);
            } else if (padding) {
                out.write(PAD);
            }
            if (remaining > 2) {
                out.write(alphabet[block & 0x3f]);
            } else if (padding) {
                out.write(PAD);
            }
        }
        return out.toByteArray();
    }

    /**
     * Decodes text of either alphabet. Padding is optional, and characters of neither alphabet,
     * such as line breaks, are skipped. Decoding stops at the first '='.
     */
    public static byte[] decodeBase64(String base64String) {
        byte[] data = base64String.getBytes(ASCII);
        return decodeBase64(data, 0, data.length);
    }

    public static byte[] decodeBase64(byte[] data, int offset, int length) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(length * 3 / 4);
        int block = 0;
        int count = 0;
        for (int i = offset; i < offset + length; i++) {
            byte b = data[i];
            if (b == PAD) {
                break;
            }
            int value = (b >= 0) ? DECODE_TABLE[b] : -1;
            if (value < 0) {
                continue;
            }
            block = (block << 6) | value;
            if (++count == 4) {
                out.write(block >> 16);
                out.write(block >> 8);
                out.write(block);
                block = 0;
                count = 0;
            }
        }
        // 2 or 3 leftover characters carry 1 or 2 bytes; a single one carries none.
        if (count == 2) {
            out.write(block >> 4);
        } else if (count == 3) {
            out.write(block >> 10);
            out.write(block >> 2);
        }
        return out.toByteArray();
    }
}
