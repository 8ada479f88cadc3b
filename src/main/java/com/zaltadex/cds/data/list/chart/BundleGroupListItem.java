/*
 * Builds a list row for a bundle group from a bundle DTO. The row has no price; its title comes
 * from the item name, with a localized explicit tag appended when the DTO reports itself as
 * explicit. All constructors funnel into GenericListItem with the BUNDLE_GROUP type, and button
 * text starts as null. copy rebuilds a row through the protected constructor so a caller can
 * change the copy without touching the original.
 */
package com.zaltadex.cds.data.list.chart;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.zaltadex.catalog.client2.dto.bundle.BundleDTO;
import com.zaltadex.catalog.client2.dto.content.ContentDTO;
import com.zaltadex.catalog.client2.dto.content.PotentiallyExplicitItem;
import com.zaltadex.cds.R;

import java.io.Serializable;

public class BundleGroupListItem extends GenericListItem implements Serializable{
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Returns false for DTOs that do not implement PotentiallyExplicitItem. A null item also gives
     * false, because instanceof is false for null.
     */
    private static boolean determineExplicit(ContentDTO item) {
        boolean explicitFlag = false;
        if(item instanceof PotentiallyExplicitItem){
            PotentiallyExplicitItem dto = (PotentiallyExplicitItem)item;
            explicitFlag = dto.getExplicitFlag();
        }
        return explicitFlag;
    }
    
    public BundleGroupListItem(BundleDTO item, Resources resources) {
        this(item, true, resources);
    }

    public BundleGroupListItem(BundleDTO item, boolean showImage, Resources resources) {
        // When showImage is false the image URL is dropped to null. For example, an explicit
        // bundle named "Hits" gets the title "Hits" followed by the explicit_tag string, while the
        // caption becomes the second line.
        this(
                GenericListItemType.BUNDLE_GROUP, 
                showImage, 
                showImage ? item.getImageURL() : null,
                determineExplicit(item) ? item.getItemName() + resources.getString(R.string.explicit_tag) : item.getItemName(), 
                item.getCaption(), 
                item);
    }
    
    public BundleGroupListItem(GenericListItemType type, boolean showImage, String imageURL, String text, String text2, ContentDTO item) {
        // Passes null as the button text; the button state is then seeded by GenericListItem's
        // constructor.
        super(type, item, showImage, imageURL, text, text2, null);
    }
    
    public BundleGroupListItem(String text, String text2, ContentDTO item) {
        // A text-only row, with no image shown and no image URL.
        this(GenericListItemType.BUNDLE_GROUP, false, null, text, text2, item);
    }
    
    /**
     * Protected constructor for creating a copy of a {@link BundleGroupListItem}.
     * 
     * @param imageUrl
     * @param text1
     * @param text2
     * @param buttonText
     * @param itemDTO
     */
    protected BundleGroupListItem(String imageUrl, String text1, String text2, String buttonText, ContentDTO itemDTO) {
        // Every copy has showImage set to true and the BUNDLE_GROUP type, whatever the source row
        // held.
        super(GenericListItemType.BUNDLE_GROUP, itemDTO, true, imageUrl, text1, text2, buttonText);
    }
    
    /**
     * Returns a copy of the given {@link BundleGroupListItem}, so changes can be made to it later.
     */
    public static BundleGroupListItem copy(BundleGroupListItem item) {
        // Shares the same DTO object with the source. The bitmap, button state and playing flag
        // are not carried over, so the copy's button state is the fresh initial one.
        return new BundleGroupListItem(item.mImageUrl, item.mText1, item.mText2, item.mButtonText, item.getItem());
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
        mButtonText = buttonText;
    }

    @Override
    public String getButtonState() {
        return mButtonState;
    }

    @Override
    public void setButtonState(String buttonState) {
        this.mButtonState = buttonState;
    }
    
    @Override
    public ContentDTO getItem() {
        // Every constructor here takes a ContentDTO, so the cast matches what was stored. A null
        // item returns null.
        return (ContentDTO) super.getItem();
    }
}
