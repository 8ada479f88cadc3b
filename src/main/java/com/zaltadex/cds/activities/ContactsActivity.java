/*
 * Shows the device's contacts that have a phone number as a list, with each contact's photo,
 * custom ringtone title and, for ringback subscribers, the ringback caller record from the
 * storefront. Tapping a row opens a context menu that can assign or remove a ringback tone or a
 * ringtone for that contact. init either starts FetchCallersTask or goes straight to
 * FetchContactsTask. FetchCallersTask fills mCallerMap and then always starts FetchContactsTask,
 * which fills mContactData; its onPostExecute builds mListItems in the same index order. Menu
 * actions and activity results all act on mSelectedItem, which the row click sets first.
 */
package com.zaltadex.cds.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zaltadex.android.contextmenu.ContextMenu;
import com.zaltadex.android.contextmenu.ContextMenuItem;
import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.storefront.client.rbt.IndividualCallerAction;
import com.zaltadex.android.storefront.client.support.ResultsResponder;
import com.zaltadex.catalog.client2.dto.content.RingbackDTO;
import com.zaltadex.cds.LwmMusicStoreApp.AppMode;
import com.zaltadex.cds.LwmMusicStoreApp.AppMode.ContentMode;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.ringback.RBTAbstractActivity;
import com.zaltadex.cds.activities.ringback.SelectRingBackActivity;
import com.zaltadex.cds.activities.ringtones.RingtoneSelectionListActivity;
import com.zaltadex.cds.adapters.ContactsListViewAdapter;
import com.zaltadex.cds.auth.UserCredentialException;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.data.list.chart.ContactListItem;
import com.zaltadex.cds.helpers.Dialogs;
import com.zaltadex.cds.helpers.StorefrontErrorHelper;
import com.zaltadex.cds.model.ringback.RingbackSong;
import com.zaltadex.store.storefront.client.support.EnhancedHttpResponseException;
import com.zaltadex.store.storefront.dto.rbt.Caller;
import com.zaltadex.store.storefront.dto.rbt.CallerList;
import com.zaltadex.store.storefront.dto.rbt.DeleteMessage;
import com.zaltadex.store.storefront.dto.rbt.PlayRule;
import com.zaltadex.store.storefront.dto.rbt.PlayRuleList;
import com.zaltadex.store.storefront.dto.rbt.Song;
import com.zaltadex.store.storefront.dto.user.Subscription.SubscriptionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields such as mRingbackSongInfo, mCaller, mPlayRule, mScheduleId and mCurrentDefaultPlayRuleId
 * are not declared here, so they come from RBTAbstractActivity, and this class reads and writes
 * them directly.
 */
public class ContactsActivity extends RBTAbstractActivity {
	
	private static final String sTag = LogHelper.getLogTag(ContactsActivity.class);

	/**
	 * Request code routed by onActivityResult to the ringtone handler; the ringback picker uses
	 * the literal code 1 instead.
	 */
	protected static final int PICK_RINGTONE_REQUEST = 0;	

	private List<ContactListItem> mListItems;

	private ListView mLView;

	/**
	 * Raw per-contact values from the contacts query; ringtoneName stays null when the contact has
	 * no custom ringtone or its URI returns no row, and bitmap stays null when there is no photo.
	 */
	private class ContactData {
		public String ringtoneName;
		String callerName;
		int contactID;
		Bitmap bitmap;
	}

	/**
	 * Sized to the contacts cursor count and filled in cursor order, so entry i belongs to
	 * mListItems entry i; getContactIdFor depends on that pairing.
	 */
	ContactData[] mContactData;

    /**
     * Keyed by phone number string: FetchCallersTask stores by Caller.getPhonenumber(),
     * addCallerFromUiList by the RBT-formatted number, and populateListWithContacts looks up by
     * the item's RBT-formatted number.
     */
    private final Map<String, Caller> mCallerMap = new HashMap<String, Caller>();

    private ProgressBar mProgressBar;
	
	private FetchContactsTask mFetchContactsTask;
	
