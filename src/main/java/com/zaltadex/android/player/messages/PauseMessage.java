/*
 * Empty marker; on receipt, the handler calls onMusicPause on each listener.
 */
package com.zaltadex.android.player.messages;

public class PauseMessage implements PlayerMessage
{
}
