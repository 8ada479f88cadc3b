package com.zaltadex.android.player.dnd.listeners;

/**
 * from is the original position. In ListViewDragDropDecorator, to is the index the item is
 * inserted at after it has been removed from from.
 */
public interface DropListener {
    /**
     * Notification that the drag and drop process is complete and a
     * list item has been moved (its position changed from <code>from</code> to <code>to</code>).
     */
    void onDrop(int from, int to);
}
