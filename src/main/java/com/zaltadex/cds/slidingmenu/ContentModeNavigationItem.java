/*
 * Navigation entry bound to one content mode: its label is picked from the mode, and launching it
 * switches the application's current mode before starting the target activity. Each constructor
 * derives the text resource from the mode through getNameResourceForMode, then records the mode
 * for startActivity to apply.
 */
package com.zaltadex.cds.slidingmenu;

import android.app.Activity;
import android.content.Context;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.LwmMusicStoreApp.AppMode;
import com.zaltadex.cds.LwmMusicStoreApp.AppMode.ContentMode;
import com.zaltadex.cds.R;

public class ContentModeNavigationItem extends NavigationItem {

	private static final String sTag = LogHelper.getLogTag(ContentModeNavigationItem.class);
	private ContentMode mContentMode;

	public ContentModeNavigationItem() { }
	
	/**
	 * Only the four listed modes are accepted; any other throws UnsupportedOperationException from
	 * the label lookup before the item exists, and a null mode throws NullPointerException from
	 * the switch.
	 */
	public ContentModeNavigationItem(ContentMode contentMode) {
		super(getNameResourceForMode(contentMode));
		mContentMode = contentMode;
	}
	
	public ContentModeNavigationItem(ContentMode contentMode, Class<? extends Activity> targetActivity) {
		super(getNameResourceForMode(contentMode), targetActivity);
		mContentMode = contentMode;
	}
	
	public ContentModeNavigationItem(ContentMode contentMode, Class<? extends Activity> targetActivity, boolean requiresNetwork) {
		super(getNameResourceForMode(contentMode), targetActivity, requiresNetwork);
		mContentMode = contentMode;
	}
	
	public ContentMode getContentMode() {
		return mContentMode;
	}

	public void setContentMode(ContentMode contentMode) {
		mContentMode = contentMode;
	}


	@Override
	public void startActivity(Context context) {
		AppMode appMode = ((LwmMusicStoreApp)context.getApplicationContext()).getAppMode();
		// The mode is set before the launch so the target activity reads the new mode when it
		// starts. Without the network it needs, nothing is launched and the mode stays.
		if (canLaunch(context)) {
			appMode.setContentMode(mContentMode);
		}
		super.startActivity(context);
	}
	
	/**
	 * Delegates unchanged; since the label normally comes from the mode, calling this lets the
	 * shown text and the mode that startActivity applies disagree.
	 */
	@Override
	@Deprecated
	public void setText(int nameResourceID) {
		super.setText(nameResourceID);
	}

	private static int getNameResourceForMode(ContentMode contentMode) {
		switch (contentMode) {
			case FULL_TRACK_MUSIC:
				return R.string.content_mode_music;
	
			case RING_TONES:
				return R.string.content_mode_ringtones;
	
			case RINGBACK_TONES:
				return R.string.content_mode_ringback;
	
			case GAMES:
				return R.string.content_mode_games;

			default:
				throw new UnsupportedOperationException(contentMode.name() + " is unhandled.");
		}
	}
}
