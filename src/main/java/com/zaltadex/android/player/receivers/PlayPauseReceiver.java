/*
 * Toggles playback from the notification's play/pause button, using the IS_PLAYING extra that
 * PlayerService stored when it built the notification.
 */
package com.zaltadex.android.player.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltadex.android.player.services.PlayerService;
import com.zaltadex.player.BasePlayerServiceMediator;

/**
 * Receives a notification when the user presses the play/pause button.
 *
 */
public class PlayPauseReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    // A missing extra counts as true, so an intent without it pauses.
    boolean isPlaying = intent.getBooleanExtra(PlayerService.IS_PLAYING, true);
    if (isPlaying) {
      BasePlayerServiceMediator.getInstance(context).pause();
    } else {
      BasePlayerServiceMediator.getInstance(context).play();
    }
  }

}
