/*
 * Shows an artist header with name, bio and image above one tab per enabled content type, each tab
 * listing that artist's items of its type. setUpExtras chooses the artist id from the intent and
 * an optional initial tab type. init builds the tabs, then fetches the ArtistDTO and fills the
 * header in the success callback, selecting the requested tab right away. Tapping the title or the
 * bio opens the bio screen for the same artist id, and every tab receives the id and its type in
 * its arguments.
 */
package com.zaltadex.cds.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.catalog.client2.GetArtistRequest;
import com.zaltadex.catalog.client2.dto.ArtistDTO;
import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.cds.R;
import com.zaltadex.cds.catalog.CatalogRequestTask;
import com.zaltadex.cds.catalog.CatalogResponseListener;
import com.zaltadex.cds.catalog.support.SimpleCatalogResponseListener;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.fragments.ArtistItemListFragment;

/**
 * A tab activity that shows the information of the Artist and displays a list
 * of artist items in tabs one for each item type
 * 
 * 
 */
public class ArtistTabActivity extends AbstractContentTypeTabActivity implements android.view.View.OnClickListener, AbstractActivity.RequiresStore {
	private static final String sTag = LogHelper.getLogTag(ArtistTabActivity.class);

	private ImageView mArtistImage;
	private TextView mArtistName;
	private TextView mArtistText;
	private String mInitialContentTypeOverride;
	private View mArtistTitle;
	
	private ArtistDTO mArtistDto;
	private Long mArtistId;
	

	@Override
	protected Integer getLayout() {
		return R.layout.artist_page;
	}

	@Override
	protected void setUpViews() {
		super.setUpViews();

		mArtistTitle = findViewById(R.id.artist_title);
		mArtistTitle.setOnClickListener(this);
		mArtistImage = (ImageView) findViewById(R.id.artist_image);
		mArtistName = (TextView) findViewById(R.id.artist_name);

		mArtistText = (TextView) findViewById(R.id.artist_text);
	}

	@Override
	protected void setUpExtras(Intent intent) {
		super.setUpExtras(intent);
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// Both id extras are logged with their runtime types to help trace which one
				// arrived and in what form.
				showExtraInfo(extras,"banner_id");
				
				showExtraInfo(extras,"artist_id");
				mInitialContentTypeOverride = extras
						.getString("item_id");

				// Without a non-zero banner_id, artist_id is used when present; otherwise
				// mArtistId stays null.
				if (extras.containsKey("banner_id") && extras.getLong("banner_id") != 0) {
					this.mArtistId = extras.getLong("banner_id");
				}  else if (extras.containsKey("artist_id")) {
					this.mArtistId = extras.getLong("artist_id");
				}
				
				

			}
		}
	}

	/**
	 * Logs a key with its value and the value's class name, for example "artist_id:42 (Long)", or
	 * "artist_id:null" when the key is absent or its value is null.
	 */
	protected void showExtraInfo(Bundle extras, String key){
		Object obj = extras.get(key);
		if(obj == null){
			Log.d(sTag, key+":null");
		} else {
			Log.d(sTag, String.format("%s:%s (%s)", key, obj.toString(), obj.getClass().getSimpleName() ));
		}
		
	}
	


	@Override
	protected void init() {
		// Tabs are created before the id check, so they exist even when the artist cannot be
		// loaded.
		setupAllTabsForEnabledContentTypes();

		if (mArtistId == null) {
			postErrorMessage(getResources().getString(R.string.no_data));
		} else {
			CatalogResponseListener<ArtistDTO> getArtistInfoListener = new SimpleCatalogResponseListener<ArtistDTO>() {

				@Override
				public void onSuccess(ArtistDTO result) {
					mArtistDto = result;

					mArtistName.setText(mArtistDto.getName());

					// Unlike the bio screen, a bio of the text "null" is not filtered out here.
					if (mArtistDto.getBio() != null) {
						mArtistText.setText(Html.fromHtml(mArtistDto.getBio()));
						// The bio becomes clickable only when there is one, and opens the full bio
						// screen through onClick.
						mArtistText.setOnClickListener(ArtistTabActivity.this);
					}

					if (mArtistDto.getImageURL() != null && mArtistDto.getImageURL().length() > 0) {
						// Download the artist image
						mApplication.getImageDownloader().download(mArtistDto.getImageURL(), mArtistImage,
								getResources().getDrawable(R.drawable.list_default));
					} else {
						// No image URL shows the default list drawable instead of hiding the view.
						mArtistImage.setImageResource(R.drawable.list_default);
					}

					TextView moreText = (TextView) findViewById(R.id.more_text);
					if (moreText != null) {
						moreText.setVisibility(View.VISIBLE);
					}

					mLoadingHandler.sendEmptyMessage(-1);
				}
			};

			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.VISIBLE);
			}

			GetArtistRequest request = GetArtistRequest.request()
					.config(Configuration.getCatalogConfig())
					.language(getLanguage()).artistID(mArtistId).build();
			runTask(new CatalogRequestTask<ArtistDTO>(request, getArtistInfoListener));

			// The tab is chosen as soon as the request starts, without waiting for the artist
			// details to arrive.
			if (mInitialContentTypeOverride != null) {
				setCurrentTabByType(ContentItemType
						.getContentItemType(mInitialContentTypeOverride));
			}
		}
	}

	@Override
	protected void displayView() {
	}

	@Override
	public void onClick(View view) {
		Log.d(sTag, "ArtistTabActivity:" + view + "v.getParent:"
				+ view.getParent());

		Intent intent = new Intent(this, ArtistBioActivity.class);

		// The id is stored as a boxed Long; if it is null, the bio screen's getLong reads 0 and
		// that screen posts its no-data error and closes.
		intent.putExtra("artist_id", mArtistId);
		

		startActivity(intent);
	}

	@Override
	protected void setupTab(ContentItemType contentItemType) {
		// The capacity of 2 matches the two keys this bundle can hold.
		Bundle extras = new Bundle(2);
		// putLong unboxes mArtistId, so it is only stored when set.
		if (mArtistId != null) {
			extras.putLong("artist_id", mArtistId);
		}
		// The type travels as its string form, so whatever reads it must turn that string back
		// into a ContentItemType.
		extras.putString("item_type", contentItemType.toString());
		setupContentTab(contentItemType, ArtistItemListFragment.class, extras);
	}

}
