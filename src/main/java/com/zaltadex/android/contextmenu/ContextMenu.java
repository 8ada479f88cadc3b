/*
 * Wraps a menu dialog in a fragment: a factory stores the title and optional row layout in the
 * fragment arguments, callers add items to an in-memory list, and onCreateDialog hands those items
 * to a new LWMContextMenu and returns the dialog it builds. Items are copied only when the dialog
 * is created, so they must be added before then.
 */
package com.zaltadex.android.contextmenu;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.R;

import java.util.ArrayList;
import java.util.Collection;

public class ContextMenu extends SherlockDialogFragment {
	private static final String sTag = LogHelper.getLogTag(ContextMenu.class);
	
	private final ArrayList<ContextMenuItem> mItems = new ArrayList<ContextMenuItem>();
	
	public static ContextMenu newInstanceContextMenu(int id, String title) {
		final ContextMenu f = new ContextMenu();

		Bundle args = new Bundle();
		args.putInt("item_layout_id", id);
		args.putString("title", title);
		f.setArguments(args);

		return f;
	}
	
	public static ContextMenu newInstanceContextMenu(String title) {
		final ContextMenu f = new ContextMenu();

		Bundle args = new Bundle();
		args.putString("title", title);
		f.setArguments(args);

		return f;
	}
	

    /*
     * (non-Javadoc)
     * @see com.actionbarsherlock.app.SherlockDialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// The title-only factory stores no layout id, so this falls back to R.layout.context_menu.
    	int itemLayoutID = getArguments().getInt("item_layout_id", R.layout.context_menu);
    	String title = getArguments().getString("title");
    	
		LWMContextMenu contextMenu = new LWMContextMenu(getActivity(), itemLayoutID, title);
		contextMenu.addItems(mItems);
		
		return contextMenu.createMenu();
    }
    
    public void addItem(Resources res, CharSequence title, int imageResourceId, Runnable action) {
    	addItem(new ContextMenuItem(res, title, imageResourceId, action));
    }
    
    public void addItem(Resources res, int textResourceId, int imageResourceId, Runnable action) {
    	addItem(new ContextMenuItem(res, textResourceId, imageResourceId, action));
    }
    
    public void addItem(ContextMenuItem item) {
    	mItems.add(item);
    }
    
    public void addItems(Collection<ContextMenuItem> menuItems) {
    	// Null entries are skipped; the collection itself must be non-null.
    	for(ContextMenuItem item: menuItems) {
    		if (item != null)
    			addItem(item);
    	}
    }
}
