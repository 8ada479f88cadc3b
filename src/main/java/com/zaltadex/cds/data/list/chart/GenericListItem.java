/*
 * Mutable model for one rendered list row: a type, two text lines, an image URL and bitmap, button
 * text and state, a playing flag and an optional chart DTO. All constructors except the no-arg one
 * chain into the seven-argument constructor. That constructor takes the initial button state from
 * the current mode-based strategy. copy produces a new row with the same setup but a fresh button
 * state.
 */
package com.zaltadex.cds.data.list.chart;

import android.graphics.Bitmap;

import com.zaltadex.catalog.client2.dto.chart.ChartableItem;
import com.zaltadex.cds.data.list.StateButtonListItem;
import com.zaltadex.cds.helpers.factories.ApplicationModeBasedStrategyFactory;

/**
 * Common content item that can be used for rendering
 * 
 *
 */
public class GenericListItem implements StateButtonListItem {
    
    public static enum GenericListItemType {
        TYPE_TRACK, 
        TYPE_ARTIST, 
        TYPE_ALBUM,
        TYPE_APP,
        TYPE_GAME,
        TYPE_REALTONE,
        TYPE_PROGRESS_BAR,
        TYPE_CHART,
        TYPE_CHART_OF_CHARTS,
        TYPE_RBT,
        TYPE_CONTACT,
        TYPE_PLAYLIST,
        BUNDLE_GROUP;
    }
    
    public String mImageUrl;
    public String mText1;
    public String mText2;
    public GenericListItemType mType;
    private boolean mShowImage;
    
    public Bitmap mPhoto;
    
    //Button Control
    public String mButtonText;
    public String mButtonState;
    
    //Media Player control
    public boolean mIsPlaying;


    private ChartableItem mItemDTO;
    
    /**
     * Bypasses the strategy factory, so button state, type and texts all stay null.
     */
    public GenericListItem(){}
    
    public GenericListItem(GenericListItemType type, String text) {
        // Chains through the five-argument form with an image shown but a null URL, and "" for the
        // second line and button text.
        this(type, null, text, "", "");
    }
    
    public GenericListItem(GenericListItemType type, String text, String text2) {
        this(type, null, text, text2, "");
    }
    
    public GenericListItem(GenericListItemType type, String text, String text2, String buttonText) {
        this(type, null, text, text2, buttonText);
    }
    
    /**
     * Unlike the string-only forms, this hides the image and leaves the second line and button
     * text null, not "".
     */
    public GenericListItem(GenericListItemType type, ChartableItem item, String text) {
        this(type, item, false, null, text, null, null);
    }
    
    public GenericListItem(GenericListItemType type, String image, String text, String text2, String buttonText) {
        this(type, null, true, image, text, text2, buttonText);
    }
    
    public GenericListItem(GenericListItemType type, ChartableItem itemDTO, boolean showImage, String image, String text, String text2, String buttonText) {
        this.mType = type;
        this.mShowImage = showImage;
        this.mImageUrl = image;
        this.mText1 = text;
        this.mText2 = text2;
        this.mButtonText = buttonText;
        // The factory is asked each time a row is built, copies included. A row therefore reflects
        // whatever mode is active at construction time.
        this.mButtonState = ApplicationModeBasedStrategyFactory.getModeBasedStrategy().getInitialButtonState();
        this.mItemDTO = itemDTO;
    }
    
    public ChartableItem getItem() {
        return mItemDTO;
    }
    
    /**
     * Returns a copy of the given {@link GenericListItem}, so changes can be made to it later.
     */
    public static GenericListItem copy(GenericListItem item) {
        // Shares the DTO with the source. The bitmap, button state and playing flag are not
        // carried over.
        return new GenericListItem(item.mType, item.mItemDTO, item.mShowImage, item.mImageUrl, item.mText1, item.mText2, item.mButtonText);
    }

    public boolean isShowImage() {
        return mShowImage;
    }

    public boolean hasImage() {
        // Independent of mShowImage. Null, the empty string and the literal text "null" all count
        // as having no image; for example, "null" gives false.
        return mImageUrl != null && !mImageUrl.equals("") && !mImageUrl.equals("null");
    }

    public void setBitmap(Bitmap photo){
        mPhoto = photo;
    }

    public Bitmap getBitmap(){
    return mPhoto;
    }
    

    @Override
    public String getButtonText() {
        return mButtonText;
    }

    @Override
    public void setButtonText(String buttonText) {
        this.mButtonText = buttonText;
    }

    @Override
    public String getButtonState() {
        return mButtonState;
    }

    @Override
    public void setButtonState(String buttonState) {
        this.mButtonState = buttonState;
    }
}
