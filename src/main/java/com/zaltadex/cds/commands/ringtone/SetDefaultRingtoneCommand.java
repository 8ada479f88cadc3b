/*
 * Makes the held ringtone the device's default phone ringtone through Android's RingtoneManager,
 * or shows an error dialog when no ringtone has been set.
 */
package com.zaltadex.cds.commands.ringtone;

import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.helpers.Dialogs;
import com.zaltadex.database.dto.Ringtone;

public class SetDefaultRingtoneCommand extends RingtoneCommand {

	private static final String sTag = LogHelper.getLogTag(SetDefaultRingtoneCommand.class);
	
	public SetDefaultRingtoneCommand(AbstractActivity activity) {
		super(activity);
	}

	public SetDefaultRingtoneCommand(AbstractActivity activity, Ringtone ringtone) {
		super(activity, ringtone);
	}

	@Override
	public void run() {
		// A null ringtone, for example after the activity-only constructor with no setRingtone
		// call, shows the error message and leaves the system setting alone.
		if(getRingtone() == null) {
			Dialogs.showErrorMessage(getActivity(), getActivity().getString(R.string.error_setting_ringtone));
		} else {
			Uri toneUri = getRingtone().getAndroidMediaURI();
			Log.d(sTag, String.format("Setting '%s' as default/", toneUri.toString()));
			
			// TYPE_RINGTONE selects the incoming-call ringtone setting, so notification and alarm
			// sounds are left as they are.
			RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE, toneUri);
		}
	}

}
