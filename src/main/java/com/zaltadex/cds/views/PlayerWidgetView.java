/*
 * Inflates the player_widget layout straight into this LinearLayout. Only the attribute
 * constructor exists, so the view is meant to be created from XML.
 */
package com.zaltadex.cds.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zaltadex.cds.R;

public class PlayerWidgetView extends LinearLayout {
    
    public PlayerWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater layoutInflater = ( LayoutInflater ) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.player_widget, this);
        
    }
    
}
