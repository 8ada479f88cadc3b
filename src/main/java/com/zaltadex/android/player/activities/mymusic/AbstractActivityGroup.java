package com.zaltadex.android.player.activities.mymusic;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.zaltadex.android.player.ILwmPlayerApp;

import java.util.Stack;

/**
 * Abstract base class for all intents entry point. Manages the flow between
 * screen event to produce well known android behavior.
 */
public abstract class AbstractActivityGroup extends ActivityGroup {

    /**
     * Ids of the child activities started through push(), newest on top; Back and finishing
     * children pop from it.
     */
    protected Stack<String> mStack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stack is only created here when a subclass has not already set it.
        if (mStack == null) {
            mStack = new Stack<String>();
        }
    }

    @Override
    public void finishFromChild(Activity child) {
        // A finishing child is handled like Back: the group shows the previous child rather than
        // letting the child close the whole group.
        pop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back is consumed here and never reaches the default ActivityGroup handling. Canceled
        // Back events and all other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && !event.isCanceled()) {
            pop();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onResume() {
        ((ILwmPlayerApp) getApplication()).getLwmPlayer().setActivityGroup(this);
        super.onResume();
    }

    /**
     * @deprecated Same behaviour can be set giving FLAG_ACTIVITY_CLEAR_TOP for
     *             the intent in this way {@link #push(String, Intent, boolean)}
     */
    @Deprecated
    public void push(String id, Intent intent) {
        Window window = getLocalActivityManager().startActivity(id,
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        if (window != null) {
            mStack.push(id);
            // Removing index 0 drops the oldest entry, so once the limit is passed the newest id
            // stays on top.
            if (mStack.size() > 10) {
                mStack.remove(0); // cap the activity back stack
            }
            setContentView(window.getDecorView());
            window.getDecorView().requestFocus();
        }
    }

    public void push(String id, Intent intent, boolean recreateView) {
        if (recreateView) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        Window window = getLocalActivityManager().startActivity(id, intent);
        if (window != null) {
            mStack.push(id);
            if (mStack.size() > 10) {
                mStack.remove(0); // cap the activity back stack
            }
            setContentView(window.getDecorView());
            window.getDecorView().requestFocus();
        }
    }

    /**
     * Removes the top id and shows the id beneath it, restarting that child with its own last
     * intent. With one entry left the group finishes. With none, nothing happens.
     */
    public void pop() {
        if (!mStack.isEmpty()) {
            if (mStack.size() == 1) {
                finish();
            }
            LocalActivityManager manager = getLocalActivityManager();
            mStack.pop();
            if (mStack.size() > 0) {
                // The manager must still hold an activity for this id, or getActivity gives
                // nothing to read the intent from.
                Intent lastIntent = manager.getActivity(mStack.peek()).getIntent();
                Window newWindow = manager.startActivity(mStack.peek(), lastIntent);
                setContentView(newWindow.getDecorView());
            }
        }
    }

    /**
     * Remove all items in the stack
     */
    public void clearStack() {
        while (!mStack.isEmpty()) {
            mStack.pop();
        }
    }

    public abstract void pushMyContent();

    public abstract String getMyContentID();

}
