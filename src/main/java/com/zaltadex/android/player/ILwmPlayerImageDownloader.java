/*
 * Implementations, set on LwmPlayer, load a URL into an ImageView with a fallback drawable and
 * resize images.
 */
package com.zaltadex.android.player;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface ILwmPlayerImageDownloader {

	void download(String url, ImageView imageView, Drawable defaultDrawable);

	String resizeImage(String uri, ImageView imageView, int outWidth,
			int outHeight);
	
}
