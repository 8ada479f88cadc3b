/*
 * Turns the notification's exit-button broadcast into a stop command on the player mediator
 * obtained from BasePlayerServiceMediator.getInstance for the given context.
 */
package com.zaltadex.android.player.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltadex.player.BasePlayerServiceMediator;
import com.zaltadex.player.PlayerServiceMediator;

/**
 * Receives a notification when the user presses the exit button.
 *
 */
public class ExitReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    PlayerServiceMediator mediator = BasePlayerServiceMediator.getInstance(context);
    mediator.stop();
  }

}
