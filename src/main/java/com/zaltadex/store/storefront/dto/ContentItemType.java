package com.zaltadex.store.storefront.dto;

/**
 * Storefront content item types. The constant names are those of the catalog's
 * ContentItemType, so one converts to the other by valueOf(name()). getTypeString() gives the
 * catalog type string, e.g. RING_TONE is "realtone"; toString() gives it too, so it is also the
 * JSON form.
 */
public enum ContentItemType {
	ALBUM("album"),
	APPLICATION("app"),
	ARTIST("artist"),
	BUNDLE("bundle"),
	GAME("game"),
	PLAYLIST("playlist"),
	RINGBACK_TONE("ringback"),
	RING_TONE("realtone"),
	TRACK("track");

	private final String typeString;

	private ContentItemType(String typeString) {
		this.typeString = typeString;
	}

	public String getTypeString() {
		return typeString;
	}

	@Override
	public String toString() {
		return typeString;
	}
}
