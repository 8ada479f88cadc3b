/*
 * Shows the detail screen for one piece of artist-created catalog content, typed by subclasses
 * through T. Setup runs in order: setUpExtras takes the media ID from the launching intent.
 * setUpData then fetches the item through the subclass's executeFetchTask if none is held, and
 * continues the parent setup only once the fetch reports back. init fills in the name, artist and
 * artwork, the action buttons chosen by library state, and the header links that start previews or
 * other screens when clicked. playerState is shared by preview's player listener and onPause,
 * which stops a preview that is still playing.
 */
package com.zaltadex.cds.activities;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.catalog.client2.dto.content.ArtistCreatedContentDTO;
import com.zaltadex.catalog.client2.dto.content.PotentiallyExplicitItem;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.ringback.RBTDetailActivity;
import com.zaltadex.cds.adapters.HeaderListAdapter;
import com.zaltadex.cds.catalog.CatalogResponseListener;
import com.zaltadex.cds.catalog.CatalogUtils;
import com.zaltadex.cds.catalog.support.SimpleCatalogResponseListener;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.data.DownloadRecord;
import com.zaltadex.cds.data.list.header.ArtistIntentHeaderListItem;
import com.zaltadex.cds.data.list.header.HeaderListItem;
import com.zaltadex.cds.data.list.header.IntentHeaderListItem;
import com.zaltadex.cds.helpers.Dialogs;
import com.zaltadex.cds.helpers.DownloadStatusWatcher;
import com.zaltadex.cds.helpers.Library;
import com.zaltadex.cds.helpers.factories.ApplicationModeBasedStrategyFactory;
import com.zaltadex.cds.helpers.factories.IModeBasedStrategy;
import com.zaltadex.cds.views.TwoClickButton;
import com.zaltadex.player.support.NoOpPlayerServiceListener;
import com.zaltadex.store.storefront.client.media.MediaClient;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * T is the concrete content type that executeFetchTask delivers and that init renders.
 */
public abstract class AbstractMusicDetailActivity<T extends ArtistCreatedContentDTO> extends AbstractActivity implements AdapterView.OnItemClickListener, AbstractActivity.RequiresStore
{
	private static final String sTag = LogHelper.getLogTag(AbstractMusicDetailActivity.class);
	
	/**
	 * Set only by setUpExtras, from either the "banner_id" or the "track_id" extra.
	 */
	protected String mMediaID;
	/**
	 * Stays null until a fetch succeeds, unless a subclass sets it earlier; init treats null as
	 * the no-data case.
	 */
	protected T mMusicDto;
	
    /*
     * UI elements.
     */
    private TextView mItemName;
    private TextView mArtistName;
    private ImageView mArtworkImage;

	private RelativeLayout mPurchaseUIContainer;
    private TwoClickButton mBuyItemButton;
    private ImageButton mEditButton;
    private Button mRentalButton;
    private ProgressBar mProgressBar;
    private View mExplicitTag;
    private ImageButton mRedownloadButton;
    private TextView mBuyItemText;

    
	private ImageView mPreviewImage;
	/**
	 * Package-private; set to PLAYING when a preview starts and back to NOT_PLAYING on stop, error
	 * or pause.
	 */
	PlayerState playerState = PlayerState.NOT_PLAYING;

    /*
     * Header list data.
     */
    protected ListView mHeaderListView;
    protected HeaderListItem recommendLink;
    HeaderListItem previewLink;
    HeaderListItem buyLink;
    HeaderListItem albumLink;
    HeaderListItem artistLink;
    
    protected List<HeaderListItem> mHeaderLinksList;
    
    HeaderListAdapter mHeaderListAdapter;
	private DownloadStatusWatcher mDownloadStatusWatcher;
    
	/**
	 * Picks the detail activity for the content's type, so TRACK goes to TrackDetailActivity, and
	 * returns null for any other type, with no extra added.
	 */
	public static Intent getIntentForContent(Context context, ArtistCreatedContentDTO contentDTO) {
		Intent intent = null;
		switch (contentDTO.getType()) {
			case TRACK:
				intent = new Intent(context, TrackDetailActivity.class);
				break;
			case RING_TONE:
				intent = new Intent(context, RingtoneDetailActivity.class);
				break;
			case RINGBACK_TONE:
				intent = new Intent(context, RBTDetailActivity.class);
				break;
		}
		
		if (intent != null) {
			// Puts the ID under the same "track_id" key that setUpExtras reads.
			intent.putExtra("track_id", contentDTO.getID());
		}
		
		return intent;
	}
	
