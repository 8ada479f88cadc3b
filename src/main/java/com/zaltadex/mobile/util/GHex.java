package com.zaltadex.mobile.util;

import java.io.IOException;

/**
 * GHex - Converts bytes to and from hexadecimal.
 */
public class GHex
{
    private static final String HEX = "0123456789ABCDEF";

    /**
     * Encodes the given byte array to string.
     * @param buf byte[], the input buffer.
     * @param lowHigh whether to encode low to high (true) or high to low (false).
     */
    public static String encode(byte[] buf, boolean lowHigh)
    {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < buf.length; i++)
        {
            // The byte is sign-extended here, but each nibble is masked with 0xF, so negative
            // bytes still encode correctly.
            int ch = buf[i];

            if (lowHigh)
            {
                // With lowHigh the low nibble comes first, so 0x1F encodes as "F1" instead of
                // "1F".
                sb.append(HEX.charAt((ch >> 0) & 0xF));
                sb.append(HEX.charAt((ch >> 4) & 0xF));
            }
            else
            {
                sb.append(HEX.charAt((ch >> 4) & 0xF));
                sb.append(HEX.charAt((ch >> 0) & 0xF));
            }
        }

        return sb.toString();
    }

    /**
     * Decodes the input string and returns a byte array output.
     * @param input the input string.
     * @param lowHigh whether to decode low to high (true) or high to low (false).
     * @throws IOException if the input is invalid.
     */
    public static byte[] decode(String input, boolean lowHigh) throws IOException
    {
        // Each byte takes exactly two characters, so an odd length cannot be decoded.
        if (input.length() % 2 != 0)
        {
            throw new IOException("GHex.decode input length is not a multiple of 2 - " + input);
        }

        String s = input.toUpperCase();

        int radix = HEX.length();
        byte[] buf = new byte[s.length()/2];

        for (int i = 0; i < buf.length; i++)
        {
            // Character.digit returns -1 for anything that is not a base-16 digit, which the next
            // check rejects.
            int d1 = Character.digit(s.charAt(i*2 + 0), radix);
            int d2 = Character.digit(s.charAt(i*2 + 1), radix);

            if ((d1 < 0) || (d2 < 0))
            {
                throw new IOException("GHex.decode input contains non-hex characters - " + s);
            }

            if (lowHigh)
            {
                // Mirror of encode: with lowHigh the second character is the high nibble, so "F1"
                // decodes to 0x1F.
                buf[i] = (byte) ((d2 * radix) + d1);
            }
            else // highLow
            {
                buf[i] = (byte) ((d1 * radix) + d2);
            }
        }

        return buf;
    }
}
