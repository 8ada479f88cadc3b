/*
 * Opens the contacts picker so the user can choose which contact gets a ringtone. It only starts
 * the pick and assigns nothing itself. The chosen contact comes back through onActivityResult with
 * the given request code, to the fragment when one was supplied and otherwise to the activity. The
 * four constructors differ only in whether a ringtone and a fragment are set.
 */
package com.zaltadex.cds.commands.ringtone;

import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.activities.ringtones.AbstractRingtonesListFragment;
import com.zaltadex.database.dto.Ringtone;

public class SetRingtoneForCallerCommand extends RingtoneCommand {

	private static final String sTag = LogHelper.getLogTag(SetRingtoneForCallerCommand.class);
	
	/**
	 * Request code passed to startActivityForResult, so the receiver can match the returned
	 * contact to this pick.
	 */
	private final int mPickContactRequest;
	/**
	 * Null in the two constructors that take no fragment. When it is set, the fragment starts the
	 * pick and so receives the result, not the activity.
	 */
	private final Fragment mFragment;
	
	public SetRingtoneForCallerCommand(AbstractActivity activity, int pickContactRequest) {
		super(activity);
		mFragment = null;
		mPickContactRequest = pickContactRequest;
	}

	public SetRingtoneForCallerCommand(AbstractActivity activity, Ringtone ringtone, int pickContactRequest) {
		super(activity, ringtone);
		mFragment = null;
		mPickContactRequest = pickContactRequest;
	}

	public SetRingtoneForCallerCommand(AbstractActivity activity, AbstractRingtonesListFragment fragment, int pickContactRequest) {
		super(activity);
		mFragment = fragment;
		mPickContactRequest = pickContactRequest;
	}

	public SetRingtoneForCallerCommand(AbstractActivity activity, Ringtone ringtone, AbstractRingtonesListFragment fragment, int pickContactRequest) {
		super(activity, ringtone);
		mFragment = fragment;
		mPickContactRequest = pickContactRequest;
	}

	@Override
	public void run() {
		// launch the contacts application so the user can select the contact to set the ringtone for
		Log.d(sTag, "Launching contacts");
		Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		// The phone content type narrows the picker to contacts' phone entries.
		pickContactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
		if(mFragment != null) {
			mFragment.startActivityForResult(pickContactIntent, mPickContactRequest);
		} else {
			getActivity().startActivityForResult(pickContactIntent, mPickContactRequest);
		}
	}

}
