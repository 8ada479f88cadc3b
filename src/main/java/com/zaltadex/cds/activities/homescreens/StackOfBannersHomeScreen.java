/*
 * Home screen activity that shows store links for the enabled content modes above a vertical stack
 * of banner images loaded from the catalog. setUpViews wires or hides the links, and setUpData
 * sends an asynchronous banner request sized to the screen width. When that request succeeds it
 * stores the list in mBannerListDTO and then calls the inherited setUpData. init reads
 * mBannerListDTO, so it needs the field to be set first. Tapping a banner opens a screen chosen by
 * the banner type, or a browser for URL banners.
 */
package com.zaltadex.cds.activities.homescreens;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.catalog.client2.GetBannersRequest;
import com.zaltadex.catalog.client2.dto.banner.BannerDTO;
import com.zaltadex.catalog.client2.dto.banner.BannerListDTO;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.activities.AlbumDetailActivity;
import com.zaltadex.cds.activities.ArtistTabActivity;
import com.zaltadex.cds.activities.ChartListPageActivity;
import com.zaltadex.cds.activities.HomeTabActivity;
import com.zaltadex.cds.activities.RingtoneDetailActivity;
import com.zaltadex.cds.activities.SubscriptionDetailActivity;
import com.zaltadex.cds.activities.TrackDetailActivity;
import com.zaltadex.cds.activities.ringback.RBTDetailActivity;
import com.zaltadex.cds.catalog.CatalogRequestTask;
import com.zaltadex.cds.catalog.CatalogResponseListener;
import com.zaltadex.cds.catalog.support.SimpleCatalogResponseListener;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.utils.ImageDownloader;

public class StackOfBannersHomeScreen extends AbstractActivity {
	private static final String sTag = LogHelper.getLogTag(StackOfBannersHomeScreen.class);
	private View mMusicStoreLink;
	private View mRingbacksStoreLink;
	private View mRingtonesStoreLink;

	

	@Override
	protected Integer getLayout() {
		return R.layout.home_screen_banner_stack;
	}
	
