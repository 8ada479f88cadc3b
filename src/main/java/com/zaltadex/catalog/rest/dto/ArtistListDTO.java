/*
 * Wraps a list of artists as a collection response and exposes them through HasItemsWithImageUrl.
 */
package com.zaltadex.catalog.rest.dto;

import com.zaltadex.catalog.rest.dto.url.HasImageUrl;
import com.zaltadex.catalog.rest.dto.url.HasItemsWithImageUrl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class ArtistListDTO extends CollectionBaseDTO implements HasItemsWithImageUrl {

	private static final long serialVersionUID = 4050697925388064338L;

	public ArtistListDTO() {
        super();
    }
    
    /**
     * Sets the item count from items.size() once, so replacing the list later leaves the count as
     * it was; a null list throws NullPointerException here.
     */
    public ArtistListDTO( Date update, List<ArtistBaseDTO> items ) {
        setUpdate( update );
        setItems( items );
        setItemCount( items.size() );       
    }
    
    /**
     * Field initializers run before the constructor body, so in the two-argument constructor the
     * setItems call wins over this empty list.
     */
    private List<ArtistBaseDTO> items = new ArrayList<ArtistBaseDTO>();
    
    /**
     * Final so a subclass cannot change what the constructor's call does.
     */
    public final void setItems(List<ArtistBaseDTO> items){
        this.items = items;
    }
    public List<ArtistBaseDTO> getItems(){
        return items;
    }

    @Override
    public <T extends HasImageUrl> Collection<T> getItemsWhichSupportsImageUrl() {
        List<HasImageUrl> hasImageUrl = new ArrayList<HasImageUrl>();
        for (ArtistBaseDTO i : getItems()) {
            if (i instanceof HasImageUrl) {
                hasImageUrl.add((HasImageUrl) i);
            }
        }
        return (Collection<T>) hasImageUrl;
    }    

}
