/*
 * Lists the items one artist created, filtered to a single content type, in pages from the
 * catalog. init reads the artist id and item type from mExtras and posts an error instead of
 * starting the base list when the id is missing. getList reads both values again from the bundle
 * it is given, requests one page at the given offset, and hands the items, total count and offset
 * to the list listener, or the exception message to its error handler.
 */
package com.zaltadex.cds.activities;

import android.os.Bundle;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.catalog.client2.GetArtistItemsRequest;
import com.zaltadex.catalog.client2.dto.ArtistItemsDTO;
import com.zaltadex.catalog.client2.dto.content.ArtistCreatedContentDTO;
import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.cds.R;
import com.zaltadex.cds.catalog.CatalogRequestTask;
import com.zaltadex.cds.catalog.CatalogResponseListener;
import com.zaltadex.cds.catalog.support.SimpleCatalogResponseListener;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.helpers.Constants;

/**
 * Shows the list of items for the artist
 * 
 * 
 */
public class ArtistItemListActivity extends AbstractListActivity {

	private static String sTag = LogHelper.getLogTag(ArtistItemListActivity.class);

	private Long mArtistId;
	private ContentItemType mItemType;

	@Override
	protected void init() {
		Log.d(sTag, "init() called.");
		locateArtistAndType(mExtras);
		if (mArtistId == null) {
			postErrorMessage(getResources().getString(
					R.string.no_data));
		} else {
			super.init();
		}
	}

	private void locateArtistAndType(Bundle bundle) {
		long artistID = bundle.getLong("artist_id");
		// A missing artist_id reads as 0, so any non-positive id becomes null, for example 0
		// becomes null and 42 stays 42.
		this.mArtistId = (artistID <= 0) ? null : artistID;
		this.mItemType = ContentItemType.valueOfTypeString(bundle.getString("item_type"));
	}

	
	@Override
	protected void getList(final ListUpdateListener listener,
			final Bundle extras, int offset) {
		Log.d(sTag, "getList() called.");
		
		// The values are re-read from the bundle passed to this call, so each page request follows
		// that bundle rather than what init saw.
		locateArtistAndType(extras);
		CatalogResponseListener<ArtistItemsDTO<? extends ArtistCreatedContentDTO>> catListener = new SimpleCatalogResponseListener<ArtistItemsDTO<? extends ArtistCreatedContentDTO>>() {

			@Override
			public void onSuccess(ArtistItemsDTO<? extends ArtistCreatedContentDTO> result) {
				listener.updateList(result.getItems(), result.getTotalItemCount(), result.getOffset());
			}
			
			// The base handler runs first, then the list is told about the failure so it can show
			// the message.
			@Override
			public void onException(Class<?> caller, Exception e) { 
				super.onException(caller, e); 
				listener.handleError(e.getMessage());
			}
		}; 
		 
		GetArtistItemsRequest request = GetArtistItemsRequest.request()
				.config(Configuration.getCatalogConfig())
				.language(getLanguage()).artistID(mArtistId).type(mItemType)
				.offset(offset).max(Constants.PAGE_SIZE).build();

		// The task is kept in mRunningTask so the base list activity can reach it after it starts.
		this.mRunningTask = new CatalogRequestTask<ArtistItemsDTO<? extends ArtistCreatedContentDTO>>(request,catListener);
		this.mRunningTask.execute();
	}

}
