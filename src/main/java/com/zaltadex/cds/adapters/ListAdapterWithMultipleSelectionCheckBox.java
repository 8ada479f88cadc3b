/*
 * Shows songs with a title, album art, a checkbox and a preview button, so that the user can tick
 * several songs. Checked state is kept per position in listItemStatus. A tap anywhere on a row
 * toggles the checkbox, that flag, and the song's membership in the shared
 * SongsToBeAdded.listOfAsset collection together. The preview button uses the shared mPlaying and
 * mPlayingItem fields: a tap while anything plays stops it; otherwise the button registers a
 * listener matched on the preview URL and starts playback. The context must be a
 * SelectRingBackActivity, because image resizing and the player mediator are reached by casting
 * it.
 */
package com.zaltadex.cds.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.ringback.SelectRingBackActivity;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.player.support.NoOpPlayerServiceListener;
import com.zaltadex.store.storefront.client.media.MediaClient;
import com.zaltadex.store.storefront.dto.rbt.Asset;
import com.zaltadex.store.storefront.dto.rbt.Song;

import java.util.List;

/**
 * ListAdapterWithMultipleSelectionCheckBox
 */
public class ListAdapterWithMultipleSelectionCheckBox extends ArrayAdapter<Asset> {
    protected String sTag;

    private final LwmMusicStoreApp mApplication;

    private final List<Asset> mListItems;

    private final LayoutInflater mInflater;

    private final Context mContext;

    private final int mLayoutResourceId;

    private final int mTitleResourceId;

    private final int mCheckBoxId;

    private final int mImageViewResourceId;

    /**
     * A collection held by the selecting activity; row taps add songs to it and remove songs from
     * it.
     */
    private final SelectRingBackActivity.SongsToBeAdded mSongToBeAdded;

    /**
     * Holds one checked flag per position, with its length fixed from the list size at
     * construction. getView indexes it by position, so positions must stay below that length.
     */
    private final boolean[] listItemStatus;

    private boolean mPlaying;

    /**
     * Compared by reference in getView and the player callbacks, not by song id.
     */
    private Asset mPlayingItem;

    private final int mPlayButtonId;

    /**
     * @param context
     * @param application
     * @param listItemLayoutResId layout for each list item
     * @param listItemTitleId title of each list item
     * @param checkBoxId
     * @param playButtonId
     * @param listItems List of Assets
     * @param listItemImageId Album Art
     * @param songsToBeAdded
     */
    public ListAdapterWithMultipleSelectionCheckBox(Context context, LwmMusicStoreApp application,
            int listItemLayoutResId, int listItemTitleId, int checkBoxId,int playButtonId,
            List<Asset> listItems, int listItemImageId, SelectRingBackActivity.SongsToBeAdded songsToBeAdded) {
        super(context, listItemTitleId, listItems);
        this.mContext = context;
        this.mApplication = application;
        this.mListItems = listItems;
        this.mLayoutResourceId = listItemLayoutResId;
        this.mTitleResourceId = listItemTitleId;
        this.mCheckBoxId = checkBoxId;
        this.mImageViewResourceId = listItemImageId;
        mInflater = LayoutInflater.from(mContext);
        mSongToBeAdded= songsToBeAdded;
        // Every flag starts false, so no row begins checked.
        listItemStatus=new boolean[mListItems.size()];
        this.mPlayButtonId = playButtonId;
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
        String mImgUrl = null;
        public boolean checkedState= false;
        public CheckBox mCheckBox;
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
            holder.mCheckBox = (CheckBox) convertView.findViewById(mCheckBoxId);
            holder.mPlayImageButton = (ImageButton) convertView.findViewById(mPlayButtonId);
            convertView.setTag(holder);
        }
        // Every element must be a Song, or this cast fails.
        final Song lItem = (Song) mListItems.get(position);
        holder.mTextView1.setText(lItem.getTitle());
        // The tag records which song the row now shows, so player callbacks can detect a row that
        // was rebound.
        holder.mPlayImageButton.setTag(lItem);
        // For example, if mPlayingItem is the Song object at position 3, only the row bound to
        // that same object shows stop, even if another element has an equal id.
        final boolean rowPlaying = mPlaying && lItem == mPlayingItem;
        holder.mPlayImageButton.setImageResource(rowPlaying ? R.drawable.stop_overlay_ringback_button
                : R.drawable.play_overlay_ringback_button);
        holder.mPlayImageButton.setContentDescription(mContext.getResources().getString(
                rowPlaying ? R.string.stop : R.string.play));
        // The placeholder is set before loading so that a recycled row does not keep the previous
        // song's art.
        holder.mImageView.setImageDrawable(mContext.getResources().getDrawable(
                R.drawable.list_default));

