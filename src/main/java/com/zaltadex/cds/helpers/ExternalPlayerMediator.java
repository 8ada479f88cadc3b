/*
 * Implements the player mediator by trying to load a built-in mediator class by reflection when it
 * is built, and otherwise handing tracks to other apps. Listener registration, previews and
 * service binding are forwarded to the loaded mediator when there is one and dropped otherwise.
 * The song and list play calls never use it. Each builds an ACTION_VIEW intent for one local file,
 * with a MIME type guessed from the file extension, and starts it from the activity. The activity
 * is held weakly, so a collected activity makes these calls do nothing. Transport controls,
 * shuffle, repeat, playlists and seeking have empty bodies.
 */
package com.zaltadex.cds.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.database.dto.Playlist;
import com.zaltadex.database.dto.Track;
import com.zaltadex.player.PlayerServiceListener;
import com.zaltadex.player.PlayerServiceMediator;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collection;

public class ExternalPlayerMediator implements PlayerServiceMediator {
	private static final String sTag = LogHelper.getLogTag(ExternalPlayerMediator.class);
	private final WeakReference<Activity> mActivityReference;
	/**
	 * Null when the reflective load failed; each forwarding method checks for that before calling
	 * it.
	 */
	private PlayerServiceMediator mServiceMediator;
	
	public ExternalPlayerMediator(Activity activity) {
		this.mActivityReference = new WeakReference<Activity>(activity);
		// Any failure, such as a missing class, no accessible no-argument constructor or a failed
		// cast, is logged and leaves mServiceMediator null, so the object still works as an
		// external launcher.
		try {
			@SuppressWarnings("unchecked")
			Class<PlayerServiceMediator> clazz = (Class<PlayerServiceMediator>)Class.forName("com.zaltadex.android.player.helpers.PlayerServiceMediatorImpl");
			this.mServiceMediator = (PlayerServiceMediator) clazz.newInstance();
		} catch (Exception e) {
			Log.i(sTag, "Couldn't load player, using external.", e);
		}
	}
	
	@Override
	public void registerListener(PlayerServiceListener l) {
		if(this.mServiceMediator != null) {
			this.mServiceMediator.registerListener(l);
		}
	}

	@Override
	public void unregisterListener(PlayerServiceListener l) {
		if(this.mServiceMediator != null) {
			this.mServiceMediator.unregisterListener(l);
		}
	}

	@Override
	public void play() {
		// Not used on external player
	}

	@Override
	public void playSong(Track t) {
		Activity activity = this.mActivityReference.get();
		if(activity != null) {
			Intent mpintent = new Intent("android.intent.action.MUSIC_PLAYER"); // Intent.ACTION_MUSIC_PLAYER, gone from the SDK
			 
			Intent startIntent = new Intent(android.content.Intent.ACTION_MAIN); 
			startIntent.addCategory(android.content.Intent.CATEGORY_APP_MUSIC);
			File mediaFile = new File(t.getFileLocation());
			startIntent.setData(Uri.fromFile(mediaFile));
			 
			// The intent carries the file URI and the guessed MIME type, so the system can offer
			// apps that open that type; a null type leaves that choice to the URI alone.
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			// The extension is everything after the last dot, so "track.mp3" gives "mp3". A name
			// with no dot yields the whole name. An unknown extension yields a null MIME type.
			String ext = mediaFile.getName().substring(mediaFile.getName().lastIndexOf(".") + 1);
			String type = mime.getMimeTypeFromExtension(ext);
			intent.setDataAndType(Uri.fromFile(mediaFile), type);
			activity.startActivity(intent);
		}
	}

	@Override
	public void pause() {
		// Not used on external player
	}

	@Override
	public void stop() {
		// Not used on external player
	}

	@Override
	public void setShuffle(boolean shuffle) {
		// Not used on external player
	}

	@Override
	public void setRepeat(boolean repeat) {
		// Not used on external player
	}

	@Override
	public void next() {
		// Not used on external player
	}

	@Override
	public void prev() {
		// Not used on external player
	}

	@Override
	public void playPlaylist(Playlist playlist) {
		// Not used on external player
	}

	@Override
	public void playListAt(Playlist playlist, int position) {
		// Not used on external player
	}

	@Override
	public void playSongs(Collection<Track> listTracks) {
		Activity activity = mActivityReference.get();
		if(activity != null) {
			// Only the first track in the collection's iteration order is opened; an empty
			// collection makes the array index throw.
			File mediaFile = new File(((Track)listTracks.toArray()[0]).getFileLocation());
			Intent intent = new Intent();
	        intent.setAction(android.content.Intent.ACTION_VIEW);
	        MimeTypeMap mime = MimeTypeMap.getSingleton();
	       	String ext = mediaFile.getName().substring(mediaFile.getName().lastIndexOf(".") + 1);
	        String type = mime.getMimeTypeFromExtension(ext);
		     intent.setDataAndType(Uri.fromFile(mediaFile), type);
		    activity.startActivity(intent);
		}
	}

	@Override
	public void playSongsAt(Collection<Track> listTracks, int position) {
		Activity activity = mActivityReference.get();
		if(activity != null) {
			Track mediaFiles[] = listTracks.toArray(new Track[0]);
			File mediaFile;
			// A position past the end falls back to the first track, so position 5 with 3 tracks
			// opens mediaFiles[0]; a negative position passes this check and makes the index
			// throw.
			if(position < mediaFiles.length) {
				mediaFile = new File(mediaFiles[position].getFileLocation());
			} else {
				mediaFile = new File(mediaFiles[0].getFileLocation());
			}
			Intent intent = new Intent();
	        intent.setAction(android.content.Intent.ACTION_VIEW);
	        MimeTypeMap mime = MimeTypeMap.getSingleton();
	       	String ext = mediaFile.getName().substring(mediaFile.getName().lastIndexOf(".") + 1);
	        String type = mime.getMimeTypeFromExtension(ext);
		     intent.setDataAndType(Uri.fromFile(mediaFile), type);
		    activity.startActivity(intent);
		}
	}

	@Override
	public void setPositionInSong(int pos) {
		// Not used on external player
	}

	@Override
	public void playPreview(String path) {
		// Previews need the built-in player; without it they are silently ignored, as are
		// stopPreview and the service binding calls below.
		if(this.mServiceMediator != null){
			this.mServiceMediator.playPreview(path);
		}
	}

	@Override
	public void stopPreview() {
		if(this.mServiceMediator != null){
			this.mServiceMediator.stopPreview();
		}
	}

	@Override
	public void bindService(Context c) {
		if(this.mServiceMediator != null){
			this.mServiceMediator.bindService(c);
		}
	}

	@Override
	public void unbindService(Context c) {
		if(this.mServiceMediator != null){
			this.mServiceMediator.unbindService(c);
		}
	}
}
