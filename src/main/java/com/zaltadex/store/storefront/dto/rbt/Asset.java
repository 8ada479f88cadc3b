package com.zaltadex.store.storefront.dto.rbt;

import java.io.Serializable;

/**
 * A ringback asset, identified by its ID. Subclasses set their {@link AssetType}; GsonFactory
 * reads the subclass from the "type" tag, which is the AssetType constant name.
 */
public class Asset implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum AssetType {
		SONG,
		SYSTEMTONE,
		SHUFFLELIST
	}

	protected long id;

	private AssetType type;

	public Asset() {
	}

	public Asset(AssetType type) {
		this.type = type;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public AssetType getType() {
		return type;
	}

	public void setType(AssetType type) {
		this.type = type;
	}
}