	/****************************
	 * 
	 *  Initialisation methods
	 * 
	 ***************************/

	@Override
	protected Integer getLayout() {
		return R.layout.track_page;
	}
	
    @Override
    protected void setUpViews() {
    	super.setUpViews();
    	
    	Log.d(sTag, "setUpViews() called.");
    	
		mItemName = (TextView) findViewById(R.id.item_name);
		mArtistName = (TextView) findViewById(R.id.artist_name);
		mArtworkImage = (ImageView) findViewById(R.id.item_artwork);
		// Clears any leftover artwork so nothing stale shows before init loads the image.
		mArtworkImage.setImageDrawable(null);

		mPurchaseUIContainer = (RelativeLayout) findViewById(R.id.buy_item_parent);

		// Anchors the purchase container below the item name for now;
		// AbstractMusicDetailImageSettingCompleteListener moves it level with the artwork once the
		// image is set.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPurchaseUIContainer.getLayoutParams();
		lp.addRule(RelativeLayout.ALIGN_BOTTOM, -1);
		lp.addRule(RelativeLayout.BELOW, R.id.item_name);
		mPurchaseUIContainer.setLayoutParams(lp);
		// Hidden until setupActionUI decides the buttons are ready.
		mPurchaseUIContainer.setVisibility(View.GONE);
		
		mBuyItemText = (TextView) findViewById(R.id.buy_item_text);
		
		mBuyItemButton = (TwoClickButton) findViewById(R.id.buy_item_button);
		mEditButton = (ImageButton) findViewById(R.id.edit_button);
        mRentalButton = (Button) findViewById(R.id.rental_button);
        mProgressBar = (ProgressBar) findViewById(R.id.item_progress);
        mRedownloadButton = (ImageButton) findViewById(R.id.redownload_button);
        
        mHeaderListView = (ListView) findViewById(R.id.header_list);
        mHeaderListView.setOnItemClickListener(this);
        
        mExplicitTag = findViewById(R.id.explicit_tag);

        mHeaderListView = (ListView) findViewById(R.id.header_list);
        mHeaderListView.setOnItemClickListener(this);
        
        // Used only in the PENDING library state to follow a running download.
        mDownloadStatusWatcher = new DownloadStatusWatcher(getLwmApplication(), this);
    }

    @Override
    protected void setUpExtras(Intent intent) {
	    if (intent != null) {
			Bundle extras = intent.getExtras();
			
			if (extras != null) {
				// getInt returns 0 for a missing key, so the widget branch is taken only when the
				// two values sum above 0; with both absent, 0 + 0 falls through to the plain
				// "track_id" case.
				final int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
				int item = extras.getInt("widget_item");
				final String bannerTrackId = extras.getString("banner_id");
				
				// A banner launch takes priority, and dropping any held item forces setUpData to
				// fetch it again.
				if (extras.containsKey("banner_id") && bannerTrackId != null) {
					mMediaID = bannerTrackId;
					mMusicDto = null;
					
				} else if (appWidgetId + item > 0) {
					// launched from a widget
					mMediaID = extras.getString("track_id");

				} else {
    				mMediaID = extras.getString("track_id");
					extras.getString("cache_key");
				}
			}
			
	        Log.d(sTag, "setUpExtras() completed, media ID is: " + mMediaID);
		}
    }
    
