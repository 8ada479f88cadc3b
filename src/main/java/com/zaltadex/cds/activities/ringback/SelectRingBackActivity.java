/*
 * Lists the user's purchased ringback tones from the storefront and lets the user either pick one
 * as the default or caller-specific play rule, or tick several to add to a shuffle list. Intent
 * extras read in init choose the mode; getListOfPurchasedRBT then fetches the list without
 * blocking, and its callback stores mAssetList and hands the first asset to the parent's
 * processListForImages. populateList, which overrides a parent hook, binds a radio-button adapter
 * or a checkbox adapter that writes ticked songs into songsToBeAdded. In the shuffle mode the Yes
 * button starts a chain of AddSongToShuffleListTask runs, one song at a time, and the last run
 * shows a single success or failure dialog based on mExecutionException.
 */
package com.zaltadex.cds.activities.ringback;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.storefront.client.rbt.PurchasedRBTListAction;
import com.zaltadex.android.storefront.client.rbt.ShuffleListAction;
import com.zaltadex.android.storefront.client.support.NoopStorefrontResponseListener;
import com.zaltadex.android.storefront.client.support.ResultsResponder;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.adapters.ListAdapterWithMultipleSelectionCheckBox;
import com.zaltadex.cds.adapters.ListAdapterWithRadioButton;
import com.zaltadex.cds.auth.AuthenticationException;
import com.zaltadex.cds.auth.UserCancelledException;
import com.zaltadex.cds.auth.UserCredentialException;
import com.zaltadex.cds.commands.ringback.SetPlayRuleCommand;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.helpers.Constants;
import com.zaltadex.cds.helpers.Dialogs;
import com.zaltadex.cds.helpers.StorefrontErrorHelper;
import com.zaltadex.cds.model.ringback.RingbackSong;
import com.zaltadex.store.storefront.client.support.EnhancedHttpResponseException;
import com.zaltadex.store.storefront.dto.rbt.Asset;
import com.zaltadex.store.storefront.dto.rbt.AssetList;
import com.zaltadex.store.storefront.dto.rbt.PlayRule;
import com.zaltadex.store.storefront.dto.rbt.Song;
import com.onmobile.apache.http.client.ClientProtocolException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class SelectRingBackActivity extends RBTAbstractActivity implements AbstractActivity.RequiresStore{
	protected String sTag = LogHelper.getLogTag(SelectRingBackActivity.class);
	private ListView m_Lview;
	private ProgressBar mListProgress;
	private LinearLayout mYesNoLayout;
	private RelativeLayout mConfirmCancelLayout;
	private ImageButton mConfirmButton;
	private ImageButton mCancelButton;
	private ImageButton mYesButton;
	private ImageButton mNoButton;
	/**
	 * Set only from the extras in init; it picks which button pair showBottomLayout reveals and
	 * which adapter populateList builds.
	 */
	private boolean mAddMultipleSongsToShuffleListView;
	private boolean mPlayRuleToSpecificCallerMode;
	private ListAdapterWithRadioButton mListAdapterWithRadioButton;
	/**
	 * Shuffle list passed in the extras; filterAssetList uses it to hide songs that are already in
	 * it.
	 */
	private AssetList mShuffleList;
	/**
	 * Created only in multi-select mode and shared with the checkbox adapter, which fills
	 * listOfAsset with the ticked songs; it stays null in single-choice mode.
	 */
	private SongsToBeAdded songsToBeAdded = null;
	/**
	 * Index of the next selected song to send; it is only ever advanced, so once every song has
	 * been sent, another Yes tap starts nothing.
	 */
	public int songsToBeAddedOffset = 0;
	/**
	 * Holds the latest failure from any add task; a success never clears it, so a single failed
	 * song turns the final report into a failure.
	 */
	protected Exception mExecutionException = null;
	
	/**
	 * Mutable holder so the adapter and this activity share one selection list.
	 */
	public class SongsToBeAdded {
		public List<Asset> listOfAsset;
	}
	@Override
	public Integer getLayout() {
		return R.layout.chart_list_layout;
	}

	@Override
	public void setUpViews()
	{
		super.setUpViews();
		mYesNoLayout = (LinearLayout) findViewById(R.id.yesno_layout_id);
		mConfirmCancelLayout = (RelativeLayout) findViewById(R.id.confirm_cancel_layout);
		mListProgress = (ProgressBar) findViewById(R.id.list_progress);
		mConfirmButton = (ImageButton) findViewById(R.id.confirm);
		mCancelButton = (ImageButton) findViewById(R.id.cancel);
		mYesButton = (ImageButton) findViewById(R.id.yes);
		mNoButton = (ImageButton) findViewById(R.id.no);
		// All four listeners are attached in both modes; only the visible layout decides which
		// pair the user can reach.
		mYesButton.setOnClickListener(new YesButtonListener());
		mNoButton.setOnClickListener(new NoButtonListener());
		mConfirmButton.setOnClickListener(new ConfirmButtonListener());
		mCancelButton.setOnClickListener(new CancelButtonListener());
	}
	
	@Override
	public void init()
	{
		// Without extras the mode fields keep their defaults, which means single-choice mode; -1
		// marks an absent id and the schedule id defaults to 1.
		if (mExtras != null)
		{
			mAddMultipleSongsToShuffleListView = mExtras.getBoolean(Constants.MULTIPLE_SELECTION_VIEW, false);
			mDefaultPlayRuleAssetId = mExtras.getLong("defaultplayruleassetid", -1);
			mCurrentDefaultPlayRuleId = mExtras.getLong("currentplayruleid", -1);
			mScheduleId = mExtras.getLong("currentscheduleid", 1);
			mCallerId = mExtras.getLong("caller_id", -1);
			mPlayRuleToSpecificCallerMode = mExtras.getBoolean("playruletocallermode", false);
		}
		
		// The flag can only be true when mExtras was non-null above, so reading the shuffle list
		// here cannot hit a null bundle.
		if(mAddMultipleSongsToShuffleListView)
		{
			mShuffleList = (AssetList) mExtras.getSerializable("shufflelist");
			songsToBeAdded = new SongsToBeAdded();
			songsToBeAdded.listOfAsset = new ArrayList<Asset>();
		}
		// Image processing starts again from the first asset on every fetch.
		assetListOffsetForImageUrl = 0;
		getListOfPurchasedRBT();
	}
	
	@Override
	public void hideProgress()
	{
		if (mListProgress != null)
		{
			mListProgress.setVisibility(View.GONE);
		}
	}
	
	public void showProgress()
	{
		if (mListProgress != null)
		{
			mListProgress.setVisibility(View.VISIBLE);
		}
	}
	
	public void showBottomLayout()
	{
		hideProgress();
		if(!mAddMultipleSongsToShuffleListView)
		{
			if (mConfirmCancelLayout != null)
			{
				mConfirmCancelLayout.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (mYesNoLayout != null)
			{
				mYesNoLayout.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	private void getListOfPurchasedRBT()
	{
		try
		{
			PurchasedRBTListAction action = new PurchasedRBTListAction(Configuration.getStorefrontConfig(), Configuration.getHttpClient());
			Map<String, String> paramMap = mApplication.getAuthenticationStrategy().getUserCredentials(this);
			// The callbacks run later, so this method returns before any list data exists.
			action.getListOfPurchasedRBTNonBlocking(paramMap, new ResultsResponder<AssetList>() {
		        @Override
		        public void onSuccess(AssetList response) {
		        	Log.d( sTag, "Success : "+response.getCount());
		        	// An empty result skips image processing and only reveals the buttons.
		        	if(response.getAssets().size() > 0)
		        	{
		        		mAssetList = response;
		        		if(mAddMultipleSongsToShuffleListView)
			    		{
				    		// Filtering can remove every song; the dialog below then closes the
				    		// activity when dismissed.
				    		filterAssetList();
				    		if(mAssetList.getAssets().size() == 0)
				    		{
				    			Dialogs.showDialogWithOneButton( SelectRingBackActivity.this,
										getResources().getString(R.string.no_rbts_for_shufflelist_title),
										getResources().getString(R.string.no_rbts_for_shufflelist_msg),
										getResources().getString(R.string.close_button_text),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												SelectRingBackActivity.this.finish();
												}
											} );
				    			
				    		}
			    		}
		        		// Rechecked because filterAssetList may have emptied the list.
		        		if(mAssetList.getAssets().size() > 0)
			        	{
							processListForImages(mAssetList.getAssets().get(assetListOffsetForImageUrl));
			        	}
		        	}
		        	else
		        	{
		        		showBottomLayout();
		        	}
		        }

		        @Override
		        public void onFailure(EnhancedHttpResponseException response) {
		        	Log.d( sTag, "Failure : "+response.getMessage());
		        	// Reveals the buttons so the user can still leave before the fatal error is
		        	// shown.
		        	showBottomLayout();
		        	StorefrontErrorHelper.showFatal(SelectRingBackActivity.this,response);
		        }

		        @Override
		        public void onException(Exception e) {
		        	Log.d( sTag, "Failure : "+e.getMessage());
		        	showBottomLayout();
		        	StorefrontErrorHelper.showFatal(SelectRingBackActivity.this,e);
		        }
		    });
		}
		catch(Exception e)
		{
			// A credential failure lands here and is only logged, so the progress bar stays
			// visible and no buttons appear.
			Log.d( sTag, "Exception while trying to retrieve the purchased RBT songs...");
		}
	}
	
	/**
	 * Removes, in place, each fetched asset whose id equals the id of an asset in the shuffle
	 * list; for example, fetched ids 5, 7, 9 and shuffle id 7 leave 5, 9. Removing through the
	 * iterator avoids a ConcurrentModificationException.
	 */
	protected void filterAssetList()
	{
		if(mShuffleList != null)
		{
			ListIterator<Asset> it = mAssetList.getAssets().listIterator();
			while(it.hasNext())
	        {
	        	Asset oCurrentAsset = it.next();
	        	for (Asset oExistingShuffleAsset : mShuffleList.getAssets()) {
	                if( oCurrentAsset.getId() == oExistingShuffleAsset.getId() )
	                {
	                	it.remove();
	                }
	            }
	        }
		}
	}
		
	@Override
	protected <T> void populateList(T assetList)
	{
		// Hides the progress bar and reveals the button pair for the current mode.
		showBottomLayout();
		m_Lview = (ListView)findViewById(R.id.list_view);
		if (assetList != null)
		{
			if (m_Lview != null)
			{
				List<Asset> listOfAssets = ((AssetList) assetList).getAssets();
				if(!mAddMultipleSongsToShuffleListView)
				{
					// The radio adapter and the two extra entries are created only once, so later
					// calls neither rebuild the adapter nor insert the extra entries a second
					// time.
					if( mListAdapterWithRadioButton == null )
					{
						addDefaultAssets(listOfAssets);
						mListAdapterWithRadioButton = new ListAdapterWithRadioButton( SelectRingBackActivity.this, mApplication, R.layout.listitem_with_radiobutton, R.id.list_item_title, R.id.radioButton1, R.id.play_button, listOfAssets, R.id.list_item_image, mDefaultPlayRuleAssetId, new ListAdapterWithRadioButton.RingbackSelectionListener() {
							@Override
							public void ringbackSelected(RingbackSong ringback) {
								// Confirm reads this selection when it fires.
								mRingbackSongInfo = ringback;								
							}
						});
						m_Lview.setAdapter( mListAdapterWithRadioButton );
					}
				}
				else
				{
					// Rebuilt on every call; ticked songs go straight into songsToBeAdded.
					ListAdapterWithMultipleSelectionCheckBox adapterOfMultipleSelection = new ListAdapterWithMultipleSelectionCheckBox( SelectRingBackActivity.this, mApplication, R.layout.listitem_with_checkbox, R.id.list_item_title, R.id.checkbox, R.id.play_button, listOfAssets, R.id.list_item_image, songsToBeAdded);
					m_Lview.setAdapter( adapterOfMultipleSelection );
				}
				// A cache colour hint of 0 stops the list from painting a solid colour behind its
				// rows while scrolling.
				m_Lview.setCacheColorHint( 0 );
				m_Lview.invalidate();
			}
		}
	}
	
	/**
	 * Inserts two synthetic songs into the given list itself. Both are inserted at index 0, so the
	 * shuffle entry ends up first: [A, B] becomes [shuffle, standard ring, A, B].
	 */
	private void addDefaultAssets(List<Asset> listOfAssets)
	{
		Song standardRingBack = new Song();
		standardRingBack.setId(Constants.RING_RING_SONGID);
		standardRingBack.setTitle(getResources().getString(R.string.standard_ring_ring));
		standardRingBack.setArtist("");
		Song shuffleList = new Song();
		shuffleList.setId(Constants.SHUFFLE_SONG_ID);
		shuffleList.setTitle(getResources().getString(R.string.shuffle_list));
		shuffleList.setArtist("");
		listOfAssets.add(0, standardRingBack);
		listOfAssets.add(0, shuffleList);
	}
	
	/**
	 * Resets the image offset and fetches again; an existing radio adapter is kept as it is.
	 */
	public void refreshView()
	{
		assetListOffsetForImageUrl = 0;
		getListOfPurchasedRBT();
	}
	
	@Override
	protected void displayView()
	{
		
	}

	private class YesButtonListener implements View.OnClickListener
	{
		/**
		 * The listener is built once in setUpViews, so this clears the failure state only at
		 * setup.
		 */
		YesButtonListener()
		{
			mExecutionException = null;
		}
		@Override
		public void onClick(View arg0)
		{
			// songsToBeAdded is null in single-choice mode, which shows the toast instead.
			if( songsToBeAdded != null && songsToBeAdded.listOfAsset.size() > 0 )
			{
				if(songsToBeAddedOffset < songsToBeAdded.listOfAsset.size())
				{
					// Starts only the first pending song; each task's onPostExecute starts the
					// next, so requests run one after another.
					new AddSongToShuffleListTask().execute(songsToBeAdded.listOfAsset.get(songsToBeAddedOffset++));
				}
			}
			else
			{
				Toast.makeText(SelectRingBackActivity.this, getResources().getString(R.string.no_rbts_selected), Toast.LENGTH_LONG).show();
			}
			
		}
	}
	
	private class NoButtonListener implements View.OnClickListener
	{
		@Override
		public void onClick(View arg0)
		{
			SelectRingBackActivity.this.finish();
		}
	}
	
	private class CancelButtonListener implements View.OnClickListener
	{
		@Override
		public void onClick(View arg0)
		{
			SelectRingBackActivity.this.finish();
		}
	}	
	
	private class ConfirmButtonListener implements View.OnClickListener
	{	
		@Override
		public void onClick(View arg0)
		{
			// Nothing happens until a song with an id other than -1 has been selected.
			if (mRingbackSongInfo != null && mRingbackSongInfo.getID() != -1)
			{
				// A caller phone number in the extras means a rule for that caller; otherwise the
				// default rule is replaced.
				if(mExtras != null && mExtras.getString("caller_phone_number") != null )
				{
					setPlayRule(mExtras);
				}
				else
				{
					updateDefaultPlayRule();
				}
			}
		}		
	}
		
	/**
	 * Sends the selected song for the current schedule, replacing the current default rule id.
	 * Only onSuccess is overridden, so on failure the activity stays open; on success it stores
	 * the new rule and ids and returns them to the caller.
	 */
	private void updateDefaultPlayRule()
	{
		SetPlayRuleCommand oSetPlayRuleCommand = new SetPlayRuleCommand(this, this.mScheduleId,
				this.mRingbackSongInfo, this.mCurrentDefaultPlayRuleId);
		oSetPlayRuleCommand
				.setStorefrontResponseListener(new NoopStorefrontResponseListener<PlayRule>() {
					@Override
					public void onSuccess(PlayRule result) {
						super.onSuccess(result);
						SelectRingBackActivity.this.mPlayRule = result;
						mDefaultPlayRuleAssetId = result.getAsset().getId();
						mCurrentDefaultPlayRuleId = result.getId();
						sendResults();
						SelectRingBackActivity.this.finish();
					}
				});
		oSetPlayRuleCommand.run();

	}
	
	@Override
	protected void sendResults()
	{
		// Returns the caller and the resulting play rule under RESULT_OK, then closes.
		Intent i = new Intent();
		i.putExtra("CALLER", mCaller);
		i.putExtra("PLAYRULE", mPlayRule);
		setResult(RESULT_OK, i);
		this.finish();
	}
	
	/**
	 * Sends one song to the shuffle list per run; onPostExecute decides what to show from
	 * mExecutionException rather than from the returned status string.
	 */
	private class AddSongToShuffleListTask extends AsyncTask<Asset, Asset, String>
	{
		@Override
		protected String doInBackground(Asset... params)
		{
			// Triggers onProgressUpdate on the UI thread so the spinner shows while the request
			// runs.
			publishProgress(params[0]);
			ShuffleListAction shuffleListAction = null;
			Map<String, String> paramMap = null;
			try
			{
				// Credentials are looked up again for each song in the chain.
				paramMap = mApplication.getAuthenticationStrategy().getUserCredentials(SelectRingBackActivity.this);
				shuffleListAction = new ShuffleListAction(Configuration.getStorefrontConfig(), Configuration.getHttpClient());
			}
			catch (UserCancelledException e)
			{
				Log.e( sTag, e.getMessage());
				mExecutionException = e;
				return("UserCanceled");
			} 
			catch (AuthenticationException e)
			{
				Log.e( sTag, e.getMessage());
				mExecutionException = e;
				return("Authentication Exception");
			} 
			catch (UserCredentialException e)
			{
				Log.e( sTag, e.getMessage());
				mExecutionException = e;
				return("UserCredential Exception");
			}
			// The add request is sent only when credentials were returned.
			if( paramMap != null && shuffleListAction != null )
			{
				Asset assetAdded = null;
				try {
					//Don't want to add image
					((Song) params[0]).setImageUrl(null);
					((Song) params[0]).setRetailPrice(null);
					((Song) params[0]).setCatalogContentType(null);
					
					// A null result counts as a failure below.
					assetAdded = shuffleListAction.addPurchasedSongToShuffleList(paramMap, params[0]);
	
				} catch (ClientProtocolException e) {
					Log.e( sTag, e.getMessage());
					mExecutionException = e;
					return ("Protocol exception");
				} catch (IOException e) {
					Log.e( sTag, e.getMessage());
					mExecutionException = e;
					return ("IO exception");
				} catch (com.zaltadex.store.storefront.client.authentication.AuthenticationException e) {
					Log.e( sTag, e.getMessage());
					mExecutionException = e;
					return ("Authentication Failure");
				} catch (Exception e) {
					Log.e( sTag, e.getMessage());
					mExecutionException = e;
					// Do nothing right now: might have this song already in shufflelist and if that is the case we will be informing user accordigly
					Log.e( sTag, "Might have this song already in Shuffle List : "+ e.getMessage());
				}
				// Success
				if( assetAdded != null )
				{
					return ("Success");
				}
				// Reached when the add returned null or hit the generic catch; it replaces any
				// exception recorded there.
				mExecutionException = new Exception("Unknown Failure");
				return("Unknown Failure");
			}
			// Reached when the credential lookup returned null instead of throwing.
			mExecutionException = new Exception("UserCredentials missing");
			return("UserCredentials missing");
		}	
		
		@Override
		protected void onPostExecute(String sResult)
		{
			// Runs on the UI thread, so the offset only changes there. With three songs ticked,
			// Yes sends index 0, then each run's end sends 1 and 2, and the third run's end shows
			// the dialog.
			if(songsToBeAddedOffset < songsToBeAdded.listOfAsset.size())
			{
				new AddSongToShuffleListTask().execute(songsToBeAdded.listOfAsset.get(songsToBeAddedOffset++));
			}
			else
			{
				hideProgress();
				String sDisplayMsg, sTitleText;
				// Success is reported only if no run recorded a failure since setup.
				if(mExecutionException == null)
				{
					sDisplayMsg = getResources().getString(R.string.rbts_added_success_msg);
					sTitleText = getResources().getString(R.string.rbts_added_success_title);
				}
				else
				{
					sDisplayMsg = getResources().getString(R.string.rbts_added_failure_msg);
					sTitleText = getResources().getString(R.string.rbts_added_failure_title);
				}
				Dialogs.showDialogWithOneButton( SelectRingBackActivity.this,sTitleText,
						sDisplayMsg,
						getResources().getString(R.string.close_button_text),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								SelectRingBackActivity.this.finish();
								}
							} );
			}
		}
		
		@Override
	    protected void onProgressUpdate(Asset... params)
		{
			// Shown at the start of each run; it is hidden only after the last run.
			showProgress();
		}
	}
}
