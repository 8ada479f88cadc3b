package com.zaltadex.database;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.zaltadex.database.dto.Playlist;
import com.zaltadex.database.dto.PlaylistTrack;
import com.zaltadex.database.dto.Track;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * @class PlaylistDao
 * <p/>
 * XXX This class is completely NOT thread safe both in regards to thread contention or ensuring DTO db state is
 * XXX persisted as method calls are made
 */
public class PlaylistDao extends AbstractMediatedDAO {
  private static final String sTag = PlaylistDao.class.getSimpleName();
  Dao<Track, Integer> mOrmLiteTrackDao;
  Dao<Playlist, Integer> mOrmLitePlaylistDao;
  Dao<PlaylistTrack, Long> mOrmLitePlaylistTrackDao;

  /**
   * Built lazily on first lookup and reused afterwards.
   */
  PreparedQuery<PlaylistTrack> tracksForPlaylistQuery = null;

  public PlaylistDao(LwmMediaOrmLiteDbHelper dbHelper) {
    super(dbHelper);

    try {
      mOrmLiteTrackDao = mDbHelper.getTrackDao();
      mOrmLitePlaylistDao = mDbHelper.getPlaylistDao();
      mOrmLitePlaylistTrackDao = mDbHelper.getPlaylistTrackDao();
    } catch (SQLException e) {
      // On failure the DAO fields stay null.
      Log.e(sTag, e.getMessage(), e);
    }
  }

  //----------------------------------------------------------------------------------------------
  // Create
  //----------------------------------------------------------------------------------------------

  public long insertPlaylist(Playlist playlist) {


    try {
      mOrmLitePlaylistDao.create(playlist);
      // The DAO is attached after create so the playlist's own accessors can reach this class.
      playlist.setmDao(this);

      // Now we can add its track list...
      List<Track> tracks = playlist.getTracks();
      List<PlaylistTrack> playlistTracks = playlist.getPlaylistTracks();

      // This check runs after the playlist row was created, so that row is deleted before throwing.
      // IllegalArgumentException is not caught below, so it reaches the caller instead of turning
      // into -1.
      if (playlistTracks.size() != 0) {
        mOrmLitePlaylistDao.delete(playlist);
        throw new IllegalArgumentException("Playlist is already initialized.");
      }

      // A null track list leaves a playlist with no links.
      if (tracks != null) {
        for (int i = 0; i < tracks.size(); i++) {
          Track t = tracks.get(i);
          // An id of 0 or less marks an unsaved track. create assigns the id that the link row
          // below reads.
          if (t.getId() <= 0) {
            mOrmLiteTrackDao.create(t);
          }
          // The stored position is the track's index in the supplied list.
          PlaylistTrack playlistTrack = _addTrackToPlaylistRaw(tracks.get(i).getId(), playlist.getId(), i);
          playlistTracks.add(playlistTrack);
        }
      }
    } catch (SQLException e) {
      Log.e(sTag, e.getMessage(), e);
      // -1 signals failure; on success the generated playlist id is returned.
      return -1;
    }


    return playlist.getId();
  }

  //----------------------------------------------------------------------------------------------
  // Read the DB
  //----------------------------------------------------------------------------------------------


  public long getTrackPositionInPlaylist(long trackID, long playlistID) {
    // Stays -1 when no link exists or the query fails.
    long ret = -1;

    // TODO XXX This is an un-elegant intermediate solution...
    Map<String, Object> args = new HashMap<String, Object>();
    args.put("track_id", trackID);
    args.put("playlist_id", playlistID);
    try {
      List<PlaylistTrack> ptList = mOrmLitePlaylistTrackDao.queryForFieldValuesArgs(args);
      if (!ptList.isEmpty()) {
        // Only the first matching link is used when a track appears more than once.
        PlaylistTrack pt = ptList.get(0);
        ret = pt.getPosition();
      }
    } catch (SQLException e) {
      Log.e(sTag, e.getMessage(), e);
    }

    return ret;
  }

  //----------------------------------------------------------------------------------------------
  // Update
  //----------------------------------------------------------------------------------------------

