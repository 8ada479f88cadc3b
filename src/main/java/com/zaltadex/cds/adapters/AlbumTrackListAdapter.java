/*
 * Renders album track rows for a store list, reusing row views through a ChildHolder kept in each
 * view's tag. getView fills the track number, title, subtitle and explicit marker, plus a preview
 * URL for signed-in users. It then calls setupActionButton, which chooses the visible action from
 * the track's library state: a purchase action from the mode-based strategy, a play button for
 * available tracks, a progress bar with a download watcher for pending tracks, or a redownload
 * button. Items of the progress-bar type become a "more" row. The purchase, watcher and redownload
 * callbacks call notifyDataSetChanged, which logs the caller's stack and redraws so each row is
 * bound again with its current state.
 */
package com.zaltadex.cds.adapters;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.player.activities.PlayerActivity;
import com.zaltadex.catalog.client2.dto.content.TrackDTO;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.data.list.chart.ContentListItem;
import com.zaltadex.cds.data.list.chart.GenericListItem;
import com.zaltadex.cds.helpers.DownloadStatusWatcher;
import com.zaltadex.cds.helpers.Library;
import com.zaltadex.cds.helpers.factories.ApplicationModeBasedStrategyFactory;
import com.zaltadex.cds.helpers.factories.BasicActionButtonProvider;
import com.zaltadex.cds.helpers.factories.IModeBasedStrategy;
import com.zaltadex.cds.listeners.RowClickListener;
import com.zaltadex.cds.views.PreviewButton;
import com.zaltadex.cds.views.TwoClickButton;
import com.zaltadex.database.dto.Track;
import com.zaltadex.store.storefront.client.media.MediaClient;

import java.util.List;

public class AlbumTrackListAdapter extends StoreContentAdapter<GenericListItem> {

    private final String sTag = LogHelper.getLogTag(AlbumTrackListAdapter.class);

    /**
     * Built from the storefront configuration and used only to turn a track ID into a preview URL.
     */
    private final MediaClient mMediaClient;

    /**
     * Watches PENDING tracks and redraws the list when its callback runs.
     */
    private final DownloadStatusWatcher mDownloadStatusWatcher;

    public AlbumTrackListAdapter(LwmMusicStoreApp application, AbstractActivity activity, int childResourceId, int textViewResourceId,
            List<GenericListItem> listOfItems) {
        super(application, activity, childResourceId, textViewResourceId, listOfItems);

        mMediaClient = new MediaClient(Configuration.getStorefrontConfig());
        mDownloadStatusWatcher = new DownloadStatusWatcher(application, activity);
    }

    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChildHolder tagHolder;

        // A new row is inflated and its child views are looked up once; later binds reuse them
        // through the tag.
        if (convertView == null) {
            Log.d(sTag, "No convertView.");

            // Inflate a new view and set up the view holder.
            convertView = getInflater().inflate(getChildResourceId(), parent, false);

            tagHolder = new ChildHolder();
            tagHolder.mPreviewButton = (PreviewButton) convertView.findViewById(R.id.list_item_preview_button);
            tagHolder.mTextView1 = (TextView) convertView.findViewById(R.id.list_item_text1);
            tagHolder.mTextView2 = (TextView) convertView.findViewById(R.id.list_item_text2);
            tagHolder.mExplicitTag = convertView.findViewById(R.id.list_item_explicit_tag);
            // mBuyButton, mInfoButton, mRentalButton, mEditButton, mRedownloadButton and
            // mProgressBar are not declared in ChildHolder, so they come from
            // BasicActionButtonProvider.
            tagHolder.mBuyButton = (TwoClickButton) convertView.findViewById(R.id.list_item_btn);
            tagHolder.mInfoButton = (Button) convertView.findViewById(R.id.list_item_btn_info);
            tagHolder.mRentalButton = (Button) convertView.findViewById(R.id.list_item_btn_rental);
            tagHolder.mEditButton = (ImageButton) convertView.findViewById(R.id.list_item_edit_button);
            tagHolder.mRedownloadButton = (ImageButton) convertView.findViewById(R.id.list_item_redownload_button);
            tagHolder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.list_item_progress);
            tagHolder.mMore = (TextView) convertView.findViewById(R.id.list_more);
            tagHolder.mMoreProgressBar = (ProgressBar) convertView.findViewById(R.id.list_more_progress);

