package com.zaltadex.cds.data.list.header;

import android.content.Context;
import android.content.Intent;

import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.cds.activities.RecommendedListActivity;

/**
 * A link row that opens the recommendations for a track, ring tone or ringback tone.
 */
public class RecommendationIntentHeaderListItem extends IntentHeaderListItem {

	private final ContentItemType mContentType;
	private final String mContentId;

	public RecommendationIntentHeaderListItem(int drawable, String title, ContentItemType contentType, String contentId) {
		super(HeaderListItemType.TYPE_RECOMMENDATION, drawable, title);
		mContentType = contentType;
		mContentId = contentId;
	}

	/**
	 * The id goes under the key RecommendedListActivity reads for the content type.
	 */
	@Override
	public Intent getIntent(Context context) {
		Intent intent = new Intent(context, RecommendedListActivity.class);
		intent.putExtra("type", mContentType.getTypeString());
		switch (mContentType) {
			case RING_TONE:
				intent.putExtra("ringtone_key", mContentId);
				break;
			case RINGBACK_TONE:
				intent.putExtra("rbt_key", mContentId);
				break;
			default:
				intent.putExtra("track_id", mContentId);
				break;
		}
		return intent;
	}
}