  public long addTrackToEndOfPlaylist(Track track, Playlist playlist) {
    List<Track> tracks = playlist.getTracks();
    PlaylistTrack result;

    try {
      // The position follows the last link's stored position, so the new link lands at the end.
      List<PlaylistTrack> links = playlist.getPlaylistTracks();
      long position = links.isEmpty() ? 0 : links.get(links.size() - 1).getPosition() + 1;
      result = _addTrackToPlaylist(track.getId(), playlist.getId(), position);
      if (result != null) {
        tracks.add(track);
        playlist.getPlaylistTracks().add(result);
        return result.getId();
      }
    } catch (Exception e) {
      // Do nothing;
    }
    return -1;
  }

  public boolean addAllTracksToToEndOfPlaylist(List<Track> tracks, Playlist playlist) {

    // QUESTION Are two copies better than one that's nulled out?
    List<Track> playlistTracks = playlist.getTracks();
    List<PlaylistTrack> playlistTrackObjects = new ArrayList<PlaylistTrack>(tracks.size());

    // Cache the state before adding tracks since we are not adding them to
    // the live playlist until we are sure the database writes were successful
    List<PlaylistTrack> links = playlist.getPlaylistTracks();
    int indexOffset = links.isEmpty() ? 0 : links.get(links.size() - 1).getPosition() + 1;
    for (int i = 0; i < tracks.size(); i++) {
      Track t = tracks.get(i);
      if (t.getId() <= 0) {
        try {
          mOrmLiteTrackDao.create(t);
        } catch (SQLException e) {
          Log.e(sTag, e.getMessage(), e);
          return false;
        }
      }

      // Positions follow the last link's position, cached before the loop.
      PlaylistTrack playlistTrack = _addTrackToPlaylist(tracks.get(i), playlist, indexOffset + i);
      if (playlistTrack == null) {
        // TXN FAILED
        for (PlaylistTrack added : playlistTrackObjects) {
          try {
            mOrmLitePlaylistTrackDao.delete(added);
          } catch (SQLException e) {
            Log.e(sTag, e.getMessage(), e);
          }
        }
        return false;
      }
      playlistTrackObjects.add(playlistTrack);
    }

    // TXN OK, commit data
    playlistTracks.addAll(tracks);
    playlist.getPlaylistTracks().addAll(playlistTrackObjects);

    return true;
  }

  private PlaylistTrack _addTrackToPlaylist(Track track, Playlist playlist, long position) {
    return _addTrackToPlaylist(track.getId(), playlist.getId(), position);
  }


  private PlaylistTrack _addTrackToPlaylist(long trackID, long playlistID, long position) {
    PlaylistTrack pt;

    try {
      pt = _addTrackToPlaylistRaw(trackID, playlistID, position);
    } catch (SQLException e) {
      Log.e(sTag, e.getMessage(), e);
      pt = null;
    }

    return pt;
  }

  // Used to do a batch add of Track DBO's without attempting to immediately add objects to lists
  // We need to undo all the insertions if any of them fail but still keep the playlist intact.
  private PlaylistTrack _addTrackToPlaylistRaw(long trackID, long playlistID, long position) throws SQLException {
    // The Track and Playlist DAOs are keyed by Integer, so ids are narrowed with safeLongToInt.
    Track t = mOrmLiteTrackDao.queryForId(safeLongToInt(trackID));
    Playlist p = mOrmLitePlaylistDao.queryForId(safeLongToInt(playlistID));
    PlaylistTrack pt = new PlaylistTrack(p, t);
    pt.setPosition(safeLongToInt(position));
    mOrmLitePlaylistTrackDao.create(pt);
    return pt;
  }


