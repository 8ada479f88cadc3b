/*
 * Shows one catalog playlist with its track list, cover art and a buy, download or play area.
 * setUpExtras picks the playlist id, and setUpData sends a catalog request for up to 100 items.
 * Only the success callback runs the base setUpData, and init and getList read mPlaylistDto
 * without a null check, so they rely on it being set first. setupActionUI chooses among three
 * states: in the library with a pending download, in the library and ready to play, or not in the
 * library and offered for purchase. It runs again on resume, on record updates and after a
 * purchase, and a background poller switches the page to the play state when a download finishes.
 */
package com.zaltadex.cds.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.player.activities.PlayerActivity;
import com.zaltadex.catalog.client2.GetPlaylistRequest;
import com.zaltadex.catalog.client2.dto.content.ContentDTO;
import com.zaltadex.catalog.client2.dto.content.PlaylistDTO;
import com.zaltadex.catalog.client2.dto.content.TrackDTO;
import com.zaltadex.cds.R;
import com.zaltadex.cds.adapters.ChartAdapter;
import com.zaltadex.cds.adapters.HeaderListAdapter;
import com.zaltadex.cds.adapters.StoreContentAdapter;
import com.zaltadex.cds.catalog.CatalogRequestTask;
import com.zaltadex.cds.catalog.CatalogResponseListener;
import com.zaltadex.cds.catalog.CatalogUtils;
import com.zaltadex.cds.catalog.support.SimpleCatalogResponseListener;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.data.DownloadRecord;
import com.zaltadex.cds.data.GenericGroupItem;
import com.zaltadex.cds.data.list.chart.ContentListItem;
import com.zaltadex.cds.data.list.chart.GenericListItem;
import com.zaltadex.cds.data.list.header.BuyHeaderListItem;
import com.zaltadex.cds.data.list.header.HeaderListItem;
import com.zaltadex.cds.data.list.header.IntentHeaderListItem;
import com.zaltadex.cds.exception.UnknownRecordIDException;
import com.zaltadex.cds.helpers.factories.ApplicationModeBasedStrategyFactory;
import com.zaltadex.cds.helpers.factories.IModeBasedStrategy;
import com.zaltadex.cds.views.TwoClickButton;
import com.zaltadex.database.dto.Playlist;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Header list clicks open links through onItemClick, while the View click handler only logs.
 */
