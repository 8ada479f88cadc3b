package com.zaltadex.cds.listeners;

import android.app.Activity;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * This implements a version of an Activity on a WeakReference.
 * 
 * <p>
 * To ensure Activities can be dumped, any listener they may define should keep
 * no references to the Activities themselves.
 * </p>
 */
public class ActivityOrientedListener<T extends Activity> {
    
    /**
     * This reference is weak so the listener never keeps the activity alive. getActivity returns
     * null once the activity is collected or after disconnect.
     */
    private final Reference<T> mActivityRef;
    
    public ActivityOrientedListener(T activity) {
        this.mActivityRef = new WeakReference<T>(activity);
    }

    public T getActivity() {
        return this.mActivityRef.get();
    }
    
    public void disconnect() {
        this.mActivityRef.clear();
    }

}
