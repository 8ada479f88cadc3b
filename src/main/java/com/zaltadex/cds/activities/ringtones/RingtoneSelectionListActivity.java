/*
 * Lets the user pick one ringtone from the ringtones in the app's music database and returns that
 * ringtone's media URI as the result data. setUpExtras derives the starting choice from the
 * intent: an explicit tone URI first, then the custom ringtone of a contact found by display name,
 * then by contact id, and finally the device's default ringtone. setUpData builds the adapter from
 * the list view that setUpViews looks up, so it depends on setUpViews running first. Taps on rows
 * update the shared mRingtoneUri, and the confirm button returns that value.
 */
package com.zaltadex.cds.activities.ringtones;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.utils.ImageDownloader;
import com.zaltadex.cds.views.PreviewButton;
import com.zaltadex.database.dto.Ringtone;

import java.util.List;

/**
 * A activity to allow selection of a ringtone.
 * 
 */
public class RingtoneSelectionListActivity extends AbstractActivity
{

	/**
	 * String extra holding a ringtone URI; when present, it overrides both contact lookups.
	 */
	public static final String SELECTED_TONE_URI = "selected_tone_uri";

	/**
	 * Int extra holding a contact row id; an absent extra reads as -1, which means no id.
	 */
	public static final String CONTACT_ID = "contact_id";
	
	
	/**
	 * String extra holding a contact display name; it is tried before the contact id.
	 */
	public static final String CONTACT_DISPLAY_NAME = "contact_display_name";
	
	private static final String sTag = LogHelper.getLogTag(RingtoneSelectionListActivity.class);

	/**
	 * Reference to the list view on the activity.
	 */
	private ListView mRingtonesListView;

	private ImageButton mConfirmButton;

	private ImageButton mCancelButton;

	/**
	 * Local reference to the data that backs the adapter.
	 */
	private List<Ringtone> mTonesList;

	private RingtonesArrayAdapter mRingtonesArrayAdapter;

	/**
	 * Current choice, shared by setUpExtras, the adapter's row binding and the confirm button; it
	 * stays null if no source yields a URI.
	 */
	private Uri mRingtoneUri;

	
	/**
	 * Skips the reload on the first onResume, because setUpData has just loaded the list.
	 */
	private boolean mFirstResume = true;

	/*
	 * (non-Javadoc)
	 * @see com.zaltadex.cds.activities.AbstractActivity#setUpExtras(android.content.Intent)
	 */
	@Override
	protected void setUpExtras(Intent intent)
	{
		super.setUpExtras(intent);

		String toneUriString = intent.getStringExtra(SELECTED_TONE_URI);

		// An explicit URI skips both contact queries and the default lookup.
		if (toneUriString != null)
		{
			mRingtoneUri = Uri.parse(toneUriString);
		}
		else
		{
			String displayName = intent.getStringExtra(CONTACT_DISPLAY_NAME);
			
			if (displayName != null)
			{
				String[] CONTACT_RINGTONE_PROJECTION = new String[] { Contacts.CUSTOM_RINGTONE };

				Cursor cursor;

				// Matches the display name exactly; if several contacts share it, only the first
				// returned row is read.
				cursor = getContentResolver().query(Contacts.CONTENT_URI, CONTACT_RINGTONE_PROJECTION,

																			Contacts.DISPLAY_NAME + " = ?",
																			new String[] { displayName },

																			null);
				// An empty result, or a null ringtone column, falls through to the id lookup and
				// then to the default.
				if (cursor.moveToFirst())
				{
					String uriString = cursor.getString(0);
					if (uriString != null)
					{
						mRingtoneUri = Uri.parse(uriString);
						Log.d(sTag, String.format("Ringtone for %s is %s.", displayName, mRingtoneUri));
						cursor.close();
						// The cursor is closed before returning, because this return skips the
						// close below.
						return;
					}

					Log.d(sTag, String.format("%s has no ringtone set.", displayName));
					
				}
				
				
				cursor.close();
			}
			
			
			// Reached when no name was given or the named contact has no ringtone; for example,
			// CONTACT_ID 42 queries Contacts._ID = "42".
			int contactId = intent.getIntExtra(CONTACT_ID, -1);
			if(contactId != -1)
			{
				String[] CONTACT_RINGTONE_PROJECTION = new String[] { 
																		Contacts.CUSTOM_RINGTONE,
																		Contacts.DISPLAY_NAME};
		
				Cursor cursor;
		
				cursor = getContentResolver().query(Contacts.CONTENT_URI, CONTACT_RINGTONE_PROJECTION,
		
																			Contacts._ID + " = ?",
																			new String[] { Integer.toString(contactId) },
		
																			null);
				if (cursor.moveToFirst())
				{
					String uriString = cursor.getString(0);
					// The display name read here is used only in the log messages.
					displayName = cursor.getString(1);
					
					if (uriString != null)
					{
						mRingtoneUri = Uri.parse(cursor.getString(0));
						Log.d(sTag, String.format("Ringtone for %s is %s.", displayName, mRingtoneUri));
						cursor.close();
						return;
					}
					Log.d(sTag, String.format("%s has no ringtone set.", displayName));
					
				}
				
				cursor.close();
			}
			
			// Used when neither extra produces a custom ringtone: the phone's current default
			// ringtone.
			mRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
			
			
			
		}

	}

