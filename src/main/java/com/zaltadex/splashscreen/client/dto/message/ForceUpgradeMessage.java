/*
 * A message that carries the URL the user is sent to for a forced upgrade. Its equality and
 * hashing extend the base Message's with that URL.
 */
package com.zaltadex.splashscreen.client.dto.message;

import java.net.URL;

public class ForceUpgradeMessage extends Message {
	
	private URL upgradeUrl;
	
	public URL getUpgradeURL() {
		return upgradeUrl;
	}
	
	public void setUpgradeURL( URL upgradeURL ) {
		this.upgradeUrl = upgradeURL;
	}
	
	@Override
	public MessageType getType() {
		return MessageType.FORCE_UPGRADE;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Folds the URL's hash into the parent's with the usual 31 multiplier; a null URL adds 0,
		// so two otherwise equal messages without a URL hash alike.
		result = prime * result
				+ ((upgradeUrl == null) ? 0 : upgradeUrl.hashCode());
		return result;
	}

	@Override
	public boolean equals( Object obj ) {
		boolean result = true;
		// Equal only when the parent's equality holds, both objects are exactly the same class,
		// and the two URLs are both null or equal.
		if ( this == obj )
			result = true;
		else if ( !super.equals( obj ) )
			result = false;
		else if ( getClass() != obj.getClass() )
			result = false;
		else {
			ForceUpgradeMessage other = (ForceUpgradeMessage) obj;
			if ( upgradeUrl == null ) {
				if ( other.upgradeUrl != null )
					result = false;
			} else if ( !upgradeUrl.equals( other.upgradeUrl ) )
				result = false;
		}
		return result;
	}
}
