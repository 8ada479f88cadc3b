/*
 * Builds a menu navigation entry for one content mode that opens HomeTabActivity, with its icon
 * chosen from the mode.
 */
package com.zaltadex.cds.slidingmenu;

import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.HomeTabActivity;

public class StoreNavigationItem extends ContentModeNavigationItem
{
	
	public StoreNavigationItem(LwmMusicStoreApp.AppMode.ContentMode contentMode)
	{
		super(contentMode, HomeTabActivity.class, true);
		setImageResource(getImageResourceForMode(contentMode));
	}
	
	/**
	 * Maps each of the three store modes to its flyout icon. Any other mode makes the constructor
	 * throw UnsupportedOperationException, and a null mode throws NullPointerException at the
	 * switch.
	 */
	static private int getImageResourceForMode(LwmMusicStoreApp.AppMode.ContentMode contentMode)
	{
		switch (contentMode)
		{
			case FULL_TRACK_MUSIC:
				return R.drawable.flyout_icon_store_music;
				
			case RING_TONES:
				return R.drawable.flyout_icon_store_tones;
				
			case RINGBACK_TONES:
				return R.drawable.flyout_icon_store_ringback;
		}
		
		throw new UnsupportedOperationException(contentMode.name() + " is unhandled.");
	}
	
}
