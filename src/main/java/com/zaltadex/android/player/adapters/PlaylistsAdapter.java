/*
 * Binds the user's playlists to rows, reusing views through a holder stored in each view's tag.
 * Each row shows the playlist name and song count, and its play button is enabled when at least
 * one song can be played. Tapping the button plays the playlist and opens the player, or shows a
 * toast if the playlist is empty. Tapping the row opens the playlist's songs, and a long press
 * shows a context menu only when the fragment is a PlaylistsFragment. There is no section
 * indexing.
 */
package com.zaltadex.android.player.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltadex.android.player.LwmPlayer;
import com.zaltadex.android.player.activities.AbstractListFragment;
import com.zaltadex.android.player.activities.mymusic.PlaylistSongsActivity;
import com.zaltadex.android.player.activities.mymusic.PlaylistsFragment;
import com.zaltadex.android.player.helpers.ContentUtility;
import com.zaltadex.android.player.models.PlayerPlaylist;
import com.zaltadex.cds.R;
import com.zaltadex.database.dto.Track;

import java.util.List;

public class PlaylistsAdapter extends ArrayAdapter<PlayerPlaylist> {
	
	private final LwmPlayer mLwmPlayer;
	private final int mResourceId;
	private List<PlayerPlaylist> mItems;
	private final AbstractListFragment mContext;
	private final LayoutInflater mInflater;
	/**
	 * Set to true at the first DRM check that succeeds and then reused for later rows; it is never
	 * cleared.
	 */
	private boolean mCanPlayDrmContent;
	
	public PlaylistsAdapter(AbstractListFragment context, LwmPlayer player,
			int resource, int textViewResourceId, List<PlayerPlaylist> objects) {
		super(context.getActivity(), resource, textViewResourceId, objects);
		
		mContext = context;
		mLwmPlayer = player;
		mResourceId = resource;
		mItems = objects;
		mInflater = 
			LayoutInflater.from(context.getActivity().getApplicationContext());
		mCanPlayDrmContent = false;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, 
			ViewGroup parent) {		
		PlaylistsHolder tagHolder;
		
		// Only new rows are inflated and have their children looked up; recycled rows reuse the
		// holder from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(mResourceId, parent, false);
			
			tagHolder = new PlaylistsHolder();
			
			tagHolder.mButton = 
				(Button) convertView.findViewById(R.id.list_item_btn_play);
			tagHolder.mTextView1 = 
				(TextView) convertView.findViewById(R.id.list_item_text1);
			tagHolder.mTextView2 = 
				(TextView) convertView.findViewById(R.id.list_item_text2);
			
			convertView.setTag(tagHolder);
		} else {
			tagHolder = (PlaylistsHolder) convertView.getTag();
		}
		
		final PlayerPlaylist playlist = mItems.get(position);
		tagHolder.mTextView1.setText(playlist.getName());
		// Song count, e.g. 5 songs gives "5 <songs>". Cleared when the song list is null.
		if (playlist.getSongs() != null) {
			tagHolder.mTextView2.
				setText(playlist.getSongs().size() + " " + 
						mContext.getString(R.string.my_music_songs));
		} else {
			tagHolder.mTextView2.setText("");
		}
		
		// Reset to disabled because the row may be recycled. The button is enabled at the first
		// song that is not DRM or whose DRM can be played; a null or empty song list leaves it
		// disabled.
		tagHolder.mButton.setBackgroundResource(R.drawable.player_play_disabled);
		if (playlist.getSongs() != null) {
			for (Track track : playlist.getSongs()) {
				if (!ContentUtility.isDrmContent(mLwmPlayer, track)) {
					tagHolder.mButton.setBackgroundResource(R.drawable.player_play);
					break;
				} else if (mCanPlayDrmContent ||
						ContentUtility.canPlayDrmContent(mLwmPlayer)) {
					tagHolder.mButton.setBackgroundResource(R.drawable.player_play);
					mCanPlayDrmContent = true;
					break;
				}
			}
		}
		
		tagHolder.mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A null or empty song list shows a toast instead of starting playback.
				if (playlist.getSongs() != null && 
						!playlist.getSongs().isEmpty()) {
					mContext.getPlayerServiceMediator().
						playPlaylist(playlist.getPlaylist());
					mLwmPlayer.startPlayerActivity();
				} else {
					Toast.makeText(mContext.getActivity(), 
							R.string.playlists_empty, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext.getActivity(), 
						PlaylistSongsActivity.class);
				intent.putExtra("playlist_id", playlist.getId());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
			}
		});
		
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Any other fragment type returns false, so the long press is not consumed and the
				// view's default handling applies.
				if (mContext instanceof PlaylistsFragment) {
					((PlaylistsFragment) mContext).showContextMenu(playlist.getPlaylist());
					return true;
				} else {
					return false;
				}
			}
		});
		
		return convertView;
	}
	
	private class PlaylistsHolder {
		public Button mButton;
		public TextView mTextView1;
		public TextView mTextView2;
	}
	
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public PlayerPlaylist getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, not the playlist id.
		return position;
	}
	
	/**
	 * Replaces the displayed list without sending a change notification.
	 */
	public void setItems(List<PlayerPlaylist> items) {
		mItems = items;
	}
	
	/**
	 * Has the fragment rebuild its list through setUpList.
	 */
	public void resetList() {
		mContext.setUpList();
	}
}
