/*
 * Sets a song as the default ringback tone for one schedule on the storefront, using a background
 * task. The constructors wrap the inputs into schedule and song models and normalise the play rule
 * ID, and run checks the song ID and starts the task. In the background, when no ID was given, the
 * task looks for an existing rule for the schedule. It then updates that rule or creates a new
 * default one. Back on the main thread it shows a toast or an error and tells the optional
 * listener of success, failure or cancellation.
 */
package com.zaltadex.cds.commands.ringback;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.storefront.client.StorefrontResponseListener;
import com.zaltadex.android.storefront.client.rbt.PlayRuleAction;
import com.zaltadex.catalog.client2.dto.content.RingbackDTO;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.auth.UserCancelledException;
import com.zaltadex.cds.commands.AbstractCommand;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.helpers.StorefrontErrorHelper;
import com.zaltadex.cds.model.ringback.RingbackSchedule;
import com.zaltadex.cds.model.ringback.RingbackSong;
import com.zaltadex.store.storefront.client.support.EnhancedHttpResponseException;
import com.zaltadex.store.storefront.dto.rbt.Asset;
import com.zaltadex.store.storefront.dto.rbt.PlayRule;
import com.zaltadex.store.storefront.dto.rbt.PlayRuleList;
import com.zaltadex.store.storefront.dto.rbt.Schedule;
import com.zaltadex.store.storefront.dto.rbt.Song;

import java.util.Map;

/**
 * Sets the chosen song as the default (=all callers) ringback song for a selected schedule.
 */
public class SetPlayRuleCommand extends AbstractCommand {

	private static final String sTag = LogHelper.getLogTag(SetPlayRuleCommand.class);
	
	/**
	 * Optional; the task checks it for null before each callback.
	 */
	private StorefrontResponseListener<PlayRule> mStorefrontResponseListener;
	
	/**
	 * Null means no rule is known yet. The task may fill it in from the server's list, and it then
	 * stays set on this command.
	 */
	private Long mPlayRuleID;
	private final RingbackSchedule mSchedule;
	private final RingbackSong mSong;
	
	@Deprecated
	public SetPlayRuleCommand(AbstractActivity activity, long scheduleID, RingbackSong song, long playRuleID) {
		this(activity, new RingbackSchedule(scheduleID, activity.getResources()), song, Long.valueOf(playRuleID));
	}
	
	public SetPlayRuleCommand(AbstractActivity activity, long scheduleID, Song song) {
		this(activity, new RingbackSchedule(scheduleID, activity.getResources()), new RingbackSong(song), null);
	}
	
	public SetPlayRuleCommand(AbstractActivity activity, long scheduleID, RingbackDTO ringbackDTO) {
		this(activity, new RingbackSchedule(scheduleID, activity.getResources()), new RingbackSong(ringbackDTO), null);
	}
	
	public SetPlayRuleCommand(AbstractActivity activity, RingbackSchedule schedule, RingbackSong song) {
		this(activity, schedule, song, null);
	}
	
	public SetPlayRuleCommand(AbstractActivity activity, RingbackSchedule schedule, RingbackSong song, long playRuleID) {
		this(activity, schedule, song, Long.valueOf(playRuleID));
	}
	
	private SetPlayRuleCommand(AbstractActivity activity, RingbackSchedule schedule, RingbackSong song, Long playRuleID) {
		super(activity);
		mSchedule = schedule;
		mSong = song;
		// Both null and -1 become null, so the task searches the user's rules for this schedule;
		// any other value, 0 included, is kept and leads to an update. For example, 42 updates
		// rule 42.
		if (playRuleID != null && playRuleID != -1) {			
			mPlayRuleID = playRuleID;
		} else {
			mPlayRuleID = null;
		}
	}
	
	public SetPlayRuleCommand setStorefrontResponseListener(StorefrontResponseListener<PlayRule> storefrontResponseListener) {
		mStorefrontResponseListener = storefrontResponseListener;
		return this;
	}
	
