/*
 * Shows a list of recommendations for one track, ringtone or ringback tone. setUpExtras reads the
 * "type" extra and picks the id extra that matches that type. getList sends a recommendation
 * request for that type and id, using the configured storefront and recommendation engine. The
 * response goes to the ListUpdateListener that the base class passes in, with items, total count
 * and offset on success or the exception message on failure.
 */
package com.zaltadex.cds.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.catalog.client2.GetRecommendationRequest;
import com.zaltadex.catalog.client2.dto.chart.ChartDTO;
import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.cds.R;
import com.zaltadex.cds.catalog.CatalogRequestTask;
import com.zaltadex.cds.catalog.CatalogResponseListener;
import com.zaltadex.cds.catalog.support.SimpleCatalogResponseListener;
import com.zaltadex.cds.configuration.Configuration;

public class RecommendedListActivity extends AbstractListActivity {

    private static final String sTag = LogHelper.getLogTag(RecommendedListActivity.class);

    /**
     * Both fields are set in setUpExtras and read by getList when it builds the request.
     */
    private ContentItemType mType;
	private String mContentId;

    @Override
    protected Integer getLayout() {
        return R.layout.recommendation;
    }

    @Override
    protected void setUpExtras(final Intent intent) {
        if (intent != null) {
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                final String name = extras.getString("type");
				mType = ContentItemType.getContentItemType(name);
                // Each supported type reads its own key, so a TRACK intent must carry "track_id".
                // Any other type posts a no-data error and leaves mContentId null.
                switch (mType) {
                case TRACK:
                    mContentId = extras.getString("track_id");
                break;
                case RING_TONE:
                    mContentId = extras.getString("ringtone_key");
                break;
                case RINGBACK_TONE:
                    mContentId = extras.getString("rbt_key");
                break;
                default:
                    postErrorMessage(getResources().getString(R.string.no_data));
                }
            }
        }
    }

    @Override
    protected void getList(final ListUpdateListener listener, final Bundle extras, final int offset) {

        final DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (dm.widthPixels / 3 > 120) {
        }

        // The offset is not sent, so each call requests the same recommendation set.
        final GetRecommendationRequest request = GetRecommendationRequest.request()
        		.config(Configuration.getCatalogConfig())
                .storeID(Configuration.getStorefrontID())
				.type(mType)
				.itemId(mContentId)
                .engine(Configuration.getRecoEngine()).build();

        final CatalogResponseListener<ChartDTO> catListener = getChartResponseListener(listener);

        mRunningTask = new CatalogRequestTask<ChartDTO>(request, catListener);
        mRunningTask.execute();
    }

    /**
     * Subclasses can override this to supply a different response listener.
     */
    protected ChartResponseListener getChartResponseListener(final ListUpdateListener listener) {
        return new ChartResponseListener(listener);
    }

    protected class ChartResponseListener extends SimpleCatalogResponseListener<ChartDTO> {
        private final ListUpdateListener mListener;

        protected ChartResponseListener(final ListUpdateListener listener) {
            mListener = listener;
        }

        @Override
        public void onSuccess(final ChartDTO result) {
            // The chart's own offset and total count are passed on, so the list updates from the
            // server's values and not the requested offset.
            mListener.updateList(result.getItems(), result.getTotalItemCount(), result.getOffset());
        }

        @Override
        public void onException(final Class<?> caller, final Exception e) {
            super.onException(caller, e);
            // Failures reach the list as message text only, after the base listener's handling.
            mListener.handleError(e.getMessage());
        }
    }
}