	private FetchCallersTask mFetchCallersTask;

	private ContactListItem mSelectedItem;
	
	public static Intent newIntent(Activity activity, RingbackDTO ringback) {
		return newIntent(activity, new RingbackSong(ringback));
	}
	
	public static Intent newIntent(Activity activity, Song ringback) {
		return newIntent(activity, new RingbackSong(ringback));
	}
	
	/**
	 * The song travels as a serializable extra under "rbtsongid", and setUpExtras reads it back
	 * under the same key.
	 */
	public static Intent newIntent(Activity activity, RingbackSong ringback) {
		Intent intent = new Intent(activity, ContactsActivity.class);
		intent.putExtra("rbtsongid", ringback);
		return intent;
	}

	/**
	 * The ringback check here matches the one in createMenuItemsList, so caller records are loaded
	 * exactly when the ringback menu items will be offered.
	 */
	@Override
	public void init() {

		//Check for Ringback Subscription, only fetch Callers if we have an active Subscription
        if (Configuration.isEnabledMode(AppMode.ContentMode.RINGBACK_TONES) && 
        		getLwmApplication().getSubscriptionChecker().isSubscribedNoNetwork(SubscriptionType.RINGBACK)) {
            // Fetch Callers since the User has a RBT Subscription and RBT Support is enabled
            mFetchCallersTask = new FetchCallersTask();
            mFetchCallersTask.execute("");
		} else {
        	// User does not have a RBT Subscription, just fetch the Contacts.
            mFetchContactsTask = new FetchContactsTask();
            mFetchContactsTask.execute("");
		}
	}

	@Override
	protected void setUpExtras(Intent intent) {
		mRingbackSongInfo = (RingbackSong) intent.getSerializableExtra("rbtsongid");
	}

	@Override
	public Integer getLayout() {
		return R.layout.contacts_list_page;
	}

	@Override
	public void setUpViews() {
		super.setUpViews();

		mProgressBar = (ProgressBar) findViewById(R.id.list_progress);
	}
	
	/**
	 * A task cancelled here does not reach onPostExecute, so hideProgress and
	 * populateListWithContacts are skipped for it.
	 */
	@Override
	protected void onPause() {
		if (mFetchCallersTask != null) {
            if (!mFetchCallersTask.isCancelled())
            	mFetchCallersTask.cancel(true);
        }
		if (mFetchContactsTask != null) {
            if (!mFetchContactsTask.isCancelled())
            	mFetchContactsTask.cancel(true);
        }
		super.onPause();
		Log.d(sTag, "onPause()");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(sTag, "onResume()");
	}

	/**
	 * Builds one ContactListItem per ContactData, in the same order, so three fetched contacts
	 * give three rows at indexes 0 to 2.
	 */
	private void populateListWithContacts() {

		mLView = (ListView) findViewById(R.id.list_view);

		mListItems = new ArrayList<ContactListItem>();

		// mContactData is null only when FetchContactsTask never assigned it; an empty result
		// still gives a zero-length array and an empty list, not this toast.
		if (mContactData == null) {
			Toast.makeText(this, "Couldn't retrieve any contacts.. Sorry!", Toast.LENGTH_LONG).show();
			finish();

		} else {

			for (int i = 0; i < mContactData.length; i++) {
				String phone = "";
				// getAllPhoneNumbers sorts primary numbers first, so index 0 is the primary number
				// when one is flagged; a contact with no numbers keeps the empty string.
				String[] numbers = getAllPhoneNumbers(mContactData[i].contactID);
				if (numbers.length > 0) {
					phone = numbers[0];
				} 

				phone = PhoneNumberUtils.formatNumber(phone);

				ContactListItem lItem = new ContactListItem(mContactData[i].callerName, phone, this);
				lItem.setBitmap(mContactData[i].bitmap);
                lItem.setRingtoneName((mContactData[i].ringtoneName));
                // A caller record attaches only when the map holds an entry under exactly the
                // item's RBT-formatted number.
                if(mCallerMap.containsKey(lItem.getRbtFormattedPhoneNumber())){
                    lItem.setCaller(mCallerMap.get(lItem.getRbtFormattedPhoneNumber()));
                }
				mListItems.add(lItem);
			}

			ContactsListViewAdapter contactsListViewAdapter = new ContactsListViewAdapter(this,
					mApplication, R.layout.contacts_list_item, R.id.contact_name, mListItems,
					R.id.list_item_image, mRingbackSongInfo);
			mLView.setAdapter(contactsListViewAdapter);
			// A cache colour hint of 0 makes the list draw with a transparent cache background.
			mLView.setCacheColorHint(0);
			mLView.setOnItemClickListener(new ContactsListItemClickListener());
		}
	}

