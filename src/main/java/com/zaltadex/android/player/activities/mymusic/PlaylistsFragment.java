/*
 * Shows the player's playlists as a list and lets the user create a playlist from a dialog or open
 * a menu for one playlist. initList copies the player's playlists into mItems and sorts them, and
 * initAdapter binds that list to a single reused adapter. The create dialog adds the new playlist
 * to the player's own collection, appends it to mItems, re-sorts and refreshes the adapter.
 * mTextPlaylistName is shared by the dialog and onPause: it holds the dialog's text field only
 * while the dialog is open, so onPause hides the keyboard only in that case.
 */
package com.zaltadex.android.player.activities.mymusic;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaltadex.android.contextmenu.ContextMenuItem;
import com.zaltadex.android.contextmenu.LWMContextMenu;
import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.player.activities.AbstractListFragment;
import com.zaltadex.android.player.adapters.PlaylistsAdapter;
import com.zaltadex.android.player.contextmenu.PlayerMenuItemFactory;
import com.zaltadex.android.player.models.PlayerPlaylist;
import com.zaltadex.cds.R;
import com.zaltadex.database.dto.Playlist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This class holds a list of playlists.
 */
public class PlaylistsFragment extends AbstractListFragment {

  private static final String sTag = LogHelper.getLogTag(PlaylistsFragment.class);

  private final static int CREATE_PLAYLIST_DIALOG = 2000;

  private final static int CREATE_CONTEXT_MENU_DIALOG = 2001;

  /**
   * Text field of the open create dialog, set in the dialog's onStart and set back to null when a
   * playlist is created or the dialog is cancelled.
   */
  private EditText mTextPlaylistName;

  /**
   * Sorted copy of the player's playlists that the adapter shows; initList replaces it and the
   * create dialog appends to it.
   */
  private List<PlayerPlaylist> mItems = new ArrayList<PlayerPlaylist>();

  private static final String BUNDLE_PLAYLIST_ID = "playlist_id";

  private TextView mTextCreate;
  private Button bBtnCreate;

  private PlaylistsAdapter mAdapter;

