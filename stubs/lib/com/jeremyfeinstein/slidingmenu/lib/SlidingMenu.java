/*
 * Stand-in for the SlidingMenu library's SlidingMenu view (com.jeremyfeinstein.slidingmenu.lib),
 * which no registry serves; only the members the project calls. The menu pane lies behind the
 * content pane on the left; showing the menu moves the content aside so that the menu shows
 * beside what is left of it, and a tap on that part or toggle() moves it back.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {

	/** Part of the content, in dp, that stays on screen while the menu shows. */
	private static final int CONTENT_LEFT_SHOWING_DP = 60;

	private final FrameLayout mMenuFrame;
	private final FrameLayout mContentFrame;
	private boolean mMenuShowing = false;

	public SlidingMenu(Context context) {
		super(context);
		mMenuFrame = new FrameLayout(context);
		mContentFrame = new FrameLayout(context);
		mMenuFrame.setVisibility(View.GONE);
		addView(mMenuFrame);
		addView(mContentFrame);
	}

	/**
	 * Sets the view shown behind the content when the menu is open.
	 */
	public void setMenu(View menu) {
		mMenuFrame.removeAllViews();
		if (menu != null) {
			mMenuFrame.addView(menu, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Sets the view that fills the screen while the menu is closed. A view keeps the width and
	 * height it was inflated with.
	 */
	public void setContent(View content) {
		mContentFrame.removeAllViews();
		if (content != null) {
			ViewGroup.LayoutParams params = content.getLayoutParams();
			mContentFrame.addView(content, params != null ? new FrameLayout.LayoutParams(params)
					: new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	/**
	 * Closes the menu, giving the whole width back to the content.
	 */
	public void showContent() {
		setMenuShowing(false);
	}

	/**
	 * Opens the menu when it is closed and closes it when it is open.
	 */
	public void toggle() {
		setMenuShowing(!mMenuShowing);
	}

	private void setMenuShowing(boolean showing) {
		if (mMenuShowing != showing) {
			mMenuShowing = showing;
			mMenuFrame.setVisibility(showing ? View.VISIBLE : View.GONE);
			requestLayout();
			invalidate();
		}
	}

	private int getBehindWidth(int width) {
		int contentLeft = (int) (CONTENT_LEFT_SHOWING_DP * getResources().getDisplayMetrics().density);
		return Math.max(0, width - contentLeft);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		mContentFrame.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		if (mMenuFrame.getVisibility() != View.GONE) {
			mMenuFrame.measure(MeasureSpec.makeMeasureSpec(getBehindWidth(width), MeasureSpec.EXACTLY), heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int behindWidth = getBehindWidth(width);
		if (mMenuFrame.getVisibility() != View.GONE) {
			mMenuFrame.layout(0, 0, behindWidth, height);
		}
		int offset = mMenuShowing ? behindWidth : 0;
		mContentFrame.layout(offset, 0, offset + width, height);
	}

	/**
	 * While the menu shows, a touch on the part of the content still on screen closes the menu
	 * and goes no further.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mMenuShowing && ev.getX() >= mContentFrame.getLeft();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMenuShowing && ev.getX() >= mContentFrame.getLeft()) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				showContent();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
