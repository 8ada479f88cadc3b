/*
 * Rewrites a jpg image URL so that it asks for a given size, by replacing or inserting a
 * _WIDTHxHEIGHT suffix before the extension.
 */
package com.zaltadex.cds.helpers;

import android.widget.ImageView;

public class ImageHelper {

	public static String getResizedImage(String url, ImageView imageView,
			int defaultWidth, int defaultHeight) {
		// A view that has not been laid out reports 0, so the defaults apply.
		int width = imageView.getWidth() > 0 ? imageView.getWidth()
				: defaultWidth;
		int height = imageView.getHeight() > 0 ? imageView.getHeight()
				: defaultHeight;
		return getResizedImage(url, width, height);
	}

	public static String getResizedImage(String url, int width, int height) {
		String suffix = "_" + width + "x" + height;
		if (url != null && url.length() != 0) {
			// For a 200x150 request, cover_100x100.jpg becomes cover_200x150.jpg and cover.jpg
			// becomes cover_200x150.jpg; a URL not ending in jpg comes back unchanged.
			if (url.matches("^.*_\\d{2,3}x\\d{2,3}.*\\.jpg$")) {
				url = url.replaceAll("_\\d{2,3}x\\d{2,3}", suffix);
			} else {
				url = url.replaceAll("^(.*).jpg$", "$1" + suffix + ".jpg");
			}
		}
		return url;
	}

}