  /**
   * {@inheritDoc}
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d(sTag, "onCreate");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onPause() {
    super.onPause();
    Log.d(sTag, "onPause()");

    // close the soft input
    if (mTextPlaylistName != null) {
      Log.d(sTag, "hiding soft input");
      // Runs only while the create dialog's field is set, so a keyboard left open by the dialog is
      // closed when the fragment leaves the screen.
      InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(mTextPlaylistName.getWindowToken(), 0);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Integer getLayout() {
    return R.layout.player_playlists_page;
  }

  @Override
  public void init() {
  }

  @Override
  protected void setUpViews(View rootView) {
    super.setUpViews(rootView);

    // The text label and the button both open the same create dialog.
    mTextCreate = (TextView) rootView.findViewById(R.id.playlists_text_create);
    bBtnCreate = (Button) rootView.findViewById(R.id.playlists_btn_add);

    mTextCreate.setOnClickListener(new View.OnClickListener() {

      @SuppressWarnings("deprecation")
      @Override
      public void onClick(View v) {
        showCreatePlaylistDialog();
      }
    });

    bBtnCreate.setOnClickListener(new View.OnClickListener() {

      @SuppressWarnings("deprecation")
      @Override
      public void onClick(View v) {
        showCreatePlaylistDialog();
      }
    });
  }

  public void showCreatePlaylistDialog() {
    final InputMethodManager inputMethodManager = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    // The views are looked up in onStart, not at construction, because the content view is only
    // set later by setContentView; onStart runs again each time the dialog is shown.
    final Dialog dialog = new Dialog(this.getActivity()) {
      @Override
      protected void onStart() {
        super.onStart();

        final ImageButton btnPlaylistCreate = (ImageButton) findViewById(R.id.playlist_btn_create);
        mTextPlaylistName = (EditText) findViewById(R.id.playlist_text_name);

        final Dialog dialogRef = this;

        btnPlaylistCreate.setOnClickListener(new View.OnClickListener() {
          public void onClick(View view) {
            if (mTextPlaylistName != null) {
              // A null or empty name creates nothing and shows the dialog's error text instead,
              // leaving the dialog open.
              if (mTextPlaylistName.getText() != null && !mTextPlaylistName.getText().toString().equals("")) {
                // The playlist is first added to the player's collection, and the next line takes
                // that collection's last element, so it relies on add appending at the end.
                mApplication.getLwmPlayer().getPlayerPlaylists().add(new PlayerPlaylist(mApplication.getMusicDatabaseAdapter(), mTextPlaylistName.getText().toString()));
                mItems.add(mApplication.getLwmPlayer().getPlayerPlaylists().get(mApplication.getLwmPlayer().getPlayerPlaylists().size() - 1));

                // only add fast scroll if there are greater than 20 items.
                if (mItems.size() > 20) {
                  // Fast scroll is only switched on here, never off; it turns on when the 21st
                  // item is added.
                  getListView().setFastScrollEnabled(true);
                }

                // re sort the list
                sortPlaylists();

                mAdapter.setItems(mItems);
                mAdapter.notifyDataSetChanged();

                Log.d(sTag, "hiding soft input");
                inputMethodManager.hideSoftInputFromWindow(mTextPlaylistName.getWindowToken(), 0);
                // Cleared so that a later onPause or cancel does not use the field of a dialog
                // that has been dismissed.
                mTextPlaylistName = null;
                dialogRef.dismiss();
              } else {
                final TextView textViewError = (TextView) dialogRef.findViewById(R.id.playlist_text_error);
                textViewError.setVisibility(View.VISIBLE);
              }
            }
          }
        });

        setEditTextFocus(mTextPlaylistName, true);
      }

    };

    dialog.setContentView(R.layout.player_create_playlist_dialog);
    dialog.setTitle(R.string.playlists_create_playlist);
    dialog.setCancelable(true);
    // Asks the window to show the keyboard together with the dialog, so the name can be typed at
    // once.
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      public void onCancel(DialogInterface dialog) {
        Log.d(sTag, "hiding soft input");
        // Cancelling by back key or outside touch closes the keyboard the dialog opened and clears
        // the shared field.
        inputMethodManager.hideSoftInputFromWindow(mTextPlaylistName.getWindowToken(), 0);
        mTextPlaylistName = null;
      }
    });
    dialog.show();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected int initList() {
    
    // Stores tab index 3 as the last tab only when the host is exactly MyMusicActivity; a subclass
    // of it does not match.
    if( getActivity().getClass() == MyMusicActivity.class ) {
      mApplication.getLwmPlayer().storeValue("my_music_last_tab", 3);
    }
    
    Log.d(sTag, "initList");
    // Sorting a new list leaves the player's own playlist order unchanged.
    mItems =  new ArrayList<PlayerPlaylist>( mApplication.getLwmPlayer().getPlayerPlaylists() );
    sortPlaylists();
    
    return mItems.size();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void initAdapter() {
    // The adapter is built once; later calls reuse it and only hand it the current mItems.
    if (null == mAdapter) {
      mAdapter = new PlaylistsAdapter( this, mApplication.getLwmPlayer(), R.layout.player_playlist_list_item, R.id.list_item_text1, mItems );
    }
    
    getListView().setAdapter(mAdapter);
      
    getListView().setItemsCanFocus(true);
    
    // only add fast scroll if there are greater than 20 items.
    if (mItems.size() > 20) {
      getListView().setFastScrollEnabled(true);
    }
    
    mAdapter.setItems(mItems);
    mAdapter.notifyDataSetChanged();
  }

  // Keeps the first two playlists (queue and recent) in place and sorts the rest by name.
  private void sortPlaylists(){
    // Needs at least two items, or remove(0) throws IndexOutOfBoundsException. Example: [queue,
    // recent, rock, Jazz] becomes [queue, recent, Jazz, rock], because JAZZ sorts before ROCK once
    // both are uppercased.
    PlayerPlaylist queue = mItems.remove(0);
    PlayerPlaylist recent = mItems.remove(0);
    
    Collections.sort(mItems, new PlaylistComparator());

    mItems.add( 0, queue );
    mItems.add( 1, recent );
    
  }
  
  /**
   * With true, makes the field focusable, focuses it and forces the keyboard; a null field only
   * logs a warning.
   */
  private void setEditTextFocus(EditText editText, boolean isFocused) {
    if(editText != null) {
      editText.setCursorVisible(isFocused);
      editText.setFocusable(isFocused);
      editText.setFocusableInTouchMode(isFocused);
      if (isFocused) {
        Log.w(sTag, "calling soft input.");
        editText.requestFocusFromTouch();
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is requested for mTextPlaylistName, which is the field passed in by the
        // dialog's onStart.
        imm.showSoftInput(mTextPlaylistName, InputMethodManager.SHOW_FORCED);
      }
    } else {
      Log.w(sTag, "editText was null.");
    }
  }
  
  @TargetApi(8)
  public void showContextMenu( Playlist playlist ) {
    // The menu is titled with the playlist's name and shown as a dialog.
    LWMContextMenu trackContextMenu = new LWMContextMenu( getActivity(), R.layout.context_menu, playlist.getName());
    ArrayList<ContextMenuItem> menuItems = createMenuItemsList( playlist );
    
    trackContextMenu.addItems(menuItems);

    Dialog dialog = (Dialog) trackContextMenu.createMenu();
    
    dialog.show();
  }
  
  
  /**
   * Builds three items in order: play, rename and delete. Rename and delete get the adapter so
   * they can update the shown list.
   */
  private ArrayList<ContextMenuItem> createMenuItemsList( Playlist playlist) {
    final ArrayList<ContextMenuItem> menuItems = new ArrayList<ContextMenuItem>();
    PlayerMenuItemFactory menuFactory = new PlayerMenuItemFactory( getActivity() );
    menuItems.add(menuFactory.buildPlayPlaylist(playlist, mApplication, getPlayerServiceMediator()) );
    menuItems.add(menuFactory.buildRenamePlaylist(playlist, mApplication, mAdapter) );
    menuItems.add(menuFactory.buildDeletePlaylist(playlist, mApplication, mAdapter) );
    return menuItems;
  }
  
  public void showContextMenu(Bundle bundle) {
  }

  /**
   * This class will sort the list of playlists.
   */
  private class PlaylistComparator implements Comparator<PlayerPlaylist> {

    @Override
    public int compare(PlayerPlaylist lhs, PlayerPlaylist rhs) {
      // Case is ignored by comparing uppercased names; a null name throws NullPointerException.
      return lhs.getName().toUpperCase().compareTo(rhs.getName().toUpperCase());
    }

  }
}
