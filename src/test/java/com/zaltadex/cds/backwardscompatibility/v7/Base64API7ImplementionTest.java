/*
 * Checks that Base64API7Implemention gives the same text as Base64TargetAPIImplemention for each
 * flag set and data length tried, and that it decodes that text back to the original bytes. It
 * then pins BackupBase64's URL-safe encoding and its standard decoding on one two-byte value.
 */
package com.zaltadex.cds.backwardscompatibility.v7;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.zaltadex.cds.backwardscompatibility.Base64Wrapper;
import com.zaltadex.cds.backwardscompatibility.target.Base64TargetAPIImplemention;
import com.zaltadex.store.storefront.client.support.codec.BackupBase64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Random;

/** The API 7 codec (BackupBase64 underneath) answers as android.util.Base64 does, flag for flag. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Base64API7ImplementionTest {

	@Test
	public void encodesAndDecodesAsThePlatformDoes() {
		Base64Wrapper.Base64Implemention v7 = new Base64API7Implemention();
		Base64Wrapper.Base64Implemention platform = new Base64TargetAPIImplemention();
		// Flag values come from the platform implementation's constants and are passed unchanged
		// to both codecs, so both read the same bits.
		Base64Wrapper.Base64Implemention.PublicConstants c = platform.getPublicConstants();
		int[] flagSets = {c.DEFAULT(), c.NO_WRAP(), c.CRLF(), c.URL_SAFE() | c.NO_PADDING() | c.NO_WRAP(), c.NO_PADDING()};
		// A fixed seed gives the same data on every run, so a failure repeats.
		Random random = new Random(5);
		// Lengths 1 and 2 leave a partial group that needs padding, and 3 fills one group exactly.
		// 57 bytes encode to exactly 76 characters, one full wrapped line, and 58 spills a group
		// onto a second line, so the wrapping and CRLF sets are tested at that boundary.
		for (int length : new int[] {0, 1, 2, 3, 57, 58, 200}) {
			byte[] data = new byte[length];
			random.nextBytes(data);
			for (int flags : flagSets) {
				String encoded = platform.encodeToString(data, flags);
				assertEquals("flags " + flags + ", " + length + " bytes", encoded, v7.encodeToString(data, flags));
				// v7 decodes the platform's text.
				assertArrayEquals(data, v7.decode(encoded, flags));
			}
		}
		// the token client's URL-safe form: '-' and '_' for '+' and '/', no padding
		assertEquals("-_8", BackupBase64.encodeBase64URLSafeString(new byte[] {(byte) 0xfb, (byte) 0xff}));
		// In the standard alphabet with padding, '+/8=' decodes to the same two bytes that encode
		// to '-_8' above.
		assertArrayEquals(new byte[] {(byte) 0xfb, (byte) 0xff}, BackupBase64.decodeBase64("+/8="));
	}
}