            convertView.setTag(tagHolder);
        } else {
            // A recycled row's holder still has the item it showed last, or null if that was a
            // progress row or it was never bound.
            tagHolder = (ChildHolder) convertView.getTag();

            if (tagHolder.mItem == null) {
                Log.d(sTag, "Converting view, old item is null?!");
            } else {
                Log.d(sTag, String.format("Converting view, old item was: %s.", tagHolder.mItem.mText1));
            }
        }

        GenericListItem item = getItem(position);
        Log.d(sTag, String.format("getView called for: position - %d; item - %s.", position, item.mText1));

        // Progress-bar rows show the "more" indicator instead of track content.
        if (item != null && item.mType != GenericListItem.GenericListItemType.TYPE_PROGRESS_BAR) {
            if (item instanceof ContentListItem && item.getItem() instanceof TrackDTO) {
                final ContentListItem contentListItem = (ContentListItem) item;
                final TrackDTO track = (TrackDTO) item.getItem();

                // For the same item, only the action buttons are rebuilt, because the library
                // state can change between redraws while the texts cannot.
                if (item.equals(tagHolder.mItem)) {
                    Log.d(sTag, "Item is the same, skipping most updates.");

                    setupActionButton(tagHolder, contentListItem, track);
                } else {
                    // Stored so that the next bind of this view can detect the same item and skip
                    // the full refresh.
                    tagHolder.mItem = item;

                    // A recycled view may have shown the "more" row, so those views are hidden
                    // again.
                    tagHolder.mMore.setVisibility(View.GONE);
                    tagHolder.mMoreProgressBar.setVisibility(View.GONE);

                    // Previews are offered only to authenticated users; otherwise the button is
                    // removed from the layout.
                    if (getApplication().isUserAuthenticated()) {
                        tagHolder.mPreviewButton.setVisibility(View.VISIBLE);
                        tagHolder.mPreviewButton.setPreviewURL(mMediaClient.getPreviewURL(track.getID()));
                    } else {
                        tagHolder.mPreviewButton.setVisibility(View.GONE);
                    }

                    // For example, track number 3 with text "Intro" gives "3.  Intro"; a null
                    // number leaves just "Intro".
                    Integer trackNumber = track.getTrackNumber();
                    String trackNumberString = "";
                    if (trackNumber != null) {
                        trackNumberString = trackNumber + ".  ";
                    }
                    tagHolder.mTextView1.setText(trackNumberString + item.mText1);
                    // The second line is shown only when mText2 is non-null and non-empty, and is
                    // GONE otherwise.
                    if (item.mText2 != null && !item.mText2.equals("")) {
                        tagHolder.mTextView2.setVisibility(View.VISIBLE);
                        tagHolder.mTextView2.setText(item.mText2);
                    } else {
                        tagHolder.mTextView2.setVisibility(View.GONE);
                    }
                    // Made visible again because a progress row bound earlier to this view hides
                    // it.
                    tagHolder.mTextView1.setVisibility(View.VISIBLE);

                    boolean explicitFlag = track.getExplicitFlag();
                    if (explicitFlag) {
                        Log.d(sTag, "Explicit.");
                        tagHolder.mExplicitTag.setVisibility(View.VISIBLE);
                    } else {
                        Log.d(sTag, "Not explicit.");
                        tagHolder.mExplicitTag.setVisibility(View.GONE);
                    }

                    setupActionButton(tagHolder, contentListItem, track);

                    // Apply the click listener that is required.  Leave clicks on any play button active.

                    // Edit the root view to exclude items that can have their own click handlers
                    View textContainer = convertView.findViewById(R.id.list_item_text_container);

                    // A new listener is set on every full bind, replacing the previous item's
                    // listener on a recycled view, while the buttons keep their own handlers.
                    textContainer.setOnClickListener(new RowClickListener(item, getApplication(), getActivity()));
                }
            } else {
                // Non-track content leaves the row and its holder as they were.
                Log.w(sTag, "Item found was not a Track: " + item.getItem());
            }
        } else {
            // Clearing mItem keeps the next bind of this view from being treated as the same item.
            tagHolder.mItem = null;
            tagHolder.mTextView1.setVisibility(View.GONE);
            tagHolder.mTextView2.setVisibility(View.GONE);
            tagHolder.mExplicitTag.setVisibility(View.GONE);

            tagHolder.mBuyButton.setVisibility(View.GONE);
            tagHolder.mInfoButton.setVisibility(View.GONE);
            tagHolder.mEditButton.setVisibility(View.GONE);
            tagHolder.mRedownloadButton.setVisibility(View.GONE);
            tagHolder.mRentalButton.setVisibility(View.GONE);
            tagHolder.mPreviewButton.setVisibility(View.GONE);
            tagHolder.mProgressBar.setVisibility(View.GONE);
            tagHolder.mMore.setVisibility(View.VISIBLE);
            tagHolder.mMoreProgressBar.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Sets every action view for one of four library states and throws
     * UnsupportedOperationException for any other. NOT_OWNED leaves the buy, info and rental
     * buttons to the mode-based strategy. The other states set the buy button INVISIBLE, which
     * keeps its space in the row, rather than GONE.
     */
    @SuppressWarnings("static-method")
    protected void setupActionButton(ChildHolder tagHolder, final ContentListItem contentListItem, final TrackDTO track) {
        // Check owned status in the library.
        Library.LibraryState libraryState = getApplication().getLibrary().getLibraryState(track.getID());
        switch (libraryState) {
            case NOT_OWNED:
                Log.d(sTag, "Not in owned.");
                tagHolder.mEditButton.setVisibility(View.GONE);
                tagHolder.mProgressBar.setVisibility(View.GONE);
                tagHolder.mRedownloadButton.setVisibility(View.GONE);
                // The strategy comes from the application mode; once a purchase completes, the
                // redraw binds the row again with its new library state.
                ApplicationModeBasedStrategyFactory.getModeBasedStrategy().prepareActionButton(tagHolder, contentListItem, getActivity(),
                        getApplication(), getDownloadRecord(), new IModeBasedStrategy.PurchaseCompletionListener() {
                    @Override
                    public void onPurchaseComplete() {
                        notifyDataSetChanged();
                    }
                });
                break;
            case AVAILABLE:
                // An available track is owned and local, so only the edit button, which setupOwned
                // makes play the track, stays visible.
                tagHolder.mBuyButton.setVisibility(View.INVISIBLE);
                tagHolder.mInfoButton.setVisibility(View.GONE);
                tagHolder.mProgressBar.setVisibility(View.GONE);
                tagHolder.mRedownloadButton.setVisibility(View.GONE);
                tagHolder.mRentalButton.setVisibility(View.GONE);
                tagHolder.mEditButton.setVisibility(View.VISIBLE);

                setupOwned(tagHolder, track);
                break;
            case PENDING:
                tagHolder.mBuyButton.setVisibility(View.INVISIBLE);
                tagHolder.mInfoButton.setVisibility(View.GONE);
                tagHolder.mEditButton.setVisibility(View.GONE);
                tagHolder.mRedownloadButton.setVisibility(View.GONE);
                tagHolder.mRentalButton.setVisibility(View.GONE);
                tagHolder.mProgressBar.setVisibility(View.VISIBLE);
                // Each bind of a pending row starts the watcher for that track; its callback
                // redraws so the row moves to its next state.
                mDownloadStatusWatcher.startWatcherFor(track, new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
                break;
            case REDOWNLOAD:
                tagHolder.mBuyButton.setVisibility(View.INVISIBLE);
                tagHolder.mInfoButton.setVisibility(View.GONE);
                tagHolder.mEditButton.setVisibility(View.GONE);
                tagHolder.mProgressBar.setVisibility(View.GONE);
                tagHolder.mRentalButton.setVisibility(View.GONE);
                tagHolder.mRedownloadButton.setVisibility(View.VISIBLE);
                tagHolder.mRedownloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The redraw right after the request binds the row again with whatever
                        // library state the redownload leaves.
                        getActivity().startRedownload(track);
                        notifyDataSetChanged();
                    }
                });
                break;
            default:
                throw new UnsupportedOperationException("Status not supported: " + libraryState.name());
        }
    }

    /**
     * The edit button looks up the local copy by source "LWM" and the store track ID, has the
     * player service mediator play it, and then opens PlayerActivity.
     */
    private void setupOwned(ChildHolder tagHolder, final TrackDTO track) {
        tagHolder.mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Track localTrack = getApplication().getMusicDatabaseAdapter().getTrackDAO()
                        .fetchTrackBySourceAndID("LWM", track.getID());
                getActivity().getPlayerServiceMediator().playSong(localTrack);
                getActivity().startActivity(new Intent(getContext(), PlayerActivity.class));
            }
        });
    }

    /************ ChildHolder ************/
    public static class ChildHolder extends BasicActionButtonProvider {
        public PreviewButton mPreviewButton;

        public TextView mTextView1;

        public TextView mTextView2;

        public TextView mMore;

        /**
         * The item last bound to this row, or null for progress rows and new holders; getView
         * compares it with equals to skip full refreshes.
         */
        public GenericListItem mItem;

        public ProgressBar mMoreProgressBar;

        public View mExplicitTag;
    }

    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#notifyDataSetChanged()
     */
    @Override
    public void notifyDataSetChanged() {
        // Logs each frame of the calling stack at debug level, then delegates to the superclass to
        // redraw.
        Log.d(sTag, "notifyDataSetChanged()");
        // The Exception is created only to capture the current stack and is never thrown.
        for (StackTraceElement ste : new Exception().getStackTrace()) {
            Log.d(sTag, "     " + ste.toString());
        }
        super.notifyDataSetChanged();
    }
}
