package com.zaltadex.cds.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.zaltadex.android.storefront.client.support.BaseStorefrontResponseListener;
import com.zaltadex.catalog.client2.GetTermsRequest;
import com.zaltadex.catalog.client2.dto.TermsAndConditionsDTO;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.application.Preferences;
import com.zaltadex.cds.catalog.CatalogRequestTask;
import com.zaltadex.cds.catalog.CatalogResponseListener;
import com.zaltadex.cds.catalog.support.BaseCatalogResponseListener;
import com.zaltadex.cds.catalog.support.SimpleCatalogResponseListener;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.storefront.AuthenticatedStorefrontRequestTask;
import com.zaltadex.store.storefront.client.user.UpdateUserRequest;
import com.zaltadex.store.storefront.dto.user.User;
import com.zaltadex.store.storefront.dto.user.UserUpdate;
import com.onmobile.apache.http.Header;
import com.onmobile.apache.http.HttpResponse;
import com.onmobile.apache.http.impl.cookie.DateParseException;
import com.onmobile.apache.http.impl.cookie.DateUtils;

import java.util.Date;
import java.util.Locale;

/**
 * Static helpers that fetch the terms and conditions from the catalog and show them in a dialog.
 * There are no instances.
 */
public class Terms {

	private Terms() {

	}

	/**
	 * This is the online check. It is true whenever the EULA is enabled. Whether this user already
	 * accepted the current version is decided after fetching, in showTermsRequireAcceptance.
	 */
	public static boolean termsAcceptanceRequired(Activity activity, final LwmMusicStoreApp application) {
		return (Configuration.enable_eula);

	}

	/**
	 * This is the offline check. It also requires that Preferences does not already mark the
	 * latest known terms as accepted.
	 */
	public static boolean termsAcceptanceRequiredNoNetwork(Activity activity, LwmMusicStoreApp application) {
		return (Configuration.enable_eula && !Preferences.areLatestKnownTermsAccepted());
	}

	public interface TermsDialogResponder {
		void accepted();

		void declined();
	}

