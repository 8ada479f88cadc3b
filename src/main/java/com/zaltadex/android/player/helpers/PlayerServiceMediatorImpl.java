/*
 * Turns each player command into an android.os.Message whose what is a PlayerServiceMessage code
 * and whose replyTo is mMessenger, so the service can answer into mHandler. Every message goes
 * through mServiceConnection, which holds it until the binding connects, so bindService is needed
 * before anything is delivered. A register message is sent for each newly added listener, and an
 * unregister message only when the last listener is removed.
 */
package com.zaltadex.android.player.helpers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.player.services.PlayerService;
import com.zaltadex.android.player.services.PlayerService.PlayerServiceMessage;
import com.zaltadex.database.dto.Playlist;
import com.zaltadex.database.dto.Track;
import com.zaltadex.player.BasePlayerServiceMediator;
import com.zaltadex.player.PlayerServiceListener;

import java.util.Collection;

public class PlayerServiceMediatorImpl extends BasePlayerServiceMediator 
{
	
	private static final String sTag = LogHelper.getLogTag(PlayerServiceMediatorImpl.class);
	
	private Context mContext;
	
	/**
	 * Receives the service's replies and holds the listener set that decides when registration
	 * messages are sent.
	 */
	private final PlayerServiceMessageHandler mHandler = new PlayerServiceMessageHandler();
	
	private final Messenger mMessenger = new Messenger(mHandler);
	
	private final MusicServiceConnection mServiceConnection = new MusicServiceConnection();
	
	@Override
	public void bindService(Context context) {
		this.mContext = context;
		
		// The service is started before binding, and the bind uses flags 0 rather than
		// auto-create, so the binding connects only while the started service runs.
		ComponentName name = mContext.startService(new Intent(mContext.getApplicationContext(), PlayerService.class));
		
		if (name != null)
		{
			mContext.getApplicationContext().bindService(
		                new Intent(mContext.getApplicationContext(), PlayerService.class),
		                                mServiceConnection,
		                                0);
	
			// If listeners already exist, the client is registered again for this binding; the
			// message waits in the queue until the connection is made.
			if(mHandler.getCurrentListeners().size() > 0 ) {
				Message msg = Message.obtain(null, PlayerServiceMessage.REGISTER_PLAYER_CLIENT.getIntValue());
				msg.replyTo = mMessenger;
				mServiceConnection.sendMessage(msg);
			}
		}
		else
		{
			Log.e(sTag, "Could not start service.");
		}
	}
	
	@Override
	public void unbindService(Context context) {
		// Sent only while connected, so it is not left queued for a later connection.
		if(mServiceConnection.isConnected()) {
			Message msg = Message.obtain(null, PlayerServiceMessage.UNREGISTER_PLAYER_CLIENT.getIntValue());
			msg.replyTo = mMessenger;
			mServiceConnection.sendMessage(msg);
		}
		
		String fromFqcn = this.toString();
		String toFqcn = context.getClass().getName();
		
		// Log labels only: the part of toString from '@', and the last two segments of the context
		// class name, for example "com.example.ui.MainActivity" gives ".ui.MainActivity".
		fromFqcn = fromFqcn.substring(fromFqcn.lastIndexOf('@'));
		
		int depth = toFqcn.lastIndexOf('.');
		
		toFqcn = toFqcn.substring(toFqcn.lastIndexOf('.', depth - 1));
		
		Log.d(sTag, "unbindService() from: " + fromFqcn + " for " + toFqcn );
		
		this.mContext = context;
		// Unbinds from the application context, the same context that bindService bound with.
		this.mContext.getApplicationContext().unbindService(mServiceConnection);
	}

	@Override
	public synchronized void registerListener(PlayerServiceListener listener) {
		// When addListener reports false, which is logged as an already registered listener, no
		// message is sent.
		if (!mHandler.addListener(listener)) {
			Log.d(sTag, "registerListener() with already registered listener: " + listener.toString());
		}
		else {
			Message msg = Message.obtain(null, PlayerServiceMessage.REGISTER_PLAYER_CLIENT.getIntValue());
			msg.replyTo = mMessenger;
			mServiceConnection.sendMessage(msg);
		}
	}

	@Override
	public synchronized void unregisterListener(PlayerServiceListener listener) {
		if (!mHandler.removeListener(listener)) {
			Log.d(sTag, "unregisterListener() with unregistered listener: " + listener.toString());
		}
		else {
			// The service is told to drop this client only once the last listener is gone.
			if(mHandler.getCurrentListeners().size() == 0) {
				Message msg = Message.obtain(null, PlayerServiceMessage.UNREGISTER_PLAYER_CLIENT.getIntValue());
				msg.replyTo = mMessenger;
				mServiceConnection.sendMessage(msg);
			}
		}
		
	}
	
