/*
 * Link row in artists_ringtones that pairs one Artist with one Ringtone through their ids.
 */
package com.zaltadex.database.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "artists_ringtones")
public class ArtistRingtone {

    @DatabaseField(generatedId = true)
    private Long _id;

    /**
     * foreign = true stores only the Artist's id in artist_id; on read, ORMLite fills an Artist
     * object with just that id by default.
     */
    @DatabaseField(foreign = true, columnName = "artist_id")
    Artist artist;

    @DatabaseField(foreign = true, columnName = "ringtone_id")
    Ringtone ringtone;

    /**
     * ORMLite requires no-arg constructor for read operations.
     */
    ArtistRingtone() {
    }

    /**
     * Both objects must already have ids, because only those ids are written.
     */
    public ArtistRingtone(Artist artist, Ringtone ringtone) {
        super();
        this.artist = artist;
        this.ringtone = ringtone;
    }

    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        this._id = id;
    }

    public Artist getArtist() {
        return artist;
    }

    public void setArtist(Artist artist) {
        this.artist = artist;
    }

    public Ringtone getRingtone() {
        return ringtone;
    }

    public void setRingtone(Ringtone ringtone) {
        this.ringtone = ringtone;
    }

}
