/*
 * Base for share commands. It holds the context used to load string resources and start
 * activities. Plain shares send an ACTION_SEND text intent through a chooser. Facebook shares
 * first show an editable dialog holding the text, and only its confirm button opens the Facebook
 * feed dialog with the edited caption and a picture link.
 */
package com.zaltadex.android.player.contextmenu.commands;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.zaltadex.cds.R;

public class ShareableCommand {

    private final Context mContext;

    public ShareableCommand(Context context) {

        this.mContext = context;

    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Uses the context argument rather than the stored one to build the dialog. The subclasses
     * pass getContext().
     */
    public void shareOnFacebook(Context context, String shareText, String url, final String appId) {
        Dialog dialog = createEditDialog(context, shareText, url, appId);
        dialog.show();
    }

    public void shareActionSend(String shareBody) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        // createChooser makes the system list the target apps each time, under the cm_player_share
        // title, instead of using a remembered default.
        mContext.startActivity(Intent.createChooser(sharingIntent, mContext.getResources().getText(R.string.cm_player_share)));
    }

    /**
     * Returns the dialog without showing it. shareOnFacebook shows it right away.
     */
    public Dialog createEditDialog(final Context context, String shareText, final String url, final String appId) {

        AlertDialog dialogBuilder = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final EditText editText = new EditText(context);
        editText.setMinLines(2);
        editText.setText(shareText);
        builder.setTitle(R.string.dialog_facebook_title)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_facebook_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // A new Facebook object is made on each confirm from the app id passed in.
                        Facebook facebook = new Facebook(appId);
                        Bundle params = new Bundle();
                        if (url != null && url.toLowerCase().startsWith("http")) {
                            params.putString("picture", url);
                        } else {
                            params.putString("picture", "http://music.example");
                        }
                        // The caption is read from the EditText at click time, so the user's edits
                        // are sent, not the original shareText.
                        params.putString("caption", editText.getText().toString());
                        // Completion, cancel and DialogError are ignored. Only a FacebookError is
                        // logged.
                        facebook.dialog(context, "feed", params, new Facebook.DialogListener() {
                            @Override
                            public void onComplete(Bundle values) {
                            }

                            @Override
                            public void onFacebookError(FacebookError e) {
                                Log.e("ShareableCommand", e.getMessage());
                            }

                            @Override
                            public void onError(DialogError e) {
                            }

                            @Override
                            public void onCancel() {
                            }

                        });
                    }
                })
                .setNegativeButton(R.string.dialog_facebook_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        // The EditText is the dialog's whole content, which is what lets the user change the text
        // before confirming.
        builder.setView(editText);
        dialogBuilder = builder.create();
        return dialogBuilder;
    }
}
