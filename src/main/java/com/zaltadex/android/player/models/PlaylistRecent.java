/*
 * Holds a generated playlist that is capped at RECENT_PLAY_LIST_MAX tracks. Before each
 * single-track addition, the oldest entry is dropped if the cap has been reached. Bulk addition
 * and full replacement are refused with a RuntimeException.
 */
package com.zaltadex.android.player.models;

import com.zaltadex.database.LwmDatabaseAdapter;
import com.zaltadex.database.dto.Playlist;
import com.zaltadex.database.dto.Track;

import java.util.List;
import com.zaltadex.android.player.helpers.PlayerConstants;

public class PlaylistRecent extends PlayerPlaylist {

	public PlaylistRecent(LwmDatabaseAdapter dbAdapter, String name) {
		super(dbAdapter, name, Playlist.Type.GENERATED);
	}

	public PlaylistRecent(LwmDatabaseAdapter dbAdapter, Playlist playlist){
		super(dbAdapter, playlist);
		// setType changes only the in-memory record, so the stored playlist type is left as it
		// was.
		setType(Playlist.Type.GENERATED);
	}
	
	@Override
	public void addSong(Track song) {
		// Only one entry is dropped, so a list already at the cap ends at exactly the cap.
		// Example: with a cap of 50 and 50 songs, index 0 goes and the new song is appended, which
		// leaves 50.
		if(getSongs().size() >= PlayerConstants.RECENT_PLAY_LIST_MAX)
			super.removeSongAt(0);
		super.addSong(song);
	}
	
	@Override
	public void addSongs(List<Track> songs) {
		throw new RuntimeException("Only one item can be added to Recent playlist at a time");
	}
	
	@Override
	public void setSongs(List<Track> songs) {
		throw new RuntimeException("Only one item can be added to Recent playlist at a time");
	}
	
}