	private void removeCallerFromUiList(String number) {
        // Clears the caller from every row with this number, as addCallerFromUiList sets it on
        // every matching row.
        for (ContactListItem item : mListItems) {
            if (number.equals(item.getRbtFormattedPhoneNumber())) {
                item.setCaller(null);
            }
        }
        // Dropping the map entry as well keeps a later rebuild of the list from reattaching the
        // deleted caller.
        mCallerMap.remove(number);
        refreshList();
    }

    /**
     * Posts the adapter notification to the UI thread, so responder callbacks and result handlers
     * can all call this.
     */
    private void refreshList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ArrayAdapter aa = (ArrayAdapter) mLView.getAdapter();
                aa.notifyDataSetChanged();
            }
        });
    }

    /**
     * Attaches the caller to every row with the same RBT-formatted number; for example, two rows
     * sharing one number both get it. The map entry is written only inside the loop, so a caller
     * matching no row is not stored.
     */
    private void addCallerFromUiList(Caller c) {
        for (ContactListItem item : mListItems) {
            if (c.getRbtFormattedPhoneNumber().equals(item.getRbtFormattedPhoneNumber())) {
                item.setCaller(c);
                mCallerMap.put(c.getRbtFormattedPhoneNumber(), c);
            }
        }
        refreshList();
    }

	/**
	 * Looks up the Data row whose _id is the contact's PHOTO_ID and decodes its PHOTO blob; when
	 * no row matches, the result is null.
	 */
	private Bitmap getContactBitmap(String photoId) {
		Cursor cursor = getContentResolver().query(Data.CONTENT_URI, new String[] { Photo.PHOTO }, "_id=?",
				new String[] { photoId }, null);
		int pColumnindex;
		byte[] pPhotoByte;
		Bitmap pBitmap = null;
		if (cursor.moveToFirst()) {
			pColumnindex = cursor.getColumnIndex(Photo.PHOTO);
			pPhotoByte = cursor.getBlob(pColumnindex);						
			pBitmap = BitmapFactory.decodeByteArray(pPhotoByte, 0, pPhotoByte.length);
		}
        cursor.close();
        return pBitmap;
	}

	/**
	 * The click position indexes straight into mListItems, which is the list the adapter was built
	 * from.
	 */
	public class ContactsListItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, final View view, int position, long id) {
			Log.d(sTag, "onClick: ");

			final ContactListItem contactListItem = mListItems.get(position);
			Log.d(sTag, "primary phone number: " + contactListItem.getContactPhone());

			// The menu runnables read mSelectedItem when they run, so it has to be set before the
			// menu is shown.
			setSelectedItem(contactListItem);

			final ContextMenu playerContextMenu = ContextMenu
					.newInstanceContextMenu(getString(R.string.edit_contacts_context_menu_title));
			final List<ContextMenuItem> menuItems = createMenuItemsList();
			playerContextMenu.addItems(menuItems);
			playerContextMenu.show(getSupportFragmentManager(), "menu");

		}
	}

	/**
	 * Returns up to four items: the two ringback items only when ringback mode is enabled and the
	 * user is subscribed, and the two ringtone items when ringtone mode is enabled. If neither
	 * holds, the list is empty.
	 */
	public List<ContextMenuItem> createMenuItemsList() {
		final Resources res = getResources();
		final List<ContextMenuItem> items = new ArrayList<ContextMenuItem>();

		final ContextMenuItem rbt_selAssetMenuItem;
		final ContextMenuItem rbt_rmvFromCallerMenuItem;
		final ContextMenuItem ring_selAssetMenuItem;
		final ContextMenuItem ring_rmvFromCallerMenuItem;
		
		//Check for Ringback Subscription
        if (Configuration.isEnabledMode(AppMode.ContentMode.RINGBACK_TONES) &&  
        		getLwmApplication().getSubscriptionChecker().isSubscribedNoNetwork(SubscriptionType.RINGBACK)) {
			rbt_selAssetMenuItem = new ContextMenuItem(res, R.string.select_ringback,
					new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(ContactsActivity.this,
									SelectRingBackActivity.class);
							// Switches the application-wide content mode before launching the
							// picker.
							getLwmApplication().getAppMode().setContentMode(ContentMode.RINGBACK_TONES);
							long assetId = mSelectedItem.getDefaultAssetId();
							long playRuleId = mSelectedItem.getDefaultPlayRuleId();
							long callerId = mSelectedItem.getCallerId();
							String name = mSelectedItem.getContactName();
							String phone = mSelectedItem.getRbtFormattedPhoneNumber();
							
							intent.putExtra("caller_phone_number", phone);
							intent.putExtra("caller_name", name);
							intent.putExtra("defaultplayruleassetid", assetId);
							intent.putExtra("currentplayruleid", playRuleId);

							// caller_id is added only for a positive id, so a contact with no
							// caller record sends no caller_id extra at all.
							if (callerId > 0){
								intent.putExtra("caller_id", callerId);
							}
							
							// Request code 1 sends the result to handleRingbackSelectionResult.
							startActivityForResult(intent, 1);
						}
					});
			items.add(rbt_selAssetMenuItem);
	
			rbt_rmvFromCallerMenuItem = new ContextMenuItem(res,
					R.string.remove_ringback, new Runnable() {
						@Override
						public void run() {
							// A play rule title means a ringback is assigned, so the user is asked
							// to confirm removal; with no title, a single-button notice is shown
							// instead.
							if (mSelectedItem.getPlayRuleArtistTitleText() != null) {
								Dialogs.showDialogWithYesNoOptions(
									ContactsActivity.this,
									getResources().getString(R.string.delete_ringback_title),
									String.format(getResources().getString(R.string.ringback_remove_from_caller),
											mSelectedItem.getPlayRuleArtistTitleText(),
											mSelectedItem.getContactName()),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
												deleteRingBackFromCaller();
										}

									}, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();

										}

									}, null);
								
							} else if (mSelectedItem.getPlayRuleArtistTitleText() == null) {
								Dialogs.showDialogWithOneButton(
									ContactsActivity.this,
									getResources().getString(R.string.delete_ringback_title),
									getResources().getString(R.string.ringback_remove_from_caller_no_rbt),
									getResources().getString(R.string.close_button_text),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									});
							}
						}
					});
			items.add(rbt_rmvFromCallerMenuItem);
		}
		
		// set up ringtone context menu items
		if (Configuration.isEnabledMode(AppMode.ContentMode.RING_TONES)) {
			ring_selAssetMenuItem = new ContextMenuItem(res, R.string.select_ringtone,
			        new Runnable() {
				        @Override
				        public void run() {
				            // start rintone selection
				            Intent pickContactIntent = new Intent(ContactsActivity.this, RingtoneSelectionListActivity.class);
							getLwmApplication().getAppMode().setContentMode(ContentMode.RING_TONES);
			                pickContactIntent.setAction(Intent.ACTION_PICK);
			                pickContactIntent.putExtra("contact_display_name", mSelectedItem.getContactName());
				            // The picker gets the contact's display name, and its result comes
				            // back under PICK_RINGTONE_REQUEST.
				            startActivityForResult(pickContactIntent, PICK_RINGTONE_REQUEST);
				        }
                    });
			items.add(ring_selAssetMenuItem);

	
			ring_rmvFromCallerMenuItem = new ContextMenuItem(res,
					R.string.remove_ringtone, new Runnable() {
						@Override
						public void run() {
							// The contact id is found by row identity; an item missing from
							// mListItems gives -1, which matches no contact, so
							// deleteRingtoneFromCaller logs an error.
							deleteRingtoneFromCaller(getContactIdFor(mSelectedItem));
						}
					});
			items.add(ring_rmvFromCallerMenuItem);
		}
		return items;
	}

	/**
	 * Does nothing when the selected row has no caller record. Otherwise it sends a non-blocking
	 * delete, and the row changes only when the responder reports success.
	 */
	private void deleteRingBackFromCaller() {
		if (mSelectedItem.getCaller() != null) {
			// This means the contact has a ringback assigned, so we should call
			// to remove it
			try {
				final IndividualCallerAction action = new IndividualCallerAction(Configuration.getStorefrontConfig());
				final String number = mSelectedItem.getRbtFormattedPhoneNumber();
				final ResultsResponder<DeleteMessage> responder = new ResultsResponder<DeleteMessage>() {

					@Override
					public void onSuccess(final DeleteMessage resp) {

                        Log.d(sTag, resp.getMessage());
                        // Uses the number of the item selected when the request was sent.
                        removeCallerFromUiList(number);
					}

					@Override
					public void onFailure(EnhancedHttpResponseException exc) {
						Log.d(sTag, exc.getMessage());
						StorefrontErrorHelper.showFatal(ContactsActivity.this, exc);
					}
					
					@Override
					public void onException(Exception exc) {
						Log.d(sTag, exc.getMessage());
						StorefrontErrorHelper.showFatal(ContactsActivity.this, exc);
					}
				};
				action.deleteCallerNonBlocking(
						mApplication.getUserCredentialStrategy().getUserCredentials(this),
						responder, mSelectedItem.getCaller());
			} catch (UserCredentialException ex) {
				Log.d(sTag, ex.getMessage());
			} catch (Exception e) {
				Log.e(sTag, e.getMessage(), e);
			}
		}
	}

	public void setSelectedItem(ContactListItem item) {

		mSelectedItem = item;
	}

	/**
	 * Builds the same fields as the "select ringback" menu intent, but the default asset id comes
	 * from mRingbackSongInfo, the song this activity was opened with, not from the row's own
	 * default asset.
	 */
	public void setRbtForContact(final ContactListItem item) {
		mSelectedItem = item;
		mCurrentDefaultPlayRuleId = mSelectedItem.getDefaultPlayRuleId();

		long playRuleId = mSelectedItem.getDefaultPlayRuleId();
		long callerId = mSelectedItem.getCallerId();
		String name = mSelectedItem.getContactName();
		String phone = mSelectedItem.getRbtFormattedPhoneNumber();

		Bundle b = new Bundle();
		b.putString("caller_phone_number", phone);
		b.putString("caller_name", name);
		b.putLong("defaultplayruleassetid", mRingbackSongInfo.getID());
		b.putLong("currentplayruleid", playRuleId);

		if (callerId > 0){
			b.putLong("caller_id", callerId);
		}

		// mScheduleId and the bundle are handed to the inherited setPlayRule.
		mScheduleId = 1;
		setPlayRule(b);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data != null && data.getData() != null)
			Log.d(sTag, String.format("onActivityResult(%d,%d,%s)", requestCode, resultCode, data.getData().toString()));
		else
			Log.d(sTag, String.format("onActivityResult(%d,%d,%s)", requestCode, resultCode, "null"));
		// Request codes other than these two are only logged.
		switch(requestCode) {
		case PICK_RINGTONE_REQUEST:
		{
			handleRingtonSelectionResult(resultCode, data);
			break;
		}			
		case 1:
			
			handleRingbackSelectionResult(resultCode, data);
			break;
			
		}
	}

	/**
	 * Runs only for RESULT_OK with data present; the chosen URI string becomes the contact's
	 * CUSTOM_RINGTONE.
	 */
	protected void handleRingtonSelectionResult(int resultCode, Intent data) {

		if (resultCode == RESULT_OK && data != null) {
			// Get the URI of the selected ringtone
			Uri ringtoneUri = data.getData(); 

			ContentValues values = new ContentValues();
			values.put(Contacts.CUSTOM_RINGTONE, ringtoneUri.toString());
			// The match is by the selected row's contact id. The row updates only when at least
			// one contact row changed.
			int result = getContentResolver().update(Contacts.CONTENT_URI, values, Contacts._ID + " = ?",
					new String[] { String.valueOf(getContactIdFor(this.mSelectedItem)) });
			Log.d(sTag, "Result of Updating the Contact::"+ result);

			if (result > 0) {
				// The row shows the title from RingtoneManager for the chosen URI, not the URI
				// itself.
				Ringtone rt = RingtoneManager.getRingtone(this, ringtoneUri);
				mSelectedItem.setRingtoneName(rt.getTitle(this));
				((ContactsListViewAdapter)mLView.getAdapter()).notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Compares by reference, so only the same instance held in mListItems matches; for example,
	 * the item at index 2 returns mContactData[2].contactID, and an unknown item returns -1.
	 */
	private int getContactIdFor(ContactListItem item) {
		for (int i = 0; i < mListItems.size(); i++) {
			if (mListItems.get(i) == item) {
				return mContactData[i].contactID;
			}
		}
		return -1;
	}

	/**
	 * A cancelled pick is only logged; RESULT_OK expects serializable "CALLER" and "PLAYRULE"
	 * extras.
	 */
	protected void handleRingbackSelectionResult(int resultCode, Intent data) {
		if (resultCode == RESULT_CANCELED) {
			Log.d(sTag, "Activity Request Cancelled");
		}
		if (resultCode == RESULT_OK) {
			
			Caller caller = (Caller) data.getExtras().getSerializable("CALLER");
			PlayRule playrule = (PlayRule) data.getExtras().getSerializable("PLAYRULE");
			if (caller.getPlayrules() == null)
				caller.setPlayrules(new PlayRuleList(new ArrayList<PlayRule>()));

			// Replaces any existing play rules so the caller holds only the newly chosen one
			// before its rows are updated.
			caller.getPlayrules().getPlayrules().clear();
			caller.getPlayrules().getPlayrules().add(playrule);
			addCallerFromUiList(caller);
		}

	}

    /*
     * Attaches the current play rule to the caller and updates the list.
     */
    @Override
    protected void sendResults() {

        // The empty PlayRuleList created here lets the clear and add below run even for a caller
        // that came back with no play rules.
        if (mCaller.getPlayrules() == null)
            mCaller.setPlayrules(new PlayRuleList(new ArrayList<PlayRule>()));
        
        mCaller.getPlayrules().getPlayrules().clear();
        mCaller.getPlayrules().getPlayrules().add(mPlayRule);
        addCallerFromUiList(mCaller);
    }

	@Override
	protected <T> void populateList(T assetlist) {
	}
	
	/**
	 * Reads the contacts provider off the UI thread and fills mContactData, then builds the list
	 * on the UI thread in onPostExecute.
	 */
	private class FetchContactsTask extends AsyncTask<String,String,Void> {

		@Override
		protected void onProgressUpdate(String... progress) {
		}

		@Override
		protected Void doInBackground(String... unused) {
			if (!isCancelled()) {
				String[] projection = new String[] {
						Contacts._ID,
						Contacts.DISPLAY_NAME,
						Contacts.PHOTO_ID,
						Contacts.HAS_PHONE_NUMBER,
						Contacts.CUSTOM_RINGTONE
				};
				
				// Only contacts flagged as having a phone number are returned, sorted by display
				// name in ascending order.
				String selection = Contacts.HAS_PHONE_NUMBER + "=?";
				String[] selectionArgs = new String[] { "1" };
				Cursor cursor = getContentResolver().query(Contacts.CONTENT_URI, projection, selection,
						selectionArgs, Contacts.DISPLAY_NAME + " ASC");

				// The array length equals the cursor count and i goes up once per row, so every
				// slot is filled exactly once.
				mContactData = new ContactData[cursor.getCount()];

				int i = 0;
				if (cursor.moveToFirst()) {

					while (!cursor.isAfterLast()) {

						ContactData tempContact = new ContactData();

						//Retrieve the Contacts Display Name
						String name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));

						String photoId = cursor.getString(cursor.getColumnIndex(Contacts.PHOTO_ID));
						int contactId = cursor.getInt(cursor.getColumnIndex(Contacts._ID));

						Bitmap pBitmap = null;

						if (photoId != null)
							pBitmap = getContactBitmap(photoId);
			
						//Get Ringtone for Contact
						ContentResolver resolver = getContentResolver();
						String uriString = cursor.getString(cursor.getColumnIndex(Contacts.CUSTOM_RINGTONE));

						if (uriString != null) {						
							// found contact with ringtone set, let's see if we can find his ringtone audio
							Uri ringtoneUri = Uri.parse(uriString);
							// The ringtone URI is queried for its "_data" and "title" columns;
							// only the title is kept, as ringtoneName.
							final Cursor rtCursor = resolver.query(ringtoneUri, new String[] { "_data", "title" }, null, null, null);
							
							if (rtCursor != null && rtCursor.moveToFirst()) {
								String uri = rtCursor.getString(0);
								String title = rtCursor.getString(1);
								Log.d(sTag, String.format("Ringtone found '%s' audio at '%s'.", title, uri));
								tempContact.ringtoneName = title;
								Log.d(sTag, String.format("Ringtone for %s is '%s'.", name, tempContact.ringtoneName));
							} else {
								Log.d(sTag, String.format("%s has ringtone '%s' that could not be loaded.", name, ringtoneUri.toString()));
									// Automatically remove this ringtone.
								Log.i(sTag, String.format("Deleting ringtone '%s' from %s.", ringtoneUri.toString(), name));								
								// A custom ringtone whose URI yields no row is cleared rather than
								// shown.
								deleteRingtoneFromCaller(contactId);								
							}
							// The ringtone cursor is closed on both the found and the not-found
							// path.
							if (rtCursor != null) {
								rtCursor.close();
							}
						} else {
							Log.d(sTag, String.format("%s has no ringtone set.", name));
						}
						
						tempContact.callerName = name;
						tempContact.contactID = contactId;
						tempContact.bitmap = pBitmap;
						mContactData[i] = tempContact;
						i++;
						cursor.moveToNext();
					}
				}

				cursor.close();
			}
			return null;
		}

		/**
		 * Runs on the UI thread after the query finishes, so it is where the progress bar is
		 * hidden and the adapter is attached.
		 */
		@Override
		protected void onPostExecute(Void nothing) {
			hideProgress();
			populateListWithContacts();
		}
	}

	@Override
	protected void hideProgress() {
		mProgressBar.setVisibility(View.GONE);
	}

	/**
	 * Clears the ringtone in the provider by contact id. On success, only mSelectedItem's
	 * displayed name is cleared, and only when a row is selected.
	 */
	protected void deleteRingtoneFromCaller(int contactId) {
		ContentValues values = new ContentValues();
		values.put(Contacts.CUSTOM_RINGTONE, (String)null);
		// Setting CUSTOM_RINGTONE to null clears it for the contact with this id. Zero updated
		// rows is logged as an error and leaves the list row untouched.
		if (getContentResolver().update(Contacts.CONTENT_URI, values, Contacts._ID + " = ?", new String[] { String.valueOf(contactId) }) < 1) {
			Log.e(sTag, "Error deleting ringtone");
		} else {
			if (mSelectedItem != null) {
				mSelectedItem.setRingtoneName(null);
				((ContactsListViewAdapter)mLView.getAdapter()).notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Returns every number of the contact, primary first because of the IS_PRIMARY descending
	 * sort; the array length equals the cursor count.
	 */
	public String[] getAllPhoneNumbers(int contactId) {
		String[] projection = new String[] { Phone.NUMBER, Phone.TYPE, };

		// Query and loop for every phone number of the contact
		Cursor phoneCursor = getContentResolver().query(Phone.CONTENT_URI, projection,
				Phone.CONTACT_ID + "=?", new String[] { String.valueOf(contactId) },
				Phone.IS_PRIMARY + " desc");

		int i = 0;
		String[] phoneNumbers = new String[phoneCursor.getCount()];
		if (phoneCursor.moveToFirst()) {
			final int contactNumberColumnIndex = phoneCursor.getColumnIndex(Phone.NUMBER);
			final int contactTypeColumnIndex = phoneCursor.getColumnIndex(Phone.TYPE);

			while (!phoneCursor.isAfterLast()) {
				final String phoneNumber = phoneCursor.getString(contactNumberColumnIndex);
				phoneCursor.getInt(contactTypeColumnIndex);

				phoneNumbers[i] = phoneNumber;
				i++;
				phoneCursor.moveToNext();
			}
		}

		phoneCursor.close();

		// primary number first; empty array if the contact has no phone numbers
		return phoneNumbers;
	}
	
	/**
	 * Loads the user's ringback caller records from the storefront into mCallerMap. Success,
	 * failure, exception and a thrown error all go on to start FetchContactsTask, so the contact
	 * list is built whatever happens with the callers.
	 */
	private class FetchCallersTask extends AsyncTask<String, String, Void> {

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected Void doInBackground(String... noptask) {
        	// Show the Progress Bar
        	mProgressBar.setVisibility(View.VISIBLE);
            if (!isCancelled()) {
                try {
                    final Map<String, String> userCreds = mApplication.getAuthenticationStrategy()
                            .getUserCredentials(ContactsActivity.this);
                    
                    IndividualCallerAction callerAction = new IndividualCallerAction(Configuration.getStorefrontConfig());
                    callerAction.listCallersNonBlocking(userCreds,
                            new ResultsResponder<CallerList>() {

                                @Override
                                public void onSuccess(CallerList calls) {
                                    Log.d(sTag, "Number of Callers: " +
                                            calls.getCount());
                                    if(calls.getCallers() != null){
                                        for (Caller c : calls.getCallers()) {
                                            // Callers are keyed by getPhonenumber() here; only
                                            // entries whose key equals a row's RBT-formatted
                                            // number get attached during population.
                                            mCallerMap.put(c.getPhonenumber(), c);
                                        }
                                    }
                                    //After Fetching Callers, fetch Contacts
                                    mFetchContactsTask = new FetchContactsTask();
                                    mFetchContactsTask.execute("");
                                }

                                @Override
                                public void onFailure(
                                        EnhancedHttpResponseException callerexception) {
                                    Log.d(sTag, "Failure getting Callers: " +
                                            callerexception.getMessage());
        							StorefrontErrorHelper.showFatal(ContactsActivity.this, callerexception);
                                    //Even if Failure, still try to fetch Contacts
                                    mFetchContactsTask = new FetchContactsTask();
                                    mFetchContactsTask.execute("");
                                }

                                @Override
                                public void onException(
									Exception callerException) {
                                    Log.e(sTag, "Exception getting Callers: " +
                                            callerException.getMessage());
        							StorefrontErrorHelper.showFatal(ContactsActivity.this, callerException);
                                    //Even if Failure, still try to fetch Contacts
                                    mFetchContactsTask = new FetchContactsTask();
                                    mFetchContactsTask.execute("");
                                }
                            });
                } catch (Exception e) {
                    Log.e(sTag, e.getMessage(), e);
                    // AsyncTask.execute has to be called on the UI thread, so the contacts fetch
                    // after an error is posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mFetchContactsTask = new FetchContactsTask();
                            mFetchContactsTask.execute("");
                        }
                    });
                }
            }
            return null;
        }

        /**
         * Left empty because the contacts fetch is started from the responder callbacks, not from
         * here.
         */
        @Override
        protected void onPostExecute(Void nothing) {
        }
    }
	
}
