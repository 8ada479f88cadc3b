/*
 * Builds the intent for AlbumDetailActivity. It carries the album id under "album_id" and, under
 * "cache_key", a key that MemoryCacheManager.generateKey builds from the AlbumDTO class name and
 * that id. The id is passed as it was given to the constructor.
 */
package com.zaltadex.cds.data.list.header;

import android.content.Context;
import android.content.Intent;

import com.zaltadex.catalog.client2.dto.content.AlbumDTO;
import com.zaltadex.cds.activities.AlbumDetailActivity;
import com.zaltadex.cds.helpers.MemoryCacheManager;

/**
 * A link row that opens the detail screen of an album.
 */
public class AlbumIntentHeaderListItem extends IntentHeaderListItem {

	private final String mAlbumId;

	public AlbumIntentHeaderListItem(int drawable, String title, String albumId) {
		super(HeaderListItemType.TYPE_ALBUM, drawable, title);
		mAlbumId = albumId;
	}

	@Override
	public Intent getIntent(Context context) {
		Intent intent = new Intent(context, AlbumDetailActivity.class);
		intent.putExtra("album_id", mAlbumId);
		intent.putExtra("cache_key", MemoryCacheManager.generateKey(AlbumDTO.class.getSimpleName(), mAlbumId));
		return intent;
	}
}
