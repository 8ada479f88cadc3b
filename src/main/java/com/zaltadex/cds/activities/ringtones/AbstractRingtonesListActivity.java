package com.zaltadex.cds.activities.ringtones;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltadex.android.contextmenu.ContextMenuItem;
import com.zaltadex.android.contextmenu.LWMContextMenu;
import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.helpers.RintonesHelper;
import com.zaltadex.cds.utils.ImageDownloader;
import com.zaltadex.cds.views.PreviewButton;
import com.zaltadex.database.dto.Ringtone;

import java.util.List;

/**
 * Lists the ringtones supplied by getRingtonesToList. Each row's edit button opens one shared
 * context menu dialog with set-default, assign-to-caller and delete actions for that row's
 * ringtone.
 */
public abstract class AbstractRingtonesListActivity extends AbstractActivity {

    /**
     * Request code that onActivityResult uses to recognise the contact picker result.
     */
    protected static final int PICK_CONTACT_REQUEST = 0;
    /**
     * Context menu id
     */
    protected static final int DIALOG_CONTEXT_MENU = 3000;
    /**
     * Extras key for the ringtone Id
     */
    private static final String RINGTONE_ID = "RINGTONE_ID";
    /**
     * Class tag
     */
    private static final String sTag = LogHelper.getLogTag(AbstractRingtonesListActivity.class);
    /**
     * The ringtones list view
     */
    private ListView mRingtonesListView;
    /**
     * List of the ringtones to display
     */
    private List<Ringtone> mTonesList;
    /**
     * The array adapter giving the ringtones to the list view to display
     */
    private RingtonesArrayAdapter mRingtonesArrayAdapter;
    /**
     * Runnable which will set the ringtone as the default ringtone
     */
    private RingtoneRunnable mSetDefaultRunnable;
    /**
     * Runnable which will set the ringtone for a caller
     */
    private RingtoneRunnable mSetForCallerRunnable;
    /**
     * Runnable which will delete the ringtone
     */
    private RingtoneRunnable mDeleteRunnable;
    /**
     * Whether this is the first resume
     */
    private boolean mFirstResume = true;
    /**
     * IconMenuAdapter used for adding and removing context menu items
     */
    private LWMContextMenu.IconMenuAdapter mIconMenuAdapter;

    @Override
    protected void setUpViews() {
        super.setUpViews();
        mRingtonesListView = (ListView) findViewById(R.id.ringtoneList);
    }

