/*
 * Declares a single refreshView callback that implementers use to redraw their view.
 */
package com.zaltadex.cds.listeners;

public interface OnDeleteFromShuffleListResponder {
	public void refreshView();
}
