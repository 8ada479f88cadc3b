/*
 * Tracks the user's storefront subscriptions in two places: an in-memory array of active
 * subscriptions, and per-type end date, last-check time, status and a clock timestamp read from
 * and written to Preferences. Synchronous checks use Preferences directly when the last check was
 * recent and the end date is ahead. Otherwise they ask the storefront when the network is up, and
 * on protocol or unexpected errors fall back to Preferences or the array. User cancellation and
 * authentication or credential errors answer negatively. The async wrappers run these checks on an
 * AsyncTask, keep the newest task so cancelAllTasks can stop it, and call the listener unless the
 * task was cancelled. It also obtains the rental database key and hands any new or changed key to
 * KeyEncryptionHelper.rekey.
 */
package com.zaltadex.cds.helpers;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.android.player.content.IPlayerSubscription;
import com.zaltadex.android.storefront.client.user.UserAction;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.application.Preferences;
import com.zaltadex.cds.auth.AuthenticationException;
import com.zaltadex.cds.auth.UserCancelledException;
import com.zaltadex.cds.auth.UserCredentialException;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.storefront.AuthenticatedStorefrontRequestRunner;
import com.zaltadex.database.KeyEncryptionHelper;
import com.zaltadex.store.storefront.client.user.GetSubscriptionsRequest;
import com.zaltadex.store.storefront.dto.user.Subscription;
import com.zaltadex.store.storefront.dto.user.Subscription.SubscriptionType;
import com.zaltadex.store.storefront.dto.user.User;
import com.onmobile.apache.http.client.ClientProtocolException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

public class SubscriptionChecker implements IPlayerSubscription {

	private static final String sTag = LogHelper.getLogTag(SubscriptionChecker.class);
	
	private final LwmMusicStoreApp mApplication;
	
	/**
	 * Starts as an empty array rather than null, so the lookup loops work before any refresh.
	 */
	private Subscription[] mSubscriptionsCache = new Subscription[0];

    /**
     * Only the newest task of each kind is held; starting another replaces the reference, so
     * cancelAllTasks can reach only the latest one.
     */
    AsyncTask<Void, Void, Subscription> mSubscriptionStatusTask;
    private AsyncTask<Void, Void, Boolean> mIsSubscribedTask;

	
	public SubscriptionChecker(LwmMusicStoreApp application) {
		mApplication = application;
	}

    @Override
    @Deprecated
    public boolean canPlayDrmContent() {
        boolean bStatus = false;
        try {
            // Any exception is swallowed and reported as false, meaning playback is refused.
            bStatus = canPlayDrmContent(null);
        }
        catch (Exception e) {
            // no op
        }
        return bStatus;
    }

    @Override
    public boolean getQuickResponseForDRMSubscription() {

        // A rental end date still ahead, checked within the last day on a clock not set back, answers
        // at once. Otherwise canPlayDrmContent also runs the clock check.
        boolean isCurrentAndValidSubscription = isSubscriptionCurrent(Subscription.SubscriptionType.RENTAL);
        return isCurrentAndValidSubscription ? true : canPlayDrmContent(null);
    }

	public boolean canPlayDrmContent(AbstractActivity activity) {
		// Refuses playback when the clock reads earlier than the stored timestamp. Otherwise the
		// answer rests only on the stored rental end date, with no network call.
		if (areYouATimeBandit(SubscriptionType.RENTAL)) {
			return false; // no playback
		}
		return isSubscriptionValid(SubscriptionType.RENTAL);
	}

    public void getSubscriptionStatus(final SubscriptionType subscriptionType, final Activity activity, final SubscribedStatusListener listener){

        mSubscriptionStatusTask = new AsyncTask<Void, Void, Subscription>() {

            @Override
            protected Subscription doInBackground(Void... params) {
                return getSubscriptionStatus(subscriptionType, activity);
            }

            @Override
            protected void onPostExecute(Subscription result) {
                // A cancelled task delivers nothing, so the listener is not called after
                // cancelAllTasks.
                if (!isCancelled()) {
                    super.onPostExecute(result);
                    // Null from getSubscriptionStatus (none found, user cancelled, or auth
                    // failure) is reported as no subscription.
                    if(result==null){
                        listener.onNoSubscription();
                    }else{
                        listener.onSubscriptionStatusRetrieved(result);
                    }
                }
            }

        };
        mSubscriptionStatusTask.execute();
    }
	
