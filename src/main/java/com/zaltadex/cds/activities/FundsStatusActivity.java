/*
 * Shows the user's account balance and lets them redeem a code to add funds to the account. The
 * balance is fetched by an authenticated background request from setUpData, and again from
 * onResume once more than a minute has passed since the last fetch started; mLastRefresh holds
 * that shared timestamp. The next button sends the typed code as a pay option and shows a
 * cancellable progress dialog tied to the task. On success it toasts the added amount and closes
 * the activity.
 */
package com.zaltadex.cds.activities;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.storefront.client.support.ResultsResponder;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractActivity.RequiresStore;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.helpers.StorefrontErrorHelper;
import com.zaltadex.cds.storefront.BaseResultsResponder;
import com.zaltadex.cds.storefront.BaseStorefrontAuthenticatedRequestAsyncTask;
import com.zaltadex.store.storefront.client.support.EnhancedHttpResponseException;
import com.zaltadex.store.storefront.client.user.FundsClient;
import com.zaltadex.store.storefront.dto.Money;
import com.zaltadex.store.storefront.dto.payment.AddFundsToAccount;
import com.onmobile.apache.http.client.HttpResponseException;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class FundsStatusActivity extends AbstractActivity implements RequiresStore {
	private static final String sTag = LogHelper.getLogTag(FundsStatusActivity.class);

	/**
	 * 60 * 1000 = 60000 ms, so onResume refetches only when the last fetch began more than one
	 * minute ago.
	 */
	private static final long REFRESH_INTERVAL = 60 * 1000;

	private TextView mRemainingBalance;
	private ProgressBar mRemainingBalanceInProgress;

	private Button mNextButton, mPreviousButton;
	private EditText mCodeText;

	/**
	 * Milliseconds of the last fetch start, stamped before the request runs, so a failed fetch
	 * also counts. It starts at zero, which the onResume check always treats as stale.
	 */
	private long mLastRefresh;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_settings)));
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(R.string.action_bar_funds);
	}

	@Override
	public void setUpViews() {
		super.setUpViews();

		// mApplication is inherited. The add-funds task, the balance task and the success toast
		// all use it.
		mApplication = (LwmMusicStoreApp) getApplication();

		mPreviousButton = (Button) findViewById(R.id.previous_button);
		mNextButton = (Button) findViewById(R.id.next_button);
		mCodeText = (EditText) findViewById(R.id.code_edit_text);
		mRemainingBalance = (TextView) findViewById(R.id.remaining_balance_text);
		// hidden until the balance has been loaded
		mRemainingBalance.setVisibility(View.INVISIBLE);
		mRemainingBalanceInProgress = (ProgressBar) findViewById(R.id.remaining_balance_progress);

		mPreviousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// Every callback dismisses the progress dialog first, so it never stays up after the
		// request ends, whatever the outcome.
		final ResultsResponder<AddFundsToAccount> responder = new BaseResultsResponder<AddFundsToAccount>(this) {

			@Override
			public void onSuccess(AddFundsToAccount response) {
				mProgressDialog.dismiss();

				// Formats the added amount with its currency into the funds_added_message pattern.
				// The toast uses the application context because the activity finishes right
				// after.
				Toast.makeText(mApplication, MessageFormat.format(getResources().getString(R.string.funds_added_message), Configuration.formatPriceString(response.getAdded().getAmount(), response.getAdded().getCurrency())),
						Toast.LENGTH_SHORT).show();

				finish();
			}

			@Override
			public void onException(Exception e) {
				mProgressDialog.dismiss();
				// An HttpResponseException's message is posted to the user as is. Any other
				// exception is logged and passed to StorefrontErrorHelper as non-fatal.
				if (e instanceof HttpResponseException) {
					HttpResponseException httpReponseException = (HttpResponseException) e;
					postErrorMessage(httpReponseException.getMessage());
				} else {
					Log.w(sTag, "Error adding funds");
					StorefrontErrorHelper.showNonFatal(FundsStatusActivity.this, e);
				}
			}

			@Override
			public void onFailure(EnhancedHttpResponseException failure) {
				mProgressDialog.dismiss();

				StorefrontErrorHelper.showNonFatal(FundsStatusActivity.this, failure);
			}
		};

		mNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final String code = mCodeText.getText().toString();

				// The code needs at least two characters. An empty or one-character entry does
				// nothing and gives no feedback.
				if (mCodeText.getText() != null && mCodeText.getText().length() > 1) {

					final Map<String, String> payOptions = new HashMap<String, String>();
					// The code travels under CODE_KEY, the only entry in the pay options.
					payOptions.put(CODE_KEY, mCodeText.getText().toString());

					final BaseStorefrontAuthenticatedRequestAsyncTask<AddFundsToAccount> task = new BaseStorefrontAuthenticatedRequestAsyncTask<AddFundsToAccount>(responder, mApplication) {

						@Override
						protected AddFundsToAccount doBackgroundRequest(Map<String, String> userCredentials, Void... params) throws Exception {
							// Add the funds
							FundsClient client = new FundsClient(Configuration.getStorefrontConfig());

							return client.addFunds(userCredentials, payOptions);
						}
					};

					mProgressDialog.setMessage(getString(R.string.funds_in_progress));
					mProgressDialog.setCancelable(true);
					// Cancelling the dialog, for example with back, cancels the task and allows
					// the running thread to be interrupted.
					mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							task.cancel(true);
						}
					});
					mProgressDialog.show();

					// The dialog is shown before the task starts, so it is already up before any
					// responder callback can dismiss it.
					runTask(task);
				}
			}
		});

	}

	@Override
	protected void setUpData() {

		super.setUpData();
		refreshBalance();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Example: with the last fetch at 0 ms, a resume at 59000 ms checks 0 < -1000, which is
		// false, so there is no fetch. A resume at 61000 ms checks 0 < 1000, which is true, so it
		// fetches.
		if (mLastRefresh < System.currentTimeMillis() - REFRESH_INTERVAL)
			refreshBalance();
	}

	/**
	 * Needs setUpViews to have run first, since it toggles the balance views straight away.
	 */
	protected void refreshBalance() {

		mLastRefresh = System.currentTimeMillis();
		// Hides the old balance and shows the spinner until balanceResponder reports a result.
		mRemainingBalance.setVisibility(View.INVISIBLE);
		mRemainingBalanceInProgress.setVisibility(View.VISIBLE);

		final BaseStorefrontAuthenticatedRequestAsyncTask<Money[]> task = new BaseStorefrontAuthenticatedRequestAsyncTask<Money[]>(balanceResponder, mApplication) {

			@Override
			protected Money[] doBackgroundRequest(Map<String, String> userCredentials, Void... params) throws Exception {
				final FundsClient client = new FundsClient(Configuration.getStorefrontConfig());
				return client.requestBalance(userCredentials);
			}
		};

		runTask(task);
	}

	/**
	 * A field initialised at construction and shared by every refreshBalance task. It only touches
	 * views inside callbacks, which run after a request completes.
	 */
	final ResultsResponder<Money[]> balanceResponder = new BaseResultsResponder<Money[]>(this) {

		@Override
		public void onSuccess(Money[] response) {

			Log.d(sTag, "Successful call to get balance.");

			// Only the first Money entry is shown, and only its amount, without the currency. A
			// null array, an empty array or a null first entry goes to the unavailable branch and
			// posts an error.
			if (response != null && response.length >= 1 && response[0] != null) {
				Money balance = response[0];
				mRemainingBalance.setText(MessageFormat.format(getResources().getString(R.string.remaining_balance_label), balance.getAmount()));

				mRemainingBalanceInProgress.setVisibility(View.INVISIBLE);
				mRemainingBalance.setVisibility(View.VISIBLE);

			} else {
				postErrorMessage(getResources().getString(R.string.remaining_balance_error));
				mRemainingBalance.setText(R.string.remaining_balance_unavailable);
				mRemainingBalanceInProgress.setVisibility(View.INVISIBLE);
				mRemainingBalance.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onFailure(EnhancedHttpResponseException response) {
			// Like onException below, this leaves the spinner hidden and the text reading
			// unavailable, then reports the error as non-fatal.
			Log.w(sTag, "Error adding funds", response);

			mRemainingBalanceInProgress.setVisibility(View.INVISIBLE);
			mRemainingBalance.setText(R.string.remaining_balance_unavailable);
			mRemainingBalance.setVisibility(View.VISIBLE);

			StorefrontErrorHelper.showNonFatal(FundsStatusActivity.this, response);
		}

		@Override
		public void onException(Exception e) {
			super.onException(e);

			Log.w(sTag, "Error adding funds", e);

			mRemainingBalanceInProgress.setVisibility(View.INVISIBLE);
			mRemainingBalance.setText(R.string.remaining_balance_unavailable);
			mRemainingBalance.setVisibility(View.VISIBLE);

			StorefrontErrorHelper.showNonFatal(FundsStatusActivity.this, e);
		}

	};

	/**
	 * Key under which the redeem code is sent in the pay options map.
	 */
	private static final String CODE_KEY = "card_id";

	@Override
	protected Integer getLayout() {
		// This layout must contain every view id that setUpViews looks up.
		return R.layout.funds_status;
	}

}
