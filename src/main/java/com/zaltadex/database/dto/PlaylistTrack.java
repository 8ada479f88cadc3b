package com.zaltadex.database.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A join row between a playlist and a track, with the track's slot in the playlist. Its foreign
 * fields store only the ids, so loaded objects hold just their id until refreshed.
 */
@DatabaseTable(tableName = "playlists_tracks")
public class PlaylistTrack {

    @DatabaseField(generatedId = true)
    private Long _id;

    @DatabaseField(foreign = true, columnName = "playlist_id")
    Playlist playlist;

    @DatabaseField(foreign = true, columnName = "track_id")
    Track track;

    /**
     * Spelled as PlaylistDao orders by it and as COLUMN_PLAYLIST_TRACK_POSITION names it.
     */
    @DatabaseField(columnName = "posistion")
    private int position;

    /**
     * ORMLite requires no-arg constructor for read operations.
     */
    PlaylistTrack() {
    }

    public PlaylistTrack(Playlist playlist, Track track) {
        super();
        this.playlist = playlist;
        this.track = track;
    }

    public Long getId() {
        return _id;
    }

    public Track getTrack() {
        return track;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

}
