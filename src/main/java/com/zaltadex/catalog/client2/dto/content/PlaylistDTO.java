package com.zaltadex.catalog.client2.dto.content;

import java.util.ArrayList;
import java.util.List;

/**
 * The JavaBean class representing a playlist with its items.
 */
public class PlaylistDTO extends ContentDTO {

    private static final long serialVersionUID = -5329466802442591216L;

    private String playlistName;
    private String description;
    /**
     * The number of items in the playlist; a page of a playlist may hold fewer in {@link #getItems()}.
     */
    private int itemCount;
    private List<ContentDTO> items = new ArrayList<ContentDTO>();

    public PlaylistDTO() {
        super(ContentItemType.PLAYLIST);
    }

    @Override
    public String getItemName() {
        return getPlaylistName();
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public String getDescription() {
        return description;
    }

    public int getItemCount() {
        return itemCount;
    }

    public List<ContentDTO> getItems() {
        return items;
    }
}
