/*
 * Displays the user's subscriptions with a name, start date, renewal or expiry date, credit total
 * and, when allowed, an unsubscribe button. Names come from catalog definitions keyed by ID, which
 * setSubscriptionDefinitions fills; until then titles stay hidden. Unsubscribing runs click, then
 * Yes/No dialog, then on Yes an authenticated UnsubscribeRequest task. That task goes to
 * SubscriptionEventListener.onSubscriptionEventStart. On success the end callback fires, the
 * subscription leaves the checker's cache and its row is removed.
 */
package com.zaltadex.cds.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.storefront.client.StorefrontResponseListener;
import com.zaltadex.catalog.client2.dto.SubscriptionDTO;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.helpers.Dialogs;
import com.zaltadex.cds.helpers.StorefrontErrorHelper;
import com.zaltadex.cds.storefront.AuthenticatedStorefrontRequestTask;
import com.zaltadex.store.storefront.client.support.EnhancedHttpResponseException;
import com.zaltadex.store.storefront.client.user.UnsubscribeRequest;
import com.zaltadex.store.storefront.dto.user.CreditSummaryRecord;
import com.zaltadex.store.storefront.dto.user.Subscription;
import com.onmobile.apache.http.client.HttpResponseException;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubscriptionsStatusAdapter extends
		ArrayAdapter<Subscription> {

	private final static String sTag = LogHelper.getLogTag(SubscriptionsStatusAdapter.class);

	private final LayoutInflater mLayoutInflater;

	private final int mLayoutID;

	private final Activity mActivity;

	/**
	 * Keyed by catalog subscription ID. The map is cleared and refilled on each
	 * setSubscriptionDefinitions call.
	 */
	private final Map<Long, SubscriptionDTO> mSubscriptionDefinitions = new HashMap<>();

	/**
	 * Receives the unsubscribe task when it is created and again when it succeeds.
	 */
	private final SubscriptionEventListener mSubscriptionEventListener;

	public SubscriptionsStatusAdapter(Activity activity, int layoutID, List<Subscription> objects, SubscriptionEventListener listener) {
		super(activity, layoutID, objects);
		mActivity = activity;
		mLayoutID = layoutID;
		mLayoutInflater = LayoutInflater.from(activity);
		mSubscriptionEventListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SubscriptionHolder holder;

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(mLayoutID, parent, false);
			holder = new SubscriptionHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.title_text);
			holder.activatedText = (TextView) convertView.findViewById(R.id.activated_text);
			holder.renewalText = (TextView) convertView.findViewById(R.id.renewal_text);
			holder.creditsText = (TextView) convertView.findViewById(R.id.credits_text);
			holder.unsubscribeButton = (Button) convertView.findViewById(R.id.unsubscribe_button);
			convertView.setTag(holder);
		} else
			holder = (SubscriptionHolder) convertView.getTag();

		final Subscription item = getItem(position);

		// Uses the device's locale and date settings for all date lines.
		final DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getContext());

		// The catalog ID is cast to long to match the map key type. If no definition matches, the
		// title is hidden.
		final SubscriptionDTO subscriptionDTO = mSubscriptionDefinitions.get((long) item.getCatalogSubscriptionID());
		if (subscriptionDTO != null) {
			holder.titleText.setText(subscriptionDTO.getName());
			holder.titleText.setVisibility(View.VISIBLE);
		}
		else {
			holder.titleText.setVisibility(View.GONE);
		}

		if (item.getStartDate() != null) {
			holder.activatedText.setText(getContext().getResources().getString(R.string.subscription_status_line, dateFormat.format(item.getStartDate())));
			holder.activatedText.setVisibility(View.VISIBLE);
		}
		else {
			holder.activatedText.setVisibility(View.GONE);
		}

		// Both lines use the end date. Auto-renewing subscriptions show the renewal wording,
		// others the expiry wording.
		if (item.getEndDate() != null) {
			if (item.isAutomaticRenewal()) {
				holder.renewalText.setText(getContext().getResources().getString(R.string.subscription_renewal_line, dateFormat.format(item.getEndDate())));
			} else {
				holder.renewalText.setText(getContext().getResources().getString(R.string.subscription_expires_line, dateFormat.format(item.getEndDate())));
			}

			holder.renewalText.setVisibility(View.VISIBLE);
		}
		else {
			holder.renewalText.setVisibility(View.GONE);
		}

		final List<CreditSummaryRecord> creditsList = item.getCredits();
		// Adds up the available credits of all records. For example, records with 3 and 2
		// available show 5. A null or empty list hides the line.
		if (creditsList != null && creditsList.size() != 0) {
			int credits = 0;
			for (CreditSummaryRecord creditSummaryRecord : creditsList) {
				credits += creditSummaryRecord.getAvailable();
			}
			holder.creditsText.setText(getContext().getResources().getString(R.string.subscription_credits_line, credits));
			holder.creditsText.setVisibility(View.VISIBLE);
		}
		else {
			holder.creditsText.setVisibility(View.GONE);
		}

		// The button shows only when unsubscribing is enabled and the status is exactly "active"
		// (case-sensitive).
		if (Configuration.isUnsubscribeEnabled() && item.getStatus().equals("active")) {
			// A new listener is set on each bind and captures this row's item, so recycled rows
			// act on their current subscription.
			holder.unsubscribeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The application context must be LwmMusicStoreApp.
							final LwmMusicStoreApp application = (LwmMusicStoreApp) getContext().getApplicationContext();
							final UnsubscribeRequest request = UnsubscribeRequest.newRequest().config(Configuration.getStorefrontConfig()).subscription(item).build();
							final AuthenticatedStorefrontRequestTask<Subscription> task = new AuthenticatedStorefrontRequestTask<>(request, application);
							// The response listener is attached before the task is handed out.
							task.setResponseListener(new StorefrontResponseListener<Subscription>() {
								@Override
								public void onSuccess(final Subscription subscription) {
									// The end callback runs first. The cache removal then uses the
									// subscription the server returned. Finally
									// ArrayAdapter.remove drops the row and, by default, notifies
									// the list.
									mSubscriptionEventListener.onSubscriptionEventEnd(item, task);
									application.getSubscriptionChecker().removeSubscriptionFromCache(subscription);
									SubscriptionsStatusAdapter.this.remove(item);
								}

								@Override
								public void onException(final Class<?> caller, final Exception e) {
									// The three branches differ only in what they log; each shows
									// the same fatal error. The end callback is not called on
									// failure.
									if (e instanceof EnhancedHttpResponseException) {
										Log.w(sTag, "Error unsubscribing.", e);
										StorefrontErrorHelper.showFatal(getContext(), e);
									} else if (e instanceof HttpResponseException) {
										final HttpResponseException httpEx = (HttpResponseException) e;
										Log.w(sTag, String.format("Error in %s: %d %s", caller.getSimpleName(), httpEx.getStatusCode(), httpEx.getMessage()));
										StorefrontErrorHelper.showFatal(getContext(), e);
									} else {
										Log.w(sTag, "Error in catalog request: " + caller.getSimpleName(), e);
										StorefrontErrorHelper.showFatal(getContext(), e);
									}
								}

								@Override
								public void onCancelled() {
								}
							});

							// The task goes to the start callback; this code does not run it
							// itself.
							mSubscriptionEventListener.onSubscriptionEventStart(item, task);
						}
					};

					// Only Yes has a listener; the null No listener just closes the dialog.
					Dialogs.showDialogWithYesNoOptions(getActivity(), getResources().getString(R.string.unsubscribe_title), getResources().getString(R.string.unsubscribe_message), yesListener, null, null);
				}
			});
			holder.unsubscribeButton.setVisibility(View.VISIBLE);
		} else {
			holder.unsubscribeButton.setVisibility(View.GONE);
		}

		return convertView;
	}

	private Resources getResources() {
		return getContext().getResources();
	}

	private Activity getActivity() {
		return mActivity;
	}

	/**
	 * Clearing first makes the map mirror only the latest list. If IDs repeat, the last definition
	 * wins.
	 */
	public void setSubscriptionDefinitions(final List<SubscriptionDTO> subscriptions) {
		mSubscriptionDefinitions.clear();

		Log.d(sTag, "Adding " + subscriptions.size() + " subscriptions.");
		for (final SubscriptionDTO subscriptionDTO : subscriptions) {
			Log.d(sTag, "Adding " + subscriptionDTO.getName());
			mSubscriptionDefinitions.put(subscriptionDTO.getID(), subscriptionDTO);
		}
	}

	/**
	 * True once at least one definition is stored. Passing an empty list leaves it false.
	 */
	public boolean areSubscriptionDefinitionsInitialized() {
		return !mSubscriptionDefinitions.isEmpty();
	}

	public class SubscriptionHolder {
		TextView titleText;
		TextView activatedText;
		TextView renewalText;
		TextView creditsText;
		Button unsubscribeButton;
	}

	/**
	 * Lets the host track an unsubscribe task from creation to success.
	 */
	public interface SubscriptionEventListener {
		void onSubscriptionEventStart(Subscription item, AsyncTask<Void, ?, ?> task);
		void onSubscriptionEventEnd(Subscription item, AsyncTask<Void, ?, ?> task);
	}
}
