/*
 * Builds the app's Android dialogs from static helpers. Most show* methods pass their arguments to
 * a matching create* method and call show() on the result. The create* methods return an unshown
 * Dialog, so callers that manage dialogs themselves can show it when they choose. The
 * showErrorMessage overloads all lead to one five-argument method; a unique request is dropped
 * while the static uniqueErrorShown flag is set. The about and subscription dialogs build lists of
 * name/value maps, and a SimpleAdapter renders each map as a two-line list row.
 */
package com.zaltadex.cds.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.player.helpers.PlayerConstants;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.activities.DownloadTabActivity;
import com.zaltadex.cds.activities.SettingsActivity;
import com.zaltadex.cds.application.Preferences;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.store.storefront.dto.user.Subscription;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Consolidation place for all dialogs.
 */
public class Dialogs {

    /**
     * Tag passed to Log.e in the about and subscription builders when a row cannot be filled.
     */
    private static final String sTag = LogHelper.getLogTag(Dialogs.class);
	
	/**
	 * Inflater from the most recent createListDialog call; every call overwrites it, so it belongs
	 * to whichever activity last built a list dialog.
	 */
	private static LayoutInflater factory ;
	/**
	 * Root view inflated by the latest createListDialog call; each call replaces it, so an earlier
	 * list dialog keeps its view only through that dialog, not through this field.
	 */
	private static View lView ;
	
	/**
	 * True while an error dialog requested with showUnique is on screen. It is set before show and
	 * cleared by that dialog's dismiss listener, so a second unique request in between is dropped.
	 * Non-unique errors neither read nor change it.
	 */
	private static Boolean uniqueErrorShown = false;

    /**
     * Uses the loading_data string as the message; the dialog is returned unshown.
     */
    public static ProgressDialog showProgressDialog(Activity activity) {
        return showProgressDialog(activity, activity.getResources().getString(
                R.string.loading_data));
    }

