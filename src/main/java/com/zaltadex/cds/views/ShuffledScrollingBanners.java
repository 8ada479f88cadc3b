/*
 * Rotates scrolling banners on resume and inflates each banner with the captioned layout.
 */
package com.zaltadex.cds.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zaltadex.cds.R;

public class ShuffledScrollingBanners extends AbstractScrollingBanners {
        
    public ShuffledScrollingBanners(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShuffledScrollingBanners(Context context) {
       super(context);
    }

    
    /**
     * Moves the first banner to the end of the list.
     */
    @Override
    public void resume() {
        // With more than two banners, moves the first to the end in both the list and the parent,
        // so [A, B, C] becomes [B, C, A]; two or fewer are left unchanged. The view is removed
        // from the parent first because addView rejects a view that already has a parent.
        if (mBannerViews.size() > 2) {
            FrameLayout mov = mBannerViews.get(0);
            mBannerParent.removeView(mov);
            mBannerViews.remove(mov);
            mBannerViews.add(mov);
            mBannerParent.addView(mov);
            postInvalidate();
        }
    }

    
    @Override
    public int getBannerLayoutResource() {
    	return R.layout.banner_with_caption;
    }
}
