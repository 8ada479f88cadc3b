/*
 * Deletes a given Track; LwmPlayer holds one via setTrackDeleter.
 */
package com.zaltadex.android.player;

import com.zaltadex.database.dto.Track;

public interface ILwmPlayerTrackDeleter {
	
	void deleteTrack(Track track);
	
}
