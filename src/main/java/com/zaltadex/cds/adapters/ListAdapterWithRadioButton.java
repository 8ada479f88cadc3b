/*
 * Shows ringback songs in a single-choice list. On bind, the radio button is checked on the row
 * whose id equals mCurrentDefaultPlayRuleAssetId. Tapping an unchecked row unchecks the previously
 * tracked radio button, checks this row's button, and reports a RingbackSong to the
 * RingbackSelectionListener. Preview buttons are hidden for two special song ids from Constants;
 * the rest use a play/stop flow that records the playing song in mPlayingAssetId and compares it
 * with each holder's assetId. The context must be a SelectRingBackActivity, because image resizing
 * and the player mediator are reached by casting it.
 */
package com.zaltadex.cds.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.ringback.SelectRingBackActivity;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.model.ringback.RingbackSong;
import com.zaltadex.player.support.NoOpPlayerServiceListener;
import com.zaltadex.store.storefront.client.media.MediaClient;
import com.zaltadex.store.storefront.dto.rbt.Asset;
import com.zaltadex.store.storefront.dto.rbt.Song;

import java.util.List;
import com.zaltadex.cds.helpers.Constants;

public class ListAdapterWithRadioButton extends ArrayAdapter<Asset> {

    private final LwmMusicStoreApp mApplication;

    private final long mCurrentScheduleId = 1;

    private List<Asset> mListItems = null;

    private final LayoutInflater mInflater;

    private final Context mContext;

    private final int mLayoutResourceId;

    private final int mTitleResourceId;

    private final int mRadioButtonResId;

    private final int mImageViewResourceId;

    private boolean mPlaying;

    /**
     * Starts at -1 and is set to the song id once its preview reports play.
     */
    private long mPlayingAssetId = -1;

    private final int mPlayButtonId;

    /**
     * Id of the song whose radio button is checked on bind. The value -1 never matches, because
     * getView excludes ids of -1.
     */
    private long mCurrentDefaultPlayRuleAssetId = -1;

    /**
     * The radio button most recently checked, either on bind or by a tap; it is unchecked before
     * another button is checked.
     */
    public RadioButton mLastCheckedRadioButton = null;

    private long mCurrentPlayRuleId = -1;

    /**
     * Receives the song chosen by a row tap.
     */
    private final RingbackSelectionListener mListener;

    public ListAdapterWithRadioButton(Context context, LwmMusicStoreApp application,
            int listItemLayoutResId, int listItemTitleId, int radioButtonId, int playButtonId,
            List<Asset> listItems,  int listItemImageId, long currentDefaultPlayRuleAssetId, RingbackSelectionListener listener) {
        super(context, listItemTitleId, listItems);
        this.mContext = context;
        this.mApplication = application;
        this.mListItems = listItems;
        this.mLayoutResourceId = listItemLayoutResId;
        this.mTitleResourceId = listItemTitleId;
        this.mRadioButtonResId = radioButtonId;
        this.mImageViewResourceId = listItemImageId;
        mInflater = LayoutInflater.from(mContext);
        mCurrentDefaultPlayRuleAssetId = currentDefaultPlayRuleAssetId;
        this.mPlayButtonId = playButtonId;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mListItems.size();
    }

    public class ChildHolder {
        public TextView mTextView1;
        public TextView mTextView2;
        public ImageView mImageView;
        public ImageButton mPlayImageButton;
        public RadioButton mRadioButton;
        public long assetId;

