/*
 * Shows the user's shuffle list of ringback assets in a list with delete buttons, and opens the
 * ringback selector so the user can add more. Each of init, onResume and refreshView resets the
 * image offset to zero and then calls getShuffleList. getShuffleList fetches the list
 * asynchronously with the user's credentials. A non-empty result is stored in mAssetList and
 * passed to processListForImages with the asset at that offset. An empty result is stored, shown
 * through populateList with a toast, and the progress bar is hidden. populateList builds its
 * adapter once and afterwards only swaps the adapter's items.
 */
package com.zaltadex.cds.activities.ringback;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.storefront.client.rbt.ShuffleListAction;
import com.zaltadex.android.storefront.client.support.ResultsResponder;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.adapters.ListAdapterWithDeleteButton;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.helpers.Constants;
import com.zaltadex.cds.helpers.StorefrontErrorHelper;
import com.zaltadex.cds.listeners.OnDeleteFromShuffleListResponder;
import com.zaltadex.store.storefront.client.support.EnhancedHttpResponseException;
import com.zaltadex.store.storefront.dto.rbt.Asset;
import com.zaltadex.store.storefront.dto.rbt.AssetList;

import java.util.List;
import java.util.Map;

public class SelectShuffleListActivity extends RBTAbstractActivity implements OnDeleteFromShuffleListResponder, 
																				AbstractActivity.RequiresStore {

	private Button																		mAddMoreToShuffleList;

	private ProgressBar																	mListProgress;

	private ListAdapterWithDeleteButton 											    m_ListAdapterWithDeleteButton;

	private ListView																	m_Lview;

	protected String																	sTag	= LogHelper.getLogTag(SelectShuffleListActivity.class);

	

	private LinearLayout																m_BottomButton_Layout	= null;

	
	
	@Override
	public Integer getLayout() {
		return R.layout.chart_list_layout;
	}

	@Override
	public void setUpViews() {
		super.setUpViews();
		m_BottomButton_Layout = (LinearLayout) findViewById(R.id.bottom_button_layout);
		if (m_BottomButton_Layout != null) {
			m_BottomButton_Layout.setVisibility(View.VISIBLE);
		}
		mAddMoreToShuffleList = (Button) findViewById(R.id.buttombutton);
		mListProgress = (ProgressBar) findViewById(R.id.list_progress);
		mAddMoreToShuffleList.setText(getResources().getString(R.string.add_more_shufflelist));
		mAddMoreToShuffleList.setOnClickListener(new AddToShuffleListListener());
	}

	@Override
	public void init() {
		
		if( mExtras != null ) {
			//TODO do I need to get the extras
		}
		
		// The offset must be back at zero before each fetch, because the success path reads the
		// asset at this offset from the newly returned list.
		assetListOffsetForImageUrl = 0;
		getShuffleList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetches again on every resume, so the list is reloaded when the user comes back from the
		// selector.
		assetListOffsetForImageUrl = 0;
		getShuffleList();
	}

	@Override
	public void hideProgress() {
		if (mListProgress != null) {
			mListProgress.setVisibility(View.GONE);
		}
	}

	private void getShuffleList() {
		try {
			ShuffleListAction shuffleList = new ShuffleListAction(Configuration.getStorefrontConfig(),
																  Configuration.getHttpClient());
			Map<String, String> userCredentials = mApplication.getAuthenticationStrategy()
					.getUserCredentials(this);
			
			// Results come back through the responder. On a failure or an exception, the progress
			// bar is hidden and a fatal error is shown through StorefrontErrorHelper.
			shuffleList.getShuffleListNonBlocking(userCredentials, new ResultsResponder<AssetList>() {
				@Override
				public void onSuccess(AssetList response) {
					Log.d(sTag, "Success : " + response.getCount());
					
					// For a non-empty list, only the asset at the current offset is handed on
					// here; this method does not call populateList on this path.
					if( response.getAssets().size() > 0 ) {
						mAssetList = response;
						
						processListForImages(mAssetList.getAssets().get(assetListOffsetForImageUrl));
					} else {
						Toast.makeText(SelectShuffleListActivity.this, 
										SelectShuffleListActivity.this.getResources().getString(R.string.no_rbts_in_shufflelist), 
										Toast.LENGTH_LONG).show();
						mAssetList = response;
						populateList(mAssetList);
						hideProgress();
					}
				}

				@Override
				public void onFailure(EnhancedHttpResponseException response) {
					Log.d(sTag, "Failure : " + response.getMessage());
					hideProgress();
					StorefrontErrorHelper.showFatal(SelectShuffleListActivity.this, response);
				}

				@Override
				public void onException(Exception e) {
					Log.d(sTag, "Failure : " + e.getMessage());
					hideProgress();
					StorefrontErrorHelper.showFatal(SelectShuffleListActivity.this, e);
				}
			});
		} catch (Exception e) {
			// Exceptions thrown while building the request or reading credentials are only logged:
			// no error is shown and the progress bar is not hidden.
			Log.d(sTag, "Exception while trying to retrieve the purchased RBT songs...");
		}
	}

	
	@Override
	protected <T> void populateList(T assetList) {
		
		hideProgress();
		
		m_Lview = (ListView) findViewById(R.id.list_view);
		
		// If the list is null or the list view is missing, nothing changes apart from the hidden
		// progress bar.
		if (assetList != null && m_Lview != null) {
			
			List<Asset> listOfAssets = ((AssetList) assetList).getAssets();
			
			// The adapter is created and attached only on the first call. Later calls reuse it,
			// replace its items and notify it so the ListView redraws.
			if (m_ListAdapterWithDeleteButton == null) {
				m_ListAdapterWithDeleteButton = new ListAdapterWithDeleteButton(	this,
																					mApplication,
																					R.layout.listitem_with_deletebutton,
																					R.id.list_item_title,
																					R.id.deleteButton,
																					R.id.play_button,
																					listOfAssets,
																					R.id.list_item_image,
																					this);
				m_Lview.setAdapter(m_ListAdapterWithDeleteButton);
			} else {
				m_ListAdapterWithDeleteButton.setListItems(listOfAssets);
				m_ListAdapterWithDeleteButton.notifyDataSetChanged();
			}
		}
	}


	@Override
	public void refreshView() {
		assetListOffsetForImageUrl = 0;
		getShuffleList();
	}

	private class AddToShuffleListListener implements View.OnClickListener {
		public void onClick(View v) {
		    Intent i = new Intent(SelectShuffleListActivity.this, SelectRingBackActivity.class);
		    // Opens the selector in multiple-selection mode with the current mAssetList under
		    // "shufflelist". That value is null until a fetch has succeeded.
		    i.putExtra( Constants.MULTIPLE_SELECTION_VIEW,  true);
		    i.putExtra( "shufflelist", mAssetList );

		    startActivity(i);
		}
	}

	@Override
	protected void displayView() {
		
	}

	@Override
	protected void sendResults() {
		
	}



}
