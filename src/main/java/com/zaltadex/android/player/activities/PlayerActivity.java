/*
 * Android screen that shows the current track and passes the user's playback commands to a player
 * service mediator. A single listener is registered in onResume and unregistered in onPause, and
 * its callbacks drive everything the screen shows. They pick the layout: the initial page when
 * there is no current track, otherwise the main player page, whose widgets loadUIComponents wires
 * up once and updateUI fills in. Button clicks never change playing, shuffle or repeat state
 * themselves; they send a request to the mediator, and the callback that follows updates the flags
 * and icons. Track times are whole seconds, shown as minutes and seconds.
 */
package com.zaltadex.android.player.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltadex.android.contextmenu.ContextMenu;
import com.zaltadex.android.contextmenu.ContextMenuItem;
import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.player.contextmenu.PlayerMenuItemFactory;
import com.zaltadex.android.player.helpers.PlayerConstants;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.utils.ImageDownloader;
import com.zaltadex.database.dto.Track;
import com.zaltadex.player.PlayerServiceListener;
import com.zaltadex.player.PlayerServiceMediator;
import com.zaltadex.player.support.NoOpPlayerServiceListener;

import java.util.ArrayList;
import java.util.List;

public class PlayerActivity extends AbstractActivity implements OnClickListener{

    private final static String sTag = LogHelper.getLogTag(PlayerActivity.class);    
    public final static int CONTEXT_MENU = 1;

    /**
     * Layout currently set, starting as the empty page and handed to the base class through
     * getLayout. The callbacks compare against it so that setContentView and loadUIComponents run
     * only when the layout really changes, and widgets are not looked up and wired again on every
     * callback.
     */
    private int mLastContentView = R.layout.player_empty_page;    
    protected ImageView mBtnAlbumArt;
    private ImageButton mBtnNext; 
    private ImageButton mBtnPrev;
    private ImageButton mBtnRepeat;
    private ImageButton mBtnShuffle;
    protected ImageButton mBtnPlay;
    private ImageButton mMenuButton;

    protected SeekBar mSeekBar;
    private TextView mTextArtist;
    private TextView mTextTitle;
    protected TextView mTextTotalTime;
    protected TextView mTextRemainingTime;
    /**
     * These three flags copy the mediator state as the last callbacks reported it, and the click
     * handlers send the opposite of each as their request.
     */
    private boolean mPlayingState;
    private boolean mShuffleState;
    private boolean mRepeatState;
    private LwmMusicStoreApp mApplication;
    Toast mToast;
    
    /**
     * One listener instance is kept so that unregisterListener in onPause removes the same object
     * that onResume registered.
     */
    private final PlayerServiceListener mPlayerServiceListener = new MyPlayerServiceListener();
    
    public PlayerActivity() {
        super();
        Log.d(sTag, "constructor");
    }
    
