package com.zaltadex.cds.data.list.header;

import com.zaltadex.catalog.client2.dto.content.ContentDTO;
import com.zaltadex.cds.configuration.Configuration;

import java.math.BigDecimal;

/**
 * The buy row of a detail screen. Its description is the price, in the given currency code or else the configured one; the mode strategy sets its
 * action text and button from the item.
 */
public class BuyHeaderListItem extends HeaderListItem {

	private final ContentDTO mItem;

	public BuyHeaderListItem(int drawable, String title, BigDecimal price, String currency, ContentDTO item) {
		super(HeaderListItemType.TYPE_BUY, drawable, title);
		mItem = item;
		mDescription = (currency == null || currency.length() == 0)
				? Configuration.formatPriceString(price) : Configuration.formatPriceString(price, currency);
	}

	public ContentDTO getItem() {
		return mItem;
	}
}
