/*
 * Binds a list of albums to rows of a list fragment, reusing row views through a holder object
 * stored in each view's tag. Each bind downloads the album art resized to 120x120, sets the title
 * and a second line, enables or disables the play button from the album's tracks, and attaches
 * fresh click, play and long-press handlers that capture that row's album. Section lookups go to
 * an alphabet indexer built from album titles, which is rebuilt in the constructor and in setItems
 * so it always matches mItems.
 */
package com.zaltadex.android.player.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.player.activities.AbstractListFragment;
import com.zaltadex.android.player.activities.mymusic.AlbumDetailActivity;
import com.zaltadex.android.player.activities.mymusic.AlbumsFragment;
import com.zaltadex.android.player.contextmenu.commands.PlayAlbumCommand;
import com.zaltadex.android.player.helpers.ContentUtility;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.helpers.ImageHelper;
import com.zaltadex.cds.sectionindexers.AlphabetIndexer;
import com.zaltadex.cds.utils.ImageDownloader;
import com.zaltadex.database.dto.Album;
import com.zaltadex.database.dto.Track;

import java.util.List;

public class AlbumsAdapter extends ArrayAdapter<Album> implements
		SectionIndexer {
	
	/**
	 * Keyed on album titles; it must be rebuilt whenever mItems is replaced, or
	 * section-to-position lookups point at the old list.
	 */
	private final AlphabetIndexer<Album> mIndexer = new AlphabetIndexer<Album>() {
		@Override public String getItemTitle(Album item) {
			return item.getTitle();
		}
	};
	
	private static final String sTag = LogHelper.getLogTag(AlbumsAdapter.class);
	
	private final LwmMusicStoreApp mApplication;
	private final int mResourceId;
	private List<Album> mItems;
	private final AbstractListFragment mContext;
	private final LayoutInflater mInflater;
	/**
	 * Starts false and becomes true the first time a DRM check succeeds; from then on, DRM tracks
	 * enable play buttons without calling canPlayDrmContent again. Nothing resets it.
	 */
	private boolean mCanPlayDrmContent;
	
	public AlbumsAdapter(AbstractListFragment context, LwmMusicStoreApp app, 
			int resource, int textViewResourceId, List<Album> objects) {
		super(context.getActivity(), resource, textViewResourceId, objects);
		
		mContext = context;
		mApplication = app;
		mResourceId = resource;
		// getCount, getItem and getView read this field, so after setItems it, not the list passed
		// to the superclass, is what gets displayed.
		mItems = objects;
		mInflater = 
			LayoutInflater.from(context.getActivity().getApplicationContext());
		mCanPlayDrmContent = false;
		initSectionIndexer();
	}
	
	private void initSectionIndexer() {
		this.mIndexer.initSectionIndexer(mItems);
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, 
			ViewGroup parent) {
				
		AlbumsHolder tagHolder;
		
		// Only new rows are inflated and have their children looked up; a recycled row gets its
		// holder back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(this.mResourceId, parent, false);
			
			tagHolder = new AlbumsHolder();
			
			tagHolder.mImageView = 
				(ImageView) convertView.findViewById(R.id.list_item_image);
			tagHolder.mTextView1 = 
				(TextView) convertView.findViewById(R.id.list_item_text1);
			tagHolder.mTextView2 = 
				(TextView) convertView.findViewById(R.id.list_item_text2);
			tagHolder.mButton = 
				(Button) convertView.findViewById(R.id.list_item_btn_play);
			
			convertView.setTag(tagHolder);
		} else {
			tagHolder = (AlbumsHolder) convertView.getTag();
		}
		
		final Album album = mItems.get(position);
		mApplication.getImageDownloader().
			download(ImageHelper.getResizedImage(album.getAlbumArt(), tagHolder.mImageView, 120, 120),
				tagHolder.mImageView, mContext.getResources().
				getDrawable(R.drawable.player_art_default), 
				ImageDownloader.CachingType.PERMANENT);
		tagHolder.mTextView1.setText(album.getTitle());
		// If the hosting activity was started with a nonzero "artist_id" extra, the second line
		// shows the release date; with no extras or an id of 0 it shows the primary artist name.
		if (mContext.getActivity().getIntent().getExtras() != null && 
				mContext.getActivity().getIntent().getExtras().getLong("artist_id") != 0L) {
			tagHolder.mTextView2.
				setText(album.getReleaseDate());
		} else {
			tagHolder.mTextView2.
				setText(album.getPrimaryArtistName());
		}
		
		// Reset to disabled first, because a recycled row may still show the previous album's
		// enabled button. The loop enables it at the first track that is either not DRM or DRM
		// that can be played. For example, with tracks [DRM, plain] and no DRM support, the first
		// track matches neither branch and the second enables it. An album with no tracks stays
		// disabled.
		tagHolder.mButton.setBackgroundResource(R.drawable.player_play_disabled);
		for (Track track : album.getTracks()) {
			if (!ContentUtility.isDrmContent(mApplication.getLwmPlayer(), 
					track)) {
				tagHolder.mButton.setBackgroundResource(R.drawable.player_play);
				break;
			} else if (mCanPlayDrmContent ||
					ContentUtility.canPlayDrmContent(mApplication
							.getLwmPlayer())) {
				tagHolder.mButton.setBackgroundResource(R.drawable.player_play);
				mCanPlayDrmContent = true;
				break;
			}
		}
		
		// Listeners are replaced on every bind so that a recycled row acts on the album now at its
		// position.
		tagHolder.mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new PlayAlbumCommand(album, mApplication, 
						mContext.getPlayerServiceMediator()).run();
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext.getActivity(), 
						AlbumDetailActivity.class);
				intent.putExtra("album_id", album.getId());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
			}
		});
		
		convertView.setOnLongClickListener(new LongClickListener(album));
		
		return convertView;
	}
	
	private class AlbumsHolder {
		public ImageView mImageView;
		public TextView mTextView1;
		public TextView mTextView2;
		public TextView mButton;
	}
	
	/**
	 * Requires the adapter's fragment to be an AlbumsFragment, since onLongClick casts to it;
	 * returning true consumes the long press.
	 */
	public class LongClickListener implements View.OnLongClickListener {
		private final Album mAlbum;
		public LongClickListener(Album album) {
			mAlbum = album;
		}

		@Override
		public boolean onLongClick(View arg0) {
			((AlbumsFragment) mContext).showContextMenu(mAlbum);
			
			return true;
		}
	}
	
	@Override
	public int getPositionForSection(int section) {
		return mIndexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return mIndexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		return mIndexer.getSections();
	}
	
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Album getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, not the album's database id.
		return position;
	}
	
	/**
	 * Swaps the backing list and rebuilds the indexer; it sends no change notification itself.
	 */
	public void setItems(List<Album> items) {
		mItems = items;
		initSectionIndexer();
	}
}
