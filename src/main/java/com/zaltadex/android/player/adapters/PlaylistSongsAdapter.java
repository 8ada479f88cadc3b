/*
 * Shows the songs of one playlist. In edit mode each row shows a drag handle and a delete icon,
 * and the main button removes the track at that position from the playlist. Outside edit mode,
 * setup and button clicks fall back to the songs adapter's behaviour. Whether new row views are
 * needed depends on a "playlist_drag" flag stored on the player.
 */
package com.zaltadex.android.player.adapters;

import android.view.View;
import android.widget.ImageView;

import com.zaltadex.android.player.activities.AbstractListFragment;
import com.zaltadex.android.player.contextmenu.commands.RemoveTrackFromPlaylistCommand;
import com.zaltadex.android.player.models.PlayerPlaylist;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.database.dto.Track;

public class PlaylistSongsAdapter extends SongsAdapter {

	PlayerPlaylist mPlaylist;
	
	private boolean mEditMode = false;
	
	public PlaylistSongsAdapter(AbstractListFragment context, 
			LwmMusicStoreApp app, int resource, int textViewResourceId,
			PlayerPlaylist playlist) {
		// The false and true arguments mark the rows as not in an album but in a playlist.
		super(context, app, resource, textViewResourceId, playlist.getSongs(), 
				false, true);
		
		mPlaylist = playlist;
	}
	
	@Override
	protected boolean doesNeedNewView() {
		// True only when the stored value is present and is Boolean true; the null check prevents
		// unboxing a missing value.
		return mApplication.getLwmPlayer().getStoredValue("playlist_drag") != null &&
				(Boolean) mApplication.getLwmPlayer().getStoredValue("playlist_drag");
	}
	
	@Override
	protected void onMainButtonClick(int position, Track track, View view) {
		if (mEditMode) {
			// The row position is passed so that the command removes that entry from mPlaylist and
			// can refresh this adapter.
			new RemoveTrackFromPlaylistCommand(position, mPlaylist, 
					mApplication, getPlayerServiceMediator(), this).run();
		} else {
			super.onMainButtonClick(position, track, view);
		}
	}
	
	@Override
	protected boolean doExtraSetup(View convertView, SongsHolder tagHolder,
			Track track, int position) {
		if (mEditMode) {
			tagHolder.mImageDrag = 
				(ImageView) convertView.findViewById(R.id.list_item_img_drag);
			
			tagHolder.mImageDrag.setVisibility(View.VISIBLE);
			tagHolder.mButton.setBackgroundResource(R.drawable.context_menu_icons_delete);
		} else {
			return super.doExtraSetup(convertView, tagHolder, track, position);
		}
		
		return false;
	}
	
	/**
	 * Only sets the flag; rows change the next time they are bound.
	 */
	public void setEditMode(boolean editMode) {
		mEditMode = editMode;
	}
}
