/*
 * Checks that AlphabetIndexer, given an identity title function, groups items under the upper-case
 * first letter of each title, puts null and non-letter titles under "#", and maps positions to
 * sections and back, clamping out-of-range queries and answering 0 for an empty list.
 */
package com.zaltadex.cds.sectionindexers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class AlphabetIndexerTest {

	private final AlphabetIndexer<String> mIndexer = new AlphabetIndexer<String>() {
		@Override
		public String getItemTitle(String item) {
			return item;
		}
	};

	@Test
	public void sectionsFollowFirstLettersOfTheSortedTitles() {
		// The null entry and "2 Become 1" both fall under "#", so sections begin at positions 0,
		// 2, 4 and 6; lower-case "abba" shares "A" with "Adele", and "Björk" is under "B".
		mIndexer.initSectionIndexer(Arrays.asList("2 Become 1", null, "abba", "Adele", "beck", "Björk", "Coldplay"));

		assertArrayEquals(new Object[] { "#", "A", "B", "C" }, mIndexer.getSections());
		assertEquals(0, mIndexer.getPositionForSection(0));
		assertEquals(2, mIndexer.getPositionForSection(1));
		assertEquals(4, mIndexer.getPositionForSection(2));
		assertEquals(6, mIndexer.getPositionForSection(3));
		assertEquals(0, mIndexer.getSectionForPosition(1));
		assertEquals(1, mIndexer.getSectionForPosition(3));
		assertEquals(2, mIndexer.getSectionForPosition(5));
		assertEquals(3, mIndexer.getSectionForPosition(6));
	}

	@Test
	public void outOfRangeQueriesClampAndAnEmptyListHasNoSections() {
		mIndexer.initSectionIndexer(Arrays.asList("Abba", "Beck"));
		// With sections A at 0 and B at 1, a section past the end answers the last section's
		// position, a negative one answers 0, and position 9 answers the last section.
		assertEquals(1, mIndexer.getPositionForSection(5));
		assertEquals(0, mIndexer.getPositionForSection(-1));
		assertEquals(1, mIndexer.getSectionForPosition(9));

		// Re-initialising replaces the earlier sections; with no items every lookup answers 0.
		mIndexer.initSectionIndexer(Collections.<String>emptyList());
		assertEquals(0, mIndexer.getSections().length);
		assertEquals(0, mIndexer.getPositionForSection(0));
		assertEquals(0, mIndexer.getSectionForPosition(0));
	}
}
