package com.zaltadex.cds.activities.ringtones;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltadex.android.contextmenu.ContextMenu;
import com.zaltadex.android.contextmenu.ContextMenuItem;
import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.R;
import com.zaltadex.cds.commands.AbstractCommand;
import com.zaltadex.cds.commands.ringtone.DeleteRingtoneCommand;
import com.zaltadex.cds.commands.ringtone.RingtoneCommand;
import com.zaltadex.cds.commands.ringtone.SetDefaultRingtoneCommand;
import com.zaltadex.cds.commands.ringtone.SetRingtoneForCallerCommand;
import com.zaltadex.cds.fragments.AbstractFragment;
import com.zaltadex.cds.helpers.RintonesHelper;
import com.zaltadex.cds.utils.ImageDownloader;
import com.zaltadex.cds.views.PreviewButton;
import com.zaltadex.database.dto.Ringtone;

import java.util.List;

/**
 * Base for fragments that list ringtones. Subclasses supply the rows through getRingtonesToList,
 * which runs when the views are built and again on every later resume.
 */
public abstract class AbstractRingtonesListFragment extends AbstractFragment
{

	static final String sTag = LogHelper.getLogTag(AbstractRingtonesListFragment.class);

	/**
	 * Reference to the list view on the fragment.
	 */
	private ListView mRingtonesListView;

	/**
	 * Local reference to the data that backs the adapter.
	 */
	private List<Ringtone> mTonesList;

	private RingtonesArrayAdapter mRingtonesArrayAdapter;

	protected static final int PICK_CONTACT_REQUEST = 3475;

	private RingtoneCommand mSetDefaultRunnable;
	private RingtoneCommand mDeleteRunnable;
	private RingtoneCommand mSetForCallerRunnable;

	/**
	 * Cleared by the first onResume so that resume does not reload a list that setUpViews has just
	 * fetched.
	 */
	private boolean mFirstResume = true;

	@Override
	protected void setUpViews(View rootView)
	{
		super.setUpViews(rootView);

		mRingtonesListView = (ListView)rootView.findViewById(R.id.ringtoneList);

		// Setup the new adapter.
		mTonesList = getRingtonesToList();
		mRingtonesArrayAdapter = new RingtonesArrayAdapter(getActivity(), R.layout.ringtone_item, mTonesList);

		mRingtonesListView.setAdapter(mRingtonesArrayAdapter);

	}

	public void onResume()
	{
		super.onResume();

		// The first resume follows setUpViews, which has already loaded the list. Later resumes
		// fetch it again so changes made elsewhere show up.
		if (!mFirstResume)
		{

			mTonesList = getRingtonesToList();
			// The adapter keeps its own list reference, so the new list must be handed over before
			// notifying. Otherwise getCount and getView keep reading the old list.
			mRingtonesArrayAdapter.setList(mTonesList);
			mRingtonesArrayAdapter.notifyDataSetChanged();
		}

		mFirstResume = false;

	}

	/**
	 * Creates the commands offered by the ringtone context menu.
	 */
	protected void initializeContextMenuRunnables()
	{

		mSetDefaultRunnable = new SetDefaultRingtoneCommand(getAbstractActivity());

		// PICK_CONTACT_REQUEST is passed so the contact picker's result comes back to
		// onActivityResult under this code.
		mSetForCallerRunnable = new SetRingtoneForCallerCommand(getAbstractActivity(), this, PICK_CONTACT_REQUEST);

		mDeleteRunnable = new DeleteRingtoneCommand(getAbstractActivity(),
				new AbstractCommand.CancellableCommandCompletionListener()
				{

					@Override
					public void onError(Exception ex)
					{
						ex.printStackTrace();

					}

					@Override
					public void onComplete()
					{
						// After a delete, the list is fetched again through getRingtonesToList.
						mTonesList = getRingtonesToList();
						mRingtonesArrayAdapter.setList(mTonesList);
						mRingtonesArrayAdapter.notifyDataSetChanged();
					}

					@Override
					public void onCancelled()
					{
						// Do nothing		
					}
				});
	}