        String mImgUrl = null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView != null && convertView.getTag() != null) {
            holder = (ChildHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(mLayoutResourceId, parent, false);
            holder = new ChildHolder();
            holder.mTextView1 = (TextView) convertView.findViewById(mTitleResourceId);
            holder.mImageView = (ImageView) convertView.findViewById(mImageViewResourceId);
            holder.mRadioButton = (RadioButton) convertView.findViewById(mRadioButtonResId);
            holder.mPlayImageButton = (ImageButton) convertView.findViewById(mPlayButtonId);
            convertView.setTag(holder);
        }
        final Song lItem = (Song) mListItems.get(position);

        // For example, if the default id is 57, the row bound to song 57 is checked and remembered
        // as the last checked button, and every other row is unchecked.
        if (Long.valueOf(lItem.getId()) != -1
                && Long.valueOf(lItem.getId()) == mCurrentDefaultPlayRuleAssetId) {
            holder.mRadioButton.setChecked(true);
            mLastCheckedRadioButton = holder.mRadioButton;
        } else {
            holder.mRadioButton.setChecked(false);
        }

        // The id is kept in the holder so that the click handler and player callbacks can tell
        // whether this row still shows the same song after recycling.
        holder.assetId = Long.valueOf(lItem.getId());
        holder.mTextView1.setText(lItem.getTitle());
        holder.mImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.list_default));
        if (lItem.getImageUrl() != null) {
            ((SelectRingBackActivity) mContext).getResizedImage(lItem.getImageUrl(), holder.mImageView, 120 , 120);
            mApplication.getImageDownloader()
                    .download(lItem.getImageUrl(), holder.mImageView,
                            mContext.getResources().getDrawable(R.drawable.list_default));
        }

        // Neither of these two special entries gets a preview button.
        if (holder.assetId == Constants.RING_RING_SONGID || holder.assetId == Constants.SHUFFLE_SONG_ID) {
            holder.mPlayImageButton.setVisibility(View.GONE);
        } else {
            // recycled rows may still have the button hidden
            holder.mPlayImageButton.setVisibility(View.VISIBLE);
        }

        // Rows are recycled, so the icon and its description are reset from the shared state on
        // every bind.
        final boolean rowPlaying = mPlaying && mPlayingAssetId == holder.assetId;
        holder.mPlayImageButton.setImageResource(rowPlaying ? R.drawable.stop_overlay_ringback_button : R.drawable.play_overlay_ringback_button);
        holder.mPlayImageButton.setContentDescription(mContext.getResources().getString(rowPlaying ? R.string.stop : R.string.play));

        final ChildHolder holder2 = holder;
        // itemId is fixed at bind time, while holder2.assetId changes when the row is rebound. The
        // callbacks compare the two to detect a row now showing another song.
        final long itemId = holder.assetId;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already checked does nothing, so the listener fires only
                // when the choice changes.
                if (!holder2.mRadioButton.isChecked()) {
                    //uncheck last checked radio button
                    if (mLastCheckedRadioButton != null) {
                        mLastCheckedRadioButton.setChecked(false);
                    }

                    // check radio button for current clicked child list in the main list to set as default play rule
                    holder2.mRadioButton.setChecked(true);
                    mLastCheckedRadioButton = holder2.mRadioButton;
                   // The tap does not change mCurrentDefaultPlayRuleAssetId, so rebound rows take
                   // their checked state from that field again unless setDefaultPlayRuleAssetId is
                   // called.
                   mListener.ringbackSelected(new RingbackSong(lItem));
                }
            }
        });

      holder.mPlayImageButton.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {

              // The preview URL is built on each tap from the storefront configuration and the
              // song id as a string.
              MediaClient mediaClient = new MediaClient(Configuration.getStorefrontConfig());
              final String previewURL = mediaClient.getPreviewURL(String.valueOf(lItem.getId()));

              // The shared flag decides this branch: a tap on any row while a preview plays only
              // stops that preview.
              if(mPlaying){
                  ((SelectRingBackActivity) mContext).getPlayerServiceMediator().stopPreview();
              }else{
                  ((SelectRingBackActivity) mContext).getPlayerServiceMediator().registerListener(new NoOpPlayerServiceListener(){
                      @Override
                      public void onPreviewPlay(String url) {
                          super.onPreviewPlay(url);
                          if(url.equals(previewURL)){
                              // The icon changes only if the row still holds this song.
                              // mPlayingAssetId is set regardless, so the next bind of this song
                              // shows stop.
                              if(holder2.assetId == itemId){
                                  holder2.mPlayImageButton.setImageResource(R.drawable.stop_overlay_ringback_button);
                                  holder2.mPlayImageButton.setContentDescription(mContext.getResources().getString(R.string.stop));
                              }
                              mPlayingAssetId = itemId;
                              mPlaying=true;
                          }
                      }
                      @Override
                      public void onPreviewStop(String url) {
                          super.onPreviewStop(url);
                          if(url.equals(previewURL)){
                              if(holder2.assetId == itemId){
                                  holder2.mPlayImageButton.setImageResource(R.drawable.play_overlay_ringback_button);
                                  holder2.mPlayImageButton.setContentDescription(mContext.getResources().getString(R.string.play));
                              }
                              // The listener removes itself after its own preview stops, so one
                              // listener exists per started preview.
                              mPlaying=false;
                              ((SelectRingBackActivity) mContext).getPlayerServiceMediator().unregisterListener(this);
                          }
                      }
                  });

                  ((SelectRingBackActivity) mContext).getPlayerServiceMediator().playPreview(previewURL);
              }
           }
       });
        return convertView;
    }

    /**
     * Only this field changes here; getCount and getView read the new list when the adapter is
     * next redrawn.
     */
    public void setListItems(List<Asset> listItems) {
        this.mListItems = listItems;
    }

    /**
     * Rows read this value when they are next bound.
     */
    public void setDefaultPlayRuleAssetId(long currentDefaultPlayRuleAssetId) {
        mCurrentDefaultPlayRuleAssetId = currentDefaultPlayRuleAssetId;
    }

    public void setCurrentDefaultPlayRuleId(long currentPlayRuleId) {
        mCurrentPlayRuleId = currentPlayRuleId;
    }

    /**
     * Implemented by the screen that hosts the list; called once each time a tap changes the
     * chosen ringback song.
     */
    public static interface RingbackSelectionListener {
        void ringbackSelected(RingbackSong ringback);
    }
}
