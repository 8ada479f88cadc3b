/*
 * Binds a list of song assets into rows that show the title, the artist, an expiry or renewal
 * line, album art, an edit button and a play/stop preview button. getView reuses each row's cached
 * view holder, fills in the text and image, and attaches two click handlers. The edit button
 * passes the row's song to the listener set through setOnEditClickListenter. The play button
 * either stops the current preview or registers a player listener and starts a new one. That
 * player listener writes the shared mPlaying and mPlayingSongId fields, which later binds read to
 * pick the play or stop icon, and it unregisters itself once its preview stops.
 */
package com.zaltadex.cds.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.commands.support.BaseCancellableCommandCompletionListener;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.helpers.Constants;
import com.zaltadex.player.support.NoOpPlayerServiceListener;
import com.zaltadex.store.storefront.client.media.MediaClient;
import com.zaltadex.store.storefront.dto.rbt.Asset;
import com.zaltadex.store.storefront.dto.rbt.Song;

import java.util.List;

/**
 * Used for show List with Edit button/playButton for listed options
 *
 */
public class ListAdapterWithEditButton extends ArrayAdapter<Asset> implements ListAdapter {
    protected String sTag = LogHelper.getLogTag(ListAdapterWithEditButton.class);

    private final LwmMusicStoreApp mApplication;

    /**
     * getCount and getView read this field, and setListItems replaces it.
     */
    private List<Asset> mListOfAssets = null;

    private final LayoutInflater mInflater;

    private final AbstractActivity mActivity;

    /**
     * Resource ids for the row layout and its child views, looked up once for each newly inflated
     * row.
     */
    private final int mLayoutResourceId;

    private final int mTitleResourceId;

    private final int mSubTitleResourceId;

    private final int mSubTitle2ResourceId;

    private final int mListItemEditBtn;

    private final int mListItemImageResId;

    /**
     * Stays null until setOnEditClickListenter is called, and edit taps are ignored until then.
     */
    private OnEditClickListenter mEditClickListenter;

    /**
     * Shared by all rows and true from a preview's play callback until its stop callback, so a
     * play tap on any row while this is true stops the current preview instead of starting
     * another.
     */
    private boolean mPlaying;

    /**
     * Holds the playing song's id as String.valueOf(getId()), the same form that getView compares
     * against.
     */
    private String mPlayingSongId;

    private final int mPlayButtonId;



    /**
     * ListAdapterWithEditButton has button with clickListener on each item in the List
     * and Image view on left side of Item
     * @param application
     * @param context
     * @param listItemResId
     * @param textViewResId1
     * @param list_item_text2
     * @param list_item_text3
     * @param listOfAssets
     * @param listItemImageResId
     * @param listItemEditBtnId
     * @param play_button
     */
    public ListAdapterWithEditButton(LwmMusicStoreApp application, AbstractActivity context,
            int listItemResId, int textViewResId1, int list_item_text2, int list_item_text3,
            List<Asset> listOfAssets, int listItemImageResId,int listItemEditBtnId, int play_button) {
        super(context, listItemResId, textViewResId1, listOfAssets);
        this.mActivity = context;
        this.mApplication = application;
        this.mListOfAssets = listOfAssets;
        this.mLayoutResourceId = listItemResId;
        this.mTitleResourceId = textViewResId1;
        this.mSubTitleResourceId = list_item_text2;
        this.mSubTitle2ResourceId = list_item_text3;
        this.mListItemEditBtn = listItemEditBtnId;
        mInflater = LayoutInflater.from(context);
        this.mListItemImageResId = listItemImageResId;
        this.mPlayButtonId = play_button;
    }

    public void setOnEditClickListenter(OnEditClickListenter clickListenter) {
        this.mEditClickListenter = clickListenter;
    }


    @Override
    public int getCount() {
        // The count comes from mListOfAssets, so after setListItems it reflects the new list.
        return mListOfAssets.size();
    }

    /**
     * Caches one row's child views and is stored as that row's tag, so a recycled row skips the
     * findViewById lookups.
     */
    public class ChildHolder {
        public TextView mTextView1;
        public TextView mTextView2;
        public TextView mTextView3;
        public ImageButton mEditButton;
        public ImageButton mPlayImageButton;

        public ImageView mImageView;
        String mImgUrl = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChildHolder holder;
        // A recycled view with no tag is not reused as a holder; a fresh row is inflated instead.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ChildHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(mLayoutResourceId, parent, false);
            holder = new ChildHolder();
            holder.mTextView1 = (TextView) convertView.findViewById(mTitleResourceId);
            holder.mTextView2 = (TextView) convertView.findViewById(mSubTitleResourceId);
            holder.mTextView3 = (TextView) convertView.findViewById(mSubTitle2ResourceId);
            holder.mImageView = (ImageView) convertView.findViewById(mListItemImageResId);
            holder.mEditButton = (ImageButton) convertView.findViewById(mListItemEditBtn);
            holder.mPlayImageButton = (ImageButton) convertView.findViewById(mPlayButtonId);
            convertView.setTag(holder);
        }

