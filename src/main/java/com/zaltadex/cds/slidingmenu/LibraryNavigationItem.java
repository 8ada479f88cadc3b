/*
 * Library entry for a content mode: adds a mode-specific icon to ContentModeNavigationItem and
 * marks only ringback tones as needing the network, so that entry shows the network toast instead
 * of opening when offline.
 */
package com.zaltadex.cds.slidingmenu;

import android.app.Activity;

import com.zaltadex.cds.LwmMusicStoreApp.AppMode.ContentMode;
import com.zaltadex.cds.R;

public class LibraryNavigationItem extends ContentModeNavigationItem {

	public LibraryNavigationItem(ContentMode contentMode, Class<? extends Activity> targetActivity) {
		super(contentMode, targetActivity, doesContentRequireNetwork(contentMode));
		setImageResource(getImageResourceForMode(contentMode));
	}
	
	public LibraryNavigationItem(ContentMode contentMode) {
		super(contentMode);
		setImageResource(getImageResourceForMode(contentMode));
	}
	
	/**
	 * Covers music, ringtones and ringback; GAMES or any other mode throws, so a library item
	 * cannot be built for it.
	 */
	private static int getImageResourceForMode(ContentMode contentMode) {
		switch (contentMode) {
			case FULL_TRACK_MUSIC:
				return R.drawable.flyout_icon_library_music;
	
			case RING_TONES:
				return R.drawable.flyout_icon_library_tones;
	
			case RINGBACK_TONES:
				return R.drawable.flyout_icon_library_ringback;
	
			default:
				throw new UnsupportedOperationException(contentMode.name() + " is unhandled.");
		}
	}

	private static boolean doesContentRequireNetwork(ContentMode contentMode) {
		return contentMode == ContentMode.RINGBACK_TONES;
	}
}
