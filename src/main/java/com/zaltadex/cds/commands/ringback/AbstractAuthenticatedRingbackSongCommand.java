/*
 * Base for authenticated commands on one ringback song, holding its numeric id and title taken
 * from a Song, a RingbackDTO or raw values. Only the Song constructor keeps the source object,
 * which hasRingbackObject reports.
 */
package com.zaltadex.cds.commands.ringback;

import com.zaltadex.catalog.client2.dto.content.RingbackDTO;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.commands.AbstractAuthenticatedCommand;
import com.zaltadex.store.storefront.dto.rbt.Song;

public abstract class AbstractAuthenticatedRingbackSongCommand extends AbstractAuthenticatedCommand {
	private final long mSongID;
	private final String mTitle;
	private final Song mRingback;
	
	public AbstractAuthenticatedRingbackSongCommand(AbstractActivity activity, Song ringback) {
		super(activity);
		mRingback = ringback;
		mSongID = ringback.getId();
		mTitle = ringback.getTitle();
	}
	public AbstractAuthenticatedRingbackSongCommand(AbstractActivity activity, RingbackDTO ringback) {
		// Delegates to the long-id constructor, so no Song object is kept.
		this(activity, ringback.getID(), ringback.getItemName());
	}
	
	public AbstractAuthenticatedRingbackSongCommand(AbstractActivity activity, long songID, String title) {
		super(activity);
		mRingback = null;
		mSongID = songID;
		mTitle = title;
	} 
	public AbstractAuthenticatedRingbackSongCommand(AbstractActivity activity, String songID, String title) {
		super(activity);
		mRingback = null;
		// Long.valueOf throws NumberFormatException for a non-numeric id such as "abc" or for
		// null, so construction fails.
		mSongID = Long.valueOf(songID);
		mTitle = title;
	}
	public long getSongID() {
		return mSongID;
	}
	public String getTitle() {
		return mTitle;
	}
	public boolean hasRingbackObject() {
		return mRingback != null;
	}
	public Song getRingback() {
		return mRingback;
	}
}
