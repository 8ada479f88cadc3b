/*
 * Stand-in for com.google.analytics.tracking.android.GoogleAnalytics of Google Analytics for
 * Android v2, which no registry serves. It sends nothing anywhere: it hands out one Tracker per
 * tracking ID, and its trackers log the events they are given while debug is on.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;

	private final Map<String, Tracker> mTrackers = new HashMap<String, Tracker>();
	private volatile boolean mDebug;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public void setDebug(boolean debug) {
		mDebug = debug;
	}

	boolean isDebug() {
		return mDebug;
	}

	public synchronized Tracker getTracker(String trackingId) {
		Tracker tracker = mTrackers.get(trackingId);
		if (tracker == null) {
			tracker = new Tracker(this, trackingId);
			mTrackers.put(trackingId, tracker);
		}
		return tracker;
	}
}
