package com.zaltadex.database.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A join row between album and artist. Its foreign fields store only the ids, so loaded
 * objects hold just their id until refreshed.
 */
@DatabaseTable(tableName = "albums_artists")
public class AlbumArtist {

    @DatabaseField(generatedId = true)
    private Long _id;

    @DatabaseField(foreign = true, columnName = "album_id")
    Album album;

    @DatabaseField(foreign = true, columnName = "artist_id")
    Artist artist;

    /**
     * ORMLite requires no-arg constructor for read operations.
     */
    AlbumArtist() {
    }

    public AlbumArtist(Album album, Artist artist) {
        super();
        this.album = album;
        this.artist = artist;
    }

    public Long getId() {
        return _id;
    }

    public Album getAlbum() {
        return album;
    }

    public Artist getArtist() {
        return artist;
    }

}