	@Override
	public void run() {
		if (mSong.getID() == -1) {
			throw new IllegalArgumentException("Song ID cannot be -1.");
		}

		AsyncTask<Void, Void, PlayRule> task = new SetPlayRuleTask();
		// The request runs off the main thread through the activity's runTask, so run returns
		// before it finishes.
		getActivity().runTask(task);

	}
	
	private final class SetPlayRuleTask extends AsyncTask<Void, Void, PlayRule> {
		/**
		 * Set only when doInBackground catches an exception other than UserCancelledException;
		 * onPostExecute uses it to tell failure from cancellation when the result is null.
		 */
		private Exception mException;

		public SetPlayRuleTask() {
		}

		@Override
		protected PlayRule doInBackground(Void... params) {
			try {

				PlayRuleAction playRuleAction =
						new PlayRuleAction(Configuration.getStorefrontConfig(), Configuration.getHttpClient());

				Map<String, String> userCredentials =
						getActivity().getLwmApplication().getAuthenticationStrategy().getUserCredentials(getActivity());

				// Only when no ID was supplied: the first listed rule whose schedule ID equals the
				// chosen schedule's gives the ID, so that rule is updated instead of a second one
				// being set. If none matches, the ID stays null and a new rule is created.
				if (mPlayRuleID == null) {
					// does a default playrule exist for this user?
					PlayRuleList playRuleList = playRuleAction.getListOfPlayRules(userCredentials);
					if (playRuleList.getCount() > 0) {
						
						// Reached only when the count is positive, so the first element exists.
						Log.d(sTag, "Schedule id: " + playRuleList.getPlayrules().get(0).getSchedule().getId());
						for(PlayRule pr : playRuleList.getPlayrules()) {
							if (pr.getSchedule().getId() == mSchedule.getID()){
								mPlayRuleID = pr.getId();
								break;
							}
						}
					}
				}

				// Define an asset for this song
				Asset asset = new Asset();
				asset.setId(mSong.getID());

				// Create a PlayRule object.
				PlayRule playRule = new PlayRule();
				playRule.setAsset(asset);

				// Create a new Schedule object
				Schedule sch = new Schedule();
				sch.setId(mSchedule.getID());

				playRule.setSchedule(sch);
				// The schedule goes with the DEFAULT type and a null calling party, whether the
				// rule is created or updated.
				sch.setType(Schedule.ScheduleType.DEFAULT);
				playRule.setCallingparty(null);

				PlayRule rule;
				// A known ID turns the request into an update of that rule; without one a new
				// default rule is set.
				if (mPlayRuleID != null) {				
					playRule.setId(mPlayRuleID);
					rule = playRuleAction.updateDefaultPlayRule(userCredentials, playRule);
				} else {					
					rule = playRuleAction.setDefaultPlayRule(userCredentials, playRule);
				}
				
				Log.d(sTag, "Success : " + rule.getId());

				return rule;
			}  catch (UserCancelledException e) {
				// Do FWAAK all
			} catch (Exception e) {
				Log.d(sTag, "onFailure : " + e.getMessage(), e);
				mException = e;
			}
			// A cancelled sign-in leaves both the result and mException null, which onPostExecute
			// reports as a cancellation; any other failure returns null with mException set.
			return null;
		}

		@Override
		protected void onPostExecute(PlayRule result) {
			super.onPostExecute(result);
			
			// Three outcomes: a rule means success, a stored exception means failure, and neither
			// means the user cancelled.
			if (result != null) {
				
				// The detailed message needs both the song title and the schedule name; if either
				// is null the generic success text is used.
				if (mSong.getTitle() != null && mSchedule.getName() != null){
					Toast.makeText(getActivity(),
							getResources().getString(R.string.ringback_tone_set_success_detailed,mSong.getTitle(), mSchedule.getName()),
							Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(getActivity(),
							getResources().getString(R.string.ringback_tone_set_success),
							Toast.LENGTH_LONG)
							.show();
				}
				
				if (mStorefrontResponseListener != null) {
					mStorefrontResponseListener.onSuccess(result);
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
					mStorefrontResponseListener.onException(SetPlayRuleCommand.class, mException);
				}
			} else {
				// Cancelled
				if (mStorefrontResponseListener != null) {
					mStorefrontResponseListener.onCancelled();
				}
			}
		}
	}
}
