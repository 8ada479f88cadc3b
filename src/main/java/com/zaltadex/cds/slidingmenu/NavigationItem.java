/*
 * Menu entry that launches an activity: it holds the target class, intent flags, optional extras
 * and icon, and whether a network connection is required. The constructors chain down to the four-
 * or five-argument forms, which set the label through SlidingMenuItem; unspecified values stay
 * null or false. startActivity checks canLaunch, then builds an explicit intent with the stored
 * flags and extras, or shows a network-unavailable toast instead.
 */
package com.zaltadex.cds.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;

public class NavigationItem extends SlidingMenuItem {

	/**
	 * Default launch flag, which brings an existing instance of the target to the front;
	 * setIntentFlags replaces it outright rather than adding to it.
	 */
	private int mIntentFlags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
	protected Class<? extends Activity> mTargetActivity;
	private boolean mRequiresNetwork;
	private Integer mImageResource;
	private Bundle mExtras;


	public NavigationItem() { }
	
	public NavigationItem(int textResourceID) {
		super(textResourceID);
	}
	
	public NavigationItem(int textResourceID, Class<? extends Activity> targetActivity) {
		this(textResourceID, null, targetActivity, false);
	}
	
	/**
	 * Extras are assigned after chaining, so this item has no icon and does not require the
	 * network.
	 */
	public NavigationItem(int textResourceID, Class<? extends Activity> targetActivity, Bundle extras) {
		this(textResourceID, targetActivity);
		mExtras = extras;
	}
	
	public NavigationItem(int textResourceID, Class<? extends Activity> targetActivity, boolean requiresNetwork) {
		this(textResourceID, null, targetActivity, requiresNetwork);
	}
	 
	/**
	 * Goes through the three-argument form, so the icon stays null; only the extras are added
	 * here.
	 */
	public NavigationItem(int textResourceID, Class<? extends Activity> targetActivity, Bundle extras, boolean requiresNetwork) { 
		this(textResourceID, targetActivity, requiresNetwork);
		mExtras = extras;
	}
	
	public NavigationItem(int textResourceID, Integer imageResource, Class<? extends Activity> targetActivity) {
		this(textResourceID, imageResource, targetActivity, false);
	}

	public NavigationItem(int textResourceID, Integer imageResource, Class<? extends Activity> targetActivity, boolean requiresNetwork) {
		super(textResourceID);
		mTargetActivity = targetActivity;
		mRequiresNetwork = requiresNetwork;
		mImageResource = imageResource;
	}
	public NavigationItem(int textResourceID, Integer imageResource, Class<? extends Activity> targetActivity, Bundle extra, boolean requiresNetwork) {
		super(textResourceID);
		mTargetActivity = targetActivity;
		mRequiresNetwork = requiresNetwork;
		mImageResource = imageResource;
		mExtras = extra;
	}

	public Class<? extends Activity> getTargetActivity() {
		return mTargetActivity;
	}

	public void setTargetActivity(Class<? extends Activity> targetActivity) {
		this.mTargetActivity = targetActivity;
	}

	public boolean isRequiresNetwork() {
		return mRequiresNetwork;
	}

	public void setRequiresNetwork(boolean requiresNetwork) {
		this.mRequiresNetwork = requiresNetwork;
	}

	public int getIntentFlags() {
		return mIntentFlags;
	}

	/**
	 * Sets the Intent flags used when launching the related activity.
	 * @param activityFlags One or more Intent flags combined with bitwise or '|'.
	 */
	public void setIntentFlags(int activityFlags) {
		this.mIntentFlags = activityFlags;
	}
	
	public void startActivity(Context context) {
		if (canLaunch(context)) {
			Intent intent = new Intent(context, mTargetActivity);
			// setFlags overwrites any flags the intent had, so mIntentFlags is the complete flag
			// set for the launch.
			intent.setFlags(mIntentFlags);
			// Extras are optional; without them the intent carries only the target class and
			// flags.
			if (mExtras != null) {
				intent.putExtras(mExtras);
			}
			context.startActivity(intent);
		}
		else {
			Toast.makeText(context, context.getResources().getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Whether this item launches now: it needs no network, or one is available.
	 */
	protected boolean canLaunch(Context context) {
		// Short-circuits: the application's network state is only queried for items that require
		// it.
		return ! mRequiresNetwork || ((LwmMusicStoreApp)context.getApplicationContext()).isNetworkAvailable();
	}

	public Integer getImageResource() {
		return mImageResource;
	}

	public void setImageResource(Integer imageResource) {
		this.mImageResource = imageResource;
	}

}