    /**
     * Builds the dialog but does not show it; the caller must call show(). Because it is
     * cancelable, the back key dismisses it without any callback here.
     */
    public static ProgressDialog showProgressDialog(Activity activity, String message) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle(R.string.wait_title);
        dialog.setMessage(message);
        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * Always returns null, so a caller can dismiss and clear its field in one statement, e.g.
     * mDialog = dismissProgressDialog(mDialog). A null dialog is ignored.
     */
    public static ProgressDialog dismissProgressDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
        return null;
    }

    /**
     * Selects how the four-argument showAlertDialog renders the message text.
     */
    public enum MessageFormat {
        TEXT, HTML
    };

    public static void showAlertDialog(final Activity activity, final String title,
            final String message, MessageFormat messageFormat) {

        // Only HTML goes to the WebView path; TEXT and a null format both fall through to the
        // plain-text dialog.
        if (messageFormat == MessageFormat.HTML) {

            showAlertDialogWithHtmlMessage(activity, title, message);

        } else {

            showAlertDialog(activity, title, message);
        }
    }

    public static void showAlertDialogWithHtmlMessage(final Activity activity, final String title,
            final String htmlMessage) {

        // We wrap our message in a WebView.
        WebView messageWebView = new WebView(activity);
        // A null base URL leaves relative links in the markup with nothing to resolve against; the
        // text is decoded as UTF-8.
        messageWebView.loadDataWithBaseURL(null, htmlMessage, "text/html", "UTF-8", null);

        // Uses the View overload, so the WebView becomes the dialog body in place of a plain
        // message.
        AlertDialog dialog = Dialogs.createDialogWithOneButton(activity, // context
                title, // dialog title
                messageWebView, // message
                activity.getString(android.R.string.ok), // button option
                new android.content.DialogInterface.OnClickListener() { // on click
                         // listener
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing, just dismiss the dialog
                        dialog.dismiss();
                    }
                });

        dialog.show();

        // Show an indeterminate progress dialog and dismiss it almost immediately.
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The dismiss runs on a new thread after a 10 ms sleep. An interrupt only cuts the wait
        // short; the dismiss still happens.
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
                progressDialog.dismiss();
            }
        }.start();
    }

    /**
     * Plain-text dialog with a single OK button whose click dismisses it.
     */
    public static void showAlertDialog(final Activity activity, final String title,
            final String message) {
        showDialogWithOneButton(activity, title, message, activity.getString(android.R.string.ok),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing, just dismiss the dialog
                        dialog.dismiss();
                    }
                });
    }
	
	/**
	 * Shows the dialog at once. The listener decides what the button does beyond the dialog's own
	 * closing.
	 */
	public final static void showDialogWithOneButton(final Activity activity,
			final String title,
			final String message,
			final String buttonText,
			final OnClickListener buttonListener) {
			
		Dialog dialog = createDialogWithOneButton(activity, title, message, buttonText, buttonListener);
		dialog.show();
	}

	/**
	 * Titles the dialog with dialog_error_title and leaves finishOnOK and showUnique false.
	 */
	public final static void showErrorMessage(final Activity activity, final String message) {
		showErrorMessage(activity, activity.getResources().getString(R.string.dialog_error_title), message);
	}
	
	/**
	 * Keeps the activity open on OK, and shows the dialog even if a unique error is already
	 * visible.
	 */
	public final static void showErrorMessage(final Context context, final String title, final String message) {
		showErrorMessage(context, title, message, false);
	}
	
	/**
	 * Like the Activity overload, but the caller can have the activity finish when the dialog
	 * closes.
	 */
	public final static void showErrorMessage(final Context context, final String message, final boolean finishOnOK) {
		showErrorMessage(context, context.getResources().getString(R.string.dialog_error_title), message, finishOnOK);
	}
	
	/**
	 * Default title, with control over both finishing and the unique gate.
	 */
	public final static void showErrorMessage(final Context context, final String message, final boolean finishOnOK, final boolean showUnique) {
		showErrorMessage(context, context.getResources().getString(R.string.dialog_error_title), message, finishOnOK, showUnique);
	}

	/**
	 * Uses the caller's title and skips the unique gate.
	 */
	public final static void showErrorMessage(final Context context, final String title, final String message, final boolean finishOnOK) {
		showErrorMessage(context, title, message, finishOnOK, false);
	}
	
	/**
	 * Every showErrorMessage overload ends here. With showUnique true and a unique dialog already
	 * up, the call returns without showing anything. For example, two failures reported as unique
	 * in a row give one dialog; a third, reported after the user closes it, shows again.
	 */
	public final static void showErrorMessage(final Context context, final String title, final String message, final boolean finishOnOK, final boolean showUnique) {
		if (showUnique) {
			if (!uniqueErrorShown) {
				final Dialog dialog = createErrorDialog(context, title, message, finishOnOK);
				// A dismiss listener fires on the button, the back key and a programmatic dismiss
				// alike, so the flag is cleared however the dialog closes.
				dialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
						uniqueErrorShown = false;
					}
				});
				// Set before show, so the flag is already true when any later request checks it.
				uniqueErrorShown = true;
				dialog.show();
			}
		} else {
			final Dialog dialog = createErrorDialog(context, title, message, finishOnOK);
			dialog.show();
		}
	}

	
	/**
	 * Entries are the strings for resIds in array order; see createListDialog.
	 */
	public final static void showListDialog(final android.app.Activity context, 
			final OnItemClickListener listener, 
			final int[] resIds,
			final String title) {
		
		Dialog listDialog = createListDialog(resIds, context, listener, title);
		listDialog.show();			
	}
	
	/**
	 * Show dialog with Yes and No buttons.
	 * @param context activity context to use
	 * @param title dialog title
	 * @param message dialog message
	 * @param yesButtonListener the listener to execute on the press of the yes button, if set to null does nothing
	 * @param noButtonListener the listener to execute on the press of the no button, if set to null does nothing
	 * @param onCancelListener the cancel listener to execute on the press of the back button, if set to null does nothing
	 * <br><br><b>NOTE!!</b><br>
	 * You may want to consider setting the ability to cancel the dialog to false within your cancel listener so that the user 
	 * must select one of the other operations.
	 */
	public static void showDialogWithYesNoOptions(final Activity context,
			final String title,
			final String message,
			final DialogInterface.OnClickListener yesButtonListener,
			final DialogInterface.OnClickListener noButtonListener,
			final DialogInterface.OnCancelListener onCancelListener) {
				
		// Building is delegated so that callers managing their own dialogs can use
		// createDialogWithYesNoOptions directly.
		Dialog dialog = createDialogWithYesNoOptions(
				context, title, message, yesButtonListener, noButtonListener, onCancelListener);
		
		dialog.show();		
	}
	
	/**
	 * Creates dialog with Yes and No buttons.
	 * @param context activity context to use
	 * @param title dialog title
	 * @param message dialog message
	 * @param yesButtonListener the listener to execute on the press of the yes button, if set to null does nothing
	 * @param noButtonListener the listener to execute on the press of the no button, if set to null does nothing
	 * @param onCancelListener the cancel listener to execute on the press of the back button, if set to null does nothing
	 * <br><br><b>NOTE!!</b><br>
	 * You may want to consider setting the ability to cancel the dialog to false within your cancel listener so that the user 
	 * must select one of the other operations.
	 * @return the created dialog and sets the dialog to cancelable
	 */
	public static Dialog createDialogWithYesNoOptions(final Context context,
			final String title,
			final String message,
			final DialogInterface.OnClickListener yesButtonListener,
			final DialogInterface.OnClickListener noButtonListener,
			final DialogInterface.OnCancelListener onCancelListener) {
		
		// With setCancelable(true), the back key cancels the dialog and runs onCancelListener
		// rather than either button listener.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(context.getResources().getString(R.string.dialog_yes_button), yesButtonListener);
		builder.setNegativeButton(context.getResources().getString(R.string.dialog_no_button), noButtonListener);
		builder.setOnCancelListener(onCancelListener);
		
		return builder.create();
	}
	
	
	/**
	 * Text variant: the message is set as the dialog's body text.
	 */
	private static Dialog createDialogWithOneButton(final Activity activity,
			final String title,
			final String message,
			final String buttonText,
			final OnClickListener buttonListener) {
		Builder builder = new Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(buttonText, buttonListener);
		return builder.create();
	}
	
	/**
	 * View variant: no message is set and contentView fills the body; the WebView HTML dialog uses
	 * this one.
	 */
	private static AlertDialog createDialogWithOneButton(final Activity activity,
			final String title,
			final View contentView,
			final String buttonText,
			final OnClickListener buttonListener) {
		Builder builder = new Builder(activity);
		builder.setTitle(title);
		builder.setCancelable(true);
		builder.setPositiveButton(buttonText, buttonListener);
		builder.setView(contentView);
		return builder.create();
	}
	
	/**
	 * The OK button calls cancel rather than dismiss. OK and the back key therefore both go
	 * through the same cancel listener, and finishOnOK applies to each.
	 */
	public static Dialog createErrorDialog(
			final Context context, 
			final String title,
			final String message,
			final boolean finishOnOK) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setNeutralButton(context.getResources().getString(R.string.dialog_ok_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // cancel() triggers the OnCancelListener below; dismiss() would skip it,
                        // and the activity would never finish.
                        dialog.cancel();
                    }
                });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        // finishOnOK only takes effect for an Activity context; with any other
                        // Context the dialog just closes.
                        if (finishOnOK && context instanceof Activity) {
                        	final Activity activity = (Activity)context;
                        	activity.finish();
                        }
                    }
                });

        return builder.create();		
	}
	
	
	/**
	 * Shows the dialog from createExitOrIntentDialog.
	 */
	public static void showExitOrIntentDialog(final android.app.Activity context,
			final String title,
			final String message,
			final Intent intent,
			final boolean finishAfterIntent) {
		
		Dialog dialog = createExitOrIntentDialog(context, title, message, intent, finishAfterIntent);
		dialog.show();
	}
	
	/**
	 * Shows the dialog from createWarningThenIntentDialog.
	 */
	public static void showWarningThenIntentDialog(final android.app.Activity context,
			final String title,
			final String message,
			final Intent intent,
			final boolean finishAfterIntent) {
		
		Dialog dialog = createWarningThenIntentDialog(context, title, message, intent, finishAfterIntent);
		dialog.show();
	}
	
	
	/**
	 * OK dismisses, starts the intent, and finishes the activity only if finishAfterIntent is set.
	 * Exit and the back key both cancel, and a cancel always finishes the activity.
	 */
	public static Dialog createExitOrIntentDialog(final android.app.Activity context,
			final String title,
			final String message,
			final Intent intent,
			final boolean finishAfterIntent) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(context.getResources().getString(R.string.dialog_ok_button), 
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Uses dismiss, not cancel, so the cancel listener that finishes the
                        // activity is not run on this path.
                        dialog.dismiss();
                        context.startActivity(intent);
                        if (finishAfterIntent) {
                        	context.finish();
                        }
                    }
                });
        
        builder.setNegativeButton(context.getResources().getString(R.string.exit), 
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Routed through cancel so that Exit and the back key share the finishing
                        // logic.
                        dialog.cancel();
                    }
                });
        
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
				context.finish();
            }
        });

        return builder.create();
	}
	
	
	
	/**
	 * OK behaves as in createExitOrIntentDialog, but there is no Exit button; leaving with the
	 * back key finishes the activity.
	 */
	public static Dialog createWarningThenIntentDialog(final android.app.Activity context,
			final String title,
			final String message,
			final Intent intent,
			final boolean finishAfterIntent) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(context.getResources().getString(R.string.dialog_ok_button), 
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        context.startActivity(intent);
                        if (finishAfterIntent) {
                        	context.finish();
                        }
                    }
                });
        
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
				context.finish();
            }
        });

        
        return builder.create();
	}
	
	
	/**
	 * Hide removes the managed dialog registered under Constants.DIALOG_PROGRESS, so the activity
	 * is expected to create this dialog through its managed-dialog callback with that id. My
	 * downloads opens DownloadTabActivity. The cancel button's listener is empty, so it only
	 * closes the dialog, as any AlertDialog button does.
	 */
	public static Dialog createProgressDialog(final android.app.Activity context){
		LayoutInflater factory = LayoutInflater.from(context);
		View textEntryView = factory.inflate(R.layout.download_progressbar, null);
		ProgressBar bar = (ProgressBar) textEntryView.findViewById(R.id.progress_horizontal);
		final TextView statusLabel = (TextView) textEntryView.findViewById(R.id.textview_status);
		// The status text starts empty.
		statusLabel.setText("");
		Dialog progDialog = new AlertDialog.Builder(context)
			.setTitle(context.getResources().getString(R.string.dialog_downloading_title))
			.setView(textEntryView)
			.setPositiveButton(
                context.getResources().getString(R.string.dialog_hide_button), 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// removeDialog also drops the saved instance, so the next showDialog with
						// this id builds a fresh dialog.
						context.removeDialog(Constants.DIALOG_PROGRESS);
					}
				})
			.setNeutralButton(context.getResources().getString(R.string.dialog_my_downloads_button), 
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(context, DownloadTabActivity.class);
                        context.startActivity(intent);
                    }
                })
            .setNegativeButton(context.getResources().getString(R.string.dialog_delete_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            })
			.create();
		return progDialog;
	}
	
	/**
	 * Example: resIds {a, b, c} gives three rows in that order, and a click position of 1 maps
	 * back to resIds[1]. An empty array gives an empty list. Clicking a row does not close the
	 * dialog by itself; the listener must do that if needed.
	 */
	public static Dialog createListDialog(
			final int[] resIds,
			final android.app.Activity context,
			final OnItemClickListener listener,
			final String listTitle)
	{
		// Writes the shared static fields, so the view used below is the one this call just
		// inflated.
		factory = LayoutInflater.from(context);
		lView = factory.inflate(R.layout.list_layout, null);
		
        //load list data from string resources
        String[] listItems = new String[resIds.length];
        for (int i=0; i < resIds.length; i++) {
        	// Each id must name a string resource; an unknown id throws from getString, and no
        	// dialog is returned.
        	listItems[i] = context.getResources().getString(resIds[i]);
        }
		
		ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(
				context, 
				android.R.layout.simple_list_item_1, 
				listItems);
		ListView listLayout = (ListView) lView.findViewById(R.id.list_view);
		listLayout.setAdapter(aAdapter);
		listLayout.setOnItemClickListener(listener);
		Dialog listDialog = new AlertDialog.Builder(context)
				.setTitle(listTitle)
				.setCancelable(true)
				.setView(lView)
				.create();
		
		return listDialog;
	}

	/**
	 * Same as the two-argument form, with no dismiss listener.
	 */
	public static Dialog createAboutDialog(final Activity context){
	    return createAboutDialog(context,null);
	}
	
	/**
	 * Each row is a map whose "name" and "value" keys a SimpleAdapter binds to the two text lines
	 * of a list item. Rows appear in this order: the demo rows in demo mode, app version, Android
	 * release, subscriber info, locale, server, package name. Most rows sit in their own try, so
	 * one failure drops only that row.
	 */
	public static Dialog createAboutDialog(final Activity context,DialogInterface.OnDismissListener dismissListener) {
	    
	    Builder builder = new AlertDialog.Builder(context)
            .setIcon(R.drawable.icon)
            .setTitle(R.string.app_name)
            .setInverseBackgroundForced(true)
            .setPositiveButton(android.R.string.ok, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // ignore for just dismissing
                    }
            });
	    // The terms button appears only when the EULA is enabled in Configuration.
	    if (Configuration.enable_eula) {
	        builder.setNeutralButton(R.string.terms_show, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    Terms.showTerms(context);
                }
            });
	    }
	    
		ListView aboutBoxListView = new ListView(context);
		List<Map<String, String>> aboutBoxEntryList = new ArrayList<Map<String,String>>();
		
		if (Configuration.isDemoMode()) {
		    Map<String, String> aboutBoxEntry = new HashMap<String, String>();
            aboutBoxEntry.put("name", "Demo Mode");
            aboutBoxEntry.put("value", "TRUE");
            aboutBoxEntryList.add(aboutBoxEntry);
		    
            aboutBoxEntry = new HashMap<String, String>();
            aboutBoxEntry.put("name", "Demo Token");
            aboutBoxEntry.put("value", Configuration.demo_token);
            aboutBoxEntryList.add(aboutBoxEntry);
		}
			
		PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (NameNotFoundException e) {
            // If the lookup fails, packageInfo stays null and the version row is left out.
            Log.e(sTag, e.getMessage());
        }
        if (packageInfo != null) {
            try {		    
                Map<String, String> aboutBoxEntry = new HashMap<String, String>();
                aboutBoxEntry.put("name", context.getResources().getString(R.string.about_app_version));
                // The value reads "Version: <versionName>, AppCode: <versionCode>".
                aboutBoxEntry.put("value", "Version: " + packageInfo.versionName + 
                                            ", AppCode: " + packageInfo.versionCode);

                aboutBoxEntryList.add(aboutBoxEntry);
            } catch (Exception e) {
                Log.e(sTag, e.getMessage());
            }
        }
		
		try {
			Map<String, String> aboutBoxEntry = new HashMap<String, String>();
			aboutBoxEntry.put("name", context.getResources().getString(R.string.about_android_version));
			aboutBoxEntry.put("value", Build.VERSION.RELEASE);
			aboutBoxEntryList.add(aboutBoxEntry);
			
		} catch (Exception e) {
			Log.e(sTag, e.getMessage());
		}
		
		// Get and display subscriber information.
		{
			Map<String, String> aboutBoxEntry = new HashMap<String, String>();
			aboutBoxEntry.put("name", context.getResources().getString(R.string.about_subscriber_info));
			StringBuilder imsi = new StringBuilder();
			
			TelephonyManager  mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
						
			try {
				// "IMSI: " is appended before getSubscriberId runs, so if that call throws, the
				// label stays with nothing after it. A null result appends the text "null". A null
				// TelephonyManager also lands in the catch.
				imsi.append("IMSI: ").append(mTelephonyMgr.getSubscriberId());
			} catch (Exception e) {
			    Log.e(sTag, e.toString());
			}
			
			try {
				// Same pattern for the line number: a throw leaves "\nMDN:" with no value. The
				// newline splits the value across two lines of the second text view, e.g. "IMSI:
				// x" then "MDN:y".
				imsi.append("\nMDN:").append(mTelephonyMgr.getLine1Number());
			} catch (Exception e) {
                Log.e(sTag, e.toString());
			}
			aboutBoxEntry.put("value", imsi.toString());
			aboutBoxEntryList.add(aboutBoxEntry);
		}
		
		
		{	
			Map<String, String> aboutBoxEntry = new HashMap<String, String>();
			
			aboutBoxEntry.put("name", context.getResources().getString(R.string.about_locale));
			// Display name of the default locale, in that locale's own language.
			aboutBoxEntry.put("value", Locale.getDefault().getDisplayName());
			aboutBoxEntryList.add(aboutBoxEntry);
		}
		
		// Server and package name share one try, so if reading the catalog host fails, neither row
		// is added.
		try {
			Map<String, String> aboutBoxEntry = new HashMap<String, String>();
			aboutBoxEntry.put("name", context.getResources().getString(R.string.about_server));
			aboutBoxEntry.put("value", Configuration.getCatalogConfig().getHostName());
			aboutBoxEntryList.add(aboutBoxEntry);
			
			aboutBoxEntry = new HashMap<String, String>();
			aboutBoxEntry.put("name", context.getResources().getString(R.string.about_package_name));
			aboutBoxEntry.put("value", context.getPackageName());
			aboutBoxEntryList.add(aboutBoxEntry);			
			
		} catch (Exception e) {
			Log.e(sTag, e.getMessage());
		}

		SimpleAdapter propertiesAdapter = new SimpleAdapter(context,
					aboutBoxEntryList,
					android.R.layout.simple_list_item_2,
					new String[] { "name", "value"},
					new int[] { android.R.id.text1, android.R.id.text2 } );
		
		aboutBoxListView.setAdapter(propertiesAdapter);
		
		builder.setView(aboutBoxListView);
		
		// The dismiss listener is set on the created dialog rather than on the builder.
		Dialog result = builder.create();
		if (dismissListener != null) {
		    result.setOnDismissListener(dismissListener);
		}
		return result;

	}
	
	/**
	 * Shows the dialog from createNetworkRoamingDialog.
	 */
	public static void showNetworkRoamingDialog(final Activity context, 
	        final LwmMusicStoreApp application, final LwmMusicStoreApp.INetworkRoamingResponder responder) {
	    createNetworkRoamingDialog(context, application, responder).show();
	}
	
	/**
	 * Accept and decline each notify the responder first, then record the choice on the
	 * application through setUserAcceptedRoaming.
	 */
	public static Dialog createNetworkRoamingDialog(final Context context, 
	        final LwmMusicStoreApp application, final LwmMusicStoreApp.INetworkRoamingResponder responder) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(context)
	        .setTitle(R.string.roaming_title)
	        .setPositiveButton(R.string.roaming_accept, new Dialog.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    responder.accepted();
                    application.setUserAcceptedRoaming(true);
                }
	        }).setNegativeButton(R.string.roaming_decline, new Dialog.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    responder.declined();
                    application.setUserAcceptedRoaming(false);
                }
	        
	        });
	    final WebView webView = new WebView(context);
	    // The message resource is wrapped in a minimal HTML page with a UTF-8 meta tag, and the
	    // WebView's default encoding is also set to UTF-8, so non-ASCII message text is not read
	    // in another charset.
	    final String html = "<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><body>" 
	            + context.getString(R.string.roaming_message) + "</body></html>";
	    webView.getSettings().setDefaultTextEncodingName("utf-8");
	    webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	    builder.setView(webView);
	    return builder.create();
	}
	
	/**
	 * Shows the dialog from createDisableWirelessDownloadDialog.
	 */
	public static void showDisableWirelessDownloadDialog(final Activity context, 
	        final LwmMusicStoreApp application, final SettingsActivity.IDisableWirlessDownloadResponder responder) {
        createDisableWirelessDownloadDialog(context, application, responder).show();   
	}
	
    /**
     * Unlike the roaming dialog, nothing is stored on the application here; the responder alone
     * handles accept and decline.
     */
    public static Dialog createDisableWirelessDownloadDialog(final Context context, 
            final LwmMusicStoreApp application, final SettingsActivity.IDisableWirlessDownloadResponder responder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
            .setTitle(R.string.wireless_title)
            .setPositiveButton(R.string.wireless_accept, new Dialog.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    responder.accepted();
                }
            }).setNegativeButton(R.string.wireless_decline, new Dialog.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    responder.declined();
                }
            
            });

        // Same UTF-8 HTML wrapping as the roaming dialog.
        final WebView webView = new WebView(context);
        final String html = "<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><body>" 
                + context.getString(R.string.wireless_message) + "</body></html>";
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        builder.setView(webView);
        
        return builder.create();
    }
	
    /**
     * Defaults to the RINGBACK subscription type.
     */
    public static Dialog createSubscriptionDialog(AbstractActivity context,
            LwmMusicStoreApp application) {
        return createSubscriptionDialog(context, application, Subscription.SubscriptionType.RINGBACK);
    }
            
	/**
	 * Passes no dismiss listener.
	 */
	public static Dialog createSubscriptionDialog(AbstractActivity context,
	        LwmMusicStoreApp application, Subscription.SubscriptionType type) {
	    return createSubscriptionDialog(context, application, type, null);
	}
	
	/**
	 * Uses the same name/value list layout as the about dialog. The rows are whether DRM content
	 * can be played, the end date and last check date for the given type, then the subscriber
	 * identifiers.
	 */
	public static Dialog createSubscriptionDialog(AbstractActivity context,
            LwmMusicStoreApp application, Subscription.SubscriptionType type, DialogInterface.OnDismissListener dismissListener) {
        Builder builder = new AlertDialog.Builder(context)
        .setIcon(R.drawable.icon)
        .setTitle(R.string.app_name)
        .setInverseBackgroundForced(true)
        .setPositiveButton(android.R.string.ok, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // ignore for just dismissing
                }
        });
        
        ListView aboutBoxListView = new ListView(context);
        List<Map<String, String>> aboutBoxEntryList = new ArrayList<Map<String,String>>();
        
        Map<String, String> aboutBoxEntry = new HashMap<String, String>();
        aboutBoxEntry.put("name", context.getString(R.string.subscription_enabled));
        String subEnabled = context.getString(R.string.subscription_no);
        SubscriptionChecker subscriptionChecker = new SubscriptionChecker(application);
        // Shows the yes string only when SubscriptionChecker reports that DRM playback is allowed
        // for this activity; otherwise the default no string stays.
        if (subscriptionChecker.canPlayDrmContent(context)) {
            subEnabled = context.getString(R.string.subscription_yes);
        }
        aboutBoxEntry.put("value", subEnabled);
        aboutBoxEntryList.add(aboutBoxEntry);
        
        aboutBoxEntry = new HashMap<String, String>();
        Long time = Preferences.getSubscriptionEndDate(type);
        String dateMsg = context.getString(R.string.subscription_no_info);
        // -1 marks an unknown date and keeps the no-info text. Any other value is passed to Date
        // as milliseconds since the epoch and formatted as a year-month-day date.
        if (time != -1L) {
            Date date = new Date(time);
            // The formatter is a single instance shared through PlayerConstants. Formatting holds
            // its lock, so callers that also lock it do not use it at the same time.
            synchronized (PlayerConstants.DATE_FORMATTER_YYYY_MM_DD) {
                dateMsg = PlayerConstants.DATE_FORMATTER_YYYY_MM_DD.format(date);
            }
        }
        aboutBoxEntry.put("name", context.getString(R.string.subscription_end_date));
        aboutBoxEntry.put("value", dateMsg);
        aboutBoxEntryList.add(aboutBoxEntry);
        
        aboutBoxEntry = new HashMap<String, String>();
        // Reuses time and dateMsg. dateMsg is reset to the no-info text first, so a missing
        // last-checked date does not repeat the end date.
        time = Preferences.getSubscriptionLastChecked(type);
        dateMsg = context.getString(R.string.subscription_no_info);
        if (time != -1L) {
            Date date = new Date(time);
            synchronized (PlayerConstants.DATE_FORMATTER_YYYY_MM_DD) {
                dateMsg = PlayerConstants.DATE_FORMATTER_YYYY_MM_DD.format(date);
            }
        }        
        aboutBoxEntry.put("name", context.getString(R.string.subscription_last_checked_date));
        aboutBoxEntry.put("value", dateMsg);
        aboutBoxEntryList.add(aboutBoxEntry);
               
        // Get and display subscriber information.
        {
            aboutBoxEntry = new HashMap<String, String>();
            aboutBoxEntry.put("name", context.getResources().getString(R.string.about_subscriber_info));
            StringBuilder imsi = new StringBuilder();
            
            TelephonyManager  mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                        
            try {
                // Same label-then-value pattern as the about dialog, plus a device id line. Each
                // identifier has its own try, so one failing call leaves the others in place.
                imsi.append("IMSI: ").append(mTelephonyMgr.getSubscriberId());
            } catch (Exception e) {
                Log.e(sTag, e.toString());
            }
            
            try {
                imsi.append("\nIMEI:").append(mTelephonyMgr.getDeviceId());
            } catch (Exception e) {
                Log.e(sTag, e.toString());
            }
            
            try {
                imsi.append("\nMDN:").append(mTelephonyMgr.getLine1Number());
            } catch (Exception e) {
                Log.e(sTag, e.toString());
            }
            aboutBoxEntry.put("value", imsi.toString());
            aboutBoxEntryList.add(aboutBoxEntry);
        }

        SimpleAdapter propertiesAdapter = new SimpleAdapter(context,
                    aboutBoxEntryList,
                    android.R.layout.simple_list_item_2,
                    new String[] { "name", "value"},
                    new int[] { android.R.id.text1, android.R.id.text2 } );
        
        aboutBoxListView.setAdapter(propertiesAdapter);
        
        builder.setView(aboutBoxListView);
        
        Dialog result = builder.create();
        // The dismiss listener is attached only when one was given.
        if (dismissListener != null) {
            result.setOnDismissListener(dismissListener);
        }        
        return result;

    }
    
}