	public Subscription[] getSubscriptions(Activity activity) throws UserCancelledException, ClientProtocolException, AuthenticationException,  UserCredentialException, IOException {
        // Refresh errors propagate to the caller, and the returned value is the field's array
        // itself.
        updateSubscriptionsCache(activity);
		return mSubscriptionsCache;
	}
	
	public void isSubscribed(final long subscriptionID, final Activity activity, final SubscribedStateListener listener) {

        mIsSubscribedTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return isSubscribed(subscriptionID, activity);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (!isCancelled()) {
                    super.onPostExecute(result);

                    // Shares mIsSubscribedTask with the type-based overload, so starting either
                    // replaces the other's reference.
                    listener.onSubscriptionStateRetrieved(result);
                }
            }
        };

        mIsSubscribedTask.execute();
	}
	
	public boolean isSubscribed(long subscriptionID, Activity activity) {
		boolean subscribed;

		if (mApplication.isNetworkAvailable()) {
			try {
                // The check matches catalog subscription IDs against the freshly fetched active
                // subscriptions.
                updateSubscriptionsCache(activity);
                subscribed = isSubscribedNoNetwork(subscriptionID);
			} catch (ClientProtocolException e) {
				Log.e(sTag, e.getMessage());
				// A protocol error, or any unexpected exception below, keeps the answer from the
				// previously cached array.
				subscribed = isSubscribedNoNetwork(subscriptionID);
			} catch (UserCancelledException e) {
				Log.e(sTag, e.getMessage());
				// Cancellation and authentication or credential failures answer false instead of
				// trusting stale data.
				subscribed = false;
			} catch (AuthenticationException e) {
				Log.e(sTag, e.getMessage());
				subscribed = false;
			} catch (UserCredentialException e) {
				Log.e(sTag, e.getMessage());
				subscribed = false;
			} catch (Exception e) {
				Log.e(sTag, "Error retrieving subscriptions", e);
				subscribed = isSubscribedNoNetwork(subscriptionID);
			}
		} else {
			// Offline, the answer comes only from whatever array the last refresh left in memory.
			subscribed = isSubscribedNoNetwork(subscriptionID);
		}
		
		return subscribed;
	}

    public void updateSubscriptionsCache(Activity activity) throws UserCancelledException, AuthenticationException, UserCredentialException, ClientProtocolException, IOException {
        GetSubscriptionsRequest request = GetSubscriptionsRequest.newRequest()
                .config(Configuration.getStorefrontConfig())
                .activeOnly(true)
                .build();

        // Replaces the whole in-memory array with the active subscriptions the server returns.
        mSubscriptionsCache = AuthenticatedStorefrontRequestRunner.run(request, activity, mApplication);

        for (Subscription sub : mSubscriptionsCache) {
            if (sub.getType() == SubscriptionType.RENTAL) {
                // Only rental subscriptions are written to Preferences, with the current time.
                // Other types live only in the in-memory array.
                Preferences.updateSubscription(sub,
                        System.currentTimeMillis());
            }
        }
    }

    public void updateSubscriptionsCache() throws UserCancelledException, AuthenticationException, UserCredentialException, ClientProtocolException, IOException {
        GetSubscriptionsRequest request = GetSubscriptionsRequest.newRequest()
                .config(Configuration.getStorefrontConfig())
                .activeOnly(true)
                .build();

        // Same refresh as the Activity overload, but it uses the runner overload that takes no
        // Activity.
        mSubscriptionsCache = AuthenticatedStorefrontRequestRunner.run(request, mApplication);

        for (Subscription sub : mSubscriptionsCache) {
            if (sub.getType() == SubscriptionType.RENTAL) {
                Preferences.updateSubscription(sub,
                        System.currentTimeMillis());
            }
        }
    }

    public void updateSubscriptionsCache(Subscription subscription){
        List<Subscription> subsList = new ArrayList<Subscription>(Arrays.asList(mSubscriptionsCache));
        // No duplicate check: adding a subscription already present leaves two entries.
        subsList.add(subscription);
        mSubscriptionsCache = (Subscription[]) subsList.toArray(new Subscription[subsList.size()]);
        if (subscription.getType() == SubscriptionType.RENTAL) {
            Preferences.updateSubscription(subscription,System.currentTimeMillis());
        }
    }

    public void removeSubscriptionFromCache(Subscription subscription){

        List<Subscription> subsList = new ArrayList<Subscription>(Arrays.asList(mSubscriptionsCache));
        Iterator<Subscription> it = subsList.iterator();
        while (it.hasNext()) {
            Subscription it_subscription = it.next();
            // IDs are compared with equals, and every entry with a matching ID is dropped, not
            // just the first.
            if (it_subscription.getID().equals(subscription.getID())) {
                it.remove();
            }
        }
        mSubscriptionsCache = (Subscription[]) subsList.toArray(new Subscription[subsList.size()]);

        if (subscription.getType() == SubscriptionType.RENTAL) {
            // Rental subscriptions are still written to Preferences after being removed from the
            // array.
            Preferences.updateSubscription(subscription,System.currentTimeMillis());
        }
    }
	
	public boolean isSubscribedNoNetwork(Subscription.SubscriptionType type) {
		// Matches on type alone, with no check of dates or status.
		for (Subscription subscription: mSubscriptionsCache) {
			if (subscription.getType() == type) {
				return true;
			}
		}
		
		return false;
	}
	
	public boolean isSubscribedNoNetwork(long subscriptionID) {
		for (Subscription subscription: mSubscriptionsCache) {
			if (subscription.getCatalogSubscriptionID() == subscriptionID) {
				return true;
			}
		}

		return false;
	}

	public void isSubscribed(final SubscriptionType type, final Activity activity, final SubscribedStateListener listener) {

        mIsSubscribedTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return isSubscribed(type, activity);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (!isCancelled()) {
                    super.onPostExecute(result);
                    listener.onSubscriptionStateRetrieved(result);
                }
            }
        };

        mIsSubscribedTask.execute();
	}
	
	public boolean isSubscribed(SubscriptionType type, Activity activity) {
		boolean subscribed;
		
		// Fast path: checked within the last day and end date still ahead means subscribed,
		// without a network call.
		boolean isCurrentAndValidSubscription = isSubscriptionCurrent(type) && isSubscriptionValid(type);

		if (isCurrentAndValidSubscription) {
			subscribed = true;
		}
		else {
			if (mApplication.isNetworkAvailable()) {
				try {
					// The request is filtered by type and asks for active subscriptions only, so
					// any non-empty result means subscribed.
					GetSubscriptionsRequest request = GetSubscriptionsRequest.newRequest()
							.config(Configuration.getStorefrontConfig())
							.activeOnly(true)
							.type(type)
							.build();
					
					Subscription[] subs = AuthenticatedStorefrontRequestRunner.run(request, activity, mApplication);
					
					if (subs.length > 0) {
						// Subscriptions returned from the service are updated in preferences as well
						Preferences.updateSubscription(subs[0], System.currentTimeMillis());
						subscribed = true;
					}
					else {
						Log.e(sTag,"No Active Subscription found for user");
						subscribed = false;
					}
				} catch (ClientProtocolException e) {
					Log.e(sTag, e.getMessage());
					// On protocol or unexpected errors, the answer falls back to the end date
					// stored in Preferences.
					subscribed = isSubscriptionValid(type);
				} catch (UserCancelledException e) {
					Log.e(sTag, e.getMessage());
					subscribed = false;
				} catch (AuthenticationException e) {
					Log.e(sTag, e.getMessage());
					subscribed = false;
				} catch (UserCredentialException e) {
					Log.e(sTag, e.getMessage());
					subscribed = false;
				} catch (Exception e) {
					Log.e(sTag, "Error retrieving subscriptions", e);
					subscribed = isSubscriptionValid(type);
				}
				
			} else {
				subscribed = isSubscriptionValid(type);
			}			
		}
		
		return subscribed;
	}

	public Subscription getSubscriptionStatus(SubscriptionType type,Activity activity) {

		// The fast path needs a stored status as well, and it returns a bare Subscription that
		// carries only that status.
		boolean isCurrentAndValidSubscription = isSubscriptionCurrent(type) && isSubscriptionValid(type);

		Subscription subscription = null;

		if (isCurrentAndValidSubscription && Preferences.getSubscriptionStatus(type) != null) {
			subscription = new Subscription();
			subscription.setStatus(Preferences.getSubscriptionStatus(type));
		}
		else {
			if (mApplication.isNetworkAvailable()) {
				try {
					// activeOnly(false) also brings back inactive entries, so a status can be
					// reported for lapsed subscriptions too.
					GetSubscriptionsRequest request = GetSubscriptionsRequest.newRequest()
							.config(Configuration.getStorefrontConfig())
							.activeOnly(false)
							.type(type)
							.build();

					Subscription[] subs = AuthenticatedStorefrontRequestRunner.run(request, activity, mApplication);
					
					if (subs.length != 0) {
					    LinkedList<Subscription> subsList = new LinkedList<Subscription>();
					    Collections.addAll(subsList, subs);
					    
						Iterator<Subscription> subIterator = subsList.iterator();
					    while(subIterator.hasNext()) {
						    subscription = subIterator.next();
						    
						    // Filter for a given type
                            if (!subscription.getType().equals(type)) {
                                subIterator.remove();
                                continue;
                            }
                            
                            if (subscription.getStatus() == null) {
						        Log.w(sTag,"Subscription returned will null status, skipping.");
						        subIterator.remove();
                                continue;
						    }
                            
						    // Return the first active subscription
							if(subscription.getStatus().equals("active")){
								return subscription;
							}
						}
						
						if(subsList.isEmpty()){
							subscription = null;
						}else{
							subscription = subsList.getFirst(); // otherwise fall back to the first remaining subscription
						}
					}else{
						subscription = null;
					}
				} catch (ClientProtocolException e) {
					Log.e(sTag, e.getMessage());
					// On protocol or unexpected errors, the status comes from Preferences, as it
					// does offline.
					subscription = getStatusFromPrefs(type);
				} catch (UserCancelledException e) {
					Log.e(sTag, e.getMessage());
					subscription = null;
				} catch (AuthenticationException e) {
					Log.e(sTag, e.getMessage());
					subscription = null;
				} catch (UserCredentialException e) {
					Log.e(sTag, e.getMessage());
					subscription = null;
				} catch (Exception e) {
					Log.e(sTag, "Error retrieving subscriptions", e);
					subscription = getStatusFromPrefs(type);
				}
				
			} else {
				subscription = getStatusFromPrefs(type);
			}			
		}
		return subscription;
	}

	private Subscription getStatusFromPrefs(SubscriptionType type){
		Subscription subscription = null;
		// Returns null unless the stored end date is still ahead and a status was stored; the
		// result carries only that status.
		if(isSubscriptionValid(type)){
			String status = Preferences.getSubscriptionStatus(type);
			if(status != null){
				subscription = new Subscription();
				subscription.setStatus(status);
			}else{
				Log.w(sTag,"Status in preferences was null.");
			}
		}else{
			Log.w(sTag,"no valid subscription cached.");
		}
		return subscription;
	}

	public boolean isSubscriptionCurrent(SubscriptionType type){
		// Calendar.HOUR with -24 steps back exactly 24 hours. At 10:00, a check at 09:00 the same
		// day passes, but one at 09:00 the day before fails.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.HOUR,-24);// get yesterday
		long yesterdayMS = cal.getTimeInMillis();
		
		long subscriptionLastChecked = Preferences.getSubscriptionLastChecked(type);

		return subscriptionLastChecked >= 0
				&& subscriptionLastChecked <= System.currentTimeMillis() // if the value is in the future, the clock has been reset, assume an invalid subscription 
				&& subscriptionLastChecked >= yesterdayMS// if the value was recorded yesterday or later, we have a current subscription, otherwise it is timed out
				&& isSubscriptionValid(type);// current subscriptions still need to be valid
	}
	
	public void cancelAllTasks(){
		// cancel(true) may interrupt a running network call; onPostExecute also checks
		// isCancelled, so no callback follows.
		if (mIsSubscribedTask != null && !mIsSubscribedTask.isCancelled()) {
            mIsSubscribedTask.cancel(true);
        }
		if (mSubscriptionStatusTask != null && !mSubscriptionStatusTask.isCancelled()) {
            mSubscriptionStatusTask.cancel(true);
        }
	}
	
	public boolean areAllTasksCancelled(){
		// True only when both kinds of task have been started and both are cancelled; if either
		// was never started, this returns false.
		return (mSubscriptionStatusTask != null && mSubscriptionStatusTask.isCancelled() 
				&& mIsSubscribedTask != null && mIsSubscribedTask.isCancelled());
	}
	
	private boolean isSubscriptionValid(SubscriptionType type) {
		long validTimestamp = Preferences.getSubscriptionEndDate(type);
		// A negative stored value always fails. Otherwise the end date must not be earlier than
		// now.
		return validTimestamp >= 0
				&& validTimestamp >= System.currentTimeMillis();
	}

	
	public void checkAndUpdateRentalDatabaseKey(Activity activity) {
		String oldPassword = Preferences.getRentalDatabaseKey();
		// retrieveRentalDatabaseKey already writes the new key to Preferences, so Preferences
		// changes before rekey runs.
		String newPassword = retrieveRentalDatabaseKey(activity);
		
		// With no stored key nothing is rekeyed here; getRentalDatabaseKey handles that first-time
		// case.
		if (oldPassword != null && newPassword != null) {
			if (!oldPassword.equals(newPassword)) {
				propagatekeyChange(newPassword);
			}
		}
	}
	
	/**
	 * Return the rental database key from Preferences, otherwise get it from the webservice
	 * If neither, then return null
	 * 
	 * @return the rental database key, or null
	 */
	public String getRentalDatabaseKey(Activity activity) {
		String key = Preferences.getRentalDatabaseKey();

		if (key == null) {
			// Only fetched when none is stored; a fetched key is saved by
			// retrieveRentalDatabaseKey and then passed to rekey.
			key = retrieveRentalDatabaseKey(activity);

			if(key != null) {
				propagatekeyChange(key);
			}
		}

		return key;
	}

	private String retrieveRentalDatabaseKey(Activity activity) {
		String key = null;
		User user;
		try {
			UserAction action = new UserAction(Configuration.getStorefrontConfig(), Configuration.getHttpClient());
			// Credentials come from the application's authentication strategy and may involve the
			// given Activity.
			Map<String, String> userCreds = mApplication.getAuthenticationStrategy().getUserCredentials(activity);
			user = action.requestUserData(userCreds);
		} catch (NoSuchAlgorithmException e) {
			Log.e(sTag, e.getMessage());
			// Each listed failure returns null without touching Preferences; other runtime
			// exceptions propagate.
			return key;
		} catch (NoSuchPaddingException e) {
			Log.e(sTag, e.getMessage());
			return key;
		} catch (ClientProtocolException e) {
			Log.e(sTag, e.getMessage());
			return key;
		} catch (IOException e) {
			Log.e(sTag, e.getMessage());
			return key;
		} catch (UserCredentialException e) {
			Log.e(sTag, e.getMessage());
			return key;
		} catch (AuthenticationException e) {
			Log.e(sTag, e.getMessage());
			return key;
		}

		// The key is the user's ID as returned by the storefront.
		key = user.getID();
		
		Preferences.setRentalDatabaseKey(key);
		
		return key;
	}
	
	private boolean areYouATimeBandit(SubscriptionType type) {
		long now = System.currentTimeMillis();
		// Stored per type, so each subscription type keeps its own timestamp.
		long oldest = Preferences.getTimeSheriff(type);
		
		if (now < oldest) {
			return true; // the present is before the past, you must be cheating
		} else {
			// keep the oldest timestamp moving forward, at most every 2 minutes
			if (now - oldest > 2 * 60 * 1000) {
				Preferences.setTimeSheriff(type, now);
			}
			
			return false; // you have a right to play music
		}
	}
	
	private void propagatekeyChange(String newPassword) {
		// Every key change found by checkAndUpdateRentalDatabaseKey or getRentalDatabaseKey goes
		// through this one call.
		KeyEncryptionHelper.rekey(newPassword);
	}

    /**
     * Called from onPostExecute of the status task, on the UI thread.
     */
    public interface SubscribedStatusListener {
        void onSubscriptionStatusRetrieved(Subscription subscription);
        void onNoSubscription();
        void onError(String msg);
    }

    /**
     * Receives the boolean result of either async isSubscribed overload.
     */
    public interface SubscribedStateListener {
        void onSubscriptionStateRetrieved(boolean success);
    }
}
