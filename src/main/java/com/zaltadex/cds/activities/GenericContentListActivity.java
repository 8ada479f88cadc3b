/*
 * Shows the detail page for one catalog item (a track, ringback or ringtone) with a list of action
 * links under its artwork and title. setUpExtras reads the item id and type from the launching
 * intent. If no content object is held yet, init fetches it with a CatalogRequestTask, and the
 * success callback reruns setUpExtras, setUpViews and setUpData. setUpData builds mHeaderLinksList
 * and binds it to the header list, so a click position indexes that list directly. Clicks either
 * start the link's own intent or toggle an audio preview, whose state lives in playerState, which
 * is shared by preview, its listener, onPause and resetPreview.
 */
package com.zaltadex.cds.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.catalog.client2.GetContentRequest;
import com.zaltadex.catalog.client2.dto.content.ContentDTO;
import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.catalog.client2.dto.content.PotentiallyExplicitItem;
import com.zaltadex.catalog.client2.dto.content.RingToneDTO;
import com.zaltadex.catalog.client2.dto.content.RingbackDTO;
import com.zaltadex.catalog.client2.dto.content.TrackDTO;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.adapters.HeaderListAdapter;
import com.zaltadex.cds.catalog.CatalogRequestTask;
import com.zaltadex.cds.catalog.CatalogResponseListener;
import com.zaltadex.cds.catalog.CatalogUtils;
import com.zaltadex.cds.catalog.support.SimpleCatalogResponseListener;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.data.GenericGroupItem;
import com.zaltadex.cds.data.list.header.AlbumIntentHeaderListItem;
import com.zaltadex.cds.data.list.header.ArtistIntentHeaderListItem;
import com.zaltadex.cds.data.list.header.BuyHeaderListItem;
import com.zaltadex.cds.data.list.header.HeaderListItem;
import com.zaltadex.cds.data.list.header.IntentHeaderListItem;
import com.zaltadex.cds.data.list.header.RecommendationIntentHeaderListItem;
import com.zaltadex.cds.helpers.Dialogs;
import com.zaltadex.cds.tasks.PreviewTaskResponder;
import com.zaltadex.player.support.NoOpPlayerServiceListener;
import com.zaltadex.store.storefront.client.media.MediaClient;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class GenericContentListActivity extends AbstractListActivity implements AdapterView.OnItemClickListener, PreviewTaskResponder, AbstractActivity.RequiresStore
{
    private static String sTag = LogHelper.getLogTag(GenericContentListActivity.class);
    
	/**
	 * Each link is assigned only when setUpData's condition for it holds, and none is cleared when
	 * a later run skips it; only mHeaderLinksList decides what is shown.
	 */
	HeaderListItem previewLink;
	HeaderListItem artistLink;
	HeaderListItem albumLink;
	HeaderListItem recommendLink;
	HeaderListItem buyLink;
	
	public GenericGroupItem[] albumPageGroups;
	
	TextView mArtistText;
	LinearLayout mArtistTitle;
	ImageView mArtworkImage;
	ImageView mPreviewImage;
	TextView mArtistName;
	RelativeLayout mBuyAlbum;
	
	/**
	 * Its visibility is changed only for items implementing PotentiallyExplicitItem; for any other
	 * item it keeps whatever the layout gave it.
	 */
	private View mExplicitTag;

	/**
	 * Null until the catalog request succeeds; init and setUpData both branch on whether it is
	 * set.
	 */
	ContentDTO mContentDto;
	private String mContentId;
	private String mContentType;
	
	/**
	 * Whether this screen believes its preview is playing. preview uses it to choose between stop
	 * and play.
	 */
	private PlayerState playerState = PlayerState.NOT_PLAYING;
	
	enum PlayerState {
		PLAYING,		
		NOT_PLAYING,		
	}
	protected List<HeaderListItem> mHeaderLinksList;
	protected ListView mHeaderListView;
	boolean mResetContent = false;
	
	@Override
	protected Integer getLayout()
	{
		return R.layout.track_page;
	}
	
	@Override
	protected void setUpExtras(Intent data)
	{
		// Check to see if any intent extra data was given
		if (data != null)
		{
			final Bundle extras = data.getExtras();
			if (extras != null)
			{
				// Bundle.getInt yields 0 for a missing key, so both values are 0 when the launch
				// did not come from a widget.
				int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
				int widgetItemId = extras.getInt("widget_item");
				String bannerId = extras.getString("banner_id");
				
				// Don't set up any extras for widgets clicks
				if (extras.containsKey("banner_id") && bannerId != null )
				{
					mContentId = bannerId;
					mContentType = extras.getString("type");
				}
				else if (appWidgetId + widgetItemId <= 0)
				{
					mContentId = extras.getString("item_id");
					mContentType = extras.getString("type");
				}
			}
		}
	}
	
	@Override
	protected void setUpViews()
	{
		// Rerun after the catalog fetch, so the title is hidden and the artwork cleared again
		// until setUpData fills them.
		super.setUpViews();
		
		mArtistTitle = (LinearLayout) findViewById(R.id.artist_title);
		mArtistTitle.setVisibility(View.INVISIBLE);
		
		mArtistText = (TextView) findViewById(R.id.artist_text);
		mArtistText.setVisibility(View.GONE);
		
		mHeaderListView = (ListView)findViewById(R.id.header_list);
		mHeaderListView.setOnItemClickListener(this);

		mArtworkImage = (ImageView)findViewById(R.id.artist_image);
		mArtworkImage.setImageDrawable(null);
		
		
		mArtistName = (TextView) findViewById(R.id.artist_name);
		
		mBuyAlbum = (RelativeLayout) findViewById(R.id.buy_album);
		mBuyAlbum.setVisibility(View.GONE);		
		
		mExplicitTag = findViewById(R.id.explicit_tag);
	}
	
	@Override
	protected void setUpData()
	{
		// A fresh list on every call keeps repeated setUpData runs from duplicating links.
		mHeaderLinksList = new ArrayList<HeaderListItem>();

		if (mContentDto == null)
		{
			// Without content only the base setup runs; no adapter is attached, so the link list
			// stays empty.
			super.setUpData();
		}
		else
		{
			// The buy link is added only when a retail price is known, and it is always first. The
			// currency is passed as an empty string.
			BigDecimal price = CatalogUtils.getRetailPrice(mContentDto);
			
			if (price != null)
			{
				String currency = "";
				buyLink = new BuyHeaderListItem(R.drawable.ic_buy,getResources().getString(R.string.link_purchase), price, currency, mContentDto);
				mHeaderLinksList.add(buyLink);
			}
			
			if ( mContentDto instanceof PotentiallyExplicitItem )
			{
			    Log.d(sTag, "Found item that is potentially explicit." );
			    PotentiallyExplicitItem chartItem = (PotentiallyExplicitItem)mContentDto;
			    
			    if ( chartItem.getExplicitFlag() )
			    {
	                Log.d(sTag, "Explicit." );
	                mExplicitTag.setVisibility(View.VISIBLE);
	            }
	            else
	            {
	                Log.d(sTag, "Not explicit." );
    			    mExplicitTag.setVisibility(View.GONE);
	            }
			}
			else
			{
			    Log.d(sTag, "Item is not potentially explicit." );
			}
			
			
			// Links are added in a fixed order: buy, preview, artist, album (tracks only), then
			// recommendation (tracks and ringbacks, each behind its own flag). Ringtones get no
			// recommendation link.
			if (mContentDto instanceof TrackDTO)
			{
				TrackDTO tdto = (TrackDTO)mContentDto;
				
				if (Configuration.enable_preview)
				{
					previewLink = new HeaderListItem(HeaderListItem.HeaderListItemType.TYPE_PREVIEW,R.drawable.ic_preview,getResources().getString(R.string.link_preview));
					mHeaderLinksList.add(previewLink);
				}

				// An artist id of -1 is treated like null, meaning no artist page to link to.
				if ((tdto.getPrimaryArtistID() != null) && (tdto.getPrimaryArtistID() != -1))
				{
					artistLink = new ArtistIntentHeaderListItem(R.drawable.ic_artist, getResources().getString(R.string.link_artist_page)+" "+tdto.getPrimaryArtistName(), tdto.getPrimaryArtistID());
					mHeaderLinksList.add(artistLink);
				}
				
				if ((tdto.getAlbumID() != null) && Configuration.isAlbumEnabled())
				{
					albumLink = new AlbumIntentHeaderListItem(R.drawable.ic_album, getResources().getString(R.string.link_album_page, tdto.getAlbumName()), tdto.getAlbumID());
					mHeaderLinksList.add(albumLink);
				}
				
				if (Configuration.isTrackRecommendationEnabled())
				{
					recommendLink = new RecommendationIntentHeaderListItem(R.drawable.ic_recommend,getResources().getString(R.string.cat_album_recommendataions),mContentDto.getType(),mContentDto.getID());
					mHeaderLinksList.add(recommendLink);
				}
				
				
			}
			else if (mContentDto instanceof RingbackDTO)
			{
				RingbackDTO tdto = (RingbackDTO)mContentDto;
				
				if (Configuration.enable_preview)
				{
					previewLink = new HeaderListItem(HeaderListItem.HeaderListItemType.TYPE_PREVIEW,R.drawable.ic_preview,getResources().getString(R.string.link_preview));
					mHeaderLinksList.add(previewLink);
				}

				if ((tdto.getPrimaryArtistID() != null) && (tdto.getPrimaryArtistID() != -1))
				{
					artistLink = new ArtistIntentHeaderListItem(R.drawable.ic_artist, getResources().getString(R.string.link_artist_page)+" "+tdto.getPrimaryArtistName(), tdto.getPrimaryArtistID());
					mHeaderLinksList.add(artistLink);
				}
				
				if (Configuration.isRBTRecommendationEnabled())
				{
					recommendLink = new RecommendationIntentHeaderListItem(R.drawable.ic_recommend,getResources().getString(R.string.cat_album_recommendataions),mContentDto.getType(),mContentDto.getID());
					mHeaderLinksList.add(recommendLink);
				}
				
			}
			else if (mContentDto instanceof RingToneDTO)
			{
				RingToneDTO rdto = (RingToneDTO)mContentDto;
				
				if (Configuration.enable_preview)
				{
					previewLink = new HeaderListItem(HeaderListItem.HeaderListItemType.TYPE_PREVIEW,R.drawable.ic_preview,getResources().getString(R.string.link_preview));
					mHeaderLinksList.add(previewLink);
				}

				if ((rdto.getPrimaryArtistID() != null) && (rdto.getPrimaryArtistID() != -1))
				{
					artistLink = new ArtistIntentHeaderListItem(R.drawable.ic_artist, getResources().getString(R.string.link_artist_page)+" "+rdto.getPrimaryArtistName(), rdto.getPrimaryArtistID());
					mHeaderLinksList.add(artistLink);
				}
			}

			
			// The title shows the artist name and item name on two lines. Artwork is downloaded
			// only for URLs starting with "http". A ringback without one passes null, so the
			// downloader gets only the list_default fallback.
			if (mContentDto instanceof TrackDTO)
			{
				TrackDTO dto = (TrackDTO) mContentDto;

				mArtistName.setText(dto.getPrimaryArtistName()+"\n"+dto.getItemName());
				
				if (dto.getImageURL() != null && dto.getImageURL().startsWith("http"))
				{
					mApplication.getImageDownloader().download(dto.getImageURL(), mArtworkImage, getResources().getDrawable(R.drawable.list_default));
				}
			}
			else if (mContentDto instanceof RingbackDTO)
			{
				RingbackDTO dto = (RingbackDTO) mContentDto;
				mArtistName.setText(dto.getPrimaryArtistName()+"\n"+dto.getItemName());
				
				if (dto.getImageURL() != null && dto.getImageURL().startsWith("http"))				{
					mApplication.getImageDownloader().download(dto.getImageURL(), mArtworkImage, getResources().getDrawable(R.drawable.list_default));
				}
				else
				{
					mApplication.getImageDownloader().download(null, mArtworkImage, getResources().getDrawable(R.drawable.list_default));
				}
			}
			else if (mContentDto instanceof RingToneDTO)
			{
				RingToneDTO dto = (RingToneDTO) mContentDto;
				mArtistName.setText(dto.getPrimaryArtistName()+"\n"+dto.getItemName());
				
				if(dto.getImageURL()!=null && dto.getImageURL().startsWith("http"))	{
					mApplication.getImageDownloader().download(dto.getImageURL(), mArtworkImage, getResources().getDrawable(R.drawable.list_default));
				}
			}
			
			// Shown only once content exists, matching setUpViews, which hides it.
			mArtistTitle.setVisibility(View.VISIBLE);
			super.setUpData();
		
			// The adapter wraps the same list that onItemClick indexes by position, so the two
			// stay aligned.
			mHeaderListAdapter = new HeaderListAdapter(mApplication, this, R.layout.headerlistitem, mHeaderLinksList);
			mHeaderListView.setAdapter(mHeaderListAdapter);
			
		}
	}
	
	/**
	 * Turns a code such as "P7D" into text. substring(1, length-1) gives "7", the last character
	 * "D" picks the days string, and the result is "7 " followed by that string. An unknown unit
	 * letter leaves just the number and a space. The input needs at least two characters, or
	 * substring throws.
	 */
	private Object getValidityPeriod(String validityPeriod) {

		StringBuilder ret = new StringBuilder();
		
		String num = validityPeriod.substring(1, validityPeriod.length() - 1);
		String period = validityPeriod.substring(validityPeriod.length() - 1);

		ret.append(num).append(" ");
		if (period.equalsIgnoreCase("D"))
			ret.append(getString(R.string.rbt_days));
		else if (period.equalsIgnoreCase("M"))
			ret.append(getString(R.string.rbt_moths));
		if (period.equalsIgnoreCase("Y"))
			ret.append(getString(R.string.rbt_years));
		return ret.toString();
	}

	@Override
	protected void init()
	{
	
		// With neither an id nor content there is nothing to fetch, so an error is posted. When
		// content is already held, nothing is done here.
		if (mContentId == null && mContentDto == null)
		{
			postErrorMessage(getResources().getString(R.string.no_data));
		}
		else if (mContentDto == null)
		{
			CatalogResponseListener<ContentDTO> listener = new SimpleCatalogResponseListener<ContentDTO>()
			{
				@Override
				public void onSuccess(ContentDTO result)
				{

					// The content is stored before the setup methods rerun, because setUpData
					// builds the links only when mContentDto is non-null.
					mContentDto = result;
					setUpExtras(getIntent());

					setUpViews();
					setUpData();
				}
			};

			// The type string from the intent is mapped through ContentItemType.valueOfTypeString,
			// so the id and the type must both have come from setUpExtras.
			GetContentRequest request = GetContentRequest.request()
					.config(Configuration.getCatalogConfig())
					.language(getLanguage())
					.type(ContentItemType.valueOfTypeString(mContentType))
					.itemID(mContentId)
					.build();
		
			// Kept in mRunningTask rather than a local variable.
			mRunningTask = new CatalogRequestTask<ContentDTO>(request, listener);
			mRunningTask.execute();
		}
	}

	@Override
	protected void updateList(int startIndex)
	{
		
	}

	@Override
	protected void getList(ListUpdateListener responder, Bundle extras, int numRequested)
	{
		
	}


	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
	{
		// Position maps straight into mHeaderLinksList because the adapter was built over that
		// list.
		HeaderListItem item = mHeaderLinksList.get(position);

		Intent intent = null;

		
		// Intent items build their own target screen. Other items act only on TYPE_PREVIEW; any
		// other type does nothing.
		if (item instanceof IntentHeaderListItem)
		{
			IntentHeaderListItem intentItem = (IntentHeaderListItem) item;

			// Extract the intent from the intent item
			intent = intentItem.getIntent(this);
		}
		else
		{
			switch (item.mType)
			{
				case TYPE_PREVIEW:
				{
					// While roaming without the user's prior consent, a dialog asks first. The
					// preview plays only on accept, and declining does nothing.
					if (mApplication.isRoaming() && !mApplication.isUserAcceptedRoaming())
					{
						Dialogs.showNetworkRoamingDialog(this, mApplication, new LwmMusicStoreApp.INetworkRoamingResponder(){
							@Override
							public void declined()
							{
								
							}

							@Override
							public void accepted()
							{
								preview(view);	
							}
						});
					}
					else
					{
						preview(view);	
					}
					break;
				}
			}
		}

		if (intent != null)
		{
			// CLEAR_TOP reuses an existing instance of the target screen in the task and drops the
			// screens above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
	
	/**
	 * Each call registers a new listener tied to this item's preview URL. The listener unregisters
	 * itself through stopPreview once its preview stops, errors, or another URL starts playing.
	 */
	private void preview(final View view) {
		MediaClient mc = new MediaClient(Configuration.getStorefrontConfig(), null);
		final String previewURL = mc.getPreviewURL(mContentDto.getID());
		
		// The play/pause icon lives in the clicked row, and resetPreview later uses this
		// reference.
		mPreviewImage = (ImageView)view.findViewById(R.id.track_item_image);
		
		getPlayerServiceMediator().registerListener(new NoOpPlayerServiceListener() {
			@Override
			public void onPreviewPlay(String url) {
				super.onPreviewPlay(url);
				Log.d(sTag, "Play: "+url);

				// A play event for a different URL means another preview took over, so this
				// screen's state is reset.
				if (url.equals(previewURL)) 
				{
					mPreviewImage.setBackgroundResource(R.drawable.ic_pause );
					playerState = PlayerState.PLAYING;
				} 
				else 
				{
					stopPreview();
					
				}

			}
			
			@Override
			public void onPreviewStop(String url) {
				super.onPreviewStop(url);
				Log.d(sTag, "Stop: "+url);
				if (url.equals(previewURL)) 
				{
					mPreviewImage.setBackgroundResource(R.drawable.ic_preview);
					stopPreview();
					
				}
				
			}
			
			@Override
			public void onPreviewError(String url, String error)
			{
				super.onPreviewError(url, error);
				
				if (url.equals(previewURL)) 
				{
					mPreviewImage.setBackgroundResource(R.drawable.ic_preview);
					stopPreview();
					Toast.makeText(GenericContentListActivity.this, getResources().getString(R.string.toast_load_preview_failed), Toast.LENGTH_SHORT).show();
				}
			}

			protected void stopPreview()
			{
				playerState = PlayerState.NOT_PLAYING;
				getPlayerServiceMediator().unregisterListener(this);
			}
		});
		
		// Works as a toggle. A stop request relies on onPreviewStop to restore the icon, while
		// play sets the pause icon and state immediately instead of waiting for the callback.
		if (playerState == PlayerState.PLAYING)
		{
			getPlayerServiceMediator().stopPreview();
		}
		else
		{
			getPlayerServiceMediator().playPreview(previewURL);
			mPreviewImage.setBackgroundResource(R.drawable.ic_pause);
			playerState = PlayerState.PLAYING;
		}
	}
	
	
	@Override
	protected void onResume()
	{
	    super.onResume();
	   
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Stops the preview when the screen leaves the foreground. The icon is not reset here.
		if (playerState == PlayerState.PLAYING)
		{
			getPlayerServiceMediator().stopPreview();
			playerState = PlayerState.NOT_PLAYING;
		}
	}
	
	
	
	/**
	 * The null check covers completion or failure callbacks that arrive before any row has been
	 * previewed.
	 */
	public void resetPreview()
	{
		if(mPreviewImage != null)
			mPreviewImage.setBackgroundResource(R.drawable.ic_preview);
		playerState = PlayerState.NOT_PLAYING;
	}
	
	
	
	@Override
	public void previewCompleted()
	{
		resetPreview();
	}

	@Override
	public void previewLoadedSuccesfully()
	{
		
	}

	@Override
	public void previewLoadingFailed()
	{
		resetPreview();
		Toast.makeText(this, getResources().getString(R.string.toast_loading_preview_failed), Toast.LENGTH_SHORT).show();
	}

}
