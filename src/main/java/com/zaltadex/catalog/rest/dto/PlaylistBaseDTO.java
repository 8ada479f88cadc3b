package com.zaltadex.catalog.rest.dto;

import com.zaltadex.catalog.rest.dto.chart.ChartResponseDTO;
import com.zaltadex.catalog.rest.dto.chart.ChartableItem;
import com.zaltadex.catalog.rest.dto.url.HasImageUrl;
import com.zaltadex.catalog.rest.dto.url.HasPurchaseUrl;
import com.zaltadex.catalog.rest.util.CdsJsonPlaylistIdSerializer;

import java.io.Serializable;
import java.text.SimpleDateFormat;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Holds information about a playlist.
 */
public class PlaylistBaseDTO extends ChartResponseDTO implements Serializable, HasPurchaseUrl, HasImageUrl {

	private static final long serialVersionUID = 1606279084929306778L;
	
	/** Helper object used to format date Strings */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	
    /**
     * Returned until setPurchaseUrl replaces it.
     */
    private String purchaseUrl = "url1/no_data";		
	
	 /** a unique analytics id for the item */
    private String itemAnalyticsId;

    /** caption */
    private String caption;
    
    private String explicitFlag;
    
    private String releaseDate;
    
    /**
     * The wholesale price code of the playlist.
     */
    private String wholesalePriceCode;
    
    /**
     * Default constructor.
     */
    public PlaylistBaseDTO() {
    	super();
    }
    
    /**
     * Constructs a {@link PlaylistBaseDTO} from a {@link ChartResponseDTO}
     * @param chartResponseDTO
     */
    public PlaylistBaseDTO(ChartResponseDTO chartResponseDTO) {
 		super(chartResponseDTO);
 		
 		// Field initializers such as formatter run after super(...) and before this line, so
 		// formatter is ready below. The chart id must not be null or toString throws.
 		this.itemAnalyticsId = chartResponseDTO.getChartId().toString();
 		this.caption = chartResponseDTO.getChartName();
 		this.explicitFlag = this.extractExplicitFlag(chartResponseDTO);
 		// Writes the update date as year-month-day text, so the source's update date must not be
 		// null.
 		this.releaseDate = formatter.format(chartResponseDTO.getUpdate());
 		// Never derived from the chart; stays null until setWholesalePriceCode is called.
 		this.wholesalePriceCode = null;
 	}    
    
    /**
     * @param chartResponseDTO - cluster album or playlist
     * @return - "Y" if any track of this chart is explicit, otherwise "N"
     */
	private String extractExplicitFlag(ChartResponseDTO chartResponseDTO) {
		String explicitFlag = "N";
		// Every item must be a TrackDTO or the cast throws ClassCastException. Stops at the first
		// "Y". An empty list, null flags and other values such as "y" give "N".
		for(int i = 0; i < chartResponseDTO.getItems().size(); i++){
			if(((TrackDTO) chartResponseDTO.getItems().get(i)).getExplicitFlag() != null && ((TrackDTO) chartResponseDTO.getItems().get(i)).getExplicitFlag().equals("Y")){
				explicitFlag = "Y";
				break;
			}
		}
		return explicitFlag;
	}

	/**
	 * @see com.zaltadex.catalog.rest.dto.url.HasPurchaseUrl#getPurchaseUrl()
	 */
	@JsonProperty("purchase_url")
	@Override
	public String getPurchaseUrl() {
		return purchaseUrl;
	}

	/**
	 * @see com.zaltadex.catalog.rest.dto.url.HasPurchaseUrl#setPurchaseUrl(java.lang.String)
	 */
	@JsonProperty("purchase_url")
	@Override
	public void setPurchaseUrl(String purchaseUrl) {
		this.purchaseUrl = purchaseUrl;
	}
	
	/***
	 * @return get chart item type
	 */
    @Override
    public String getType() {
    	// Derived from getChartItemType, which is fixed to PLAYLIST, so this always gives that
    	// type's string.
    	return this.getChartItemType().getTypeString();
    }
    

    /***
     * @return {@link ChartableItem.ChartItemType#PLAYLIST}
     * @see com.zaltadex.catalog.rest.dto.chart.ChartResponseDTO#getChartItemType()
     */
    @JsonIgnore
    @Override
    public ChartableItem.ChartItemType getChartItemType() {
    	return ChartableItem.ChartItemType.PLAYLIST;
    }


	/**
	 * @return the item_analytics_id
	 */
	@JsonProperty("item_analytics_id")
	public String getItemAnalyticsId() {
		return itemAnalyticsId;
	}

	@JsonProperty("item_analytics_id")
	public void setItemAnalyticsId(String itemAnalyticsId) {
		this.itemAnalyticsId = itemAnalyticsId;
	}
	
	/**
	 * @return the caption
	 */
	public String getCaption() {
		return this.caption;
	}

	/**
	 * @param caption the playlist's caption
	 */
	public void setCaption(String caption) {
		this.caption = caption;
	}
	
	/**
	 * @return - return the album/playlist name
	 */
    @JsonProperty("playlist_name")
	@Override
    public String getChartName() {
		// Overridden only to publish the name under playlist_name.
		return super.getChartName();
	}
	
	/**
	 * @param chartName - set the album/playlist name
	 */
    @JsonProperty("playlist_name")
	@Override
	public void setChartName(String chartName) {
		super.setChartName(chartName);
	}

	/**
	 * @return CDS playlist ID
	 */
    @JsonProperty("id")
    @JsonSerialize(using = CdsJsonPlaylistIdSerializer.class)
	@Override
	public long getId() {
		// Unboxes the Long chart id, so a null chart id throws NullPointerException here.
		return super.getChartId();
	}
	
	/**
	 * @return CDS playlist ID
	 */
	@JsonIgnore
	@Override
	public Long getChartId() {
		// Ignored in JSON so the id appears once, under id.
		return super.getChartId();
	}

	/**
	 * @return "Y" if any track of the playlist is explicit, otherwise "N"
	 */
    @JsonProperty("explicit_flag")
	public String getExplicitFlag() {
		return this.explicitFlag;
	}
    
    @JsonProperty("explicit_flag")
	public void setExplicitFlag(String explicitFlag) {
		this.explicitFlag = explicitFlag;
	}

    @JsonProperty("release_date")
	public String getReleaseDate() {
		return releaseDate;
	}
    
    @JsonProperty("release_date")
	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}
	
   @JsonProperty("wholesale_price_code")
	public String getWholesalePriceCode() {
		return wholesalePriceCode;
	}
    
   @JsonProperty("wholesale_price_code")
	public void setWholesalePriceCode(String wholesalePriceCode) {
		this.wholesalePriceCode = wholesalePriceCode;
	}    

	@Override
	public String getImageURL() {
		// Reads the same value as getChartImageUrl, which JSON exposes as primary_image.
		return super.getChartImageUrl();
	}

	@Override
	public void setImageURL(String url) {
		super.setChartImageUrl(url);
	}
	
	@JsonProperty("primary_image")
	@Override
	public String getChartImageUrl() {
		return super.getChartImageUrl();
	}

	@JsonProperty("primary_image")
	@Override
	public void setChartImageUrl(String chartImageUrl) {
		super.setChartImageUrl(chartImageUrl);
	}  
    
}
