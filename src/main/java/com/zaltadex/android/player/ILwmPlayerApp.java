/*
 * Lets an application object hand out the LwmPlayer it holds.
 */
package com.zaltadex.android.player;

public interface ILwmPlayerApp {

	LwmPlayer getLwmPlayer();
	
}
