/*
 * Lists the songs of a shuffle list, each row showing a title, a picture and a play/stop button
 * for a preview. Clicking a row asks for confirmation and then sends a delete request; on success
 * the supplied responder is told to refresh. The play button starts or stops a preview through the
 * hosting activity's player mediator. It also registers a listener that records which item is
 * playing in mPlaying and mPlayingItem; this state is shared by all rows and read back by getView
 * when rows are redrawn. The context must be a SelectShuffleListActivity and every item a Song,
 * since both are cast without checks.
 */
package com.zaltadex.cds.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.storefront.client.rbt.ShuffleListAction;
import com.zaltadex.android.storefront.client.support.ResultsResponder;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.ringback.SelectShuffleListActivity;
import com.zaltadex.cds.auth.AuthenticationException;
import com.zaltadex.cds.auth.UserCancelledException;
import com.zaltadex.cds.auth.UserCredentialException;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.helpers.Dialogs;
import com.zaltadex.cds.listeners.OnDeleteFromShuffleListResponder;
import com.zaltadex.player.support.NoOpPlayerServiceListener;
import com.zaltadex.store.storefront.client.media.MediaClient;
import com.zaltadex.store.storefront.client.support.EnhancedHttpResponseException;
import com.zaltadex.store.storefront.dto.rbt.Asset;
import com.zaltadex.store.storefront.dto.rbt.DeleteMessage;
import com.zaltadex.store.storefront.dto.rbt.Song;
import com.onmobile.apache.http.client.ClientProtocolException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * List Adapter to show list of items in view along with delete button for each item.
 *
 */
public class ListAdapterWithDeleteButton  extends ArrayAdapter<Asset>{
	protected String sTag = LogHelper.getLogTag(ListAdapterWithDeleteButton.class);
    private List<Asset> mListItems;
    private final int mLayoutResourceId;
    private final int mTitleResourceId;
    private final int mImageViewResourceId;
    private final int mDeleteButtonResId;
    private final int mPlayButtonId;
    private final LayoutInflater mInflater;
    private final Context mContext;
    private final LwmMusicStoreApp mApplication;
    /**
     * Called only after a delete request succeeds.
     */
    private final OnDeleteFromShuffleListResponder mDeleteFromShuffleListResponder;
    /**
     * Set true by the preview-play callback and false by the matching stop callback; it is one
     * value for the whole list, so at most one row shows the stop icon.
     */
    private boolean mPlaying;

    /**
     * Compared by reference in getView, so a different Asset object with the same ID does not
     * count as playing.
     */
    private Asset mPlayingItem;

    public ListAdapterWithDeleteButton(Context context, LwmMusicStoreApp application, int listItemLayoutResId, int listItemTitleId, int deleteButtonId,int play_button,List<Asset> listItems, int listItemImageId,OnDeleteFromShuffleListResponder deleteFromShuffleListResponder) {
        super(context, listItemLayoutResId, listItems);
        mContext = context;
        mApplication = application;
        mListItems = listItems;
        mLayoutResourceId = listItemLayoutResId;
        mTitleResourceId = listItemTitleId;
        mDeleteButtonResId = deleteButtonId;
        mImageViewResourceId = listItemImageId;
        mInflater = LayoutInflater.from(mContext);
        mDeleteFromShuffleListResponder = deleteFromShuffleListResponder;
        mPlayButtonId = play_button;
    }

    public int getCount() {
        return mListItems.size();
    }

    public class ChildHolder {
        public TextView mTextView1;
        public TextView mTextView2;
        public ImageView mImageView;
        public ImageButton mDeleteButton;

