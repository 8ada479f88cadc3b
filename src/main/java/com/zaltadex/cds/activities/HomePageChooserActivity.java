/*
 * Home screen that sends the user into the store or a library section and shows a now-playing
 * strip for the player service. Every store or library entry first sets the application-wide
 * content mode, then starts the target activity. setUpViews binds the views, loads three banner
 * strips from Configuration, wires the click handlers and registers a player listener; onResume
 * and onPause register and unregister that same listener. The listener callbacks write the shared
 * play, shuffle and repeat flags, which the button handlers read to choose the next command. The
 * menu button opens a managed dialog whose items open MyMusicActivity at a chosen tab.
 */
package com.zaltadex.cds.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltadex.android.contextmenu.ContextMenuItem;
import com.zaltadex.android.contextmenu.LWMContextMenu;
import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.player.activities.mymusic.MyMusicActivity;
import com.zaltadex.cds.LwmMusicStoreApp.AppMode.ContentMode;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.ringback.MyRingbackTabActivity;
import com.zaltadex.cds.activities.ringtones.RingtonesLibraryTabActivity;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.views.AbstractScrollingBanners;
import com.zaltadex.database.dto.Playlist;
import com.zaltadex.database.dto.Track;
import com.zaltadex.player.PlayerServiceListener;
import com.zaltadex.player.PlayerServiceMediator.PlayerState;

import java.util.ArrayList;
import java.util.List;

public class HomePageChooserActivity extends AbstractActivity {
    public static final String ACTION_SHOW_DOWNLOADS = "com.zaltadex.android.store.abtionbar.intents.SHOW_DOWNLOADS";

    private static final String sTag = LogHelper.getLogTag(HomePageChooserActivity.class);
	/**
	 * Dialog id used three ways: showDialog passes it, onCreateDialog matches it, and each menu
	 * item's dismissDialog closes the dialog by it.
	 */
	public static final int CONTEXT_MENU=1;
    /**
     * Held in a final field so the same instance is registered and later unregistered with the
     * player service mediator.
     */
    private final PlayerServiceListener mPlayerServiceListener = new MyPlayerServiceListener();

	private ImageButton mBtnFT, mBtnRBT, mBtnRingTone, mBtnMyTones,mBtnMyMusic, mBtnMyRingBacks;
    private AbstractScrollingBanners mRbtScrollingBanners, mRtScrollingBanners, mFtScrollingBanners;

    // Now playing strip
    private TextView mArtistName, mTrackTitle;
    private ImageView mNowPlayingLabel;
    private Button mPlayButton, mPrevButton, mNextButton, mShuffleButton, mRepeatButton;
    private ImageButton mMenuButton;
    private SeekBar mSeekBar;

    // Player state
    private boolean mPlayingState;
    /**
     * mPlayingState, this flag and mRepeatState are written only by MyPlayerServiceListener and
     * read by the play, shuffle and repeat click handlers, so they hold the state the player
     * service last reported, not a local toggle.
     */
    private boolean mShuffleState;
    private boolean mRepeatState;

    @Override
	public Integer getLayout() {
		return R.layout.home_page_chooser;
	}

