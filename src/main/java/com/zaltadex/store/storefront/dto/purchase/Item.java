/*
 * Describes a purchased item: its ID, whether it is a track or a ringtone, its caption and track
 * name, its track and volume numbers, and its album and primary artist. Each field is exposed
 * through a getter only.
 */
package com.zaltadex.store.storefront.dto.purchase;

import java.io.Serializable;

/**
 * The item bought in a purchase history record.
 */
public class Item implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum ItemType {
		TRACK,
		RINGTONE
	}

	private String id;

	private ItemType type;

	private String caption;

	private String trackName;

	/**
	 * Track and volume numbers are Integer rather than int, so they may be null; unboxing a null
	 * one into an int throws.
	 */
	private Integer trackNumber;

	private Integer volumeNumber;

	private String albumId;

	private String primaryArtistId;

	private String primaryArtistName;

	public String getId() {
		return id;
	}

	public ItemType getType() {
		return type;
	}

	public String getCaption() {
		return caption;
	}

	public String getTrackName() {
		return trackName;
	}

	public Integer getTrackNumber() {
		return trackNumber;
	}

	public Integer getVolumeNumber() {
		return volumeNumber;
	}

	public String getAlbumId() {
		return albumId;
	}

	public String getPrimaryArtistId() {
		return primaryArtistId;
	}

	public String getPrimaryArtistName() {
		return primaryArtistName;
	}
}
