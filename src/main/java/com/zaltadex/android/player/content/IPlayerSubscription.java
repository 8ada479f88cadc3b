/*
 * Declares the two DRM subscription checks a player exposes to content code.
 */
package com.zaltadex.android.player.content;

public interface IPlayerSubscription
{
	public boolean getQuickResponseForDRMSubscription();
	public boolean canPlayDrmContent();
}
