/*
 * Tracks the song now playing in a playlist and works out which song comes next or before.
 * Navigation is handed to one of two strategy objects, chosen by the shuffle flag. They share the
 * queue's mCurrentPosition, mCurrentSong, repeat flag and song list. Every change to the list
 * first goes through the base class, which edits the list and starts the database task, and then
 * goes to the active strategy so it can adjust its own state. When the playing track is removed, a
 * strategy calls mPlayer.next() or mPlayer.stop(), so setPlayer must be called before any removal.
 */
package com.zaltadex.android.player.models;

import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.player.exceptions.NoNextSongException;
import com.zaltadex.android.player.exceptions.NoPreviousSongException;
import com.zaltadex.database.LwmDatabaseAdapter;
import com.zaltadex.database.dto.Playlist;
import com.zaltadex.database.dto.Track;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class Playqueue extends PlayerPlaylist {

	private static final String sTag = LogHelper.getLogTag(Playqueue.class);
	/**
	 * Index into getSongs() of the current song, or -1 when there is none. Only InOrderStrategy
	 * and the queue's own methods move it.
	 */
	private int mCurrentPosition = -1;
	private Track mCurrentSong;
	private PlayOrderStrategy mPlayOrderStrategy = new InOrderStrategy();
	private boolean mRepeat = false;
	private boolean mShuffle = false;
	private Player mPlayer;

	/**
	 * Each strategy gets each list change after the base list has already been changed.
	 */
	private interface PlayOrderStrategy {
		public boolean hasNextTrack();
		public Track nextTrack();
		public boolean hasPreviousTrack();
		public Track previousTrack();
		public void addTrack(Track song);
		public void addTracks(List<Track> songs);
		public void setTracks(List<Track> songs, Integer position);
		public void removeTrackAt(int pos, Track song);
		public void removeAllCopiesOfTrack(Track song);
		public void clear();
	}

	private class InOrderStrategy implements PlayOrderStrategy {

		@Override
		public boolean hasNextTrack() {
			Log.d(sTag, "InOrderStrategy#hasNextTrack()");
			boolean hasNext = !getSongs().isEmpty(); 
			if(hasNext) {
				if(!isRepeat()) {
					// Example: 3 songs at position 2 without repeat gives 2 < 2, so false; with
					// repeat, any non-empty list has a next song.
					hasNext = (mCurrentPosition < getSongs().size() - 1);
					Log.d(sTag, "List eval, has next: " + hasNext);
				}
			}
			return hasNext;
		}

		@Override
		public Track nextTrack() {
			mCurrentPosition++;
			// Without repeat the position is clamped to the last index and null is returned; with
			// repeat it wraps to 0. Example: size 3, position 2 becomes 3 and then wraps to 0.
			if(mCurrentPosition >= getSongs().size()){
				if(!isRepeat()){
					mCurrentPosition = getSongs().size() - 1;
					return null;
				} else {
					mCurrentPosition = 0;
				}
			}
			mCurrentSong = getSongs().get(mCurrentPosition);
			return mCurrentSong;
		}

		@Override
		public boolean hasPreviousTrack() {
			boolean hasPrevious = !getSongs().isEmpty(); 
			if(hasPrevious) {
				if (!isRepeat()){
					hasPrevious = (mCurrentPosition > 0);
				}
			}
			return hasPrevious;
		}

		@Override
		public Track previousTrack() {
			// The mirror of nextTrack: below 0 it clamps to 0 and returns null without repeat, and
			// wraps to the last index with repeat.
			mCurrentPosition--;
			if(mCurrentPosition < 0) {
				if(!isRepeat()) {
					mCurrentPosition = 0;
					return null;
				} else {
					mCurrentPosition = getSongs().size() - 1;
				}
			}
			mCurrentSong = getSongs().get(mCurrentPosition);
			return mCurrentSong;
		}

		@Override
		public void addTrack(Track song) {
			//Nothing to do here, songs get added to the end automatically
		}

		@Override
		public void addTracks(List<Track> songs) {
			//Nothing to do here, songs get added to the end automatically
		}

		@Override
		public void setTracks(List<Track> songs, Integer position) {
			if(songs != null && !songs.isEmpty()){
				// A null position means start at the first song.
				if(position == null)
					mCurrentPosition = 0;
				else
					mCurrentPosition = position;
				mCurrentSong = songs.get(mCurrentPosition);
			} else {
				mCurrentPosition = -1;
				mCurrentSong = null;
			}
		}

		@Override
		public void removeTrackAt(int pos, Track track) {
			Log.d(sTag, String.format("removeTrackAt(%d,%s) current position is: %d", pos,track.getTitle(), mCurrentPosition));

			// The track is already gone from getSongs(), so stepping back one makes the next step
			// land on the track that slid into the removed slot. Example: A,B,C playing B (1);
			// after removal the list is A,C, the position is 0, and next gives C.
			if(pos == mCurrentPosition) {
				mCurrentPosition--;
				//If this was the first position there is no current song (-1)
				if(mCurrentPosition == -1)
					mCurrentSong = null;
				else
					mCurrentSong = getSongs().get(mCurrentPosition);
				if (hasNextTrack()){
					mPlayer.next();
				} else {
					mPlayer.stop();
				}
			} else if(pos < mCurrentPosition) {
				mCurrentPosition = Math.max(0, mCurrentPosition - 1);
			}
		}

		@Override
		public void removeAllCopiesOfTrack(Track song) {
		}

		@Override
		public void clear() {
			mCurrentPosition = -1;
		}
	}

	/**
	 * Picks tracks at random without repeats until the remaining pool runs out. A LinkedList
	 * history keeps the newest pick at index 0. mPositionInHistory is 0 at the newest entry, grows
	 * as previousTrack walks back, and is -1 when the history is empty. This strategy sets
	 * mCurrentSong but never mCurrentPosition.
	 */
	private class ShuffleStrategy implements PlayOrderStrategy {

		private final Random mRand = new Random();
		private final LinkedList<Track> mShuffleHistory = new LinkedList<>();
		private int mPositionInHistory = -1;
		private final List<Track> mRemainingTracks = new LinkedList<>();

		public ShuffleStrategy() {
			// The song playing when shuffle is switched on becomes the first history entry; the
			// pool then takes every song in the list.
			if(mCurrentSong != null) {
				mShuffleHistory.addFirst(mCurrentSong);
				mPositionInHistory = 0;
			}
			Log.d(sTag, "Shuffle started, current tracks remaining (should be zero): " + mRemainingTracks.size());
			Log.d(sTag, "Tracks in list: " + getSongs().size());
			mRemainingTracks.addAll(getSongs());
			Log.d(sTag, "Shuffle started, tracks remaining: " + mRemainingTracks.size());
		}

		@Override
		public boolean hasNextTrack() {
			Log.d(sTag, "Shuffle: hasNextTrack()");
			boolean hasNextTrack;
			// Above 0 means the user stepped back, so a newer history entry exists to move forward
			// to.
			if(mPositionInHistory > 0) {
				Log.d(sTag, "   In shuffle history at: " + mPositionInHistory);
				hasNextTrack = true;
			}
			else {
				if(isRepeat()) {
					Log.d(sTag, "   Repeat mode, play queue size: " + getSongs().size());
					hasNextTrack = !getSongs().isEmpty();
				} else {
					Log.d(sTag, "   Single play mode, remaining queue size: " + mRemainingTracks.size());
					hasNextTrack = !mRemainingTracks.isEmpty();
				}
			}
			return hasNextTrack;
		}

		@Override
		public Track nextTrack() {
			Log.d(sTag, "Shuffle: nextTrack()");
			// At the newest entry a new track is drawn and pushed to index 0, so the position
			// stays 0. getNextSong checks hasNextTrack first, because Random.nextInt(0) throws on
			// an empty pool.
			if(mPositionInHistory <= 0) {
				mPositionInHistory = 0;
				if(mRemainingTracks.isEmpty()) {
					if(isRepeat()) {
						Log.d(sTag, "   Repeat mode, refilling remaining queue");
						mRemainingTracks.addAll(getSongs());
					}
				}
				//either way lets look for the next song
				int nextPos = mRand.nextInt(mRemainingTracks.size());
				mCurrentSong = mRemainingTracks.remove(nextPos);
				mShuffleHistory.addFirst(mCurrentSong);
			} else {
				// Walks back toward the newest entry without drawing.
				mPositionInHistory--;
				mCurrentSong = mShuffleHistory.get(mPositionInHistory);
			}
			return mCurrentSong;
		}

		@Override
		public boolean hasPreviousTrack() {
			boolean hasPrevious;
			if(isRepeat()) {
				hasPrevious = !getSongs().isEmpty();
			} else {
				hasPrevious = mPositionInHistory < (mShuffleHistory.size() - 1);
			}
			return hasPrevious;
		}

		@Override
		public Track previousTrack() {
			// Moves to an older entry. At the oldest entry with repeat on, a new random track is
			// appended at the back so the walk can go on.
			if(mPositionInHistory < mShuffleHistory.size() - 1) {
				mPositionInHistory++;
				mCurrentSong = mShuffleHistory.get(mPositionInHistory);
			} else if (isRepeat()) {
				if(mRemainingTracks.isEmpty())
					mRemainingTracks.addAll(getSongs());
				int nextPos = mRand.nextInt(mRemainingTracks.size());
				mCurrentSong = mRemainingTracks.remove(nextPos);
				mShuffleHistory.addLast(mCurrentSong);
				mPositionInHistory++;
			}
			return mCurrentSong;
		}

		@Override
		public void addTrack(Track song) {
			Log.d(sTag, "Track added to remaining queue.");
			mRemainingTracks.add(song);
		}

		@Override
		public void addTracks(List<Track> song) {
			Log.d(sTag, song.size() + " tracks added to remaining queue.");
			mRemainingTracks.addAll(song);
		}

		@Override
		public void setTracks(List<Track> songs, Integer position) {
			mShuffleHistory.clear();
			mRemainingTracks.clear();
			if(songs != null && !songs.isEmpty()){
				mRemainingTracks.addAll(songs);

				if(position != null) {
					//Pull selected song from list and place in history
					mCurrentSong = mRemainingTracks.remove(position.intValue());
					mShuffleHistory.addFirst(mCurrentSong);
					mPositionInHistory = 0;
				} else {
					mPositionInHistory = -1;
					// With no chosen position, the first track is drawn at random.
					nextTrack();
				}
			} else {
				mPositionInHistory = -1;
			}
		}

		@Override
		public void removeTrackAt(int pos, Track track) {
			// When the removed track is the current one, the current entry is dropped from history
			// before moving on.
			if(mCurrentSong != null && mCurrentSong.getId().equals(track.getId())){
				mShuffleHistory.remove(mPositionInHistory);
				if(hasNextTrack())
					mPlayer.next();
				else
					mPlayer.stop();
			}

			// Only the first pool entry with a matching id is removed, and the method returns at
			// once; the history is searched only when the pool has no match.
			Iterator<Track> tracks = mRemainingTracks.iterator();
			while(tracks.hasNext()) {
				Track remaining = tracks.next();
				if(remaining.getId().equals(track.getId())){
					tracks.remove();
					return;
				}
			}

			int i = 0;
			Iterator<Track> historyTracks = mShuffleHistory.iterator();
			while(historyTracks.hasNext()) {
				Track historyTrack = historyTracks.next();
				if(historyTrack.getId().equals(track.getId())){
					historyTracks.remove();
					// Dropping an entry newer than the current one moves the current entry one
					// index lower.
					if(i < mPositionInHistory)
						mPositionInHistory--;
					return;
				}
				i++;
			}
		}

		@Override
		public void removeAllCopiesOfTrack(Track song) {
			Iterator<Track> tracks = mShuffleHistory.iterator();
			int i = 0;
			while(tracks.hasNext()){
				Track t = tracks.next();
				if(t.getId().equals(song.getId())) {
					tracks.remove();
					if(i < mPositionInHistory)
						mPositionInHistory--;
				} else {
					// i counts only kept entries, so it stays the index in the shortened history.
					// Example: [X,A,X,B] at position 3: the first X makes it 2, the second X (i=1)
					// makes it 1, and B is at index 1.
					i++;
				}
			}

			tracks = mRemainingTracks.iterator();
			while(tracks.hasNext()){
				Track t = tracks.next();
				if(t.getId().equals(song.getId()))
					tracks.remove();
			}
		}

		@Override
		public void clear() {
			mPositionInHistory = -1;
			mShuffleHistory.clear();
			mRemainingTracks.clear();
		}
	}

	public Playqueue(LwmDatabaseAdapter dbAdapter, String name) {
		super(dbAdapter, name, Playlist.Type.GENERATED);
	}

	public void setPlayer(Player player) {
		this.mPlayer = player;
	}
	
	public Playqueue(LwmDatabaseAdapter dbAdapter, Playlist playlist) {
		super(dbAdapter, playlist);
		setType(Playlist.Type.GENERATED);
		init(playlist);
	}

	protected void init(Playlist playlist) {
		// A new queue from a playlist with tracks starts on its first track, at position 0.
		if(playlist != null){
			if(!playlist.getTracks().isEmpty()){
				mCurrentPosition = 0;
				mCurrentSong = playlist.getTracks().get(mCurrentPosition);
			} 
		}
	}

	@Override
	public synchronized void setSongs(List<Track> tracks) {
		this.setSongs(tracks, null);
	}

	/**
	 * The base call stores the list and persists it; the strategy then resets its position or
	 * pool, and a null position means the first song (in order) or a random pick (shuffle).
	 */
	public void setSongs(List<Track> tracks, Integer position) {
		super.setSongs(tracks);
		mPlayOrderStrategy.setTracks(tracks, position);
	}

	@Override
	public synchronized void removeSongAt(int pos) {
		// The base getSongAt is used because this class's override would move the current
		// position.
		Track track = super.getSongAt(pos);
		super.removeSongAt(pos);
		mPlayOrderStrategy.removeTrackAt(pos, track);
	}

	@Override
	public synchronized void removeSong(Track song) {
		super.removeSong(song);
		mPlayOrderStrategy.removeAllCopiesOfTrack(song);
	}

	@Override
	public synchronized Track getSongAt(int pos){
		// A selection as well as a read: it moves the current position. Example: getSongAt(5) on 3
		// songs returns null and sets the position to -1.
		mCurrentPosition = pos;
		mCurrentSong = super.getSongAt(pos);
		if(mCurrentSong == null)
			mCurrentPosition = -1;
		return mCurrentSong;
	}

	@Override
	public synchronized void addSong(Track song) {
		// The base call comes first, so the new song is already in getSongs() when the strategy
		// sees it.
		super.addSong(song);
		mPlayOrderStrategy.addTrack(song);
	}

	@Override
	public synchronized void addSongs(List<Track> songs) {
		super.addSongs(songs);
		mPlayOrderStrategy.addTracks(songs);
	}

	@Override
	public synchronized void clear() {
		super.clear();
		mPlayOrderStrategy.clear();
		mCurrentPosition = -1;
	}

	public synchronized Track getCurrentSong(){
		return mCurrentSong;
	}

	public boolean hasNextSong(){
		return mPlayOrderStrategy.hasNextTrack();
	}

	public synchronized Track getNextSong() throws NoNextSongException{
		if(!hasNextSong())
			throw new NoNextSongException();
		return mPlayOrderStrategy.nextTrack();
	}
	
	public boolean hasPreviousSong(){
		return mPlayOrderStrategy.hasPreviousTrack();
	}

	public synchronized Track getPreviousSong() throws NoPreviousSongException{
		if(!hasPreviousSong())
			throw new NoPreviousSongException();
		return mPlayOrderStrategy.previousTrack();
	}

	public synchronized void reset() {
		// Restarts from the first song; under shuffle, that song is taken out of the pool and
		// becomes the only history entry.
		mPlayOrderStrategy.setTracks(getSongs(), 0);
	}
	
	public synchronized boolean isRepeat(){
		return mRepeat;
	}

	public synchronized void setRepeat(boolean repeat){
		mRepeat = repeat;
	}

	public boolean isShuffle() {
		return mShuffle;
	}

	public void setShuffle(boolean shuffle) {
		// A new strategy is built from the current song and list each time. In-order play resumes
		// from mCurrentPosition, which shuffle does not update.
		if(mShuffle != shuffle){
			mShuffle = shuffle;
			if(isShuffle()){
				mPlayOrderStrategy = new ShuffleStrategy();
			} else {
				mPlayOrderStrategy = new InOrderStrategy();
			}
		}
	}

	public synchronized int getCurrentPosition(){
		return mCurrentPosition;
	}
	
	public synchronized int getLastPosition(){
		// An empty list gives -1.
		return getSongs() == null ? -1 : getSongs().size() - 1;
	}

	public synchronized boolean isEmpty(){
		return ((getSongs() == null) || (getSongs().isEmpty()));
	}

	@Deprecated
	@Override
	public synchronized Playlist getPlaylist() {
		return super.getPlaylist();
	}

}
