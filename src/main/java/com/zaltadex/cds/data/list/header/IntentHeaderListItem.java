package com.zaltadex.cds.data.list.header;

import android.content.Context;
import android.content.Intent;

/**
 * A link row that opens another screen when clicked.
 */
public abstract class IntentHeaderListItem extends HeaderListItem {

	public IntentHeaderListItem(HeaderListItemType type, int drawable, String title) {
		super(type, drawable, title);
	}

	/**
	 * @return the intent that opens the linked screen.
	 */
	public abstract Intent getIntent(Context context);
}
