/*
 * Binds a list of tracks to reusable list rows, each showing artwork, a title, the artist and a
 * play button. In album mode the title is prefixed with the track's position. An inner listener is
 * registered with the fragment's player service mediator when the adapter is built. It records the
 * current track and play state, and each player event it handles refreshes the list so that row
 * buttons can switch between the play, pause and disabled images. Tapping a button pauses playback
 * if the player is playing; otherwise it queues the whole list from that row and opens the player
 * screen. Subclasses can extend row setup through doExtraSetup and force fresh rows through
 * doesNeedNewView.
 */
package com.zaltadex.android.player.adapters;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.player.activities.AbstractListFragment;
import com.zaltadex.android.player.activities.PlayerActivity;
import com.zaltadex.android.player.contextmenu.TrackContextMenuLauncher;
import com.zaltadex.android.player.helpers.ContentUtility;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.utils.ImageDownloader;
import com.zaltadex.database.dto.Track;
import com.zaltadex.player.PlayerServiceMediator;
import com.zaltadex.player.PlayerServiceMediator.PlayerState;
import com.zaltadex.player.support.NoOpPlayerServiceListener;

import java.util.List;

public class SongsAdapter extends ArrayAdapter<Track>
{
	private static final String sTag = LogHelper.getLogTag(SongsAdapter.class);
	
	private final MyPlayerServiceListener mPlayerServiceListener;

	/**
	 * Mirrors the player's current track and state for getView and onMainButtonClick. Both fields
	 * stay null until onRegistered or a matching event sets them.
	 */
	private class MyPlayerServiceListener extends NoOpPlayerServiceListener
	{
		private Track mCurrentTrack;

		private PlayerState mPlayerState;

		public Track getCurrentTrack()
		{
			return mCurrentTrack;
		}

		public PlayerState getPlayerState()
		{
			return mPlayerState;
		}

		@Override
		public void onRegistered(Track currentTrack, int positionInTrack, boolean shuffleState, boolean repeateState, PlayerState playerState)
		{
			if (currentTrack != null)
			{
				Log.d(sTag, String.format("Track: %d, %s with state %s.", currentTrack.getId(), currentTrack.getTitle(), playerState.name()));
			}
			else
			{
				Log.d(sTag, String.format("Track: none with state %s.", playerState.name()));
			}

			mCurrentTrack = currentTrack;
			mPlayerState = playerState;
			// notifyDataSetChanged makes the list rebind its visible rows, so their buttons
			// reflect the new track and state.
			notifyDataSetChanged();
		}

		@Override
		public void onMusicPlay()
		{
			Log.d(sTag, "Playing");
			mPlayerState = PlayerState.PLAYING;
			notifyDataSetChanged();
		}

		@Override
		public void onNewTrack(Track song)
		{
			Log.d(sTag, String.format("New track: %d, %s.", song.getId(), song.getTitle()));
			// Only the track changes here; the previous play state is kept until a play, pause or
			// stop event arrives.
			mCurrentTrack = song;
			notifyDataSetChanged();
		}
		
		@Override
		public void onMusicPause()
		{
			Log.d(sTag, "Paused");
			mPlayerState = PlayerState.PAUSED;
			notifyDataSetChanged();
		}

		@Override
		public void onMusicStop()
		{
			Log.d(sTag, "Stopped");
			mPlayerState = PlayerState.STOPPED;
			notifyDataSetChanged();
		}
	}

	protected class SongsHolder extends AbstractDragHolder
	{
		public ImageView mImageView;
		public View mTextContainer;
		public TextView mTextView1;
		public TextView mTextView2;
		public TextView mButton;

		public SongsHolder()
		{
		}
	}
	
	protected final AbstractListFragment mContext;
	protected final LwmMusicStoreApp mApplication;
	protected final LayoutInflater mInflater;
	protected List<Track> mItems;
	protected final int mResourceId;

	private final boolean mInAlbum;
	private final boolean mInPlaylist;
	/**
	 * Starts false and becomes true once any playable row holds DRM content. After that,
	 * setButtonBackgroundImage skips the playability check for every later row.
	 */
	private boolean mCanPlayDrmContent;

