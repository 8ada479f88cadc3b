package com.zaltadex.android.player.helpers;

import com.zaltadex.android.player.LwmPlayer;
import com.zaltadex.android.player.content.ContentResolverFactory;
import com.zaltadex.android.player.content.KozContentResolver;
import com.zaltadex.database.dto.Track;

public class ContentUtility
{
	/**
	 * If the specified LwmPlayer can play DRM content.
	 * @param lPlayer LwmPlayer to check.
	 * @return true if the LwmPlayer can play DRM content.
	 */
	public static boolean canPlayDrmContent(LwmPlayer lPlayer)
	{
		return lPlayer.getSubscription().canPlayDrmContent();
	}
	
	/**
	 * If the specified LwmPlayer can play the content for the specified track.
	 * @param lPlayer LwmPlayer to check.
	 * @param track Track to check.
	 * @return true if the lPlayer can play the track.
	 */
	public static boolean canPlayContent(LwmPlayer lPlayer, Track track)
	{
		// Non-DRM tracks are always playable. A DRM track needs a subscription that allows DRM
		// content.
		return !(ContentResolverFactory.getContentResolver(lPlayer, track) instanceof KozContentResolver) ||  lPlayer.getSubscription().canPlayDrmContent();
	}
	
	/**
	 * If the content for the specified track is DRM.
	 * @param lPlayer LwmPlayer to check against.
	 * @param track Track to check.
	 * @return true if the track is DRM content.
	 */
	public static boolean isDrmContent(LwmPlayer lPlayer, Track track)
	{
		// This uses the same KozContentResolver test as canPlayContent, so keep the two in step.
		return ContentResolverFactory.getContentResolver(lPlayer, track) instanceof KozContentResolver;
	}
}
