/*
 * Caches a settings row's label and toggle views for reuse.
 */
package com.zaltadex.cds.adapters;

import android.widget.TextView;
import android.widget.ToggleButton;

class SettingsHolder {
	public TextView mTextView1;
	public ToggleButton mToggleButton;
}
