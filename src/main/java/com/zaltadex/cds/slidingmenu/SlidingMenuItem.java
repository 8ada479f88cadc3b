/*
 * Base menu entry: stores a string resource ID and resolves it to text through the Resources
 * passed to getText.
 */
package com.zaltadex.cds.slidingmenu;

import android.content.res.Resources;

public class SlidingMenuItem {
	private int mTextID;

	public SlidingMenuItem() { }
	
	public SlidingMenuItem(int stringID) {
		this.mTextID = stringID;
	}
	public String getText(Resources resources) {
		return resources.getString(mTextID);
	}
	public void setText(int nameResourceID) {
		mTextID = nameResourceID;
	}

}