	@Override
	public void play() {
		Message msg = Message.obtain(null, PlayerServiceMessage.PLAY.getIntValue());
		msg.replyTo = mMessenger;
		mServiceConnection.sendMessage(msg);
	}
	
	@Override
	public void playSong(Track track) {
		// Uses the same PLAY code as play() and differs only by carrying the track in obj.
		Message msg = Message.obtain(null, PlayerServiceMessage.PLAY.getIntValue());
		msg.replyTo = mMessenger;
		msg.obj = track;
		mServiceConnection.sendMessage(msg);
	}
	
	@Override
	public void pause() {
		Message msg = Message.obtain(null, PlayerServiceMessage.PAUSE.getIntValue());
		msg.replyTo = mMessenger;
		mServiceConnection.sendMessage(msg);
	}
	
	@Override
	public void stop() {
		Message msg = Message.obtain(null, PlayerServiceMessage.STOP.getIntValue());
		msg.replyTo = mMessenger;		
		mServiceConnection.sendMessage(msg);
	}
	
	@Override
	public void setShuffle(boolean shuffleOn) {
		Message msg = Message.obtain(null, PlayerServiceMessage.SHUFFLE.getIntValue());
		msg.replyTo = mMessenger;
		// The boolean travels autoboxed in obj.
		msg.obj = shuffleOn;
		mServiceConnection.sendMessage(msg);
	}
	
	@Override
	public void setRepeat(boolean repeatOn) {
		Message msg = Message.obtain(null, PlayerServiceMessage.REPEAT.getIntValue());
		msg.replyTo = mMessenger;
		msg.obj = repeatOn;
		mServiceConnection.sendMessage(msg);
	}

	@Override
	public void next() {
		Message msg = Message.obtain(null, PlayerServiceMessage.NEXT.getIntValue());
		msg.replyTo = mMessenger;
		mServiceConnection.sendMessage(msg);
	}

	@Override
	public void prev() {
		Message msg = Message.obtain(null, PlayerServiceMessage.PREVIOUS.getIntValue());
		msg.replyTo = mMessenger;
		mServiceConnection.sendMessage(msg);
	}
	
	@Override
	public void playPlaylist(Playlist playList) {
		Message msg = Message.obtain(null, PlayerServiceMessage.PLAY_PLAY_LIST.getIntValue());
		msg.replyTo = mMessenger;
		msg.obj = playList;
		// The playlist goes in obj, and its id, narrowed by intValue, goes in arg1.
		msg.arg1 = playList.getId().intValue();
		mServiceConnection.sendMessage(msg);
	}

	@Override
	public void playListAt(Playlist playList, int position) {
		Message msg = Message.obtain(null, PlayerServiceMessage.PLAY_PLAY_LIST_AT.getIntValue());
		msg.replyTo = mMessenger;
		msg.obj = playList;
		msg.arg1 = playList.getId().intValue();
		// arg2 carries the start position within the playlist.
		msg.arg2 = position;
		mServiceConnection.sendMessage(msg);
	}
	
	@Override
	public void playSongs(Collection<Track> songs) {
		Message mess = Message.obtain(null, PlayerServiceMessage.PLAY_SONGS.getIntValue());
		mess.replyTo = mMessenger;
		mess.obj = songs;	
		mServiceConnection.sendMessage(mess);
	}
	

	@Override
	public void playSongsAt(Collection<Track> songs, int index) {
		Message mess = Message.obtain(null, PlayerServiceMessage.PLAY_SONGS_AT.getIntValue());
		mess.replyTo = mMessenger;
		mess.obj = songs;	
		// The start index travels in arg1, with the songs in obj.
		mess.arg1 = index;
		mServiceConnection.sendMessage(mess);
	}

	@Override
	public void setPositionInSong(int pos) {
		// Seeking reuses the PLAYER_POSITION_UPDATED code, with the position in arg1.
		Message msg = Message.obtain(null, PlayerServiceMessage.PLAYER_POSITION_UPDATED.getIntValue());
		msg.replyTo = mMessenger;
		msg.arg1 = pos;
		mServiceConnection.sendMessage(msg);
	}
	
	@Override
	public void playPreview(String uri) {
		Message msg = Message.obtain(null, PlayerServiceMessage.PLAY_PREVIEW.getIntValue());
		msg.replyTo = mMessenger;
		// The preview URI string travels in obj.
		msg.obj = uri;
		mServiceConnection.sendMessage(msg);
	}
	
	@Override
	public void stopPreview() {
		Message msg = Message.obtain(null, PlayerServiceMessage.STOP_PREVIEW.getIntValue());
		msg.replyTo = mMessenger;
		mServiceConnection.sendMessage(msg);
	}
}
