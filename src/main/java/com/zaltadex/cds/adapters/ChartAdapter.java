/*
 * Binds the rows of a store chart list: getView inflates or reuses a row, caches its child views
 * in a ChildHolder, and fills the row from a GenericListItem according to the item's type. Content
 * items (tracks, albums, ringtones and ringback tones) go to one of four shared ViewHandler
 * instances. A handler's setupView runs when a row gets a new item, and its updateView runs when
 * an equal item is bound again. The handlers read the library state of the content to choose
 * between purchase, redownload, pending and owned controls. They call notifyDataSetChanged when a
 * purchase completes or a pending download's watcher fires, so rows are rebound with the new
 * state; a null or progress-bar item is drawn as the loading "more" row.
 */
package com.zaltadex.cds.adapters;

import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltadex.android.contextmenu.ContextMenu;
import com.zaltadex.android.contextmenu.ContextMenuItem;
import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.player.activities.PlayerActivity;
import com.zaltadex.catalog.client2.dto.SubscriptionDTO;
import com.zaltadex.catalog.client2.dto.bundle.BundleDTO;
import com.zaltadex.catalog.client2.dto.content.AlbumDTO;
import com.zaltadex.catalog.client2.dto.content.ContentDTO;
import com.zaltadex.catalog.client2.dto.content.PlaylistDTO;
import com.zaltadex.catalog.client2.dto.content.PotentiallyExplicitItem;
import com.zaltadex.catalog.client2.dto.content.RingToneDTO;
import com.zaltadex.catalog.client2.dto.content.RingbackDTO;
import com.zaltadex.catalog.client2.dto.content.TrackDTO;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.activities.BundleDetailActivity;
import com.zaltadex.cds.activities.ContactsActivity;
import com.zaltadex.cds.activities.PlaylistDetailActivity;
import com.zaltadex.cds.activities.SubscriptionOptionsActivity;
import com.zaltadex.cds.activities.ringback.MyRingbackTabActivity;
import com.zaltadex.cds.activities.ringtones.RingtonesLibraryTabActivity;
import com.zaltadex.cds.commands.IntentCommand;
import com.zaltadex.cds.commands.ringback.AddToShuffleListCommand;
import com.zaltadex.cds.commands.ringback.SetPlayRuleCommand;
import com.zaltadex.cds.commands.ringtone.SetDefaultRingtoneCommand;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.data.list.chart.BundleGroupListItem;
import com.zaltadex.cds.data.list.chart.ContentListItem;
import com.zaltadex.cds.data.list.chart.GenericListItem;
import com.zaltadex.cds.data.list.chart.PlaylistListItem;
import com.zaltadex.cds.helpers.DownloadStatusWatcher;
import com.zaltadex.cds.helpers.Library;
import com.zaltadex.cds.helpers.factories.ApplicationModeBasedStrategyFactory;
import com.zaltadex.cds.helpers.factories.BasicActionButtonProvider;
import com.zaltadex.cds.helpers.factories.IModeBasedStrategy;
import com.zaltadex.cds.listeners.AlbumArtClickListener;
import com.zaltadex.cds.listeners.RowClickListener;
import com.zaltadex.cds.utils.ClickableItemBackgroundFixer;
import com.zaltadex.cds.views.PreviewButton;
import com.zaltadex.cds.views.TwoClickButton;
import com.zaltadex.database.dto.Album;
import com.zaltadex.database.dto.Ringtone;
import com.zaltadex.database.dto.Track;
import com.zaltadex.store.storefront.dto.user.Subscription;

import java.util.List;

/**
 * An adapter used in the display of the chart lists. Provides some controls logic.
 */
public class ChartAdapter extends StoreContentAdapter<GenericListItem> {
    /**
     * Log tag for every Log.d call in this adapter, including those made from the inner handler
     * classes.
     */
    private static final String sTag = LogHelper.getLogTag(ChartAdapter.class);
    /**
     * One reference object shared by every AlbumArtClickListener this adapter creates, so a click
     * on one row's art can see which image was clicked last on any row.
     */
    private final AlbumArtClickListener.LastImageClickReference mLastImageClickReference
            = new AlbumArtClickListener.LastImageClickReference();
    /**
     * One handler per content type, shared by all rows. A row records the handler that applies in
     * ChildHolder.mViewHandler, so binding the same item again can call updateView without looking
     * at the content type again.
     */
    private final RBTViewHandler mRBTViewHandler = new RBTViewHandler();
    private final TrackViewHandler mTrackViewHandler = new TrackViewHandler();
    private final RingtoneViewHandler mRingtoneViewHandler = new RingtoneViewHandler();
    private final AlbumViewHandler mAlbumViewHandler = new AlbumViewHandler();
    /**
     * Created once in the constructor and applied only to freshly inflated rows; a recycled row
     * has already been through it.
     */
    ClickableItemBackgroundFixer fixer;

