/*
 * Runs a catalogue search for the query and item type given in the arguments, in pages of
 * SEARCH_PAGE_SIZE. getList builds the SearchRequest with the offset from the base class and an
 * image width based on the screen. The anonymous listener logs the outcome and passes items, total
 * and offset to the ListUpdateListener. getEmptyMessage chooses the text shown when the search
 * returns no rows.
 */
package com.zaltadex.cds.fragments;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.catalog.client2.SearchRequest;
import com.zaltadex.catalog.client2.dto.SearchResultsDTO;
import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.cds.R;
import com.zaltadex.cds.catalog.CatalogRequestTask;
import com.zaltadex.cds.catalog.CatalogResponseListener;
import com.zaltadex.cds.catalog.support.SimpleCatalogResponseListener;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.helpers.Constants;

/**
 * This fragment is responsible for displaying the list of search results. 
 *
 */
public class SearchListFragment extends AbstractListFragment {

	private static final String sTag = LogHelper
			.getLogTag(SearchListFragment.class);
	private String mSearchQuery;
	private ContentItemType mCatalogItemType;
	private CatalogRequestTask<SearchResultsDTO> mCurrentTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		mSearchQuery = args.getString("search_query");
		String itemTypeString = args.getString("search_item_type");
		mCatalogItemType = ContentItemType.valueOfTypeString(itemTypeString);
		// A null or empty query only posts a message; the search request is still made on resume.
		if (mSearchQuery == null || mSearchQuery.isEmpty()) {
			getAbstractActivity().postErrorMessage(
					getResources().getString(R.string.no_data));
		}

	}

	@Override
	protected void getList(final ListUpdateListener listener, int offset) {

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		// Example: a screen 1080 px wide gives 360, which is capped to 120; a screen 300 px wide
		// gives 100, which is kept.
		int imageSize = metrics.widthPixels / 3;

		if (imageSize > 120) {
			imageSize = 120;
		}

		SearchRequest request = SearchRequest.request().config(Configuration.getCatalogConfig())
				.language(getLanguage())
				.query(mSearchQuery)
				.itemType(mCatalogItemType)
				.max(Constants.SEARCH_PAGE_SIZE)
				.offset(offset)
				.imageWidth(imageSize)
				.build();

		CatalogResponseListener<SearchResultsDTO> catListener = new SimpleCatalogResponseListener<SearchResultsDTO>() {

			@Override
			public void onSuccess(SearchResultsDTO result) {
				Log.i(sTag,
						"Finished search for: " + mSearchQuery + ", "
								+ mCatalogItemType);
				// The response's offset decides where these results go in the list, as in the
				// other list fragments.
				listener.updateList(result.getItems(),
						result.getTotalItemCount(), result.getOffset());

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

		mCurrentTask = new CatalogRequestTask<SearchResultsDTO>(request,
				catListener);
		Log.i(sTag,
				"Executing search for: " + mSearchQuery + ", "
						+ mCatalogItemType);
		runTask(mCurrentTask);

	}

	@Override
	protected String getEmptyMessage() {
		// Album and track searches get their own empty text; every other type falls back to the
		// base class's general message.
		if (mCatalogItemType == ContentItemType.ALBUM) {
			return getResources().getString(R.string.empty_list_message_album);
		} else if (mCatalogItemType == ContentItemType.TRACK) {
			return getResources().getString(R.string.empty_list_message_track);
		} else {
			return super.getEmptyMessage();
		}
	}

}
