package com.zaltadex.database.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A join row between album and track. Its foreign fields store only the ids, so loaded
 * objects hold just their id until refreshed.
 */
@DatabaseTable(tableName = "albums_tracks")
public class AlbumTrack {

    @DatabaseField(generatedId = true)
    private Long _id;

    @DatabaseField(foreign = true, columnName = "album_id")
    Album album;

    @DatabaseField(foreign = true, columnName = "track_id")
    Track track;

    /**
     * ORMLite requires no-arg constructor for read operations.
     */
    AlbumTrack() {
    }

    public AlbumTrack(Album album, Track track) {
        super();
        this.album = album;
        this.track = track;
    }

    public Long getId() {
        return _id;
    }

}