  public boolean replaceAllTracks(final List<Track> tracks, final Playlist playlist) {
    // TODO XXX QUESTION: Why are we making a batch call? Is it only to guarantee
    // TODO XXX atomicity? Because if not we should use boolean callers rather then
    // TODO XXX exceptions to report failure. (Or we use map/reduce queries which is
    // TODO XXX possible too)
    final List<PlaylistTrack> tmp = new ArrayList<PlaylistTrack>(playlist.getPlaylistTracks());

    try {
      // Throwing from the callable is what makes callBatchTasks fail. Both failure paths therefore
      // end in the throw below rather than returning false.
      mOrmLitePlaylistDao.callBatchTasks(new Callable<Boolean>() {
        @Override
        public Boolean call() throws Exception {
          if (removeAllTracks(playlist)) {
            if (addAllTracksToToEndOfPlaylist(tracks, playlist)) {
              return true;
            }
            // Operation failed. Let's undo the transaction and throw exception to make sure batch call unrolls.
            playlist.setPlaylistTracks(tmp);
          }
          // Reached when either the removal or the re-add reported failure.
          throw new SQLException("Error replacing tracks");
        }
      });
    } catch (Exception e) {
      Log.w(sTag, "Error replacing tracks", e);
      return false;
    }
    Log.d(sTag, "Successfully replaced tracks");
    return true;
  }

  @Deprecated
  public boolean removeTrackFromPlaylist(long trackID, long playlistID) {
    boolean didDelete = false;

    // TODO XXX This is an un-elegant intermediate solution...
    Map<String, Object> args = new HashMap<String, Object>();
    args.put("track_id", trackID);
    args.put("playlist_id", playlistID);
    try {
      List<PlaylistTrack> ptList = mOrmLitePlaylistTrackDao.queryForFieldValuesArgs(args);
      if (!ptList.isEmpty()) {
        // Only the first matching link is deleted. Other copies of the track stay in the playlist.
        PlaylistTrack pt = ptList.get(0);
        if (mOrmLitePlaylistTrackDao.delete(pt) > 0) {
          // TODO XXX TXN NEEDED: Did nothing to the playlist. In memory playlist will be out of sync.
          didDelete = true;
        } else
          didDelete = false;
      } else
        didDelete = true; // TODO XXX HACK Like the DBs are 100% in sync with the playlist LOL
    } catch (SQLException e) {
      Log.e(sTag, e.getMessage(), e);
    }

    return didDelete;
  }

  public boolean removeAllCopiesOfTrack(long trackID, long playlistID) {
    boolean didDelete = false;

    // TODO XXX This is an un-elegant intermediate solution...
    Map<String, Object> args = new HashMap<String, Object>();
    args.put("track_id", trackID);
    args.put("playlist_id", playlistID);
    try {
      List<PlaylistTrack> ptList = mOrmLitePlaylistTrackDao.queryForFieldValuesArgs(args);
      if (!ptList.isEmpty()) {
        for (PlaylistTrack pTrack : ptList) {
          // Per-row delete counts are ignored. Success means only that no SQLException was thrown.
          mOrmLitePlaylistTrackDao.delete(pTrack);
        }
        didDelete = true;

      } else
        didDelete = true; // TODO XXX HACK Like the DBs are 100% in sync with the playlist LOL
    } catch (SQLException e) {
      Log.e(sTag, e.getMessage(), e);
    }

    return didDelete;
  }


  public boolean removeTrackAt(int position, Playlist playlist) {
    // The position must be a valid index into the link list, or get throws an uncaught
    // IndexOutOfBoundsException.
    final PlaylistTrack pt = playlist.getPlaylistTracks().get(position);
    boolean didDelete = false;

    try {
      if (mOrmLitePlaylistTrackDao.delete(pt) > 0) {
        didDelete = true;
      } else
        didDelete = false;

      if (didDelete) {
        // Commit memory changes after successful db commit.
        playlist.getTracks().remove(position);
        // Tracks and link rows are kept as parallel lists, so both are removed at the same index.
        playlist.getPlaylistTracks().remove(position);
      } else {
        Log.w(sTag, "Did not delete PlaylistTrack " + pt.getId());

        // Diagnostic only: reports whether the row is still present after a delete that affected
        // no rows.
        PlaylistTrack pt2 = mOrmLitePlaylistTrackDao.queryForId(pt.getId());
        if (pt2 != null) {
          Log.w(sTag, "But found PlaylistTrack in DB");
        }
      }
    } catch (SQLException e) {
      Log.e(sTag, e.getMessage(), e);
    }

    return (didDelete);
  }

