/*
 * Method-less marker interface implemented by every player message type.
 */
package com.zaltadex.android.player.messages;

public interface PlayerMessage
{
}
