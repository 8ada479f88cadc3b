/*
 * Scrolls banners back and forth by one banner width on a timer, using the caption-less banner
 * layout. A Timer is restarted whenever banners finish loading or the view resumes with more than
 * two banners. It posts scrollBanner to the UI thread every four seconds. A touch stops the timer,
 * and release restarts it after a longer first delay while flagging a return to the start.
 */
package com.zaltadex.cds.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltadex.cds.R;

import java.util.Timer;
import java.util.TimerTask;

public class SlidingBanners extends AbstractScrollingBanners {
	private Timer mTimer;
	protected boolean mResetBanners = false;

	class UpdateTimeTask extends TimerTask {
		@Override
		public void run() {
			// Timer tasks run on the timer's own thread, so the scroll is posted to the UI thread,
			// where view methods must be called.
			mContext.runOnUiThread(scrollBanner);
		}
	}

	public SlidingBanners(Context context) {
		super(context);
	}

	public SlidingBanners(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Re-enable the scrolling banners
	 */
	@Override
	protected synchronized void bannersDone() {
		super.bannersDone();
		// Cancels any running timer first so only one schedule ticks; the first tick comes after
		// 4000 ms, then one every 4000 ms.
		if (mBannerViews.size() > 2) {
			if (mTimer != null) {
				mTimer.cancel();
			}
			mTimer = new Timer();
			mTimer.schedule(new UpdateTimeTask(), 4000, 4000);
		}
	}

	@Override
	public synchronized void resume() {
		super.resume();
		if (mBannerViews.size() > 2) {
			if (mTimer != null) {
				mTimer.cancel();
			}
			mTimer = new Timer();
			mTimer.schedule(new UpdateTimeTask(), 4000, 4000);
		}
	}

	@Override
	public synchronized void cancel() {
		super.cancel();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mTimer != null) {
			mTimer.cancel();
		}
		// 1 is MotionEvent.ACTION_UP. Any other action leaves the timer cancelled, and release
		// restarts it with a 5000 ms first delay. Returning false leaves the event unconsumed.
		if (1 == event.getAction()) {
			mTimer = new Timer();
			mTimer.schedule(new UpdateTimeTask(), 5000, 4000);
			mResetBanners = true;
		}
		return false;
	}

	@Override
	public int getBannerLayoutResource() {
		return R.layout.banner_no_caption;
	}

	Runnable scrollBanner = new Runnable() {
		@Override
		public void run() {
			// After a touch, the first tick scrolls back to the start if the view is scrolled.
			// Otherwise the direction flips unless mScrolling is set, and the view moves one
			// banner width that way, leftward when mMoveRight is false.
			if (mResetBanners && getScrollX() != 0) {
				mResetBanners = false;
				smoothScrollTo(0, 0);
			} else {
				if (!mScrolling) {
					mMoveRight = !mMoveRight;
				}
				int moveBy = getBannerDisplayWidth();
				if (!mMoveRight) {
					moveBy = -getBannerDisplayWidth();
				}

				smoothScrollBy(moveBy, 0);
				mScrolling = false;
			}				
		}
	};

}