  //----------------------------------------------------------------------------------------------
  // Delete
  //----------------------------------------------------------------------------------------------

  public boolean removeAllTracks(Playlist playlist) {
    boolean removedAll = false;
    // The in-memory lists are cleared only when the database removal reports success.
    if (removeAllTracks(playlist.getId())) {
      playlist.getTracks().clear();
      playlist.getPlaylistTracks().clear();
      removedAll = true;
    }
    return removedAll;
  }

  private boolean removeAllTracks(long playlistID) {
    boolean didDelete = false;

    try {
      // TODO XXX This is an un-elegant intermediate solution...
      List<PlaylistTrack> ptList = mOrmLitePlaylistTrackDao.queryForEq("playlist_id", playlistID);
      if (!ptList.isEmpty()) {
        for (PlaylistTrack pTrack : ptList) {
          mOrmLitePlaylistTrackDao.delete(pTrack);
        }
        didDelete = true;
      } else
        didDelete = true; // TODO XXX HACK Like the DBs are 100% in sync with the playlist
    } catch (SQLException e) {
      Log.e(sTag, e.getMessage(), e);
    }

    return didDelete;
  }

  public Playlist getPlaylist(Long id) {
    Playlist p = null;
    try {
      p = mOrmLitePlaylistDao.queryForId(safeLongToInt(id));
      if (p != null) {
        p.setmDao(this);
        // Warm up all the relations XXX HACK XXX
        p.getTracks();
      }
    } catch (SQLException e) {
      Log.e(sTag, e.getMessage(), e);
    }
    return p;
  }

  /**
   * Finds the playlist by name and initializes track relations.
   * It is Guaranteed to only return either one or null
   *
   * @param name the playlist name
   * @return playlist with specified name, null or playlist coresponding to first entry if name is not unique
   */
  public Playlist getPlaylistByName(String name) {
    Playlist p = null;

    Map<String, Object> args = new HashMap<String, Object>();
    args.put("name", name);
    try {
      List<Playlist> list = mOrmLitePlaylistDao.queryForFieldValuesArgs(args);
      // Not found yields null.
      if (list == null || list.size() == 0) {
        // not found
      } else {
        // With duplicate names, the first row returned wins.
        p = list.get(0);
        p.setmDao(this);
        p.getTracks();
      }
    } catch (SQLException e) {
      Log.e(sTag, e.getMessage(), e);
    }
    return p;
  }

  /**
   * Gets a list of all playlists.
   * NOTE: Playlists returned are in an uninitialized state
   * get*FromPlaylist (e.g. getTracks()) must be called to do so
   */

  public List<Playlist> fetchList() throws SQLException {

    List<Playlist> playlists = new ArrayList<Playlist>();

    // The list allocated above is replaced by the query result.
    playlists = mOrmLitePlaylistDao.queryForAll();

    // Attach Dao to all Playlist instances
    for (Playlist playlist : playlists) {
      if (playlist != null) {
        playlist.setmDao(this);
      }
    }
    return playlists;
  }

  /**
   * Fetches a playlist from the data store and prepares it to be used in the application by
   * injecting needed dependencies
   */

  public Playlist fetchPlaylist(long playlistId) throws SQLException {

    Playlist p;
    try {
      p = mOrmLitePlaylistDao.queryForId(safeLongToInt(playlistId));
      if (p != null) {
        p.setmDao(this);
        // Initialize relations
        p.getTracks();
      }
    } catch (SQLException e) {
      Log.e(sTag, e.getMessage(), e);
      // Logged, then rethrown, so callers see the failure.
      throw e;
    }
    return p;
  }

  /**
   * Fetches a track list and handles exceptions so that one can still make progress if
   * current app state is mostly intact
   */
  public List<Track> getTrackList(Playlist playlist) {
    List<Track> list;

    try {
      list = lookupTracksForPlaylist(playlist);
    } catch (SQLException e) {
      Log.e(sTag, e.getMessage(), e);
      // Return a valid - albeit empty - list
      list = new ArrayList<Track>();
    }

    return list;
  }

