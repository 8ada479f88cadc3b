/*
 * Empty marker; on receipt, the handler calls onMusicPlay on each listener.
 */
package com.zaltadex.android.player.messages;

public class PlayMessage implements PlayerMessage
{
}
