package com.zaltadex.cds.activities.ringtones;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.zaltadex.android.contextmenu.ContextMenuItem;
import com.zaltadex.android.contextmenu.LWMContextMenu;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.commands.AbstractCommand;
import com.zaltadex.cds.commands.ringtone.DeleteRingtoneArtistCommand;
import com.zaltadex.cds.fragments.AbstractFragment;
import com.zaltadex.database.dto.Artist;

import java.util.ArrayList;

/**
 * Lists artists that have ringtones. A long press on a row opens a menu for deleting that artist.
 */
public class RingtonesArtistListFragment extends AbstractFragment
{

	private ListView mRingtonesArtistListView;

	private ArtistsAdapter mArtistsAdapter;

	@Override
	protected void setUpViews(View rootView)
	{
		super.setUpViews(rootView);

		mRingtonesArtistListView = (ListView)rootView.findViewById(R.id.ringtoneList);

		// Starts empty because onResume loads the artists.
		mArtistsAdapter = new ArtistsAdapter(new ArrayList<Artist>(0), this);

		mRingtonesArtistListView.setAdapter(mArtistsAdapter);

	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Runs on every resume so that artists added or removed elsewhere show up.
		mArtistsAdapter.setArtists(getLwmApplication().getMusicDatabaseAdapter().getArtistDAO().getArtistsWithRingtones(true));

	}

	@Override
	protected Integer getLayout()
	{
		return R.layout.ringtone_tone_list;
	}

	/**
	 * Show the context menu for the given artist.
	 * 
	 * @param artist
	 *            The artist the menu acts on.
	 */
	public void showContextMenu(final Artist artist)
	{
		// Build the action menu
		LWMContextMenu contextMenu = new LWMContextMenu(getActivity(), R.layout.context_menu, artist.getName());
		// Adds menu items.

		ArrayList<ContextMenuItem> menuItems = createMenuItemsList(artist);

		contextMenu.addItems(menuItems);

		// Create the actual menu and display it.
		Dialog menu = contextMenu.createMenu();
		menu.show();

	}

	/**
	 * Create the menu items for the given artist.
	 * 
	 * @param artist
	 *            The artist the menu acts on.
	 * @return The menu items.
	 */
	private ArrayList<ContextMenuItem> createMenuItemsList(final Artist artist)
	{
		// Create the menu items list.
		ArrayList<ContextMenuItem> menuItems = new ArrayList<ContextMenuItem>();

		// The menu holds only the delete item.
		ContextMenuItem deleteArtist = new ContextMenuItem(getResources(),
				R.string.cm_player_delete_artist,
				R.drawable.context_menu_icons_delete,
				new DeleteRingtoneArtistCommand((artist),
						(AbstractActivity)getActivity(),
						new AbstractCommand.CancellableCommandCompletionListener()
						{

							@Override
							public void onComplete()
							{
								// Drops only the deleted artist from the adapter's list instead of
								// fetching all artists again.
								mArtistsAdapter.removeArtist(artist);
								mArtistsAdapter.notifyDataSetChanged();

							}

							@Override
							public void onError(Exception ex)
							{
								ex.printStackTrace();
							}

							@Override
							public void onCancelled()
							{
							// Do nothing			
							
							}
						}));

		menuItems.add(deleteArtist);

		return menuItems;

	}
}
