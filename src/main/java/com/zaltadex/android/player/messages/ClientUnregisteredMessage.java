/*
 * Empty marker; on receipt, the handler queues all current listeners for the next registration
 * state.
 */
package com.zaltadex.android.player.messages;

public class ClientUnregisteredMessage implements PlayerMessage
{
}
