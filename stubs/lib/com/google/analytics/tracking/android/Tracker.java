/*
 * Stand-in for com.google.analytics.tracking.android.Tracker of Google Analytics for Android v2
 * (no registry serves it): instead of sending an event hit, it logs the event, with its tracking
 * ID, while its GoogleAnalytics is in debug mode.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	private static final String TAG = "GAV2";

	private final GoogleAnalytics mAnalytics;
	private final String mTrackingId;

	Tracker(GoogleAnalytics analytics, String trackingId) {
		mAnalytics = analytics;
		mTrackingId = trackingId;
	}

	public void sendEvent(String category, String action, String label, Long value) {
		if (mAnalytics.isDebug()) {
			Log.i(TAG, String.format("%s event: category=%s action=%s label=%s value=%s", mTrackingId, category, action, label, value));
		}
	}
}
