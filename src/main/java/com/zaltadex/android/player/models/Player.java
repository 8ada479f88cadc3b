/*
 * Holds one MediaPlayer and a replaceable state strategy, and routes every playback request (play,
 * pause, stop, next, prev, seek, preview) to whichever strategy is current. Each strategy acts on
 * the media player and the play queue, installs its successor in mPlayerStateStrategy, and reports
 * the change through a master listener that fans out to all registered listeners. A background
 * notifier thread reports the playback position about once per second while a track plays. A
 * phone-state listener pauses playback on incoming or active calls and resumes it when the line
 * goes idle. A preview strategy plays a URL on a second MediaPlayer and wraps the strategy it
 * replaced, restoring it when the preview ends.
 */
package com.zaltadex.android.player.models;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.player.LwmPlayer;
import com.zaltadex.android.player.R;
import com.zaltadex.android.player.content.ContentResolverHelper;
import com.zaltadex.android.player.exceptions.NoNextSongException;
import com.zaltadex.android.player.exceptions.NoPreviousSongException;
import com.zaltadex.android.player.helpers.ContentUtility;
import com.zaltadex.android.player.messages.ClientRegisteredMessage;
import com.zaltadex.android.player.models.spi.PlayerActions;
import com.zaltadex.database.dto.Playlist;
import com.zaltadex.database.dto.Track;
import com.zaltadex.player.PlayerServiceListener;
import com.zaltadex.player.PlayerServiceMediator;
import com.zaltadex.player.PlayerServiceMediator.PlayerState;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class Player implements PlayerActions {
	private static final String sTag = LogHelper.getLogTag(Player.class);
	
	/**
	 * Owner of the play queue and the database adapter; content checks are also made against it.
	 */
	private final LwmPlayer mLwmPlayer;
	private final Context mContext;
	private final ContentResolverHelper mContentResolverHelper;
	/**
	 * Main playback engine. Only the preview strategy uses a second MediaPlayer.
	 */
	private MediaPlayer mMediaPlayer;
	
	/**
	 * Every public action is forwarded here. Strategies swap this field for their successor, so a
	 * strategy's effect can depend on which one is installed when the call arrives.
	 */
	private PlayerStateStrategy mPlayerStateStrategy = new UnpreparedStrategy();
	private SeekPositionNotifier mSeekPositionNotifier;
	private final MasterPlayerServiceListener mMasterListener = new MasterPlayerServiceListener();
	/**
	 * CopyOnWriteArraySet lets each broadcast loop iterate over a snapshot, so a listener
	 * registering or unregistering during a broadcast does not disturb the loop.
	 */
	private final Set<PlayerServiceListener> mListeners = new CopyOnWriteArraySet<PlayerServiceListener>();
	/**
	 * Starts listening only once a PlayingStrategy or a preview is created, so calls before first
	 * playback are not tracked.
	 */
	private final PlayerPhoneStateListener mPhoneStateListener = new PlayerPhoneStateListener();

	public Player(LwmPlayer lwmPlayer, Context context, ContentResolverHelper contextHelper) {
		mLwmPlayer = lwmPlayer;
		initMediaPlayer();
		mContentResolverHelper = contextHelper;
		mContext = context;
	}
	
	/**
	 * Gives the play queue a back reference to this player once playlists are available.
	 */
	public void playlistsLoaded() {
		getPlayqueue().setPlayer(this);
	}
	
	private void initMediaPlayer() {
		mMediaPlayer = new MediaPlayer();
		// Completion is routed to the strategy current at that moment. A playing strategy
		// advances, while the not-playing strategies ignore it.
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		    @Override
		    public void onCompletion(MediaPlayer mp) {
		    	Log.d(sTag, "onCompletion() called.");
		    	mPlayerStateStrategy.onCompletion();
		    }
		});
	}

	private Context getContext() {
		return mContext;
	}

	private Resources getResources() {
		return mContext.getResources();
	}
	
	@Override
	public void play() {
		mPlayerStateStrategy.play();
	}
	
	/**
	 * Playback is refused before any strategy is involved when the track fails the content check:
	 * the user sees a toast and listeners get the same error text.
	 */
	@Override
	public void playSong(Track track) {
		if (ContentUtility.canPlayContent(mLwmPlayer, track)) {
			mPlayerStateStrategy.playSong(track);
		} else {
			Toast.makeText(mContext, getResources().getString(R.string.error_no_subscription), Toast.LENGTH_LONG).show();
			mMasterListener.onError(getResources().getString(R.string.error_no_subscription));
		}
	}
	
	@Override
	public void pause() {
		mPlayerStateStrategy.pause();
	}

	@Override
	public void stop() {
		mPlayerStateStrategy.stop();
	}
	
	/**
	 * Stops only when the given track's id matches the queue's current song, so stopping a track
	 * that is not current has no effect.
	 */
	public void stop(Track song) throws Exception {
		if (getPlayqueue().getCurrentSong().getId().equals(song.getId())) {
			mPlayerStateStrategy.stop();
		}
	}

	@Override
	public void next() {
		mPlayerStateStrategy.next();
	}

	@Override
	public void prev() {
		mPlayerStateStrategy.prev();
	}

	public void playPreview(String url) {
		mPlayerStateStrategy.playPreview(url);
	}
	
	public void stopPreview() {
		mPlayerStateStrategy.stopPreview();
	}
	
	public void playPlaylist(Playlist playList) {
		playTracks(playList.getTracks());
	}
	
	public void playListAt(Playlist playList, int position) {
		playTracks(playList.getTracks(), position);
	}
	
	/**
	 * Unplayable tracks are dropped before queuing. For example, 5 tracks of which 2 pass queue
	 * just those 2. A null position is passed when the whole list is queued without a start index.
	 */
	public void playTracks(List<Track> tracks) {
		List<Track> tmpSongs = new ArrayList<Track>();
		
		for (Track track : tracks) {
			if (ContentUtility.canPlayContent(mLwmPlayer, track)) {
				tmpSongs.add(track);
			}
		}
		
		if (!tmpSongs.isEmpty()) {
			mPlayerStateStrategy.playSongs(tmpSongs, null);
		} else {
			mMasterListener.onError(getResources().getString(R.string.error_no_subscription));
		}
	}
	
	/**
	 * Only the track at the start position is checked, and the full unfiltered list is queued. A
	 * position outside the list, such as 5 in a 3-item list, is caught here and reported as a
	 * failed play.
	 */
	public void playTracks(List<Track> tracks, int position) {
		try {
			Track track = tracks.get(position);
			if (ContentUtility.canPlayContent(mLwmPlayer, track)) {
				mPlayerStateStrategy.playSongs(tracks, position);
			} else {
				mMasterListener.onError(getResources().getString(R.string.error_no_subscription));
			}
		} catch (IndexOutOfBoundsException e) {
			Log.w(sTag, "Invalid position passed to playTracks()", e);
			mMasterListener.onError(getResources().getString(R.string.error_failed_play));
		}
	}
	
	@Override
	public void setPositionInSong(int positionInSec) {
		mPlayerStateStrategy.setPositionInSong(positionInSec);
	}
	
	/**
	 * State of the music player.
	 *
	 * @return 'PlayerState'
	 */
	public PlayerServiceMediator.PlayerState getPlayerState() {
		return mPlayerStateStrategy.getPlayerState();
	}

	public Playqueue getPlayqueue() {
		return mLwmPlayer.getPlayqueue();
	}
	
	public void setShuffle(boolean shuffleOn) {
		getPlayqueue().setShuffle(shuffleOn);
		mMasterListener.onShuffle(shuffleOn);
	}
	
	public boolean isShuffle() {
		return getPlayqueue().isShuffle();
	}
	
	public void setRepeat(boolean repeatOn) {
		getPlayqueue().setRepeat(repeatOn);
		mMasterListener.onRepeat(repeatOn);
	}
	
	public boolean isRepeat() {
		return getPlayqueue().isRepeat();
	}
	
	/**
	 * Persists the incremented count at once through the database adapter.
	 */
	private void updatePlayCount(Track song) {
		song.incrementPlayCount();
		mLwmPlayer.getDatabaseAdapter().updateTrack(song);
	}
	
	/**
	 * A duplicate listener is not added and gets no onRegistered. A new listener gets the current
	 * track, position, shuffle, repeat and state in a single callback so it can build its display.
	 */
	public boolean registerListener(PlayerServiceListener listener) {
		boolean didAdd = mListeners.add(listener);
		if (didAdd) {
			listener.onRegistered(
					getPlayqueue().getCurrentSong(),
					getCurrentPosition(),
					isShuffle(),
					isRepeat(),
					getPlayerState());
		}
		return didAdd;
	}
	
	public boolean unregisterListener(PlayerServiceListener listener) {
		return mListeners.remove(listener);
	}

	/**
	 * @return play time in seconds
	 */
	public int getDuration() {
		// MediaPlayer reports milliseconds. For example, 215000 returns 215. A value of 0 means
		// the player has no duration, so the track's stored value is used.
		int duration = mMediaPlayer.getDuration();
		if (duration == 0) {
			// Fall back to the duration stored with the current track, already in seconds.
			return getPlayqueue().getCurrentSong().getDurationAsInt();
		}
		return duration / 1000;
	}

	/**
	 * @return current position in seconds
	 */
	public int getCurrentPosition() {
		// Strategies report milliseconds, so 61500 becomes 61.
		return mPlayerStateStrategy.getCurrentPosition() / 1000;
	}
	
	/**
	 * Same snapshot as registerListener sends, but packaged as a message. Note the constructor
	 * takes the state before shuffle and repeat.
	 */
	public ClientRegisteredMessage getClientRegistrationInfo() {
		ClientRegisteredMessage mess = new ClientRegisteredMessage( getPlayqueue().getCurrentSong(),
																	getCurrentPosition(),
																	getPlayerState(),
																	isShuffle(),
																	isRepeat());
		return mess;
	}
	
	/**
	 * Synchronously loads and starts a track, returning false after broadcasting an error if any
	 * step throws. On failure, a notifier paused here stays paused, and the strategy is left as it
	 * was.
	 */
	private boolean playTrack(Track track) {		
		Log.d(sTag, "playing track " + track.getTitle());
		boolean wasPlaying = false;
		try {
			// Stopping first and pausing the notifier keeps position ticks from reporting the old
			// track while the new one loads.
			if(mMediaPlayer.isPlaying()) {
				Log.d(sTag, "was playing.");
				wasPlaying=true;
				mMediaPlayer.stop();
				pauseSeekPositionNotifier();
			}
			Log.v(sTag, "About to call getFD()");
			FileDescriptor fd = mContentResolverHelper.getFD(mLwmPlayer, track);
			// reset() returns the player to its idle state, which setDataSource requires whatever
			// the previous state was.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(fd);
			Log.v(sTag, "... getFD() returned.");
			// prepare() blocks until the source is ready, so this runs on the caller's thread.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			// Stores the real duration in seconds on the track, and getDuration falls back to it
			// when the player reports 0.
			track.setDuration(mMediaPlayer.getDuration() / 1000);
			if (wasPlaying) {
				resumeSeekPositionNotifier();
			} else {
				startSeekPositionNotifier();
			}
			// Counts the queue's current song, which callers have already moved to the track being
			// played.
			updatePlayCount(this.getPlayqueue().getCurrentSong());
			return true;
		} catch (Exception e) {
			mMasterListener.onError(getResources().getString(R.string.error_failed_play));
			Log.e(sTag, "Failed to play a track.", e);
		}
		
		return false;
	}
	
	/**
	 * Plays whatever the queue reports as current. An empty queue returns false without
	 * broadcasting an error.
	 */
	private boolean playFromQueue() {
		Track currentSong = getPlayqueue().getCurrentSong();
		boolean playTrack;
		if (currentSong != null) {
			playTrack = playTrack(currentSong);
		} else {
			Log.e(sTag, "current Song from playQueue is null.");
			playTrack = false;
		}

		return playTrack;
	}
	
	/**
	 * Replaces the queue with a single-track list, so next and prev have nothing to move to
	 * afterwards.
	 */
	private void updateQueueForPlaySong(Track track) {
		List<Track> tmpTracks = new ArrayList<Track>();
		tmpTracks.add(track);

		getPlayqueue().setSongs(tmpTracks);
	}

	private void updateQueueForPlaySongs(List<Track> tracks, Integer position) {
		getPlayqueue().setSongs(tracks, position);
	}

	/**
	 * Translates telephony call states into pause and resume calls on the current strategy.
	 */
	private final class PlayerPhoneStateListener extends PhoneStateListener {
		/**
		 * Null == not started
		 */
		private Integer mState = null;
		
		/**
		 * Registers only while mState is null, that is, before any call-state callback has
		 * arrived.
		 */
		public void startListening() {
			if (mState == null) {
				TelephonyManager mgr = (TelephonyManager) getContext().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
				if(mgr != null) {
					mgr.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
				}
			}
		}
		
	    /**
	     * mState is updated before acting, so the previous value decides whether a resume is due.
	     */
	    @Override
	    public void onCallStateChanged(int state, String incomingNumber) {
	    	Log.d(sTag, String.format("Call state changed: %d, %s", state, incomingNumber));
	    	try {
		    	Integer oldState = mState;
	    		mState = state;
		    	// Ringing and off-hook both pause. A ring followed by answering therefore pauses
		    	// twice, which PlayingStrategy tolerates because it keeps its own strategy.
		    	if ((state == TelephonyManager.CALL_STATE_RINGING) ||
		    	    (state == TelephonyManager.CALL_STATE_OFFHOOK)) {
		    		mPlayerStateStrategy.pauseForInterrupt();
		    	} else if (state == TelephonyManager.CALL_STATE_IDLE) {
		    		// Resumes only on a real transition to idle. The first callback after
		    		// registration (old state null) or a repeated idle is ignored, so a player
		    		// paused by the user is not restarted on startup.
		    		if ((oldState != null) && (!oldState.equals(mState))) {
		    			mPlayerStateStrategy.resumeFromInterrupt();
		    		}
		    	}
	    	} catch (Exception e) {
	    		// Failures while switching strategies are ignored.
	    	}
	        super.onCallStateChanged(state, incomingNumber);
	    }

		public Integer getState() {
			return mState;
		}
	}
	

	/**
	 * These four methods lock on the Player, as does the notifier's own cleanup, so the field and
	 * the running thread stay in step.
	 */
	private synchronized void startSeekPositionNotifier() {
		if (mSeekPositionNotifier == null) {
			mSeekPositionNotifier = new SeekPositionNotifier();
			mSeekPositionNotifier.start();
		}
	}

	private synchronized void pauseSeekPositionNotifier() {
		if (mSeekPositionNotifier != null) {
			mSeekPositionNotifier.pause();
		}
	}

	private synchronized void resumeSeekPositionNotifier() {
		if (mSeekPositionNotifier != null) {
			mSeekPositionNotifier.resume();
		} else {
			Log.w(sTag, "request to resume Seek Position Notifier when it is not running. Starting Notifier.");
			startSeekPositionNotifier();
		}
	}

	/**
	 * Cancelling ends the thread, and the field is cleared so the next start creates a fresh
	 * notifier.
	 */
	protected synchronized void cancelSeekPositionNotifier() {
		if (mSeekPositionNotifier != null) {
			mSeekPositionNotifier.cancel(true);
			mSeekPositionNotifier = null;
		}
	}

	/**
	 * Background ticker that reads the position every second and pushes it to listeners. Pause
	 * blocks the loop on pauseLock instead of ending it.
	 */
	private final class SeekPositionNotifier implements Runnable {
		private boolean isPaused = false;
		private boolean isCancelled = false;
		private final Object pauseLock = new Object();
		private Thread mBackgroundThread;

		public synchronized void start() {
			if (mBackgroundThread != null) {
				throw new IllegalStateException("SeekPositionNotifier cannot be started twice.");
			}
			mBackgroundThread = new Thread(mSeekPositionNotifier);
			mBackgroundThread.start();
		}
		
		/**
		 * Each cycle sleeps, waits out a pause, and reads the position in seconds, then always
		 * broadcasts. After an interrupt or a failed read, the last good value is sent again, and
		 * the master listener's de-duplication suppresses it.
		 */
		@Override
		public void run() {	
			int currentPosition = 0;
			// Loops until cancelled. The interrupt from cancel wakes a sleep or wait early so the
			// check runs promptly.
			while (!isCancelled()&& mMediaPlayer!= null) {
				try {
						Thread.sleep(1000);
						synchronized (pauseLock) {
							if (isPaused) {
								pauseLock.wait();
							}
						}
						currentPosition = getCurrentPosition();
				} catch (InterruptedException e) {
					// We might have been cancelled.
				} catch (Exception e) {
					// Displayed Position will stop moving.
				}
				mMasterListener.onTrackTimePositionChange(currentPosition);
			}
			if (!isCancelled()) {
				Log.w(sTag, "Seek position notifier stopping before cancelled.");
			}
			// Clears the shared field only if it still refers to this notifier, so a newer
			// notifier started in the meantime is not discarded.
			synchronized (Player.this) {
				if (mSeekPositionNotifier == this) {
					mSeekPositionNotifier = null;
				}
			}
		}
		
		/**
		 * @param mayInterruptIfRunning whether to interrupt the background thread
		 */
		public void cancel(boolean mayInterruptIfRunning) {
			// Interrupt comes before setting the flag. Both are needed, since the flag alone would
			// not wake a thread blocked in wait().
			if (mayInterruptIfRunning && mBackgroundThread != null) {
				mBackgroundThread.interrupt();
			}
			isCancelled = true;
		}
		
		public boolean isCancelled() {
			return isCancelled;
		}
		
		/**
		 * The flag is read after the next one-second sleep, so up to one more tick may be sent.
		 */
		public void pause() {
			isPaused = true;
		}
		
		/**
		 * notify() must be called while holding pauseLock, the same lock the run loop waits on.
		 */
		public void resume() {
			isPaused = false;
			synchronized (pauseLock) {
				pauseLock.notify();
			}
		}
	}
	
	/**
	 * Single internal listener that logs each event and relays it to every registered listener.
	 */
	private class MasterPlayerServiceListener implements PlayerServiceListener {
		/**
		 * Starts at -1 so the first real position, even 0, is always sent.
		 */
		private int mLastReportedPosition = -1;

		@Override
		public void onRegistered(Track currentTrack, int positionInTrack, boolean shuffleState, boolean repeateState, PlayerState playerState) {
			for (PlayerServiceListener listener : mListeners) {
				listener.onRegistered(currentTrack, positionInTrack, shuffleState, repeateState, playerState);
			}
		}

		@Override
		public void onMusicPlay() {
			Log.d(sTag, "sending PLAY");
			for(PlayerServiceListener listener : mListeners) {
				listener.onMusicPlay();
			}
		}

		/**
		 * Each listener gets an explicit 0 after the new track. This bypasses the de-duplication,
		 * so mLastReportedPosition keeps its old value.
		 */
		@Override
		public void onNewTrack(Track track) {
			Log.d(sTag, "sending NEW TRACK: " + track.getTitle());
			for(PlayerServiceListener listener : mListeners) {
				listener.onNewTrack(track);
				// Reset the displayed position for the new track.
				listener.onTrackTimePositionChange(0);
			}			
		}

		@Override
		public void onMusicPause() {
			Log.d(sTag, "sending PAUSE");
			for(PlayerServiceListener listener : mListeners) {
				listener.onMusicPause();
			}			
		}
		
		@Override
		public void onMusicStop() {
			Log.d(sTag, "sending STOP");
			for (PlayerServiceListener listener : mListeners) {
				listener.onMusicStop();
			}
		}

		/**
		 * Consecutive identical positions are dropped. For example, 41, 41, 42 sends 41 then 42,
		 * which avoids repeats when a read fails or playback is paused.
		 */
		@Override
		public void onTrackTimePositionChange(int position) {
			if (mLastReportedPosition != position) {
				mLastReportedPosition = position;
				Log.d(sTag, "sending POSITION CHANGE: " + position);
				for(PlayerServiceListener listener : mListeners) {
					listener.onTrackTimePositionChange(position);
				}
			}
		}

		@Override
		public void onShuffle(boolean shuffleState) {
			Log.d(sTag, "sending SHUFFLE STATE: " + shuffleState);
			for (PlayerServiceListener listener : mListeners) {
				listener.onShuffle(shuffleState);
			}
		}

		@Override
		public void onRepeat(boolean repeatState) {
			Log.d(sTag, "sending REPEAT STATE: " + repeatState);
			for (PlayerServiceListener listener : mListeners) {
				listener.onRepeat(repeatState);
			}
		}

		@Override
		public void onNewPlaylist(Playlist p) {
			Log.d(sTag, "sending NEW PLAYLIST: " + p.getName());
			for (PlayerServiceListener listener : mListeners) {
				listener.onNewPlaylist(p);
			}
		}

		@Override
		public void onError(String errorText) {
			Log.d(sTag, "sending ERROR: " + errorText);
			for (PlayerServiceListener listener : mListeners) {
				listener.onError(errorText);
			}
		}
		
		@Override
		public void onPreviewError(String url, String errorText) {
			Log.d(sTag, "sending PREVIEW ERROR: " + errorText);
			for (PlayerServiceListener listener : mListeners) {
				listener.onPreviewError(url, errorText);
			}
		}

		@Override
		public void onPreviewPlay(String url) {
			Log.d(sTag, "sending PREVIEW PLAY: " + url);
			for (PlayerServiceListener listener : mListeners) {
				listener.onPreviewPlay(url);
			}
		}
		
		@Override
		public void onPreviewStop(String url) {
			Log.d(sTag, "sending PREVIEW STOP: " + url);
			for (PlayerServiceListener listener : mListeners) {
				listener.onPreviewStop(url);
			}
		}

	}
	
	/**
	 * Actions available for the player service.
	 */
	private interface PlayerStateStrategy extends PlayerActions {
		
		public void playPreview(String url);
		public void stopPreview();
		public PlayerServiceMediator.PlayerState getPlayerState();
		public void playSongs(List<Track> tracks, Integer position);
		public int getCurrentPosition();
		public void resume();
		public void pauseForInterrupt();
		public void resumeFromInterrupt();
		/**
		 * @return state of this strategy while playback is interrupted.
		 */
		public PlayerServiceMediator.PlayerState getPlayerStateDuringInterrupt();
		/**
		 * Called when the media player finishes the current track.
		 */
		public void onCompletion();
	}
	
	/**
	 * Base for strategies where nothing is playing; interrupts are ignored.
	 */
	private abstract class BaseNotPlayingStrategy extends BaseNormalPlaybackStrategy {

		@Override
		public void pauseForInterrupt() {
			// do nothing
		}

		@Override
		public void resumeFromInterrupt() {
			// do nothing
		}
		
		@Override
		public PlayerServiceMediator.PlayerState getPlayerStateDuringInterrupt() {
			return getPlayerState();
		}
		
		@Override
		public void onCompletion() {
			// do nothing
		}
	}
	
	/**
	 * Common preview entry point for the normal strategies. Previewing cannot start from
	 * PreviewingStrategy itself, which handles playPreview on its own.
	 */
	private abstract class BaseNormalPlaybackStrategy implements PlayerStateStrategy {
		
		@Override
		public void playPreview(String url) {
			// The current playback is interrupted first. The preview constructor must read
			// mPlayerStateStrategy while it still holds this strategy, so the assignment comes
			// after construction.
			pauseForInterrupt();
			mPlayerStateStrategy = new PreviewingStrategy(url);
			((PreviewingStrategy) mPlayerStateStrategy).startPreview();
		}
		
		@Override
		public void stopPreview() {
			// do nothing
		}
	}
	
	/**
	 * A base implementation for when the media player is prepared and the current playing state is NOT {@link MediaPlayer#isPlaying() playing}.
	 * This is subclassed when a source has been selected and no completed event has been received.
	 */
	private abstract class PreparedButNotPlayingStrategy extends BaseNotPlayingStrategy {

		/**
		 * Resumes the already-prepared source from its current position without reloading it, and
		 * starts a fresh notifier because pause or stop cancelled the previous one.
		 */
		@Override
		public void play() {
			startSeekPositionNotifier();
			mMediaPlayer.start();
			mPlayerStateStrategy = new PlayingStrategy();
			mMasterListener.onMusicPlay();
		}

		@Override
		public void playSong(Track track) {
			updateQueueForPlaySong(track);
			
			if(playTrack(track)){
				mPlayerStateStrategy = new PlayingStrategy();
				mMasterListener.onNewTrack(track);
				mMasterListener.onMusicPlay();
			}			
		}
		
		@Override
		public void playSongs(List<Track> tracks, Integer position) {

			updateQueueForPlaySongs(tracks, position);

			if(playFromQueue()){
				mPlayerStateStrategy = new PlayingStrategy();
				mMasterListener.onNewTrack(getPlayqueue().getCurrentSong());
				mMasterListener.onMusicPlay();
			}

		}

		/**
		 * The player stays prepared, so the paused position is still valid.
		 */
		@Override
		public int getCurrentPosition() {
			return mMediaPlayer.getCurrentPosition();
		}
		
		@Override
		public void pause() {
			// do nothing
		}
		
		/**
		 * The queue advances first. If it throws, no state changes. Otherwise the player is reset
		 * and the strategy becomes Unprepared, so the next play() loads the new current track.
		 */
		@Override
		public void next() {
			try {
				Track t = getPlayqueue().getNextSong();
			
				mPlayerStateStrategy = new UnpreparedStrategy();
				mMediaPlayer.reset();
				mMasterListener.onNewTrack(t);
				
			} catch (NoNextSongException e) {
				mMasterListener.onError(e.getMessage());
			}
		}
		
		/**
		 * Moves the queue back and switches to Unprepared, so the next play() loads that track
		 * from the start.
		 */
		@Override
		public void prev() {
			try {
				Track t = getPlayqueue().getPreviousSong();
			
				mPlayerStateStrategy = new UnpreparedStrategy();
				mMasterListener.onNewTrack(t);
				
			} catch (NoPreviousSongException e) {
				mMasterListener.onError(e.getMessage());
			}
		}
		
		
		/**
		 * Should only be called if a valid source is available and there is nothing playing.
		 * 
		 * @param positionInSec reported in seconds
		 */
		public void setPositionInSong(int positionInSec) {
			// Seconds are converted to milliseconds (90 becomes 90000). The position is broadcast
			// here because no notifier runs while not playing.
			mMediaPlayer.seekTo(positionInSec * 1000);
			mMasterListener.onTrackTimePositionChange(positionInSec);
		}
	}
	
	/**
	 * Initial strategy, used when no source is loaded. Actions that need a loaded track either
	 * load from the queue or do nothing.
	 */
	private class UnpreparedStrategy extends BaseNotPlayingStrategy {
		@Override
		public void play() {
			boolean result = playFromQueue();
			if (result) {
				mPlayerStateStrategy = new PlayingStrategy();
				mMasterListener.onMusicPlay();
			}
		}
		
		@Override
		public void playSong(Track track) {
			updateQueueForPlaySong(track);
			
			if(playTrack(track)){
				mPlayerStateStrategy = new PlayingStrategy();
				mMasterListener.onNewTrack(track);
				mMasterListener.onMusicPlay();
			}
		}
		
		@Override
		public void playSongs(List<Track> tracks, Integer position) {
			updateQueueForPlaySongs(tracks, position);
			
			if(playFromQueue()){
				mPlayerStateStrategy = new PlayingStrategy();
				mMasterListener.onNewTrack(getPlayqueue().getCurrentSong());
				mMasterListener.onMusicPlay();
			}
		}

		/**
		 * Reports 0 without querying the player, because no source is prepared in this state.
		 */
		@Override
		public int getCurrentPosition() {
			return 0;
		}

		@Override
		public void pause() {
			// do nothing
		}

		@Override
		public void resume() {
			// do nothing
		}

		@Override
		public void stop() {
			// do nothing
		}

		/**
		 * Only moves the queue and announces the track. Playback starts on a later play().
		 */
		@Override
		public void next() {
			try {
				Track t = getPlayqueue().getNextSong();			
				mMasterListener.onNewTrack(t);
				
			} catch (NoNextSongException e) {
				mMasterListener.onError(getResources().getString(R.string.error_failed_next));
			}
		}

		@Override
		public void prev() {
			try {
				Track t = getPlayqueue().getPreviousSong();	
				mMasterListener.onNewTrack(t);
			
			} catch (NoPreviousSongException e) {
				mMasterListener.onError(getResources().getString(R.string.error_failed_previous));
			}			
		}
		
		@Override
		public void setPositionInSong(int pos) {
			// Do nothing
		}


		@Override
		public PlayerState getPlayerState() {
			return PlayerState.STOPPED;
		}
	}
	
	/**
	 * Active playback. Interrupts pause the media player without changing strategy, so the
	 * reported state stays PLAYING during a call.
	 */
	private class PlayingStrategy extends BaseNormalPlaybackStrategy {

		/**
		 * First creation starts call monitoring. Later creations only repeat the registration
		 * while no call state has been reported.
		 */
		public PlayingStrategy() {
			super();
			mPhoneStateListener.startListening();
		}
		
		@Override
		public void play() {
    		//do nothing.
		}

		/**
		 * The strategy is kept because playback continues. playTrack pauses and resumes the
		 * notifier around the switch.
		 */
		@Override
		public void playSong(Track track) {
			updateQueueForPlaySong(track);
			
			playTrack(track);

			mMasterListener.onNewTrack(track);
		}
		
		/**
		 * Unlike playSong, the new track is announced only when playback actually starts.
		 */
		@Override
		public void playSongs(List<Track> tracks, Integer position) {
			updateQueueForPlaySongs(tracks, position);

			if(playFromQueue()){
				mMasterListener.onNewTrack(getPlayqueue().getCurrentSong());
			}
		}

		@Override
		public int getCurrentPosition() {
			return mMediaPlayer.getCurrentPosition();
		}
		
		/**
		 * The notifier is cancelled rather than paused. PausedStrategy's play() starts a new one.
		 */
		@Override
		public void pause() {
			mMediaPlayer.pause();
	    	cancelSeekPositionNotifier();
	    	mPlayerStateStrategy = new PausedStrategy();
	    	mMasterListener.onMusicPause();
		}

		@Override
		public void resume() {
			// do nothing
		}

		/**
		 * Rewinding only when playing leaves the position untouched if the player had already
		 * stopped. The strategy becomes Stopped either way.
		 */
		@Override
		public void stop() {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				mMediaPlayer.seekTo(0);
			}
			cancelSeekPositionNotifier();
	    	mPlayerStateStrategy = new StoppedStrategy();
	    	mMasterListener.onMusicStop();
		}

		/**
		 * Wraps _next so that running out of queue becomes an error broadcast instead of an
		 * exception.
		 */
		@Override
		public void next() {
			try{
				_next();
			} catch (NoNextSongException e){
				mMasterListener.onError(getResources().getString(R.string.error_failed_next));
			}
		}

		/**
		 * Moves to the next song and plays it, skipping ahead again when it fails to play.
		 */
		private void _next() {
			// An exception here propagates before the notifier is touched, so next and
			// onCompletion can handle it with nothing half-done.
			Track nexttrack = getPlayqueue().getNextSong();

			pauseSeekPositionNotifier();

			if (playTrack(nexttrack)) {
				resumeSeekPositionNotifier();
				mMasterListener.onNewTrack(nexttrack);
			} else {
				// A track that fails to play is skipped by advancing again. Repeated failures
				// continue until one plays or the queue throws.
				next();
			}
		}

		/**
		 * Two seconds or more into a track, prev restarts it. Before that, it moves to the
		 * previous track.
		 */
		@Override
		public void prev() {
			// Integer division means 2500 ms gives 2 and restarts the track, while 1999 ms gives 1
			// and goes back a track.
			if (mMediaPlayer.getCurrentPosition() / 1000 >= 2) {
				mMediaPlayer.seekTo(0);
				mMasterListener.onTrackTimePositionChange(0);
			} else {
				try {
					Track currtrack = getPlayqueue().getCurrentSong();
					Track prevtrack = getPlayqueue().getPreviousSong();

					// The current song is captured before the queue moves back so it can be
					// compared with the fallback below.
					pauseSeekPositionNotifier();

					if (playTrack(prevtrack)) {
						resumeSeekPositionNotifier();
						mMasterListener.onNewTrack(prevtrack);
					} else {
						// When the previous track fails, the queue is moved forward again. If that
						// lands back on the original track, it is replayed without a new-track
						// event, since listeners already show it.
						Track nextTrack = getPlayqueue().getNextSong();
						if (currtrack.equals(nextTrack)) {
							if (playTrack(currtrack)) {
								resumeSeekPositionNotifier();
							} else {
								next();
							}
						} else {
							if (playTrack(nextTrack)) {
								resumeSeekPositionNotifier();
								mMasterListener.onNewTrack(nextTrack);
							} else {
								next();
							}
						}
					}
				} catch (NoPreviousSongException e) {
					mMasterListener.onError(getResources().getString(R.string.error_failed_previous));
				}
			}
		}
		
		/**
		 * At the end of a track, playback advances. When the queue is exhausted, playback stops,
		 * the queue resets, and the player returns to Unprepared with the queue's current song
		 * announced.
		 */
		@Override
		public void onCompletion() {
			try {
				_next();
			} catch (NoNextSongException e) {
				// stop() installs a StoppedStrategy, which the lines below immediately replace
				// with Unprepared, because the media player is then reset and holds no source.
				stop();
				getPlayqueue().reset();
				mPlayerStateStrategy = new UnpreparedStrategy();
				mMediaPlayer.reset();
				mMasterListener.onNewTrack(getPlayqueue().getCurrentSong());
			}
		}
		
		/**
		 * @param positionInSec reported in seconds
		 */
		public void setPositionInSong(int positionInSec) {
			// No broadcast here. The running notifier reports the new position on its next tick.
			mMediaPlayer.seekTo(positionInSec * 1000);
		}

		@Override
		public PlayerState getPlayerState() {
			return PlayerState.PLAYING;
		}

		/**
		 * The strategy is not replaced, so resumeFromInterrupt on this same object restarts
		 * playback when the call ends.
		 */
		@Override
		public void pauseForInterrupt() {
			Log.d(sTag, "'PlayingStrategy' recieved pauseForInterrupt()");
			mMediaPlayer.pause();
	    	cancelSeekPositionNotifier();
			mMasterListener.onMusicPause();
		}

		/**
		 * Starts a new notifier because pauseForInterrupt cancelled the previous one.
		 */
		@Override
		public void resumeFromInterrupt() {
			Log.d(sTag, "'PlayingStrategy' recieved resumeFromInterrupt()");
			mMediaPlayer.start();
			startSeekPositionNotifier();
			mMasterListener.onMusicPlay();
		}
		
		@Override
		public PlayerServiceMediator.PlayerState getPlayerStateDuringInterrupt() {
			return PlayerState.PAUSED;
		}
	}
	
	/**
	 * Prepared source held at its current position. play() and resume() continue from it.
	 */
	private class PausedStrategy extends PreparedButNotPlayingStrategy {
		@Override
		public void resume() {
			// Delegates to the inherited play(), which restarts the media player and switches to
			// PlayingStrategy.
			play();
		}
		
		/**
		 * Rewinding makes a later play() start the track from the beginning.
		 */
		@Override
		public void stop() {
			mMediaPlayer.seekTo(0);
			mMasterListener.onMusicStop();
	    	mPlayerStateStrategy = new StoppedStrategy();
		}

		@Override
		public PlayerState getPlayerState() {
			return PlayerState.PAUSED;
		}
	}
	
	/**
	 * Prepared source rewound to the start. play() restarts the track from the beginning.
	 */
	private class StoppedStrategy extends PreparedButNotPlayingStrategy {

		@Override
		public void resume() {
			// do nothing
		}

		@Override
		public void stop() {
			// do nothing			
		}

		@Override
		public PlayerState getPlayerState() {
			return PlayerState.STOPPED;
		}
	}

	/**
	 * Plays a preview URL while keeping the normal playback strategy it replaced.
	 */
	private class PreviewingStrategy implements PlayerStateStrategy {

		/**
		 * Separate player, so the main player keeps its source and position while a preview runs.
		 */
		private final MediaPlayer mPreviewMediaPlayer;
		/**
		 * Strategy to restore when the preview ends. Playback requests that need it are forwarded
		 * here.
		 */
		private final BaseNormalPlaybackStrategy mOverrodeStateStrategy;
		/**
		 * Set only once the preview has been prepared and started, so a stop message on error is
		 * sent only if a play message was.
		 */
		private boolean mPlaying = false;
		private String mURL;

		public PreviewingStrategy(String url) {
	        if (!(mPlayerStateStrategy instanceof BaseNormalPlaybackStrategy)) {
				mMasterListener.onPreviewError(mURL, getResources().getString(R.string.error_failed_play));
	        	throw new IllegalStateException("PreviewingStrategy must be invoked from normal playback strategy. Current strategy is: " + mPlayerStateStrategy.getClass().getName());
	        }
	        // Captures the strategy that is still installed, because playPreview assigns this new
	        // strategy only after the constructor returns.
	        mOverrodeStateStrategy = (BaseNormalPlaybackStrategy) mPlayerStateStrategy;
			mPreviewMediaPlayer = new MediaPlayer();
			mURL = url;
		}

		/**
		 * Preparation is asynchronous. The play message and start happen in onPrepared, and errors
		 * or completion end the preview and restore normal playback.
		 */
		private void startPreview() {
			mPhoneStateListener.startListening();	
			Log.d(sTag, "Starting preview: " + mURL);
			try {
				mPreviewMediaPlayer.setDataSource(mURL);
				mPreviewMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() { 
					@Override
					public void onPrepared(MediaPlayer mp) {
						mMasterListener.onPreviewPlay(mURL);
						mPlaying = true;
						mPreviewMediaPlayer.start();
					} 
				});
				// Returning true marks the error as handled, so the completion listener is not
				// called as well.
				mPreviewMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						Log.e(sTag, String.format("Encountered an error previewing: %d, %d", what, extra));
						if (mPlaying)
							mMasterListener.onPreviewStop(mURL);
						handleError();
						return true;
					}
				});
				mPreviewMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						stopPreview();
					}
				});
				// Returns at once. A failure to set the source or start preparing is caught below
				// and handled like a playback error.
				mPreviewMediaPlayer.prepareAsync();
			} catch (Exception e) {
				Log.e(sTag, "Failed to play preview: " + mURL, e);
				handleError();
			}
		}
		
		/**
		 * After the error is reported, the wrapped strategy is restored and resumed, so playback
		 * interrupted for the preview continues.
		 */
		private void handleError() {
			mMasterListener.onPreviewError(mURL, getResources().getString(R.string.error_failed_play));
			stopAndRestoreStateNoMessage();
			mOverrodeStateStrategy.resumeFromInterrupt();
		}

		@Override
		public PlayerState getPlayerState() {
			return mOverrodeStateStrategy.getPlayerState();
		}

		@Override
		public int getCurrentPosition() {
			return mOverrodeStateStrategy.getCurrentPosition();
		}

		@Override
		public void play() {
			// The preview is stopped and the old strategy restored before delegating. Any strategy
			// the delegate installs then sticks instead of being overwritten by the restore.
			stopAndRestoreState();
			mOverrodeStateStrategy.play();
		}

		/**
		 * Restores the replaced strategy before handing the request to it.
		 */
		@Override
		public void playSong(Track track) {
			stopAndRestoreState();
			mOverrodeStateStrategy.playSong(track);
		}

		@Override
		public void playSongs(List<Track> tracks, Integer position) {
			stopAndRestoreState();
			mOverrodeStateStrategy.playSongs(tracks, position);
		}

		/**
		 * Pause, resume, next, prev and seek forward to the wrapped strategy without stopping the
		 * preview first.
		 */
		@Override
		public void pause() {
			mOverrodeStateStrategy.pause();
		}

		@Override
		public void resume() {
			mOverrodeStateStrategy.resume();
		}

		@Override
		public void stop() {
			stopAndRestoreState();
			mOverrodeStateStrategy.stop();
		}

		@Override
		public void next() {
			mOverrodeStateStrategy.next();
		}

		@Override
		public void prev() {
			mOverrodeStateStrategy.prev();
		}

		@Override
		public void setPositionInSong(int positionInSec) {
			mOverrodeStateStrategy.setPositionInSong(positionInSec);
		}

		/**
		 * Restores the wrapped strategy, which was already paused when the preview began, so the
		 * call's end resumes it through the phone listener.
		 */
		@Override
		public void pauseForInterrupt() {
			Log.d(sTag, "'PreviewingStrategy' recieved pauseForInterrupt()");
			stopAndRestoreState();
		}

		/**
		 * Ending the preview here also resumes the wrapped strategy.
		 */
		@Override
		public void resumeFromInterrupt() {
			Log.w(sTag, "'PreviewingStrategy' recieved resumeFromInterrupt()");
			stopPreview();
		}

		@Override
		public PlayerState getPlayerStateDuringInterrupt() {
			return mOverrodeStateStrategy.getPlayerStateDuringInterrupt();
		}

		/**
		 * Reuses the preview player after reset(). A different URL first gets a stop message for
		 * the old one so listeners can clear it.
		 */
		@Override
		public void playPreview(String url) {
			mPreviewMediaPlayer.reset();
			if (!mURL.equals(url)) { 
				mMasterListener.onPreviewStop(mURL);
				mURL = url;
			}
			startPreview();
		}

		@Override
		public void stopPreview() {
			stopAndRestoreState();
			mOverrodeStateStrategy.resumeFromInterrupt();
		}
		
		/**
		 * Listeners hear the stop before the player is released.
		 */
		private void stopAndRestoreState() {
			mMasterListener.onPreviewStop(mURL);
			stopAndRestoreStateNoMessage();
		}
		
		/**
		 * Releasing the preview player frees it for good, and handing mPlayerStateStrategy back
		 * ends this strategy's role.
		 */
		private void stopAndRestoreStateNoMessage() {
			mPreviewMediaPlayer.release();
			mPlayerStateStrategy = mOverrodeStateStrategy;			
		}

		@Override
		public void onCompletion() {
			mOverrodeStateStrategy.onCompletion();
		}
	}
}
