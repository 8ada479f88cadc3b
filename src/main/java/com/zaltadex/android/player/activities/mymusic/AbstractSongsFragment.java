/*
 * Shared base for track-list fragments. It loads the songs page layout and wires a play-all
 * control and a shuffle-all control, leaving the choice of tracks to the subclass through
 * playSongs. Each control has a button and a text label, and both trigger the same action. That
 * action sets the shuffle mode on the player service mediator, asks the subclass to queue its
 * songs, and then opens the player screen.
 */
package com.zaltadex.android.player.activities.mymusic;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltadex.android.player.activities.AbstractListFragment;
import com.zaltadex.android.player.adapters.SongsAdapter;
import com.zaltadex.cds.R;
import com.zaltadex.database.dto.Track;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Abstract tracks list base class. Create common behaviours for all derived
 * objects.
 */
public abstract class AbstractSongsFragment<T extends SongsAdapter> extends AbstractListFragment {

    protected Button mBtnShuffle;

    protected TextView mTextShuffle;

    protected TextView mTextPlay;

    protected Button mBtnPlay;

    protected T mAdapter;

    /**
     * Starts empty rather than null, so size and iteration work before a subclass fills it.
     */
    protected List<Track> mItems = new ArrayList<Track>();

    /**
     * {@inheritDoc}
     * <p/>
     * In this implementation return the songs page layout
     */
    @Override
    public Integer getLayout() {
        return R.layout.player_songs_page;
    }

    @Override
    public void init() {
    }

    @Override
    protected void setUpViews(View rootView) {
        super.setUpViews(rootView);
        mTextShuffle = (TextView) rootView.findViewById(R.id.songs_text_shuffle_all);
        mBtnShuffle = (Button) rootView.findViewById(R.id.songs_btn_shuffle_all);
        mBtnShuffle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shuffleAll();

            }
        });
        mTextShuffle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shuffleAll();

            }
        });
        mTextPlay = (TextView) rootView.findViewById(R.id.songs_text_play_all);
        mBtnPlay = (Button) rootView.findViewById(R.id.songs_btn_play_all);
        mBtnPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                playAll();

            }
        });
        mTextPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                playAll();

            }
        });
    }

    /**
     * Shuffle is set before playSongs runs, so the mode is already in place when the subclass
     * hands over its tracks; playAll follows the same three steps with shuffle turned off.
     */
    protected final void shuffleAll() {
        getPlayerServiceMediator().setShuffle(true);
        playSongs();
        mApplication.getLwmPlayer().startPlayerActivity();
    }

    protected final void playAll() {
        getPlayerServiceMediator().setShuffle(false);
        playSongs();
        mApplication.getLwmPlayer().startPlayerActivity();
    }

    protected abstract void playSongs();

    /**
     * Orders tracks by title with String.compareTo, which is case-sensitive: "Zebra" sorts before
     * "apple" because upper-case letters come first.
     */
    protected class TrackComparator implements Comparator<Track> {

        @Override
        public int compare(Track lhs, Track rhs) {
            return lhs.getTitle().compareTo(rhs.getTitle());
        }

    }
}
