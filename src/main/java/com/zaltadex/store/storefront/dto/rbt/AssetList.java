package com.zaltadex.store.storefront.dto.rbt;

import java.io.Serializable;
import java.util.List;

/**
 * A list of ringback assets (purchased songs or the shuffle list) with its total count.
 */
public class AssetList implements Serializable {
	private static final long serialVersionUID = 1L;

	private int count;

	private List<Asset> assets;

	public int getCount() {
		return count;
	}

	public List<Asset> getAssets() {
		return assets;
	}
}
