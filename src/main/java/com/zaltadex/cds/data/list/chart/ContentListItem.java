/*
 * Builds list rows for catalog content that may be bought. The DTO's class sets the row type, an
 * explicit tag is appended to the title when the DTO reports explicit content, and the retail
 * price becomes the button text. A row is sellable only when a price was given; without one the
 * button text is empty. copy rebuilds a row through a protected constructor that takes the
 * sellable flag as given rather than working it out again.
 */
package com.zaltadex.cds.data.list.chart;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.zaltadex.catalog.client2.dto.content.AlbumDTO;
import com.zaltadex.catalog.client2.dto.content.ArtistCreatedContentDTO;
import com.zaltadex.catalog.client2.dto.content.ContentDTO;
import com.zaltadex.catalog.client2.dto.content.PlaylistDTO;
import com.zaltadex.catalog.client2.dto.content.PotentiallyExplicitItem;
import com.zaltadex.catalog.client2.dto.content.RingToneDTO;
import com.zaltadex.catalog.client2.dto.content.RingbackDTO;
import com.zaltadex.catalog.client2.dto.content.TrackDTO;
import com.zaltadex.cds.R;
import com.zaltadex.cds.catalog.CatalogUtils;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.data.list.PurchasableListItem;

import java.io.Serializable;
import java.math.BigDecimal;

public class ContentListItem extends GenericListItem implements PurchasableListItem,Serializable{
    
    private static final long serialVersionUID = 7442877446193392981L;
    
    /**
     * Leaves every field at its default. The DTO and button state are null and mSellable is false,
     * since GenericListItem's no-arg constructor does not consult the mode strategy.
     */
    public ContentListItem(){}
    
    public ContentListItem(ArtistCreatedContentDTO item, Resources resources) {
        this(item, true, resources);
    }
    
    public ContentListItem(ArtistCreatedContentDTO item, boolean showImage, Resources resources) {
        // determineType runs first and throws IllegalArgumentException for unsupported DTO
        // classes. A null retail price from CatalogUtils produces a row that cannot be sold.
        this(
                determineType(item), 
                showImage, 
                showImage ? item.getImageURL() : null,
                determineExplicit(item) ? item.getItemName() + resources.getString(R.string.explicit_tag) : item.getItemName(), 
                item.getPrimaryArtistName(), 
                CatalogUtils.getRetailPrice(item), 
                item);
    }
    
    /**
     * @deprecated Use {@link ContentListItem#ContentListItem(ArtistCreatedContentDTO, boolean, Resources)} instead.
     */
    @Deprecated
    public ContentListItem(ArtistCreatedContentDTO item, boolean showImage, String artistOverride, Resources resources) {
        // Same as the three-argument form, except that the second line shows artistOverride
        // instead of the primary artist name.
        this(
                determineType(item), 
                showImage, 
                showImage ? item.getImageURL() : null,
                determineExplicit(item) ? item.getItemName() + resources.getString(R.string.explicit_tag) : item.getItemName(), 
                artistOverride, 
                CatalogUtils.getRetailPrice(item), 
                item);
    }
    
    /**
     * Checks run in a fixed order and the first match wins, so a DTO fitting several types maps to
     * the earliest one. A null item falls through to the else branch and throws a
     * NullPointerException at getClass.
     */
    public static GenericListItemType determineType(ContentDTO item) {
        if (item instanceof AlbumDTO) {
            return GenericListItemType.TYPE_ALBUM;
        } else if (item instanceof TrackDTO) {
            return GenericListItemType.TYPE_TRACK;
        } else if (item instanceof RingToneDTO) {
            return GenericListItemType.TYPE_REALTONE;
        } else if (item instanceof RingbackDTO) {
            return GenericListItemType.TYPE_RBT;
        } else if (item instanceof PlaylistDTO) {
            return GenericListItemType.TYPE_PLAYLIST;
        } else {
            throw new IllegalArgumentException("Unsupported type: " + item.getClass().getName());
        }
    }
    
    /**
     * Returns false for DTOs that do not implement PotentiallyExplicitItem, and for null.
     */
    private static boolean determineExplicit(ContentDTO item) {
        boolean explicitFlag = false;
        if(item instanceof PotentiallyExplicitItem){
            PotentiallyExplicitItem dto = (PotentiallyExplicitItem)item;
            explicitFlag = dto.getExplicitFlag();
        }
        return explicitFlag;
    }
    
    public ContentListItem(GenericListItem.GenericListItemType type, boolean showImage, String imageURL, String text, String text2, BigDecimal price, ContentDTO item) {
        // A non-null price is formatted by Configuration into the button text; a null price gives
        // an empty button text and leaves the row unsellable.
        super(type, item, showImage, imageURL, text, text2, price != null ? Configuration.formatPriceString(price) : "");
        this.mSellable = (price != null);
    }
    
    public ContentListItem(GenericListItem.GenericListItemType type, String text, String text2, BigDecimal price, ContentDTO item) {
        // A text-only row with no image. The price rules are the same as in the full constructor.
        this(type, false, null, text, text2, price, item);
    }
    
    /**
     * Protected constructor for creating a copy of a {@link ContentListItem}.
     * 
     * @param type
     * @param imageUrl
     * @param text1
     * @param text2
     * @param buttonText
     * @param sellable
     * @param itemDTO
     */
    protected ContentListItem(GenericListItemType type, String imageUrl, String text1, String text2, String buttonText, boolean sellable, ContentDTO itemDTO) {
        // The copy always has showImage set to true. Its button state is the strategy's initial
        // state, not the source's state.
        super(type, itemDTO, true, imageUrl, text1, text2, buttonText);
        this.mSellable = sellable;
    }
    
    /**
     * Returns a copy of the given {@link ContentListItem}, so changes can be made to it later.
     */
    public static ContentListItem copy(ContentListItem item) {
        // Shares the DTO with the source and does not copy the bitmap or playing flag. isSellable
        // is copied as it is, even if the source's button text was changed since it was built.
        return new ContentListItem(item.mType, item.mImageUrl, item.mText1, item.mText2, item.mButtonText, item.isSellable(), item.getItem());
    }
    
    @Override
    public void setBitmap(Bitmap photo){
        mPhoto = photo;
    }

    @Override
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
    
    /**
     * True only when the row was built with a non-null price, or copied from such a row.
     */
    private boolean mSellable;
    
    @Override
    public ContentDTO getItem() {
        // Every constructor except the no-arg one stores a ContentDTO, so the cast matches. The
        // no-arg form returns null.
        return (ContentDTO) super.getItem();
    }
    
    public boolean isSellable() {
        return mSellable;
    }
}