    public ChartAdapter(final LwmMusicStoreApp application, final AbstractActivity context,
                        final int childResourceId, final int textViewResourceId, final List<GenericListItem> items) {
        super(application, context, childResourceId, textViewResourceId, items);

        fixer = new ClickableItemBackgroundFixer(context, application);
    }

    /**
     * @param position    The current position.
     * @param convertView The maybe null view that might have been given to us to reuse.
     * @param parent      The group that the view belongs to.
     *
     * @return The requested view.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ChildHolder tagHolder;

        // A row is inflated and its child views are looked up only when the list has none to
        // recycle. Later binds reuse the ChildHolder stored as the view's tag.
        if (convertView == null) {
            Log.d(sTag, "No convertView.");

            // attachToRoot is false because the ListView adds the returned row itself; parent is
            // still passed so the row's layout params are resolved against it.
            convertView = getInflater().inflate(getChildResourceId(), parent, false);

            tagHolder = new ChildHolder();
            tagHolder.mImageViewContainer = convertView.findViewById(R.id.list_item_image_container);
            tagHolder.mImageView = (ImageView) convertView.findViewById(R.id.list_item_image);
            tagHolder.mTextContainer = convertView.findViewById(R.id.list_item_text_container);
            tagHolder.mTextView1 = (TextView) convertView.findViewById(R.id.list_item_text1);
            tagHolder.mTextView2 = (TextView) convertView.findViewById(R.id.list_item_text2);
            tagHolder.mExplicitTag = convertView.findViewById(R.id.list_item_explicit_tag);
            // The button and progress fields are not declared in ChildHolder but inherited from
            // BasicActionButtonProvider, which is why the whole holder can be passed to the mode
            // strategy's prepareActionButton.
            tagHolder.mBuyButton = (TwoClickButton) convertView.findViewById(R.id.list_item_btn);
            tagHolder.mInfoButton = (Button) convertView.findViewById(R.id.list_item_btn_info);
            tagHolder.mRentalButton = (Button) convertView.findViewById(R.id.list_item_btn_rental);
            tagHolder.mEditButton = (ImageButton) convertView.findViewById(R.id.list_item_edit_button);
            tagHolder.mRedownloadButton = (ImageButton) convertView.findViewById(R.id.list_item_redownload_button);
            tagHolder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.list_item_progress);
            tagHolder.mMore = (TextView) convertView.findViewById(R.id.list_more);
            tagHolder.mMoreProgressBar = (ProgressBar) convertView.findViewById(R.id.list_more_progress);

            // The holder lives in the view's tag, so a recycled convertView brings both its view
            // lookups and its last bound item with it.
            convertView.setTag(tagHolder);
            fixer.fixClickableItemBackground(convertView);
        }
        else {
            // The cast holds because every row this adapter inflates gets a ChildHolder tag before
            // it is returned.
            tagHolder = (ChildHolder) convertView.getTag();

            if (tagHolder.mItem == null) {
                Log.d(sTag, "Converting view, old item is null?!");
            }
            else {
                Log.d(sTag, String.format("Converting view, old item was: %s.", tagHolder.mItem.mText1));
            }

            // A recycled row may still carry the previous item's text click listener. It is
            // cleared here and set again only by the content handlers' setupActionButton, so rows
            // of other types end up with no text click action.
            if (tagHolder.mTextContainer != null) {
                tagHolder.mTextContainer.setOnClickListener(null);
            }
        }

        // getItem may yield null; a null item is treated like a progress-bar item below.
        final GenericListItem item = getItem(position);
        Log.d(sTag, String.format("getView called for: position - %d; item - %s.", position,
                item != null ? item.mText1 : null));

        // Real items go through the binding below. A null item or a TYPE_PROGRESS_BAR item falls
        // to the else branch and becomes the loading row.
        if (item != null && (item.mType != GenericListItem.GenericListItemType.TYPE_PROGRESS_BAR)) {
            // When the recycled row already shows an item equal to this one, as judged by
            // GenericListItem.equals, text, image and row click handling are kept. Only the parts
            // that change over time are refreshed: the action buttons, which follow library state,
            // and the preview button's playing state.
            if (item.equals(tagHolder.mItem)) {
                Log.d(sTag, "Item is the same, skipping most updates.");

                // A new RowClickListener is built on each bind because it captures the current
                // item; updateView hands it to the text container.
                final RowClickListener rowClickListener = new RowClickListener(item, getApplication(), getActivity());

                if (tagHolder.mViewHandler != null) {
                    tagHolder.mViewHandler.updateView(convertView, tagHolder, item, rowClickListener);
                }

                updatePreviewButtonForPlayState(tagHolder);
            }
            else {
                // mItem must be set before setupImageVIew runs below, because
                // updatePreviewButtonForPlayState reads the playing flag from tagHolder.mItem.
                tagHolder.mItem = item;
                // The handler and the row click listener are reset so nothing from the row's
                // previous item survives. Only the type branches below set them again.
                tagHolder.mViewHandler = null;
                convertView.setOnClickListener(null);

                // The "more" widgets may still be visible if this view was last used as the
                // loading row.
                tagHolder.mMore.setVisibility(View.GONE);
                tagHolder.mMoreProgressBar.setVisibility(View.GONE);

                if (item.isShowImage()) {
                    setupImageVIew(tagHolder, item);
                }
                else {
                    tagHolder.mImageViewContainer.setVisibility(View.GONE);
                }

                tagHolder.mTextView1.setText(item.mText1);

                // Null and empty second lines are treated alike. With no second line the title is
                // centred vertically, and addRule(verb, 0) removes ALIGN_PARENT_TOP left from an
                // earlier two-line bind. The two-line branch does the reverse, because a recycled
                // view may carry either layout.
                if ((item.mText2 == null) || (item.mText2.equals(""))) {
                    tagHolder.mTextView2.setVisibility(View.GONE);

                    RelativeLayout.LayoutParams params =
                            (RelativeLayout.LayoutParams) tagHolder.mTextView1.getLayoutParams();
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    tagHolder.mTextView1.setLayoutParams(params);
                    tagHolder.mTextView1.invalidate();
                } else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tagHolder.mTextView1
                            .getLayoutParams();

                    params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

                    tagHolder.mTextView1.setLayoutParams(params);

                    tagHolder.mTextView2.setVisibility(View.VISIBLE);
                    tagHolder.mTextView2.setText(item.mText2);
                }

                // The title may have been hidden when this view was last the loading row.
                tagHolder.mTextView1.setVisibility(View.VISIBLE);

                // Built once here and used by the chart branches below and by the content
                // handler's setupView.
                final RowClickListener rowClickListener = new RowClickListener(item, getApplication(), getActivity());
                if (item instanceof ContentListItem) {
                    ContentListItem contentItem = (ContentListItem) item;
                    final ContentDTO contentDTO = contentItem.getItem();

                    // Only these four content types get a handler. Any other type leaves
                    // mViewHandler null, so no action button setup runs for that row.
                    switch (contentDTO.getType()) {
                        case TRACK:
                            tagHolder.mViewHandler = mTrackViewHandler;
                            break;
                        case ALBUM:
                            tagHolder.mViewHandler = mAlbumViewHandler;
                            break;
                        case RING_TONE:
                            tagHolder.mViewHandler = mRingtoneViewHandler;
                            break;
                        case RINGBACK_TONE:
                            tagHolder.mViewHandler = mRBTViewHandler;
                            break;
                    }
                }
                else if (item.mType == GenericListItem.GenericListItemType.BUNDLE_GROUP) {
                    // Bundle groups show an info button in place of the buy button, and the info
                    // button opens the detail screen for the bundle DTO.
                    final BundleGroupListItem bundleItem = (BundleGroupListItem) item;
                    tagHolder.mBuyButton.setVisibility(View.GONE);
                    tagHolder.mInfoButton.setVisibility(View.VISIBLE);
                    tagHolder.mInfoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View clickedView) {
                            getActivity().startActivity(
                                    BundleDetailActivity.createIntent(getContext(), (BundleDTO) bundleItem.getItem()));
                        }
                    });
                }
                else if (item.mType == GenericListItem.GenericListItemType.TYPE_PLAYLIST) {
                    // Playlists hide the buy and info buttons and show the rental button. A tap on
                    // the row opens the playlist detail screen with the playlist ID in the
                    // "playlist_id" extra.
                    final PlaylistListItem playlistItem = (PlaylistListItem) item;
                    tagHolder.mBuyButton.setVisibility(View.GONE);
                    tagHolder.mInfoButton.setVisibility(View.GONE);
                    tagHolder.mRentalButton.setVisibility(View.VISIBLE);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View clickedView) {
                            final Intent i = new Intent(getContext(), PlaylistDetailActivity.class);
                            i.putExtra("playlist_id", ((PlaylistDTO) playlistItem.getItem()).getID());
                            getActivity().startActivity(i);
                        }
                    });

                    // The mode strategy prepares the action button on the holder. No download
                    // record is passed for playlists, and a completed purchase calls
                    // notifyDataSetChanged so the row is rebound.
                    final IModeBasedStrategy modeStrategy =
                            ApplicationModeBasedStrategyFactory.getModeBasedStrategy();
                    modeStrategy.prepareActionButton(
                            tagHolder,
                            ((PlaylistListItem) item).getItem(),
                            getActivity(),
                            getApplication(),
                            null,
                            new IModeBasedStrategy.PurchaseCompletionListener() {
                                @Override
                                public void onPurchaseComplete() {
                                    notifyDataSetChanged();
                                }
                            }
                    );
                }
                else if (item.mType == GenericListItem.GenericListItemType.TYPE_CHART) {
                    Log.d(sTag, "Chart found. " + item.mText1);
                    // Chart and chart-of-charts rows get no action button setup here; a tap on the
                    // whole row goes through RowClickListener.
                    convertView.setOnClickListener(rowClickListener);
                }
                else if (item.mType == GenericListItem.GenericListItemType.TYPE_CHART_OF_CHARTS) {
                    Log.d(sTag, "Chart of charts found. " + item.mText1);
                    convertView.setOnClickListener(rowClickListener);
                }
                else if (item.mType == GenericListItem.GenericListItemType.TYPE_ARTIST) {
                    Log.d(sTag, "Artist found. " + item.mText1);
                    // Artists have no content handler, so every action control and the explicit
                    // tag are hidden here directly. The image is set up even when isShowImage is
                    // false, because setupImageVIew is called in this branch regardless.
                    tagHolder.mViewHandler = null;
                    tagHolder.mBuyButton.setVisibility(View.GONE);
                    tagHolder.mInfoButton.setVisibility(View.GONE);
                    tagHolder.mRentalButton.setVisibility(View.GONE);
                    tagHolder.mEditButton.setVisibility(View.GONE);
                    tagHolder.mExplicitTag.setVisibility(View.GONE);
                    setupImageVIew(tagHolder, item);
                    convertView.setOnClickListener(new RowClickListener(item, getApplication(), getActivity()));
                }

                // Only content items reach this with a handler. setupView sets the explicit tag
                // and the controls that match the content's library state.
                if (tagHolder.mViewHandler != null) {
                    tagHolder.mViewHandler.setupView(convertView, tagHolder, item, rowClickListener);
                }
            }
        }
        else {
            // A null item or a progress-bar item is drawn as the "more" row. Only the loading
            // indicator and the "more" text are shown. Nothing else is rebound, and
            // tagHolder.mItem is cleared so the next item bound to this row is bound in full.
            tagHolder.mItem = null;
            convertView.setOnClickListener(null);
            tagHolder.mImageViewContainer.setVisibility(View.GONE);
            tagHolder.mTextView1.setVisibility(View.GONE);
            tagHolder.mTextView2.setVisibility(View.GONE);
            tagHolder.mExplicitTag.setVisibility(View.GONE);
            tagHolder.mBuyButton.setVisibility(View.GONE);
            tagHolder.mInfoButton.setVisibility(View.GONE);
            tagHolder.mProgressBar.setVisibility(View.GONE);
            tagHolder.mRedownloadButton.setVisibility(View.GONE);

            tagHolder.mMore.setVisibility(View.VISIBLE);
            tagHolder.mMoreProgressBar.setVisibility(View.VISIBLE);
        }

        // The same view is returned whether it was inflated or recycled, and its tag holder now
        // reflects the item at this position.
        return convertView;
    }

    /**
     * Shows the image container and loads the item's image through the app's image downloader,
     * with list_default as placeholder, or sets list_default directly when the item has no image.
     * It then syncs the preview button and attaches a new album art click listener. The caller
     * must have set tagHolder.mItem to this item first.
     */
    protected void setupImageVIew(final ChildHolder tagHolder, final GenericListItem item) {
        tagHolder.mImageViewContainer.setVisibility(View.VISIBLE);
        if (item.hasImage()) {
            getApplication().getImageDownloader().download(
                    item.mImageUrl, tagHolder.mImageView,
                    getActivity().getResources().getDrawable(R.drawable.list_default));
        }
        else {
            tagHolder.mImageView.setImageResource(R.drawable.list_default);
        }

        updatePreviewButtonForPlayState(tagHolder);

        // Each bind creates a new listener for the current item, and all of them share
        // mLastImageClickReference.
        tagHolder.mImageViewContainer.setOnClickListener(new AlbumArtClickListener(
                item, getApplication(), getActivity(), tagHolder.mImageViewContainer, mLastImageClickReference));
    }

