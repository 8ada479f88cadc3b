package com.zaltadex.cds.data.list.chart;

import android.content.res.Resources;

import com.zaltadex.catalog.client2.dto.content.PlaylistDTO;
import com.zaltadex.cds.catalog.CatalogUtils;

/**
 * A playlist row of a chart: its name, its description and, when it has a retail price, that
 * price as button text.
 */
public class PlaylistListItem extends ContentListItem {

	private static final long serialVersionUID = 1L;

	public PlaylistListItem(PlaylistDTO item, Resources resources) {
		super(GenericListItemType.TYPE_PLAYLIST, true, item.getImageURL(), item.getPlaylistName(),
				item.getDescription(), CatalogUtils.getRetailPrice(item), item);
	}

	@Override
	public PlaylistDTO getItem() {
		return (PlaylistDTO) super.getItem();
	}
}
