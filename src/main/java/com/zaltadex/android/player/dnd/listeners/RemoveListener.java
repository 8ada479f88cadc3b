package com.zaltadex.android.player.dnd.listeners;

/**
 * You may pass an implementation of this interface to the touch listener
 * to know when an item should be removed from the adapter's data.
 */
public interface RemoveListener {
    /**
     * which is the position of the item to remove from the data.
     */
    void onRemove(int which);
}
