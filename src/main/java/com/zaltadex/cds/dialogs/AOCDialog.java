/*
 * Builds the confirmation dialog shown before a download. It fills a localized terms text with the
 * item's retail price and, in one case, the configured download fee, then shows that text as a
 * small UTF-8 HTML page in a WebView. Its two buttons report the choice to the IDialogResponder
 * passed in, which also supplies the ContentDTO being priced.
 */
package com.zaltadex.cds.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zaltadex.cds.R;
import com.zaltadex.cds.catalog.CatalogUtils;
import com.zaltadex.cds.configuration.Configuration;

/**
 * This class provides a Dialog implementation used to display
 * terms and conditions, asking the user to accept or decline
 * continuing with a download.
 *
 *
 */
public class AOCDialog implements IDialog {

    /**
     * One shared instance, created when the class loads; the class holds no other state, so every
     * caller can reuse it.
     */
    private static IDialog instance = new AOCDialog();

    private AOCDialog() {};

    public static IDialog getInstance() { return instance; };

    /**
     * This method will open a Dialog prompting the user to accept or reject the terms displayed.
     * @param context
     * @param aocTask
     */
    public Dialog createDialog(final Activity context, final IDialogResponder aocTask) {
        String message = String.format(context.getString(R.string.aoc_text), "");
        String price = "";

        // With no DTO the price stays empty and the condition below is false, so the no-fee text
        // is shown with an empty price.
        if (aocTask.getDto() != null) {
            price = Configuration.formatPriceString(CatalogUtils.getRetailPrice(aocTask.getDto()));
        }

        // True only when a DTO exists, its type counts as downloadable and
        // Configuration.hasDownloadFee() returns false; the null check comes first so getType() is
        // never called on null.
        boolean feePerDownload =
            aocTask.getDto() != null &&
            Configuration.isDowloadableType(aocTask.getDto().getType()) &&
            !Configuration.hasDownloadFee();

        if (feePerDownload) {
            String downloadFee = Configuration.formatPriceString(Configuration.getDownloadFee());
            // aoc_text takes two arguments: the price first, then the formatted download fee.
            message = String.format(context.getString(R.string.aoc_text), price, downloadFee);
        } else {
            message = String.format(context.getString(R.string.aoc_text_no_fee), price);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable, so back presses and outside taps don't close it and the user leaves
        // through one of the two buttons.
        builder.setTitle(R.string.aoc_title)
                .setCancelable(false)
                .setPositiveButton(R.string.aoc_confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                aocTask.accepted();
                            }
                        })
               .setNegativeButton(R.string.aoc_cancel,
                       new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                               aocTask.declined();
                           }
                       });

        WebView webView = new WebView(context);
        String body = "<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><body>" + message +  "</body></html>";
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        webView.loadDataWithBaseURL(null, body, "text/html", "utf-8", null);
        builder.setView(webView);

        return builder.create();
    }
}
