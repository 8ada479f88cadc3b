package com.zaltadex.cds.helpers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;

public class RintonesHelper {
	
	private static final String sTag = LogHelper.getLogTag(RintonesHelper.class);
	
	/**
	 * Reads the contact's display name and then sets the ringtone on every contact with that name.
	 * The contact URI must match at least one row, since the first row is read without a check.
	 */
	public static void setRingtoneOnContact(Uri a_RingtoneUri, Uri a_contactUri, ContentResolver a_contentResovler )  {
		
		String[]  l_projection = new String[] {ContactsContract.Contacts.DISPLAY_NAME};
		
		Cursor cursor = a_contentResovler.query(a_contactUri, l_projection, null, null, null);
		
		cursor.moveToFirst();
		
		String l_path_ringtones =   a_RingtoneUri.toString();
				
		String l_name = cursor.getString(0);
		
		ContentValues values = new ContentValues();
		
		values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, l_path_ringtones);		 
		
		// Contacts are matched by display name, so contacts that share a name all get the
		// ringtone; l_result is the number of rows updated.
		int l_result = a_contentResovler.update(ContactsContract.Contacts.CONTENT_URI,
				values, ContactsContract.Contacts.DISPLAY_NAME + " = ?", new String[] {l_name});
		
		Log.d(sTag, "Result of Updating the Contact::" + l_result);
		
		return;
	}

}