    /**
     * Sets the play/stop preview button inside the image container from the bound item's
     * mIsPlaying flag. The button is looked up on each call because ChildHolder does not cache it.
     */
    private void updatePreviewButtonForPlayState(ChildHolder tagHolder) {
        final PreviewButton previewPlayImage =
                (PreviewButton) tagHolder.mImageViewContainer.findViewById(R.id.list_item_image_play_stop_preview);

        previewPlayImage.setPlaying(tagHolder.mItem.mIsPlaying);
    }

    /**
     * A holder to store the different elements of the child view and avoid multiple lookups.
     */
    private class ChildHolder extends BasicActionButtonProvider {
        /**
         * Last item bound to this row. It is null after the row was drawn as the loading row,
         * which forces a full bind the next time an item is shown.
         */
        public GenericListItem mItem;
        String mImgUrl = null;
        public View mImageViewContainer;
        public ImageView mImageView;
        public View mTextContainer;
        public TextView mTextView1;
        public TextView mTextView2;
        public View mExplicitTag;
        public TextView mMore;
        public ProgressBar mMoreProgressBar;
        /**
         * Handler chosen for mItem's content type, or null for items that are not content. The raw
         * type lets one field hold handlers for different content DTOs.
         */
        public ViewHandler mViewHandler;
    }

