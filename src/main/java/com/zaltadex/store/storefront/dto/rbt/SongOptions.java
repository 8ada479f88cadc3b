package com.zaltadex.store.storefront.dto.rbt;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Options of a purchased ringback song sent with PUT /ringback/subs/songs/{id}.
 */
public class SongOptions implements Serializable {
	private static final long serialVersionUID = 1L;

	// Same wire name as Song.autoRenew.
	@SerializedName("autoRenew")
	private Boolean autoRenew;

	public void setAutoRenew(boolean autoRenew) {
		this.autoRenew = autoRenew;
	}
}
