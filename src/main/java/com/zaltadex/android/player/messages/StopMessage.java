/*
 * Empty marker; on receipt, the handler calls onMusicStop on each listener.
 */
package com.zaltadex.android.player.messages;

public class StopMessage implements PlayerMessage
{
}
