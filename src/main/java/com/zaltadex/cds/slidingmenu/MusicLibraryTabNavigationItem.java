/*
 * Menu entry that opens the music library activity on one of its four tabs. The tab index 0 to 3
 * picks the label and the extras bundle, and every tab shares the same music icon; the network is
 * never required. On launch it switches the app to full-track music mode if needed and chooses
 * intent flags according to whether that mode was already active.
 */
package com.zaltadex.cds.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.LwmMusicStoreApp.AppMode;
import com.zaltadex.cds.LwmMusicStoreApp.AppMode.ContentMode;
import com.zaltadex.cds.R;

public class MusicLibraryTabNavigationItem extends NavigationItem {

	private static final String sTag = LogHelper.getLogTag(MusicLibraryTabNavigationItem.class);
	private final ContentMode mContentMode = ContentMode.FULL_TRACK_MUSIC;
	private int tabIndex;

	public MusicLibraryTabNavigationItem() { }
	
	/**
	 * Arguments evaluate left to right, so an index outside 0 to 3 throws
	 * UnsupportedOperationException from the label lookup first. For example index 2 gives the
	 * track label and extras with requested_tab_index set to 2.
	 */
	public MusicLibraryTabNavigationItem(int tabIndex, Class<? extends Activity> targetActivity) {
		super(getNameResourceForTabIndex(tabIndex), (Integer) getImageResourceForTabIndex(tabIndex), targetActivity, getBundleForTabIndex(tabIndex), false);
	}

	@Override
	public void startActivity(Context context) {
		AppMode appMode = ((LwmMusicStoreApp)context.getApplicationContext()).getAppMode();
		// Already in music mode: clear-top plus single-top brings an existing instance of the
		// target forward instead of stacking a new one; otherwise a plain new task is used and the
		// mode is switched before launch so the activity starts in music mode. Both branches
		// replace the default reorder flag.
		if (appMode.getContentMode() == mContentMode) {
			Log.d(sTag, "Same mode, starting single top.");
			setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		} else {
			Log.d(sTag, "New mode, starting new task.");
			setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appMode.setContentMode(mContentMode);
		}
		super.startActivity(context);
	}

	private static int getImageResourceForTabIndex(int tabIndex) {
		switch (tabIndex) {
		case 0: //artists
			return R.drawable.flyout_icon_library_music;

		case 1: //albums
			return R.drawable.flyout_icon_library_music;

		case 2: //songs
			return R.drawable.flyout_icon_library_music;

		case 3: //playlists
			return R.drawable.flyout_icon_library_music;

		default:
			throw new UnsupportedOperationException("Unknown tab.");
		}
	}
	
	private static boolean doesContentRequireNetwork(ContentMode contentMode) {
		return contentMode == ContentMode.RINGBACK_TONES;
	}
	
	private static int getNameResourceForTabIndex(int tabIndex) {
		switch (tabIndex) {
		case 0: //artists
			return R.string.artist_plural_captilized;

		case 1: //albums
			return R.string.album_plural_captilized;

		case 2: //songs
			return R.string.track_plural_captilized;

		case 3: //playlists
			return R.string.playlist_plural_captilized;

		default:
			throw new UnsupportedOperationException("Unknown tab.");
		}
	}
	
	private static Bundle getBundleForTabIndex(int tabIndex) {
		Bundle out = new Bundle();
		
		switch (tabIndex) {
		case 0: //artists
			out.putInt("requested_tab_index", 0);
			break;

		case 1: //albums
			out.putInt("requested_tab_index", 1);
			break;

		case 2: //songs
			out.putInt("requested_tab_index", 2);
			break;

		case 3: //playlists
			out.putInt("requested_tab_index", 3);
			break;

		default:
			throw new UnsupportedOperationException("Unknown tab.");
		}

		return out;
	}
}
