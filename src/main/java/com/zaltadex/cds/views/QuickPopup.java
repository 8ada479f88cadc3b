package com.zaltadex.cds.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A small popup of action items (icon above title) shown next to an anchor view. A click on an
 * item reports it to the listener and closes the popup; a touch outside closes it too.
 */
public class QuickPopup {

	/** Orientation 1: items one below the other (0: side by side). */
	private static final int VERTICAL = 1;
	/** Position 1: the popup is shown below its anchor (0: above it). */
	private static final int BELOW_ANCHOR = 1;

	public interface OnActionItemClickListener {
		void onItemClick(QuickPopup source, int pos, int actionId);
	}

	private final Context mContext;
	private final LinearLayout mTrack;
	private final PopupWindow mWindow;
	private final int mPosition;
	private final List<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener mListener;

	/**
	 * @param orientation 0: items side by side, 1: one below the other
	 * @param position 0: above the anchor, 1: below it
	 */
	public QuickPopup(Context context, int orientation, int position) {
		mContext = context;
		mPosition = position;
		mTrack = new LinearLayout(context);
		mTrack.setOrientation(orientation == VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		mTrack.setBackgroundResource(android.R.drawable.dialog_holo_light_frame);
		mWindow = new PopupWindow(mTrack, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setOutsideTouchable(true);
	}

	public void addActionItem(final ActionItem action) {
		final int pos = mActionItems.size();
		mActionItems.add(action);

		TextView itemView = new TextView(mContext);
		itemView.setText(action.getTitle());
		itemView.setCompoundDrawablesWithIntrinsicBounds(null, action.getIcon(), null, null);
		itemView.setGravity(Gravity.CENTER);
		int padding = (int) (10 * mContext.getResources().getDisplayMetrics().density);
		itemView.setPadding(padding, padding, padding, padding);
		itemView.setClickable(true);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(QuickPopup.this, pos, action.getActionId());
				}
				mWindow.dismiss();
			}
		});
		mTrack.addView(itemView);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * Shows the popup at the anchor. When the anchor is the compatibility action bar's small "up"
	 * view (isGingerBread), the popup is placed at the whole home area that holds it.
	 */
	public void show(View anchor, Boolean isGingerBread) {
		View target = anchor;
		if (Boolean.TRUE.equals(isGingerBread) && anchor.getParent() instanceof View) {
			target = (View) anchor.getParent();
		}
		if (mPosition == BELOW_ANCHOR) {
			mWindow.showAsDropDown(target);
		} else {
			mTrack.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			int[] location = new int[2];
			target.getLocationOnScreen(location);
			mWindow.showAtLocation(target, Gravity.NO_GRAVITY, location[0], location[1] - mTrack.getMeasuredHeight());
		}
	}
}
