/*
 * Ringtone chart entry built on TrackDTO, adding an image, album id and album name, and reporting
 * its type as RING_TONE, written as "realtone". The id and album id pass through custom Jackson
 * serializers and deserializers. Visitors are dispatched to the RingtoneChartItemDTO overload.
 */
package com.zaltadex.catalog.rest.dto.chart;

import com.zaltadex.catalog.rest.api.visitor.ContentVisitor;
import com.zaltadex.catalog.rest.dto.TrackDTO;
import com.zaltadex.catalog.rest.dto.url.HasImageUrl;
import com.zaltadex.catalog.rest.util.CdsJsonAlbumIdDeserializer;
import com.zaltadex.catalog.rest.util.CdsJsonAlbumIdSerializer;
import com.zaltadex.catalog.rest.util.CdsJsonRingtoneIdDeserializer;
import com.zaltadex.catalog.rest.util.CdsJsonRingtoneIdSerializer;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class RingtoneChartItemDTO extends TrackDTO implements HasImageUrl
{
    private static final long serialVersionUID = 1355778909814551619L;
    
    private String primaryImage;
    private Long albumId;
    private String albumName;
    
    /**
     * Overridden only to attach the ringtone id serializer and deserializer, while the value is
     * still stored by TrackDTO.
     */
    @Override
    @JsonSerialize(using=CdsJsonRingtoneIdSerializer.class)
    public long getId()
    {
        return super.getId();
    }
    
    @Override
    @JsonDeserialize(using=CdsJsonRingtoneIdDeserializer.class)
    public void setId(long trackId)
    {
        super.setId(trackId);
    }
    
    /**
     * Exchanged as "primary_image" and stored in this class, not in TrackDTO.
     */
    @Override
    @JsonProperty("primary_image")
    public String getImageURL()
    {
        return primaryImage;
    }
    
    @Override
    @JsonProperty("primary_image")
    public void setImageURL(String imageUrl)
    {
        this.primaryImage = imageUrl;
    }
    
    @Override
    @JsonIgnore
    public ChartableItem.ChartItemType getChartItemType()
    {
        // Its type string is "realtone", and "ringtone" also parses to this type.
        return ChartableItem.ChartItemType.RING_TONE;
    }

    @Override
    public void accept(ContentVisitor visitor)
    {
        visitor.visit(this);
    }

    /**
     * The album id goes through custom Jackson classes and is exchanged as "album_id".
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

    /**
     * With no annotation, Jackson uses the bean name "albumName", unlike the snake_case
     * "album_id".
     */
    public String getAlbumName()
    {
        return albumName;
    }

    public void setAlbumName(String albumName)
    {
        this.albumName = albumName;
    }
}