	public SongsAdapter(AbstractListFragment context, LwmMusicStoreApp application, int resource, int textViewResourceId,	List<Track> objects,
		boolean inAlbum, boolean inPlaylist)
	{
		// The list is also kept in mItems, which getCount, getItem and getView read instead of the
		// base adapter's copy; setItems replaces only mItems.
		super(context.getActivity(), resource, textViewResourceId, objects);
		mPlayerServiceListener = new MyPlayerServiceListener();

		mContext = context;
		mApplication = application;
		mResourceId = resource;
		mItems = objects;
		mInAlbum = inAlbum;
		mInPlaylist = inPlaylist;

		mInflater = LayoutInflater.from(context.getActivity().getApplicationContext());
		mCanPlayDrmContent = false;

		// Registration ties the inner listener to the fragment's mediator, so player events
		// refresh this adapter.
		mContext.getPlayerServiceMediator().registerListener(mPlayerServiceListener);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		SongsHolder tagHolder;

		// A recycled row is reused with its stored holder, unless a subclass asks for a fresh
		// inflation through doesNeedNewView.
		if ((convertView == null) || doesNeedNewView())
		{
			convertView = mInflater.inflate(mResourceId, parent, false);
			
			tagHolder = new SongsHolder();
			tagHolder.mImageView = (ImageView)convertView.findViewById(R.id.list_item_image);
			tagHolder.mTextContainer = convertView.findViewById(R.id.list_item_text_container);
			tagHolder.mTextView1 = (TextView)convertView.findViewById(R.id.list_item_text1);
			tagHolder.mTextView2 = (TextView)convertView.findViewById(R.id.list_item_text2);
			tagHolder.mButton = (Button)convertView.findViewById(R.id.list_item_btn_play);
			
			convertView.setTag(tagHolder);
		}
		else
		{
			tagHolder = (SongsHolder)convertView.getTag();
		}

		if (!mItems.isEmpty())
		{
			// When the position is at or past the list size, the row is returned as inflated or
			// recycled, without binding any track.
			if (position < mItems.size())
			{
				final Track song = mItems.get(position);
				
				mApplication.getImageDownloader().download(song.getImageURL(), tagHolder.mImageView, mContext.getResources()
					.getDrawable(R.drawable.player_art_default), ImageDownloader.CachingType.PERMANENT);
	
				String title = song.getTitle();
				if (mInAlbum)
				{
					// For example, a track at position 3 titled Intro reads "3. Intro" in an
					// album.
					title = song.getPosition() + ". " + title;
				}
	
				tagHolder.mTextView1.setText(title);
				tagHolder.mTextView2.setText(song.getPrimaryArtistName());
	
				// A new listener is set on each bind, so a recycled button acts on this row's
				// position and track.
				tagHolder.mButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						onMainButtonClick(position, song, v);
					}
				});
	