    @Override
    protected void setUpData()
    {
    	Log.d(sTag, "setUpData() called.");
    	
    	// Rebuilt on each setup so init adds the links to an empty list.
    	mHeaderLinksList = new ArrayList<HeaderListItem>();
    	
    	// Fetches only when no item is held; otherwise setup continues at once.
    	if (mMusicDto == null) {
        	CatalogResponseListener<T> listener = new SimpleCatalogResponseListener<T>() {
        		@Override
        		public void onSuccess(T contentDTO) {
        			mMusicDto = contentDTO;
        			
        			// The qualified super call runs the parent's setUpData, not this override, so
        			// setup continues without starting another fetch.
        			AbstractMusicDetailActivity.super.setUpData();
        		}

        		@Override
        		public void onException(Class<?> caller, Exception e) {
        			super.onException(caller, e);
        			// Setup goes on without an item, so init shows the no-data error.
        			AbstractMusicDetailActivity.super.setUpData();
        		}
        	};
        	
        	executeFetchTask(listener);
    	}
    	else {
            super.setUpData();
    	}
    }

	/**
	 * Must load the item for mMediaID and report it to the listener. onSuccess continues setup with
	 * the item, onException without it.
	 */
	protected abstract void executeFetchTask(CatalogResponseListener<T> listener);  
	
    @Override
    protected void init()
    {
    	Log.d(sTag, "init() called.");
    	
    	super.init();
    	
        // Runs after the parent's init; with no item, none of the views below are filled.
        if (mMusicDto == null) {
			postErrorMessage(getResources().getString(R.string.no_data));
        }
        else {
    		// The explicit tag is toggled only for items that can be explicit; for any other type
    		// it keeps its layout default.
    		if (mMusicDto instanceof PotentiallyExplicitItem) {
    			Log.d(sTag, "Found item that is potentially explicit.");
    			
    			PotentiallyExplicitItem chartItem = (PotentiallyExplicitItem) mMusicDto;
        		
	        	if (chartItem.getExplicitFlag()) {
	        		Log.d(sTag, "Explicit.");
	
	                mExplicitTag.setVisibility(View.VISIBLE);
	            } else {
	        		Log.d(sTag, "Not explicit.");
	            	
	                mExplicitTag.setVisibility(View.GONE);
	            }
    		}
    		else {
    			Log.d(sTag, "Item is not potentially explicit.");
    		}
    		
            mItemName.setText(mMusicDto.getItemName());
            mArtistName.setText(mMusicDto.getPrimaryArtistName());
			
			// Only URLs starting with "http" are downloaded; a null or other URL gets the default
			// drawable.
			if (mMusicDto.getImageURL() != null && mMusicDto.getImageURL().startsWith("http")) {
	        	Log.d(sTag, "Loading image: " + mMusicDto.getImageURL());
	        	
    			// Requests square art. For example, a 1080 px wide screen gives 1080 / 2.5 = 432,
    			// so the request is 432×432.
    			final int artSize = getAlbumArtDisplayWidth();
    			
    			String resizedURL = getResizedImage(mMusicDto.getImageURL(), artSize, artSize);
    			
	        	Log.d(sTag, "Resized image URL: " + resizedURL);

    			// The completion listener realigns the purchase container once the artwork is in
    			// place.
    			mApplication.getImageDownloader().download(resizedURL, mArtworkImage,
						getResources().getDrawable(R.drawable.list_default),
						new AbstractMusicDetailImageSettingCompleteListener(mArtworkImage, mPurchaseUIContainer));
			}
			else {
	        	Log.d(sTag, "Using default image.");
	        	
				mArtworkImage.setImageDrawable(getResources().getDrawable(R.drawable.list_default));
			}

        	// Hands the mode strategy and the state handlers the screen's own buttons; no info
        	// button exists here, so that getter returns null.
        	setupActionUI(new IModeBasedStrategy.ActionButtonProvider() {
        		@Override
        		public Button getRentalButton() {
					return mRentalButton;
				}
        		@Override
        		public Button getInfoButton() {
        			return null;
        		}
				@Override
				public ImageButton getEditButton() {
					return mEditButton;
				}
				@Override
				public TwoClickButton getBuyButton() {
					return mBuyItemButton;
				}
				@Override
				public ProgressBar getProgressBar() {
					return mProgressBar;
				}
				@Override
				public ImageButton getRedownloadButton() {
					return mRedownloadButton;
				}
			});
        	
    	    /**
    	     * Build header links and add to mHeaderLinksList.
    	     */
    		if (Configuration.enable_preview) {
        		previewLink = new HeaderListItem(HeaderListItem.HeaderListItemType.TYPE_PREVIEW, R.drawable.ic_preview, getResources().getString(R.string.link_preview));
				mHeaderLinksList.add(previewLink);
    		}
    		
        	// The artist link is skipped when the artist ID is null or -1.
        	if (mMusicDto.getPrimaryArtistID() != null && mMusicDto.getPrimaryArtistID() != -1) {
        		artistLink = new ArtistIntentHeaderListItem(R.drawable.ic_artist, getResources().getString(R.string.link_artist_page) + " " + mMusicDto.getPrimaryArtistName(), mMusicDto.getPrimaryArtistID());
            	mHeaderLinksList.add(artistLink);
        	}
        	
    		// Subclasses append their own links here, before the adapter is built over the same
    		// list that onItemClick indexes.
    		addContentSpecificItems();
            
    		mHeaderListAdapter = new HeaderListAdapter(mApplication, this, R.layout.headerlistitem, mHeaderLinksList);

    		mHeaderListView.setAdapter(mHeaderListAdapter);
        }
    }
	
