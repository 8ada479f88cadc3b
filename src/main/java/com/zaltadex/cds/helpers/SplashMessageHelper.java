/*
 * Shows a message from the splash service as an alert dialog and reports the user's choice through
 * a responder callback. initDialog sets the title and body view, then showMessage attaches button
 * and cancel handlers for the message type. A forced upgrade exits the app and opens an upgrade
 * page. A service outage lets the app go on without network when the music player is enabled, and
 * otherwise exits. An informational message just continues.
 */
package com.zaltadex.cds.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.widget.TextView;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.player.PlayerServiceMediator;
import com.zaltadex.splashscreen.client.dto.message.ForceUpgradeMessage;
import com.zaltadex.splashscreen.client.dto.message.Message;

import java.net.URL;

public class SplashMessageHelper {

	private static final String sTag = LogHelper.getLogTag(SplashMessageHelper.class);
	
	public interface SplashMessgeDialogResponder {

		void continueApp();
		void continueAppWithoutNetwork();
		void exitApp();
	}

	public static void showMessage(Message message, final LwmMusicStoreApp app, final Activity activity, final SplashMessgeDialogResponder responder) {
		

		// Used only by the forced-upgrade cancel and "no" handlers, which stop playback before
		// exiting.
		final PlayerServiceMediator mediator = BasePlayerServiceMediator.getInstance(activity);

		AlertDialog.Builder builder = initDialog(activity, message);
		switch (message.getType()) {
		case FORCE_UPGRADE:
			// FORCE_UPGRADE messages must be ForceUpgradeMessage instances, or this cast throws.
			final ForceUpgradeMessage fuMessage = (ForceUpgradeMessage) message;

			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface a_diaInterface) {
					// Cancelling is handled like tapping "no".
					mediator.stop();
					app.exit();
					responder.exitApp();
				}
			});
			builder.setPositiveButton(R.string.dialog_ok_button,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The app exits before the viewer is launched, and the responder is
							// told last.
							app.exit();

							URL upgradeURL = fuMessage.getUpgradeURL();
							if (upgradeURL != null) {
								activity.startActivity(new Intent(
										Intent.ACTION_VIEW, Uri.parse(upgradeURL
												.toString())));
							} else {
								// Removes ".dev" wherever it occurs in the package name, so a
								// package "a.b.dev" opens the store page for "a.b".
								String appName = app.getPackageName()
										.replace(".dev", "");
								try {
									activity.startActivity(new Intent(
											Intent.ACTION_VIEW, Uri
													.parse("market://details?id="
															+ appName)));
								} catch (ActivityNotFoundException e) {
									// Runs only when nothing handles the market scheme, and falls
									// back to the web store page. This second launch is not
									// guarded.
									activity.startActivity(new Intent(
											Intent.ACTION_VIEW, Uri
													.parse("http://play.google.com/store/apps/details?id="
															+ appName)));
								}
							}
							responder.exitApp();
						}
					});
			builder.setNegativeButton(R.string.dialog_no_button,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							mediator.stop();
							app.exit();
							responder.exitApp();
						}
					});
			break;
		case SERVICE_OUTAGE:
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface a_diaInterface) {

					// Cancel and OK do the same thing here: continue offline when the music player
					// is enabled, otherwise exit.
					if (Configuration.isMusicPlayerEnabled()){
						responder.continueAppWithoutNetwork();							
					} else {
						app.exit();
						responder.exitApp();
					}
				}
			});
			builder.setPositiveButton(R.string.dialog_ok_button,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							if (Configuration.isMusicPlayerEnabled()){
								responder.continueAppWithoutNetwork();							
							} else {
							app.exit();
							responder.exitApp();
						}
					}
					});
			break;
		case INFORMATIONAL:
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface a_diaInterface) {
					// Informational messages continue the app whether the dialog is dismissed or
					// confirmed.
					responder.continueApp();
				}
			});
			builder.setPositiveButton(R.string.dialog_ok_button,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							responder.continueApp();
						}
					});
			break;
		}
		// A message type not handled above gets a dialog with no buttons and no cancel listener.
		builder.show();
	}

	private static AlertDialog.Builder initDialog(Context context, Message message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// Cancelable, so the back key fires the cancel listeners set in showMessage.
		builder.setCancelable(true);

		// A server-supplied title takes priority. Without one, the title is chosen by type, and an
		// unknown type gets no title.
		if (message.getTitle() == null) {
			switch (message.getType()) {
			case FORCE_UPGRADE:
				builder.setTitle(R.string.splash_force_upgrade);
				break;
			case SERVICE_OUTAGE:
				builder.setTitle(R.string.splash_service_outage);
				break;
			case INFORMATIONAL:
				builder.setTitle(R.string.splash_informational);
				break;
			default:
				Log.w(sTag, "Unkown message type with no title: " + message.getType().name());
				break;
			}
		} else {
			builder.setTitle(message.getTitle());
		}

		// The MIME type must be non-null. Plain text goes in a TextView and HTML in a WebView,
		// while any other type leaves the dialog with no body view.
		if (message.getMimeType().equals("text/plain")) {
			TextView text = new TextView(context);
			text.setText(message.getBody());
			builder.setView(text);
		} else if (message.getMimeType().equals("text/html")) {
			// Each '%' in the body is replaced with the entity &#37;, which still renders as '%'.
			// The charset meta tag and the default encoding both declare UTF-8 for the body text.
			String wrappedHTML = "<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><body>"
					+ message.getBody().replace("%", "&#37;") + "</body></html>";
			// The body is wrapped in a full HTML page so the charset meta tag applies to it.
			WebView webView = new WebView(context);
			webView.getSettings().setDefaultTextEncodingName("utf-8");
			// A null base URL gives the page no base for relative links or resources.
			webView.loadDataWithBaseURL(null, wrappedHTML, "text/html", "utf-8",
					null);
			builder.setView(webView);
		} else {
			Log.w(sTag, "Unhandled MIME tpye specified: " + message.getMimeType());
		}
		return builder;
	}

}
