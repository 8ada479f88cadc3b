/*
 * Shows one artist's name, bio and image plus a single link back to the artist. setUpExtras picks
 * the artist id from the launching intent, and setUpData either posts an error and finishes when
 * there is no id, or fetches the ArtistDTO from the catalog when none is held yet. The fetch
 * callback stores the DTO, runs the base setUpData and signals mLoadingHandler. init fills the
 * views from mArtistDto and builds the header list whose only item closes this screen when tapped.
 */
package com.zaltadex.cds.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.catalog.client2.GetArtistRequest;
import com.zaltadex.catalog.client2.dto.ArtistDTO;
import com.zaltadex.cds.R;
import com.zaltadex.cds.adapters.HeaderListAdapter;
import com.zaltadex.cds.catalog.CatalogRequestTask;
import com.zaltadex.cds.catalog.CatalogResponseListener;
import com.zaltadex.cds.catalog.support.SimpleCatalogResponseListener;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.data.list.header.ArtistIntentHeaderListItem;
import com.zaltadex.cds.data.list.header.HeaderListItem;

import java.util.ArrayList;
import java.util.List;

/***
 * Displays the Artist Bio information.
 * 
 * 
 */
public class ArtistBioActivity extends AbstractActivity implements AdapterView.OnItemClickListener  {

	private static final String sTag  = LogHelper.getLogTag(ArtistBioActivity.class);

	ImageView mArtistImage;
	TextView mArtistName;
	TextView mArtistText;
	
	protected List<HeaderListItem> mHeaderLinksList;
	protected ListView mHeaderListView;
	HeaderListAdapter mHeaderListAdapter;
	
	
	
	private Long mArtistId;
	private String mArtistImageUrl;
	ArtistDTO mArtistDto;
	
	HeaderListItem artistLink; 
	
	@Override
	protected Integer getLayout() {
		return R.layout.bio_page;
	}

	@Override
	protected void setUpViews() {
		super.setUpViews();
		
		mArtistImage = (ImageView) findViewById(R.id.bio_artist_image);
		mArtistName = (TextView) findViewById(R.id.bio_artist_name);
		mArtistText = (TextView) findViewById(R.id.bio_artist_text);

		mHeaderListView = (ListView) findViewById(R.id.header_list); 
		mHeaderListView.setOnItemClickListener(this);
	}

	@Override
	protected void setUpExtras(Intent intent) {
		if(intent!= null){
			Bundle extras = intent.getExtras();
			if(extras != null){
				// Bundle.getLong returns 0 for a missing key, so 0 means no banner id; a non-zero
				// banner_id wins over artist_id.
				long bannerId = extras.getLong("banner_id");
				if (bannerId != 0){//its a banner object
					this.mArtistId = bannerId;
					mArtistImageUrl = extras.getString("artist_image_url");
				} else { //otherwise use the artist id
					long artistId = extras.getLong("artist_id");
					if (artistId != 0)
						this.mArtistId = artistId;
				}
				extras.getString("cache_key");
			}
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle saveInstance){
		super.onSaveInstanceState(saveInstance);
		Log.d(sTag, "onSaveInstanceState :"); 
	}
	
	@Override
	protected void setUpData() {
		mHeaderLinksList = new ArrayList<HeaderListItem>();
		
		// Both null and 0 mean no usable id, because setUpExtras leaves the field null when
		// neither extra is non-zero.
		if(this.mArtistId ==null || this.mArtistId == 0){
			postErrorMessage(getResources().getString(R.string.no_data));
			// The error is posted before finishing, so the user sees why the screen closed at
			// once.
			finish();
		} else {
			//searching for existing dto
			if(mArtistDto ==null){
				reInitializeSharedDto();
			} else {
				super.setUpData();
			}
		}
	}

	@Override
	protected void init(){
		if(mArtistDto != null){
			mArtistName.setText(mArtistDto.getName());	
			
			// The literal text "null" is treated like a missing bio, so it is never rendered.
			if(mArtistDto.getBio() != null && !"null".equals(mArtistDto.getBio())){
				mArtistText.setText(Html.fromHtml(mArtistDto.getBio()));
			}
			if(mArtistDto.getImageURL() != null && mArtistDto.getImageURL().length() > 0 ){
				mArtistImageUrl = mArtistDto.getImageURL();
				// Load the image using the image downloader
				mApplication.getImageDownloader().download(mArtistImageUrl, mArtistImage, getResources().getDrawable(R.drawable.list_default));
			} else {
				// With no image URL the image view is hidden instead of showing a placeholder.
				mArtistImage.setVisibility(View.GONE);
			}
			// The link label is the back-link string resource, a space and the artist name; it
			// carries the artist id.
			artistLink = new ArtistIntentHeaderListItem(R.drawable.ic_artist, getResources().getString(R.string.link_artist_back) + " " + mArtistDto.getName(),mArtistDto.getArtistID());
			mHeaderLinksList.add(artistLink);
			mHeaderListAdapter = new HeaderListAdapter(mApplication, this, R.layout.headerlistitem, mHeaderLinksList);
			mHeaderListView.setAdapter(mHeaderListAdapter);
		}
	}

	@Override
	protected void displayView() {
		
	}

	
	private void reInitializeSharedDto(){
		CatalogResponseListener<ArtistDTO> getArtistInfoListener = new SimpleCatalogResponseListener<ArtistDTO>() {
			@Override
			public void onSuccess(ArtistDTO result) {
				mArtistDto = result;
				// The base class version is called directly; calling this class's setUpData again
				// would replace mHeaderLinksList with a new empty list and repeat the id check.
				ArtistBioActivity.super.setUpData();
				mLoadingHandler.sendEmptyMessage(-1);
			}
		};
		// The progress bar may be absent from the layout, hence the null check.
		if(mProgressBar != null){
			mProgressBar.setVisibility(View.VISIBLE);
		}
		
		GetArtistRequest request = GetArtistRequest.request()
				.config(Configuration.getCatalogConfig())
				.language(getLanguage())
				.artistID(mArtistId).build();
		CatalogRequestTask<ArtistDTO> task = new CatalogRequestTask<ArtistDTO>(request, getArtistInfoListener);
		addRunningTask(task);
		task.execute();
	}

	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes mHeaderLinksList directly, which is valid because the adapter was
		// built from this same list.
		HeaderListItem item = mHeaderLinksList.get(position);
		switch(item.mType){
			case TYPE_ARTIST:
				// The artist link leads back to the artist, so finishing this activity is enough
				// to get there.
				finish();
				break;
		}
	}
	
	
	
}
