/*
 * Plays one track through the player service mediator, then opens the player screen.
 */
package com.zaltadex.cds.commands;

import com.zaltadex.android.player.LwmPlayer;
import com.zaltadex.database.dto.Track;
import com.zaltadex.player.PlayerServiceMediator;

public class PlayTrackCommand implements Runnable {

	private final Track song;
	private final LwmPlayer player;
	private final PlayerServiceMediator playerServiceMediator;

	public PlayTrackCommand(Track song, LwmPlayer player, PlayerServiceMediator playerServiceMediator) {
		this.song = song;
		this.player = player;
		this.playerServiceMediator = playerServiceMediator;
	}

	@Override
	public void run() {
		// The song is handed to the mediator before the player activity is opened, so the request
		// is already made when the screen starts.
		playerServiceMediator.playSong(song);
		player.startPlayerActivity();
	}
}
