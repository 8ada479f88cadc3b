/*
 * Binds a list of artists to rows of an ArtistsFragment, reusing row views through a holder stored
 * in each view's tag. Each bind loads the artist image with a default placeholder, shows the name,
 * album count and track count, and attaches click and long-press handlers. A tap opens artist
 * detail, and a long press asks the fragment for the artist's context menu. Section lookups go to
 * an alphabet indexer over artist names, which is rebuilt whenever setItems replaces mItems.
 */
package com.zaltadex.android.player.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zaltadex.android.player.LwmPlayer;
import com.zaltadex.android.player.activities.mymusic.ArtistDetailActivity;
import com.zaltadex.android.player.activities.mymusic.ArtistsFragment;
import com.zaltadex.cds.R;
import com.zaltadex.cds.sectionindexers.AlphabetIndexer;
import com.zaltadex.database.dto.Artist;

import java.util.List;

public class ArtistsAdapter extends ArrayAdapter<Artist> implements
		SectionIndexer {
	
	/**
	 * Keyed on artist names; it must be rebuilt from mItems after each list replacement so section
	 * positions stay valid.
	 */
	private final AlphabetIndexer<Artist> mIndexer = new AlphabetIndexer<Artist>() {
		@Override public String getItemTitle(Artist item) {
			return item.getName();
		}
	};
	
	private final LwmPlayer mLwmPlayer;
	private final int mResourceId;
	private List<Artist> mItems;
	private final ArtistsFragment mContext;
	private final LayoutInflater mInflater;
	
	public ArtistsAdapter(ArtistsFragment context, LwmPlayer player, int resource, 
			int textViewResourceId, List<Artist> objects) {
		super(context.getActivity(), resource, textViewResourceId, objects);
		
		mContext = context;
		mLwmPlayer = player;
		mResourceId = resource;
		mItems = objects;
		mInflater = 
			LayoutInflater.from(context.getActivity().getApplicationContext());
		initSectionIndexer();
	}
	
	private void initSectionIndexer() {
		this.mIndexer.initSectionIndexer(mItems);
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, 
			ViewGroup parent) {
				
		ArtistsHolder tagHolder;
		
		// Views are inflated and their children looked up only on first use; recycled rows take
		// the holder from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(this.mResourceId, parent, false);
			
			tagHolder = new ArtistsHolder();
			
			tagHolder.mImageView = 
				(ImageView) convertView.findViewById(R.id.list_item_image);
			tagHolder.mTextView1 = 
				(TextView) convertView.findViewById(R.id.list_item_text1);
			tagHolder.mTextView2 = 
				(TextView) convertView.findViewById(R.id.list_item_text2);
			tagHolder.mTextView3 = 
				(TextView) convertView.findViewById(R.id.list_item_text3);
			
			convertView.setTag(tagHolder);
		} else {
			tagHolder = (ArtistsHolder) convertView.getTag();
		}
		
		final Artist artist = mItems.get(position);
		mLwmPlayer.getImageDownloader().
			download(artist.getTrustedImage(), tagHolder.mImageView, 
					mContext.getResources().
					getDrawable(R.drawable.player_art_default));
		tagHolder.mTextView1.setText(artist.getName());
		// For 3 albums and 12 songs the two lines read "3 <albums>, " and "12 <songs>"; the
		// trailing comma and space separate the album count from the text that follows it.
		tagHolder.mTextView2.
			setText(artist.getAlbumCount() + " " + mContext.getString(R.string.my_music_albums) + ", ");
		tagHolder.mTextView3.
			setText(artist.getTrackCount() + " " + 
					mContext.getString(R.string.my_music_songs));
		
		// Listeners are set on every bind so a recycled row opens the artist now at its position.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext.getActivity(), 
						ArtistDetailActivity.class);
				// The detail screen receives the artist through the "artist_id" extra.
				intent.putExtra("artist_id", artist.getId());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
			}
		});
		
		convertView.setOnLongClickListener(new LongClickListener(artist));
		
		return convertView;
	}
	
	private class ArtistsHolder {
		public ImageView mImageView;
		public TextView mTextView1;
		public TextView mTextView2;
		public TextView mTextView3;
	}
	
	public class LongClickListener implements View.OnLongClickListener {
		private final Artist mArtist;
		public LongClickListener(Artist artist) {
			mArtist = artist;
		}
		
		@Override
		public boolean onLongClick(View arg0) {
			mContext.showContextMenu(mArtist);
			
			return true;
		}	
	}
	
	/**
	 * The three section methods only forward to mIndexer and are valid only for the list it was
	 * last built from.
	 */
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
	public Artist getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, not the artist's id.
		return position;
	}
	
	public void setItems(List<Artist> items) {
		mItems = items;
		initSectionIndexer();
	}
	
	/**
	 * Removes from mItems only; the indexer is not rebuilt and no change notification is sent.
	 */
	@Override
	public void remove(Artist object) {
		mItems.remove(object);
	}
}
