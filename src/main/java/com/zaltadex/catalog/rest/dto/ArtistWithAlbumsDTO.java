/*
 * Extends the artist bean with the artist's albums, and exposes those albums, not the artist,
 * through the image-URL and purchase-URL item interfaces. Both accessors copy matching albums into
 * new lists, so callers can act on each album's URLs without changing albums itself.
 */
package com.zaltadex.catalog.rest.dto;

import com.zaltadex.catalog.rest.dto.url.HasImageUrl;
import com.zaltadex.catalog.rest.dto.url.HasItemsWithImageUrl;
import com.zaltadex.catalog.rest.dto.url.HasItemsWithPurchaseUrl;
import com.zaltadex.catalog.rest.dto.url.HasPurchaseUrl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class ArtistWithAlbumsDTO extends ArtistBaseDTO implements Serializable,
        HasItemsWithImageUrl, HasItemsWithPurchaseUrl {

    private static final long serialVersionUID = -8119147360973326398L;

    /**
     * Both filters iterate this directly, so it must stay non-null.
     */
    private List<AlbumBaseDTO> albums = new ArrayList<AlbumBaseDTO>();

    @JsonProperty("albums")
    public void setAlbums(List<AlbumBaseDTO> albums) {
        this.albums = albums;
    }

    @JsonProperty("albums")
    public List<AlbumBaseDTO> getAlbums() {
        return albums;
    }

    /**
     * AlbumBaseDTO implements both HasImageUrl and HasPurchaseUrl, so each non-null album passes
     * both checks; given three non-null albums, each method returns a list of three.
     */
    @Override
    public <T extends HasImageUrl> Collection<T> getItemsWhichSupportsImageUrl() {
        List<HasImageUrl> hasImageUrl = new ArrayList<HasImageUrl>();
        for (AlbumBaseDTO i : getAlbums()) {
            if (i instanceof HasImageUrl) {
                hasImageUrl.add((HasImageUrl) i);
            }
        }
        return (Collection<T>) hasImageUrl;
    }

    @Override
    public <T extends HasPurchaseUrl> Collection<T> getItemsWhichSupportsPurchaseUrl() {
        List<HasPurchaseUrl> hasImageUrl = new ArrayList<HasPurchaseUrl>();
        for (AlbumBaseDTO i : getAlbums()) {
            if (i instanceof HasPurchaseUrl) {
                hasImageUrl.add((HasPurchaseUrl) i);
            }
        }
        return (Collection<T>) hasImageUrl;
    }
}
