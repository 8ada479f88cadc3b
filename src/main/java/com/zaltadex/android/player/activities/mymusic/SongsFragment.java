/*
 * Lists tracks, either those of one artist named by the artist_id extra in the host activity's
 * intent or every track sorted by title, with a menu for each track and a play-all action.
 * initList fills mItems and sets mIsArtist, and playSongs later reads that flag to choose what to
 * play. initAdapter binds mItems to a single IndexedSongsAdapter that is created once and reused.
 */
package com.zaltadex.android.player.activities.mymusic;

import android.app.Dialog;
import android.util.Log;

import com.zaltadex.android.contextmenu.ContextMenuItem;
import com.zaltadex.android.contextmenu.LWMContextMenu;
import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.player.adapters.IndexedSongsAdapter;
import com.zaltadex.android.player.contextmenu.PlayerMenuItemFactory;
import com.zaltadex.android.player.contextmenu.TrackContextMenuLauncher;
import com.zaltadex.cds.R;
import com.zaltadex.database.dto.Artist;
import com.zaltadex.database.dto.Track;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This class will contain a list of songs
 */
public class SongsFragment extends AbstractSongsFragment<IndexedSongsAdapter> implements TrackContextMenuLauncher {

  private static final String sTag = LogHelper.getLogTag(SongsFragment.class);

  /**
   * True only when the artist branch ran without a NullPointerException; it decides both what
   * initList lists and what playSongs plays.
   */
  private boolean mIsArtist;
  public final static int DIALOG_CONTEXT_MENU = 4000;

  /**
   * {@inheritDoc}
   */
  @Override
  protected int initList() {
    
    // Stores tab index 2 as the last tab, but only when the host is exactly MyMusicActivity.
    if( getActivity().getClass() == MyMusicActivity.class ) {
      mApplication.getLwmPlayer().storeValue("my_music_last_tab", 2);
    }
    
    // Cleared first so that repeated calls do not add the same tracks again.
    mItems.clear();
    mIsArtist = false;

    // A missing extra or an artist_id of 0 means no artist, since getLong returns 0 when the key
    // is absent.
    if (getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().getLong("artist_id") != 0) {
      try {
        long artistId = getActivity().getIntent().getExtras().getLong("artist_id");

        Artist followed = mApplication.getMusicDatabaseAdapter().getArtist(Long.valueOf(artistId));
        // An unknown artist leaves the list empty, yet mIsArtist still becomes true, so no
        // fallback to all tracks happens.
        if (followed != null) {
          mItems.addAll(followed.getTracks());
        }

        mIsArtist = true;
      } catch (NullPointerException e) {
        // mIsArtist stays false here, so the code below falls back to listing all tracks.
        Log.w(sTag, "Likely missing artist.", e);
      }
    }

    if (!mIsArtist) {
      mItems.addAll(mApplication.getMusicDatabaseAdapter().getTracks(null, "title"));
      // Re-sorts the title-ordered result so that case is ignored.
      Collections.sort(mItems, new TrackComparator());
    }

    return mItems.size();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void initAdapter() {
    if (null == mAdapter) {
      mAdapter = new IndexedSongsAdapter(this, getLwmApplication(), R.layout.player_song_list_item, R.id.list_item_text1, mItems, false, false);
    }

    getListView().setAdapter(mAdapter);

    getListView().setItemsCanFocus(true);

    // only add fast scroll if there are greater than 20 items.
    if (mItems.size() > 20) {
      getListView().setFastScrollEnabled(true);
    }

    ((IndexedSongsAdapter) mAdapter).setItems(mItems);
    mAdapter.notifyDataSetChanged();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void showContextMenu(Track track, int trackPosition) {
    LWMContextMenu trackContextMenu = new LWMContextMenu( getActivity(), R.layout.context_menu,track.getTitle());
    ArrayList<ContextMenuItem> menuItems = createMenuItemsList(track);

    trackContextMenu.addItems(menuItems);

    Dialog dialog = (Dialog) trackContextMenu.createMenu();

    dialog.show();
  }

  private ArrayList<ContextMenuItem> createMenuItemsList(Track track) {
    final ArrayList<ContextMenuItem> menuItems = new ArrayList<ContextMenuItem>();
    PlayerMenuItemFactory menuFactory = new PlayerMenuItemFactory( getActivity() );
    
    menuItems.add( menuFactory.listAddToPlaylist(track, mApplication, getLayout().intValue()) );
    menuItems.add( menuFactory.addToPlayqueue(track, mApplication) );
    menuItems.add( menuFactory.shareTrackFacebook(track, mApplication) );

    // Any source other than ANDROID also gets artist, album and store items; parseLong throws
    // NumberFormatException if the artist id is not numeric.
    if (!track.getSource().equals("ANDROID")) {
      menuItems.add( menuFactory.seeMoreOfThisArtist( Long.parseLong(track.getPrimaryArtistId()), track.getPrimaryArtistName(), mApplication ) );
      menuItems.add( menuFactory.viewAlbum(track.getAlbumId(), mApplication) );
      menuItems.add( menuFactory.showAlbumInStore(track.getAlbumId(), mApplication) );
    }

    menuItems.add( menuFactory.deleteTrack(track, mApplication, getPlayerServiceMediator(), mAdapter));
    
    return menuItems;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void playSongs( ) {
    // In the all-tracks case, tracks are fetched again in the database's title order, not the
    // case-insensitive order shown. In artist mode, the list as shown is played.
    List<Track> mediaSet ;
    if( !mIsArtist ){
      mediaSet = mApplication.getMusicDatabaseAdapter().getTracks(null, "title");
    } else {
      mediaSet = mItems;
    }
    
    getPlayerServiceMediator().playSongs( mediaSet );
  }

  /**
   * This class compares tracks making sure they are sorted by their title.
   */
  private class TrackComparator implements Comparator<Track> {

    @Override
    public int compare(Track lhs, Track rhs) {
      // Compares uppercased titles so that case is ignored; a null title throws
      // NullPointerException.
      return lhs.getTitle().toUpperCase().compareTo(rhs.getTitle().toUpperCase());
    }
  }
}
