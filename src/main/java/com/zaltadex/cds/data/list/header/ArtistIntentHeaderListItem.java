/*
 * Builds the intent for ArtistTabActivity, with the artist id under "artist_id".
 */
package com.zaltadex.cds.data.list.header;

import android.content.Context;
import android.content.Intent;

import com.zaltadex.cds.activities.ArtistTabActivity;

/**
 * A link row that opens the screen of an artist.
 */
public class ArtistIntentHeaderListItem extends IntentHeaderListItem {

	/**
	 * A long, so the extra is stored as a long; reading it with getIntExtra would not find it.
	 */
	private final long mArtistId;

	public ArtistIntentHeaderListItem(int drawable, String title, long artistId) {
		super(HeaderListItemType.TYPE_ARTIST, drawable, title);
		mArtistId = artistId;
	}

	@Override
	public Intent getIntent(Context context) {
		Intent intent = new Intent(context, ArtistTabActivity.class);
		intent.putExtra("artist_id", mArtistId);
		return intent;
	}
}
