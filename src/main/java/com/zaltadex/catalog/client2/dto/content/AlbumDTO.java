package com.zaltadex.catalog.client2.dto.content;

import java.util.ArrayList;
import java.util.List;

/**
 * The JavaBean class representing an album with its tracks.
 */
public class AlbumDTO extends ArtistCreatedContentDTO {

    private static final long serialVersionUID = 2584458937418047925L;

    private String albumName;
    private String albumInfo;
    private long labelId;
    private String upc;
    /**
     * The number of tracks on the album; a page of an album may hold fewer in {@link #getTracks()}.
     */
    private int trackCount;
    private List<TrackDTO> tracks = new ArrayList<TrackDTO>();

    public AlbumDTO() {
        super(ContentItemType.ALBUM);
    }

    @Override
    public String getItemName() {
        return getAlbumName();
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getAlbumInfo() {
        return albumInfo;
    }

    public long getLabelID() {
        return labelId;
    }

    public String getUPC() {
        return upc;
    }

    public int getTrackCount() {
        return trackCount;
    }

    public List<TrackDTO> getTracks() {
        return tracks;
    }
}
