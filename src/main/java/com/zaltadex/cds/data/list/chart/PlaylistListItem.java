package com.zaltadex.cds.data.list.chart;

import android.content.res.Resources;

import com.zaltadex.catalog.client2.dto.content.PlaylistDTO;
import com.zaltadex.cds.catalog.CatalogUtils;
import com.zaltadex.cds.configuration.Configuration;

import java.math.BigDecimal;

/**
 * A playlist row of a chart: its name, its description and, when it has a retail price, that
 * price as button text. Not a ContentListItem: the chart adapter gives playlist rows their own
 * handling (the row opens the playlist).
 */
public class PlaylistListItem extends GenericListItem {

	public PlaylistListItem(PlaylistDTO item, Resources resources) {
		super(GenericListItemType.TYPE_PLAYLIST, item, true, item.getImageURL(), item.getPlaylistName(),
				item.getDescription(), priceText(CatalogUtils.getRetailPrice(item)));
	}

	private static String priceText(BigDecimal price) {
		return price != null ? Configuration.formatPriceString(price) : "";
	}

	@Override
	public PlaylistDTO getItem() {
		return (PlaylistDTO) super.getItem();
	}
}
