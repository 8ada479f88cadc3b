/*
 * Picks a resolver for a track: a file location containing ".koz" anywhere gets the shared
 * decrypting resolver, and any other location gets the plain-file resolver.
 */
package com.zaltadex.android.player.content;

import com.zaltadex.android.player.LwmPlayer;
import com.zaltadex.database.dto.Track;

public class ContentResolverFactory
{

	public static IContentResolver getContentResolver(LwmPlayer lwmPlayer, Track song)
	{
		// Determine if song is koz
		if(song.getFileLocation().lastIndexOf(".koz") > -1)
			return KozContentResolver.getInstance(lwmPlayer);
		else
			return RegularContentResolver.getInstance();
	}

}