    /**
     * setupView is called when a row is given a new item, and updateView when an equal item is
     * bound again. Both receive the row listener for the text container.
     */
    private interface ViewHandler<I extends GenericListItem> {
        void setupView(final View view, final ChildHolder tagHolder, final I item,
                       final RowClickListener rowClickListener);

        void updateView(final View view, final ChildHolder tagHolder, final I item,
                        final RowClickListener rowClickListener);
    }

    /**
     * Shared action button logic for content rows. Subclasses supply the DTO cast in
     * getContentItem and the owned-state edit button behaviour in setupOwned.
     */
    private abstract class ContentViewHandler<C extends ContentDTO> implements ViewHandler<ContentListItem> {

        public ContentViewHandler() {
        }
        /**
         * Each of the four handler instances creates its own watcher from the adapter's
         * application and activity when the adapter is constructed.
         */
        private final DownloadStatusWatcher mDownloadStatusWatcher
                = new DownloadStatusWatcher(ChartAdapter.this.getApplication(), ChartAdapter.this.getActivity());

        private Thread mRecordPollingThread;

        protected abstract C getContentItem(final ContentListItem contentListItem);

        @Override
        public void setupView(final View view, final ChildHolder tagHolder, final ContentListItem contentListItem,
                              final RowClickListener rowClickListener) {
            // The explicit tag is set only for content that implements PotentiallyExplicitItem;
            // for other content it keeps whatever visibility the row already had.
            if (contentListItem.getItem() instanceof PotentiallyExplicitItem) {
                Log.d(sTag, "Found item that is potentially explicit.");
                PotentiallyExplicitItem chartItem = (PotentiallyExplicitItem) contentListItem.getItem();
                if (chartItem.getExplicitFlag()) {
                    Log.d(sTag, "Explicit.");
                    tagHolder.mExplicitTag.setVisibility(View.VISIBLE);
                } else {
                    Log.d(sTag, "Not explicit.");
                    tagHolder.mExplicitTag.setVisibility(View.GONE);
                }
            } else {
                Log.d(sTag, "Item is not potentially explicit.");
            }

            final C content = getContentItem(contentListItem);

            setupActionButton(tagHolder, contentListItem, rowClickListener, content);
        }