	/**
	 * Fetches the terms in the device language, then tells the responder the outcome. Accepting
	 * with no dialog happens when the stored acceptance date already covers the server version.
	 */
	public static void showTermsRequireAcceptance(final Activity activity, final LwmMusicStoreApp application, final TermsDialogResponder termsDialogResponder) {
		CatalogResponseListener<TermsAndConditionsDTO> listener = new BaseCatalogResponseListener<TermsAndConditionsDTO>() {
			@Override
			public void onSuccess(final TermsAndConditionsDTO terms, HttpResponse httpResponse) {
				// check if we should show the dialog
				// checks if we have a version date
				final Date lastModified = getLastModifiedDate(httpResponse);
				// Both dates come from the server's Last-Modified header, because the stored value
				// was itself a Last-Modified value.
				Date acceptedDate = Preferences.getAcceptedTermsVersionDate();
				// The dialog is skipped only if the header parsed, an accepted date is stored, and
				// the server date is not later than it. Equal dates count as accepted. A missing
				// header or no stored date always shows the dialog.
				if (lastModified != null && acceptedDate != null) {
					// checks if the last modified date is after the date
					// retrieved, that means that user has already accepted the
					// version required
					if (!lastModified.after(acceptedDate)) {
						termsDialogResponder.accepted();
						return;
					}
				}
				AlertDialog.Builder builder = initDialog(activity, terms.getTerms());
				builder.setPositiveButton(R.string.terms_accept, new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The responder hears of acceptance before the profile update runs. The
						// local record is written only when that update succeeds, so a failed
						// update leaves the stored date unchanged and the same version can be
						// asked for again.
						termsDialogResponder.accepted();

						// Attempt to update the user's profile with the term's version
						UserUpdate userUpdate = new UserUpdate();
						userUpdate.setTermsVersion(terms.getVersion());
						UpdateUserRequest request = UpdateUserRequest.newRequest().config(Configuration.getStorefrontConfig())
								.updatedInfo(userUpdate)
								.build();

						AuthenticatedStorefrontRequestTask<User> requestTask = new AuthenticatedStorefrontRequestTask<User>(request, application,
								new BaseStorefrontResponseListener<User>() {
									@Override
									public void onCancelled() {
										super.onCancelled();
									}

									@Override
									public void onException(Class<?> caller, Exception exception) {
										super.onException(caller, exception);
									}

									@Override
									public void onSuccess(User user) {

										// cache date and version of accepted
										// terms and conditions
										Preferences.setAcceptedTermsVersionDate(lastModified);
										Preferences.setAcceptedTermsVersion(terms.getVersion());

									}
								});

						requestTask.execute();
					}
				});
				builder.setNegativeButton(R.string.terms_decline, new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						termsDialogResponder.declined();
						// The decline is stored with the same server date that the acceptance
						// check compares against.
						Preferences.setDeclinedTermsVersionDate(lastModified);
					}
				});
				// Back or cancel counts as a decline, because initDialog makes the dialog
				// cancelable.
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						termsDialogResponder.declined();
						Preferences.setDeclinedTermsVersionDate(lastModified);
					}
				});
				builder.show();
			}

			// Returns null when the header is absent or is not a parseable HTTP date. Parse errors
			// are swallowed, so the caller falls back to showing the dialog.
			private Date getLastModifiedDate(HttpResponse httpResponse) {
				Date date = null;
				Header lastModifiedHeader = httpResponse.getFirstHeader("Last-Modified");
				if (null != lastModifiedHeader && null != lastModifiedHeader.getValue()) {
					try {
						date = DateUtils.parseDate(lastModifiedHeader.getValue());
					} catch (DateParseException e) {
					}
				}
				return date;
			}

			// A cancelled fetch counts as a decline.
			@Override
			public void onCancelled() {
				super.onCancelled();
				termsDialogResponder.declined();
			}

			@Override
			public void onException(Class<?> caller, Exception exception) {
				super.onException(caller, exception);
				// No dialog is shown on failure. The responder's answer comes only from the
				// locally stored Preferences state.
				if (Terms.termsAcceptanceRequiredNoNetwork(activity, (LwmMusicStoreApp) activity.getApplication())) {
					termsDialogResponder.accepted();
				} else {
					termsDialogResponder.declined();
				}
			}

		};

		// get the terms and conditions in the language used by the user
		GetTermsRequest request = GetTermsRequest.request().config(Configuration.getCatalogConfig()).language(getLanguage()).build();

		CatalogRequestTask<TermsAndConditionsDTO> task = new CatalogRequestTask<TermsAndConditionsDTO>(request, listener);
		task.execute();
	}

	public static void showTerms(final Activity activity) {
		showTerms(activity, null);
	}

	/**
	 * Read-only display of the terms behind a progress dialog. Cancelling the progress dialog
	 * cancels the request.
	 */
	public static void showTerms(final Activity activity, DialogInterface.OnDismissListener listener) {
		// Progress dialog
		final ProgressDialog progressDialog = new ProgressDialog(activity);

		// Listener for terms information
		CatalogResponseListener<TermsAndConditionsDTO> getTermsListener = new SimpleCatalogResponseListener<TermsAndConditionsDTO>() {
			@Override
			public void onSuccess(final TermsAndConditionsDTO terms) {
				AlertDialog.Builder builder = initDialog(activity, terms.getTerms());
				builder.setPositiveButton(R.string.terms_ok, null);
				builder.show();
				// The progress dialog is dismissed only after the terms dialog is shown.
				progressDialog.dismiss();
			}

			@Override
			public void onCancelled() {
				super.onCancelled();
				progressDialog.dismiss();
			}

			@Override
			public void onException(Class<?> caller, Exception exception) {
				super.onException(caller, exception);
				progressDialog.dismiss();
			}
		};

		// get the terms and conditions in the language used by the user
		GetTermsRequest getTermsRequest = GetTermsRequest.request().config(Configuration.getCatalogConfig()).language(getLanguage()).build();

		// Execute the request
		final CatalogRequestTask<TermsAndConditionsDTO> task = new CatalogRequestTask<TermsAndConditionsDTO>(getTermsRequest, getTermsListener);
		task.execute();

		// Show the progress dialog
		progressDialog.setIndeterminate(true);
		// Back cancels the progress dialog, which cancels the task through the listener below.
		// Touching outside does not cancel it.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(activity.getString(R.string.loading));
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				task.cancel(true);
			}
		});

		// The listener fires when the progress dialog is dismissed, that is, when the terms appear
		// or the fetch ends. It does not fire when the terms dialog itself is closed.
		if (listener != null) {
			progressDialog.setOnDismissListener(listener);
		}

		progressDialog.show();
	}

	/**
	 * Returns only the part before the first dash, so "en-US" becomes "en". A value without a dash
	 * is returned unchanged.
	 */
	protected static String getLanguage() {
		// Get the current device locale...
		String locale = Locale.getDefault().getLanguage();
		// Locales may be represented by language-country
		int dashIndex = locale.indexOf('-');
		// Remove the country, and just send the language
		if (-1 != dashIndex) {
			locale = locale.substring(0, dashIndex);
		}
		// ...and use it for the terms and conditions.
		return locale;
	}
	
	/**
	 * A null terms string gives an empty page rather than an exception.
	 */
	private static AlertDialog.Builder initDialog(Context context, String terms) {
		// If terms is null, set to empty string to avoid NPE
		if (terms == null) {
			terms = "";
		}
		// we build the builder
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);
		builder.setTitle(R.string.terms_title);

		// building the web page
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><body>");
		// we write the terms and conditions into web page, escaping percent signs
		stringBuilder.append(terms.replace("%", "&#37;"));
		stringBuilder.append("</body></html>");

		// we create the webview
		WebView terms_content = new WebView(context);
		// we set the default encoding to utf-8
		terms_content.getSettings().setDefaultTextEncodingName("utf-8");
		// we write the string of html into webview
		terms_content.loadDataWithBaseURL(null, stringBuilder.toString(), "text/html", "utf-8", null);
		// we set the view of the builder to be the webview
		builder.setView(terms_content);
		return builder;
	}
}