	@Override
	protected void setUpViews()
	{

		super.setUpViews();

		mRingtonesListView = (ListView)findViewById(R.id.ringtoneList);

		mConfirmButton = (ImageButton)findViewById(R.id.confirm_button);

		mConfirmButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Log.d(sTag, "Confirm pressed, calling finish().");
				Intent intent = new Intent();
				// Returns whatever mRingtoneUri holds, which is still the starting value if no row
				// was tapped.
				intent.setData(mRingtoneUri);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}

		});

		mCancelButton = (ImageButton)findViewById(R.id.cancel_button);

		mCancelButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Log.d(sTag, "Cancel pressed, calling finish().");
				// Cancel sends no data back, so the caller only sees RESULT_CANCELED.
				setResult(Activity.RESULT_CANCELED);
				finish();
			}

		});
	}

	@Override
	protected void setUpData()
	{
		super.setUpData();

		mTonesList = getRingtonesToList();

		mRingtonesArrayAdapter = new RingtonesArrayAdapter(this, R.layout.ringtone_item, mTonesList);

		mRingtonesListView.setAdapter(mRingtonesArrayAdapter);

	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (!mFirstResume)
		{
			mTonesList = getRingtonesToList();
			mRingtonesArrayAdapter.setList(mTonesList);
			// getCount and getView read mRingtones, so replacing it and notifying is enough to
			// show tones that were added or deleted while the activity was paused.
			mRingtonesArrayAdapter.notifyDataSetChanged();
		}

		mFirstResume = false;
		
		
		
		
	}


	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Returns a list of ringtones to be filled in the list by the adapter.
	 */
	private List<Ringtone> getRingtonesToList()
	{
		// The list comes from the ringtone DAO of the app's music database.
		return getLwmApplication().getMusicDatabaseAdapter().getRingtoneDAO().fetchList();
	}

	@Override
	protected Integer getLayout()
	{
		return R.layout.ringtone_select_page;
	}

	/**
	 * Inner class for the adapter.
	 * 
	 */
	class RingtonesArrayAdapter extends ArrayAdapter<Ringtone>
	{

		private final String sTag = LogHelper.getLogTag(AbstractRingtonesListActivity.RingtonesArrayAdapter.class);

		/**
		 * Reference to the ImageDownloader.
		 */
		private final ImageDownloader mImageDownloader;

		/**
		 * Local Reference to the list.
		 */
		private List<Ringtone> mRingtones;

		/**
		 * Holds the button of the checked row so that the next tap can uncheck it and keep a
		 * single row checked.
		 */
		protected RadioButton mSelectedRadioButton;

		/**
		 * Constructor
		 * 
		 * @param context
		 *            The context of the activity.
		 * @param textViewResourceId
		 *            Reference to the text view.
		 * @param objects
		 *            The list of objects.
		 */
		public RingtonesArrayAdapter(Context context, int textViewResourceId, List<Ringtone> objects)
		{
			super(context, textViewResourceId, objects);

			mImageDownloader = new ImageDownloader(context.getContentResolver());

			mRingtones = objects;
		}

		/**
		 * Set a new list.
		 * 
		 * @param tonesList
		 *            The list.
		 */
		public void setList(List<Ringtone> tonesList)
		{
			mRingtones = tonesList;
		}

		@Override
		public int getCount()
		{
			return mRingtones.size();
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{

			if (view == null)
			{
				LayoutInflater layoutInflater = LayoutInflater.from(getContext());
				// Rows use the selection item layout, not the resource passed to the constructor.
				view = layoutInflater.inflate(R.layout.ringtone_select_item, parent, false);

			}
			final Ringtone ringtone = mRingtones.get(position);

			view.setTag(ringtone);

			// setup the image.
			ImageView imageImageView = (ImageView)view.findViewById(R.id.item_image);
			if (ringtone.getImageURL() != null)
			{
				mImageDownloader.download(ringtone.getImageURL(), imageImageView);
			} else
			{
				imageImageView.setImageResource(R.drawable.list_default);
			}

			// setup title.
			TextView titleText = (TextView)view.findViewById(R.id.item_text1);
			titleText.setText(ringtone.getTitle());

			TextView textText = (TextView)view.findViewById(R.id.item_text2);
			textText.setText(ringtone.getPrimaryArtistName());

			// Set the preview - use preview button.
			final PreviewButton previewButton = (PreviewButton)view.findViewById(R.id.item_play);
			previewButton.setPreviewURL(ringtone.getFileLocation());
			// The preview button takes no taps of its own; the image's listener forwards taps to
			// it through performClick.
			previewButton.setClickable(false);

			imageImageView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					previewButton.performClick();

				}
			});

			// setup the radio button
			final RadioButton radioButton = (RadioButton)view.findViewById(R.id.item_radio_button);
			// The radio button does not consume touches, so a tap reaches the row's listener,
			// which handles checking.
			radioButton.setClickable(false);

			// A row is checked when its media URI equals the current choice, and its button then
			// becomes the remembered selection. A recycled row starts unchecked.
			radioButton.setChecked(false);
			// With no current choice, every row stays unchecked.
			if (mRingtoneUri != null)
			{
				Log.d(sTag, String.format("Testing %s against %s.", mRingtoneUri.toString(), ringtone.getAndroidMediaURI().toString()));
				if (mRingtoneUri.equals(ringtone.getAndroidMediaURI()))
				{
					Log.d(sTag, "Found match");
					radioButton.setChecked(true);
					mSelectedRadioButton = radioButton;
				}
			}

			Log.d(sTag, "setting up on click listener with ringtone id: " + ringtone.getId());

			view.setTag(ringtone);

			view.setOnClickListener(new View.OnClickListener()
			{

				/*
				 * (non-Javadoc)
				 * 
				 * @see android.view.View.OnClickListener#onClick(android.view.View)
				 */
				@Override
				public void onClick(View v)
				{
					// The ringtone is read from the tag set on each bind, so a recycled row
					// reports its current ringtone.
					Ringtone ringtone = (Ringtone)v.getTag();
					Log.d(sTag, "Radio click on ringtone id: " + ringtone.getId());

					// store the URI
					mRingtoneUri = ringtone.getAndroidMediaURI();

					// clear the currently selected radio button.
					if (mSelectedRadioButton != null)
					{
						// Unchecks the previous choice, so only the tapped row appears checked.
						mSelectedRadioButton.setChecked(false);
					}
					mSelectedRadioButton = radioButton;
					mSelectedRadioButton.setChecked(true);

				}
			});

			return view;

		}

	}

}