        @Override
        public void updateView(final View view, final ChildHolder tagHolder, final ContentListItem contentListItem,
                               final RowClickListener rowClickListener) {

            // Rebinding the same item repeats only the action button step, because the library
            // state may have changed since the last bind.
            final C content = getContentItem(contentListItem);

            setupActionButton(tagHolder, contentListItem, rowClickListener, content);
        }

        protected void setupActionButton(final ChildHolder tagHolder, final ContentListItem contentListItem,
                                         final RowClickListener rowClickListener, final C contentDTO) {
            // The library state for this content ID decides which controls are shown: the
            // strategy's purchase controls, the redownload button, the edit button or the progress
            // bar.
            final Library.LibraryState libraryState = getApplication().getLibrary().getLibraryState(contentDTO.getID());

            switch (libraryState) {
                // Not owned: the mode strategy sets up the purchase controls on the holder. It
                // receives the adapter's download record and a listener that rebinds the list once
                // a purchase completes.
                case NOT_OWNED:
                    Log.d(sTag, "Not in owned.");

                    tagHolder.mEditButton.setVisibility(View.GONE);
                    tagHolder.mProgressBar.setVisibility(View.GONE);
                    tagHolder.mRedownloadButton.setVisibility(View.GONE);

                    // Get the mode strategy to prepare this action button.
                    final IModeBasedStrategy modeStrategy =
                            ApplicationModeBasedStrategyFactory.getModeBasedStrategy();
                    modeStrategy.prepareActionButton(
                            tagHolder,
                            contentListItem,
                            ChartAdapter.this.getActivity(),
                            ChartAdapter.this.getApplication(),
                            ChartAdapter.this.getDownloadRecord(),
                            getPurchaseCompletionListener(tagHolder, contentListItem, rowClickListener, contentDTO)
                    );

                    tagHolder.mTextContainer.setOnClickListener(rowClickListener);
                    break;

                // Redownload: every other control is hidden and only the redownload button is
                // shown.
                case REDOWNLOAD:
                    tagHolder.mBuyButton.setVisibility(View.GONE);
                    tagHolder.mInfoButton.setVisibility(View.GONE);
                    tagHolder.mEditButton.setVisibility(View.GONE);
                    tagHolder.mProgressBar.setVisibility(View.GONE);
                    tagHolder.mRentalButton.setVisibility(View.GONE);

                    tagHolder.mRedownloadButton.setVisibility(View.VISIBLE);
                    tagHolder.mRedownloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View buttonView) {
                            // After the redownload is started the same method runs again, so the
                            // row is redrawn from the library state as it stands after the
                            // request.
                            getActivity().startRedownload(contentDTO);
                            setupActionButton(tagHolder, contentListItem, rowClickListener, contentDTO);
                        }
                    });
                    tagHolder.mTextContainer.setOnClickListener(rowClickListener);
                    break;

