/*
 * Shows the device's current default ringtone and lets the user replace it or open the contacts
 * screen. On each resume, setupDefaultRingTone asks RingtoneManager for the default ringtone URI
 * and queries the content resolver for its file path and title. It also looks the URI up in the
 * app's ringtone DAO to show album art, and hands the URI to the preview button. The edit button
 * starts RingtoneSelectionListActivity with ACTION_PICK; onActivityResult stores the returned URI
 * as the system default and refreshes the display. onPause stops the preview when mPlayingTone is
 * true.
 */
package com.zaltadex.cds.activities.ringtones;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.ContactsActivity;
import com.zaltadex.cds.fragments.AbstractFragment;
import com.zaltadex.cds.views.PreviewButton;
import com.zaltadex.database.dto.Ringtone;

public class RingtonesOverviewFragment extends AbstractFragment {

    private final static String sTag = LogHelper.getLogTag(RingtonesOverviewFragment.class);

    private TextView mDefaultToneTextView;

    private ImageView mDefaultToneAlbumArtView;

    private PreviewButton mPlayButton;

    private ImageButton mEditDefaultButton;
    
    private ImageButton mSpecificCallersButton;

    /**
     * When true, onPause tells the player service mediator to stop the preview.
     */
    private boolean mPlayingTone;

    /**
     * Matched in onActivityResult; any other request code is passed to the superclass.
     */
    private static final int PICK_DEFAULT_TONE_REQUEST = 4000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.ringtone_overview, container, false);
        mDefaultToneTextView = (TextView) root.findViewById(R.id.default_tone_textview);
        mDefaultToneAlbumArtView = (ImageView) root.findViewById(R.id.icon);
        mPlayButton = (PreviewButton) root.findViewById(R.id.play_button);

        mSpecificCallersButton = (ImageButton) root.findViewById(R.id.specific_callers_button);
        mSpecificCallersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ContactsActivity.class);
                RingtonesOverviewFragment.this.startActivity(intent);
            }
        });
        
        mEditDefaultButton = (ImageButton) root.findViewById(R.id.edit_default_tone);
        mEditDefaultButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(sTag, "Launching ringtone picker");

                Intent pickContactIntent = new Intent(getActivity(), RingtoneSelectionListActivity.class);
                // ACTION_PICK asks the selection activity for a choice, which comes back to
                // onActivityResult under PICK_DEFAULT_TONE_REQUEST.
                pickContactIntent.setAction(Intent.ACTION_PICK);
                startActivityForResult(pickContactIntent, PICK_DEFAULT_TONE_REQUEST);
            }
        });

        return root;
    }

    private void setupDefaultRingTone() {
        // Returns null when no default ringtone is set; that case hides the preview button in the
        // outer else.
        Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE);
        if (ringtoneUri != null) {
            Log.d(sTag, String.format("Default ringtone uri %s.", ringtoneUri.toString()));
            // The projection order (DATA, then TITLE) fixes the column indexes 0 and 1 read below.
            Cursor rtCursor = getActivity().getContentResolver().query(ringtoneUri, new String[] { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE },
                    null, null, null);
            if (rtCursor != null && rtCursor.moveToFirst()) {
                String uri = rtCursor.getString(0);
                String title = rtCursor.getString(1);
                Log.d(sTag, String.format("Ringtone found '%s' audio file '%s'.", title, uri));
                // Strips the wrapper around a title in parentheses; for example, "Default ringtone
                // (Chime)" gives start 17 and end 23, so substring(18, 23) is "Chime". A title
                // without both parentheses is kept as it is.
                if (title.startsWith("Default ringtone")) {
                    int start = title.indexOf("(");
                    int end = title.indexOf(")");
                    if (start >= 0 && end > start) {
                        title = title.substring(start + 1, end);
                    }
                }

                mDefaultToneTextView.setText(title);
                // Closed once both columns are read; the else branch closes a cursor that had no
                // rows, so each opened cursor is released.
                rtCursor.close();

                // Looked up by the URI string; null means the app does not store this tone, so the
                // placeholder image is shown.
                Ringtone ringtone = getLwmApplication().getMusicDatabaseAdapter().getRingtoneDAO().fetchRingtoneByMediaURI(ringtoneUri.toString());
                if (ringtone != null) {
                    Log.d(sTag, "LWM ringtone found.");

                    // If btn image has not been loaded yet, it's image is lazy loaded.
                    getLwmApplication().getImageDownloader().download(ringtone.getImageURL(), mDefaultToneAlbumArtView,
                            getResources().getDrawable(R.drawable.list_default));
                } else {
                    mDefaultToneAlbumArtView.setImageResource(R.drawable.list_default);
                }
            } else {
                if (rtCursor != null) {
                    rtCursor.close();
                }
                Log.d(sTag, String.format("Ringtone '%s' could not be loaded.", ringtoneUri.toString()));
                mDefaultToneTextView.setText(getResources().getString(R.string.no_default_ringtone));
            }
            // The preview is enabled whenever a URI exists, even if the query found no row for it.
            mPlayButton.setVisibility(View.VISIBLE);
            mPlayButton.setPreviewURL(ringtoneUri.toString());
        } else {
            mPlayButton.setVisibility(View.INVISIBLE);
            mDefaultToneTextView.setText(getResources().getString(R.string.no_default_ringtone));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d(sTag, "onPause()");

        if (mPlayingTone) {
            getPlayerServiceMediator().stopPreview();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(sTag, "onResume()");

        // Re-read on every resume, so the display follows a default that changed while the
        // fragment was paused.
        setupDefaultRingTone();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Don't handle back-press
        if (resultCode != Activity.RESULT_CANCELED) {

            if (data != null && data.getData() != null) {
                Log.d(sTag, String.format("onActivityResult(%d,%d,%s)", requestCode, resultCode, data.getData().toString()));
            } else {
                Log.d(sTag, String.format("onActivityResult(%d,%d,%s)", requestCode, resultCode, "null"));
            }

            switch (requestCode) {
                case PICK_DEFAULT_TONE_REQUEST:
                    // Verify result is valid
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        Uri ringtoneUri = data.getData();
                        // Writes the picked URI as the system's default ringtone before the
                        // display is refreshed from that same setting.
                        RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE, ringtoneUri);

                        // Update the display of the currently picked ringtone.
                        setupDefaultRingTone();
                    }
                    break;
                default:
                    // Results of other requests are left to the superclass.
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

}
