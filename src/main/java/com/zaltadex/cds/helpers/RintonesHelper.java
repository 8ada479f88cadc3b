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
	 * Reads the picked contact's id and then sets the ringtone on that contact.
	 * The contact URI must match at least one row, since the first row is read without a check.
	 */
	public static void setRingtoneOnContact(Uri a_RingtoneUri, Uri a_contactUri, ContentResolver a_contentResovler )  {
		
		String[]  l_projection = new String[] {ContactsContract.Data.CONTACT_ID};
		
		Cursor cursor = a_contentResovler.query(a_contactUri, l_projection, null, null, null);
		
		cursor.moveToFirst();
		
		String l_path_ringtones =   a_RingtoneUri.toString();
				
		String l_contactId = cursor.getString(0);
		
		cursor.close();
		
		ContentValues values = new ContentValues();
		
		values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, l_path_ringtones);		 
		
		// The picked contact is matched by its id; l_result is the number of rows updated.
		int l_result = a_contentResovler.update(ContactsContract.Contacts.CONTENT_URI,
				values, ContactsContract.Contacts._ID + " = ?", new String[] {l_contactId});
		
		Log.d(sTag, "Result of Updating the Contact::" + l_result);
		
		return;
	}

}