  public List<PlaylistTrack> getPlaylistTrackList(Playlist playlist) {
    List<PlaylistTrack> list;

    try {
      list = lookupPlaylistTracksForPlaylist(playlist);
    } catch (SQLException e) {
      Log.e(sTag, e.getMessage(), e);
      // Return a valid - albeit empty - list
      list = new ArrayList<PlaylistTrack>();
    }

    return list;
  }

  public boolean updatePlaylist(Playlist playlist) {
    boolean result = false;

    try {
      int rowsAffected = mOrmLitePlaylistDao.update(playlist);
      // An update that matches zero rows reports false.
      if (rowsAffected > 0) result = true;
    } catch (SQLException e) {
      Log.e(sTag, e.getMessage(), e);
    }

    return result;
  }

  public boolean deletePlaylist(long playlistId) {
    boolean result = false;

    try {

      // Only the playlist row is deleted here. Its PlaylistTrack rows are not touched by this
      // method.
      if (mOrmLitePlaylistDao.deleteById(safeLongToInt(playlistId)) > 0) {
        result = true;
      }

    } catch (SQLException e) {
      Log.e(sTag, e.getMessage(), e);
    }

    return result;
  }

  //----------------------------------------------------------------------------------------------
  // Helpers
  //----------------------------------------------------------------------------------------------

  private List<PlaylistTrack> lookupPlaylistTracksForPlaylist(Playlist playlist) throws SQLException {
    if (tracksForPlaylistQuery == null) {
      tracksForPlaylistQuery = makeTracksForPlaylistQuery();
    }
    // The prepared query is built once and shared by both lookups. Its only argument, the
    // playlist_id SelectArg, is overwritten here before every run.
    tracksForPlaylistQuery.setArgumentHolderValue(0, playlist);

    return mOrmLitePlaylistTrackDao.query(tracksForPlaylistQuery);
  }

  private List<Track> lookupTracksForPlaylist(Playlist playlist) throws SQLException {
    if (tracksForPlaylistQuery == null) {
      tracksForPlaylistQuery = makeTracksForPlaylistQuery();
    }
    tracksForPlaylistQuery.setArgumentHolderValue(0, playlist);

    List<PlaylistTrack> playlistTracks = mOrmLitePlaylistTrackDao.query(tracksForPlaylistQuery);


    List<Track> tracks = _getTracksForPlaylistTracks(playlistTracks);

    return tracks;
  }


  public List<Track> getTracksForPlaylistTracks(List<PlaylistTrack> playlistTracks) {
    List<Track> list;

    try {
      list = _getTracksForPlaylistTracks(playlistTracks);
    } catch (SQLException e) {
      Log.e(sTag, e.getMessage(), e);
      // Return a valid - albeit empty - list
      list = new ArrayList<Track>();
    }

    return list;
  }

  private List<Track> _getTracksForPlaylistTracks(List<PlaylistTrack> playlistTracks) throws SQLException {

    List<Track> tracks = new ArrayList<Track>(playlistTracks.size());

    for (PlaylistTrack playlistTrack : playlistTracks) {
      // refresh fills the referenced Track from its row in place. The returned tracks are the same
      // instances the links hold.
      mOrmLiteTrackDao.refresh(playlistTrack.getTrack());
      tracks.add(playlistTrack.getTrack());
    }


    return tracks;
  }

  private PreparedQuery<PlaylistTrack> makeTracksForPlaylistQuery() throws SQLException {
    QueryBuilder<PlaylistTrack, Long> playlistTrackQb = mOrmLitePlaylistTrackDao.queryBuilder();

    SelectArg playlistSelectArg = new SelectArg();

    playlistTrackQb.where().eq("playlist_id", playlistSelectArg);
    // Rows come back ascending on the column named "posistion", so list index follows stored slot
    // order.
    playlistTrackQb.orderBy("posistion", true);

    return playlistTrackQb.prepare();
  }
}
