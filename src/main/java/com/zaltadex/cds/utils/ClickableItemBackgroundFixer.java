package com.zaltadex.cds.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;

/**
 * Replaces the pressed-state background of a clickable item with the color
 * of the current content mode, keeping the item's existing focused and
 * default backgrounds.
 */
public class ClickableItemBackgroundFixer {

  private int currColor;
  

  public ClickableItemBackgroundFixer(Context context, LwmMusicStoreApp app) {
      switch (app.getAppMode().getContentMode()) {
        case FULL_TRACK_MUSIC:
          currColor = context.getResources().getColor(R.color.music_listview_item_pressed_color);
          break;
        case RING_TONES:
          currColor = context.getResources().getColor(R.color.ringtones_listview_item_pressed_color);
          break;
        case RINGBACK_TONES:
          currColor = context.getResources().getColor(R.color.ringbacks_listview_item_pressed_color);
          break;
        default:
          currColor = context.getResources().getColor(R.color.main_theme_color);
          break;
      }    
  }
  
  public void fixClickableItemBackground(View convertView) {
    StateListDrawable bg = (StateListDrawable)convertView.getBackground();
    StateListDrawable newBg = new StateListDrawable();
    
    bg.setState(new int[]{android.R.attr.state_pressed});
    //pressed state gets the content mode color
    newBg.addState(new int[] {android.R.attr.state_pressed}, 
        new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
            new int[] {currColor, currColor}));
    
    //keep the rest as is
    bg.setState(new int[]{android.R.attr.state_focused});
    //add back the default behavior to it
    newBg.addState(new int[] {android.R.attr.state_focused}, bg.getCurrent());

    bg.setState(new int[] {});
    newBg.addState(new int[] {}, bg.getCurrent());
    convertView.setBackgroundDrawable(newBg);
    
  }
}
