package com.zaltadex.cds.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractActivity;

/**
 * TwoClickButton acts as a button with two modes, primed and normal. When in normal mode the primary text is
 * presented. Upon the first click, the button is primed and upon the second click the click is triggered (ie:
 * onClickListened is called).
 * <p>
 * When primed, the primed text is presented.
 * <p>
 * This class is useful for implementing du jour double tap behavior.
 */
public class TwoClickButton extends Button {

    private static final String sTag = TwoClickButton.class.getSimpleName();

    private static final int[] STATE_PRIMED = { R.attr.state_primed };

    /**
     * Shared, stateless handler used when the context is not an AbstractActivity or in the layout
     * editor.
     */
    private static final NoOpPrimingClickHandler cDefaultPrimingClickHandler = new NoOpPrimingClickHandler();

    private boolean mPrimed = false;
     
    private CharSequence mNormalText = "";
     
    private CharSequence mPrimedText = "";
     
    private float mNormalTextScaleX;
     
    private float mPrimedTextScaleX;
     
    private TwoClickButtonListener mTwoClickListener;
     
    private PrimingClickHandler mPrimingClickHandler;

    private interface PrimingClickHandler {

        public void onPrimingClick();
    }

    private static class NoOpPrimingClickHandler implements PrimingClickHandler {

        @Override
        public void onPrimingClick() {
            // no-op
        }
    }

    /**
     * Reports every change into the primed state to the owning activity.
     */
    private class RegisterPrimingClickHandler implements PrimingClickHandler {

        private final AbstractActivity mAbstractActivity;


        public RegisterPrimingClickHandler( AbstractActivity abstractActivity ) {
            mAbstractActivity = abstractActivity;
        }

        @Override
        public void onPrimingClick() {
            mAbstractActivity.registerTwoClickButtonPriming(TwoClickButton.this);
        }
    }

    public TwoClickButton( Context context ) {
        super(context);
        init(context, null);
    }

    public TwoClickButton( Context context, AttributeSet attrs ) {
        super(context, attrs);
        init(context, attrs);
    }

    public TwoClickButton( Context context, AttributeSet attrs, int defStyle ) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init( Context context, AttributeSet attrs ) {
        // Normal text and scale come from values set at construction. Primed text starts empty,
        // and the primed scale starts equal to the normal scale.
        mNormalText = getText();
    	
    	mNormalTextScaleX = getTextScaleX();
    	mPrimedTextScaleX = mNormalTextScaleX;
    	
        if (!isInEditMode() && context instanceof AbstractActivity) {
            AbstractActivity abstractActivity = (AbstractActivity) context;
            mPrimingClickHandler = new RegisterPrimingClickHandler(abstractActivity);
        } else {
            mPrimingClickHandler = cDefaultPrimingClickHandler;
        }
    }

    /**
     * Sets an object which handles two click behavior.
     * 
     * @param twoClickListener
     */
    public void setTwoClickListener( TwoClickButtonListener twoClickListener ) {
        mTwoClickListener = twoClickListener;
    }

    @Deprecated
    @Override
    public void setTextScaleX( float size ) {
    	// Ignored entirely while primed; when normal, the value is applied and remembered as the
    	// normal scale.
    	if( !mPrimed ) 
    	{
    	    super.setTextScaleX(size);
    	    mNormalTextScaleX = size;
    	}
    }

    @Deprecated
    @Override
    public float getTextScaleX() {
        return super.getTextScaleX();
    }    
    
    /**
     * @return The Normal state text scale on the X axis.
     */
    public float getNormalTextScaleX() {
    	return mNormalTextScaleX;
    }
    
    /**
     * Sets the font scale for use in the normal state 
     * @param size 
     */
    public void setNormalTextScaleX( float size ) {
    	mNormalTextScaleX = size;
    	if( !mPrimed ) {
    		super.setTextScaleX(size);
    	}
    }
    
    /**
     * @return The Primed state text scale on the X axis.
     */
    public float getPrimedTextScaleX() {
    	return mPrimedTextScaleX;
    }
    
    /**
     * Sets the font scale for use in the primed state 
     * @param size 
     */
    public void setPrimedTextScaleX( float size ) {
        mPrimedTextScaleX = size;
        if( mPrimed ) {
        	super.setTextScaleX(size);
        }
    }
        
    @Override
    public void setText( CharSequence text, TextView.BufferType type ) {
        super.setText(text, type);
    }
    
    /**
     * @return the Normal state text
     */
    public CharSequence getNormalText() {
        return mNormalText;
    }

    /**
     * Sets the normal mode text
     * 
     * @param normalText
     */
    public void setNormalText( CharSequence normalText ) {
        mNormalText = normalText;
        if (!mPrimed) {
            setText(mNormalText);
        }
    }

    /**
     * @return The Primed state text
     */
    public CharSequence getPrimedText() {
        return mPrimedText;
    }

    /**
     * Sets the Primed state text
     * 
     * @param primedText The Primed state text
     */
    public void setPrimedText( CharSequence primedText ) {
        mPrimedText = primedText;
        if (mPrimed) {
            setText(mPrimedText);
        }
    }

    /**
     * Is the button primed?
     * 
     * @return true if primed, false otherwise
     */
    public boolean isPrimed() {
        return mPrimed;
    }

    /**
     * Set the status of the button
     * 
     * @param primed true, sets status to primed. false, sets the status normal
     */
    public void setPrimed( boolean primed ) {
        // Text and scale change before the handler is notified, and the drawable state refreshes
        // last.
        if (mPrimed != primed) {
            mPrimed = primed;
            if (mPrimed) {
                setText(mPrimedText);
                super.setTextScaleX(mPrimedTextScaleX);
                mPrimingClickHandler.onPrimingClick();
            } else {
                setText(mNormalText);
                super.setTextScaleX(mNormalTextScaleX);
            }
            refreshDrawableState();
        }
    }
    
    @Override
    public boolean isClickable() {
        // With a two-click listener the button always reports itself clickable, whatever
        // setClickable said.
        if (mTwoClickListener == null) {
            return super.isClickable();
        } else {
            return true;
        }
    }

    @Override
    public boolean performClick() {
        boolean handled = true;

        Log.d(sTag, "performClick() called");

        // Each click toggles the primed state: the first primes, the second returns to normal.
        // OnClickListener fires on both, and its result is returned.
        if (mTwoClickListener == null) {
            // Original clicker support: toggle the primed state
            if (mPrimed) {
                handled = false;
            }
            setPrimed(handled);
            handled = super.performClick();
        } else {
            // TwoClickListener call back support:
            if (isPrimed()) {
                mTwoClickListener.onTriggeringClick(this);
                setPrimed(false);
            } else {
                setPrimed(mTwoClickListener.onPrimingClick(this));
            }

            super.performClick();
        }

        return handled;
    }

    /**
     * Callbacks used instead of toggling when set through setTwoClickListener.
     */
    public interface TwoClickButtonListener {

        /**
         * Called when primed.
         * @param twoClickButton
         * @return Should the button be primed?
         */
        public boolean onPrimingClick( TwoClickButton twoClickButton );

        /**
         * Called on the second click
         * @param twoClickButton
         */
        public void onTriggeringClick( TwoClickButton twoClickButton );
    }

    @Override
    protected int[] onCreateDrawableState( int extraSpace ) {
        // One extra slot is reserved for STATE_PRIMED.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (isPrimed()) {
            mergeDrawableStates(drawableState, STATE_PRIMED);
        }

        return drawableState;
    }
}