public class PlaylistDetailActivity extends AbstractListActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    private static final String sTag = LogHelper.getLogTag(PlaylistDetailActivity.class);

    TextView mArtistName;
    TextView mPlaylistName;
    ImageView mPlaylistImage;
    LinearLayout mArtistTitle;
    RelativeLayout mBuyPlaylist;
    private TextView mBuyPlaylistText;
    private TwoClickButton mBuyPlaylistButton;
    private Button mRentalButton;

    private ImageButton mPlayButton;
    private ProgressBar mProgressBar;

    /**
     * Recreated empty by setUpData and handed to the header adapter in init; onItemClick indexes
     * it directly by list position.
     */
    protected List<HeaderListItem> mHeaderLinksList;
    protected ListView mHeaderListView;
    /**
     * Null until the catalog request succeeds, which is why onResume and updateRecord check it
     * before calling setupActionUI.
     */
    PlaylistDTO mPlaylistDto;
    HeaderListItem artistLink;
    private String mPlaylistId;
    /**
     * Built in setUpViews and passed to the mode-based strategy, which shows, hides and wires
     * these buttons; the play button fills the edit-button role.
     */
    private IModeBasedStrategy.ActionButtonProvider mActionButtonProvider;
    private BuyHeaderListItem buyLink;

    public GenericGroupItem[] playlistPageGroups;
    /**
     * At most one poller at a time: isDownloadPending starts it only when this field is null,
     * onStop cancels it, and the poller clears the field when it ends.
     */
    private MyRecordPollingThread mRecordPollingThread;

    @Override
    protected Integer getLayout() {
        return R.layout.playlist_page;
    }

    @Override
    protected void setUpExtras(final Intent intent) {
        // A "banner_id" extra takes priority over "playlist_id"; with both present, the banner id
        // is used. If extras exist but have neither key, mPlaylistId stays null and setUpData
        // falls back to the cached DTO or shows an error.
        Log.d(sTag, "Setup extras called.");
        if (intent != null) {
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                final String bannerPlaylistId = extras.getString("banner_id");
                if (bannerPlaylistId != null) {
                    mPlaylistId = bannerPlaylistId;
                }
                else {
                    mPlaylistId = extras.getString("playlist_id");
                    extras.getString("cache_key");
                }
                Log.d(sTag, "Playlist = " +  mPlaylistId);
            }
            else {
                Log.w(sTag, "no extras passed");
            }
        }
    }

    @Override
    protected void setUpViews() {
        super.setUpViews();
        mPlaylistImage = (ImageView) findViewById(R.id.playlist_image);
        mArtistName = (TextView) findViewById(R.id.artist_name);
        mPlaylistName = (TextView) findViewById(R.id.playlist_name);
        mBuyPlaylist = (RelativeLayout) findViewById(R.id.buy_playlist_parent);
        // The buy area starts hidden, and only setupActionUI makes it visible.
        mBuyPlaylist.setVisibility(View.GONE);
        mRentalButton = (Button) findViewById(R.id.rental_button);
        mRentalButton.setVisibility(View.GONE);
        mBuyPlaylistText = (TextView) findViewById(R.id.buy_playlist_text);
        mBuyPlaylistButton = (TwoClickButton) findViewById(R.id.buy_playlist_button);
        mPlayButton = (ImageButton) findViewById(R.id.play_button);
        mProgressBar = (ProgressBar) findViewById(R.id.item_progress);
        mHeaderListView = (ListView) findViewById(R.id.header_list);
        // Taps on the header rows go to onItemClick.
        mHeaderListView.setOnItemClickListener(this);

        mActionButtonProvider = new IModeBasedStrategy.ActionButtonProvider() {
            @Override
            public Button getRentalButton() {
                return mRentalButton;
            }
            
            // The strategy receives null for the info and redownload buttons because this page has
            // neither.
            @Override
            public Button getInfoButton() {
                //playlist does not have info button
                return null;
            }
            
            @Override
            public ImageButton getEditButton() {
                return mPlayButton;
            }

            @Override
            public TwoClickButton getBuyButton() {
                return mBuyPlaylistButton;
            }

            @Override
            public ProgressBar getProgressBar() {
                return mProgressBar;
            }

            @Override
            public ImageButton getRedownloadButton() {
                // there is no redownload button in the playlist page
                return null;
            }

        };

    }

    @Override
    protected void setUpData() {
        final CatalogResponseListener<PlaylistDTO> catListener = new SimpleCatalogResponseListener<PlaylistDTO>() {
            @Override
            public void onSuccess(final PlaylistDTO result) {
                Log.i(sTag, "Playlist retrieved.");
                mPlaylistDto = result;
                // The base setup is deferred until the DTO arrives because init and getList
                // dereference mPlaylistDto.
                PlaylistDetailActivity.super.setUpData();
            }

            @Override
            public void onException(Class<?> caller, Exception e) {
                super.onException(caller, e);
                // No playlist could be had for the id: the same error as without one.
                postErrorMessage(getResources().getString(R.string.no_data));
            }
        };

        GetPlaylistRequest request = null;
        // An id from the intent wins; otherwise the id of an already loaded DTO is requested
        // again; with neither, an error is posted and no task runs.
        if (mPlaylistId != null) {
            request = GetPlaylistRequest.request().config(Configuration.getCatalogConfig())
                    .language(getLanguage()).itemID(mPlaylistId).max(100).build();
        }
        else if (mPlaylistDto != null) {
            // Use cached value
            request = GetPlaylistRequest.request().config(Configuration.getCatalogConfig())
                    .language(getLanguage()).itemID(mPlaylistDto.getID()).max(100).build();
        }
        else {
            postErrorMessage(getResources().getString(R.string.no_data));
        }

        if (request != null) {
            Log.i(sTag, "Requesting Playlist");
            mRunningTask = new CatalogRequestTask<PlaylistDTO>(request, catListener);
            mRunningTask.execute();
        }
        else {
            Log.w(sTag, "Not enough data to load playlist");
        }

        // Recreated empty on every setUpData call.
        mHeaderLinksList = new ArrayList<HeaderListItem>();
    }

    @Override
    protected StoreContentAdapter<GenericListItem> initAdapter() {
    	// The adapter is given mChildItems itself, so getList updates that same list in place.
    	return new ChartAdapter(mApplication, this, R.layout.childlistitem,
    			R.id.track_item_text1, mChildItems);
    }

    @Override
    protected void init() {
        super.init();
        // The scroll listener is cleared, and getList loads every playlist item regardless of
        // offset.
        mChildListView.setOnScrollListener(null);
        // The description goes into the artist-name view only when it is non-blank after trimming;
        // a description of "  " leaves the view unchanged.
        if (mPlaylistDto.getDescription() != null
                && !mPlaylistDto.getDescription().trim().equals("")) {
            // TODO: Maybe have an info button
            mArtistName.setText(mPlaylistDto.getDescription());
            mArtistName.setVisibility(View.VISIBLE);
        }
        mPlaylistName.setText(mPlaylistDto.getPlaylistName());

        CatalogUtils.getRetailPrice(mPlaylistDto);
        setupActionUI(mActionButtonProvider);

        mHeaderListAdapter = new HeaderListAdapter(mApplication, this,
                R.layout.headerlistitem_small, mHeaderLinksList);
        mHeaderListView.setAdapter(mHeaderListAdapter);

        // The cover is requested as a square that is 40% of the screen width. For example, a 1080
        // px wide screen gives 1080 / 2.5 = 432, so the image is 432 × 432.
        final int artSize = getPlaylistArtDisplayWidth();
        final String imageURL = mPlaylistDto.getImageURL();
        Log.d(sTag, "Resized image URL: " + imageURL);
        mApplication.getImageDownloader().download(imageURL, mPlaylistImage,
               getResources().getDrawable(R.drawable.list_default), artSize, artSize);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // The reference is dropped as well as cancelled, so the next isDownloadPending call can
        // start a fresh poller.
        if (mRecordPollingThread != null) {
            mRecordPollingThread.cancel();
            mRecordPollingThread = null;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // setupActionUI dereferences the DTO, so it is skipped while the playlist has not loaded
        // yet.
        if(mPlaylistDto!=null){
            setupActionUI(mActionButtonProvider);
        }
    }

    /**
     * Set up UI elements based on what type of media this is.
     */
    protected void setupActionUI(final IModeBasedStrategy.ActionButtonProvider actionButtonProvider) {

        // check if already in library
        boolean prepareActionButton = false;

        // NOTE: Have not implemented showing tracks as in library. This seems
        // messy. If implemented, should use GUID instead of name.
        if (getLwmApplication().getLibrary().contains(mPlaylistDto.getPlaylistName())) {
            // Library membership is checked by playlist name. A match always shows the area,
            // either as download progress when a download is pending or as the play state.
            prepareActionButton = true;
            Log.d(sTag, "In library.");
            // Besides answering the question, isDownloadPending starts the polling thread that
            // later switches the page to the play state.
            if (isDownloadPending(actionButtonProvider)) {
                actionButtonProvider.getBuyButton().setVisibility(View.INVISIBLE);
                actionButtonProvider.getEditButton().setVisibility(View.GONE);
                actionButtonProvider.getRentalButton().setVisibility(View.GONE);
                actionButtonProvider.getProgressBar().setVisibility(View.VISIBLE);
                mBuyPlaylistText.setText(R.string.download_in_progress);
            }
            else {
                setupOwned(actionButtonProvider);
            }
        }
        else { // if not in lib, prepare action button
            actionButtonProvider.getEditButton().setVisibility(View.GONE);
            actionButtonProvider.getProgressBar().setVisibility(View.GONE);

            // With no retail price, priceString stays null and the strategy receives null.
            final BigDecimal price = CatalogUtils.getRetailPrice(mPlaylistDto);
            String priceString = null;

            if (price != null) {
                Log.d(sTag, "Found price: " + price);
                priceString = Configuration.formatPriceString(price);
            }

            // The strategy returns whether it prepared a button. Only then is the label set, to
            // "download" in rental mode and to "buy" otherwise.
            prepareActionButton = ApplicationModeBasedStrategyFactory.getModeBasedStrategy()
                    .prepareActionButton(actionButtonProvider, priceString, mPlaylistDto, this,
                            getLwmApplication(), null, getPurchaseCompletionListener(actionButtonProvider));
            if(prepareActionButton){
                if (Configuration.isRentalModeEnabled()) {
                    mBuyPlaylistText.setText(this.getResources().getString(R.string.download));
                } else {
                    mBuyPlaylistText.setText(R.string.buy_button_buy);
                }
            }
        }

        // This method only ever makes the area visible and never hides it, so once the area is
        // shown it stays shown on later calls.
        if (prepareActionButton) {
            mBuyPlaylist.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set up buttons if we own this playlist. Updates all elements of the buyPlaylist layout
     */
    protected void setupOwned(final IModeBasedStrategy.ActionButtonProvider actionButtonProvider) {
        // The buy button becomes INVISIBLE, so it keeps its layout space, while the rental button
        // and progress bar are removed and the play button is shown.
        actionButtonProvider.getBuyButton().setVisibility(View.INVISIBLE);
        actionButtonProvider.getRentalButton().setVisibility(View.GONE);
        actionButtonProvider.getProgressBar().setVisibility(View.GONE);
        actionButtonProvider.getEditButton().setVisibility(View.VISIBLE);

        mBuyPlaylistText.setText(R.string.play);
        actionButtonProvider.getEditButton().setImageResource(R.drawable.preview_overlay_music_button);
        actionButtonProvider.getEditButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The local playlist is looked up by name at click time. If playback fails for any
                // reason, a NullPointerException from a missing playlist included, the user only
                // gets the error message and the player does not open.
                final Playlist localPlaylist = getLwmApplication().getMusicDatabaseAdapter()
                        .getPlaylistDAO().getPlaylistByName(mPlaylistDto.getPlaylistName());

                try {
                    getPlayerServiceMediator().playSongs(localPlaylist.getTracks());
                    PlaylistDetailActivity.this.startActivity(new Intent(PlaylistDetailActivity.this, PlayerActivity.class));
                }
                catch (Exception e) {
                    postErrorMessage("Cannot play playlist");
                }
            }
        });
    }
    
    protected IModeBasedStrategy.PurchaseCompletionListener getPurchaseCompletionListener(final IModeBasedStrategy.ActionButtonProvider actionButtonProvider) {
        return new IModeBasedStrategy.PurchaseCompletionListener() {
            
            @Override
            public void onPurchaseComplete() {
                // After a purchase the page re-runs the state choice and refreshes the chart rows
                // so they reflect the new ownership.
                setupActionUI(actionButtonProvider);
                mChartListAdapter.notifyDataSetChanged();
            }
        };
    }

    public int getPlaylistArtDisplayWidth() {
        final DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The integer cast truncates, so a 720 px wide display gives 288.
        return (int) (dm.widthPixels / 2.5);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
            final long id) {
        // Only IntentHeaderListItem rows navigate, and every other row type is ignored. CLEAR_TOP
        // brings an existing instance of the target activity forward instead of stacking a new
        // one.
        HeaderListItem item = mHeaderLinksList.get(position);
        Intent intent = null;
        if (item instanceof IntentHeaderListItem) {
            IntentHeaderListItem intentItem = ((IntentHeaderListItem) item);
            intent = intentItem.getIntent(this);
        }
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void updateList(final int offset) {
        // No listener is passed, and getList does not use one; results arrive through mChildItems
        // and the loading handler.
        getList(null, mExtras, offset);
    }

    @Override
    protected void getList(final ListUpdateListener listener, final Bundle extras, final int offset) {
        // Every item is cast to TrackDTO, so the playlist is expected to contain tracks only. The
        // offset is not used.
        final List<ContentDTO> tracks = mPlaylistDto.getItems();
        final List<GenericListItem> childItems = new ArrayList<GenericListItem>();

        if (tracks != null && tracks.size() > 0) {
        	GenericListItem item;
            for (ContentDTO dto : tracks) {
                final TrackDTO trDto = (TrackDTO) dto;
            	final String artistName = trDto.getPrimaryArtistName();
                item = new ContentListItem(trDto, true, artistName, getResources());
                childItems.add(item);
            }
            // The list is replaced in place and only when tracks exist; a null or empty playlist
            // leaves the previous rows untouched.
            mChildItems.clear();
            mChildItems.addAll(childItems);
        }
        // signal that loading has finished
        mLoadingHandler.sendEmptyMessage(-1);
    }

    @Override
    public void updateRecord(final DownloadRecord record) {
        // A download record update refreshes the header rows and, once the playlist has loaded,
        // the buy or play area.
        super.updateRecord(record);
        if (mHeaderListAdapter != null) {
            mHeaderListAdapter.updateRecord(record);
        }
        
        if (mPlaylistDto != null) {
            setupActionUI(mActionButtonProvider);
        }
    }

    @Override
    public void onClick(final View v) {
        Log.d(sTag, "PlaylistListActivity:" + v + "v.getParent:" + v.getParent());
    }
    
    private boolean isDownloadPending(final IModeBasedStrategy.ActionButtonProvider actionButtonProvider) {
        // A download counts as pending only when a record is found for the playlist id and it has
        // a non-null status.
        final DownloadRecord downloadRecord = getLwmApplication().getDownloadsManager().findPendingDownloadRecordByItemId(mPlaylistDto.getID());

        if (downloadRecord != null && downloadRecord.getStatus() != null) {
            if (mRecordPollingThread == null) {
                mRecordPollingThread = new MyRecordPollingThread(downloadRecord);
                mRecordPollingThread.start();
            }

            switch (downloadRecord.getStatus()) {
            default:
                break;
            }
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * Polls the download record until the download has finished, then shows
     * the playlist as owned.
     */
    private class MyRecordPollingThread extends Thread {
        /**
         * Holds the record found in isDownloadPending; only its id is used, to fetch a fresh copy
         * on each poll.
         */
        private final DownloadRecord mDownloadRecord;
        private boolean cancelled = false;

        public MyRecordPollingThread(final DownloadRecord downloadRecord) {
            super();
            mDownloadRecord = downloadRecord;
        }

        /**
         * The interrupt wakes a sleeping poller so it can see the flag without waiting out the 250
         * ms sleep.
         */
        public void cancel() {
            cancelled = true;
            this.interrupt();
        }

        @Override
        public void run() {
            Log.d(sTag, "Starting polling thread");
            try {
                // The status is polled every 250 ms. On DOWNLOAD_FINISHED the switch to the play
                // state is posted to the UI thread and the loop ends; a download that finishes 1 s
                // in is seen after about four or five polls.
                while (!cancelled) {
                    final DownloadRecord updatedRecord = getLwmApplication().getDownloadsManager().findDowloadRecordById(
                            mDownloadRecord.getRecordId());

                        if (updatedRecord.getStatus() == DownloadRecord.DownloadStatus.DOWNLOAD_FINISHED) {
                            Log.d(sTag, "Finished.");
                            runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    setupOwned(mActionButtonProvider);    
                                }
                            });
                            
                            break;
                        }
                    try {
                        Thread.sleep(250);
                    }
                    catch (final InterruptedException e) {
                        // cancel() interrupts the sleep; the loop checks the flag
                    }
                }
            }
            catch (UnknownRecordIDException e) {
                e.printStackTrace();
            }
            // Clearing the field on every exit path (finished, cancelled or unknown record), if it
            // still holds this poller, lets isDownloadPending() start a new poller later.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The identity check keeps a poller that ends late from clearing a newer
                    // poller that was started after it.
                    if (mRecordPollingThread == MyRecordPollingThread.this) {
                        mRecordPollingThread = null;
                    }
                }
            });
        }
    }
}
