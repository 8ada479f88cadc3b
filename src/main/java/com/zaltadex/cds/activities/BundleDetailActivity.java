/*
 * Shows one content bundle and its purchase alternatives on a single detail screen. setUpExtras
 * picks the catalog ID. setUpData fetches the alternatives asynchronously and runs the parent
 * setup step only once the response or error arrives. init then fills in the name, artwork and
 * previews, and builds one BundleDetailItem row per accepted alternative. When a download starts
 * for one of those alternatives, initiateDownload marks that row purchased and hides the others.
 * handleMessage then sends ringtone and track finish or fail messages to that row, whose buttons
 * open the ringtone menu, the player, a redownload or the ringback menu.
 */
package com.zaltadex.cds.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltadex.android.contextmenu.ContextMenu;
import com.zaltadex.android.contextmenu.ContextMenuItem;
import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.player.activities.PlayerActivity;
import com.zaltadex.catalog.client2.GetBundleAlternateRequest;
import com.zaltadex.catalog.client2.dto.SubscriptionDTO;
import com.zaltadex.catalog.client2.dto.bundle.BundleDTO;
import com.zaltadex.catalog.client2.dto.chart.ChartDTO;
import com.zaltadex.catalog.client2.dto.chart.ChartableItem;
import com.zaltadex.catalog.client2.dto.content.ContentDTO;
import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.catalog.client2.dto.content.RingToneDTO;
import com.zaltadex.catalog.client2.dto.content.RingbackDTO;
import com.zaltadex.catalog.client2.dto.content.TrackDTO;
import com.zaltadex.catalog.client2.dto.content.availability.RetailPriceDTO;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.ringback.MyRingbackTabActivity;
import com.zaltadex.cds.catalog.CatalogRequestTask;
import com.zaltadex.cds.catalog.CatalogResponseListener;
import com.zaltadex.cds.catalog.CatalogUtils;
import com.zaltadex.cds.catalog.support.SimpleCatalogResponseListener;
import com.zaltadex.cds.commands.IntentCommand;
import com.zaltadex.cds.commands.ringback.AddToShuffleListCommand;
import com.zaltadex.cds.commands.ringback.SetPlayRuleCommand;
import com.zaltadex.cds.commands.ringtone.SetDefaultRingtoneCommand;
import com.zaltadex.cds.commands.ringtone.SetRingtoneForCallerCommand;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.data.DownloadRecord;
import com.zaltadex.cds.helpers.Constants;
import com.zaltadex.cds.helpers.RintonesHelper;
import com.zaltadex.cds.helpers.factories.IModeBasedStrategy;
import com.zaltadex.cds.listeners.PurchaseButtonListener;
import com.zaltadex.cds.views.PreviewButton;
import com.zaltadex.cds.views.TwoClickButton;
import com.zaltadex.database.dto.Ringtone;
import com.zaltadex.store.storefront.client.media.MediaClient;
import com.zaltadex.store.storefront.dto.user.Subscription;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

/**
 * This Activity presents the 3 main content types in the application within a single detail view.
 */
public class BundleDetailActivity extends AbstractActivity implements AbstractActivity.RequiresStore {

    private static final String sTag = LogHelper.getLogTag( BundleDetailActivity.class );

    /**
     * Request code passed to the caller-ringtone command; onActivityResult matches it to apply the
     * ringtone to the contact the user picked.
     */
    protected static final int PICK_CONTACT_REQUEST = 3475;

    /**
     * Filled only by a successful fetch, in chart order, leaving out bundles that contain a
     * disabled content type; null until then, which makes isABundleAlternative return false.
     */
    private List<BundleDTO> mBundleAlternatives;

    /**
     * Set in initiateDownload to the row whose bundle is downloading; while null, handleMessage
     * ignores download messages.
     */
    private BundleDetailItem mPurchasedBundleDetailItem;

    /**
     * First chart item of the fetch result; a non-null value makes setUpData skip the fetch, and a
     * null value makes init post the no-data error.
     */
    private BundleDTO mBundleDTO;

    /**
     * Catalog ID used in the alternatives request, taken from the banner_id or item_id extra.
     */
    protected String mMediaID;

    private ImageView mArtworkImage;

    private TextView mBundleName;
    private TextView mBundleCaption;

    private View mMusicPreviewContainer;
    private PreviewButton mMusicPreviewButton;

    private View mRingbackPreviewContainer;
    private PreviewButton mRingbackPreviewButton;

    private View mRingTonePreviewContainer;
    private PreviewButton mRingTonePreviewButton;

    private LinearLayout mBundleOptionsContainer;

    /**
     * Each of these three holds the first item of its type met while scanning the alternatives; a
     * later item of the same type never replaces it.
     */
    private TrackDTO mTrackDTO;
    private RingbackDTO mRingbackDTO;
    private RingToneDTO mRingToneDTO;

    /**
     * One row per entry of mBundleAlternatives, in the same order; null until init builds it, so
     * onResume skips it until then.
     */
    private List<BundleDetailItem> mOptionsUI;

