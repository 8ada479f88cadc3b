/*
 * Keeps app-wide settings in two private SharedPreferences files through static methods. One file
 * holds subscription state, download-notification and take-down timestamps and a rental database
 * key; the other holds the terms acceptance record. init must run first, because every method
 * reads the shared Application field and fails with NullPointerException while it is null.
 * Subscription values are stored per subscription type under keys built by the private key
 * helpers, so each type's end date, last-checked time, status and time sheriff are kept apart.
 * Each writer builds one Editor and commits it synchronously, and the long getters return -1 for a
 * missing key.
 */
package com.zaltadex.cds.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.zaltadex.store.storefront.dto.user.Subscription;

import java.util.Date;
import java.util.Locale;

/**
 * Static access to system level preferences/settings.
 *
 */
public class Preferences {

    /**
     * Application scoped variable;
     */
    private static Application sApplication;

    /**
     * Public keys in the terms file; these strings are what devices already hold, so renaming any
     * of them would strand saved values.
     */
    public static final String PREFERENCE_TERMS_VERSION_DATE = "terms.version.date";
    public static final String PREFERENCE_TERMS_VERSION = "terms.version";
    public static final String PREFERENCE_TERMS_ACCEPTED = "terms.accepted";

    /**
     * Base names for the stored keys; the subscription-related ones get an underscore and the
     * lowercase type name appended by the key helpers at the end of the class.
     */
    private final static String SUBSCRIPTION_LAST_CHECKED = "subscription_last_checked";
    private final static String SUBSCRIPTION_END_DATE = "subscription_end_date";
    private final static String TIME_SHERIFF = "time_sheriff";
    private final static String SUBSCRIPTION_STATUS = "subscription_status";
    private final static String DOWNLOADS_NOTIFICATION_LAST_CLEARED = "downloads_notifaction_last_cleared";
    private final static String TAKE_DOWNS_LAST_CHECKED = "take_downs_last_checked";
    private final static String RENTAL_DATABASE_KEY = "rental_database_key";

    public final static String PREFERENCES_TERMS = "terms";

    /**
     * Must be called before any other method; the stored Application supplies every
     * SharedPreferences lookup in this class.
     */
    public static void init(Application application) {
        sApplication = application;
    }

    public static long getSubscriptionLastChecked(Subscription.SubscriptionType type) {
        SharedPreferences settings = sApplication.getSharedPreferences(
                "LWMMUSICSTORE", Context.MODE_PRIVATE);

        // -1 means no check has been recorded for this type, or it was removed by
        // clearSubscription.
        long subscriptionLastChecked = settings.getLong(getSubscriptionLastCheckedKey(type), -1);

        return subscriptionLastChecked;
    }

