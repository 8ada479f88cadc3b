package com.zaltadex.cds.utils;

/**
 * A listener used to notify that an image has finally been set in an imageView.
 */
public interface ImageSettingCompleteListener {

    /**
     * Call when Image got loaded and is now set in the given imageView.
     */
    public void imageSettingComplete();

}
