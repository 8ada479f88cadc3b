package com.zaltadex.cds.sectionindexers;

import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fast-scroll index over a list sorted by title. Each section is the upper-case first letter of
 * the titles, "#" for titles that do not start with a letter, in the order the sections first
 * appear in the list. Subclasses say which title an item has.
 */
public abstract class AlphabetIndexer<T> implements SectionIndexer {

	private static final String OTHER_SECTION = "#";

	private String[] mSections = new String[0];
	/** Position of the first item of each section. */
	private int[] mSectionPositions = new int[0];
	/** Section of each position. */
	private int[] mPositionSections = new int[0];

	public abstract String getItemTitle(T item);

	/**
	 * Builds the index for the given items; call it again whenever the list changes.
	 */
	public void initSectionIndexer(List<T> items) {
		List<String> sections = new ArrayList<String>();
		List<Integer> sectionPositions = new ArrayList<Integer>();
		int count = (items != null) ? items.size() : 0;
		int[] positionSections = new int[count];

		for (int position = 0; position < count; position++) {
			String section = sectionOf(getItemTitle(items.get(position)));
			int index = sections.indexOf(section);
			if (index < 0) {
				index = sections.size();
				sections.add(section);
				sectionPositions.add(position);
			}
			positionSections[position] = index;
		}

		mSections = sections.toArray(new String[sections.size()]);
		mSectionPositions = new int[sectionPositions.size()];
		for (int i = 0; i < mSectionPositions.length; i++) {
			mSectionPositions[i] = sectionPositions.get(i);
		}
		mPositionSections = positionSections;
	}

	private static String sectionOf(String title) {
		if (title != null) {
			String trimmed = title.trim();
			if (trimmed.length() > 0 && Character.isLetter(trimmed.charAt(0))) {
				return trimmed.substring(0, 1).toUpperCase(Locale.getDefault());
			}
		}
		return OTHER_SECTION;
	}

	/**
	 * @return the position of the first item of the section; a section past the last gives the
	 *         last section's position, and an empty index gives 0.
	 */
	@Override
	public int getPositionForSection(int section) {
		if (mSectionPositions.length == 0) {
			return 0;
		}
		int index = Math.max(0, Math.min(section, mSectionPositions.length - 1));
		return mSectionPositions[index];
	}

	/**
	 * @return the section of the item at the position; a position outside the list gives the
	 *         section of the nearest item, and an empty index gives 0.
	 */
	@Override
	public int getSectionForPosition(int position) {
		if (mPositionSections.length == 0) {
			return 0;
		}
		int index = Math.max(0, Math.min(position, mPositionSections.length - 1));
		return mPositionSections[index];
	}

	@Override
	public Object[] getSections() {
		return mSections;
	}
}
