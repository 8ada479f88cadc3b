/*
 * Renders settings rows, each with a label and either a toggle button or a clickable whole row.
 * Recycled row views are reused through a SettingsHolder stored in the view's tag. The
 * SettingsListItem is the listener in both modes, so a toggle or a row click runs that item's
 * command.
 */
package com.zaltadex.cds.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zaltadex.cds.R;

import java.util.List;

public class SettingsAdapter extends ArrayAdapter<SettingsListItem> {
	
	private final LayoutInflater mInflater;
	private final int mResourceId;
	private final List<SettingsListItem> mItems;
	
	public SettingsAdapter(Context context, int resource,
                           int textViewResourceId, List<SettingsListItem> objects) {
		super(context, resource, textViewResourceId, objects );
		// Inflates with the application context rather than the context passed in.
		mInflater = LayoutInflater.from(context.getApplicationContext());
		mResourceId = resource;
		mItems = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Reads from the same list that was given to the superclass.
		SettingsListItem item = mItems.get(position);
		SettingsHolder holder;
		if ( convertView == null ) {
			convertView = mInflater.inflate(mResourceId, parent,
					false);
			holder = new SettingsHolder( );
			holder.mTextView1 = (TextView) convertView.findViewById(R.id.txt_settings);
			holder.mToggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
			convertView.setTag( holder );

		} else {
			holder = (SettingsHolder) convertView.getTag();
		}
		
		holder.mTextView1.setText( item.getName() );
		
		if ( item.isUseButton() ) {
			holder.mToggleButton.setVisibility( View.VISIBLE );
			// A recycled row may last have been a click-style row, so its row listener is cleared.
			convertView.setOnClickListener( null );
			// The listener is detached before setChecked so that restoring the saved state does
			// not fire any item's command. It is reattached afterwards, so only user toggles reach
			// the item.
			holder.mToggleButton.setOnCheckedChangeListener( null );
			holder.mToggleButton.setChecked( item.mIsOn );
			holder.mToggleButton.setOnCheckedChangeListener( item );
		} else {
			// Cleared even while hidden so the recycled toggle keeps no link to an earlier item.
			holder.mToggleButton.setOnCheckedChangeListener( null );
			holder.mToggleButton.setVisibility( View.GONE );
			convertView.setOnClickListener( item );
		}
		
		return convertView;
	}
}
