/*
 * Shows a play/stop toggle for one preview audio URL and passes clicks to the hosting
 * AbstractActivity's player service mediator. A click registers one lazily created listener with
 * the mediator. It then asks the mediator to stop the preview or to play it. Before playing a
 * network URL while roaming without prior consent, it first asks the user through a dialog. The
 * playing flag drives both the content description and an extra drawable state. It is set on a
 * play request and afterwards kept in step by the mediator's play, stop and error callbacks for
 * this button's URL.
 */
package com.zaltadex.cds.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.helpers.Dialogs;
import com.zaltadex.player.PlayerServiceListener;
import com.zaltadex.player.support.NoOpPlayerServiceListener;

/**
 * PreviewButton is a basic button to play a preview audio track.
 */
public class PreviewButton extends ImageButton {

    private static final String sTag = PreviewButton.class.getSimpleName();

    /**
     * Extra drawable state merged in while playing, so state-list drawables can style the playing
     * look.
     */
    private static final int[] STATE_PREVIEW_PLAYING = { R.attr.state_preview_playing };

    private boolean mPlaying = false;
     
    /**
     * Stays empty with the one-argument constructor; the attribute constructors copy the XML
     * content description here and use it as the stopped text.
     */
    private CharSequence mStoppedText = "";
     
    private CharSequence mPlayingText = "";
     
    /**
     * Null means no preview; setPreviewURL keeps visibility in step with it.
     */
    private String mPreviewURL;
     
    private PreviewEventListener mPreviewEventListener;

    public PreviewButton( Context context ) {
        super(context);
    }

    /**
     * Inflated buttons start hidden until a non-null URL is set, except in the layout editor,
     * where they stay visible.
     */
    public PreviewButton( Context context, AttributeSet attrs ) {
        super(context, attrs);

        mStoppedText = getContentDescription();
        mPlayingText = readPlayingText(context, attrs);
        if (!isInEditMode()) {
            setVisibility(GONE);
        }
    }

    public PreviewButton( Context context, AttributeSet attrs, int defStyle ) {
        super(context, attrs, defStyle);
        
        mStoppedText = getContentDescription();
        mPlayingText = readPlayingText(context, attrs);
        if (!isInEditMode()) {
            setVisibility(GONE);
        }
    }

