package com.zaltadex.android.player.activities.mymusic;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.FrameLayout;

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

		// The fragment's container is set as the screen's content, so that it shows beside the
		// sliding menu once the app is initialized.
		FrameLayout container = new FrameLayout(this);
		container.setId(R.id.fragment_container);
		setContentView(container);
		// After a configuration change the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, new AlbumDetailFragment())
					.commit();
		}

		this.getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.action_bar_music)));
		this.getSupportActionBar().setDisplayShowTitleEnabled(true);
		this.getSupportActionBar().setTitle(R.string.action_bar_my_music);
	}
}
