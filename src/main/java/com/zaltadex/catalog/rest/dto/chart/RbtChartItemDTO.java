/*
 * Ringback-tone chart entry built on TrackDTO, adding an image, price, album reference, validity
 * period, caption override and an internal recommendation id. The id and album id pass through
 * custom Jackson serializers and deserializers. Setting availability fills in a default right for
 * entries that have none. Visitors are dispatched to the RbtChartItemDTO overload.
 */
package com.zaltadex.catalog.rest.dto.chart;

import com.zaltadex.catalog.rest.api.visitor.ContentVisitor;
import com.zaltadex.catalog.rest.dto.TrackDTO;
import com.zaltadex.catalog.rest.dto.availability.AvailabilityDTO;
import com.zaltadex.catalog.rest.dto.url.HasImageUrl;
import com.zaltadex.catalog.rest.util.CdsJsonAlbumIdDeserializer;
import com.zaltadex.catalog.rest.util.CdsJsonAlbumIdSerializer;
import com.zaltadex.catalog.rest.util.CdsJsonLongDeserializer;
import com.zaltadex.catalog.rest.util.CdsJsonLongToStringSerializer;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class RbtChartItemDTO extends TrackDTO implements HasImageUrl {

	static final long serialVersionUID = 1397022264750262964L;
	private String imageUrl;
	private String price;
    private String caption;
    private Long albumId;
    private String albumName;
    private String validityPeriod;
    private int recoId;
    
    /**
     * Overridden only to attach the custom serializer and deserializer. The value itself passes
     * through TrackDTO unchanged.
     */
    @Override
    @JsonSerialize(using=CdsJsonLongToStringSerializer.class)
    public long getId()
    {
        return super.getId();
    }
    
    @Override
    @JsonDeserialize(using=CdsJsonLongDeserializer.class)
    public void setId(long trackId)
    {
        super.setId(trackId);
    }
    
	/**
	 * The image is kept in this class and exchanged as "primary_image".
	 */
	@Override
	@JsonProperty("primary_image")
	public String getImageURL() {
		return imageUrl;
	}

	@Override
	@JsonProperty("primary_image")
	public void setImageURL(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	@Override
	@JsonIgnore
	public ChartableItem.ChartItemType getChartItemType() {
		return ChartableItem.ChartItemType.RINGBACK_TONE;
	}

	/**
	 * With no annotation, Jackson uses the bean name "price" for this pair.
	 */
	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

    /**
     * The album id is written and read through custom Jackson classes.
     */
    @JsonProperty("album_id")
    @JsonSerialize(using=CdsJsonAlbumIdSerializer.class)
    public Long getAlbumId()
    {
        return albumId;
    }

    @JsonProperty("album_id")
    @JsonDeserialize(using=CdsJsonAlbumIdDeserializer.class)
    public void setAlbumId(Long albumId)
    {
        this.albumId = albumId;
    }

    @JsonProperty("album_name")
    public String getAlbumName()
    {
        return albumName;
    }

    @JsonProperty("album_name")
    public void setAlbumName(String albumName)
    {
        this.albumName = albumName;
    }

    @JsonProperty("validity_period")
    public String getValidityPeriod()
    {
        return validityPeriod;
    }

    @JsonProperty("validity_period")
    public void setValidityPeriod(String validityPeriod)
    {
        this.validityPeriod = validityPeriod;
    }
	
    @Override
    public String getCaption()
    {
        // Falls back to TrackDTO's caption only when the local one is null. An empty string is
        // returned as it is.
        return caption != null ? caption : super.getCaption();
    }

    /**
     * Writes only the local field, so TrackDTO's own caption stays as it was.
     */
    @Override
    @JsonProperty("caption")
    public void setCaption(String caption)
    {
        this.caption = caption;
    }

    @Override
    public void accept(ContentVisitor visitor)
    {
        visitor.visit(this);
    }
    
    @Override
    @JsonProperty("availability")
    public void setAvailability(List<AvailabilityDTO> availability)
    {
        // The list goes to TrackDTO first, and its entries are then changed in place. A null list
        // is stored as null with nothing to fill in.
        super.setAvailability(availability);
        if (availability == null)
        {
            return;
        }
        
        // Entries without a right default to rental
        for (AvailabilityDTO availabilityDTO : availability)
        {
            // Only null or "" rights are replaced, and any other value, even blanks, is kept.
            if (availabilityDTO.getRight() == null || "".equals(availabilityDTO.getRight()))
            {
                availabilityDTO.setRight(AvailabilityDTO.AvailabilityRights.RENTAL.toString().toLowerCase());
            }
        }
    }
    
    /**
     * Kept out of the JSON in both directions, and it defaults to 0.
     */
    @JsonIgnore
    public int getRecoId()
    {
        return recoId;
    }
    
    @JsonIgnore
    public void setRecoId(int recoId)
    {
        this.recoId = recoId;
    }
}
