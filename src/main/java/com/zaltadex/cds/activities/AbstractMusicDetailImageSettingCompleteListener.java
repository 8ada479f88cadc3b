/*
 * Moves a detail screen's purchase container so its bottom lines up with the artwork once that
 * image has been set. The container and image are given at construction.
 */
package com.zaltadex.cds.activities;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltadex.cds.utils.ImageSettingCompleteListener;

public class AbstractMusicDetailImageSettingCompleteListener implements ImageSettingCompleteListener{
	   public ImageView imageView;
	    public RelativeLayout attachedLayout;

	    public AbstractMusicDetailImageSettingCompleteListener (ImageView imageView, RelativeLayout layout){
	            this.imageView = imageView;
	            this.attachedLayout = layout;
	    }

	    @Override
	    public void imageSettingComplete() {
	            // Swaps the layout rules applied in setUpViews, trading the below-name position
	            // for bottom alignment with the image.
	            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) attachedLayout.getLayoutParams();
	            lp.addRule(RelativeLayout.ALIGN_BOTTOM, imageView.getId());
	            lp.addRule(RelativeLayout.BELOW, -1);
	            attachedLayout.setLayoutParams(lp);
	    }
	}
