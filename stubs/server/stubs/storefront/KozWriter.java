/*
 * Part of the storefront stub, which stands in for the storefront (sign-in and billing service, see
 * StorefrontServer): writes a rental download in the ".koz" scheme that com.zaltadex.drm.KozInputStream
 * documents and reads, encrypted with the track's key.
 */
package stubs.storefront;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * An ID3v2.3 tag without frames, the 19-byte KOZ header (version 1.0, channel type 0, encryption
 * type 2: AES/CTR with the SHA-256 digest of the key's UTF-8 bytes and a random IV), the IV, then
 * the audio, encrypted by the same key stream after the 11 header bytes.
 */
final class KozWriter {

	private static final int ENCRYPTION_AES_CTR = 2;
	private static final SecureRandom RANDOM = new SecureRandom();

	private KozWriter() {
	}

	static byte[] write(final byte[] audio, final String key) throws IOException {
		final ByteArrayOutputStream header = new ByteArrayOutputStream();
		final DataOutputStream h = new DataOutputStream(header);
		h.writeBytes("koz");
		h.writeByte(1);
		h.writeByte(0);
		h.writeInt(audio.length);
		h.writeByte(0);
		h.writeByte(ENCRYPTION_AES_CTR);
		final byte[] plainHeader = header.toByteArray();

		final byte[] iv = new byte[16];
		RANDOM.nextBytes(iv);
		final byte[] cipherHeader;
		final byte[] cipherAudio;
		try {
			final Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
			final byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
			cipherHeader = cipher.update(plainHeader);
			cipherAudio = cipher.doFinal(audio);
		} catch (GeneralSecurityException e) {
			throw new IOException("AES/CTR is not available", e);
		}

		final ByteArrayOutputStream file = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(file);
		out.write(new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0 });
		out.write(plainHeader);
		out.writeInt(crc(plainHeader));
		out.writeInt(crc(cipherHeader));
		out.write(iv);
		out.write(cipherAudio);
		out.flush();
		return file.toByteArray();
	}

	private static int crc(final byte[] bytes) {
		final CRC32 crc = new CRC32();
		crc.update(bytes, 0, bytes.length);
		return (int) crc.getValue();
	}
}
