/*
 * Checks that Gson with LowercaseEnumTypeAdapterFactory writes enum constants as their lower-cased
 * toString text and reads that text back. Any other casing is matched only when the factory is
 * built with ignoreCase true, and a value that matches no constant reads as null rather than
 * throwing.
 */
package com.zaltadex.common.json.gson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

public class LowercaseEnumTypeAdapterFactoryTest {

	enum Tone {
		/**
		 * Overriding toString on this constant shows that the factory works from toString, not
		 * name(). It is written as "ringback", not "ringback_tone".
		 */
		RING_TONE, RINGBACK_TONE {
			@Override
			public String toString() {
				return "ringback";
			}
		}
	}

	private static Gson gson(final boolean ignoreCase) {
		return new GsonBuilder().registerTypeAdapterFactory(new LowercaseEnumTypeAdapterFactory(ignoreCase)).create();
	}

	@Test
	public void enumsAreWrittenAndReadAsTheirLowerCaseText() {
		assertEquals("\"ring_tone\"", gson(false).toJson(Tone.RING_TONE));
		assertEquals("\"ringback\"", gson(false).toJson(Tone.RINGBACK_TONE));
		assertEquals(Tone.RINGBACK_TONE, gson(false).fromJson("\"ringback\"", Tone.class));
	}

	@Test
	public void otherCasesAreReadOnlyWhenIgnoringCase() {
		// A strict reader gives null for upper-case text instead of an exception.
		assertNull(gson(false).fromJson("\"RING_TONE\"", Tone.class));
		assertEquals(Tone.RING_TONE, gson(true).fromJson("\"RING_TONE\"", Tone.class));
		// Ignoring case does not drop the underscore, so "ringtone" still matches nothing.
		assertNull(gson(true).fromJson("\"ringtone\"", Tone.class));
	}
}