        // Every element must be a Song; any other Asset subtype fails this cast.
        final Song lItem = (Song) mListOfAssets.get(position);
        holder.mTextView1.setText(lItem.getTitle());
        holder.mTextView2.setText(lItem.getArtist());
        // The colour is reset to black on every bind because the expired branch sets red and rows
        // are recycled.
        holder.mTextView3.setTextColor(mActivity.getResources().getColor(android.R.color.black));
        // Picks one of three prefixes for the date line: expired songs get the expired text in
        // red, live songs that do not auto-renew get the expires text, and auto-renewing songs get
        // the autorenew text. Each prefix is followed by the valid date reformatted by
        // Constants.getDateWithFormat.
        if(lItem.getStatus() == Song.Status.EXPIRED){
                holder.mTextView3.setText(getContext().getResources().getString(R.string.expired)
                                + " " + Constants.getDateWithFormat("yyyy-mm-dd", "mm-dd-yyyy", lItem.getValiddate()));
                holder.mTextView3.setTextColor(mActivity.getResources().getColor(R.color.red_text));

        }else{
            if(!lItem.isAutoRenew()){
                holder.mTextView3.setText(getContext().getResources().getString(R.string.expires)
                        + " "+ Constants.getDateWithFormat("yyyy-mm-dd", "mm-dd-yyyy", lItem.getValiddate()));
            }else{
                holder.mTextView3.setText(getContext().getResources().getString(R.string.autorenew)
                        + " " + Constants.getDateWithFormat("yyyy-mm-dd", "mm-dd-yyyy", lItem.getValiddate()));
            }

        }
        // The placeholder is set first so that a recycled row does not keep the previous song's
        // art while loading, or when this song has no image URL.
        holder.mImageView.setImageDrawable(getContext().getResources().getDrawable(
                R.drawable.list_default));

        if(lItem.getImageUrl() != null){
            // Both a 120 by 120 resize and a download with the placeholder fallback are requested
            // for the same image view.
            mActivity.getResizedImage(lItem.getImageUrl(), holder.mImageView,
                    120 , 120);
            mApplication.getImageDownloader().download(lItem.getImageUrl(), holder.mImageView,
                    getContext().getResources().getDrawable(R.drawable.list_default));
        }

        // The listener is replaced on every bind so that a tap reports the song the row shows now,
        // not the one it showed first.
        holder.mEditButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(sTag, "edit button clicked.." + v);
                onEditClick(lItem);
            }
        });

        final ChildHolder holder2 = holder;
        // The icon is reset on every bind because a recycled row may still show another song's state.
        holder.mPlayImageButton.setTag(lItem);
        // For example, with mPlaying true and mPlayingSongId "42", only the row bound to song id
        // 42 gets the stop icon; every other row gets play.
        final boolean lPlayingThis = mPlaying && String.valueOf(lItem.getId()).equals(mPlayingSongId);
        holder.mPlayImageButton.setImageResource(lPlayingThis ? R.drawable.stop_overlay_ringback_button : R.drawable.play_overlay_ringback_button);
        holder.mPlayImageButton.setContentDescription(getContext().getResources().getString(lPlayingThis ? R.string.stop : R.string.play));
        holder.mPlayImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The preview URL is built on each tap from the storefront configuration and the
                // song id as a string.
                MediaClient mediaClient = new MediaClient(Configuration.getStorefrontConfig(), null);
                final String previewURL = mediaClient.getPreviewURL(String.valueOf(lItem.getId()));

                // This branch depends on the shared flag, not on this row. Tapping row B while row
                // A plays only stops A, and a second tap is needed to start B.
                if(mPlaying){
                    mActivity.getPlayerServiceMediator().stopPreview();
                }else{
                    // A new listener is registered on each start. It ignores callbacks whose URL
                    // differs from this tap's previewURL.
                    mActivity.getPlayerServiceMediator().registerListener(new NoOpPlayerServiceListener(){
                        @Override
                        public void onPreviewPlay(String url) {
                            super.onPreviewPlay(url);
                            if(url.equals(previewURL)){
                                // The row may have been rebound to another song while the preview
                                // runs, so the icon changes only if the button's tag still holds
                                // this song id. The shared fields are updated either way.
                                if(((Song) holder2.mPlayImageButton.getTag()).getId() == lItem.getId()){
                                    holder2.mPlayImageButton.setImageResource(R.drawable.stop_overlay_ringback_button);
                                    holder2.mPlayImageButton.setContentDescription(getContext().getResources().getString(R.string.stop));
                                }
                                mPlayingSongId = String.valueOf(lItem.getId());
                                mPlaying=true;
                            }
                        }
                        @Override
                        public void onPreviewStop(String url) {
                            super.onPreviewStop(url);
                            if(url.equals(previewURL)){
                                if(((Song) holder2.mPlayImageButton.getTag()).getId() == lItem.getId()){
                                    holder2.mPlayImageButton.setImageResource(R.drawable.play_overlay_ringback_button);
                                    holder2.mPlayImageButton.setContentDescription(getContext().getResources().getString(R.string.play));
                                }
                                mPlaying=false;
                                mPlayingSongId = null;
                                // Unregistering on stop keeps listeners from piling up across
                                // repeated previews.
                                getActivity().getPlayerServiceMediator().unregisterListener(this);
                            }
                        }
                    });

                    // playPreview is called only after the listener is registered, so the listener
                    // is in place for the play callback.
                    getActivity().getPlayerServiceMediator().playPreview(previewURL);
                }
            }
         });
        return convertView;
    }

    private void onEditClick(Song item) {

        if(mEditClickListenter != null){
            mEditClickListenter.onEditClick(item);
        }
    }
    /**
     * Implemented by the hosting screen to receive the song whose edit button was tapped.
     */
    public interface OnEditClickListenter{
        void onEditClick(Song item) ;
    }
    /**
     * Only this field changes here; the list on screen changes only when the adapter is next
     * redrawn.
     */
    public void setListItems(List<Asset> listOfAssets) {
        this.mListOfAssets = listOfAssets;
    }


    private final class MyCommandCompletionListener extends BaseCancellableCommandCompletionListener {
        @Override
        public void onComplete() {
            super.onComplete();
            // Runs after the base completion handling, so rows are redrawn after the command
            // finishes.
            notifyDataSetChanged();
        }
    }

    public AbstractActivity getActivity() {
        return mActivity;
    }
}
