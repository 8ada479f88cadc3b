/*
 * Stand-in for com.facebook.android.DialogError of the old Facebook Android SDK (no registry
 * serves it): the error a Facebook dialog reports through DialogListener.onError. The stand-in
 * Facebook never reports one.
 */
package com.facebook.android;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;
}
