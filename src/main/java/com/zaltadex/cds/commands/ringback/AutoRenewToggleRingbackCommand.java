/*
 * Turns auto-renew on or off for one ringback song on the storefront. run() rejects an id of -1,
 * then enters the authenticated run, whose credentials arrive at run(Map). run(Map) builds an
 * UpdateSongOptionsRequest and executes it as an AuthenticatedStorefrontRequestTask, forwarding
 * outcomes to an optional completion listener set beforehand.
 */
package com.zaltadex.cds.commands.ringback;

import android.util.Log;
import android.widget.Toast;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.storefront.client.support.BaseStorefrontResponseListener;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.commands.AbstractCommand;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.storefront.AuthenticatedStorefrontRequestTask;
import com.zaltadex.store.storefront.client.rbt.UpdateSongOptionsRequest;
import com.zaltadex.store.storefront.dto.rbt.Song;
import com.zaltadex.store.storefront.dto.rbt.SongOptions;

import java.util.Map;

public class AutoRenewToggleRingbackCommand extends AbstractAuthenticatedRingbackSongCommand {
	
	private static final String sTag = LogHelper.getLogTag(AutoRenewToggleRingbackCommand.class);
	
	private final boolean toggle;
	private AbstractCommand.CancellableCommandCompletionListener mCompletionListener;
	/**
	 * A second copy of the Song, because the request and the title are taken from the full Song
	 * object.
	 */
	private final Song mRingBack;
	
	public AutoRenewToggleRingbackCommand(AbstractActivity activity, Song ringback, boolean toggle) {
		super(activity, ringback);
		this.toggle = toggle;
		mRingBack = ringback;
		
	}

	/**
	 * Returns this so the listener can be set inline, e.g. new AutoRenewToggleRingbackCommand(a,
	 * song, true).setCompletionListener(l).run().
	 */
	public AutoRenewToggleRingbackCommand setCompletionListener(AbstractCommand.CancellableCommandCompletionListener completionListener) {
		mCompletionListener = completionListener;
		return this;
	}

	@Override
	public void run() {
		if(getSongID() == -1){
			throw new IllegalArgumentException("Song ID cannot be -1.");
		}
		super.run();
	}
	
	@Override
	public void run(Map<String, String> userCredentials) {
		// The cast throws ClassCastException if the application context is not an
		// LwmMusicStoreApp.
		LwmMusicStoreApp application = (LwmMusicStoreApp) getActivity().getApplicationContext();
		final String songTitle = mRingBack.getTitle();
		
		SongOptions options = new SongOptions();
		// Only autoRenew is set on the options; with toggle true the request asks to enable it.
		options.setAutoRenew(toggle);
		
		UpdateSongOptionsRequest request = UpdateSongOptionsRequest
				.newRequest()
				.config(Configuration.getStorefrontConfig())
				.song(mRingBack)
				.updatedOptions(options)
				.build();
		
		AuthenticatedStorefrontRequestTask<Song> requestTask 
		 = new AuthenticatedStorefrontRequestTask<Song>(request, application, 
				new BaseStorefrontResponseListener<Song>() {
					public void onSuccess(Song result) {
						Log.d(sTag, "Success setting autorenew for: " + songTitle);
						// The toggle picks the message: true gives the on text, false the off
						// text, each formatted with the song title.
						Toast.makeText(getActivity(), getResources().getString(toggle?R.string.rbt_tone_autorenew_toggle_on:R.string.rbt_tone_autorenew_toggle_off,songTitle), Toast.LENGTH_SHORT).show();	
						if(mCompletionListener != null){
							mCompletionListener.onComplete();
						}
					};
					public void onCancelled() {
						// Each override lets the base listener handle the event first, then
						// notifies the completion listener if one is set.
						super.onCancelled();
						if(mCompletionListener != null){
							mCompletionListener.onCancelled();
						}
					};
					public void onException(Class<?> caller, Exception e) {
						super.onException(caller, e);
						if(mCompletionListener != null){
							mCompletionListener.onError(e);
						}
					};
		});
		requestTask.execute();
	}
}
