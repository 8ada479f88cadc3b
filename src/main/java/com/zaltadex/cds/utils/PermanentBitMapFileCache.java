/*
 * Stores bitmaps in a file cache under the permanent cache path, exposed as one lazily created
 * instance; a lookup that misses falls back to the shared transitionary cache and copies any hit
 * into permanent storage.
 */
package com.zaltadex.cds.utils;

import android.graphics.Bitmap;

import com.zaltadex.cds.helpers.Constants;

public class PermanentBitMapFileCache extends BitmapFileCache {

    private static volatile BitmapFileCache instance = null;
    private static final String path = Constants.getPermanentCachePath();
    private final BitmapFileCache tmpCache = BitmapFileCache.getInstance();

    protected PermanentBitMapFileCache(String path) {
        super(path);
    }

    public static BitmapFileCache getInstance() {
        if (instance == null) {
            synchronized (PermanentBitMapFileCache.class) {
                // The volatile field lets later calls skip the lock, and this second check stops
                // two threads that both saw null from creating two instances.
                if (instance == null) {
                    instance = new PermanentBitMapFileCache(path);
                }
            }
        }
        return instance;
    }

    @Override
    public void clearExpiredLocalCache() {
        // Do nothing by design
    }

    @Override
    public Bitmap loadImageFromCache(String name) {
        Bitmap ret = super.loadImageFromCache(name);
        // On a miss the transitionary cache is tried, and a hit is saved here under the same name
        // so the next load skips the fallback.
        if (ret == null) {
            ret = tmpCache.loadImageFromCache(name);
            if (ret != null) {
                saveImageToCache(name, ret);
            }
        }
        return ret;
    }
}
