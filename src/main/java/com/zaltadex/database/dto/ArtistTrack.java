package com.zaltadex.database.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A join row between artist and track. Its foreign fields store only the ids, so loaded
 * objects hold just their id until refreshed.
 */
@DatabaseTable(tableName = "artists_tracks")
public class ArtistTrack {

    @DatabaseField(generatedId = true)
    private Long _id;

    @DatabaseField(foreign = true, columnName = "artist_id")
    Artist artist;

    @DatabaseField(foreign = true, columnName = "track_id")
    Track track;

    /**
     * ORMLite requires no-arg constructor for read operations.
     */
    ArtistTrack() {
    }

    public ArtistTrack(Artist artist, Track track) {
        super();
        this.artist = artist;
        this.track = track;
    }

    public Long getId() {
        return _id;
    }

}