        public ImageButton mPlayImageButton;
        String mImgUrl = null;
    }
    
    
    /**
     * Replaces the list that getCount and getView read but notifies no observers, so callers must
     * call notifyDataSetChanged for the change to show.
     */
    public void setListItems(List<Asset> listItems){
    	mListItems = listItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChildHolder tagHolder;
        
        // A recycled view without a tag was not built here, so a new row is inflated and its
        // holder filled once.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(mLayoutResourceId, parent,
                    false);
            tagHolder = new ChildHolder();
            tagHolder.mTextView1 = (TextView) convertView
                    .findViewById(mTitleResourceId);
            tagHolder.mImageView = (ImageView) convertView
                    .findViewById(mImageViewResourceId);
           tagHolder.mDeleteButton = (ImageButton) convertView.findViewById(mDeleteButtonResId);
           tagHolder.mPlayImageButton = (ImageButton) convertView.findViewById(mPlayButtonId);
            convertView.setTag(tagHolder);
        } else {
            tagHolder = (ChildHolder)convertView.getTag();
        }
        
        
        // Every item is cast to Song; any other Asset type in the list throws ClassCastException
        // here.
        final Song lItem = (Song) mListItems.get(position);

        tagHolder.mTextView1.setText(lItem.getTitle());
        // The tag records which item this button currently shows, so a preview callback can tell
        // whether a recycled button still belongs to the item whose state changed.
        tagHolder.mPlayImageButton.setTag(lItem);
        // Example: if item B is playing and this row now shows item A, rowPlaying is false and the
        // row gets the play icon and the "play" description.
        final boolean rowPlaying = mPlaying && lItem == mPlayingItem;
        tagHolder.mPlayImageButton.setImageResource(rowPlaying ? R.drawable.stop_overlay_ringback_button
                : R.drawable.play_overlay_ringback_button);
        tagHolder.mPlayImageButton.setContentDescription(mContext.getResources().getString(
                rowPlaying ? R.string.stop : R.string.play));
        // The default picture is set first so that a recycled row does not show the previous
        // item's image while a new one loads.
        tagHolder.mImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.list_default));

        // With an image URL, both the activity's resized-image call at 120 by 120 and the
        // application's image downloader target this same image view.
        if (lItem.getImageUrl() != null) {
           ((SelectShuffleListActivity) mContext).getResizedImage(lItem.getImageUrl(),tagHolder.mImageView,120,120);

            mApplication.getImageDownloader().download(lItem.getImageUrl(), tagHolder.mImageView,mContext.getResources().getDrawable(R.drawable.list_default));
        }

        // Clicking anywhere on the row opens a yes/no dialog; only the yes handler sends the
        // delete request for this song's ID.
        convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(sTag, "Clicked.."+v);
				Dialogs.showDialogWithYesNoOptions((Activity)mContext,"Delete From ShuffleList","Do you really want to delete this song from shuffleList?", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteFromShuffleList(lItem.getId());
					}
				}, null, null);
			}
		});
        
        // A final copy of the holder lets the callbacks below reach this row's button after
        // getView returns.
        final ChildHolder holder = tagHolder;
        
        tagHolder.mPlayImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The preview URL is built from the song ID and later compared with the URL that
				// the player callbacks report.
				MediaClient mediaClient = new MediaClient(Configuration.getStorefrontConfig(), null);
				final String previewURL = mediaClient.getPreviewURL(String.valueOf(lItem.getId()));
				
                // While any preview is playing, this button stops it, whichever row started it;
                // otherwise a listener is registered first and the preview is requested after it.
                if (mPlaying){
                	((SelectShuffleListActivity)mContext).getPlayerServiceMediator().stopPreview();
                } else {
                	((SelectShuffleListActivity)mContext).getPlayerServiceMediator().registerListener(new NoOpPlayerServiceListener() {
                		@Override
                		public void onPreviewPlay(String url) {
                			super.onPreviewPlay(url);
                		    // Callbacks for other URLs are ignored; the icon changes only if the
                		    // button still carries this item, while the shared play state is
                		    // updated either way.
                		    if (url.equals(previewURL)) {
                		    	if (holder.mPlayImageButton.getTag() == lItem) {
                		    		holder.mPlayImageButton.setImageResource(R.drawable.stop_overlay_ringback_button);
                		    		holder.mPlayImageButton.setContentDescription(mContext.getResources().getString(R.string.stop));
                		    	}
                                mPlayingItem = lItem;
                                mPlaying = true;
                            }
                		}
                		
                		@Override
                		public void onPreviewStop(String url) {
                			super.onPreviewStop(url);
                			if (url.equals(previewURL)) {
                		    	if (holder.mPlayImageButton.getTag() == lItem) {
                		    		holder.mPlayImageButton.setImageResource(R.drawable.play_overlay_ringback_button);
                		    		holder.mPlayImageButton.setContentDescription(mContext.getResources().getString(R.string.play));
                		    	}
                                // The listener removes itself when its own URL stops, so each play
                                // click adds one listener that lasts until that preview stops.
                                mPlaying = false;
                            	((SelectShuffleListActivity)mContext).getPlayerServiceMediator().unregisterListener(this);
                            }
                		}
                	});
                
                   ((SelectShuffleListActivity)mContext).getPlayerServiceMediator().playPreview(previewURL);
                }
				
			}
		});

        return convertView;
   
    }


    /**
     * This method helps in deleting song from shuffleList
     */
	private void deleteFromShuffleList(long songId)
	{
		// The request carries an Asset with only the song ID set.
		Asset asset = new Asset();
		asset.setId(songId);
		try {
			ShuffleListAction shuffleListAction = new ShuffleListAction(
					Configuration.getStorefrontConfig(),
					Configuration.getHttpClient());

			Map<String, String> userCredentials = mApplication
					.getAuthenticationStrategy().getUserCredentials(
							(Activity) mContext);

			// Failures and exceptions in the request each show a long toast with their message;
			// success asks the delete responder to refresh the list.
			ResultsResponder<DeleteMessage> responder = new ResultsResponder<DeleteMessage>() {

				@Override
				public void onFailure(EnhancedHttpResponseException response) {

					Toast.makeText(
							mContext,
							"Error: Failed because of : "
									+ response.getMessage(),
									Toast.LENGTH_LONG).show();
				}

				@Override
				public void onException(Exception e) {
					Toast.makeText(mContext,
							"Error: Failed because of : " + e.getMessage(),
							Toast.LENGTH_LONG).show();
				}

				@Override
				public void onSuccess(DeleteMessage response) {
					mDeleteFromShuffleListResponder.refreshView();
				}

			};

			// The outcome of the request is reported only through the responder above.
			shuffleListAction.deleteFromShuffleListNonBlocking(userCredentials, responder, asset);
		} catch (UserCancelledException e1) {
			e1.printStackTrace();
		} catch (AuthenticationException e1) {
			e1.printStackTrace();
			Toast.makeText(mContext, "Error: Failed because of : " + e1.getMessage(), Toast.LENGTH_LONG).show();
		} catch (UserCredentialException e1) {
			e1.printStackTrace();
			Toast.makeText(mContext, "Error: Failed because of : " + e1.getMessage(), Toast.LENGTH_LONG).show();
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
			Toast.makeText(mContext, "Error: Failed because of : " + e1.getMessage(), Toast.LENGTH_LONG).show();

		} catch (IOException e1) {
			e1.printStackTrace();
			Toast.makeText(mContext, "Error: Failed because of : " + e1.getMessage(), Toast.LENGTH_LONG).show();

		}
	}
}