        if (lItem.getImageUrl() != null) {
            ((SelectRingBackActivity) mContext).getResizedImage(lItem.getImageUrl(),
                    holder.mImageView, 120, 120);
            mApplication.getImageDownloader().download(lItem.getImageUrl(), holder.mImageView,
                    mContext.getResources().getDrawable(R.drawable.list_default));
        }

        // The checkbox is restored from the position flag on every bind because recycled rows keep
        // whatever state they had before.
        if (listItemStatus[position]) {
            holder.mCheckBox.setChecked(true);
        } else {
            holder.mCheckBox.setChecked(false);
        }

        final ChildHolder holder2 = holder;
        // The whole row is the tap target. The current checkbox state decides whether the song is
        // added or removed, and the checkbox, the flag and the shared collection change together.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(sTag, "Clicked.." + v);
                if (!holder2.mCheckBox.isChecked()) {
                    // select items from the main list to be added into the ringback list.
                    holder2.mCheckBox.setChecked(true);
                    listItemStatus[position] = true;
                    mSongToBeAdded.listOfAsset.add(lItem);
                } else {
                    // unselect items from the main list to be added into the ringback list.
                    holder2.mCheckBox.setChecked(false);
                    mSongToBeAdded.listOfAsset.remove(lItem);
                    listItemStatus[position] = false;
                }
            }
        });

        holder.mPlayImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MediaClient mediaClient = new MediaClient(Configuration.getStorefrontConfig(), null);
                final String previewURL = mediaClient.getPreviewURL(String.valueOf(lItem.getId()));

                // As with the other preview buttons, a tap while any preview plays only stops it
                // and starts nothing new.
                if(mPlaying){
                    ((SelectRingBackActivity) mContext).getPlayerServiceMediator().stopPreview();
                }else{
                    ((SelectRingBackActivity) mContext).getPlayerServiceMediator().registerListener(new NoOpPlayerServiceListener(){
                        @Override
                        public void onPreviewPlay(String url) {
                            super.onPreviewPlay(url);
                            if(url.equals(previewURL)){
                                // The change is checked by reference, so the icon changes only if
                                // this row still shows the same Song object.
                                if (holder2.mPlayImageButton.getTag() == lItem) {
                                    holder2.mPlayImageButton.setImageResource(R.drawable.stop_overlay_ringback_button);
                                    holder2.mPlayImageButton.setContentDescription(mContext.getResources().getString(R.string.stop));
                                }
                                // The shared state is recorded even when the row has moved on, so
                                // the next bind of this song shows stop.
                                mPlayingItem = lItem;
                                mPlaying=true;
                            }
                        }
                        @Override
                        public void onPreviewStop(String url) {
                            super.onPreviewStop(url);
                            if(url.equals(previewURL)){
                                if (holder2.mPlayImageButton.getTag() == lItem) {
                                    holder2.mPlayImageButton.setImageResource(R.drawable.play_overlay_ringback_button);
                                    holder2.mPlayImageButton.setContentDescription(mContext.getResources().getString(R.string.play));
                                }
                                // Only the flag is cleared; rowPlaying also needs mPlaying, so the
                                // stale mPlayingItem makes no row show stop.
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
}