	/**
	 * Rebuilds the action area from the library state of the item's ID. It is called again after a
	 * purchase completes and after a redownload click, so each call must leave every button in a
	 * consistent state. prepared changes only in NOT_OWNED, where the strategy decides; if it is
	 * false, the container is not shown here.
	 */
	protected void setupActionUI(final IModeBasedStrategy.ActionButtonProvider actionButtonProvider) {
		boolean prepared = true;
		
		Library.LibraryState libraryState = getLwmApplication().getLibrary().getLibraryState(mMusicDto.getID());
		switch (libraryState) {
			case NOT_OWNED: {
	            BigDecimal price = CatalogUtils.getRetailPrice(mMusicDto);
	            String priceString = null;
	            if (price != null) {
	                Log.d(sTag, "Found price: " + price);
	                priceString = Configuration.formatPriceString(price);
	            }
	            
	            // The completion listener passed here reruns setupActionUI, so the buttons switch
	            // to the owned state after a purchase.
	            prepared = ApplicationModeBasedStrategyFactory.getModeBasedStrategy().prepareActionButton(actionButtonProvider, priceString, mMusicDto, this, getLwmApplication(), null, getPurchaseCompletionListener(actionButtonProvider));
	            
	            if (prepared) {
					// The label reads "download" in rental mode and "buy" otherwise, and is set
					// only when the strategy prepared the button.
					if (Configuration.isRentalModeEnabled()) {
						mBuyItemText.setText(getResources().getString(R.string.download));
					} else {
	                	mBuyItemText.setText(R.string.buy_button_buy);
	                }
	            }
	            break;
			}
			case AVAILABLE: {
				setupOwned(actionButtonProvider);
	            break;
			}
			// Shows only the progress bar and starts watching the download; the watcher's callback
			// later switches to the owned layout or the failed layout.
			case PENDING: {
	            actionButtonProvider.getBuyButton().setVisibility(View.INVISIBLE);
                actionButtonProvider.getEditButton().setVisibility(View.GONE);
                actionButtonProvider.getRentalButton().setVisibility(View.GONE);
                actionButtonProvider.getRedownloadButton().setVisibility(View.GONE);
                actionButtonProvider.getProgressBar().setVisibility(View.VISIBLE);
                
                mBuyItemText.setText(R.string.download_in_progress);
                
	            mDownloadStatusWatcher.startWatcherFor(mMusicDto, new DownloadStatusWatcher.FinishedListener() {
	                @Override
	                public void finishedWithStatus(final DownloadRecord resultRecord) {
	                	switch (resultRecord.getStatus()) {
		                	// A finished download switches to the owned layout, with only the edit
		                	// button visible.
		                	case DOWNLOAD_FINISHED: setupOwned(actionButtonProvider);
		                		break;
		                	case DOWNLOAD_CANCELED:
		                	case DOWNLOAD_FAILED:
                                actionButtonProvider.getBuyButton().setVisibility(View.INVISIBLE);
                                actionButtonProvider.getRentalButton().setVisibility(View.GONE);
                                actionButtonProvider.getEditButton().setVisibility(View.GONE);
                                actionButtonProvider.getProgressBar().setVisibility(View.VISIBLE);
		                        
		                        mBuyItemText.setText(R.string.download_failed);
		                        
		                        actionButtonProvider.getRedownloadButton().setVisibility(View.VISIBLE);
		                        // The retry restarts the download by its record ID, then rebuilds
		                        // the action area from the library state that follows.
		                        actionButtonProvider.getRedownloadButton().setOnClickListener(new View.OnClickListener() {
		                            @Override
		                            public void onClick(View v) {
		                                startRedownload(resultRecord.getRecordId().intValue());
		                                setupActionUI(actionButtonProvider);
		                            }
		                        });
		                		break;
		                	// Any other status is only logged, and the buttons stay in their
		                	// pending state.
		                	default:
		                		Log.w(sTag, "Status of DownloadRecord violates contact: " + resultRecord.getStatus().name());
	                	}
	                }
	            });
	            break;
			}
			// Same failed layout as above, but the retry restarts the download from the item
			// itself, since there is no download record at hand here.
			case REDOWNLOAD: {
                actionButtonProvider.getBuyButton().setVisibility(View.INVISIBLE);
                actionButtonProvider.getEditButton().setVisibility(View.GONE);
                actionButtonProvider.getProgressBar().setVisibility(View.VISIBLE);
                actionButtonProvider.getRentalButton().setVisibility(View.GONE);
                
                mBuyItemText.setText(R.string.download_failed);
                
                actionButtonProvider.getRedownloadButton().setVisibility(View.VISIBLE);
                actionButtonProvider.getRedownloadButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startRedownload(mMusicDto);
                        setupActionUI(actionButtonProvider);
                    }
                });
                break;
			}
			// Any library state not handled above throws rather than leaving the buttons unset.
			default: throw new UnsupportedOperationException("Status not supported: " + libraryState.name());
		}
		
		if (prepared) {
			mPurchaseUIContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows only the edit button; the buy button stays INVISIBLE, not GONE, so it keeps its space
	 * in the layout.
	 */
	protected void setupOwned(IModeBasedStrategy.ActionButtonProvider actionButtonProvider) {
		actionButtonProvider.getBuyButton().setVisibility(View.INVISIBLE);
        actionButtonProvider.getRentalButton().setVisibility(View.GONE);
        actionButtonProvider.getProgressBar().setVisibility(View.GONE);
        actionButtonProvider.getRedownloadButton().setVisibility(View.GONE);
        actionButtonProvider.getEditButton().setVisibility(View.VISIBLE);
	}

	protected IModeBasedStrategy.PurchaseCompletionListener getPurchaseCompletionListener(final IModeBasedStrategy.ActionButtonProvider actionButtonProvider) {
		return new IModeBasedStrategy.PurchaseCompletionListener() {
			@Override
			public void onPurchaseComplete() {
				setupActionUI(actionButtonProvider);
			}
		};
	}
	
    /**
     * Empty by default; subclasses add extra header links to mHeaderLinksList.
     */
    protected void addContentSpecificItems() {
    }

	/****************************
	 * 
	 *  UI event handlers
	 * 
	 ***************************/

    /**
     * Clicked on header link.
     */
	@Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
    {	
		// The position indexes mHeaderLinksList directly, which holds because the adapter was
		// built over this same list.
		HeaderListItem clicked = mHeaderLinksList.get(position);
		
		Intent intent = null;
		
		// Only intent-bearing items produce an intent; for any other item the intent stays null
		// and only the switch below acts.
		if (clicked instanceof IntentHeaderListItem) {
			IntentHeaderListItem intentClicked = (IntentHeaderListItem) clicked;
			
			intent = intentClicked.getIntent(this);
		}
		
    	// Only the preview type has its own action; the other types act only through the intent
    	// above.
    	switch (clicked.mType)
    	{

		case TYPE_PREVIEW: {
			// When roaming without prior consent, the preview starts only if the user accepts the
			// dialog; declining does nothing.
			if (mApplication.isRoaming() && !mApplication.isUserAcceptedRoaming()) {
				Dialogs.showNetworkRoamingDialog(this, mApplication, new LwmMusicStoreApp.INetworkRoamingResponder() {
					
					@Override
					public void declined() {
						// no operation at the moment.
					}
					
					@Override
					public void accepted() {
						preview(view);
					}
				});
			}
			else {
				preview(view);
			}
			
			break;
		}
			default: {
				break;
			}
    	}
    	
		if (intent != null) {
			// CLEAR_TOP reuses an instance of the target activity already on the back stack
			// instead of stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			startActivity(intent);
		}
    }

	/****************************
	 * 
	 *  Lifecycle event handlers
	 * 
	 ***************************/
    
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Stops a playing preview when the screen leaves the foreground, so audio does not outlive
		// the page.
		if (playerState == PlayerState.PLAYING) {
			getPlayerServiceMediator().stopPreview();
			playerState = PlayerState.NOT_PLAYING;
		}
	}
	
	/****************************
	 * 
	 *  Abstract class overrides
	 * 
	 ***************************/
	
	@Override
	protected void displayView() {
	}

	/****************************
	 * 
	 *  Helper methods
	 * 
	 ***************************/
	
	private void preview(View view) {
		
		// Builds the preview URL for the item's ID; the same string is compared against every
		// player callback.
		final MediaClient mediaClient = new MediaClient(Configuration.getStorefrontConfig(), null);
		
    	final String previewURL = mediaClient.getPreviewURL(mMusicDto.getID());
	
    	// The icon inside the clicked row is flipped between pause and play to show the preview
    	// state.
    	mPreviewImage = ((ImageView) view.findViewById(R.id.track_item_image));
    	
        // A fresh listener is registered on each call, including a call that stops playback. It
        // reacts only to events for this preview URL and unregisters itself on stop or error.
        getPlayerServiceMediator().registerListener(new NoOpPlayerServiceListener() {
    		@Override
    		public void onPreviewPlay(String url) {
    			super.onPreviewPlay(url);
    			
    			Log.d(sTag, "Play: " + url);
                // Another URL starting means this preview is no longer the one playing, so this
                // listener stops tracking.
                if (url.equals(previewURL)) {
                	// Change image button to pause.
        			mPreviewImage.setBackgroundResource(R.drawable.ic_pause);
        			playerState = PlayerState.PLAYING;
                } else {
                    stopPreview();
                }
    		}
    		
    		@Override
    		public void onPreviewStop(String url) {
    			super.onPreviewStop(url);

    			Log.d(sTag, "Stop: " + url);
    			
                if (url.equals(previewURL)) {
                	// Change image button to play.
        			mPreviewImage.setBackgroundResource(R.drawable.ic_preview);

        			stopPreview();
                }
    		}
    		
    		@Override
    		public void onPreviewError(String url, String errorText) {
    			super.onPreviewError(url, errorText);

                if (url.equals(previewURL)) {
                	// Change image button to play.
        			mPreviewImage.setBackgroundResource(R.drawable.ic_preview);

        			stopPreview();
        			
					Toast.makeText(AbstractMusicDetailActivity.this, getResources().getString(R.string.toast_load_preview_failed), Toast.LENGTH_SHORT).show();                	
                }
    		}

			protected void stopPreview() {
				playerState = PlayerState.NOT_PLAYING;

				getPlayerServiceMediator().unregisterListener(this);
			}
        });
        
        // Toggles playback: a second click while playing stops it, and the onPreviewStop callback
        // restores the play icon. Otherwise playback starts and the pause icon is set right away,
        // before the player confirms.
        if (playerState == PlayerState.PLAYING) {
        	getPlayerServiceMediator().stopPreview();
        } else {
	        getPlayerServiceMediator().playPreview(previewURL);
	        mPreviewImage.setBackgroundResource(R.drawable.ic_pause);
	        playerState = PlayerState.PLAYING;
        }
	}
    
    public int getAlbumArtDisplayWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Two-fifths of the screen width, truncated toward zero by the int cast.
        return (int) (dm.widthPixels / 2.5);
    }

	public TextView getBuyItemTextView() {
		return mBuyItemText;
	}

	/**
	 * Tracks only whether this screen's preview is playing; it does not reflect the player's own
	 * state.
	 */
	enum PlayerState {
		NOT_PLAYING,
		PLAYING
	}
}
