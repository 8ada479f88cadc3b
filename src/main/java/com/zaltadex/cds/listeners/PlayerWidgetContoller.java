/*
 * Binds a player widget (buttons, title, artist, album art, sliding drawer) to a
 * PlayerServiceMediator. The constructor finds the views, wires touch, click and drawer listeners,
 * then registers itself so mediator callbacks update the text, art, play icon and mStrategy.
 * Button taps go through mStrategy, which play, pause and stop events swap between a variant whose
 * play tap pauses and one whose play tap plays; prev and next are the same in both. The drawer
 * flags and the toast are static, so every widget instance shares them and a new widget can
 * restore the last drawer state through onRegistered and updateState.
 */
package com.zaltadex.cds.listeners;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltadex.android.player.activities.PlayerActivity;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.utils.ImageDownloader;
import com.zaltadex.database.dto.Playlist;
import com.zaltadex.database.dto.Track;
import com.zaltadex.player.PlayerServiceListener;
import com.zaltadex.player.PlayerServiceMediator;

public class PlayerWidgetContoller implements PlayerServiceListener {
	private final PlayerServiceMediator mMediator;
	private final View mWidgetView;
	private final View mHandle;
	private final ImageButton mPlayToggle;
	private final ImageButton mSkipButton;
	private final ImageButton mPrevButton;
	private final SlidingDrawer mDrawer;
	private final TextView mTitleView;
	private final TextView mArtistView;
	private final ImageView mAlbumArt;
	private final View mHandleContent;
	private final RelativeLayout mWidgetLayout;
	/**
	 * Set only when the user closes the drawer, and cleared when it opens, so onRegistered will
	 * not reopen a drawer the user closed.
	 */
	private static boolean mUserClosedDrawer;
	/**
	 * Mirrors the last open or close callback of any widget; updateState brings a drawer in line
	 * with it.
	 */
	private static boolean mDrawerIsOpen;
	private Animation oldHideAnim;
	private Animation oldShowAnim;
	private ObjectAnimator hideAnim;
	private ObjectAnimator showAnim;
	private final LwmMusicStoreApp mApplication;
	/**
	 * Created once from the application context and reused; setText swaps the message, so a new
	 * error replaces the one on screen rather than adding another toast.
	 */
	private static Toast mPlayerToast;
	/**
	 * Starts as not playing, so a play tap before any mediator callback starts playback.
	 */
	private PlayerStrategy mStrategy = new NotPlayingStrategy();

	interface PlayerStrategy {
		void onPlayButton();
		void onPrevButton();
		void onNextButton();
	}

	class PlayingStrategy implements PlayerStrategy { 

		@Override
		public void onPlayButton() {
			mMediator.pause();
		}

		@Override
		public void onPrevButton() {
			mMediator.prev();
		}

		@Override
		public void onNextButton() {
			mMediator.next();
		}

	} 

	/**
	 * Inherits prev and next, and changes only the play tap from pause to play.
	 */
	class NotPlayingStrategy extends PlayingStrategy {
		@Override
		public void onPlayButton() {
			mMediator.play();
		}
	}

	public PlayerWidgetContoller(View v, PlayerServiceMediator mediator) {
		mWidgetView = v;
		mHandle = mWidgetView.findViewById(R.id.handle);
		mMediator = mediator;
		mApplication = (LwmMusicStoreApp) ((Activity) v.getContext()).getApplication();
		mPlayToggle = (ImageButton) mWidgetView.findViewById(R.id.play_toggle);
		mSkipButton = (ImageButton) mWidgetView.findViewById(R.id.skip);
		mPrevButton = (ImageButton) mWidgetView.findViewById(R.id.prev);
		mDrawer = (SlidingDrawer) mWidgetView.findViewById(R.id.drawer);
		mTitleView = (TextView) mWidgetView.findViewById(R.id.title);
		mArtistView = (TextView) mWidgetView.findViewById(R.id.artist);
		mAlbumArt = (ImageView) mWidgetView.findViewById(R.id.album_art);
		mHandleContent = mWidgetView.findViewById(R.id.handle_content);
		// Before Honeycomb the handle content starts hidden; the old show animation makes it
		// visible when it starts.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			mHandleContent.setVisibility(View.INVISIBLE);
		}
		mWidgetLayout = (RelativeLayout) mWidgetView.findViewById(R.id.player_widget);

		// Only the first widget builds the toast; later widgets reuse it.
		if (mPlayerToast == null) {
			mPlayerToast = Toast.makeText(v.getContext().getApplicationContext(), "", Toast.LENGTH_SHORT);
		}

