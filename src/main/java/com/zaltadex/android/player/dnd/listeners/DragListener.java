package com.zaltadex.android.player.dnd.listeners;

import android.view.View;
import android.widget.ListView;

public interface DragListener {
    /**
     * x and y are touch coordinates. The list view may be null, because ListViewDragDropDecorator
     * passes null.
     */
    void onDrag(int x, int y, ListView listView);

    /**
     * Notification of beginning of dragging of the specified list item.
     */
    void onStartDrag(View itemView);

    /**
     * Notification of end of dragging of the specified list item.
     */
    void onStopDrag(View itemView);
}
