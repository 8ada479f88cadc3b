/*
 * Builds an alert dialog that lists menu items, each row showing a label and an optional icon.
 * Items go into an inner adapter, which inflates the given row layout and fills it; picking a row
 * looks the item up by position and runs its action. The title can be set in the constructor or
 * replaced when calling createMenu(String).
 */
package com.zaltadex.android.contextmenu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;

public class LWMContextMenu {

	protected Context parentContext = null;
	protected BaseAdapter menuAdapter = null;
	protected int layoutId = 0;
	protected String mMenuTitle = null;

	private static final int LIST_PREFERED_HEIGHT = 65;

	public LWMContextMenu(Context parent, int id, String title) {
		parentContext = parent;
		layoutId = id;
		mMenuTitle = title;
		// The adapter is created here with the row layout, so items can be added right after
		// construction; getIconMenuAdapter casts it back to its concrete type.
		menuAdapter = new IconMenuAdapter(parentContext, layoutId);
	}

	public IconMenuAdapter getIconMenuAdapter() {
		return (IconMenuAdapter)menuAdapter;
	}
	
	public void addItem(Resources res, CharSequence title, int imageResourceId, Runnable action) {
		getIconMenuAdapter().addItem(new ContextMenuItem(res, title, imageResourceId, action));
	}
	
	public void addItem(Resources res, int textResourceId, int imageResourceId, Runnable action) {
		getIconMenuAdapter().addItem(new ContextMenuItem(res, textResourceId, imageResourceId, action));
	}
	
	public void addItem(ContextMenuItem item) {
		getIconMenuAdapter().addItem(item);
	}
	
	 public void addItems(Collection<ContextMenuItem> menuItems) {
		 for(ContextMenuItem item: menuItems) {
	    	 if (item != null)
	    		 addItem(item);
	     }
	    }

	public Dialog createMenu(String menuItitle) {
		mMenuTitle = menuItitle;
		return createMenu();
	}
	
	public Dialog createMenu() {
		AlertDialog.Builder builder = new AlertDialog.Builder(parentContext);
		builder.setTitle(mMenuTitle);
		builder.setAdapter(menuAdapter,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int position) {
						// The adapter hands out list positions as item ids, so the clicked
						// position indexes mItems directly; the item's action must be non-null or
						// run() throws.
						final ContextMenuItem item = (ContextMenuItem) menuAdapter.getItem(position);
						item.getAction().run();
					}
				});
		builder.setInverseBackgroundForced(true);

		return builder.create();
	}

	public class IconMenuAdapter extends BaseAdapter {
		private final ArrayList<ContextMenuItem> mItems = new ArrayList<ContextMenuItem>();
		private final LayoutInflater mInflater;
		private final int layout;

		public IconMenuAdapter(Context context, int layoutId) {
			layout = layoutId;
			mInflater = LayoutInflater.from(context.getApplicationContext());
		}

		public void addItem(ContextMenuItem menuItem) {
			mItems.add(menuItem);
		}

		public void clearItems() {
			mItems.clear();
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return (long) position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ContextMenuItem item = (ContextMenuItem) getItem(position);
			ContextMenuItemHolder tagHolder;
			
			// A new row is inflated only when there is no recycled view; the row layout must
			// contain an ImageView tagged cm_image and a TextView tagged cm_text, and the found
			// views are cached in a holder on the row so recycled rows skip the lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(layout, parent, false);
				tagHolder = new ContextMenuItemHolder();
				
				tagHolder.mImageView = (ImageView) convertView.findViewWithTag("cm_image");
				tagHolder.mTextView = (TextView) convertView.findViewWithTag("cm_text");
				convertView.setTag(tagHolder);
			} else {
				tagHolder = (ContextMenuItemHolder)convertView.getTag();
			}

			tagHolder.mTextView.setText(item.getText());
			if (item.getImage() == null) {
				// GONE rather than INVISIBLE, so an icon-less row takes no space for the image.
				tagHolder.mImageView.setVisibility(View.GONE);
			} else {
				// a recycled row may have had its image hidden
				tagHolder.mImageView.setVisibility(View.VISIBLE);
				tagHolder.mImageView.setImageDrawable(item.getImage());
			}
			
			return convertView;
		}

		private float toPixel(Resources res, int dip) {
			final float px = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, dip, res.getDisplayMetrics());
			return px;
		}
	}
	
	protected class ContextMenuItemHolder {
		public ImageView mImageView;
		public TextView mTextView;
	}

}