    @Override
    protected Integer getLayout() {
        return mLastContentView;
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {

    	Log.d(sTag, "onCreate");
        super.onCreate(savedInstanceState);            
        mApplication = (LwmMusicStoreApp) this.getApplication();
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.action_bar_music)));
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(R.string.action_bar_player);
    }

    @Override
    public void onStart() {
        super.onStart(); 
    }

    @Override
    public void onResume() {

    	// Registration is paired with the unregister in onPause, so mediator callbacks reach this
    	// screen only between resume and pause.
    	getPlayerServiceMediator().registerListener(mPlayerServiceListener);
        super.onResume();
        // mBtnPrev stays null until loadUIComponents has run, which happens only after the main
        // player layout has been set. Once it has, previous and next are made visible again on
        // every resume.
        if (mBtnPrev != null) {
        	Log.d(sTag, "setting visible");
        	mBtnPrev.setVisibility(View.VISIBLE);
        	mBtnNext.setVisibility(View.VISIBLE);
        } else {
        	Log.d(sTag, "button is null");
        }
    }

    @Override
    public void onPause() {
    	getPlayerServiceMediator().unregisterListener(mPlayerServiceListener);
        super.onPause();
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	Log.d(sTag, "onDestroy");
    }
    
    /**
     * Walks the view tree depth first, clearing each background drawable's callback before
     * removing the children of every group.
     */
    private void unbindDrawables(View view) {
    	Log.d(sTag, "unbindDrawables");
        if (view.getBackground() != null) {
        	view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
	        	for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	        		unbindDrawables(((ViewGroup) view).getChildAt(i));
	            }
	        ((ViewGroup) view).removeAllViews();
        }
    }
     
    @Override
    public void setUpViews() {
    }
      
    /**
     * Must run only after setContentView with the main player layout. Before that, findViewById
     * returns null and the first setOnClickListener call throws.
     */
    private void loadUIComponents() {    	
    	Log.d(sTag, "loadUIComponents()");
    	mBtnAlbumArt = (ImageView) findViewById(R.id.btnAlbumArt);
    	mBtnPlay = (ImageButton) findViewById(R.id.btnPlay);
    	mMenuButton = (ImageButton) findViewById(R.id.btnInfo);

    	mBtnAlbumArt.setOnClickListener(this);
    	mMenuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		        ContextMenu playerContextMenu = ContextMenu.newInstanceContextMenu(getString(R.string.player_menu));
		        // The menu is built from the play queue's current song at the moment of the click,
		        // not from the track last shown.
		        List<ContextMenuItem> menuItems = createMenuItemsList(mApplication.getLwmPlayer().getPlayqueue().getCurrentSong());
		        playerContextMenu.addItems(menuItems);      
		        playerContextMenu.show(getSupportFragmentManager(), "menu");
			}       	
        });    	
    	mBtnPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button sends the opposite of the last reported state. Its icon and
				// mPlayingState change later, when onMusicPlay or onMusicPause arrives.
				if (mPlayingState) {
					getPlayerServiceMediator().pause();
				} else {
					getPlayerServiceMediator().play();
				}
			}       	
    	});
		
		mBtnNext = (ImageButton) findViewById(R.id.btnNext);
		mBtnNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getPlayerServiceMediator().next();
				
			}
		});
		
		mBtnPrev = (ImageButton) findViewById(R.id.btnPrev);
		mBtnPrev.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getPlayerServiceMediator().prev();				
			}
			
		});
		
		mBtnShuffle = (ImageButton) findViewById(R.id.btnShuffle);
		mBtnShuffle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the opposite shuffle state. mShuffleState and the icon change only in
				// onShuffle; repeat below works the same way through onRepeat.
				getPlayerServiceMediator().setShuffle(!mShuffleState);
			}
			
		});
		
		mBtnRepeat = (ImageButton) findViewById(R.id.btnRepeat);
		mBtnRepeat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getPlayerServiceMediator().setRepeat(!mRepeatState);
			}
		});
		
		mSeekBar = (SeekBar) findViewById(R.id.seekBar);
		mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only drags by the user update the elapsed-time label here; programmatic
				// setProgress callers update that label themselves.
				if (fromUser) {
					updateTextTime(mTextRemainingTime, progress);
				}				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Progress is capped at the seek bar maximum before seeking. With a maximum of
				// 240, a reading of 250 seeks to 240 and a reading of 100 seeks to 100.
				int progress = seekBar.getProgress() <= seekBar.getMax() ? seekBar.getProgress() : seekBar.getMax();			
				getPlayerServiceMediator().setPositionInSong(progress);                
			}		
		});
		
		mTextArtist = (TextView) findViewById(R.id.textArtist);
		mTextTitle = (TextView) findViewById(R.id.textTitle);

		mTextTotalTime = (TextView) findViewById(R.id.textTotalTime);
		mTextRemainingTime = (TextView) findViewById(R.id.textRemainingTime);
    }
    
	@Override
	public void onClick(View v) {
	}

    private void updateUI(Track song) {
    	updateUI(song, 0);
    }
    
    /**
     * Null or empty artist and title are replaced with the unknown-artist and unknown-title
     * strings. Titles over 14 characters are drawn at 80 percent width, so a 20-character title
     * gets scale 0.8 and a 14-character one stays at 1.
     */
    private void updateUI(Track song, int currentPosition) {
        String artist = song.getPrimaryArtistName();
        if (artist == null || artist.equals("")) {
        	artist = getString(R.string.unknown_artist);
        }
        mTextArtist.setText(artist);
        String title = song.getTitle();
        if (title == null || title.equals("")) {
        	title = getString(R.string.unknown_title);
        }
        float textScaleX = 1f;
        if (title.length() > 14) {
        	textScaleX = 0.80f;
        }
		mTextTitle.setTextScaleX(textScaleX);
        mTextTitle.setText(title);

        // The high-resolution album art URL is preferred, falling back to the regular one when it
        // is null. The default player art is passed to the downloader along with the target view.
        String url = mApplication.getMusicDatabaseAdapter().getAlbum(song).getHighResAlbumArt();
        if (url == null) {
            url = mApplication.getMusicDatabaseAdapter().getAlbum(song).getAlbumArt();
        }        	                
        mApplication.getImageDownloader().download(url, mBtnAlbumArt, getResources().getDrawable(R.drawable.player_art_default), ImageDownloader.CachingType.PERMANENT);

        // Total duration sets both the total-time label and the seek bar maximum, so seek
        // positions and labels use the same seconds.
        updateTextTime(mTextTotalTime, song.getDurationAsInt());
        mSeekBar.setMax(song.getDurationAsInt());
        
        mSeekBar.setProgress(currentPosition);
        updateTextTime(mTextRemainingTime, currentPosition);
    }
    
    /**
     * The null check covers the time before the main layout is loaded. The total-time label is
     * rewritten only when the duration differs from the current maximum, while progress and
     * elapsed time are always updated.
     */
    private void setUpSeekBar(int currentPosition, int duration) {
    	if (mSeekBar != null) {
    		if (mSeekBar.getMax() != duration) {
    			mSeekBar.setMax(duration);
        		updateTextTime(mTextTotalTime, duration);
    		} 
    		mSeekBar.setProgress(currentPosition);
    		updateTextTime(mTextRemainingTime, currentPosition);
    	}
    }
    
    /**
     * Splits seconds into minutes and remaining seconds, formats each with
     * PlayerConstants.FORMATTER and joins them with a colon. For example, 125 gives 2 and 5.
     */
    private void updateTextTime(TextView view, int time) {
        int timeMinutes = time / 60;
        int timeSeconds = time % 60;        		
        view.setText(PlayerConstants.FORMATTER.format(timeMinutes) + ":" + PlayerConstants.FORMATTER.format(timeSeconds));    	
    }
    
    /**
     * If the duration cannot be parsed, the seek bar maximum stays 0. Artist and title are set as
     * given, with none of the unknown-value fallbacks that updateUI applies.
     */
    private void updateUiForTrack(Track currentTrack, int positionInTrack) {
    	
    	int max = 0;
    	
    	try {    	
    		max = currentTrack.getDurationAsInt();
    	} catch (NumberFormatException nfe) {
    	}
        	
		mTextArtist.setText(currentTrack.getPrimaryArtistName());
		mTextTitle.setText(currentTrack.getTitle());
		mSeekBar.setMax(max);
		mSeekBar.setProgress(positionInTrack);
		updateTextTime(mTextRemainingTime, positionInTrack);
    }
    
    /**
     * Builds six menu items in a fixed order, each created by PlayerMenuItemFactory for the given
     * track.
     */
    private ArrayList<ContextMenuItem> createMenuItemsList(final Track track) {
        ArrayList<ContextMenuItem> menuItems = new ArrayList<ContextMenuItem>();
        PlayerMenuItemFactory menuFactory = new PlayerMenuItemFactory(this);            
        menuItems.add(menuFactory.showPlayQueue(mApplication));
        menuItems.add(menuFactory.addToPlayqueue(track, mApplication));    
        menuItems.add(menuFactory.listAddToPlaylist(track, mApplication, -1));
        menuItems.add(menuFactory.seeMoreOfThisArtist(mApplication.getMusicDatabaseAdapter().getArtist(track), mApplication));
        menuItems.add(menuFactory.viewAlbum(track.getAlbumId(), mApplication));
        menuItems.add(menuFactory.shareTrackFacebook(track, mApplication));
        return menuItems;    	
    }
    
    private final class MyPlayerServiceListener extends NoOpPlayerServiceListener {
    	
		@Override
		public void onTrackTimePositionChange(int position) {
			// Position updates are ignored while mPlayingState is false, so the seek bar and
			// elapsed time stay where they are while paused.
			if (mPlayingState) {
				mSeekBar.setProgress(position);
				updateTextTime(mTextRemainingTime, position);
			}        		
		}

		@Override
		public void onMusicStop() {
            // Stop resets progress and elapsed time to zero and shows the play icon again.
            mSeekBar.setProgress(0);
            updateTextTime(mTextRemainingTime, 0);
            mBtnPlay.setImageResource(R.drawable.player_play);
            mPlayingState = false;
		}

		@Override
		public void onShuffle(final boolean shuffleState) {
			mShuffleState = shuffleState;
        	if (shuffleState) {
        		mBtnShuffle.setImageResource(R.drawable.player_shuffle_on);
        	} else {
        		mBtnShuffle.setImageResource(R.drawable.player_shuffle);
        	}			
		}

		@Override
		public void onRepeat(final boolean repeatState) {
			mRepeatState =  repeatState;
			
        	if (repeatState) {
        		mBtnRepeat.setImageResource(R.drawable.player_repeat_on);
        	} else {
        		mBtnRepeat.setImageResource(R.drawable.player_repeat);
        	}			
		}
		
		@Override
		public void onRegistered(Track currentTrack, int positionInTrack,
				boolean shuffleState, boolean repeatState,
				PlayerServiceMediator.PlayerState playerState) {
			
			Log.d(sTag, "onRegistered()");
			// With no current track the initial page is set and loadUIComponents is not called, so
			// the widget fields keep whatever they held before.
			if (currentTrack == null) {
	        	if (mLastContentView != R.layout.player_initial_page) {
	            	mLastContentView = R.layout.player_initial_page;
	            	setContentView(mLastContentView);
	        	}
			} else {
				// Switching to the main layout needs loadUIComponents before updateUI, because
				// updateUI writes to the widgets that it looks up.
				if (mLastContentView != R.layout.player_main) {      
	            	mLastContentView = R.layout.player_main;
	            	setContentView(mLastContentView);
	            	loadUIComponents();
				}
				
	            updateUI(currentTrack, positionInTrack);
	            // Only the PLAYING state counts as playing; any other player state shows the play
	            // icon.
	            if (playerState == PlayerServiceMediator.PlayerState.PLAYING) {
	                mPlayingState = true;
	                mBtnPlay.setImageResource(R.drawable.player_pause);
	            } else {
	            	mPlayingState = false;
	            	mBtnPlay.setImageResource(R.drawable.player_play);
	            }
	            // Reuses the shuffle and repeat callbacks so the flags and icons are set by the
	            // same code as live changes.
	            onShuffle(shuffleState);
	            onRepeat(repeatState);
			}
		}

		@Override
		public void onMusicPlay() {
            mBtnPlay.setImageResource(R.drawable.player_pause);
            mPlayingState = true;
		}

		@Override
		public void onMusicPause() {
            mBtnPlay.setImageResource(R.drawable.player_play);
            mPlayingState = false;
		}

		@Override
		public void onNewTrack(Track track) {
            // A new track can arrive while the empty or initial page is showing, so the main
            // layout and its widgets are set up first.
            if (mLastContentView != R.layout.player_main) {    
            	mLastContentView = R.layout.player_main;
            	setContentView(mLastContentView);
            	loadUIComponents();
            }
            updateUI(track);
		}

	    @Override
	    public void onError(final String text) {
            // A toast is shown only for non-empty text. A null text passes the first test because
            // "".equals(null) is false, and is then stopped by the second.
            if (!"".equals(text) && text != null) {
            	Toast.makeText(PlayerActivity.this, text, Toast.LENGTH_LONG).show();
            }
	    }
    }
}
