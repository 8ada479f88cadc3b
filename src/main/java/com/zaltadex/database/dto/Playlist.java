/*
 * Holds a playlist's name and type, and loads its entries on first use through the PlaylistDao
 * given to setmDao. initCollections fetches the PlaylistTrack rows first and then turns them into
 * Track objects, so the two lists always come from the same load. clone hands the copy its own
 * lists, after first loading them. Every method that loads needs mDao to be set.
 */
package com.zaltadex.database.dto;

import com.j256.ormlite.field.DatabaseField;
import com.zaltadex.database.PlaylistDao;

import java.util.ArrayList;
import java.util.List;

public class Playlist implements Cloneable {

    public enum Type {
        USER, GENERATED
    }

    @DatabaseField(generatedId = true)
    private Long _id;

    @DatabaseField
    private String name;

    private List<Track> tracks;

    private List<PlaylistTrack> playlistTracks;

    /**
     * ORMLite stores the enum by its name by default.
     */
    @DatabaseField
    private Type type;

    private PlaylistDao mDao;

    public Long getId() {
        return _id;
    }

    public void setId(Long _id) {
        this._id = _id;
    }

    public java.lang.String getName() {
        return name;
    }

    public void setName(java.lang.String name) {
        this.name = name;
    }

    public List<Track> getTracks() {
        initCollections();
        return tracks;
    }

    /**
     * Only tracks is checked because both lists are filled in one step. The method is synchronized
     * so that two threads calling at once do not load twice.
     */
    private synchronized void initCollections() {
        if (tracks == null) {
            playlistTracks = mDao.getPlaylistTrackList(this);
            tracks = mDao.getTracksForPlaylistTracks(playlistTracks);
        }
    }

    public List<PlaylistTrack> getPlaylistTracks() {
        initCollections();
        return playlistTracks;
    }

    /**
     * Replaces both lists together and rebuilds tracks from the new entries, which needs mDao to
     * be set.
     */
    public synchronized void setPlaylistTracks(List<PlaylistTrack> playlistTracks) {
        this.playlistTracks = playlistTracks;
        this.tracks = mDao.getTracksForPlaylistTracks(playlistTracks);
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public PlaylistDao getmDao() {
        return mDao;
    }

    public void setmDao(PlaylistDao mDao) {
        this.mDao = mDao;
    }

    /**
     * super.clone copies every field, mDao included, as a shallow copy. The new lists then let the
     * copy add or remove entries without changing this playlist, while the Track and PlaylistTrack
     * elements stay shared.
     */
    @Override
    public Object clone() {
        try {
            Playlist cloneModel = (Playlist) super.clone();

            /*
             * Set these to a new ArrayList's containing the original values.
             */
            cloneModel.tracks = new ArrayList<Track>(this.getTracks());
            cloneModel.playlistTracks = new ArrayList<PlaylistTrack>(this.getPlaylistTracks());

            return cloneModel;
        } catch (CloneNotSupportedException e) {
            // Playlist implements Cloneable, so super.clone is not expected to throw here.
            throw new UnknownError(e.getMessage());
        }
    }

}
