/*
 * Builds a rental .koz file and reads it back through KozInputStream. The file holds an ID3 tag, a
 * small plain header, CRC32 values of that header in plain and encrypted form, a random IV, and
 * the audio under AES in CTR mode. The AES key is the SHA-256 digest of the track key's UTF-8
 * bytes. The matching key must return the exact audio bytes, and a different key must be refused
 * when the stream is opened.
 */
package com.zaltadex.drm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaltadex.mobile.media.SongMetaDataFactory;
import com.zaltadex.mobile.media.SongMetaDataHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Random;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** A rental .koz file read back as KozContentResolver reads it. */
public class KozInputStreamTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	/**
	 * CRC32 gives a long, and casting keeps its low 32 bits for writeInt.
	 */
	private static int crc(byte[] bytes) {
		CRC32 crc = new CRC32();
		crc.update(bytes);
		return (int) crc.getValue();
	}

	/** Writes audio in the scheme KozInputStream documents, behind an ID3 tag with padding. */
	private File writeKoz(byte[] audio, String key) throws Exception {
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(header);
		// The plain header is 11 bytes: "koz", two single bytes, the audio length as a 4-byte int,
		// then a zero byte and the encryption type.
		h.writeBytes("koz");
		h.writeByte(1);
		h.writeByte(0);
		h.writeInt(audio.length);
		h.writeByte(0);
		h.writeByte(KozInputStream.ENCRYPTION_TYPE_AES_CTR);
		byte[] plainHeader = header.toByteArray();

		byte[] iv = new byte[16];
		// Fixed seeds make the IV and the audio repeat on every run.
		new Random(7).nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
		// SHA-256 yields 32 bytes, so the derived key is an AES-256 key.
		byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
		// update and then doFinal run on one cipher, so the audio is encrypted with the keystream
		// that continues after the header's 11 bytes. A reader must decrypt the header first, or
		// consume the same amount of keystream, for the audio to come out right.
		byte[] cipherHeader = cipher.update(plainHeader);

		File file = new File(mFolder.getRoot(), "Song_12.koz");
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		// ID3v2.3 tag of 30 bytes: one TIT2 frame of 15 bytes, then 15 bytes of padding
		out.write(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 30});
		out.writeBytes("TIT2");
		out.write(new byte[] {0, 0, 0, 5, 0, 0, 0});
		out.writeBytes("Song");
		out.write(new byte[15]);
		// After the padding come the plain header, its CRC, the CRC of its encrypted form and the
		// 16-byte IV, in that order, and then the encrypted audio.
		out.write(plainHeader);
		out.writeInt(crc(plainHeader));
		out.writeInt(crc(cipherHeader));
		out.write(iv);
		out.write(cipher.doFinal(audio));
		out.close();
		return file;
	}

	private static KozInputStream open(File file, String key) throws Exception {
		FileInputStream in = new FileInputStream(file);
		// The metadata handler is built on the same stream before KozInputStream, so the ID3 tag
		// has been read from it by the time the .koz data is read.
		SongMetaDataHandler handler = SongMetaDataFactory.createMetaDataHandler(in, file.getPath(), true, 2, true);
		return new KozInputStream(in, handler, key);
	}

	@Test
	public void readsTheAudioBackWithTheTrackKeyAndRefusesAnotherKey() throws Exception {
		byte[] audio = new byte[5000];
		new Random(3).nextBytes(audio);
		File file = writeKoz(audio, "0123456ACCA");

		KozInputStream kis = open(file, "0123456ACCA");
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int n;
		// read returns -1 at end of stream, so the loop stops there and keeps every chunk before
		// it.
		while ((n = kis.read(b)) > 0) {
			read.write(b, 0, n);
		}
		kis.close();
		assertArrayEquals(audio, read.toByteArray());

		try {
			// The key differs only in its last character, yet opening must fail with an
			// IOException whose message names a wrong DRM key.
			open(file, "0123456ACCB");
			fail("a wrong key must not decrypt");
		} catch (IOException expected) {
			assertTrue(expected.getMessage().contains("Wrong DRM key"));
		}
	}
}