                // Owned and available: the edit button is shown, and each subclass decides in
                // setupOwned what it does.
                case AVAILABLE:
                    tagHolder.mBuyButton.setVisibility(View.GONE);
                    tagHolder.mInfoButton.setVisibility(View.GONE);
                    tagHolder.mProgressBar.setVisibility(View.GONE);
                    tagHolder.mRedownloadButton.setVisibility(View.GONE);
                    tagHolder.mRentalButton.setVisibility(View.GONE);

                    tagHolder.mEditButton.setVisibility(View.VISIBLE);
                    setupOwned(tagHolder, contentDTO);

                    tagHolder.mTextContainer.setOnClickListener(rowClickListener);
                    break;

                // Pending: a progress bar is shown and the watcher is started for this content.
                // Its callback calls notifyDataSetChanged, so the row is rebound and the library
                // state is read again.
                case PENDING:
                    tagHolder.mBuyButton.setVisibility(View.GONE);
                    tagHolder.mInfoButton.setVisibility(View.GONE);
                    tagHolder.mEditButton.setVisibility(View.GONE);
                    tagHolder.mRedownloadButton.setVisibility(View.GONE);
                    tagHolder.mRentalButton.setVisibility(View.GONE);

                    tagHolder.mProgressBar.setVisibility(View.VISIBLE);
                    mDownloadStatusWatcher.startWatcherFor(contentDTO, new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                    tagHolder.mTextContainer.setOnClickListener(rowClickListener);
                    break;

                // Any other library state is unsupported and throws while the row is being bound.
                default:
                    throw new UnsupportedOperationException("Status not supported: " + libraryState.name());
            }
        }

        /**
         * The default listener only rebinds the list, and none of the handlers in this adapter
         * override it.
         */
        protected IModeBasedStrategy.PurchaseCompletionListener getPurchaseCompletionListener(
                final ChildHolder tagHolder,
                final ContentListItem contentListItem,
                final RowClickListener rowClickListener,
                final C contentDTO) {
            return new IModeBasedStrategy.PurchaseCompletionListener() {
                public void onPurchaseComplete() {
                    notifyDataSetChanged();
                }
            };
        }

        /**
         * Called only in the AVAILABLE state, after the edit button has been made visible.
         */
        protected abstract void setupOwned(final ChildHolder tagHolder, final C contentDTO);
    }

    /**
     * Ringback tones may show a subscription info button in place of any library-state controls.
     */
    private class RBTViewHandler extends ContentViewHandler<RingbackDTO> {

        @Override
        protected RingbackDTO getContentItem(ContentListItem contentListItem) {
            return (RingbackDTO) contentListItem.getItem();
        }

        @Override
        protected void setupActionButton(
                final ChildHolder tagHolder,
                final ContentListItem contentListItem,
                final RowClickListener rowClickListener,
                final RingbackDTO contentDTO) {
            // When the configuration asks for info instead of price and the subscription checker,
            // via isSubscribedNoNetwork, reports no ringback subscription, the library state is
            // not read at all. The info button then opens the ringback subscription options.
            // Otherwise the shared logic runs.
            if (Configuration.isDisplayInfoInsteadOfPriceForRBT() &&
                    !getApplication().getSubscriptionChecker()
                            .isSubscribedNoNetwork(Subscription.SubscriptionType.RINGBACK)) {
                tagHolder.mInfoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View clickedView) {
                        getActivity()
                                .startActivity(
                                        SubscriptionOptionsActivity.createIntent(
                                                getContext(),
                                                SubscriptionDTO.SubscriptionType.RINGBACK));
                    }
                });
                tagHolder.mBuyButton.setVisibility(View.GONE);
                tagHolder.mInfoButton.setVisibility(View.VISIBLE);

                tagHolder.mTextContainer.setOnClickListener(rowClickListener);
            } else {
                super.setupActionButton(tagHolder, contentListItem, rowClickListener, contentDTO);
            }
        }

        @Override
        protected void setupOwned(final ChildHolder tagHolder, final RingbackDTO ringback) {
            // The menu and its commands are built at bind time around the current ringback. It has
            // five entries: two SetPlayRuleCommands using the default and after-hours schedules
            // from Configuration, an AddToShuffleListCommand, and two IntentCommands that open the
            // contacts screen for this ringback and the ringback overview.
            final ContextMenu menu = ContextMenu.newInstanceContextMenu(ringback.getItemName());
            final Resources resources = getContext().getResources();

            menu.addItem(new ContextMenuItem(resources,
                    R.string.rbt_popup_set_default,
                    new SetPlayRuleCommand(getActivity(),
                            Configuration.getRingBackDefaultRuleSchedule(),
                            ringback)));

            menu.addItem(new ContextMenuItem(resources,
                    R.string.rbt_popup_set_after_hours,
                    new SetPlayRuleCommand(getActivity(),
                            Configuration.getRingBackAfterHoursSchedule(),
                            ringback)));

            menu.addItem(new ContextMenuItem(resources,
                    R.string.rbt_popup_add_to_shuffle,
                    new AddToShuffleListCommand(getActivity(), ringback)));

            menu.addItem(new ContextMenuItem(resources,
                    R.string.rbt_popup_add_to_caller,
                    new IntentCommand(getActivity(), ContactsActivity.newIntent(getActivity(), ringback))));

            menu.addItem(new ContextMenuItem(resources,
                    R.string.rbt_popup_overview,
                    new IntentCommand(getActivity(), MyRingbackTabActivity.class)));

            tagHolder.mEditButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Shown through the activity's support fragment manager under the tag "menu".
                    menu.show(getActivity().getSupportFragmentManager(), "menu");
                }
            });
        }
    }

    /**
     * Albums use the music overlay icon on the edit button, and when owned the button plays the
     * album.
     */
    private class AlbumViewHandler extends ContentViewHandler<AlbumDTO> {

        @Override
        protected AlbumDTO getContentItem(ContentListItem contentListItem) {
            return (AlbumDTO) contentListItem.getItem();
        }

        @Override
        public void setupView(final View view, final ChildHolder tagHolder, final ContentListItem contentListItem,
                              final RowClickListener rowClickListener) {
            super.setupView(view, tagHolder, contentListItem, rowClickListener);
            // Set after the shared setup on each new bind of an album row.
            tagHolder.mEditButton.setImageResource(R.drawable.preview_overlay_music_button);
        }

        @Override
        protected void setupOwned(final ChildHolder tagHolder, final AlbumDTO album) {
            tagHolder.mEditButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // At click time the catalog album ID is matched to a local album by source ID.
                    // When no local album exists, the click does nothing.
                    final Album localAlbum = getApplication().getMusicDatabaseAdapter().getAlbumDAO()
                            .getAlbumBySourceId(album.getID());
                    if (localAlbum == null) {
                        return;
                    }
                    // Hands all the local album's tracks to the player service, then opens the
                    // player screen.
                    getActivity().getPlayerServiceMediator().playSongs(localAlbum.getTracks());

                    getActivity().startActivity(new Intent(getContext(), PlayerActivity.class));
                }
            });


        }
    }

    /**
     * Tracks use the same icon as albums, and when owned the edit button plays the single local
     * copy.
     */
    private class TrackViewHandler extends ContentViewHandler<TrackDTO> {

        @Override
        protected TrackDTO getContentItem(ContentListItem contentListItem) {
            return (TrackDTO) contentListItem.getItem();
        }

        @Override
        public void setupView(final View view, final ChildHolder tagHolder, final ContentListItem contentListItem,
                              final RowClickListener rowClickListener) {
            super.setupView(view, tagHolder, contentListItem, rowClickListener);
            tagHolder.mEditButton.setImageResource(R.drawable.preview_overlay_music_button);
        }

        @Override
        protected void setupOwned(final ChildHolder tagHolder, final TrackDTO track) {
            tagHolder.mEditButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The local track is looked up at click time by the fixed source "LWM" and the
                    // catalog track ID.
                    final Track localTrack = getApplication().getMusicDatabaseAdapter().getTrackDAO()
                            .fetchTrackBySourceAndID("LWM", track.getID());
                    getActivity().getPlayerServiceMediator().playSong(localTrack);

                    getActivity().startActivity(new Intent(getContext(), PlayerActivity.class));
                }
            });
        }
    }

    /**
     * Ringtones keep the edit button's existing icon and open a two-entry menu from it.
     */
    private class RingtoneViewHandler extends ContentViewHandler<RingToneDTO> {


        @Override
        protected RingToneDTO getContentItem(ContentListItem contentListItem) {
            return (RingToneDTO) contentListItem.getItem();
        }

        @Override
        protected void setupOwned(final ChildHolder tagHolder, final RingToneDTO ringtone) {
            // Unlike the track and album handlers, this handler fetches the local ringtone when
            // the row is bound, not when it is clicked, and the set-default command keeps that
            // object.
            final Ringtone localTone = getApplication().getMusicDatabaseAdapter().getRingtoneDAO()
                    .fetchRingtoneBySourceAndID("LWM", ringtone.getID());

            final ContextMenu menu = ContextMenu.newInstanceContextMenu(ringtone.getItemName());
            final Resources resources = getContext().getResources();

            menu.addItem(new ContextMenuItem(resources,
                    R.string.menu_ringtone_set_default,
                    new SetDefaultRingtoneCommand(getActivity(), localTone)));

            menu.addItem(new ContextMenuItem(resources,
                    R.string.menu_ringtone_overview,
                    new IntentCommand(getActivity(), RingtonesLibraryTabActivity.class)));

            tagHolder.mEditButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    menu.show(getActivity().getSupportFragmentManager(), "menu");
                }
            });
        }
    }
}