		// Each touch on the handle fades its content in, and returning true marks the event
		// consumed.
		mHandle.setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					@SuppressLint("NewApi")
					public boolean onTouch(View v, MotionEvent event) {
						showHandle();
						return true;
					}
				});
		mPlayToggle.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Guards the play tap by falling back to the not-playing strategy if
						// mStrategy is null.
						if (mStrategy == null) {
							mStrategy = new NotPlayingStrategy();
						}
						mStrategy.onPlayButton();
					}
				});	
		mSkipButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mStrategy.onNextButton();	
					}
				});
		mPrevButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mStrategy.onPrevButton();	
					}
				});
		mWidgetLayout.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the widget body opens the full player; the view's context must
						// be an Activity.
						Intent launchPlayerIntent = new Intent(v.getContext(), PlayerActivity.class);
						((Activity)v.getContext()).startActivity(launchPlayerIntent);
					}
				});
		mDrawer.setOnDrawerCloseListener(
				new SlidingDrawer.OnDrawerCloseListener() {
					@Override
					public void onDrawerClosed() {
						// Closing the drawer marks it as a user choice so a later PLAYING
						// registration leaves it closed.
						mUserClosedDrawer = true;
						mDrawerIsOpen = false;
						hideHandle();
					}
				});
		mDrawer.setOnDrawerOpenListener(
				new SlidingDrawer.OnDrawerOpenListener() {
					@Override
					public void onDrawerOpened() {
						mUserClosedDrawer = false;
						mDrawerIsOpen = true;
						showHandle();
					}
				});

		// Registration comes last so any callback finds every view and listener already set up.
		mMediator.registerListener(this);
	}

	@Override
	public void onNewTrack(Track t) {
		mTitleView.setText(t.getTitle());
		mArtistView.setText(t.getPrimaryArtistName());
		updateAlbumArt(t);
	}

	@Override
	public void onNewPlaylist(Playlist p) {
	}

	@Override
	public void onMusicPlay() {
		mPlayToggle.setImageDrawable(mWidgetView.getContext().getResources().getDrawable(R.drawable.widget_pause));
		// Playback opens a closed drawer and clears the user-closed flag, overriding an earlier
		// close.
		if (!mDrawer.isOpened()) { 
			mDrawer.open();
			mUserClosedDrawer = false;
		}
		mHandle.setVisibility(View.VISIBLE);
		mHandleContent.setVisibility(View.VISIBLE);
		// After this, a play tap pauses.
		mStrategy = new PlayingStrategy();
	}

	@Override
	public void onMusicPause() {
		mPlayToggle.setImageDrawable(mWidgetView.getContext().getResources().getDrawable(R.drawable.widget_play));
		mStrategy = new NotPlayingStrategy();
	}

	@Override
	public void onMusicStop() {
		mPlayToggle.setImageDrawable(mWidgetView.getContext().getResources().getDrawable(R.drawable.widget_play));
		// Only stop hides the handle; pause leaves it visible.
		mHandle.setVisibility(View.INVISIBLE);
		mStrategy = new NotPlayingStrategy();
	}

	@Override
	public void onShuffle(boolean shuffleOn) {
	}

	@Override
	public void onRepeat(boolean repeatOn) {
	}

	@Override
	public void onRegistered(Track t, int position, boolean shuffle, boolean repeat, PlayerServiceMediator.PlayerState state) {
		if (t != null) {
			mTitleView.setText(t.getTitle());
			mArtistView.setText(t.getPrimaryArtistName());
			switch (state) {
			case PLAYING:
				mStrategy = new PlayingStrategy();
				mPlayToggle.setImageDrawable(mWidgetView.getContext().getResources().getDrawable(R.drawable.widget_pause));
				// performClick on the handle runs the drawer's handle toggle, which opens it here.
				if (!mUserClosedDrawer && !mDrawer.isOpened()) { 
					mHandle.performClick();
				}
				break;

			case PAUSED:
				// onMusicPause sets the play icon and strategy again. For example, PAUSED with
				// mDrawerIsOpen true shows the play icon, then the handle click toggles the drawer
				// closed.
				mStrategy = new NotPlayingStrategy();
				onMusicPause();
				if (mDrawerIsOpen) {
					mHandle.performClick();
				}
				break;

			case STOPPED:
				mStrategy = new NotPlayingStrategy();
				onMusicPause();
				if (mDrawerIsOpen) {
					mHandle.performClick();
				}
				break;

			// Other states reset only the strategy and leave the icon unchanged.
			default:
				mStrategy = new NotPlayingStrategy();
				break;
			}
			updateAlbumArt(t);
		} else {	
			// With no current track, the handle content is hidden and the strategy is left as it
			// was.
			mHandleContent.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onPreviewPlay(String previewURL) {
	}

	@Override
	public void onPreviewStop(String previewURL) {
	}

	@Override
	public void onError(String errorMessage) {
		// Null or blank messages are skipped; "  " trims to length 0.
		if (errorMessage != null && errorMessage.trim().length() > 0) {
			if (mWidgetView.getContext() instanceof Activity) {
				Activity a = (Activity)  mWidgetView.getContext();
				// The toast appears only while this activity has window focus, so screens in the
				// background stay quiet.
				if (a.hasWindowFocus()) {	
					mPlayerToast.setText(errorMessage);
					mPlayerToast.show();
				}
			} else {				
				mPlayerToast.setText(errorMessage);
				mPlayerToast.show();
			}
		}
	}

	@Override
	public void onTrackTimePositionChange(int currentTrackTimePosition) {
	}

	@Override
	public void onPreviewError(String previewURL, String errorMessage) {
	}

	private void updateAlbumArt(Track t) {
		// Shows list_default until the image loads, and caches the image permanently.
		mApplication.getImageDownloader().download(
				t.getImageURL(), 
				mAlbumArt, ((Activity) mWidgetView.getContext()).getResources().getDrawable(R.drawable.list_default),
				ImageDownloader.CachingType.PERMANENT);
	}

	private void hideHandle() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			newHideHandle();
		} else {
			oldHideHandle();
		}
	}

	private void showHandle() {
		if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.HONEYCOMB) {	
			newShowHandle();
		} else {
			oldShowHandle();
		}
	}

	@SuppressLint("NewApi")
	private void newHideHandle() {
		//need to verify that this exists before cancelling
		//without this check, subsequent presses can cause NPE		
		if (showAnim != null) {
			showAnim.cancel();
		}
		// A new animator is built on each call, fading from opaque to transparent over 1000 ms;
		// cancelling the show animator first keeps the two from fighting over alpha.
		hideAnim = ObjectAnimator.ofFloat(
				mHandleContent, 
				"alpha", 1.0f, 0.0f);
		hideAnim.setDuration(1000);
		hideAnim.start();
	}

	private void oldHideHandle() {
		// The AlphaAnimation is built once and reused; on later calls clearAnimation stops the
		// running one before it restarts.
		if (oldHideAnim != null) {
			mHandleContent.clearAnimation();
		} else {
			oldHideAnim = new AlphaAnimation(1.0f, 0.0f);
			oldHideAnim.setDuration(1000);
			oldHideAnim.setAnimationListener(
					new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Hiding at the end keeps the faded content invisible, since an
							// AlphaAnimation does not change the view's own state.
							mHandleContent.setVisibility(View.INVISIBLE);
						}
					});
		}
		mHandleContent.startAnimation(oldHideAnim);
	}

	@SuppressLint("NewApi")
	private void newShowHandle() {
		//need to verify that this exists before cancelling
		//without this check, subsequent presses can cause NPE		
		if (hideAnim != null) {
			hideAnim.cancel();
		}
		// Fading in takes 300 ms, quicker than the 1000 ms fade out.
		showAnim= ObjectAnimator.ofFloat(
				mHandleContent, 
				"alpha", 
				0.0f, 1.0f);
		showAnim.setDuration(300);
		showAnim.start();
	}

	private void oldShowHandle() {
		if (oldShowAnim != null) {
			mHandleContent.clearAnimation();
		} else {
			oldShowAnim = new AlphaAnimation(0.0f, 1.0f);
			oldShowAnim.setDuration(300);
			oldShowAnim.setAnimationListener(
					new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							// Visibility is set at the start because the content is invisible
							// before Honeycomb after setup and after each old-style hide.
							mHandleContent.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {}

						@Override
						public void onAnimationEnd(Animation animation) {}
					});
		}
		mHandleContent.startAnimation(oldShowAnim);
	}

	/**
	 * Brings this drawer in line with the shared flag; for example, if another widget last closed
	 * its drawer but this one is open, this one is closed.
	 */
	public void updateState() {
		if (mDrawer.isOpened() && ! mDrawerIsOpen) {
			mDrawer.close();
		} else {
			if (!mDrawer.isOpened() && mDrawerIsOpen) {
				mDrawer.open();
			}
		}
	}
}
