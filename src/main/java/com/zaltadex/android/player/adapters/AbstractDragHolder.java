/*
 * Base holder type exposing a drag-handle image for list rows.
 */
package com.zaltadex.android.player.adapters;

import android.widget.ImageView;

public abstract class AbstractDragHolder {
    public ImageView mImageDrag;
}
