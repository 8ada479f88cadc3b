/*
 * Immutable serializable value holding a ringback song's ID, artist and title, built either from
 * raw values or copied from a storefront Song or a catalog RingbackDTO.
 */
package com.zaltadex.cds.model.ringback;

import com.zaltadex.catalog.client2.dto.content.RingbackDTO;
import com.zaltadex.store.storefront.dto.rbt.Song;

import java.io.Serializable;

public class RingbackSong implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final long mID;

    private final String mArtist;

    private final String mTitle;

    public RingbackSong(long ID, String artist, String title)
    {
        mID = ID;
        mArtist = artist;
        mTitle = title;
    }

    public RingbackSong(Song song)
    {
        mID = song.getId();
        mArtist = song.getArtist();
        mTitle = song.getTitle();
    }

    public RingbackSong(RingbackDTO ringbackDTO)
    {
        // The DTO carries the ID as text; "12" becomes 12, while a null or non-numeric value such
        // as "12a" makes Long.parseLong throw NumberFormatException.
        mID = Long.parseLong(ringbackDTO.getID());
        mArtist = ringbackDTO.getPrimaryArtistName();
        mTitle = ringbackDTO.getItemName();
    }

    public long getID()
    {
        return mID;
    }

    public String getArtist()
    {
        return mArtist;
    }

    public String getTitle()
    {
        return mTitle;
    }

}