				// When the subclass returns false, the long-click listeners, button image and drag
				// handle are left as the recycled row had them.
				if (doExtraSetup(convertView, tagHolder, song, position))
				{
					LongClickListener longClickListener = new LongClickListener(song, position);
					tagHolder.mImageView.setOnLongClickListener(longClickListener);
					tagHolder.mTextContainer.setOnLongClickListener(longClickListener);
	
					setButtonBackgroundImage(tagHolder.mButton, song);
					
					if (tagHolder.mImageDrag != null)
					{
						tagHolder.mImageDrag.setVisibility(View.GONE);
					}
				}
			}
		}
		return convertView;
	}
	
	/**
	 * A command run on a track at a given position in the list.
	 */
	public interface SongsCommand
	{
		public void execute(Track song, int position);
	}

    public class LongClickListener implements View.OnLongClickListener
    {
    	private final Track mTrack;
    	private final int mPosition;
    	
    	public LongClickListener(Track track, int position)
		{
			mTrack = track;
			mPosition = position;
		}
    	
		/**
		 * Opens the context menu for this row's track and position. The fragment must implement
		 * TrackContextMenuLauncher or the cast fails. Returning true consumes the long click.
		 */
		@Override
		public boolean onLongClick(View v)
		{
			((TrackContextMenuLauncher)mContext).showContextMenu(mTrack, mPosition);
			return true;
		}
    	
    }
    
    /**
	 * Gives subclasses a chance to do their own setup of a row. Return true if the set up of the
	 * standard elements (long click listeners, button image and drag handle) still needs to happen;
	 * return false if it shouldn't happen.
	 * 
	 * @param extraConvertView The row's view.
	 * @param extraHolder The row's view holder.
	 * @param placeInList The track's position in the list.
	 * @return True if the set up of the standard elements still need to happen, and false is they shouldn't.
	 */
	protected boolean doExtraSetup(View extraConvertView, SongsHolder extraHolder, Track track, int placeInList)
	{
		return true;
	}
	
	protected PlayerServiceMediator getPlayerServiceMediator()
	{
		return mContext.getPlayerServiceMediator();
	}
	
	protected boolean doesNeedNewView()
	{
		return false;
	}

	protected void setButtonBackgroundImage(final TextView button, final Track song)
	{
		// A row gets the disabled image when its track can't be played, unless an earlier row
		// already found playable DRM content.
		if (!mCanPlayDrmContent && !ContentUtility.canPlayContent(mApplication.getLwmPlayer(), song))
		{
			button.setBackgroundResource(R.drawable.player_play_disabled);
		}
		else
		{
			if(ContentUtility.isDrmContent(mApplication.getLwmPlayer(), song))
			{
				mCanPlayDrmContent = true;
			}

			// Cache current track
			Track currentTrack = mPlayerServiceListener.getCurrentTrack();
			PlayerState currentState = mPlayerServiceListener.getPlayerState();
			
			if (currentTrack != null)
			{
				Log.d(sTag, String.format("In playlist? %s. Track in list: %d, %s. Track in player: %d, %s with state %s.", 
					mInPlaylist, song.getId(), song.getTitle(), currentTrack.getId(), currentTrack.getTitle(), currentState));
			}
			else
			{
				Log.d(sTag, String.format("In playlist? %s. Track in list: %d, %s. Track in player: none with state %s.", 
					mInPlaylist, song.getId(), song.getTitle(), currentState));			
			}
			
			// Pause is shown only in playlist mode, and only for the row whose id equals the
			// player's current track while it plays. A playing track listed outside a playlist
			// still shows play.
			if(mInPlaylist && currentTrack != null && song.getId().equals(currentTrack.getId()) && 
			   (currentState == PlayerState.PLAYING))
			{
				Log.d(sTag, "Setting image to pause");
				button.setBackgroundResource(R.drawable.player_pause);
			}
			else
			{
				Log.d(sTag, "Setting image to play");
				button.setBackgroundResource(R.drawable.player_play);
			}
		}
	}

	@Override
	public int getCount()
	{
		return mItems.size();
	}

	@Override
	public Track getItem(int position)
	{
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Row ids are plain positions, so they change whenever the list is reordered.
		return position;
	}
	
	public void setItems(List<Track> items)
	{
		// Only the reference is replaced; no refresh is triggered here.
		mItems = items;
	}

	public void resetList()
	{
		mContext.setUpList();
	}

	protected void onMainButtonClick(int position, Track track, View button)
	{
		// The PLAYING check is on the player as a whole, so tapping any row's button while
		// something plays pauses playback rather than switching tracks.
		if (mPlayerServiceListener.getPlayerState() == PlayerState.PLAYING)
		{
			getPlayerServiceMediator().pause();
		}
		else
		{
			// Queues the full list starting at the tapped position, then opens the player screen
			// in a new task.
			getPlayerServiceMediator().playSongsAt(this.mItems, position);
			
			Intent player = new Intent(mContext.getActivity(), PlayerActivity.class);
			player.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.getActivity().startActivity(player);
			
			// Updates only this button from the listener's current state; other rows change when
			// the next player event refreshes the list.
			setButtonBackgroundImage((TextView)button, track);
		}
	}
}
