package com.zaltadex.android.player.activities.mymusic;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractActivity;

/**
 * Container for the track listing of one album of the local library. The album is chosen by the
 * "album_id" long extra, which {@link AlbumDetailFragment} reads from this activity's intent.
 */
public class AlbumDetailActivity extends AbstractActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After a configuration change the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new AlbumDetailFragment())
					.commit();
		}

		this.getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.action_bar_music)));
		this.getSupportActionBar().setDisplayShowTitleEnabled(true);
		this.getSupportActionBar().setTitle(R.string.action_bar_my_music);
	}
}