	@Override
	protected void setUpViews() {
		super.setUpViews();
		mViewListLayout = (LinearLayout) findViewById(R.id.linear_layout);
	    mMusicStoreLink = findViewById(R.id.music_store_link);
	    mRingbacksStoreLink = findViewById(R.id.ringbacks_store_link);
	    mRingtonesStoreLink = findViewById(R.id.ringtones_store_link);
	    
	    // Each link gets a click listener only when its content mode is enabled. Otherwise the
	    // link is set to GONE, so it takes no space in the layout.
	    if (Configuration.isEnabledMode(LwmMusicStoreApp.AppMode.ContentMode.FULL_TRACK_MUSIC)) {
		    mMusicStoreLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The app-wide content mode is changed first, and only then is the store
					// opened.
					getLwmApplication().getAppMode().setContentMode(LwmMusicStoreApp.AppMode.ContentMode.FULL_TRACK_MUSIC);
					startStore();
				}
			});
		} else {
			mMusicStoreLink.setVisibility(View.GONE);
		}
		
		if (Configuration.isEnabledMode(LwmMusicStoreApp.AppMode.ContentMode.RINGBACK_TONES)) {
			mRingbacksStoreLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getLwmApplication().getAppMode().setContentMode(LwmMusicStoreApp.AppMode.ContentMode.RINGBACK_TONES);
					startStore();
				}
			});
		} else {
			mRingbacksStoreLink.setVisibility(View.GONE);
		}
		
		if (Configuration.isEnabledMode(LwmMusicStoreApp.AppMode.ContentMode.RING_TONES)) {
			mRingtonesStoreLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getLwmApplication().getAppMode().setContentMode(LwmMusicStoreApp.AppMode.ContentMode.RING_TONES);
					startStore();
				}
			});
		} else {
			mRingtonesStoreLink.setVisibility(View.GONE);
		}
		
		 getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_welcome)));
		 getSupportActionBar().setDisplayShowTitleEnabled(false);
	}


	
	

	@Override
	protected void setUpData() {
		CatalogResponseListener<BannerListDTO> listen = new SimpleCatalogResponseListener<BannerListDTO>() {
			@Override
			public void onSuccess(BannerListDTO result) {
				// A new result replaces the stored list unless a previous list exists and its cfg
				// compares equal by == to the new one. In that case the old list is kept.
				if (mBannerListDTO != null && mBannerListDTO.getCfg() == result.getCfg()) {
					Log.d(sTag, "Banners unchanged.");
				} else {
					Log.d(sTag, "New banners recieved.");
					mBannerListDTO = result;
				}
				
				
				// The inherited data setup runs after every successful response, whether or not
				// the banners changed. Nothing here calls it on failure, because only onSuccess is
				// overridden.
				StackOfBannersHomeScreen.super.setUpData();
			}
		};
		GetBannersRequest request = GetBannersRequest
				.request()
				.config(Configuration.getCatalogConfig())
				.groupName(Configuration.getHomeScreenBannerCollection())
				.imageWidth(getBannerDisplayWidth())
				.build();
		CatalogRequestTask<BannerListDTO> runningTask = new CatalogRequestTask<BannerListDTO>(request, listen);
		// The task runs asynchronously, so setUpData returns before any banners arrive.
		runningTask.execute();
		
	}



	/**
	 * Holds the last banner list received. It stays null until the first successful response.
	 */
	protected BannerListDTO mBannerListDTO;
	/**
	 * Caches the banner width. It is 0 until getBannerDisplayWidth first computes it.
	 */
	private int mDisplayWidth;
	private LinearLayout mViewListLayout;
	
	
	
	@Override
	protected void init() {

		super.init();
		// Needs mBannerListDTO to be non-null. Each banner becomes one ImageView, appended to the
		// layout in list order.
		for (final BannerDTO banner : mBannerListDTO.getBanners()) {
			Log.d(sTag, "Banner loading: "+banner.getImageURL());
			
			
			ImageView imageView = new ImageView(this);
			mViewListLayout.addView(imageView);
			ImageDownloader imageDownloader = getLwmApplication().getImageDownloader();
			imageDownloader.download(banner.getImageURL(), imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				// Reassigned on every tap, and each banner's listener has its own field.
				Intent intent;
				@Override
				public void onClick(View v) {
					switch (banner.getType()) {
					case ARTIST:
						intent = new Intent(StackOfBannersHomeScreen.this,ArtistTabActivity.class); 
						intent.putExtra("artist_image_url", banner.getImageURL());
						// Only the artist case sends the ID as a long. A non-numeric ID makes
						// Long.parseLong throw NumberFormatException. The other cases pass the ID
						// as a string.
						intent.putExtra("banner_id", Long.parseLong(banner.getID()));
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						break;
					case ALBUM:
						intent = new Intent(StackOfBannersHomeScreen.this,AlbumDetailActivity.class);
						intent.putExtra("banner_id", banner.getID());
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						break;
					case TRACK:
						intent = new Intent(StackOfBannersHomeScreen.this,TrackDetailActivity.class);
						intent.putExtra("banner_id", banner.getID());
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						break;
					// APPLICATION and GAME banners only log a warning, so tapping them does
					// nothing.
					case APPLICATION:
						Log.w(sTag, String.format("Banner type %s not supported", banner.getType().name()));
						break;
					case CHART:
						intent = new Intent(StackOfBannersHomeScreen.this,ChartListPageActivity.class);
						intent.putExtra("chart_id", banner.getID());
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						break;
					case GAME:
						Log.w(sTag, String.format("Banner type %s not supported", banner.getType().name()));
						break;
					case URL:
						String bannerUrl = banner.getID();
						if (!(bannerUrl.startsWith("http://") || bannerUrl.startsWith("https://"))){
						    bannerUrl = "http://" + bannerUrl;
						}

						// An ACTION_VIEW intent with no CLEAR_TOP flag, so any app that handles
						// the URI can open it.
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerUrl));
						startActivity(intent);
						break;
					case RINGBACK_TONE:
						intent = new Intent(StackOfBannersHomeScreen.this,RBTDetailActivity.class);
						intent.putExtra("banner_id", banner.getID());
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						break;
					case RING_TONE:
						intent = new Intent(StackOfBannersHomeScreen.this,RingtoneDetailActivity.class);
						intent.putExtra("banner_id", banner.getID());
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						break;
					case SUBSCRIPTION:
						intent = SubscriptionDetailActivity.createIntent(StackOfBannersHomeScreen.this);
						intent.putExtra("banner_id", banner.getID());
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						break;
					}
				}
			});
		}
	}
	
	public int getBannerDisplayWidth(){
		// The display width is measured only once, and later calls reuse the cached value. A
		// 1080-pixel-wide display is logged and clamped to 900, while a 720-pixel-wide display
		// returns 720.
		if (mDisplayWidth <= 0){
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			mDisplayWidth = dm.widthPixels;
		}
		
		if (mDisplayWidth > 900) {
			Log.w(sTag, "Display calculated was "+mDisplayWidth+" reseting to max (900).");
			mDisplayWidth = 900;
		}
		
		return mDisplayWidth;
	}
	
	public void startStore(){
		Intent intent = new Intent(this, HomeTabActivity.class);
		// REORDER_TO_FRONT brings an existing HomeTabActivity instance to the front of its task
		// instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
}