    /**
     * Rebuilt on each ringtone edit click, so both commands capture the current getRingtone
     * result.
     */
    private SetDefaultRingtoneCommand mSetDefaultRunnable;
    private SetRingtoneForCallerCommand mSetForCallerRunnable;

    /**
     * Cached database ringtone; looked up by getRingtone on first use.
     */
    private Ringtone mRingtone;

    /**
     * Records stored by handleMessage when a finish or fail message matches the shown track or
     * ringtone; their record IDs drive the redownload buttons.
     */
    private DownloadRecord mTrackDownloadRecord;
    private DownloadRecord mRingtoneDownloadRecord;

    /**
     * Only the bundle ID travels in the intent, under item_id, which setUpExtras reads back as
     * mMediaID.
     */
    public static Intent createIntent(Context packageContext, final BundleDTO pBundle) {
        Intent i = new Intent(packageContext, BundleDetailActivity.class);
        i.putExtra("item_id", pBundle.getID() );
        return i;
    }

    /**
     * Builds the alternatives request from the catalog config, the current language and mMediaID,
     * then runs it as a task that hands the ChartDTO result, or an exception, to pCaller.
     */
    protected void executeFetchTask(CatalogResponseListener<ChartDTO> pCaller) {
        GetBundleAlternateRequest bundleRequest = GetBundleAlternateRequest.request().config(Configuration.getCatalogConfig())
                                                                 .language(getLanguage())
                                                                 .contentID(mMediaID)
                                                                 .build();
        runTask(new CatalogRequestTask<ChartDTO>(bundleRequest, pCaller));
    }

    protected void addContentSpecificItems() {
    }

    @Override
    protected Integer getLayout() {
        return R.layout.bundle_detail_page;
    }

    @Override
    protected void setUpViews() {
        super.setUpViews();

        Log.d(sTag, "setUpViews() called." );

        mArtworkImage = (ImageView) findViewById( R.id.item_artwork );
        // Clears any earlier artwork so only the image chosen in init is shown.
        mArtworkImage.setImageDrawable( null );

        mBundleName = (TextView) findViewById( R.id.bundle_name );
        mBundleCaption = (TextView) findViewById( R.id.bundle_caption );

        mMusicPreviewContainer = findViewById(R.id.music_preview_container);
        mMusicPreviewButton = (PreviewButton) findViewById(R.id.music_preview_button);

        mRingbackPreviewContainer = findViewById(R.id.ringback_preview_container);
        mRingbackPreviewButton = (PreviewButton) findViewById(R.id.ringback_preview_button);

        mRingTonePreviewContainer = findViewById(R.id.ringtone_preview_container);
        mRingTonePreviewButton = (PreviewButton) findViewById(R.id.ringtone_preview_button);

        // All three previews start hidden; init shows only those whose content was found.
        mMusicPreviewContainer.setVisibility(View.GONE);
        mRingbackPreviewContainer.setVisibility(View.GONE);
        mRingTonePreviewContainer.setVisibility(View.GONE);

        // Container into which each BundleDetailItem adds its own inflated row.
        mBundleOptionsContainer = (LinearLayout) findViewById(R.id.bundle_options_list);
    }

    @Override
    protected void setUpExtras(Intent pIntent) {
        // A null intent or null extras leaves mMediaID as it was.
        if ( pIntent != null ) {
            Bundle extras = pIntent.getExtras();
            if ( extras != null ) {
                String bannerID = extras.getString("banner_id");
                // banner_id wins when it is present and non-null; for example, extras
                // {banner_id:"B", item_id:"I"} give "B", while a missing or null banner_id gives
                // "I".
                if ( extras.containsKey( "banner_id" ) &&
                        bannerID != null ) {
                    mMediaID = bannerID;
                } else {
                    mMediaID = extras.getString("item_id");
                }
            }

            Log.d(sTag, "setUpExtras() completed, media ID is: " + mMediaID );
        }
    }

