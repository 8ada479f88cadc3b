/*
 * Base for context-menu commands that act on the player. It keeps the application and the player
 * service mediator it is given at construction and hands them to subclasses, which reach the
 * player through the application.
 */
package com.zaltadex.android.player.contextmenu.commands;

import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.player.PlayerServiceMediator;

public abstract class PlayerCommand extends CommandWithConfirmationDialog {

    private final PlayerServiceMediator mPlayerServiceMediator;
    private final LwmMusicStoreApp mApplication;

    public PlayerCommand(LwmMusicStoreApp application, PlayerServiceMediator playerServiceMediator) {
        mApplication = application;
        mPlayerServiceMediator = playerServiceMediator;
    }

    protected LwmMusicStoreApp getApplication() {
        return mApplication;
    }

    protected PlayerServiceMediator getPlayerServiceMediator() {
        return mPlayerServiceMediator;
    }

    /**
     * Unlike the null checks in PlayerDeletingCommand.isPlaying, this calls straight through
     * getLwmPlayer, so it needs the player to exist.
     */
    protected void startPlayer() {

        mApplication.getLwmPlayer().startPlayerActivity();

    }
}
