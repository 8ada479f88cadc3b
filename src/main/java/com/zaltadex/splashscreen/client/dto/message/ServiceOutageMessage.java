/*
 * A message subtype with no extra fields that identifies itself as a service outage.
 */
package com.zaltadex.splashscreen.client.dto.message;

public class ServiceOutageMessage extends Message {

	@Override
	public MessageType getType() {
		return MessageType.SERVICE_OUTAGE;
	}
}