    @Override
    protected void setUpData() {
        Log.d(sTag, "setUpData() called." );

        //
        // Fetching the bundle alternatives will update the data
        //
        if ( mBundleDTO == null ) {
            // Runs when the fetch completes; both paths end by running the parent setup step, so
            // setup continues whether or not data arrived.
            SimpleCatalogResponseListener<ChartDTO> fetchBundleCallback = new SimpleCatalogResponseListener<ChartDTO>() {

                public void onSuccess(ChartDTO pResult) {
                    Log.d(sTag, "Successfully retrieved bundle alternatives." );

                    //
                    // Store the alternatives for later access.  Also, configure the currently
                    // selected bundle/tracks/ringtones
                    //
                    final List<ChartableItem> chartItems = pResult.getItems();

                    //
                    // Choose the first item, even though "alternatives" suggests more than one
                    //
                    mBundleDTO = (BundleDTO) chartItems.get(0);

                    //
                    // mBundleAlternatives will be a list of all of the alternatives available for this item
                    //
                    mBundleAlternatives = new ArrayList<BundleDTO>( pResult.getTotalItemCount() );

                    //
                    // The first track, ringback and ringtone found across the alternatives populate
                    // the previews.  An alternative containing a content type whose mode is not
                    // enabled is not added to the list of alternatives.
                    //
                    bundleIteration:
                    for ( ChartableItem item : chartItems ) {
                        // Chart entries that are not bundles are skipped and never become
                        // alternatives.
                        if ( item instanceof BundleDTO ) {
                            BundleDTO bundle = (BundleDTO) item;

                            List<ContentDTO> bundleItems = bundle.getItems();

                            // A disabled mode for any item ends this bundle through the labelled
                            // continue, so the add below is skipped. For example, with ringtones
                            // disabled, a track+ringtone bundle is dropped, but its track may
                            // already have been stored in mTrackDTO. Items of other types are
                            // ignored.
                            for ( ContentDTO bundleItem : bundleItems ) {
                                if ( bundleItem instanceof TrackDTO ) {
                                    if ( Configuration.isEnabledMode( LwmMusicStoreApp.AppMode.ContentMode.FULL_TRACK_MUSIC ) ) {
                                        if ( mTrackDTO == null ) {
                                            mTrackDTO = (TrackDTO) bundleItem;
                                        }
                                    } else {
                                        continue bundleIteration;
                                    }
                                } else if ( bundleItem instanceof RingbackDTO ) {
                                    if ( Configuration.isEnabledMode( LwmMusicStoreApp.AppMode.ContentMode.RINGBACK_TONES ) ) {
                                        if ( mRingbackDTO == null ) {
                                            mRingbackDTO = (RingbackDTO) bundleItem;
                                        }
                                    } else {
                                        continue bundleIteration;
                                    }
                                } else if ( bundleItem instanceof RingToneDTO ) {
                                    if ( Configuration.isEnabledMode( LwmMusicStoreApp.AppMode.ContentMode.RING_TONES ) ) {
                                        if ( mRingToneDTO == null ) {
                                            mRingToneDTO = (RingToneDTO) bundleItem;
                                        }
                                    } else {
                                        continue bundleIteration;
                                    }
                                }
                            }

                            mBundleAlternatives.add( bundle );
                        }
                    }

                    //
                    // Must run "super" after bundle data is initialized
                    //
                    BundleDetailActivity.super.setUpData();
                }

                @Override
                public void onException(Class<?> caller, Exception e) {
                    // Lets the listener's default exception handling run before setup continues.
                    super.onException(caller, e);
                    // Setup goes on without a bundle, so init shows the no-data error.
                    BundleDetailActivity.super.setUpData();
                }

            };

            // The request runs as a task, so setUpData returns before the callback fires.
            executeFetchTask( fetchBundleCallback );
        } else {
            //
            // Might be running with pre-configured bundle
            //
            super.setUpData();
        }
    }

    /**
     * This method is invoked once the data has been prepared (set up) as part of the Activity lifecycle.
     */
    @Override
    protected void init() {
        Log.d(sTag, "init() called." );
        // Parent init runs before any views are filled.
        super.init();

        // Without a bundle only the error is shown; previews stay hidden and no option rows are
        // built.
        if ( mBundleDTO == null ) {
            postErrorMessage( getResources().getString( R.string.no_data ) );
        } else {
            mBundleName.setText( mBundleDTO.getItemName() );
            mBundleCaption.setText( mBundleDTO.getCaption() );

            //
            // Load album art, if available, resized to the display width.
            //
            if ( mBundleDTO.getImageURL() != null && mBundleDTO.getImageURL().startsWith("http") ) {
                Log.d(sTag, "Loading image: " + mBundleDTO.getImageURL() );

                // The same value is used for width and height, so a square scaled image is
                // requested.
                int artSize = getAlbumArtDisplayWidth();

                String scaledImageURL = getResizedImage( mBundleDTO.getImageURL(), artSize, artSize );
                Log.d(sTag, "Resized image URL: " + scaledImageURL );

                // The download is asynchronous and shows the list_default drawable as a
                // placeholder until the image arrives.
                mApplication.getImageDownloader().download( scaledImageURL,
                                                            mArtworkImage,
                                                            getResources().getDrawable( R.drawable.list_default ) );
            } else {
                Log.d(sTag, "Using default image.");
                mArtworkImage.setImageDrawable( getResources().getDrawable( R.drawable.list_default ) );
            }

            // A preview URL is built from each content item's catalog ID through the storefront
            // media client.
            MediaClient mediaClient = new MediaClient( Configuration.getStorefrontConfig() );

            if ( mTrackDTO == null ) {
                mMusicPreviewContainer.setVisibility(View.GONE);
            } else {
                mMusicPreviewContainer.setVisibility(View.VISIBLE);
                mMusicPreviewButton.setPreviewURL( mediaClient.getPreviewURL(mTrackDTO.getID()) );
            }
            if ( mRingbackDTO == null ) {
                mRingbackPreviewContainer.setVisibility(View.GONE);
            } else {
                mRingbackPreviewContainer.setVisibility(View.VISIBLE);
                mRingbackPreviewButton.setPreviewURL( mediaClient.getPreviewURL(mRingbackDTO.getID()) );
            }
            if ( mRingToneDTO == null ) {
                mRingTonePreviewContainer.setVisibility(View.GONE);
            } else {
                mRingTonePreviewContainer.setVisibility(View.VISIBLE);
                mRingTonePreviewButton.setPreviewURL( mediaClient.getPreviewURL(mRingToneDTO.getID()) );
            }

            // Each BundleDetailItem constructor inflates its row and adds it to
            // mBundleOptionsContainer, so the list only keeps references for later updates.
            mOptionsUI = new ArrayList<BundleDetailItem>( mBundleAlternatives.size() );
            for ( BundleDTO bundle : mBundleAlternatives ) {
                BundleDetailItem option = new BundleDetailItem( bundle, mBundleOptionsContainer, LayoutInflater.from(this) );
                mOptionsUI.add( option );
            }
        }
    }

