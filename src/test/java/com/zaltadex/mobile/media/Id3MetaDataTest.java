package com.zaltadex.mobile.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** ID3v2 tags built here, read through SongMetaDataFactory as an .mp3 is. */
public class Id3MetaDataTest {

	/** A frame of the given id with an encoding byte and text; size written plain (2.3) or syncsafe (2.4). */
	private static byte[] frame(String id, int encoding, byte[] text, boolean syncsafe) throws Exception {
		int size = text.length + 1;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(id.getBytes("ISO-8859-1"));
		if (syncsafe) {
			out.write(new byte[] {(byte) (size >> 21 & 0x7f), (byte) (size >> 14 & 0x7f), (byte) (size >> 7 & 0x7f), (byte) (size & 0x7f)});
		} else {
			out.write(new byte[] {(byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size});
		}
		out.write(new byte[] {0, 0, (byte) encoding});
		out.write(text);
		return out.toByteArray();
	}

	private static InputStream tag(int version, int padding, byte[]... frames) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (byte[] f : frames) {
			body.write(f, 0, f.length);
		}
		int size = body.size() + padding;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {'I', 'D', '3', (byte) version, 0, 0, 0, 0, (byte) (size >> 7), (byte) (size & 0x7f)}, 0, 10);
		out.write(body.toByteArray(), 0, body.size());
		out.write(new byte[padding], 0, padding);
		out.write(new byte[] {'E', 'N', 'D'}, 0, 3);
		return new ByteArrayInputStream(out.toByteArray());
	}

	private static String rest(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) >= 0) {
			out.write(b);
		}
		return out.toString("ISO-8859-1");
	}

	@Test
	public void readsTheFramesOfAVersion3TagAndStopsAtItsEnd() throws Exception {
		InputStream in = tag(3, 0,
				frame("TIT2", 1, "J\u00f3ga".getBytes("UTF-16"), false),
				frame("TPE1", 0, "Bj\u00f6rk".getBytes("ISO-8859-1"), false),
				frame("TALB", 0, "Homogenic\0".getBytes("ISO-8859-1"), false),
				frame("TCON", 0, "(17)".getBytes("ISO-8859-1"), false),
				frame("TRCK", 0, "3/12".getBytes("ISO-8859-1"), false),
				frame("TLEN", 0, "215000".getBytes("ISO-8859-1"), false),
				frame("APIC", 0, new byte[300], false),
				frame("TXXX", 0, "ID3_PLAYCOUNT_THRESHOLD_TAG\u00005".getBytes("ISO-8859-1"), false));

		SongMetaDataHandler id3 = SongMetaDataFactory.createMetaDataHandler(in, "/sdcard/Joga.mp3", true, 0, false);

		assertEquals("J\u00f3ga", id3.getTitle());
		assertEquals("Bj\u00f6rk", id3.getArtist());
		assertEquals("Homogenic", id3.getAlbum());
		assertArrayEquals(new String[] {"Rock"}, id3.getGenres());
		assertEquals(3, id3.getTrackNumber());
		assertEquals(215, id3.getDuration());
		assertEquals("5", id3.getPlayCountThreshold());
		assertEquals("END", rest(in));
	}

	@Test
	public void version4SizesAreSyncsafeAndUtf8FramesAreReadOnlyWhenAsked() throws Exception {
		byte[] longTitle = new byte[200];
		java.util.Arrays.fill(longTitle, (byte) 'a');
		byte[][] frames = {
				frame("TIT2", 3, longTitle, true),
				frame("TPE1", 3, "Sigur R\u00f3s".getBytes("UTF-8"), true),
				frame("TCON", 0, "Post-Rock\u000052".getBytes("ISO-8859-1"), true)};

		Id3MetaData utf8 = new Id3MetaData(tag(4, 20, frames), true, true, true);
		assertEquals(200, utf8.getTitle().length());
		assertEquals("Sigur R\u00f3s", utf8.getArtist());
		assertArrayEquals(new String[] {"Post-Rock", "Electronic"}, utf8.getGenres());
		assertEquals(10, utf8.getBytesToRead());

		Id3MetaData unicodeOnly = new Id3MetaData(tag(4, 0, frames), false, true, true);
		assertNull(unicodeOnly.getArtist());
		assertArrayEquals(new String[] {"Post-Rock", "Electronic"}, unicodeOnly.getGenres());
	}
}
