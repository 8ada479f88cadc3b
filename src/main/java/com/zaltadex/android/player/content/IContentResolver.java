package com.zaltadex.android.player.content;

import android.content.Context;

import com.zaltadex.android.player.exceptions.SubscriptionNotValidException;
import com.zaltadex.database.dto.Track;
import com.zaltadex.mobile.media.SongMetaDataException;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Resolves a track to a FileDescriptor the player can read. deleteTempFile releases whatever getFD
 * left behind.
 */
public interface IContentResolver
{
	/**
	 * Returns the file descriptor for a track item.
	 * 
	 * @param context
	 * @param track
	 * @throws Exception
	 */
	public FileDescriptor getFD(Context context, Track track) throws FileNotFoundException, SubscriptionNotValidException,
			IOException, SongMetaDataException, Exception;
	
	/**
	 * Used to delete any temp files that were used for storing content. Use
	 * when moving to the next track.
	 * 
	 * @param context
	 */
	public void deleteTempFile(Context context);
}