    /**
     * Returns the width that should be used to display album art.
     *
     * @return the width in pixels for album art.
     */
    public int getAlbumArtDisplayWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // A fraction of the screen width, truncated to int; for example, 720 px wide gives 720 /
        // 2.5 = 288.
        return (int) ( dm.widthPixels / 2.5 );
    }

    /**
     * Initialize the commands for Ringtone.
     */
    private void initializeRingtoneContextMenuRunnables() {
        // Both commands are built around the ringtone returned by getRingtone, which also fills
        // mRingtone for the menu title in onClick.
        mSetDefaultRunnable = new SetDefaultRingtoneCommand( this, getRingtone() );
        mSetForCallerRunnable = new SetRingtoneForCallerCommand( this, getRingtone(), PICK_CONTACT_REQUEST );
    }
    
    protected Ringtone getRingtone() {
        // A null lookup result is not cached, so the lookup is tried again on the next call;
        // mRingToneDTO must already be set.
        if ( mRingtone == null ) {
            //
            // Look up the downloaded ringtone by its catalog item ID
            //
            mRingtone = getLwmApplication().getMusicDatabaseAdapter().getRingtoneDAO().fetchRingtoneByItemID(mRingToneDTO.getID());
        }

        return mRingtone;
    }

    /**
     * Store information about the download record in order to provide appropriate messages. If
     * the record is not recognized, parent method is still invoked.
     *
     * @param record the record to download.
     */
    @Override
    public void initiateDownload( DownloadRecord record ) {
        //
        // Invoking the parent method
        //
        super.initiateDownload( record );

        ContentDTO remoteContent = record.getContentDTO();
        // Only bundle downloads are matched against the rows; other content only logs a warning.
        if ( remoteContent != null && remoteContent instanceof BundleDTO ) {
            BundleDTO remoteBundle = (BundleDTO) remoteContent;

            // The row whose bundle ID matches switches to its purchased state, and all other rows
            // are hidden. For example, with alternatives A, B and C and a download for B, B shows
            // progress while A and C disappear.
            if ( isABundleAlternative( remoteBundle ) ) {
                for ( BundleDetailItem option : mOptionsUI) {
                    if ( equals( remoteBundle, option.getBundleDTO() ) ) {
                        option.purchased();

                        //
                        // Keep a reference to the "purchased" item
                        //
                        mPurchasedBundleDetailItem = option;
                    } else {
                        option.hide();
                    }
                }
            } else {
                Log.w(sTag, "Bundle found, but not matched in initiateDownload()" );
            }
        } else {
            Log.w(sTag, "No valid item in initiateDownload()" );
        }
    }

    /**
     * Utility method to determine whether or not the provided model object is a bundle alternative.
     *
     * @param pBundle the bundle to determine.
     * @return true if the bundle is a bundle alternative, false otherwise.
     */
    private boolean isABundleAlternative( BundleDTO pBundle ) {
        // Linear scan by ID over the alternatives; false when either the argument or the list is
        // null.
        boolean found = false;

        if ( pBundle != null && mBundleAlternatives != null ) {
            for ( BundleDTO alternative : mBundleAlternatives ) {
                if ( equals( pBundle, alternative ) ) {
                    found = true;
                    break;
                }
            }
        }

        return found;
    }

    /**
     * Same reference, including two nulls, is true; one null is false; otherwise the bundle IDs
     * are compared with equals.
     */
    private boolean equals( BundleDTO b1, BundleDTO b2 ) {
        return ( b1 == b2 ) ? true :
               ( b1 == null || b2 == null ) ? false : b1.getID().equals( b2.getID() );
    }

    /**
     * Process the message as necessary, and dispatch to super.
     *
     * @param msg the message to process.
     */
    @Override
    public void handleMessage( Message msg ) {
        // The parent always handles the message first; this override only adds row-specific
        // updates after a purchase.
        super.handleMessage( msg );

        if ( mPurchasedBundleDetailItem != null ) {
            //
            // Earlier a bundle was purchased, so a bundle alternative's UI is "active"
            // and available for a more specific message.
            //
            DownloadRecord record;
            // Download messages carry the DownloadRecord in obj and the status ID in what.
            if ( msg.obj != null && msg.obj instanceof DownloadRecord ) {
                record = (DownloadRecord) msg.obj;
                DownloadRecord.DownloadStatus downloadStatus = DownloadRecord.DownloadStatus.getEnumForID( msg.what );

                // Only finished and failed statuses update the row; all other statuses are ignored
                // here.
                if ( downloadStatus == DownloadRecord.DownloadStatus.DOWNLOAD_FINISHED ||
                     downloadStatus == DownloadRecord.DownloadStatus.DOWNLOAD_FAILED ) {
                    Log.d(sTag, "Download message: " + record.getContentDTO().getType() + " " + downloadStatus );

                    // Ringback and any other content types fall to default and change nothing,
                    // since the ringback row is set up immediately in purchased().
                    switch ( record.getContentDTO().getType() ) {
                        case RING_TONE :
                            // Only a record whose ID matches the displayed ringtone is kept; its
                            // record ID is used later by the ringtone redownload button.
                            if ( record.getContentDTO().getID().equals( mRingToneDTO.getID() ) ) {
                                mRingtoneDownloadRecord = record;
                                mPurchasedBundleDetailItem.ringtoneDownloadComplete( downloadStatus );
                            }
                            break;
                        case TRACK :
                            // Same matching as for the ringtone, against the displayed track; the
                            // stored record feeds the track redownload button.
                            if ( record.getContentDTO().getID().equals( mTrackDTO.getID() ) ) {
                                mTrackDownloadRecord = record;
                                mPurchasedBundleDetailItem.trackDownloadComplete( downloadStatus );
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result of any request code returns here without reaching the parent.
        if(resultCode == RESULT_CANCELED)
            return;

        // Null-safe string of the result URI, used only for the log line.
        String dataString = data == null ? null : data.getData() == null ? null : data.getData().toString();
        Log.d(sTag, String.format("onActivityResult(%d,%d,%s)", requestCode, resultCode, dataString));

        switch(requestCode) {
            case PICK_CONTACT_REQUEST:
                // Applies the stored ringtone's media URI to the contact URI returned by the
                // picker.
                if( resultCode == RESULT_OK) {
                    Uri contactUri = data.getData();
                    RintonesHelper.setRingtoneOnContact(getRingtone().getAndroidMediaURI(), contactUri, getContentResolver());
                }
                break;
            default:
                // Every other request code is passed to the parent.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if ( mOptionsUI != null ) {
            for ( BundleDetailItem option : mOptionsUI ) {
                // After returning, for example from the subscription screen, a row that was
                // showing the subscribe button switches back to its buy button once the offline
                // subscription check reports a ringback subscription. Rows in any other state are
                // left unchanged.
                if ( getLwmApplication().getSubscriptionChecker().isSubscribedNoNetwork( Subscription.SubscriptionType.RINGBACK ) ) {
                    final Button infoButton = option.getInfoButton();
                    final TwoClickButton buyButton = option.getBuyButton();

                    if ( buyButton.getVisibility() == View.INVISIBLE &&
                         infoButton.getVisibility() == View.VISIBLE ) {
                        buyButton.setVisibility( View.VISIBLE );
                        infoButton.setVisibility( View.INVISIBLE );
                    }
                }
            }
        }
    }

    /**
     * One alternative's row: it shows the bundle's parts joined by plus signs, the price and
     * savings, and either a buy or a subscribe button. After purchase it shows per-part progress
     * and actions. It also serves as the action-button provider given to the purchase listener.
     */
    private class BundleDetailItem implements IModeBasedStrategy.ActionButtonProvider, View.OnClickListener {

        private final View mItemRoot;

        private final BundleDTO mBundleDTO;

        /**
         * Content types found in this bundle; these drive which groups and action containers are
         * shown, both now and in purchased().
         */
        private final EnumSet<ContentItemType> mSubTypes;

        private Button mInfoButton;
        private TwoClickButton mPurchaseButton;
        private TextView mSaveText;

        private RelativeLayout mRingbackGroup;
        private FrameLayout mRingbackBtnContainer;
        private ImageButton mRingbackEditButton;
        private TextView mRingbackText;
        private TextView mPlus1;

        private RelativeLayout mRingtoneGroup;
        private FrameLayout mRingtoneBtnContainer;
        private ImageButton mRingtoneEditButton;
        private ImageButton mRingtoneRedownloadButton;
        private ProgressBar mRingtoneProgress;
        private TextView mRingtoneText;
        private TextView mPlus2;

        private RelativeLayout mTrackGroup;
        private FrameLayout mTrackBtnContainer;
        private ImageButton mTrackPlayButton;
        private ImageButton mTrackRedownloadButton;
        private ProgressBar mTrackProgress;
        private TextView mTrackText;

        public BundleDetailItem( BundleDTO pBundleDTO, final ViewGroup pRoot, final LayoutInflater pInflater ) {
            mBundleDTO = pBundleDTO;

            // Inflated without attaching so setup can finish before the row is added to pRoot at
            // the end of the constructor.
            mItemRoot = pInflater.inflate( R.layout.bundle_detail_item, pRoot, false );
            // Must run before the visibility rules below, which use the fields it assigns.
            setupViews( mItemRoot, pBundleDTO );

            mSubTypes = EnumSet.noneOf( ContentItemType.class );

            final List<ContentDTO> items = pBundleDTO.getItems();

            for ( ContentDTO item : items ) {
                if ( item instanceof TrackDTO ) {
                    mSubTypes.add( ContentItemType.TRACK );
                } else if ( item instanceof RingbackDTO ) {
                    mSubTypes.add( ContentItemType.RINGBACK_TONE );
                } else if ( item instanceof RingToneDTO ) {
                    mSubTypes.add( ContentItemType.RING_TONE );
                }
            }

            //
            // Rules for displaying the plus signs:
            //
            // -) The last plus sign is shown only together with the track
            // -) The plus sign between ringtone and ringback is shown only if both are present
            //
            if ( ! mSubTypes.contains( ContentItemType.TRACK ) ) {
                //
                // Remove the last plus sign if there is not a track
                //
                mPlus2.setVisibility( View.GONE );
                // The whole track group is hidden together with its plus sign.
                mTrackGroup.setVisibility( View.GONE );
            }

            // For example, a ringtone+track bundle hides plus1 but keeps plus2; a
            // ringtone+ringback bundle without a track keeps plus1 and hides plus2.
            if ( ! ( mSubTypes.contains( ContentItemType.RING_TONE ) && mSubTypes.contains( ContentItemType.RINGBACK_TONE ) ) ) {
                //
                // Remove the plus sign between ringtone and ringback
                //
                mPlus1.setVisibility( View.GONE );
            }

            if ( ! ( mSubTypes.contains( ContentItemType.RING_TONE ) ) ) {
                //
                // Adjust for Track + RBT
                //
                mRingtoneGroup.setVisibility( View.GONE );
            }

            if ( ! ( mSubTypes.contains( ContentItemType.RINGBACK_TONE ) ) ) {
                //
                // Adjust for track + ringtone
                //
                mRingbackGroup.setVisibility( View.GONE );
            }

            // Per-part action containers stay hidden until purchased() reveals those for the types
            // present.
            mTrackBtnContainer.setVisibility( View.GONE );
            mRingtoneBtnContainer.setVisibility( View.GONE );
            mRingbackBtnContainer.setVisibility( View.GONE );

            //
            // Prepare the purchase button
            //
            final RetailPriceDTO priceDTO = CatalogUtils.getRetailPriceDTO( mBundleDTO );
            final BigDecimal price = priceDTO.getAmount();

            final String priceString = Configuration.formatPriceString( price );

            // The two-click button shows the price first and the buy label once primed.
            mPurchaseButton.setNormalText( priceString );
            mPurchaseButton.setPrimedText( Constants.getBuyString() );

            // The listener receives this row as its button provider and the bundle to buy; after a
            // purchase completes, the activity binds to the download service.
            mPurchaseButton.setTwoClickListener( new PurchaseButtonListener( BundleDetailItem.this, mBundleDTO, getLwmApplication(), BundleDetailActivity.this, new IModeBasedStrategy.PurchaseCompletionListener() {
                @Override
                public void onPurchaseComplete() {
                    BundleDetailActivity.this.bindWithDownloadService();
                }
            } ) );

            //
            // If the bundle includes a ringback and the user is not already a subscriber,
            // the purchase button is hidden in favor of a subscribe button which directs
            // the user to subscription options when clicked.
            //
            mInfoButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //
                    // Launch a new activity to view the subscription options
                    //
                    getActivity().startActivity( SubscriptionOptionsActivity.createIntent( BundleDetailActivity.this, SubscriptionDTO.SubscriptionType.RINGBACK ) );
                }
            });

            //
            // Add "save" information
            //
            final RetailPriceDTO.Discount discount = priceDTO.getDiscount();
            // The save text shows the discount amount, formatted the same way as the price.
            mSaveText.setText( pRoot.getContext().getString(R.string.save_amount, Configuration.formatPriceString(discount.getAmount())) );

            // The row is added to the container only after all its views are configured.
            pRoot.addView( mItemRoot );
        }

        private void setupViews( View pRoot, BundleDTO pBundle ) {
            mInfoButton = (Button) pRoot.findViewById( R.id.info_button );

            mPurchaseButton = (TwoClickButton) pRoot.findViewById( R.id.purchase_button );

            // A ringback bundle without a ringback subscription, checked offline, shows the
            // subscribe button in place of buy. INVISIBLE keeps the buy button's space, and
            // onResume relies on this exact INVISIBLE/VISIBLE pair to swap them back.
            if ( includesRingback( pBundle ) && ! BundleDetailActivity.this.getLwmApplication().getSubscriptionChecker().isSubscribedNoNetwork( Subscription.SubscriptionType.RINGBACK ) ) {
                mPurchaseButton.setVisibility( View.INVISIBLE );
                mInfoButton.setVisibility( View.VISIBLE );
            } else {
                mPurchaseButton.setVisibility( View.VISIBLE );
                mInfoButton.setVisibility( View.INVISIBLE );
            }

            mSaveText = (TextView) pRoot.findViewById( R.id.save_text );

            mRingbackGroup = (RelativeLayout) pRoot.findViewById( R.id.ringback_group );
            mRingbackBtnContainer = (FrameLayout) pRoot.findViewById( R.id.ringback_btn_container );
            mRingbackEditButton = (ImageButton) pRoot.findViewById( R.id.ringback_edit_button );
            mRingbackText = (TextView) pRoot.findViewById( R.id.ringback_text );

            mPlus1 = (TextView) pRoot.findViewById( R.id.plus1 );

            mRingtoneGroup = (RelativeLayout) pRoot.findViewById( R.id.ringtone_group );
            mRingtoneBtnContainer = (FrameLayout) pRoot.findViewById( R.id.ringtone_btn_container );
            mRingtoneEditButton = (ImageButton) pRoot.findViewById( R.id.ringtone_edit_button );
            mRingtoneRedownloadButton = (ImageButton) pRoot.findViewById( R.id.ringtone_redownload_button );
            mRingtoneProgress = (ProgressBar) pRoot.findViewById( R.id.ringtone_progress );
            mRingtoneText = (TextView) pRoot.findViewById( R.id.ringtone_text );

            mPlus2 = (TextView) pRoot.findViewById( R.id.plus2 );

            mTrackGroup = (RelativeLayout) pRoot.findViewById( R.id.track_group );
            mTrackBtnContainer = (FrameLayout) pRoot.findViewById( R.id.track_btn_container );
            // The track_edit_button view serves as the play button.
            mTrackPlayButton = (ImageButton) pRoot.findViewById( R.id.track_edit_button );
            mTrackRedownloadButton = (ImageButton) pRoot.findViewById( R.id.track_redownload_button );
            mTrackProgress = (ProgressBar) pRoot.findViewById( R.id.track_progress );
            mTrackText = (TextView) pRoot.findViewById( R.id.track_text );

            // This row's onClick handles four buttons; the ringback edit button gets its own
            // listener in purchased().
            mRingtoneEditButton.setOnClickListener( this );
            mRingtoneRedownloadButton.setOnClickListener( this );

            mTrackPlayButton.setOnClickListener( this );
            mTrackRedownloadButton.setOnClickListener( this );
        }

        /**
         * Checks item types through getType rather than instanceof; a null item list counts as no
         * ringback.
         */
        private boolean includesRingback( BundleDTO pBundle ) {
            boolean includeRBT = false;

            final List<ContentDTO> items = pBundle.getItems();
            if ( items != null ) {
                for ( ContentDTO i : items ) {
                    if ( i.getType() == ContentItemType.RINGBACK_TONE ) {
                        includeRBT = true;
                        break;
                    }
                }
            }

            return includeRBT;
        }

        public BundleDTO getBundleDTO() {
            return mBundleDTO;
        }

        @Override
        public void onClick(View v) {
            // Branches by view identity among the four buttons registered in setupViews.
            if ( v == mRingtoneEditButton ) {
                //
                // Setup the context menu and display
                //
                initializeRingtoneContextMenuRunnables();
                ContextMenu contextMenu = ContextMenu.newInstanceContextMenu(mRingtone.getTitle());
                Uri defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE);
                // The set-as-default entry is offered only when this ringtone's media URI is not
                // already the system default ringtone; the set-for-caller entry is always added.
                if(!mRingtone.getAndroidMediaURI().equals(defaultRingtoneUri))
                    contextMenu.addItem(new ContextMenuItem(getResources(), R.string.menu_ringtone_set_default, mSetDefaultRunnable));
                contextMenu.addItem(new ContextMenuItem(getResources(), R.string.menu_ringtone_add_to_caller, mSetForCallerRunnable));
                contextMenu.show(getActivity().getSupportFragmentManager(), "menu");
            } else if ( v == mTrackPlayButton ) {
                // Get the track from the database and begin playing.
                getPlayerServiceMediator().playSong( getLwmApplication().getMusicDatabaseAdapter().getTrackByItemID( mTrackDTO.getID() ) );

                BundleDetailActivity.this.startActivity( new Intent( BundleDetailActivity.this, PlayerActivity.class ) );
            } else if ( v == mRingtoneRedownloadButton ) {
                // Swaps the redownload button for the progress bar, then restarts the download
                // using the record stored from the failure message in handleMessage.
                mRingtoneRedownloadButton.setVisibility( View.GONE );
                mRingtoneProgress.setVisibility( View.VISIBLE );

                BundleDetailActivity.this.startRedownload( mRingtoneDownloadRecord.getRecordId() );
            } else if ( v == mTrackRedownloadButton ) {
                // Same swap and restart as the ringtone branch, using the stored track record.
                mTrackRedownloadButton.setVisibility( View.GONE );
                mTrackProgress.setVisibility( View.VISIBLE );

                BundleDetailActivity.this.startRedownload( mTrackDownloadRecord.getRecordId() );
            }
        }

        @Override
        public TwoClickButton getBuyButton() {
            return mPurchaseButton;
        }

        @Override
        public Button getInfoButton() {
            return mInfoButton;
        }

        /**
         * This row exposes only buy and info buttons through the provider; the rental, edit,
         * progress and redownload getters all return null.
         */
        @Override
        public Button getRentalButton() {
            return null;
        }

        @Override
        public ImageButton getEditButton() {
            return null;
        }

        @Override
        public ProgressBar getProgressBar() {
            return null;
        }

        @Override
        public ImageButton getRedownloadButton() {
            return null;
        }

        /**
         * Called from initiateDownload for the matching row. It removes the buy, subscribe and
         * save views, and puts the track and ringtone parts into progress mode until the download
         * complete methods switch them.
         */
        public void purchased() {
            mPurchaseButton.setVisibility( View.GONE );
            mInfoButton.setVisibility( View.GONE );
            mSaveText.setVisibility( View.GONE );

            if ( mSubTypes.contains( ContentItemType.TRACK ) ) {
                mTrackRedownloadButton.setVisibility( View.GONE );
                mTrackPlayButton.setVisibility( View.GONE );
                mTrackProgress.setVisibility( View.VISIBLE );
                mTrackBtnContainer.setVisibility( View.VISIBLE );
            }

            if ( mSubTypes.contains( ContentItemType.RING_TONE ) ) {
                mRingtoneRedownloadButton.setVisibility( View.GONE );
                mRingtoneEditButton.setVisibility( View.GONE );
                mRingtoneProgress.setVisibility( View.VISIBLE );
                mRingtoneBtnContainer.setVisibility( View.VISIBLE );
            }

            if ( mSubTypes.contains( ContentItemType.RINGBACK_TONE ) ) {
                //
                // For ringback, we can immediately make the context menu
                //
                final ContextMenu contextMenu = ContextMenu.newInstanceContextMenu( mRingbackDTO.getItemName() );
                final Resources resources = getActivity().getResources();

                // should not show delete on the context menu
                contextMenu.addItem( new ContextMenuItem(resources, R.string.rbt_popup_set_default, new SetPlayRuleCommand( getActivity(), Configuration.getRingBackDefaultRuleSchedule(), mRingbackDTO)) );
                contextMenu.addItem( new ContextMenuItem(resources, R.string.rbt_popup_set_after_hours, new SetPlayRuleCommand( getActivity(), Configuration.getRingBackAfterHoursSchedule(), mRingbackDTO)) );
                contextMenu.addItem( new ContextMenuItem(resources, R.string.rbt_popup_add_to_shuffle, new AddToShuffleListCommand( getActivity(), mRingbackDTO )) );
                contextMenu.addItem( new ContextMenuItem(resources, R.string.rbt_popup_add_to_caller, new IntentCommand( getActivity(), ContactsActivity.newIntent( getActivity(), mRingbackDTO ) ) ) );
                contextMenu.addItem( new ContextMenuItem(resources, R.string.rbt_popup_overview,new IntentCommand( getActivity(), MyRingbackTabActivity.class )) );

                // The menu is built once here and shown on each edit click.
                mRingbackEditButton.setOnClickListener( new View.OnClickListener() {
                    public void onClick( View view ) {
                        contextMenu.show( getActivity().getSupportFragmentManager(), "menu" );
                    }
                } );

                // Ringback needs no download progress, so its action container is shown at once.
                mRingbackBtnContainer.setVisibility( View.VISIBLE );
            }
        }

        private AbstractActivity getActivity() {
            return BundleDetailActivity.this;
        }

        public void hide() {
            // Hides the whole inflated row; used for alternatives that were not bought.
            mItemRoot.setVisibility( View.GONE );
        }

        /**
         * Finished replaces progress with the edit button, and failed replaces it with redownload;
         * any other status changes nothing.
         */
        public void ringtoneDownloadComplete( DownloadRecord.DownloadStatus pStatus ) {
            if ( pStatus == DownloadRecord.DownloadStatus.DOWNLOAD_FINISHED ) {
                mRingtoneProgress.setVisibility( View.GONE );
                mRingtoneEditButton.setVisibility( View.VISIBLE );
            } else if ( pStatus == DownloadRecord.DownloadStatus.DOWNLOAD_FAILED ) {
                mRingtoneProgress.setVisibility( View.GONE );
                mRingtoneRedownloadButton.setVisibility( View.VISIBLE );
            }
        }

        /**
         * Same switching for the track, with the play button on success and redownload on failure.
         */
        public void trackDownloadComplete( DownloadRecord.DownloadStatus pStatus ) {
            if ( pStatus == DownloadRecord.DownloadStatus.DOWNLOAD_FINISHED ) {
                mTrackProgress.setVisibility( View.GONE );
                mTrackPlayButton.setVisibility( View.VISIBLE );
            } else if ( pStatus == DownloadRecord.DownloadStatus.DOWNLOAD_FAILED ) {
                mTrackProgress.setVisibility( View.GONE );
                mTrackRedownloadButton.setVisibility( View.VISIBLE );
            }
        }
    }
}