	@Override
	protected Integer getLayout()
	{
		return R.layout.ringtone_tone_list;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled result stops here, before data is read.
		if (resultCode == Activity.RESULT_CANCELED) { return; }

		Log.d(sTag, String.format("onActivityResult(%d,%d,%s)", requestCode, resultCode, data.getData().toString()));

		switch (requestCode)
		{
			case PICK_CONTACT_REQUEST:
				Uri contactUri;
				if (resultCode == Activity.RESULT_OK)
				{
					contactUri = data.getData();

					// Uses the ringtone last set on the caller command in onEditClick, so that
					// command must still hold it when the picker returns.
					RintonesHelper.setRingtoneOnContact(	mSetForCallerRunnable.getRingtone().getAndroidMediaURI(),
															contactUri,
															getActivity().getContentResolver());

				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}

	}

	/**
	 * Shows the context menu for the given ringtone.
	 * 
	 * @param ringtone
	 *            The ringtone the menu acts on.
	 */
	private void onEditClick(Ringtone ringtone)
	{
		// Reset the menu.
		ContextMenu contextMenu = ContextMenu.newInstanceContextMenu(ringtone.getTitle());

		// The commands are rebuilt each time a menu opens, so the items act on this ringtone and
		// not on one from an earlier menu.
		initializeContextMenuRunnables();
		mSetDefaultRunnable.setRingtone(ringtone);
		mSetForCallerRunnable.setRingtone(ringtone);
		mDeleteRunnable.setRingtone(ringtone);

		Uri androidSystemUri = RingtoneManager.getActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE);

		// Setting as default is offered only when this ringtone is not the current system default
		// ringtone.
		if (!ringtone.getAndroidMediaURI().equals(androidSystemUri))
		{
			contextMenu.addItem(new ContextMenuItem(getResources(), R.string.menu_ringtone_set_default, mSetDefaultRunnable));
		}

		contextMenu.addItem(new ContextMenuItem(getResources(), R.string.menu_ringtone_add_to_caller, mSetForCallerRunnable));

		// Deleting is likewise hidden for the ringtone that is the system default.
		if (!ringtone.getAndroidMediaURI().equals(androidSystemUri))
		{
			contextMenu.addItem(new ContextMenuItem(getResources(), R.string.menu_ringtone_delete, mDeleteRunnable));
		}

		contextMenu.show(getActivity().getSupportFragmentManager(), "menu");

	}

	/**
	 * Abstract method that will provide the list of ringtones to provide.
	 * 
	 * @return A list of ringtones.
	 */
	abstract protected List<Ringtone> getRingtonesToList();

	/**
	 * Inner class for the adapter.
	 * 
	 */
	class RingtonesArrayAdapter extends ArrayAdapter<Ringtone>
	{

		private final String sTag = LogHelper.getLogTag(RingtonesArrayAdapter.class);

		/**
		 * Reference to the ImageDownloader.
		 */
		private final ImageDownloader mImageDownloader;

		/**
		 * Local Reference to the list.
		 */
		private List<Ringtone> mRingtones;

		/**
		 * The inflater used for the array adapter.
		 */
		private final LayoutInflater mLayoutInflater;

		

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

			// Kept apart from ArrayAdapter's own storage so setList can swap the data. getCount
			// and getView read only this field.
			mRingtones = objects;
			
			mLayoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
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
			// Overridden so the row count follows the list given to setList, not the one given to
			// the constructor.
			return mRingtones.size();
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{

			final Ringtone ringtone = mRingtones.get(position);

			// Recycled rows are reused as they are. Every field below is set again, and the image
			// is cleared when the ringtone has no image URL.
			if (view == null)
			{
				view = mLayoutInflater.inflate(R.layout.ringtone_item, parent,false);
			}
			
			view.setTag(ringtone);
			
			// setup the image.
			ImageView imageImageView = (ImageView)view.findViewById(R.id.item_image);
			if(ringtone.getImageURL() != null)
			{
				mImageDownloader.download(ringtone.getImageURL(), imageImageView);
			}
			else
			{
				imageImageView.setImageResource(R.drawable.list_default);
			}

			// setup title.
			TextView titleText = (TextView)view.findViewById(R.id.item_text1);
			titleText.setText(ringtone.getTitle());

			TextView textText = (TextView)view.findViewById(R.id.item_text2);
			textText.setText(ringtone.getPrimaryArtistName());

			// Set the preview - use preview button.
			PreviewButton previewButton = (PreviewButton)view.findViewById(R.id.item_play);
			previewButton.setPreviewURL(ringtone.getFileLocation());

			ImageButton editButton = (ImageButton)view.findViewById(R.id.item_edit_button);

			Log.d(sTag, "setting up on click listener with ringtone id: " + ringtone.getId());

			// The click handler reads the ringtone from the button's tag, so the tag must match
			// the row being bound.
			editButton.setTag(ringtone);

			editButton.setOnClickListener(new View.OnClickListener()
			{

				/*
				 * (non-Javadoc)
				 * 
				 * @see android.view.View.OnClickListener#onClick(android.view.View)
				 */
				@Override
				public void onClick(View v)
				{
					Ringtone ringtone = (Ringtone)v.getTag();
					Log.d(sTag, "Edit click on ringtone id: " + ringtone.getId());

					// We have to make sure that this is on the device.
					if (ringtone.getAndroidMediaURI() != null)
					{
						// onEditClick calls equals on this URI, so it must be non-null to get
						// here.
						onEditClick(ringtone);
					}

				}
			});

			return view;

		}

	}

}