    @Override
    protected void setUpData() {
        super.setUpData();
        mTonesList = getRingtonesToList();
        mRingtonesArrayAdapter = new RingtonesArrayAdapter(this, R.layout.ringtone_item, mTonesList);
        mRingtonesListView.setAdapter(mRingtonesArrayAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume keeps the list built in setUpData; later resumes re-query so changes
        // made elsewhere show up.
        if (!mFirstResume) {
            mTonesList = getRingtonesToList();
            mRingtonesArrayAdapter.setList(mTonesList);
            mRingtonesArrayAdapter.notifyDataSetChanged();
        }
        mFirstResume = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /*
     * The following method updates every time the context menu is shown it determines if the context menu
     * should have the set default item and delete options and the updates the context menu if needed.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {

        switch (id) {
        case DIALOG_CONTEXT_MENU:

            Log.d(sTag, "onPrepareDialog updating context menu items");

            // The dialog is built once but prepared on every show, so the ringtone is looked up
            // again by the id passed in args and the shared runnables are rebound to it.
            Ringtone ringtone = this.getLwmApplication().getMusicDatabaseAdapter().getRingtoneDAO()
                    .getRingtone(args.getLong(AbstractRingtonesListActivity.RINGTONE_ID));

            // Title the menu with the ringtone's title
            dialog.setTitle(ringtone.getTitle());
            // Run the items with the ringtone
            mSetDefaultRunnable.setRingtone(ringtone);
            mSetForCallerRunnable.setRingtone(ringtone);
            mDeleteRunnable.setRingtone(ringtone);
            // Update the actions visible depending on whether they make sense
            mIconMenuAdapter.clearItems();
            // Only add the default item if it isnt already the default
            Uri defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
            // getAndroidMediaURI must be non-null here; the edit click only opens the menu when it
            // is.
            if (!ringtone.getAndroidMediaURI().equals(defaultRingtoneUri)) {
                mIconMenuAdapter.addItem(new ContextMenuItem(getResources(), R.string.menu_ringtone_set_default,
                        mSetDefaultRunnable));
            }
            mIconMenuAdapter.addItem(new ContextMenuItem(getResources(), R.string.menu_ringtone_add_to_caller,
                    mSetForCallerRunnable));
            // Only add delete if it isnt the default ringtone in use
            if (!ringtone.getAndroidMediaURI().equals(defaultRingtoneUri)) {
                mIconMenuAdapter.addItem(new ContextMenuItem(getResources(), R.string.menu_ringtone_delete,
                        mDeleteRunnable));
            }
            // The items are rebuilt on each show, so the adapter has to be told to redraw.
            mIconMenuAdapter.notifyDataSetChanged();
            break;
        default:
            break;
        }
        super.onPrepareDialog(id, dialog, args);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_CONTEXT_MENU:
            Log.d(sTag, "building context menu");
            // Get the ringtone and build the context menu title
            Ringtone ringtone = this.getLwmApplication().getMusicDatabaseAdapter().getRingtoneDAO()
                    .getRingtone(args.getLong(AbstractRingtonesListActivity.RINGTONE_ID));
            LWMContextMenu contextMenu;
            // When hosted as a child activity, the menu is built on the parent's context.
            if (this.isChild()) {
                contextMenu = new LWMContextMenu(getParent(), R.layout.context_menu, ringtone.getTitle());
            } else {
                contextMenu = new LWMContextMenu(this, R.layout.context_menu, ringtone.getTitle());
            }
            // The runnables are created only here. Android calls onCreateDialog before the first
            // onPrepareDialog, so they exist by the time onPrepareDialog rebinds them.
            initializeContextMenuRunnables();
            // Kept so onPrepareDialog can rebuild the items of this same menu.
            mIconMenuAdapter = contextMenu.getIconMenuAdapter();
            dialog = contextMenu.createMenu();

            break;
        default:
            dialog = super.onCreateDialog(id, args);
            break;
        }
        return dialog;
    }

    /**
     * Build the context menu runnables that are to run per ringtone
     */
    protected void initializeContextMenuRunnables() {

        // This will set a ringtone to be the default ringer
        mSetDefaultRunnable = new RingtoneRunnable() {

            @Override
            public void run() {
                Uri toneUri = this.getRingtone().getAndroidMediaURI();
                Log.d(sTag, String.format("Setting '%s' as default/", toneUri.toString()));
                RingtoneManager.setActualDefaultRingtoneUri(AbstractRingtonesListActivity.this,
                        RingtoneManager.TYPE_RINGTONE, toneUri);
            }
        };

        // Lauches the content picker for a caller
        mSetForCallerRunnable = new RingtoneRunnable() {
            @Override
            public void run() {
                Log.d(sTag, "Launching contacts");
                Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // setType clears the data Uri given to the constructor, so the picker is chosen by
                // this MIME type alone.
                pickContactIntent.setType("vnd.android.cursor.dir/phone_v2");
                if (isChild()) {
                    // Started through the parent, so the result is delivered to the parent's
                    // onActivityResult, not to this activity's.
                    getParent().startActivityForResult(pickContactIntent, PICK_CONTACT_REQUEST);
                } else {
                    startActivityForResult(pickContactIntent, PICK_CONTACT_REQUEST);
                }
            }
        };

        // Deletes a ringtone
        mDeleteRunnable = new RingtoneRunnable() {

            @Override
            public void run() {
                // The list is reloaded through getRingtonesToList only when the delete reports
                // success.
                if (getLwmApplication().getMusicDatabaseMediator().deleteRingtone(getRingtone(),
                        AbstractRingtonesListActivity.this)) {
                    mTonesList = getRingtonesToList();
                    mRingtonesArrayAdapter.setList(mTonesList);
                    mRingtonesArrayAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    protected Integer getLayout() {
        return R.layout.ringtone_tone_list;
    }

    /*
     * Puts the ringtone for the caller as the picked content
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(sTag, String.format("onActivityResult(%d,%d,%s)", requestCode, resultCode,
                String.valueOf(data != null ? data.getData() : null)));
        switch (requestCode) {
        case PICK_CONTACT_REQUEST:
            // Any result other than RESULT_OK leaves the contacts untouched. On RESULT_OK, data is
            // assumed non-null.
            if (resultCode == RESULT_OK) {
                // A contact was picked. Uses the ringtone last bound to this runnable when the
                // context menu was prepared.
                RintonesHelper.setRingtoneOnContact(mSetForCallerRunnable.getRingtone().getAndroidMediaURI(),
                        data.getData(), getContentResolver());
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    /**
     * Method which gets the ringtones to populate the ringtones activity
     * 
     * @return the list of ringtones
     */
    protected abstract List<Ringtone> getRingtonesToList();

    /**
     * Runnbale boiler plate for ringtone runnables which are used in the context menu
     */
    private abstract class RingtoneRunnable implements Runnable {
        private Ringtone ringtone;

        public RingtoneRunnable() {

        }

        public RingtoneRunnable(Ringtone ringtone) {
            this.ringtone = ringtone;
        }

        public Ringtone getRingtone() {
            return ringtone;
        }

        public void setRingtone(Ringtone ringtone) {
            this.ringtone = ringtone;
        }
    }

    /**
     * Simple class which will be used to help with listing out ringtones
     * 
     */
    class RingtonesArrayAdapter extends ArrayAdapter<Ringtone> {

        private final String sTag = LogHelper.getLogTag(RingtonesArrayAdapter.class);

        /**
         * Reference to image downloader for downloading ringtone images
         */
        private final ImageDownloader mImageDownloader;

        /**
         * The list of ringtones
         */
        private List<Ringtone> mRingtones;

        /**
         * layout infalter for inflating views for the list view of ringtones
         */
        private final LayoutInflater mLayoutInflater;

        /**
         * Initialize this adapter with the Ringtones
         * 
         * @param context
         *            the context for the application
         * @param textViewResourceId
         *            the resource id for text views
         * @param objects
         *            the ringtones to list
         */
        public RingtonesArrayAdapter(Context context, int textViewResourceId, List<Ringtone> objects) {
            super(context, textViewResourceId, objects);
            this.mImageDownloader = new ImageDownloader(context.getContentResolver());
            this.mRingtones = objects;
            mLayoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Replaces the list of ringtones shown by this adapter
         */
        public void setList(List<Ringtone> tonesList) {
            mRingtones = tonesList;
        }

        @Override
        public int getCount() {
            return mRingtones.size();
        }

        /*
         * (non-Javadoc)
         * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Views are recycled, so the ringtone is stored in the tags on every bind rather than
            // captured with the position.
            Ringtone ringtone = mRingtones.get(position);

            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.ringtone_item, parent, false);
            }
            // Set the view tag for this ringtone
            view.setTag(ringtone);

            // Get and set the image
            ImageView imageView = (ImageView) view.findViewById(R.id.item_image);
            if (ringtone.getImageURL() != null) {
                mImageDownloader.download(ringtone.getImageURL(), imageView);
            } else {
                imageView.setImageResource(R.drawable.list_default);
            }

            // Display the name of the ringtone
            TextView titleText = (TextView) view.findViewById(R.id.item_text1);
            titleText.setText(ringtone.getTitle());

            // Display the artist
            TextView subText = (TextView) view.findViewById(R.id.item_text2);
            subText.setText(ringtone.getPrimaryArtistName());

            // Button to play
            PreviewButton playButton = (PreviewButton) view.findViewById(R.id.item_play);
            playButton.setPreviewURL(ringtone.getFileLocation());

            // Button for edit
            ImageButton editButton = (ImageButton) view.findViewById(R.id.item_edit_button);
            // Listener that opens the context menu for the ringtone
            Log.d(sTag, "setting up on click listener with ringtone id: " + ringtone.getId());
            // The click listener reads the ringtone from the button's tag at click time, so a
            // recycled row acts on its current ringtone.
            editButton.setTag(ringtone);
            editButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Bundle bundle = new Bundle(1);
                    Ringtone ringtone = (Ringtone) v.getTag();
                    Log.d(sTag, "Edit click on ringtone id: " + ringtone.getId());
                    // A ringtone without a media URI does not open the menu, because the menu
                    // compares that URI against the default ringtone.
                    if (ringtone.getAndroidMediaURI() != null) {
                        // Only the id is passed; the dialog reads the ringtone again from the DAO.
                        bundle.putLong(RINGTONE_ID, ringtone.getId());
                        showDialog(DIALOG_CONTEXT_MENU, bundle);
                    }
                }
            });

            return view;
        }
    }
}
