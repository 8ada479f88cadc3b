/*
 * Supplies list rows for artists. Each row shows the artist's image, or a default drawable, along
 * with the artist's name and a ringtone count worded as singular or plural. The adapter holds the
 * RingtonesArtistListFragment it serves and uses it for resources, for starting the per-artist
 * ringtone list on a tap, and for opening the artist context menu on a long press. The data can be
 * swapped with setArtists, which also refreshes the list, or shrunk with removeArtist, which does
 * not.
 */
package com.zaltadex.cds.activities.ringtones;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zaltadex.cds.R;
import com.zaltadex.cds.utils.ImageDownloader;
import com.zaltadex.database.dto.Artist;

import java.util.List;

/**
 * List adapter for artists that have ringtones.
 * 
 */
public class ArtistsAdapter extends BaseAdapter implements ListAdapter
{
	/**
	 * Reference to the image downloader for downloading images.
	 */
	private final ImageDownloader mImageDownloader;

	/**
	 * Reference to the list of artists.
	 */
	private List<Artist> mArtists;

	/**
	 * Supplies the activity for the image downloader, inflater and intents, plus string resources
	 * and the context menu.
	 */
	private final RingtonesArtistListFragment mFragment;

	private final LayoutInflater mLayoutInflater;

	/**
	 * Constructor.
	 */
	public ArtistsAdapter(List<Artist> artists, final RingtonesArtistListFragment fragment)
	{
		mArtists = artists;
		mFragment = fragment;
		// Both calls go through getActivity(), so the fragment must already be attached when the
		// adapter is built; the fragment builds it in setUpViews.
		mImageDownloader = new ImageDownloader(fragment.getActivity().getContentResolver());
		mLayoutInflater = LayoutInflater.from(fragment.getActivity());
	}

	/**
	 * Set the list of artists to use.
	 * 
	 * @param artists
	 *            The new list of artists.
	 */
	public void setArtists(List<Artist> artists)
	{
		this.mArtists = artists;
		// Tells the list to re-read the count and rebind its rows from the new list.
		notifyDataSetChanged();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount()
	{
		return mArtists.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position)
	{
		return mArtists.get(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position)
	{
		// Row ids are artist ids, so an id stays tied to its artist rather than its position.
		return mArtists.get(position).getId();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// A recycled row keeps its old content, so every field below is set again; the image
			// falls back to the default when the artist has none.
			convertView = mLayoutInflater.inflate(R.layout.ringtone_artist_item, parent, false);
		}

		final Artist artist = mArtists.get(position);

		ImageView imageImageView = (ImageView)convertView.findViewById(R.id.item_image);
		if (artist.getTrustedImage() != null)
		{
			mImageDownloader.download(artist.getTrustedImage(), imageImageView);
		}
		else
		{
			imageImageView.setImageResource(R.drawable.list_default);
		}

		// setup title.
		TextView titleText = (TextView)convertView.findViewById(R.id.item_text1);
		titleText.setText(artist.getName());

		if (artist.getRingtones() == null)
		{
		}

		// setup ringtone count.
		TextView ringtonesCount = (TextView)convertView.findViewById(R.id.item_text2);
		// A null ringtone list counts as zero tones.
		int numberOfTones = artist.getRingtones() == null ? 0 : artist.getRingtones().size();
		// Only a count of exactly one takes the singular string; 0 gives "0 " plus the plural and
		// 3 gives "3 " plus the plural.
		if (numberOfTones == 1)
		{
			ringtonesCount.setText(numberOfTones + " " + mFragment.getResources().getString(R.string.ringtone_single));
		}
		else
		{
			ringtonesCount.setText(numberOfTones + " " + mFragment.getResources().getString(R.string.ringtone_plural));
		}

		// Now add the listeners
		convertView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent rintIntent = new Intent(mFragment.getActivity(), RingtonesByArtistListActivity.class);

				// The artist is captured per bind, so a recycled row's listener is replaced with
				// one for its current artist.
				rintIntent.putExtra("artist_id", artist.getId());

				mFragment.startActivity(rintIntent);

			}
		});

		convertView.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				mFragment.showContextMenu(artist);
				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}
		});

		return convertView;
	}

	/**
	 * Remove the artist from the adapter.
	 * 
	 * @param artist
	 *            The artist to remove.
	 */
	public void removeArtist(Artist artist)
	{
		// This removes the item from the list without notifying; the fragment's delete listener
		// calls notifyDataSetChanged afterwards.
		mArtists.remove(artist);
	}

}
