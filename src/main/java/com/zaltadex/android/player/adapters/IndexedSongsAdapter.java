/*
 * Extends the songs adapter with alphabetical section indexing by track title. The indexer is
 * built from the inherited mItems once the superclass constructor has run, and it is built again
 * after each setItems, so fast-scroll sections follow the current list.
 */
package com.zaltadex.android.player.adapters;

import android.widget.SectionIndexer;

import com.zaltadex.android.player.activities.AbstractListFragment;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.sectionindexers.AlphabetIndexer;
import com.zaltadex.database.dto.Track;

import java.util.List;

public class IndexedSongsAdapter extends SongsAdapter implements
		SectionIndexer {
	
	private final AlphabetIndexer<Track> mIndexer = new AlphabetIndexer<Track>() {
		@Override public String getItemTitle(Track item) {
			return item.getTitle();
		}
	};
	
	public IndexedSongsAdapter(AbstractListFragment context, LwmMusicStoreApp app, 
			int resource, int textViewResourceId, List<Track> objects, 
			boolean inAlbum, boolean inPlaylist) {
		super(context, app, resource, textViewResourceId, objects, inAlbum, 
				inPlaylist);
		
		// Runs after super() because field initializers, including mIndexer, only run once the
		// superclass constructor returns, and mItems is set there.
		initSectionIndexer();
	}
	
	private void initSectionIndexer() {
		this.mIndexer.initSectionIndexer(mItems);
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
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void setItems(List<Track> items) {
		// Super is called first so that mItems already holds the new list when the indexer is
		// rebuilt.
		super.setItems(items);
		initSectionIndexer();
	}
}