    public static void setSubscriptionLastChecked(Subscription.SubscriptionType type,
            long subscriptionLastChecked) {
        SharedPreferences settings = sApplication.getSharedPreferences(
                "LWMMUSICSTORE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(getSubscriptionLastCheckedKey(type), subscriptionLastChecked);
        // Don't forget to commit your edits!!!
        editor.commit();
    }

    /**
     * Stored per type like the other subscription values and read back by getTimeSheriff;
     * clearSubscription does not remove it.
     */
    public static void setTimeSheriff(Subscription.SubscriptionType type, long timestamp) {
        SharedPreferences settings = sApplication.getSharedPreferences(
                "LWMMUSICSTORE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(getTimeSheriffKey(type), timestamp);
        editor.commit();
    }

    public static void updateSubscription(Subscription subscription, long lastCheckedTime) {
        SharedPreferences settings = sApplication.getSharedPreferences(
                "LWMMUSICSTORE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Without an end date, the subscription is given one day past the check: 24 * 60 * 60 *
        // 1000 = 86,400,000 ms, so a check at 1,000 ms stores an end of 86,401,000.
        if (subscription.getEndDate() != null) {
            editor.putLong(getSubscriptionEndDateKey(subscription.getType()),
                    subscription.getEndDate().getTime());
        } else {
            editor.putLong(getSubscriptionEndDateKey(subscription.getType()), lastCheckedTime + 24
                    * 60 * 60 * 1000); // +1 day.
        }
        // Last-checked is always written in the same commit as the end date, so the two change
        // together.
        editor.putLong(getSubscriptionLastCheckedKey(subscription.getType()), lastCheckedTime);
        editor.commit();
    }

    public static void updateSubscriptionStatus(Subscription subscription, long lastCheckedTime) {
        SharedPreferences settings = sApplication.getSharedPreferences(
                "LWMMUSICSTORE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // A null status leaves any previously stored status in place rather than removing it.
        if (subscription.getStatus() != null) {
            editor.putString(getSubscriptionStatusKey(subscription.getType()),
                    subscription.getStatus());
        }
        // Same end-date rule as updateSubscription(Subscription, long), including the one-day
        // fallback.
        if (subscription.getEndDate() != null) {
            editor.putLong(getSubscriptionEndDateKey(subscription.getType()),
                    subscription.getEndDate().getTime());
        } else {
            editor.putLong(getSubscriptionEndDateKey(subscription.getType()), lastCheckedTime + 24
                    * 60 * 60 * 1000); // +1 day.
        }
        editor.putLong(getSubscriptionLastCheckedKey(subscription.getType()), lastCheckedTime);
        editor.commit();
    }

    public static void updateSubscription(Subscription.SubscriptionType type, Long endDate,
            long lastCheckedTime) {
        SharedPreferences settings = sApplication.getSharedPreferences(
                "LWMMUSICSTORE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Takes a raw epoch-millisecond end date; null falls back to one day after
        // lastCheckedTime.
        if (endDate != null) {
            editor.putLong(getSubscriptionEndDateKey(type), endDate);
        } else {
            editor.putLong(getSubscriptionEndDateKey(type), lastCheckedTime + 24 * 60 * 60 * 1000); // +1
                                                                                                    // day.
        }
        editor.putLong(getSubscriptionLastCheckedKey(type), lastCheckedTime);
        editor.commit();
    }

    public static void updateSubscriptionStatus(Subscription.SubscriptionType type, String status,
            Long endTimeStamp, long lastCheckedTime) {
        SharedPreferences settings = sApplication.getSharedPreferences(
                "LWMMUSICSTORE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Same rules as the Subscription overload, with status and end time passed in directly.
        if (status != null) {
            editor.putString(getSubscriptionStatusKey(type), status);
        }
        if (endTimeStamp != null) {
            editor.putLong(getSubscriptionEndDateKey(type), endTimeStamp);
        } else {
            editor.putLong(getSubscriptionEndDateKey(type), lastCheckedTime + 24 * 60 * 60 * 1000); // +1
                                                                                                    // day.
        }
        editor.putLong(getSubscriptionLastCheckedKey(type), lastCheckedTime);
        editor.commit();
    }

    public static void clearSubscription(Subscription.SubscriptionType type) {
        SharedPreferences settings = sApplication.getSharedPreferences(
                "LWMMUSICSTORE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // Only the end date and last-checked time are removed; the type's status and time sheriff
        // stay, so getSubscriptionStatus can still return the old value.
        editor.remove(getSubscriptionEndDateKey(type));
        editor.remove(getSubscriptionLastCheckedKey(type));

        editor.commit();
    }

    public static long getSubscriptionEndDate(Subscription.SubscriptionType type) {
        SharedPreferences settings = sApplication.getSharedPreferences(
                "LWMMUSICSTORE", Context.MODE_PRIVATE);
        // -1 when no end date has been stored or after clearSubscription.
        long subscriptionEndDate = settings.getLong(getSubscriptionEndDateKey(type), -1);
        return subscriptionEndDate;
    }

    public static long getTimeSheriff(Subscription.SubscriptionType type) {
        SharedPreferences settings = sApplication.getSharedPreferences(
                "LWMMUSICSTORE", Context.MODE_PRIVATE);
        long timeSheriff = settings.getLong(getTimeSheriffKey(type), -1);
        return timeSheriff;
    }

    public static String getSubscriptionStatus(Subscription.SubscriptionType type) {
        SharedPreferences settings = sApplication.getSharedPreferences(
                "LWMMUSICSTORE", Context.MODE_PRIVATE);
        // null when no status has ever been stored for the type.
        String subscriptionStatus = settings.getString(getSubscriptionStatusKey(type), null);
        return subscriptionStatus;
    }

    public static long getDownloadsNotificationLastCleared() {
        SharedPreferences settings = sApplication.getSharedPreferences(
                "LWMMUSICSTORE", Context.MODE_PRIVATE);
        // -1 until setDownloadsNotificationLastCleared has run.
        long downloadsNotificationLastCleared = settings.getLong(
                DOWNLOADS_NOTIFICATION_LAST_CLEARED, -1);
        return downloadsNotificationLastCleared;
    }

    public static void setDownloadsNotificationLastCleared(long lastClearedTime) {
        SharedPreferences settings = sApplication.getSharedPreferences(
                "LWMMUSICSTORE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(DOWNLOADS_NOTIFICATION_LAST_CLEARED, lastClearedTime);
        editor.commit();
    }

    public static long getTakeDownsLastChecked() {
        SharedPreferences settings = sApplication.getSharedPreferences(
                "LWMMUSICSTORE", Context.MODE_PRIVATE);
        // -1 until setTakeDownsLastChecked has run.
        long takeDownsLastChecked = settings.getLong(TAKE_DOWNS_LAST_CHECKED, -1);
        return takeDownsLastChecked;
    }

    public static void setTakeDownsLastChecked(long lastClearedTime) {
        SharedPreferences settings = sApplication.getSharedPreferences(
                "LWMMUSICSTORE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(TAKE_DOWNS_LAST_CHECKED, lastClearedTime);
        editor.commit();
    }

    public static void setRentalDatabaseKey(String rentalDatabaseKey) {
        SharedPreferences settings = sApplication.getSharedPreferences(
                "LWMMUSICSTORE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(RENTAL_DATABASE_KEY, rentalDatabaseKey);
        editor.commit();
    }

    public static String getRentalDatabaseKey() {
        SharedPreferences settings = sApplication.getSharedPreferences(
                "LWMMUSICSTORE", Context.MODE_PRIVATE);
        // null when no key has been stored.
        String rentalDatabaseKey = settings.getString(RENTAL_DATABASE_KEY, null);
        return rentalDatabaseKey;
    }

    public static void setAcceptedTermsVersionDate(Date latestTermsVersionDate) {
        SharedPreferences settings = sApplication.getSharedPreferences(PREFERENCES_TERMS,
                Context.MODE_PRIVATE);

        // Timestamp of acceptance date
        long acceptedDate = System.currentTimeMillis();

        SharedPreferences.Editor editor = settings.edit();
        // The acceptance value is the device clock at this call, not the terms date; the readers
        // below treat any value above zero as accepted.
        editor.putLong(PREFERENCE_TERMS_ACCEPTED, acceptedDate);
        // A null version date keeps whatever version date was stored before.
        if (latestTermsVersionDate != null) {
            editor.putLong(PREFERENCE_TERMS_VERSION_DATE, latestTermsVersionDate.getTime());
        }
        editor.commit();
    }

    /**
     * @param latestTermsVersionDate This is the date of the latest terms and conditions at the time
     *            the user declined.
     */
    public static void setDeclinedTermsVersionDate(Date latestTermsVersionDate) {
        SharedPreferences settings = sApplication.getSharedPreferences(PREFERENCES_TERMS,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();

        // set zero for "not yet accepted"
        editor.putLong(PREFERENCE_TERMS_ACCEPTED, 0);
        // The version date is still recorded on decline, but getAcceptedTermsVersionDate ignores
        // it while the accepted value is 0.
        if (latestTermsVersionDate != null) {
            editor.putLong(PREFERENCE_TERMS_VERSION_DATE, latestTermsVersionDate.getTime());
        }
        editor.commit();
    }

    public static Date getAcceptedTermsVersionDate() {
        SharedPreferences settings = sApplication.getSharedPreferences(PREFERENCES_TERMS,
                Context.MODE_PRIVATE);

        // Created lazily so the file is rewritten only when a stored value had the wrong type.
        SharedPreferences.Editor prefsEditor = null;

        // Probes the value only for its type: getLong throws ClassCastException if the key holds a
        // non-long, and such an entry is queued for removal so the checks below see it as absent.
        try {
            if (settings.contains(PREFERENCE_TERMS_ACCEPTED)) {
                settings.getLong(PREFERENCE_TERMS_ACCEPTED, 0);
            }
        } catch (ClassCastException ex) {
            if (prefsEditor == null) {
                prefsEditor = settings.edit();
            }
            prefsEditor.remove(PREFERENCE_TERMS_ACCEPTED);
        }

        // Same type probe for the stored version date.
        try {
            if (settings.contains(PREFERENCE_TERMS_VERSION_DATE)) {
                settings.getLong(PREFERENCE_TERMS_VERSION_DATE, 0);
            }
        } catch (ClassCastException ex) {
            if (prefsEditor == null) {
                prefsEditor = settings.edit();
            }
            prefsEditor.remove(PREFERENCE_TERMS_VERSION_DATE);
        }

        // One commit covers both removals before the values are read again.
        if (prefsEditor != null) {
            prefsEditor.commit();
        }

        // Stays null unless the accepted value is above zero and a positive version date exists; a
        // decline (0) or a missing key gives null.
        Date acceptedVersionDate = null;

        // There was an accepted terms date
        if (settings.contains(PREFERENCE_TERMS_ACCEPTED)
                && settings.getLong(PREFERENCE_TERMS_ACCEPTED, 0) > 0) {

            // Go ahead and set the actual version date - this can only happen once the accepted
            // date has a value
            if (settings.contains(PREFERENCE_TERMS_VERSION_DATE)
                    && settings.getLong(PREFERENCE_TERMS_VERSION_DATE, 0) > 0) {
                acceptedVersionDate = new Date(settings.getLong(PREFERENCE_TERMS_VERSION_DATE, 0));
            }
        }

        return acceptedVersionDate;
    }

    public static boolean areLatestKnownTermsAccepted() {
        boolean termsAccepted = false;

        // Reads the accepted value with getLong directly, without the type probe that
        // getAcceptedTermsVersionDate performs.
        SharedPreferences settings = sApplication.getSharedPreferences(PREFERENCES_TERMS,
                Context.MODE_PRIVATE);

        // There was an accepted terms date
        if (settings.contains(PREFERENCE_TERMS_ACCEPTED)
                && settings.getLong(PREFERENCE_TERMS_ACCEPTED, 0) > 0) {
            // Any positive timestamp counts as accepted; the 0 written on decline, or a missing
            // key, leaves false.
            termsAccepted = true;
        }

        return termsAccepted;
    }

    public static void setAcceptedTermsVersion(Integer latestTermsVersion) {
        SharedPreferences settings = sApplication.getSharedPreferences(PREFERENCES_TERMS,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        // Stored as a long, widened from the Integer; null writes nothing, although the empty edit
        // is still committed.
        if (latestTermsVersion != null) {
            editor.putLong(PREFERENCE_TERMS_VERSION, latestTermsVersion);
        }
        editor.commit();
    }

    public static Integer getAcceptedTermsVersion() {
        SharedPreferences settings = sApplication.getSharedPreferences(PREFERENCES_TERMS,
                Context.MODE_PRIVATE);

        // Stays null unless terms are accepted and a positive version is stored; the long is
        // narrowed back with an int cast, matching how setAcceptedTermsVersion widened it.
        Integer acceptedVersion = null;

        // There was an accepted terms date
        if (settings.contains(PREFERENCE_TERMS_ACCEPTED)
                && settings.getLong(PREFERENCE_TERMS_ACCEPTED, 0) > 0) {

            // Go ahead and set the actual version - this can only happen once the accepted
            // date has a value
            if (settings.contains(PREFERENCE_TERMS_VERSION)
                    && settings.getLong(PREFERENCE_TERMS_VERSION, 0) > 0) {
                // The version is stored as a long
                acceptedVersion = (int) settings.getLong(PREFERENCE_TERMS_VERSION, 0);
            }
        }

        return acceptedVersion;
    }

    /**
     * Builds the per-type key; for example, a constant ABC yields subscription_last_checked_abc.
     * Locale.ENGLISH keeps the lowercasing the same under every device locale, so keys don't
     * change with the user's language.
     */
    private static String getSubscriptionLastCheckedKey(Subscription.SubscriptionType type) {
        return SUBSCRIPTION_LAST_CHECKED + '_' + type.name().toLowerCase(Locale.ENGLISH);
    }

    private static String getSubscriptionEndDateKey(Subscription.SubscriptionType type) {
        return SUBSCRIPTION_END_DATE + '_' + type.name().toLowerCase(Locale.ENGLISH);
    }

    private static String getTimeSheriffKey(Subscription.SubscriptionType type) {
        return TIME_SHERIFF + '_' + type.name().toLowerCase(Locale.ENGLISH);
    }

    private static String getSubscriptionStatusKey(Subscription.SubscriptionType type) {
        return SUBSCRIPTION_STATUS + '_' + type.name().toLowerCase(Locale.ENGLISH);
    }
}
