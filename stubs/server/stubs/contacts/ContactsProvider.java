/*
 * Stands in for the phone's contacts (android.provider.ContactsContract, authority
 * "com.android.contacts"), which Robolectric does not have: a plain ContentProvider over in-memory
 * SQLite tables of contacts and their data rows (phone numbers, photos), answering what the app reads
 * (names, numbers, photos, custom ring tones) and writes (a contact's custom ring tone). A test
 * registers it with Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY)
 * and adds contacts by inserting a name into Contacts.CONTENT_URI and numbers into Data.CONTENT_URI.
 */
package stubs.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * contacts[/id]: a contact (_id, display_name, photo_id, custom_ringtone, and has_phone_number, 1 when
 * it has a phone data row); data[/id] and data/phones[/id]: data rows (contact_id, mimetype, data1..,
 * is_primary) with their contact's display_name and custom_ringtone. Only contacts are updated.
 */
public class ContactsProvider extends ContentProvider {

	private static final int CONTACTS = 1;
	private static final int CONTACT_ID = 2;
	private static final int DATA = 3;
	private static final int DATA_ID = 4;
	private static final int PHONES = 5;
	private static final int PHONE_ID = 6;
	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sMatcher.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		sMatcher.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT_ID);
		sMatcher.addURI(ContactsContract.AUTHORITY, "data", DATA);
		sMatcher.addURI(ContactsContract.AUTHORITY, "data/#", DATA_ID);
		sMatcher.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		sMatcher.addURI(ContactsContract.AUTHORITY, "data/phones/#", PHONE_ID);
	}

	private SQLiteOpenHelper mDb;

	@Override
	public boolean onCreate() {
		mDb = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(final SQLiteDatabase db) {
				db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, photo_id INTEGER,"
						+ " custom_ringtone TEXT)");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, mimetype TEXT,"
						+ " data1 TEXT, data2 INTEGER, data15 BLOB, is_primary INTEGER DEFAULT 0)");
				db.execSQL("CREATE VIEW contacts_view AS SELECT contacts.*, CAST (EXISTS (SELECT 1 FROM data WHERE"
						+ " data.contact_id = contacts._id AND data.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "') AS INTEGER) AS has_phone_number"
						+ " FROM contacts");
				db.execSQL("CREATE VIEW data_view AS SELECT data.*, contacts.display_name AS display_name,"
						+ " contacts.custom_ringtone AS custom_ringtone FROM data JOIN contacts ON contacts._id = data.contact_id");
			}

			@Override
			public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
			}
		};
		return true;
	}

	private static int match(final Uri uri) {
		final int match = sMatcher.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown contacts URI " + uri);
		}
		return match;
	}

	/** The selection narrowed to the uri's row (id) or kind (phones), as a clause... */
	private static String where(final int match, final String selection) {
		String where = null;
		if (match == CONTACT_ID || match == DATA_ID || match == PHONE_ID) {
			where = "_id = ?";
		}
		if (match == PHONES || match == PHONE_ID) {
			where = (where == null ? "" : where + " AND ") + "mimetype = ?";
		}
		if (selection == null) {
			return where;
		}
		return where == null ? selection : where + " AND (" + selection + ")";
	}

	/** ... and its arguments: the id, the phone kind, then the selection's own. */
	private static String[] args(final Uri uri, final int match, final String[] selectionArgs) {
		final List<String> args = new ArrayList<String>();
		if (match == CONTACT_ID || match == DATA_ID || match == PHONE_ID) {
			args.add(uri.getLastPathSegment());
		}
		if (match == PHONES || match == PHONE_ID) {
			args.add(Phone.CONTENT_ITEM_TYPE);
		}
		if (selectionArgs != null) {
			args.addAll(Arrays.asList(selectionArgs));
		}
		return args.toArray(new String[0]);
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
			final String sortOrder) {
		final int match = match(uri);
		final String view = match == CONTACTS || match == CONTACT_ID ? "contacts_view" : "data_view";
		return mDb.getReadableDatabase().query(view, projection, where(match, selection), args(uri, match, selectionArgs), null,
				null, sortOrder);
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues values) {
		final int match = match(uri);
		if (match != CONTACTS && match != DATA) {
			throw new IllegalArgumentException("Cannot insert into " + uri);
		}
		final long id = mDb.getWritableDatabase().insert(match == CONTACTS ? "contacts" : "data", null, values);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
		final int match = match(uri);
		if (match != CONTACTS && match != CONTACT_ID) {
			throw new IllegalArgumentException("Cannot update " + uri);
		}
		return mDb.getWritableDatabase().update("contacts", values, where(match, selection), args(uri, match, selectionArgs));
	}

	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		throw new UnsupportedOperationException("The app deletes no contacts.");
	}

	@Override
	public String getType(final Uri uri) {
		return null;
	}
}
