/*
 * Stand-in for com.facebook.android.Facebook of the old Facebook Android SDK, which no registry
 * serves. It has no Facebook behind it and makes no network call: dialog() logs the dialog it was
 * asked for and answers the listener at once, onComplete with the parameters it was given, or
 * onFacebookError when the client has no application ID.
 */
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class Facebook {

	private static final String TAG = "Facebook";

	private final String mAppId;

	public Facebook(String appId) {
		mAppId = appId;
	}

	/**
	 * Answers the listener on the calling thread.
	 *
	 * @param context the context the dialog would be shown in
	 * @param action the dialog, e.g. "feed"
	 * @param parameters the dialog's parameters, e.g. "caption" and "picture" of a feed post
	 * @param listener told of the outcome
	 */
	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		if (mAppId == null || mAppId.length() == 0) {
			listener.onFacebookError(new FacebookError("No application ID for the " + action + " dialog"));
			return;
		}
		Log.i(TAG, "App " + mAppId + " " + action + " dialog: " + parameters);
		listener.onComplete(new Bundle(parameters));
	}

	public interface DialogListener {

		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
