/*
 * Holds one menu entry: its label, an optional icon loaded from resources, and the action to run
 * when it is picked.
 */
package com.zaltadex.android.contextmenu;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ContextMenuItem {
    private final CharSequence text;
    private final Drawable image;
    private final Runnable action;


    public ContextMenuItem(Resources res, int textResourceId, Runnable action) {
        this(res, res.getString(textResourceId), -1, action);
    }
    
    public ContextMenuItem(Resources res, int textResourceId, int imageResourceId, Runnable action) {
        this(res, res.getString(textResourceId), imageResourceId, action);
    }

    public ContextMenuItem(Resources res, CharSequence title, Runnable action) {
    	this(res, title, -1, action);
    }
    
    /**
     * An image id of -1 means no icon, leaving getImage null, which LWMContextMenu's rows treat as
     * a cue to hide the image view; any other value is loaded at once through res.getDrawable.
     */
    public ContextMenuItem(Resources res, CharSequence title, int imageResourceId, Runnable action) {
        this.text = title;

        if (imageResourceId != -1)
        	this.image = res.getDrawable(imageResourceId);
        else
        	this.image = null;
        
        this.action = action;
    }

    public CharSequence getText() {
        return text;
    }

    public Drawable getImage() {
        return image;
    }

    public Runnable getAction() {
        return action;
    }

}
