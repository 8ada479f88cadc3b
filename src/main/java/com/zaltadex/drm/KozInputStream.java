package com.zaltadex.drm;

import com.zaltadex.mobile.media.SongMetaDataHandler;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads the audio of a rental ".koz" file, decrypted with the track's DRM key.
 * <p/>
 * The .koz scheme (integers big-endian), which whatever writes rental files must follow:
 * <ol>
 *   <li>an ID3v2 tag (2.2 to 2.4), possibly without frames: "ID3" 03 00 00 00 00 00 00;</li>
 *   <li>the 19-byte KOZ header as KozMetaData reads it: "koz", major version (byte), minor
 *       version (byte), data length (int), channel type (byte), encryption type (byte), header
 *       CRC (int), encrypted header CRC (int);</li>
 *   <li>a 16-byte random IV;</li>
 *   <li>data length bytes: the encrypted audio file (CTR keeps the plain length).</li>
 * </ol>
 * Encryption type 2, the only one read, is AES/CTR/NoPadding with the SHA-256 digest of the key
 * string's UTF-8 bytes as AES-256 key and the IV as initial counter block. One key stream runs
 * first over the 11 header bytes from "koz" to the encryption type, then over the audio, so the
 * audio ciphertext is the cipher output from stream byte 11 on. The header CRC is the CRC32 of
 * those 11 plain bytes; the encrypted header CRC is the CRC32 of their 11 cipher bytes, which are
 * not stored. The version and channel bytes are not interpreted here.
 * <p/>
 * The constructor reads the IV and throws IOException for another encryption type, a damaged
 * header (header CRC) or a wrong key (encrypted header CRC), before any audio is read.
 */
public class KozInputStream extends InputStream {

    public static final int ENCRYPTION_TYPE_AES_CTR = 2;

    private static final int IV_LENGTH = 16;

    private final InputStream mIn;
    private final Cipher mCipher;
    private long mRemaining;

    /**
     * @param in      the .koz stream, positioned after the KOZ header (where the handler's parse
     *                left it).
     * @param handler the header read from the stream by SongMetaDataFactory.
     * @param key     the track's DRM key.
     */
    public KozInputStream(InputStream in, SongMetaDataHandler handler, String key) throws IOException {
        mIn = in;
        if (key == null) {
            throw new IOException("No DRM key for this track");
        }
        byte[] header;
        try {
            if (handler.getEncryptionType() != ENCRYPTION_TYPE_AES_CTR) {
                throw new IOException("Unsupported KOZ encryption type " + handler.getEncryptionType());
            }
            header = headerBytes(handler);
            if (crc(header) != handler.getHeaderCRC()) {
                throw new IOException("KOZ header is damaged");
            }
            mRemaining = handler.getDataLength() & 0xffffffffL;
        } catch (UnsupportedOperationException e) {
            throw new IOException("Not a KOZ stream", e);
        }

        byte[] iv = new byte[IV_LENGTH];
        for (int read = 0; read < IV_LENGTH; ) {
            int n = in.read(iv, read, IV_LENGTH - read);
            if (n < 0) {
                throw new EOFException("KOZ stream ends before its IV");
            }
            read += n;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(Charset.forName("UTF-8")));
            mCipher = Cipher.getInstance("AES/CTR/NoPadding");
            mCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(digest, "AES"), new IvParameterSpec(iv));
        } catch (GeneralSecurityException e) {
            throw new IOException("AES/CTR is not available", e);
        }
        if (crc(mCipher.update(header)) != handler.getEncryptedHeaderCRC()) {
            throw new IOException("Wrong DRM key for this KOZ stream");
        }
    }

    private static byte[] headerBytes(SongMetaDataHandler handler) {
        int length = handler.getDataLength();
        return new byte[] {'k', 'o', 'z', handler.getKOZMajorVersion(), handler.getKOZMinorVersion(),
                (byte) (length >> 24), (byte) (length >> 16), (byte) (length >> 8), (byte) length,
                handler.getChannelType(), handler.getEncryptionType()};
    }

    private static int crc(byte[] bytes) {
        CRC32 crc = new CRC32();
        crc.update(bytes, 0, bytes.length);
        return (int) crc.getValue();
    }

    @Override
    public int read() throws IOException {
        byte[] b = new byte[1];
        return read(b, 0, 1) < 0 ? -1 : (b[0] & 0xff);
    }

    /**
     * Returns -1 after data length bytes; the stream ending earlier throws EOFException.
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (mRemaining == 0) {
            return -1;
        }
        int n = mIn.read(b, off, (int) Math.min(len, mRemaining));
        if (n < 0) {
            throw new EOFException("KOZ stream ends before its data length");
        }
        try {
            mCipher.update(b, off, n, b, off);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        mRemaining -= n;
        return n;
    }

    @Override
    public void close() throws IOException {
        mIn.close();
    }
}
