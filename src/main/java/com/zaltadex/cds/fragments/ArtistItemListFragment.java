/*
 * Lists one artist's items of one type, page by page. onCreate reads artist_id and item_type from
 * the arguments. A missing or non-positive id posts a no-data message but does not stop loading.
 * getList builds a GetArtistItemsRequest for the given offset and PAGE_SIZE and runs it as a
 * CatalogRequestTask. The anonymous response listener passes success, cancel and exception on to
 * the base class's ListUpdateListener.
 */
package com.zaltadex.cds.fragments;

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
 * This fragment is responsible for displaying the list of an artist's albums or tracks. 
 *
 */
public class ArtistItemListFragment extends AbstractListFragment {

	private static String sTag = LogHelper.getLogTag(ArtistItemListFragment.class);
	private CatalogRequestTask<ArtistItemsDTO<? extends ArtistCreatedContentDTO>> mCurrentTask;

	private Long mArtistId;
	private ContentItemType mItemType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		locateArtistAndType(args);
		if (mArtistId == null) {
			getAbstractActivity().postErrorMessage(getResources().getString(R.string.no_data));
		}

	}

	private void locateArtistAndType(Bundle args) {

		// Bundle.getLong gives 0 for a missing key, so a missing id becomes null just like a zero
		// or negative one.
		long artistID = args.getLong("artist_id");
		mArtistId = artistID <= 0 ? null : Long.valueOf(artistID);
		mItemType = ContentItemType.valueOfTypeString(args.getString("item_type"));
	}

	@Override
	protected void getList(final ListUpdateListener listener, int offset) {
		Log.d(sTag, "getList() called.");
		CatalogResponseListener<ArtistItemsDTO<? extends ArtistCreatedContentDTO>> catListener = new SimpleCatalogResponseListener<ArtistItemsDTO<? extends ArtistCreatedContentDTO>>() {

			@Override
			public void onSuccess(ArtistItemsDTO<? extends ArtistCreatedContentDTO> aiDto) {
				// The offset comes from the response, not the request, so rows are placed where
				// the returned page starts.
				listener.updateList(aiDto.getItems(), aiDto.getTotalItemCount(), aiDto.getOffset());

			}

			@Override
			public void onCancelled() {

				super.onCancelled();
				listener.handleCancelled();
			}

			@Override
			public void onException(Class<?> caller, Exception e) {
				super.onException(caller, e);
				listener.handleError(e.getMessage());

			}

		};
		GetArtistItemsRequest request = GetArtistItemsRequest.request()
				.config(Configuration.getCatalogConfig())
				.language(getLanguage())
				.artistID(mArtistId).type(mItemType).offset(offset)
				.max(Constants.PAGE_SIZE).build();

		// Each call replaces the stored task, so only the latest request is referenced.
		mCurrentTask = new CatalogRequestTask<>(request,
				catListener);
		runTask(mCurrentTask);

	}

}
