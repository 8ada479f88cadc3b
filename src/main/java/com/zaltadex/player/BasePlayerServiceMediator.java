/*
 * Creates a player mediator by loading a named implementation class through reflection, making an
 * instance with its no-argument constructor, and binding it to the player service with the given
 * context before returning it.
 */
package com.zaltadex.player;

import android.content.Context;

/**
 * BasePlayerServiceMediator will handle instantiating an instance
 * of PlayerServiceMediator, and will then handle binding to the service.
 */
public abstract class BasePlayerServiceMediator implements PlayerServiceMediator {

	public static PlayerServiceMediator getInstance(Context context) {
		
		Class<PlayerServiceMediator> klazz = null;
		try {
			klazz = (Class<PlayerServiceMediator>) Class.forName("com.zaltadex.android.player.helpers.PlayerServiceMediatorImpl");
		} catch ( ClassNotFoundException e ) {
			e.printStackTrace();
		}
		
		PlayerServiceMediator playerServiceMediator = null;
		try {
			playerServiceMediator = klazz.newInstance();
		} catch ( IllegalAccessException e ) {
			e.printStackTrace();
		} catch ( InstantiationException e ) {
			e.printStackTrace();
		}
		
		// Binding happens here, so callers get a mediator that has already been asked to bind.
		playerServiceMediator.bindService( context );
		
		return playerServiceMediator;
	}

}
