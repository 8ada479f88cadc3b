/*
 * Keeps a playlist record together with an in-memory list of its tracks, and keeps the two in
 * step. Each method that changes the list edits the in-memory list at once on the calling thread
 * and then starts an AsyncTask that makes the matching database change. The list therefore shows a
 * change before storage has it. One constructor works from a clone of an existing playlist; the
 * other inserts a new playlist row and takes the id it returns. Only removeSongAt undoes its
 * in-memory edit when the database call reports failure.
 */
package com.zaltadex.android.player.models;

import android.os.AsyncTask;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.database.LwmDatabaseAdapter;
import com.zaltadex.database.dto.Playlist;
import com.zaltadex.database.dto.Track;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlayerPlaylist {

	private static final String sTag = LogHelper.getLogTag(PlayerPlaylist.class);
	
	protected LwmDatabaseAdapter mDbAdapter;
	
	/**
	 * Playlist record handed to every DAO call to say which playlist to change; its id comes from
	 * the clone or from the insert in the second constructor.
	 */
	protected Playlist mPlaylist;
	/**
	 * Track order used by callers and subclasses; every mutator changes it synchronously before
	 * starting its database task.
	 */
	protected List<Track> mSongs = new ArrayList<Track>();
	
	public PlayerPlaylist(LwmDatabaseAdapter dbAdapter, Playlist playlist) {
		this.mDbAdapter = dbAdapter;
		this.mPlaylist = (Playlist) playlist.clone();
		
		// A new ArrayList, so adding or removing songs here leaves the list returned by
		// mPlaylist.getTracks() as it was.
		mSongs = new ArrayList<Track>();
		if(mPlaylist.getTracks() != null)
			mSongs.addAll(mPlaylist.getTracks());
	}
	
	public PlayerPlaylist(LwmDatabaseAdapter dbAdapter, String name, Playlist.Type type) {
		this.mDbAdapter = dbAdapter;
		this.mPlaylist = new Playlist();
		this.mPlaylist.setName(name);
		this.mPlaylist.setType(type);
		// The returned row id is stored on mPlaylist so later DAO calls that receive mPlaylist
		// refer to this new row.
		long playlistID = mDbAdapter.getPlaylistDAO().insertPlaylist(mPlaylist);
		mPlaylist.setId(playlistID);
		
		mSongs = new ArrayList<Track>();
		if(mPlaylist.getTracks() != null)
			mSongs.addAll(mPlaylist.getTracks());
	}
	
	public PlayerPlaylist(LwmDatabaseAdapter dbAdapter, String name) {
		this(dbAdapter, name, Playlist.Type.USER);
	}
	
	public Long getId() {
		return mPlaylist.getId();
	}
	
	/**
	 * Only the in-memory record changes; unlike setName, no database update is made.
	 */
	public void setId(Long id){
		mPlaylist.setId(id);
	}
	
	public String getName() {
		return mPlaylist.getName();
	}
	
	public void setName(String name){
		mPlaylist.setName(name);
		mDbAdapter.updatePlaylist(mPlaylist);
	}
	
	public Playlist.Type getType() {
		return mPlaylist.getType();
	}
	
	/**
	 * Changes the in-memory record only, with no database write.
	 */
	public void setType(Playlist.Type type) {
		mPlaylist.setType(type);
	}
	
	/**
	 * Returns the live list, so edits made by a caller change what this object holds but are never
	 * written to the database.
	 */
	public List<Track> getSongs(){
		return mSongs;
	}
	
	/**
	 * Keeps the given list by reference instead of copying it; the background replace reads a
	 * copy of it.
	 */
	public void setSongs(final List<Track> songs){
		this.mSongs = songs;
		// The copy is taken on the calling thread, so later edits to the shared list cannot change
		// what the background task writes.
		final List<Track> s = new ArrayList<Track>(songs);
		new AsyncTask<Void,Void,Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				mDbAdapter.getPlaylistDAO().replaceAllTracks(s, mPlaylist);
				return null;
			}
		}.execute();
	}
	
	public void addSong(final Track song){
		mSongs.add(song);
		final Track s = song;
		new AsyncTask<Void,Void,Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				mDbAdapter.getPlaylistDAO().addTrackToEndOfPlaylist(s, mPlaylist);
				return null;
			}
		}.execute();
	}
	
	public void addSongs(final List<Track> songs){
		mSongs.addAll(songs);
		// Unlike setSongs, the task receives the caller's list itself rather than a copy.
		final List<Track> s = songs;
		new AsyncTask<Void,Void,Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				mDbAdapter.getPlaylistDAO().addAllTracksToToEndOfPlaylist(s, mPlaylist);
				return null;
			}
		}.execute();
	}
	
	/**
	 * Removes the track from the list at once. If the database removal fails, the task puts the
	 * track back at the same index, or at the end if the list has become shorter, once it finishes.
	 */
	public void removeSongAt(final int pos){
		Log.d(sTag, "Removing song at: " + pos);
		// List.remove(int) throws IndexOutOfBoundsException for an index outside the list, before
		// any database work starts.
		final Track removed = mSongs.remove(pos);
		new AsyncTask<Void,Void,Boolean>(){
			@Override
			protected Boolean doInBackground(Void... params) {
				// The DAO also removes by index, so the stored order must match mSongs for the
				// right row to go.
				if(mDbAdapter.getPlaylistDAO().removeTrackAt(pos, mPlaylist)){
					Log.d(sTag, "Sucessfully removed song at: " + pos);
					return true;
				} else {
					Log.d(sTag, "Failed to removed song at: " + pos);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean success) {
				// Runs on the main thread after the task. Example: pos 4 while the list has shrunk
				// to 3 puts the track back at index 3.
				if(!success)
					mSongs.add(Math.min(pos, mSongs.size()), removed);
			}
		}.execute();
	}
	
	public void removeSong(final Track song){
		//Remove all instance of this song from current view
		Iterator<Track> tracks = mSongs.iterator();
		while(tracks.hasNext()) {
			Track track = tracks.next();
			if(song.getId().equals(track.getId()))
				tracks.remove();  
		}

		new AsyncTask<Void,Void,Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				// The record's own track list is trimmed only after the database reports success;
				// this happens on the background thread.
				if(mDbAdapter.getPlaylistDAO().removeAllCopiesOfTrack(song.getId(), mPlaylist.getId())){
					Iterator<Track> tracks = mPlaylist.getTracks().iterator();
					while(tracks.hasNext()) {
						Track track = tracks.next();
						if(song.getId().equals(track.getId()))
							tracks.remove();  
					}
				}
				return null;
			}
		}.execute();
	}
	
	public Track getSongAt(int pos){
		// Only an index at or past the end gives null; a negative index still reaches get.
		if(mSongs != null && pos < mSongs.size())
			return mSongs.get(pos);
		return null;
	}

	public void clear(){
		if(mSongs != null)
			mSongs.clear();
		new AsyncTask<Void,Void,Void>() {
			@Override
			protected Void doInBackground(Void... params) {				
				mDbAdapter.getPlaylistDAO().removeAllTracks(mPlaylist);
				return null;
			}
		}.execute();
	}
	
	@Deprecated
	public Playlist getPlaylist(){
		return mPlaylist;
	}
}
