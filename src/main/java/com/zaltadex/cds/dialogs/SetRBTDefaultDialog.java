/*
 * Builds a yes/no dialog that asks whether to set a ringback tone as default, with two checkboxes
 * whose states go to the IRBTDialogResponder when the user taps yes. Tapping no, or backing out,
 * closes it without any call to the responder.
 */
package com.zaltadex.cds.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.zaltadex.cds.R;

public class SetRBTDefaultDialog {

    private SetRBTDefaultDialog() {};

    public static Dialog createDialog(final Activity context, final IDialogResponder.IRBTDialogResponder responder) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated layout supplies both checkboxes that the click handler looks up by id.
        final View dialogView = inflater.inflate(R.layout.ringback_set_default_dialog,
                (ViewGroup) context.findViewById(R.id.layout_dlg_default));

        builder.setTitle(R.string.set_rbt_as_default);
        builder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The checkboxes are read when yes is tapped, so the values passed are the user's
                // final choices.
                boolean isDefault = ((CheckBox)dialogView.findViewById(R.id.check_set_default)).isChecked();
                boolean isAfterHours = ((CheckBox)dialogView.findViewById(R.id.check_set_after_hours)).isChecked();
                responder.accepted(isDefault, isAfterHours);
            }
        });
        builder.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //NO-OP.
            }
        });

        builder.setView(dialogView);

        return builder.create();

    }

}
