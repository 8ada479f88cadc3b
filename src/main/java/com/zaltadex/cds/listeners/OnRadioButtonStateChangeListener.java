/*
 * Logs each checked-state change of a compound button, giving the button and its new state. The
 * constructor ignores all of its arguments, so every instance behaves the same way.
 */
package com.zaltadex.cds.listeners;

import android.content.Context;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.data.list.chart.GenericListItem;

public class OnRadioButtonStateChangeListener implements CompoundButton.OnCheckedChangeListener{

	/**
	 * The tag is computed for each listener instance, not shared.
	 */
	private final String sTag=LogHelper.getLogTag(OnRadioButtonStateChangeListener.class);
	
	public OnRadioButtonStateChangeListener(GenericListItem lItem,Context mContext,LwmMusicStoreApp mApplication,long mCurrentPlayRuleId,long mDefaultPlayRuleAssetId,RadioButton mRadioButtonResId) {
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Log.d(sTag, "onCheckedChanged : "+buttonView+"isChecked : "+isChecked);
	}

}
