/*
 * The kinds of splash-screen message a Message subclass reports through its type getter.
 */
package com.zaltadex.splashscreen.client.dto.message;

public enum MessageType {
	FORCE_UPGRADE,
	INFORMATIONAL,
	SERVICE_OUTAGE
}
