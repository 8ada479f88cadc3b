/*
 * A message subtype with no fields of its own that reports INFORMATIONAL as its type.
 */
package com.zaltadex.splashscreen.client.dto.message;

public class InformationalMessage extends Message {

	@Override
	public MessageType getType() {
		return MessageType.INFORMATIONAL;
	}
}