    /**
     * Scans the raw attributes for one named contentDescriptionStop, in any namespace. A resource
     * reference is resolved through the context; otherwise the literal value is returned. Returns
     * null when the attribute is absent, which leaves the playing description null.
     */
    private static CharSequence readPlayingText( Context context, AttributeSet attrs ) {
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("contentDescriptionStop".equals(attrs.getAttributeName(i))) {
                int resId = attrs.getAttributeResourceValue(i, 0);
                return resId != 0 ? context.getText(resId) : attrs.getAttributeValue(i);
            }
        }
        return null;
    }

    /**
     * @return The preview url, or null if there is no preview available.
     */
    public String getPreviewURL() {
        return mPreviewURL;
    }

    /**
     * Visibility follows the URL: null hides the button as GONE, so it takes no layout space, and
     * any other value shows it, so the click path normally runs only with a URL present.
     */
    public void setPreviewURL( String previewURL ) {
        if (previewURL == null) {
            this.setVisibility(GONE);
        } else {
            this.setVisibility(VISIBLE);
        }
        mPreviewURL = previewURL;
    }
    
    /**
	 * @return content description to be used when preview is stopped
	 */
    public CharSequence getStoppedContentDescription() {
        return mStoppedText;
    }
    
    /**
	 * @param stoppedText content description to be used when preview is stopped
	 */
    public void setStoppedContentDescription(CharSequence stoppedText) {
        mStoppedText = stoppedText;
        if (!mPlaying) {
            setContentDescription(mStoppedText);
        }
    }
    
    /**
	 * @return content description to be used when preview is playing
	 */
    public CharSequence getPlayingContentDescription() {
        return mPlayingText;
    }
    
    /**
	 * @param playingText content description to be used when preview is playing
	 */
    public void setPlayingContentDescription(CharSequence playingText) {
        mPlayingText = playingText;
        if (mPlaying) {
            setContentDescription(mPlayingText);
        }
    }

    /**
     * Is the preview playing?
     * 
     * @return true if playing, false otherwise
     */
    public boolean isPlaying() {
        return mPlaying;
    }

    /**
     * Set the status of the button
     * 
     * @param playing true, sets status to playing. false, sets the status
     *            stopped
     */
    public void setPlaying( boolean playing ) {
        // Acts only on a change, so repeated calls neither refresh the drawable state nor reset
        // the description.
        if (mPlaying != playing) {
            mPlaying = playing;
            // Triggers onCreateDrawableState, which adds or drops STATE_PREVIEW_PLAYING according
            // to the new flag.
            refreshDrawableState();
            if (mPlaying) {
                setContentDescription(mPlayingText);
            } else {
                setContentDescription(mStoppedText);
            }
        }
    }

    @Override
    public boolean performClick() {
        Log.d(sTag, "performClick() called");
        Log.d(sTag, "Context is " + getContext().getClass().getSimpleName());

        boolean handled;
        // Only an AbstractActivity host supplies the player service mediator; other contexts get
        // plain ImageButton click handling.
        if (getContext() instanceof AbstractActivity) {
            AbstractActivity abstractActivity = (AbstractActivity) getContext();
            preview(abstractActivity);

            // Click listeners still run after the preview starts or stops, but their result is
            // ignored and the click always counts as handled.
            super.performClick();
            handled = true;
        } else {
            handled = super.performClick();
        }

        return handled;
    }

    private void preview( final AbstractActivity abstractActivity ) {
        Log.d(sTag, "preview() called");

        // The same listener instance is registered on every click; it unregisters itself only on a
        // stop or error for this URL.
        abstractActivity.getPlayerServiceMediator().registerListener(getPreviewEventListener(abstractActivity));

        // Stopping does not clear the flag here; onPreviewStop does that when the mediator reports
        // the stop.
        if (isPlaying()) {
            abstractActivity.getPlayerServiceMediator().stopPreview();
        } else {
            // The roaming check applies only to URLs starting with "http", which includes https;
            // other URLs play at once.
            if (mPreviewURL.startsWith("http")
                    && abstractActivity.getLwmApplication().isRoaming() 
                    && !abstractActivity.getLwmApplication().isUserAcceptedRoaming()) {
                final Activity view;
                // A child activity hosted in a parent shows the dialog through its parent; a
                // top-level activity uses itself.
                if (abstractActivity.getParent() == null) {
                    view = abstractActivity;
                } else {
                    view = abstractActivity.getParent();
                }

                Dialogs.showNetworkRoamingDialog(view, abstractActivity.getLwmApplication(),
                        new LwmMusicStoreApp.INetworkRoamingResponder() {
                            @Override
                            public void declined() {
                            }

                            @Override
                            public void accepted() {
                                // Reads mPreviewURL when the user accepts, so a URL changed while
                                // the dialog is open is the one played. Declining leaves the state
                                // unchanged.
                                abstractActivity.getPlayerServiceMediator().playPreview(mPreviewURL);
                                setPlaying(true);
                            }
                        });

            } else {
                abstractActivity.getPlayerServiceMediator().playPreview(mPreviewURL);
                setPlaying(true);
            }
        }
    }

    /**
     * Creates the listener on first use and then returns the same one for the life of the view,
     * bound to the activity passed in first.
     */
    private synchronized PlayerServiceListener getPreviewEventListener( final AbstractActivity abstractActivity ) {
        if (mPreviewEventListener == null) {
            mPreviewEventListener = new PreviewEventListener(abstractActivity);
        }

        return mPreviewEventListener;
    }

    /**
     * Keeps the button's flag in step with mediator events, comparing each event against the
     * button's URL at the time the event arrives.
     */
    private final class PreviewEventListener extends NoOpPlayerServiceListener {

        private final AbstractActivity mActivity;


        private PreviewEventListener( AbstractActivity activity ) {
            mActivity = activity;
        }

        @Override
        public void onPreviewPlay( String previewURL ) {
            super.onPreviewPlay(previewURL);

            Log.d(sTag, "Play: " + previewURL);

            // A play event for any other URL marks this button stopped, so a button whose preview
            // is displaced by another goes back to its stopped look.
            if (previewURL.equals(mPreviewURL)) {
                setPlaying(true);
            } else {
                setPlaying(false);
            }
        }

        @Override
        public void onPreviewStop( String previewURL ) {
            super.onPreviewStop(previewURL);

            Log.d(sTag, "Stop: " + previewURL);

            // Stops of other URLs are ignored; a stop of this URL ends listening until the next
            // click registers the listener again.
            if (previewURL.equals(mPreviewURL)) {
                setPlaying(false);

                mActivity.getPlayerServiceMediator().unregisterListener(this);
            }
        }

        /**
         * Called when a playback error occurs.
         * 
         * @param previewURL
         * @param errorText
         */
        @Override
        public void onPreviewError( String previewURL, String errorText ) {
            super.onPreviewError(previewURL, errorText);

            // Handled like a stop for this URL, plus a short toast with the load-failure message;
            // errors for other URLs are ignored.
            if (previewURL.equals(mPreviewURL)) {
                setPlaying(false);

                mActivity.getPlayerServiceMediator().unregisterListener(this);

                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.toast_load_preview_failed),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public int[] onCreateDrawableState( int extraSpace ) {
        // Asks for one extra slot so mergeDrawableStates has room for the single playing state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (isPlaying()) {
            mergeDrawableStates(drawableState, STATE_PREVIEW_PLAYING);
        }

        return drawableState;
    }
}
