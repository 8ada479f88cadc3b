package com.zaltadex.catalog.client2.dto.content;

import com.zaltadex.catalog.client2.dto.chart.ChartableItem;
import com.zaltadex.catalog.client2.dto.content.availability.AvailabilityDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Top level data transfer object representing a content item.
 * <p>
 * All properties are accessible through JavaBean-style getters and setters.
 */
public abstract class ContentDTO implements ChartableItem {

    /**
     * Java serialization checks this value, so changing it stops earlier serialized forms from
     * reading back.
     */
    private static final long serialVersionUID = -8341531090999764212L;
    /**
     * The three lists start empty, so their getters return non-null until a setter is given null.
     */
    private List<AvailabilityDTO> availability = new ArrayList<AvailabilityDTO>();
    private String caption;
    private String id;
    private String itemAnalyticsId;
    private String primaryImage;
    private String previewUrl;
    private String wholesalePriceCode;
    /**
     * Held as the string it was given; no date format is parsed or checked here.
     */
    private String releaseDate;
    private List<ContentDTO> relatedContent = new ArrayList<ContentDTO>();
    private List<ContentDTO> otherFormats = new ArrayList<ContentDTO>();
    private ContentItemType type;

    /**
     * Leaves the type null until setType is called; subclasses use the protected constructor
     * instead.
     */
    public ContentDTO() {}

    /**
     * Subclasses pass their own type here, so a new subclass instance has a non-null type.
     */
    protected ContentDTO(ContentItemType type) {
        this.type = type;
    }

    /**
     * Obtains the indicator of the type of the content, for parsing purposes.
     * @return The type of the item.
     */
    public ContentItemType getType() {
        return type;
    }

    /**
     * Obtains the ID of the content item.
     * @return The ID.
     */
    @Override
    public String getID() {
        return id;
    }

    /**
     * Sets the ID for the item.
     * @param id The new ID.
     */
    public void setID(String id) {
        this.id = id;
    }

    /**
     * Obtains the analytics ID for the item.
     * @return The analytics ID.
     */
    public String getItemAnalyticsID() {
        return itemAnalyticsId;
    }

    public void setItemAnalyticsID(String itemAnalyticsId) {
        this.itemAnalyticsId = itemAnalyticsId;
    }

    /**
     * Obtains the caption of the content.
     * @return The caption of the content.
     */
    public String getCaption() {
        return caption;
    }

    /**
     * Sets the caption for the content.
     * @param caption The new caption.
     */
    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * Obtains the name of the item. Subclasses implement this method in a way
     * suitable to their content type.
     * @return The name of the item.
     */
    public abstract String getItemName();

    /**
     * Obtains the wholesale price code of this item.
     * @return The code.
     */
    public String getWholesalePriceCode() {
        return wholesalePriceCode;
    }

    /**
     * Sets the wholesale price code.
     * @param wholesalePriceCode The new price code.
     */
    public void setWholesalePriceCode(String wholesalePriceCode) {
        this.wholesalePriceCode = wholesalePriceCode;
    }

    /**
     * Gets the availability of this content.
     * @return A list of availabilty objects.
     * @see AvailabilityDTO
     */
    public List<AvailabilityDTO> getAvailability() {
        // Returns the stored list itself, not a copy, so changes made by callers show up in this
        // item.
        return availability;
    }

    /**
     * Sets the availability for the item.
     * @param availability The new availability list for the item.
     */
    public void setAvailability(List<AvailabilityDTO> availability) {
        // Keeps the given list itself. Subclasses override this to fill in missing rights, and
        // they walk the list, so null throws there.
        this.availability = availability;
    }

    /**
     * Obtains the URL to the primary image of the content, if any.
     * @return The image URL.
     */
    public String getImageURL() {
        return primaryImage;
    }

    /**
     * Sets the URL to the primary image of the content.
     * @param imageUrl The new image URL.
     */
    public void setImageURL(String imageUrl) {
        this.primaryImage = imageUrl;
    }

    /**
     * Obtains the preview URL to the content, if any.
     * @return The preview URL.
     */
    public String getPreviewURL() {
        return previewUrl;
    }

    /**
     * Sets the preview URL of the item.
     * @param previewURL The new preview URL.
     */
    public void setPreviewURL(String previewURL) {
        this.previewUrl = previewURL;
    }

    /**
     * Obtains the release date of the content.
     * @return The content's release date.
     */
    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    /**
     * Can overwrite the type fixed by a subclass constructor, so getType may then disagree with
     * the runtime class.
     */
    public void setType(ContentItemType type) {
        this.type = type;
    }

    /**
     * Obtains list of items that are related to this content item.
     * @return The related content list.
     */
    public List<ContentDTO> getRelatedContent() {
        // Returns the stored list itself; callers can add to it directly.
        return relatedContent;
    }

    /**
     * Sets the related content list of the item.
     * @param relatedContent The new related content list.
     */
    public void setRelatedContent(List<ContentDTO> relatedContent) {
        this.relatedContent = relatedContent;
    }

    /**
     * Obtains other formats of this content item.
     * @return The other formats list.
     */
    public List<ContentDTO> getOtherFormats() {
        return otherFormats;
    }

    /**
     * Sets the other formats list of the item.
     * @param otherFormats The new other formats list.
     */
    public void setOtherFormats(List<ContentDTO> otherFormats) {
        this.otherFormats = otherFormats;
    }
}
