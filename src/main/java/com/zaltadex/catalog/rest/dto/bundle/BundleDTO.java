/*
 * Carries a bundle of content items through JSON, mapped by Jackson annotations, and reports
 * itself as a chart item of type BUNDLE. Its public "id" is a composite string built from the
 * subtype id and the numeric id, and the matching setter splits such a string back into both
 * fields. The image-URL interface reads and writes the primary image.
 * getItemsWhichSupportsImageUrl picks out the items that carry an image URL of their own.
 */
package com.zaltadex.catalog.rest.dto.bundle;

import com.zaltadex.catalog.rest.dto.ContentDTO;
import com.zaltadex.catalog.rest.dto.availability.ChartAvailabilityDTO;
import com.zaltadex.catalog.rest.dto.chart.ChartableItem;
import com.zaltadex.catalog.rest.dto.url.HasImageUrl;
import com.zaltadex.catalog.rest.dto.url.HasItemsWithImageUrl;
import com.zaltadex.catalog.rest.util.CdsJsonBundleIdSerializer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class BundleDTO implements Serializable, HasImageUrl, HasItemsWithImageUrl, ChartableItem
{
	private static final long serialVersionUID = 919925085346561173L;
	private Long id;
    private String itemAnalyticsId;
	private String subtype;
	private String name;
	private String caption;
	private String primaryImage;
	/**
	 * Both lists start empty, so a new bundle serialises as empty arrays and the image filter can
	 * loop over items before setItems is called.
	 */
	private List<ContentDTO> items = new ArrayList<ContentDTO>();
	private List<ChartAvailabilityDTO> chartAvailability = new ArrayList<ChartAvailabilityDTO>();
    private Long labelId;
    private String wholesalePriceCode;
    private String explicitFlag;
    private String labelName;
    private String artistName;
    private Long artistId;
    /**
     * A primitive that defaults to 0, so a bundle whose subtype was never set builds a composite
     * id starting with "0:".
     */
    private long subTypeId;
    
    @Override
    public String getType() {
        // The type string is the first string of BUNDLE, which is "bundle".
        return getChartItemType().getTypeString();
    }

    @Override
    @JsonIgnore
    public ChartItemType getChartItemType() {
        return ChartableItem.ChartItemType.BUNDLE;
    }
	
	@JsonProperty("subtype")
	public String getSubtype() {
		return subtype;
	}
	
	@JsonProperty("subtype")
	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}
    
    /**
     * Hidden from JSON because the id is written as the composite "id" instead. id must be set
     * before this is called, since unboxing a null Long throws NullPointerException.
     */
    @Override
    @JsonIgnore
	public long getId() 
    {
		return id;
	}
	
	public void setId(Long id) 
	{
		this.id = id;
	}

    @JsonProperty(value="id")
    @JsonSerialize(using=CdsJsonBundleIdSerializer.class)
    public String getIdWithSubType()
    {
        // For example, subtype id 3 and id 42 give "3:42". A null id gives null, not "3:null".
        return id == null ? null : getSubtypeId() + ":" + getId();
    }

    @JsonProperty(value="id")
    public void setIdWithSubType(String id) 
    {
        // Index 0 of the split is skipped, and index 1 is the subtype and index 2 the id, so
        // "x:3:42" sets subtype 3 and id 42. Fewer than three parts throws
        // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
        setSubTypeId(Long.valueOf(id.split(":")[1]));
        setId(Long.valueOf(id.split(":")[2]));
    }


    @JsonProperty(value="item_analytics_id")
    public String getItemAnalyticsId() {
        return itemAnalyticsId;
    }

    @JsonProperty(value="item_analytics_id")
    public void setItemAnalyticsId(String itemAnalyticsId) {
        this.itemAnalyticsId = itemAnalyticsId;
    }
	
	@JsonProperty("name")
	public String getName() 
	{
		return name;
	}
	
	@JsonProperty("name")
	public void setName(String name) 
	{
		this.name = name;
	}
	
	@JsonProperty("caption")
	public String getCaption()
	{
		return caption;
	}
	
	@JsonProperty("caption")
	public void setCaption(String caption) 
	{
		this.caption = caption;
	}
	
	@JsonProperty("items")
	public List<ContentDTO> getItems() 
	{
		return items;
	}
	
	@JsonProperty("items")
	public void setItems(List<ContentDTO> items) 
	{
		this.items = items;
	}
	
    @JsonProperty("availability")
    public List<ChartAvailabilityDTO> getChartAvailability()
    {
        return chartAvailability;
    }
    
    @JsonProperty("availability")
    public void setChartAvailability(List<ChartAvailabilityDTO> chartAvailability) 
    {
        this.chartAvailability = chartAvailability;
    }
    
	@JsonProperty("primary_image")
	public String getPrimaryImage() 
	{
		return primaryImage;
	}
	
	@JsonProperty("primary_image")
	public void setPrimaryImage(String primaryImage) 
	{
		this.primaryImage = primaryImage;
	}
    
    @JsonProperty("label_id")
    public Long getLabelId() {
        return labelId;
    }
    
    @JsonProperty("label_id")
    public void setLabelId(Long labelId) {
        this.labelId = labelId;
    }
    
    @JsonProperty("wholesale_price_code")
    public String getWholesalePriceCode() 
    {
        return wholesalePriceCode;
    }
    
    @JsonProperty("wholesale_price_code")
    public void setWholesalePriceCode(String wholesalePriceCode) 
    {
        this.wholesalePriceCode = wholesalePriceCode;
    }
    
    @JsonProperty("explicit_flag")
    public String getExplicitFlag()
    {
        return explicitFlag;
    }
    
    @JsonProperty("explicit_flag")
    public void setExplicitFlag(String explicitFlag)
    {
        this.explicitFlag = explicitFlag;
    }
	
    @JsonProperty("label_name")
    public String getLabelName()
    {
        return labelName;
    }
    
    @JsonProperty("label_name")
    public void setLabelName(String labelName)
    {
        this.labelName = labelName;
    }
    
    @JsonProperty("primary_artist_name")
    public String getArtistName()
    {
        return artistName;
    }
    
    @JsonProperty("primary_artist_name")
    public void setArtistName(String artistName)
    {
        this.artistName = artistName;
    }
	
    @JsonProperty("primary_artist_id")
    public Long getArtistId() {
        return artistId;
    }

    @JsonProperty("primary_artist_id")
    public void setArtistId(Long artistId) {
        this.artistId = artistId;
    }

    /**
     * Hidden from JSON because the subtype id travels inside the composite "id".
     */
    @JsonIgnore
    public long getSubtypeId() {
        return subTypeId;
    }

    @JsonIgnore
    public void setSubTypeId(Long subTypeId) 
    {
        // A null is ignored and the previous value, 0 at first, is kept.
        if (subTypeId != null)
        {
            this.subTypeId = subTypeId;
        }
    }

    @Override
    public <T extends HasImageUrl> Collection<T> getItemsWhichSupportsImageUrl()
    {
        // Builds a new list in item order, so changes to the result do not touch items.
        List<HasImageUrl> hasImageUrl = new ArrayList<HasImageUrl>();

        for (ContentDTO item : items)
        {
            if (item instanceof HasImageUrl)
            {
                hasImageUrl.add((HasImageUrl) item);
            }
        }
        // Unchecked cast: the elements are only known to be HasImageUrl, whatever T the caller
        // picks.
        return (Collection<T>) hasImageUrl;
    }
    
    /**
     * Both image accessors alias primary_image and are hidden from JSON, so the URL appears once
     * in the output.
     */
    @JsonIgnore
    @Override
    public String getImageURL()
    {
        return getPrimaryImage();
    }

    @JsonIgnore
    @Override
    public void setImageURL(String imageUrl)
    {
        setPrimaryImage(imageUrl);
    }
}
