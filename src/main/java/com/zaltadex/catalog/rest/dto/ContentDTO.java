package com.zaltadex.catalog.rest.dto;

import com.zaltadex.catalog.rest.api.visitor.ContentVisitor;
import com.zaltadex.catalog.rest.dto.availability.AvailabilityDTO;
import com.zaltadex.catalog.rest.util.CdsJsonItemAnalyticsIdSerializer;
import com.zaltadex.catalog.rest.util.CdsJsonLongToStringSerializer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.springframework.util.StringUtils;

/**
 * ContentDTO contains fields common to content items. 
 */
public abstract class ContentDTO implements Serializable {

    private static final long serialVersionUID = 9169647744216972469L;

    /** common id */
    private long id;

    /** The wholesale price code of the content; blank values are stored as null. */
    private String wholesalePriceCode;

    /** a list of this content's availability items. */
    private List<AvailabilityDTO> availability = new ArrayList<AvailabilityDTO>();
    
    /** used for analytics purposes */
    protected ItemAnalyticsDTO itemAnalyticsId = new ItemAnalyticsDTO();

    /**
     * @return common id
     */
    @JsonProperty("id")
    @JsonSerialize(using = CdsJsonLongToStringSerializer.class)
    public long getId() {
        return id;
    }

    /**
     * @param id common id
     */
    @JsonProperty("id")
    public void setId(long id) {
    	// Keeps the analytics content index equal to the id, so JSON input that sets id also fills
    	// item_analytics_id.
    	itemAnalyticsId.setContentIndex(id);
        this.id = id;
    }

    /**
     * @return pure virtual
     */
    @JsonProperty("type")
    public abstract String getType();
    
    /**
     * @param type content item's type.
     */
    @JsonProperty("type")
    public void setType(String type) {
    	//nothing implemented here for inheriting classes
    }

    /**
     * gets analytics id sub component
     * @return analytics id sub-component
     */
    @JsonProperty("item_analytics_id")
    @JsonSerialize(using = CdsJsonItemAnalyticsIdSerializer.class)
    public ItemAnalyticsDTO getItemAnalyticsId() {
    	return itemAnalyticsId;
    }


    /**
     * @return content's caption
     */
    @JsonProperty("caption")
    public abstract String getCaption();
    
    /**
     * @param caption content item's name.
     */
    @JsonProperty("caption")
    public void setCaption(String caption) {
    	//nothing implemented here for inheriting classes
    }

    /**
     * @return the wholesale price code of the content
     */
    @JsonProperty("wholesale_price_code")
    public String getWholesalePriceCode() {
        return wholesalePriceCode;
    }

    /**
     * @param wholesalePriceCode the wholesale price code; blank values are stored as null
     */
    @JsonProperty("wholesale_price_code")
    public void setWholesalePriceCode(String wholesalePriceCode) {
		// StringUtils.hasText rejects whitespace-only input too, so "  " is stored as null.
		if (StringUtils.hasText(wholesalePriceCode)) {
	        this.wholesalePriceCode = wholesalePriceCode;
		} else {
			this.wholesalePriceCode = null;
		}
    }

    /**
     * @return a list of this content's availability items.
     */
    @JsonProperty("availability")
    public List<AvailabilityDTO> getAvailability() {
        return availability;
    }

    /**
     * @param availability a list of this content's availability items.
     */
    @JsonProperty("availability")
    public void setAvailability(List<AvailabilityDTO> availability) {
        this.availability = availability;
    }

    public void accept(ContentVisitor visitor) {
        // 'this' has static type ContentDTO here, so the visitor overload for ContentDTO is chosen
        // whatever the runtime subclass is.
        visitor.visit(this);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into an int by XOR of its halves. Example: id 5 gives 31 + 5 = 36,
        // while id 4294967297 gives 31, as its equal halves XOR to 0.
        result = prime * result + (int) (id ^ (id >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison, so two different subclasses with the same id are not equal, in
        // line with hashCode using only the id.
        if (getClass() != obj.getClass())
            return false;
        ContentDTO other = (ContentDTO) obj;
        if (id != other.id)
            return false;
        return true;
    }
}
