/*
 * Builds and holds the ordered list of sliding menu entries for the enabled content modes.
 * buildMenuItems refills one shared list under a lock, both at construction and whenever
 * updateWithCapabilities passes a new mode set, and getMenuItems hands out that same list. The
 * player entry is created once and reused across rebuilds, so its label and any listener
 * registration survive. Store and library entries follow the set's iteration order.
 */
package com.zaltadex.cds.slidingmenu;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import com.zaltadex.android.player.activities.mymusic.MyMusicActivity;
import com.zaltadex.cds.LwmMusicStoreApp.AppMode.ContentMode;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.FundsStatusActivity;
import com.zaltadex.cds.activities.SettingsActivity;
import com.zaltadex.cds.activities.SubscriptionStatusListActivity;
import com.zaltadex.cds.activities.ringback.MyRingbackTabActivity;
import com.zaltadex.cds.activities.ringtones.RingtonesLibraryTabActivity;
import com.zaltadex.cds.configuration.Configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SlidingMenuHelper {

	private final List<SlidingMenuItem> mMenuItems  = new ArrayList<SlidingMenuItem>();
	private final Object lock = new Object();
	private final PlayerItem mPlayerItem;

	public SlidingMenuHelper(Resources res) {
		super();

		Set<ContentMode> enabledModes = Configuration.getEnabledModes();
		mPlayerItem = new PlayerItem(res);

		buildMenuItems(enabledModes);
	}

	private void buildMenuItems(Set<ContentMode> enabledModes) {
		synchronized (lock) {
			mMenuItems.clear();

			// Layout: Home only with two or more modes, then Store, Library, Player and Other
			// headers when at least one mode exists, each followed by its entries, and Settings
			// always last. For example with music alone: Store header, music store entry, Library
			// header, four music tab entries, Player header, player entry, Other header, others,
			// Settings. An empty set leaves just the player entry, the others and Settings.
			if (enabledModes.size() > 1) {
				NavigationItem item = new NavigationItem(R.string.home, R.drawable.flyout_icon_home, Configuration.getHomePage(), true);
				// Replaces the default reorder flag, so returning home clears the activities above
				// an existing home screen instead of reordering them.
				item.setIntentFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mMenuItems.add(item);
			}

			if (enabledModes.size() >= 1) {
				if (Configuration.isIconifyMenuSeparators()) {
					mMenuItems.add(new CategoryItem(R.string.sliding_menu__store, R.drawable.icon_store));
				} else {
					mMenuItems.add(new CategoryItem(R.string.sliding_menu__store));
				}
			}
			for (ContentMode contentMode : enabledModes) {
				mMenuItems.add(new StoreNavigationItem(contentMode));
			}
			
			if (enabledModes.size() >= 1) {
				if (Configuration.isIconifyMenuSeparators()) {
					mMenuItems.add(new CategoryItem(R.string.sliding_menu__library, R.drawable.icon_library));
				} else {
					mMenuItems.add(new CategoryItem(R.string.sliding_menu__library));
				}
			}

			// A single mode gets its library spread into direct entries; with several, each mode
			// gets one library entry, and a mode without a library activity in
			// getLibraryClassForMode throws.
			for (ContentMode contentMode : enabledModes) {
				 if (enabledModes.size() == 1) {
					mMenuItems.addAll(flattenLibrary(contentMode));
				} else {
					mMenuItems.add(new LibraryNavigationItem(contentMode, getLibraryClassForMode(contentMode)));
				}
			}


			if (enabledModes.size() >= 1) {
				if (Configuration.isIconifyMenuSeparators()) {
					mMenuItems.add(new CategoryItem(R.string.sliding_menu__player, R.drawable.icon_player));
				} else {
					mMenuItems.add(new CategoryItem(R.string.sliding_menu__player));
				}
			}
			mMenuItems.add(mPlayerItem);

			if (enabledModes.size() >= 1) {
				if (Configuration.isIconifyMenuSeparators()) {
					mMenuItems.add(new CategoryItem(R.string.sliding_menu__other, R.drawable.icon_other));
				} else {
					mMenuItems.add(new CategoryItem(R.string.sliding_menu__other));
				}
			}
			
			mMenuItems.addAll(getOthers());

			mMenuItems.add(new NavigationItem(R.string.settings, R.drawable.flyout_icon_settings, SettingsActivity.class));

		}
	}

	protected Class<? extends Activity> getLibraryClassForMode(ContentMode contentMode) {
		switch (contentMode) {
		
			case FULL_TRACK_MUSIC:
				return MyMusicActivity.class;
				
			case RING_TONES:
				return RingtonesLibraryTabActivity.class;
				
			case RINGBACK_TONES:
				return MyRingbackTabActivity.class;
				
			default:
				throw new UnsupportedOperationException(contentMode.name() + " has no library activity coded.");
		}
	}

	// Only music has a flattened library (one item per tab); other modes yield no items
	protected List<NavigationItem> flattenLibrary(ContentMode contentMode) {
		List<NavigationItem> out;
		switch (contentMode) {
		case FULL_TRACK_MUSIC:
			out = new ArrayList<NavigationItem>();
			out.add(new MusicLibraryTabNavigationItem(0, MyMusicActivity.class));
			out.add(new MusicLibraryTabNavigationItem(1, MyMusicActivity.class));
			out.add(new MusicLibraryTabNavigationItem(2, MyMusicActivity.class));
			out.add(new MusicLibraryTabNavigationItem(3, MyMusicActivity.class));
		break;

	default:
		out = new ArrayList<NavigationItem>();
	}
	return out;
}
	protected List<NavigationItem> getOthers() {

		List<NavigationItem> out = new ArrayList<NavigationItem>();

		// Storefront 112 always gets subscription status and fund status; other storefronts get
		// subscription status only when unsubscribe is enabled, and never fund status.
		if (Configuration.getStorefrontID() == 112 || Configuration.isUnsubscribeEnabled()) {
			out.add(new NavigationItem(R.string.subscription_status, R.drawable.flyout_icon_subscription, SubscriptionStatusListActivity.class));
		}
		if (Configuration.getStorefrontID() == 112) {
			out.add(new NavigationItem(R.string.fund_status, R.drawable.flyout_icon_metroconnect, FundsStatusActivity.class));
		}
		return out;
	}


	public List<SlidingMenuItem> getMenuItems() {
		// Returns the live list; a later rebuild clears and refills this same instance.
		synchronized (lock) {
			return mMenuItems;
		}
	}

	public PlayerItem getPlayerItem() {
		return mPlayerItem;
	}

	/**
	 * Rebuilds in place with the new modes; the player entry and its state are kept.
	 */
	public void updateWithCapabilities(Set<ContentMode> newModes) {
		buildMenuItems(newModes);
	}
}
