/*
 * Sets a song as the ringback tone that one caller hears during a chosen schedule, running the
 * storefront calls on a background task. When the caller has no positive ID, the task first adds
 * it as a new caller and keeps the returned caller. It then sets a new play rule or updates the
 * known one. On the main thread the result appears as a toast or a fatal error. The optional
 * listener gets the caller and rule together, the exception, or a cancellation.
 */
package com.zaltadex.cds.commands.ringback;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.storefront.client.StorefrontResponseListener;
import com.zaltadex.android.storefront.client.rbt.IndividualCallerAction;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.auth.UserCancelledException;
import com.zaltadex.cds.commands.AbstractCommand;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.helpers.StorefrontErrorHelper;
import com.zaltadex.cds.model.ringback.RingbackSchedule;
import com.zaltadex.cds.model.ringback.RingbackSong;
import com.zaltadex.store.storefront.client.rbt.IndividualCallerClient;
import com.zaltadex.store.storefront.client.support.EnhancedHttpResponseException;
import com.zaltadex.store.storefront.dto.rbt.Caller;
import com.zaltadex.store.storefront.dto.rbt.PlayRule;

import java.util.Map;

/**
 * Sets the chosen song as a user specified (eg. numeric string, hidden number) ringback song for a selected
 * schedule. If the caller has no ID yet, a new caller is created first.
 */
public class SetPlayRuleForCallerCommand extends AbstractCommand {

	private static final String sTag = LogHelper.getLogTag(SetPlayRuleForCallerCommand.class);

	private StorefrontResponseListener<CallerAndRule> mStorefrontResponseListener;

	/**
	 * Not final: replaced by the server's caller after it is added, so the toast and the
	 * listener's CallerAndRule use the stored caller, and a later run of this command does not add
	 * it again.
	 */
	private Caller mCaller;
	private final RingbackSchedule mSchedule;
	private final RingbackSong mSong;
	private Long mPlayRuleID;
	
	public SetPlayRuleForCallerCommand(AbstractActivity activity, Caller caller, RingbackSchedule schedule, RingbackSong song) {
		this(activity, caller, schedule, song, null);
	}
	
	public SetPlayRuleForCallerCommand(AbstractActivity activity, Caller caller, RingbackSchedule schedule, RingbackSong song, long playRuleID) {
		this(activity, caller, schedule, song, Long.valueOf(playRuleID));
	}
	
	private SetPlayRuleForCallerCommand(AbstractActivity activity, Caller caller, RingbackSchedule schedule, RingbackSong song, Long playRuleID) {
		super(activity);		
		mCaller = caller;
		mSchedule = schedule;
		mSong = song;
		Log.d(sTag, "Constructor, play rule id is: " + playRuleID);
		// Only positive IDs are kept; null, 0 and negatives all become null and lead to a new
		// rule. For example, passing 0 sets a fresh rule, while 17 updates rule 17.
		if (playRuleID != null && playRuleID > 0) {
			mPlayRuleID = playRuleID;
		} else {			
			mPlayRuleID = null;
		}
	}

	public SetPlayRuleForCallerCommand setStorefrontResponseListener(StorefrontResponseListener<CallerAndRule> storefrontResponseListener) {
		mStorefrontResponseListener = storefrontResponseListener;
		return this;
	}

	@Override
	public void run() {
		if (mSong.getID() == -1) {
			throw new IllegalArgumentException("Song ID cannot be -1.");
		}

		// Validation happens on the calling thread; the storefront work runs in the task started
		// through the activity.
		AsyncTask<Void, Void, PlayRule> task = new SetPlayRuleTask();
		getActivity().runTask(task);
	}

	private final class SetPlayRuleTask extends AsyncTask<Void, Void, PlayRule> {
		/**
		 * Holds a failure other than UserCancelledException so onPostExecute can tell failure from
		 * cancellation.
		 */
		private Exception mException;

		public SetPlayRuleTask() {
		}

		@Override
		protected PlayRule doInBackground(Void... params) {
			try {
				// check does the caller already exist as a caller?
				Map<String, String> userCredentials =
						getActivity().getLwmApplication().getAuthenticationStrategy().getUserCredentials(getActivity());

				// A caller with an ID of zero or less is treated as not yet stored and is created
				// first; if that call throws, no play rule is set.
				if (mCaller.getId() <= 0) {
					Log.d(sTag, "Adding the caller.");
					// create a new caller
					IndividualCallerAction action = new IndividualCallerAction( Configuration.getStorefrontConfig());
					mCaller = action.addNewCaller(userCredentials, mCaller);
				}
				IndividualCallerClient client =
						new IndividualCallerClient(Configuration.getStorefrontConfig());

				Log.d(sTag, "Setting up the play rule. ID is: " + mPlayRuleID);
				// The request is given the stored caller, which after an add is the one the server
				// returned. A known play rule ID updates that rule; otherwise a new one is set.
				return mPlayRuleID != null
						? client.updatePlayRule(userCredentials, mCaller, mSchedule.getID(), mSong.getID(), mPlayRuleID)
						: client.setPlayRule(userCredentials, mCaller, mSchedule.getID(), mSong.getID());


			} catch (UserCancelledException e) {
				// Do FWAAK all
			} catch (Exception e) {
				Log.d(sTag, "onFailure : " + e.getMessage(), e);
				mException = e;
			}
			// Reached only after a caught exception; a cancelled sign-in leaves mException null,
			// so onPostExecute reports a cancellation.
			return null;
		}

		@Override
		protected void onPostExecute(PlayRule result) {
			super.onPostExecute(result);
			if (result != null) {
				// Both messages name the caller; the detailed one also needs the song title and
				// schedule name to be non-null.
				if (mSong.getTitle() != null && mSchedule.getName() != null){
					Toast.makeText(
							getActivity(),
							getResources().getString(R.string.ringback_tone_set_for_caller_success_detailed,mSong.getTitle(), mSchedule.getName(),mCaller.getName()),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(
							getActivity(),
							getResources().getString(R.string.ringback_tone_set_for_caller_success,mCaller.getName()),
							Toast.LENGTH_LONG).show();
				}

				if (mStorefrontResponseListener != null) {
					// The caller is passed with the rule so the listener gets the stored caller,
					// including any ID it was given when added here.
					mStorefrontResponseListener.onSuccess(new CallerAndRule(mCaller, result));
				}
			} else if (mException != null) {

				// Both branches show a fatal error; the cast selects the overload that takes the
				// HTTP response exception.
				if (mException instanceof EnhancedHttpResponseException) {
					EnhancedHttpResponseException ehre = (EnhancedHttpResponseException) mException;
					StorefrontErrorHelper.showFatal(getActivity(), ehre);
				} else {
					StorefrontErrorHelper.showFatal(getActivity(), mException);
				}

				if (mStorefrontResponseListener != null) {
					mStorefrontResponseListener.onException(SetPlayRuleForCallerCommand.class, mException);
				}
			} else {
				// Cancelled
				if (mStorefrontResponseListener != null) {
					mStorefrontResponseListener.onCancelled();
				}
			}
		}
	}
	
	/**
	 * Pairs the caller used for the request with the rule the server returned, as the listener's
	 * success value; as an inner class each instance is tied to a command instance.
	 */
	public class CallerAndRule {
		private final Caller mCaller;
		private final PlayRule mPlayRule;
		
		public CallerAndRule(Caller caller, PlayRule playRule) {
			mCaller = caller;
			mPlayRule = playRule;
		}
		
		public Caller getCaller() {
			return mCaller;
		}
		
		public PlayRule getPlayRule() {
			return mPlayRule;
		}
	}

}
