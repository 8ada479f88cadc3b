/*
 * Handles taps on album art in list rows by forwarding them to the row's PreviewButton. A shared
 * LastImageClickReference records the last tapped row, so starting a preview on one row stops the
 * playing state of the previous row. The constructor picks the overlay icon from the app's content
 * mode and shows the button only for an authenticated user whose item is playing or is of type
 * TYPE_TRACK, TYPE_RBT or TYPE_REALTONE. retrieveState links a recycled row back to the preview
 * state saved in the application.
 */
package com.zaltadex.cds.listeners;

import android.view.View;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.data.list.chart.GenericListItem;
import com.zaltadex.cds.views.PreviewButton;
import com.zaltadex.store.storefront.client.media.MediaClient;

/**
 * 
 * This is the default behaviour for clicks on album art in list views.
 *
 */
public class AlbumArtClickListener implements View.OnClickListener {

    /**
     * One instance is shared by every listener of a list; setItemIsPlaying does nothing until a
     * row has been recorded.
     */
    static
    public class LastImageClickReference {

        private AlbumArtClickListener mLastImageClick;

        public void setLastImageClickReference(AlbumArtClickListener lastImageClick) {
            this.mLastImageClick = lastImageClick;
        }
        public AlbumArtClickListener getLastImageClickReference() {
            return this.mLastImageClick;
        }
        public void setItemIsPlaying(boolean value)
        {
            if(mLastImageClick != null)
                mLastImageClick.setItemIsPlaying(value);
        }
    }
    private final static String sTag = LogHelper.getLogTag(AlbumArtClickListener.class);

    PreviewButton mPreviewPlayImage;
    GenericListItem mItem;
    LwmMusicStoreApp mApplication;
    AbstractActivity mContext;
    private final LastImageClickReference mLastImageClickReference;

    public AlbumArtClickListener(GenericListItem item, LwmMusicStoreApp application, AbstractActivity context, View convertView, LastImageClickReference lastImageClickReference) {
        this.mApplication = application;
        this.mItem = item;
        this.mContext = context;
        this.mLastImageClickReference = lastImageClickReference;

        mPreviewPlayImage = ((PreviewButton)convertView.findViewById(R.id.list_item_image_play_stop_preview));

        if (mApplication.isUserAuthenticated()) {
            
            // Runs before the visibility choice so that a row matching the saved preview gets its
            // playing flag back on the button.
            retrieveState(application.getPreviewState());

            switch(application.getAppMode().getContentMode())
            {
                case RING_TONES:                     
                    mPreviewPlayImage.setImageResource(R.drawable.preview_overlay_ringtone_button);
                    break;
                case RINGBACK_TONES:
                    mPreviewPlayImage.setImageResource(R.drawable.preview_overlay_ringback_button);
                    break;
                default:
                    mPreviewPlayImage.setImageResource(R.drawable.preview_overlay_music_button);
                    break;
            }
            // The button itself ignores taps; they arrive only through onClick, which forwards
            // them with performClick.
            mPreviewPlayImage.setClickable(false);
            // An item already playing keeps its button visible whatever its type.
            if (mItem.mIsPlaying)
            {
                mPreviewPlayImage.setVisibility(View.VISIBLE);
                MediaClient mediaClient = new MediaClient(Configuration.getStorefrontConfig(),null);
                mPreviewPlayImage.setPreviewURL(mediaClient.getPreviewURL(mItem.getItem().getID()));
            }
            else if (mItem.mType == GenericListItem.GenericListItemType.TYPE_TRACK || mItem.mType == GenericListItem.GenericListItemType.TYPE_RBT || mItem.mType == GenericListItem.GenericListItemType.TYPE_REALTONE)
            {
                mPreviewPlayImage.setVisibility(View.VISIBLE);
                MediaClient mediaClient = new MediaClient(Configuration.getStorefrontConfig(),null);
                mPreviewPlayImage.setPreviewURL(mediaClient.getPreviewURL(mItem.getItem().getID()));

            }
            else
            {
                mPreviewPlayImage.setVisibility(View.GONE);
            }
        }
        else {
            mPreviewPlayImage.setVisibility(View.GONE);
        }
    }

    private void retrieveState(AlbumArtClickListener previewState) 
    {
        if(previewState != null)
        {
            // Matching is by content ID, so a recycled view now showing the saved item becomes the
            // last tapped row and can be stopped later.
            if(previewState.mItem.getItem().getID().equals(mItem.getItem().getID()))
            {
                mPreviewPlayImage.setPlaying(mItem.mIsPlaying);
                mLastImageClickReference.setLastImageClickReference(this);
            }
        }   
    }

    public void onClick(View view) {
        // Forward the click to the preview button only while it is shown.
        if (mPreviewPlayImage.getVisibility() == View.VISIBLE) {
            mPreviewPlayImage.performClick();
            // The state is read back from the button after the click instead of being assumed
            // toggled.
            mItem.mIsPlaying = mPreviewPlayImage.isPlaying();
            // When a different row starts playing, the previous row is stopped before this one is
            // recorded as the last tapped.
            if(mItem.mIsPlaying && mLastImageClickReference.getLastImageClickReference() != this)
            {
                mLastImageClickReference.setItemIsPlaying(false); 
            }
            mLastImageClickReference.setLastImageClickReference(this);
        }
    }

    /**
     * Keeps the model flag and the button's display in step; it is called on the previous row to
     * stop it.
     */
    private void setItemIsPlaying(boolean value)
    {
        mItem.mIsPlaying = value;
        this.mPreviewPlayImage.setPlaying(value);
    }
}
