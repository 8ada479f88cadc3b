/*
 * Displays one catalog album: its art, names, a track list, a link to the artist and a panel whose
 * buttons change with the album's library state. setUpExtras picks the album id, setUpViews binds
 * the views and wraps the action buttons in a provider, and setUpData fetches the album
 * asynchronously. Only when that fetch succeeds does the superclass data setup continue, so init
 * and getList, which dereference mAlbumDto, run with it set. setupActionUI is then re-run on
 * resume, after a purchase, after a redownload click and on download record updates (outside
 * rental mode) to keep the buttons in step with the library.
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
import com.zaltadex.catalog.client2.GetAlbumRequest;
import com.zaltadex.catalog.client2.dto.content.AlbumDTO;
import com.zaltadex.catalog.client2.dto.content.TrackDTO;
import com.zaltadex.cds.R;
import com.zaltadex.cds.adapters.AlbumTrackListAdapter;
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
import com.zaltadex.cds.data.list.header.ArtistIntentHeaderListItem;
import com.zaltadex.cds.data.list.header.BuyHeaderListItem;
import com.zaltadex.cds.data.list.header.HeaderListItem;
import com.zaltadex.cds.data.list.header.IntentHeaderListItem;
import com.zaltadex.cds.helpers.DownloadStatusWatcher;
import com.zaltadex.cds.helpers.Library;
import com.zaltadex.cds.helpers.MemoryCacheManager;
import com.zaltadex.cds.helpers.factories.ApplicationModeBasedStrategyFactory;
import com.zaltadex.cds.helpers.factories.IModeBasedStrategy;
import com.zaltadex.cds.views.TwoClickButton;
import com.zaltadex.database.dto.Album;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AlbumDetailActivity extends AbstractListActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String sTag = LogHelper.getLogTag(AlbumDetailActivity.class);

    /**
     * Set only by a successful catalog fetch in setUpData; methods that touch the album view
     * require it to be non-null.
     */
    AlbumDTO mAlbumDto;
    /** Activity member vars **/
    protected ListView mHeaderListView;
    ImageView mAlbumImage;
    TextView mArtistName;
    TextView mAlbumName;
    /**
     * Backs both the header list adapter and onItemClick, so a click position indexes straight
     * into this list.
     */
    protected List<HeaderListItem> mHeaderLinksList;
    private BuyHeaderListItem buyLink;
    public GenericGroupItem[] albumPageGroups;
    HeaderListItem artistLink;
    LinearLayout mArtistTitle;
    /**
     * Delivers the final status of a pending album download to the listener registered in
     * setupActionUI.
     */
    private DownloadStatusWatcher mDownloadStatusWatcher;
    /**
     * Catalog id of the album to show, taken from the launching intent; when null, setUpData falls
     * back to the id inside mAlbumDto.
     */
    private String mAlbumId;

    private Button mRentalButton;
    private TwoClickButton mBuyAlbumButton;
    private ImageButton mPlayButton;
    private ProgressBar mProgressBar;
    private ImageButton mRedownloadButton;
    private TextView mBuyAlbumText;
    RelativeLayout mBuyAlbum;

    /**
     * Built once in setUpViews and passed to every setupActionUI call, so the mode-based strategy
     * and the state handlers act on the same buttons.
     */
    private IModeBasedStrategy.ActionButtonProvider mActionButtonProvider;

    @Override
    protected Integer getLayout() {
        return R.layout.album_page;
    }

    /**
     * Returns early on a missing intent or missing extras, leaving mAlbumId null so setUpData
     * reports that there is no data.
     */
    @Override
    protected void setUpExtras(Intent intent) {
        Log.d(sTag, "Setup extras called.");
        if(intent == null) {
            return;
        }

        Bundle extras = intent.getExtras();

        if(extras == null) {
            Log.w(sTag, "no extras passed");
            return;
        }

        String bannerAlbumId = extras.getString("banner_id");

        // A banner id takes precedence: with extras holding "banner_id" = "12" and "album_id" =
        // "34", mAlbumId becomes "12".
        if (bannerAlbumId != null) {
            mAlbumId = bannerAlbumId;
        } else {
            mAlbumId = extras.getString("album_id");
            extras.getString("cache_key");
        }

        Log.d(sTag, "Album = " + mAlbumId);
    }

    @Override
    protected void setUpViews() {
        super.setUpViews();

        mAlbumImage = (ImageView)findViewById(R.id.album_image);
        mArtistName = (TextView)findViewById(R.id.artist_name);
        mAlbumName = (TextView)findViewById(R.id.album_name);

        mBuyAlbum = (RelativeLayout)findViewById(R.id.buy_album_parent);
        // The action panel stays hidden until setupActionUI decides it can be shown.
        mBuyAlbum.setVisibility(View.GONE);
        mBuyAlbumText = (TextView)findViewById(R.id.buy_album_text);

        if(Configuration.isRentalModeEnabled()){
            mBuyAlbumText.setText(getResources().getString(R.string.download));
        }

        mBuyAlbumButton = (TwoClickButton)findViewById(R.id.buy_album_button);
        mPlayButton = (ImageButton)findViewById(R.id.play_button);
        mRentalButton = (Button)findViewById(R.id.rental_button);
        mProgressBar = (ProgressBar)findViewById(R.id.item_progress);
        mRedownloadButton = (ImageButton)findViewById(R.id.redownload_button);

        /** Setup Header links/hyperlinks and listeners. **/
        mHeaderListView = (ListView)findViewById(R.id.header_list);
        mHeaderListView.setOnItemClickListener(this);

        mDownloadStatusWatcher = new DownloadStatusWatcher(getLwmApplication(), this);

        // Exposes this screen's buttons under the generic names the mode-based strategy expects;
        // the play button stands in as the edit button.
        mActionButtonProvider = new IModeBasedStrategy.ActionButtonProvider() {
            @Override
            public Button getRentalButton() {
                return mRentalButton;
            }

            // Callers of this provider must cope with a null info button.
            @Override
            public Button getInfoButton() {
                // There's no info button in album detail mode
                return null;
            }

            @Override
            public ImageButton getEditButton() {
                return mPlayButton;
            }

            @Override
            public TwoClickButton getBuyButton() {
                return mBuyAlbumButton;
            }

            @Override
            public ProgressBar getProgressBar() {
                return mProgressBar;
            }

            @Override
            public ImageButton getRedownloadButton() {
                return mRedownloadButton;
            }
        };
    }

    @Override
    protected void setUpData() {
        // The success callback stores the album before continuing the superclass setup, which then
        // lays out the page from mAlbumDto.
        CatalogResponseListener<AlbumDTO> catListener = new SimpleCatalogResponseListener<AlbumDTO>() {
            @Override
            public void onSuccess(AlbumDTO result) {
                Log.i(sTag, "Album retrieved.");
                mAlbumDto = result;
                AlbumDetailActivity.super.setUpData();
            }

            @Override
            public void onException(Class<?> caller, Exception e) {
                super.onException(caller, e);
                // No album could be had for the id: the same error as without one.
                postErrorMessage(getResources().getString(R.string.no_data));
            }
        };

        GetAlbumRequest request = null;

        // Prefers the id from the intent; the id of an already loaded album is only used when no
        // intent id exists. Both requests ask for at most 100 items.
        if( mAlbumId != null ){
            request = GetAlbumRequest.request()
                    .config(Configuration.getCatalogConfig())
                    .language(getLanguage())
                    .itemID(mAlbumId)
                    .max(100)
                    .build();
        } else if (mAlbumDto != null) {
            request =
                    GetAlbumRequest.request()
                            .config(Configuration.getCatalogConfig())
                            .language(getLanguage())
                            .itemID(mAlbumDto.getID())
                            .max(100)
                            .build();
        } else {
            // With neither an id nor an album there is nothing to request, so the error is shown
            // and no task is started.
            postErrorMessage(getResources().getString(R.string.no_data));
        }

        if (request != null) {
            Log.i(sTag, "Requesting Album");
            mRunningTask = new CatalogRequestTask<>(request, catListener);
            mRunningTask.execute();
        } else {
            Log.w(sTag, "Not enough data to load album");
        }

        // Created here so init can append the artist link before handing the list to the header
        // adapter.
        mHeaderLinksList = new ArrayList<HeaderListItem>();
    }

    @Override
    protected StoreContentAdapter<GenericListItem> initAdapter() {
        return new AlbumTrackListAdapter(mApplication, this, R.layout.store_album_track_listitem, R.id.track_item_text1, mChildItems);
    }

    /**
     * Fills the page from the fetched album, so it depends on mAlbumDto being set and
     * mHeaderLinksList existing.
     */
    @Override
    protected void init() {
        super.init();
        // Get rid of scroll listener
        mChildListView.setOnScrollListener(null);
        mArtistName.setText(mAlbumDto.getPrimaryArtistName());
        mAlbumName.setText(mAlbumDto.getAlbumName());

        CatalogUtils.getRetailPrice(mAlbumDto);

        setupActionUI(mActionButtonProvider);

        // The artist link is added only for a real artist id; null or -1 means the album has no
        // linkable artist.
        if (mAlbumDto.getPrimaryArtistID() != null && mAlbumDto.getPrimaryArtistID() != -1) {
            artistLink = new ArtistIntentHeaderListItem(R.drawable.ic_artist,getResources().getString(R.string.link_artist_page) + " " + mAlbumDto.getPrimaryArtistName(),mAlbumDto.getPrimaryArtistID());
            mHeaderLinksList.add(artistLink);
        }

        mHeaderListAdapter = new HeaderListAdapter(mApplication, this, R.layout.headerlistitem_small, mHeaderLinksList);
        mHeaderListView.setAdapter(mHeaderListAdapter);

        // The art is requested square, both sides equal to the computed display width.
        int artSize = getAlbumArtDisplayWidth();
        String imageURL = getResizedImage(mAlbumDto.getImageURL(),artSize,artSize);

        Log.d(sTag, "Resized image URL: " + imageURL);
        mApplication.getImageDownloader().download(imageURL, mAlbumImage, getResources().getDrawable(R.drawable.list_default), Integer.valueOf(artSize), Integer.valueOf(artSize) );
    }

    /**
     * Refreshes the buttons on return to the screen, for example after a purchase or download
     * elsewhere; skipped until the album has loaded.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(mAlbumDto != null) {
            setupActionUI(mActionButtonProvider);
        }
    }

    /**
     * Chooses the button layout from the album's library state. prepared starts true and becomes
     * false only when the strategy declines to prepare the buy button for an unowned album, in
     * which case the panel's visibility is left unchanged.
     */
    protected void setupActionUI(final IModeBasedStrategy.ActionButtonProvider actionButtonProvider) {
        boolean prepared = true;
        Library.LibraryState libraryState = getLwmApplication().getLibrary().getLibraryState(mAlbumDto.getID());


        switch (libraryState) {
            case NOT_OWNED:
                actionButtonProvider.getEditButton().setVisibility(View.GONE);

                actionButtonProvider.getProgressBar().setVisibility(View.GONE);

                String buttonText = null;
                // A null price leaves buttonText null for the strategy to handle; otherwise the
                // price is formatted through Configuration.
                BigDecimal price = CatalogUtils.getRetailPrice(mAlbumDto);
                if(price != null) {
                    Log.d(sTag, "Found price: " + price);
                    buttonText = Configuration.formatPriceString(price);
                }

                prepared = ApplicationModeBasedStrategyFactory.getModeBasedStrategy()
                    .prepareActionButton(actionButtonProvider, buttonText, mAlbumDto, this, getLwmApplication(),
                            null, getPurchaseCompletionListener(actionButtonProvider));
                // In rental mode an unowned album is labelled as a download rather than a
                // purchase.
                if (prepared) {
                    if(Configuration.isRentalModeEnabled()){
                        mBuyAlbumText.setText(getResources().getString(R.string.download));
                    } else {
                        mBuyAlbumText.setText(R.string.buy_button_buy);
                    }
                }

                break;

            // A download is running: only the progress bar is shown, and the watcher switches the
            // view to owned or redownload once the download ends.
            case PENDING:
                actionButtonProvider.getBuyButton().setVisibility(View.INVISIBLE);
                actionButtonProvider.getRentalButton().setVisibility(View.GONE);
                actionButtonProvider.getEditButton().setVisibility(View.GONE);
                actionButtonProvider.getRedownloadButton().setVisibility(View.GONE);
                actionButtonProvider.getProgressBar().setVisibility(View.VISIBLE);
                mBuyAlbumText.setText(R.string.download_in_progress);
                mDownloadStatusWatcher.startWatcherFor(mAlbumDto, new DownloadStatusWatcher.FinishedListener() {
                    @Override
                    public void finishedWithStatus(DownloadRecord downloadRecord) {
                        switch(downloadRecord.getStatus()) {
                            case DOWNLOAD_FINISHED:
                                setupOwned(actionButtonProvider);
                                break;
                            case DOWNLOAD_CANCELED:
                            case DOWNLOAD_FAILED:
                                setupRedownload(actionButtonProvider, downloadRecord);
                                break;
                            // Finished, canceled and failed are the only statuses the watcher is
                            // expected to report; any other status is only logged and the buttons
                            // stay as they are.
                            default:
                                Log.w(sTag, "Status of DownloadRecord violates contact: " +
                                        downloadRecord.getStatus().name());
                        }
                    }
                });
                break;

            case REDOWNLOAD:
                setupRedownload(actionButtonProvider, null);
                break;

            case AVAILABLE:
                setupOwned(actionButtonProvider);
                break;

            // A library state without a handler here fails loudly instead of leaving the panel in
            // an undefined state.
            default:
                throw new UnsupportedOperationException("Status not supported: " + libraryState.name());
        }

        if(prepared) {
            mBuyAlbum.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the retry button. record is null when the library already reports REDOWNLOAD and
     * non-null when a watched download failed or was canceled.
     */
    protected void setupRedownload(final IModeBasedStrategy.ActionButtonProvider actionButtonProvider, final DownloadRecord record) {

        actionButtonProvider.getBuyButton().setVisibility(View.INVISIBLE);
        actionButtonProvider.getEditButton().setVisibility(View.GONE);
        actionButtonProvider.getRentalButton().setVisibility(View.GONE);
        actionButtonProvider.getProgressBar().setVisibility(View.GONE);
        mBuyAlbumText.setText(R.string.download_failed);
        actionButtonProvider.getRedownloadButton().setVisibility(View.VISIBLE);
        actionButtonProvider.getRedownloadButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Retry the failed record if there is one, otherwise the whole album
                if (record != null) {
                    startRedownload(record.getRecordId().intValue());
                } else {
                    startRedownload(mAlbumDto);
                }

                // Re-evaluates the library state so the panel reflects the retried download,
                // typically as pending.
                setupActionUI(actionButtonProvider);
            }
        });
    }

    /**
     * Turns the edit button into a play button that queues the album's local tracks and opens the
     * player.
     */
    protected void setupOwned(IModeBasedStrategy.ActionButtonProvider actionButtonProvider) {
        actionButtonProvider.getBuyButton().setVisibility(View.INVISIBLE);
        actionButtonProvider.getRentalButton().setVisibility(View.GONE);
        actionButtonProvider.getProgressBar().setVisibility(View.GONE);

        actionButtonProvider.getEditButton().setVisibility(View.VISIBLE);
        mBuyAlbumText.setText(R.string.play);
        actionButtonProvider.getEditButton().setImageResource(R.drawable.preview_overlay_music_button);
        actionButtonProvider.getEditButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Lookup the local version of this album so we can get the tracks and be
                // ready to play
                Album localAlbum = getLwmApplication().getMusicDatabaseAdapter().getAlbumDAO().getAlbumBySourceId(mAlbumDto.getID());
                // The local copy is found by the catalog id; if none exists yet, the click does
                // nothing.
                if (localAlbum == null) {
                    return;
                }
                getPlayerServiceMediator().playSongs(localAlbum.getTracks());

                startActivity(new Intent(AlbumDetailActivity.this, PlayerActivity.class));
            }
        });
    }

    /**
     * After a purchase the state is re-read so the panel moves from the buy layout to the new
     * library state.
     */
    protected IModeBasedStrategy.PurchaseCompletionListener getPurchaseCompletionListener(
            final IModeBasedStrategy.ActionButtonProvider actionButtonProvider) {
        return new IModeBasedStrategy.PurchaseCompletionListener() {
            @Override
            public void onPurchaseComplete() {
                setupActionUI(actionButtonProvider);
            }
        };
    }

    /**
     * Album art takes two fifths of the screen width, truncated: a 1080 px wide display gives 1080
     * / 2.5 = 432 px.
     */
    public int getAlbumArtDisplayWidth(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return (int) ((dm.widthPixels)/2.5);
    }

    /**
     * Only intent-capable header items navigate; the clear-top flag reuses the target activity if
     * it is already in the back stack instead of stacking a new copy.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HeaderListItem item = mHeaderLinksList.get(position);
        Intent intent = null;
        if(item instanceof IntentHeaderListItem) {
            IntentHeaderListItem intentItem = (IntentHeaderListItem)item;
            intent = intentItem.getIntent(this);
        }
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void updateList(int offset) {
        getList(null, mExtras, offset);
    }

    /**
     * Rebuilds the whole track list from mAlbumDto; offset and listener are not used. An empty or
     * null track list keeps the existing items, and the loading handler is signalled either way.
     */
    @Override
    protected void getList(final ListUpdateListener listener, final Bundle extras, int offset) {
        List<TrackDTO> tracks = mAlbumDto.getTracks();

        List<GenericListItem> childItems = new ArrayList<GenericListItem>();

        if (tracks != null && tracks.size() > 0) {
            for (TrackDTO trDto : tracks) {
                // Only show the track's artist when it differs from the album's artist
                String trackArtistName = mAlbumDto.getPrimaryArtistName().equals(trDto.getPrimaryArtistName()) ? null : trDto.getPrimaryArtistName();
                GenericListItem item = new ContentListItem(trDto, false, trackArtistName,  getResources() );
                childItems.add(item);
            }
            mChildItems.clear();
            mChildItems.addAll(childItems);
        }
        mLoadingHandler.sendEmptyMessage(-1);
    }

    @Override
    public void updateRecord(DownloadRecord record) {
        super.updateRecord(record);

        if(mHeaderListAdapter != null) {
            mHeaderListAdapter.updateRecord(record);
        }

        // In rental mode record updates refresh only the list and header adapters, not the action
        // buttons.
        if(mAlbumDto != null && !Configuration.isRentalModeEnabled()) {
            setupActionUI(mActionButtonProvider);
        }
    }

    /**
     * Only a click on the artist_text view reacts, opening the review screen for this album; it
     * needs mAlbumDto loaded for the cache key.
     */
    @Override
    public void onClick(View v) {
        Log.d(sTag, "AlbumListActivity:" + v + "v.getParent:" + v.getParent());
        if(v.getId() == R.id.artist_text){
            Intent intent = new Intent(this, AlbumReviewListActivity.class);
            intent.putExtra("album_id", mAlbumId);

            // cache key for this album
            String key = MemoryCacheManager.generateKey(mAlbumDto.getClass().getSimpleName(),
                    mAlbumId);

            intent.putExtra("cache_key", key);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

    }
}
