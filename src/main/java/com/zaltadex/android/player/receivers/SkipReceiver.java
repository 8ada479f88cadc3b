/*
 * Turns the notification's skip-button broadcast into a next-track command on the player mediator
 * obtained from BasePlayerServiceMediator.getInstance for the given context.
 */
package com.zaltadex.android.player.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltadex.player.BasePlayerServiceMediator;
import com.zaltadex.player.PlayerServiceMediator;

/**
 * Receives a notification when the user presses the skip button.
 *
 */
public class SkipReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    PlayerServiceMediator mediator = BasePlayerServiceMediator.getInstance(context);
    mediator.next();
  }

}
