/*
 * Runs the set-ringback-for-contact action when a contact row is clicked, either straight away or
 * after a Yes/No confirmation dialog. The constructor stores the contact item, context and
 * ringback song. onClick reads the configuration flag and either shows the dialog or calls
 * ContactsActivity.setRbtForContact directly. The context is cast to ContactsActivity on both
 * paths, so it must be that activity.
 */
package com.zaltadex.cds.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.ContactsActivity;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.data.list.chart.ContactListItem;
import com.zaltadex.cds.model.ringback.RingbackSong;

import java.text.MessageFormat;

/**
 * Layers an 'Are you sure?' Dialog over the set Ringback for contact action.
 */
public class RbtForContactsItemClickListener implements View.OnClickListener {

	private final String sTag = LogHelper.getLogTag(RbtForContactsItemClickListener.class); 
	private final ContactListItem mItem;
	private final Context mContext;
	private final LwmMusicStoreApp mApplication;
	private long mCurrentPlayRuleId = -1;
	private long mDefaultPlayRuleAssetId = -1;		
	private long mScheduleId = -1;
	private final RingbackSong mRingbackSong;

	/**
	 * 
	 * @param item
	 * @param context
	 * @param application
	 * @param currentPlayRuleId
	 * @param defaultPlayRuleAssetId
	 * @param scheduleId
	 * @param ringBack
	 */
	public RbtForContactsItemClickListener(ContactListItem item, Context context,
                                           LwmMusicStoreApp application, long currentPlayRuleId, long defaultPlayRuleAssetId,
                                           long scheduleId, RingbackSong ringBack) {
		mItem = item;
		mContext = context;
		mApplication = application;
		mCurrentPlayRuleId = currentPlayRuleId;
		mDefaultPlayRuleAssetId = defaultPlayRuleAssetId;		
		mScheduleId = scheduleId;
		mRingbackSong = ringBack;
	}

	@Override
	public void onClick(View v) {				
		// The confirmation text is a MessageFormat pattern: argument 0 is the song's artist, 1 its
		// title and 2 the contact name.
		String confirm = mContext.getResources().getString(R.string.confirm_set_ringback);
		Log.d( sTag , "primary phone number: " + mItem.getContactPhone());

		// With the flag off, no dialog appears and the ringback is set on the first click.
		if (Configuration.areConfirmationDialogsForReversibleActionsRequired()) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

			// set dialog message		
			alertDialogBuilder.setTitle("Set Ringback Caller");		
			// setCancelable(false) keeps back presses and outside touches from dismissing the
			// dialog, so the user must press Yes or No; only Yes reaches setRbtForContact.
			alertDialogBuilder.setMessage(MessageFormat.format(confirm, mRingbackSong.getArtist(), mRingbackSong.getTitle(), mItem.getContactName())).setCancelable(false).setPositiveButton("Yes",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {				
					((ContactsActivity) mContext).setRbtForContact( mItem);
				}
			  }).setNegativeButton("No",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// No only dismisses the dialog; nothing is set for the contact.
					dialog.cancel();
				}
			});

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();
		} else {
			((ContactsActivity) mContext).setRbtForContact( mItem);
		}		
	}
}