	@Override
	public void setUpViews() {
        super.setUpViews();
		mBtnFT = (ImageButton)findViewById(R.id.btnHpcFT);
		mBtnRBT = (ImageButton)findViewById(R.id.btnHpcRBT);
		mBtnRingTone = (ImageButton)findViewById(R.id.btnHpcRingTone);

		mBtnMyTones= (ImageButton)findViewById(R.id.btnMyRingtones);
		mBtnMyMusic= (ImageButton)findViewById(R.id.btnMyMusic);
		mBtnMyRingBacks = (ImageButton) findViewById(R.id.btnMyRingBack);

        mRbtScrollingBanners = (AbstractScrollingBanners)findViewById(R.id.rbt_sliding_banners);
        mRtScrollingBanners = (AbstractScrollingBanners)findViewById(R.id.rt_sliding_banners);
		mFtScrollingBanners = (AbstractScrollingBanners)findViewById(R.id.ft_sliding_banners);

        // setUpData loads the same three collections again and onRestart calls it, so returning to
        // this screen refreshes the banners.
        mRbtScrollingBanners.load(Configuration.getHomeBannerCollection(ContentMode.RINGBACK_TONES));
        mRtScrollingBanners.load(Configuration.getHomeBannerCollection(ContentMode.RING_TONES));
        mFtScrollingBanners.load(Configuration.getHomeBannerCollection(ContentMode.FULL_TRACK_MUSIC));

		// The three store buttons differ only in the content mode they set on the shared app mode;
		// the mode is set before startStore so it is in place when HomeTabActivity starts.
		mBtnFT.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getLwmApplication().getAppMode().setContentMode(ContentMode.FULL_TRACK_MUSIC);
				startStore();
			}
		});

		mBtnRBT.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getLwmApplication().getAppMode().setContentMode(ContentMode.RINGBACK_TONES);
				startStore();

			}
		});

		mBtnRingTone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getLwmApplication().getAppMode().setContentMode(ContentMode.RING_TONES);
				startStore();
			}
		});

		// The library buttons also set the content mode first, then open their own library
		// activity directly instead of the store.
		mBtnMyMusic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                getLwmApplication().getAppMode().setContentMode(ContentMode.FULL_TRACK_MUSIC);
				Intent intent= new Intent(HomePageChooserActivity.this, MyMusicActivity.class );
				startAnActivity(intent);

			}
		});

		mBtnMyRingBacks.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                getLwmApplication().getAppMode().setContentMode(ContentMode.RINGBACK_TONES);
				Intent intent= new Intent(HomePageChooserActivity.this , MyRingbackTabActivity.class );
				startAnActivity(intent);
			}
		});

		mBtnMyTones.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getLwmApplication().getAppMode().setContentMode(ContentMode.RING_TONES);
				Intent intent = new Intent(HomePageChooserActivity.this, RingtonesLibraryTabActivity.class);
				startAnActivity(intent);
			}
		});

        // Now playing strip views
        mTrackTitle = (TextView) findViewById(R.id.trackTitle);
        mArtistName = (TextView) findViewById(R.id.artistName);
        mNowPlayingLabel = (ImageView) findViewById(R.id.nowPlaying);
        mPlayButton = (Button) findViewById(R.id.btnPlay);
        mPrevButton = (Button) findViewById(R.id.btnPrev);
        mNextButton = (Button) findViewById(R.id.btnNext);
        mShuffleButton = (Button) findViewById(R.id.btnShuffle);
        mRepeatButton = (Button) findViewById(R.id.btnRepeat);
        mMenuButton = (ImageButton) findViewById(R.id.btnMenu);
        mSeekBar = (SeekBar) findViewById(R.id.seekBar);

        mMenuButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // For a managed dialog, Android calls onCreateDialog only the first time this id
                // is shown and reuses that dialog on later calls.
                showDialog(CONTEXT_MENU);
            }

        });

        mPlayButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // This handler only sends the command; the flag and the play/pause icon change
                // when the service answers through onMusicPlay or onMusicPause.
                if (mPlayingState) {
                    getPlayerServiceMediator().pause();
                } else {
                    getPlayerServiceMediator().play();
                }
            }
        });

        mPrevButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getPlayerServiceMediator().prev();
            }
        });

        mNextButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getPlayerServiceMediator().next();
            }
        });

        mShuffleButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the negation of the last reported state; mShuffleState and the icon update
                // only when the service calls onShuffle back.
                getPlayerServiceMediator().setShuffle(!mShuffleState);
            }
        });

        mRepeatButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getPlayerServiceMediator().setRepeat(!mRepeatState);
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The position is sent only when the user lets go of the thumb, so a drag produces
                // one seek, not one per step. Its units match the track duration set as the seek
                // bar maximum in updateUiForTrack.
                getPlayerServiceMediator().setPositionInSong(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        // onResume registers the listener again and onPause removes it, which ties callbacks to
        // the time the screen is in the foreground.
        getPlayerServiceMediator().registerListener(mPlayerServiceListener);
	}

    @Override
    protected void setUpData()
    {
        super.setUpData();
        Log.d(sTag, "Loading banners...");
        mRbtScrollingBanners.load(Configuration.getHomeBannerCollection(ContentMode.RINGBACK_TONES));
        mRtScrollingBanners.load(Configuration.getHomeBannerCollection(ContentMode.RING_TONES));
        mFtScrollingBanners.load(Configuration.getHomeBannerCollection(ContentMode.FULL_TRACK_MUSIC));
    }

	@Override
	public void init() {
		// 0 is the value of View.VISIBLE.
		findViewById(R.id.linearHPC).setVisibility(0);
	}

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // onRestart runs when the activity comes back from the stopped state; reloading here picks
        // up banner collections that may have changed meanwhile.
        setUpData();
    }

	@Override
	protected void displayView() {
	}

	public void startStore() {
        startAnActivity(HomeTabActivity.class);
	}

    /**
     * Overload for callers that have already built the Intent; the other overload builds an
     * explicit Intent for a class.
     */
    private void startAnActivity(Intent intent) {
        startActivity(intent);
    }

    private void startAnActivity(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }

    /**
     * Shows the strip and sizes the seek bar to the track. The caller must pass a non-null track:
     * onRegistered checks for null, but onNewTrack passes its argument as it is.
     */
    private void updateUiForTrack(final Track currentTrack, final int positionInTrack) {
        mNowPlayingLabel.setVisibility(View.VISIBLE);
        mArtistName.setVisibility(View.VISIBLE);
        mTrackTitle.setVisibility(View.VISIBLE);

        // If the duration does not parse, the maximum stays 0 and SeekBar clamps any position to
        // 0. For example, a 200000 duration with position 50000 gives a quarter-filled bar, while
        // an unparsable duration gives an empty bar.
        int maxSeek = 0;
        try
        {
            maxSeek = currentTrack.getDurationAsInt();
        }
        catch (NumberFormatException e)
        {
            // Nothing to do here
        }

        mArtistName.setText(currentTrack.getPrimaryArtistName());
        mTrackTitle.setText(currentTrack.getTitle());
        mSeekBar.setMax(maxSeek);
        mSeekBar.setProgress(positionInTrack);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Removing the listener here stops the player service from updating this screen's views
        // while it is not in the foreground.
        getPlayerServiceMediator().unregisterListener(mPlayerServiceListener);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        getPlayerServiceMediator().registerListener(mPlayerServiceListener);
    }

    @Override
    public Dialog onCreateDialog(int id)
    {
        // Ids other than CONTEXT_MENU fall through and return null, so no dialog is created for
        // them.
        Dialog dialog = null;

        switch (id)
        {
            case CONTEXT_MENU:
                LWMContextMenu playerContextMenu = new LWMContextMenu(this, R.layout.context_menu, "My Library");
                List<ContextMenuItem> menuItems = createMenuItemsList();
                playerContextMenu.addItems(menuItems);
                dialog = playerContextMenu.createMenu();
                break;
            default:
                // Do nothing
                break;
        }

        return dialog;
    }

    /**
     * Builds the five library entries in order: artists, albums, songs, playlists and recent. Each
     * one sets FULL_TRACK_MUSIC, opens MyMusicActivity with "requested_tab_index" set to its
     * position from 0 to 4, and then dismisses the menu.
     */
    public List<ContextMenuItem> createMenuItemsList()
    {
        final Resources res = getResources();
        final List<ContextMenuItem> items = new ArrayList<ContextMenuItem>();

        items.add(new ContextMenuItem(res, R.string.cm_artists, new Runnable()
        {
            public void run()
            {
                getLwmApplication().getAppMode().setContentMode(ContentMode.FULL_TRACK_MUSIC);

                Intent intent = new Intent(HomePageChooserActivity.this, MyMusicActivity.class);
                // The index is bound to the entry's position in this list; reordering the entries
                // without changing these numbers would open the wrong tab.
                intent.putExtra("requested_tab_index", 0);
                startActivity(intent);

                // dismissDialog hides the managed dialog but keeps it, so the next
                // showDialog(CONTEXT_MENU) shows this same menu without rebuilding it.
                dismissDialog(CONTEXT_MENU);
            }
        }));

        items.add(new ContextMenuItem(res, R.string.cm_albums, new Runnable()
        {
            public void run()
            {
                getLwmApplication().getAppMode().setContentMode(ContentMode.FULL_TRACK_MUSIC);

                Intent intent = new Intent(HomePageChooserActivity.this, MyMusicActivity.class);
                intent.putExtra("requested_tab_index", 1);
                startActivity(intent);

                dismissDialog(CONTEXT_MENU);
            }
        }));

        items.add(new ContextMenuItem(res, R.string.cm_songs, new Runnable()
        {
            public void run()
            {
                getLwmApplication().getAppMode().setContentMode(ContentMode.FULL_TRACK_MUSIC);

                Intent intent = new Intent(HomePageChooserActivity.this, MyMusicActivity.class);
                intent.putExtra("requested_tab_index", 2);
                startActivity(intent);

                dismissDialog(CONTEXT_MENU);
            }
        }));

        items.add(new ContextMenuItem(res, R.string.cm_playlists, new Runnable()
        {
            public void run()
            {
                getLwmApplication().getAppMode().setContentMode(ContentMode.FULL_TRACK_MUSIC);

                Intent intent = new Intent(HomePageChooserActivity.this, MyMusicActivity.class);
                intent.putExtra("requested_tab_index", 3);
                startActivity(intent);

                dismissDialog(CONTEXT_MENU);
            }
        }));

        items.add(new ContextMenuItem(res, R.string.cm_recent, new Runnable()
        {
            public void run()
            {
                getLwmApplication().getAppMode().setContentMode(ContentMode.FULL_TRACK_MUSIC);

                Intent intent = new Intent(HomePageChooserActivity.this, MyMusicActivity.class);
                intent.putExtra("requested_tab_index", 4);
                startActivity(intent);

                dismissDialog(CONTEXT_MENU);
            }
        }));


        return items;
    }

    /**
     * Receives player service events and mirrors them into the now-playing views and the shared
     * state flags that the click handlers read.
     */
    private final class MyPlayerServiceListener implements PlayerServiceListener
    {
        @Override
        public void onMusicStop()
        {
            // A stop resets the bar to the start and clears mPlayingState, so the next press of
            // the play button sends play rather than pause.
            mPlayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.player_play));
            mSeekBar.setProgress(0);
            mPlayingState = false;
        }

        @Override
        public void onTrackTimePositionChange(final int timePos)
        {
            // timePos is in the same units as the duration used as the seek bar maximum; the bar
            // clamps values outside that range.
            mSeekBar.setProgress(timePos);
        }

        @Override
        public void onShuffle(final boolean isEnabled)
        {
            mShuffleState = isEnabled;

            if (mShuffleState)
            {
                mShuffleButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.player_shuffle_on));
            }
            else
            {
                mShuffleButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.player_shuffle));
            }
        }

        @Override
        public void onRepeat(final boolean isEnabled)
        {
            mRepeatState = isEnabled;

            if (mRepeatState)
            {
                mRepeatButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.player_repeat_on));
            }
            else
            {
                mRepeatButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.player_repeat));
            }
        }

        /**
         * Delivered as a snapshot when registration happens. With no current track, the strip is
         * hidden and a disabled play icon is shown, but mPlayingState is left as it was. Shuffle
         * and repeat are applied in both branches through the same callbacks the service uses, so
         * those flags and icons stay in sync.
         */
        @Override
        public void onRegistered(Track currentTrack, int positionInTrack, boolean shuffle, boolean repeat,
                PlayerState playerState)
        {
            Log.d(sTag, "Registered");

            if (currentTrack != null) {
                updateUiForTrack(currentTrack, positionInTrack);

                // Set the play/pause button and get the playing state
                if (playerState == PlayerState.PLAYING) {
                    mPlayingState = true;
                    mPlayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.player_pause));
                } else {
                    mPlayingState = false;
                    mPlayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.player_play));
                }
            } else {
                mNowPlayingLabel.setVisibility(View.INVISIBLE);
                mArtistName.setVisibility(View.INVISIBLE);
                mTrackTitle.setVisibility(View.INVISIBLE);
                mPlayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.player_play_disabled));
            }
            onShuffle(shuffle);
            onRepeat(repeat);
        }

        @Override
        public void onMusicPlay()
        {
            mPlayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.player_pause));
            mPlayingState = true;
        }

        @Override
        public void onMusicPause()
        {
            mPlayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.player_play));
            mPlayingState = false;
        }

        @Override
        public void onNewTrack(Track track)
        {
            // The position restarts at 0 for a new track. The event carries no playing state, so
            // the icon is taken from the last reported mPlayingState.
            updateUiForTrack(track, 0);
            if (mPlayingState)
            {
                mPlayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.player_pause));
            }
            else
            {
                mPlayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.player_play));
            }
        }

        @Override
        public void onNewPlaylist(Playlist p)
        {
            // Do nothing
        }

        @Override
        public void onError(String reason)
        {
            // The service's reason text is shown to the user as a long toast.
            Toast.makeText(HomePageChooserActivity.this, reason, Toast.LENGTH_LONG).show();
        }

        /**
         * Preview events are not reflected on this screen; the strip follows only the main player.
         */
        @Override
        public void onPreviewPlay(final String previewUrl)
        {
            // Don't need to do anything here
        }

        @Override
        public void onPreviewError(final String previewUrl, final String errorText)
        {
            // Don't need to do anything here
        }

        @Override
        public void onPreviewStop(final String previewUrl)
        {
            // Don't need to do anything here
        }
    }
}
