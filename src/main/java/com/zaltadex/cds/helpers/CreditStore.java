package com.zaltadex.cds.helpers;

import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.catalog.client2.dto.content.ContentDTO;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.auth.AuthenticationException;
import com.zaltadex.cds.auth.UserCancelledException;
import com.zaltadex.cds.auth.UserCredentialException;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.store.storefront.client.user.GetCreditsSummaryRequest;
import com.zaltadex.store.storefront.dto.ContentItemType;
import com.zaltadex.store.storefront.dto.user.ContentTypeRestriction;
import com.zaltadex.store.storefront.dto.user.CreditSummaryRecord;
import com.zaltadex.store.storefront.dto.user.Restriction;
import com.onmobile.apache.http.client.ClientProtocolException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A model representing the current credit state for the currently signed in user.
 */

public class CreditStore
{
	private final static String sTag = LogHelper.getLogTag(CreditStore.class);

	private final LwmMusicStoreApp mApp;
	/**
	 * Keyed by record ID, so one record is kept per ID. LinkedHashMap keeps the order in which the
	 * server returned the records.
	 */
	private final Map<Long, CreditSummaryRecord> mCredits = new LinkedHashMap<Long, CreditSummaryRecord>();
	/**
	 * Weak references mean registering does not keep a listener alive. Entries whose referent has
	 * been collected are pruned in notifyListeners.
	 */
	private final Set<WeakReference<CreditsListener>> mListeners = new HashSet<WeakReference<CreditsListener>>();

	/**
	 * Instantiate a new credit store.
	 * @param app The LwmMusicStoreApp instance.
	 */
	public CreditStore(LwmMusicStoreApp app)
	{
		mApp = app;
	}

	/**
	 * Registers a listener interested in changes to the credit balances.
	 * @param listener The listener to add.
	 */
	synchronized public void registerListener(final CreditsListener listener)
	{
		// WeakReference has no equals(), so compare the referents
		for (WeakReference<CreditsListener> reference : mListeners)
		{
			// A null listener never matches here, so it is added as a WeakReference to null.
			// notifyListeners then drops it on its next pass.
			if (listener != null && reference.get() == listener)
			{
				Log.d(sTag, "registerListener() with already registered listener: " + listener.toString());
				return;
			}
		}
		// The set compares references by identity, so the loop above is what prevents duplicates.
		mListeners.add(new WeakReference<CreditsListener>(listener));
	}

	/**
	 * Un-registers a listener previously registered to listen to changes to credit balances.
	 * @param listener The listen to remove.
	 */
	synchronized public void unregisterListener(final CreditsListener listener)
	{
		// WeakReference has no equals(), so compare the referents
		final Iterator<WeakReference<CreditsListener>> iterator = mListeners.iterator();
		while (iterator.hasNext())
		{
			// Removes only the first matching entry and stops. A null argument matches a reference
			// that has already been cleared.
			if (iterator.next().get() == listener)
			{
				iterator.remove();
				return;
			}
		}
		Log.d(sTag, "unregisterListener() with unregistered listener: " + listener.toString());
	}

	/**
	 * Get the number of credits for the current content mode.
	 * @return The number of credits for the current content mode.
	 */
	public int getCreditsForCurrentMode()
	{
		final ContentItemType type;
		// Content modes other than the four listed report 0 credits without scanning the records.
		switch(mApp.getAppMode().getContentMode())
		{
			case FULL_TRACK_MUSIC:
			{
				type = ContentItemType.TRACK;
				break;
			}
			case GAMES:
			{
				type = ContentItemType.GAME;
				break;
			}
			case RING_TONES:
			{
				type = ContentItemType.RING_TONE;
				break;
			}
			case RINGBACK_TONES:
			{
				type = ContentItemType.RINGBACK_TONE;
				break;
			}
			default:
				return 0;
		}

		return getCreditsForContentType(type);
	}

	/**
	 * Has any credits for the current content mode.
	 * @return If has any credits for the current content mode.
	 */
	public boolean hasCreditsForCurrentMode()
	{
		// Any non-zero total counts as having credits.
		return getCreditsForCurrentMode() != 0;
	}

	/**
	 * Get the number of credits for the specified content type.
	 * @param type The content type to get the number of credits for.
	 * @return The number of credits for the specified content type.
	 */
	synchronized public int getCreditsForContentType(final ContentItemType type)
	{
		// Totals the available count of every record matching the type. For example, two track
		// records with 3 and 2 available give 5.
		int sum = 0;
		for (CreditSummaryRecord creditSummaryRecord : mCredits.values())
		{
			if (matches(creditSummaryRecord, type))
			{
				sum += creditSummaryRecord.getAvailable();
			}
		}

		return sum;
	}

	/**
	 * Has any credits for the specified content type.
	 * @param type The content type to check for credits.
	 * @return If has any credits for the specified content type.
	 */
	public boolean hasCreditsForContentType(final ContentItemType type)
	{
		return getCreditsForContentType(type) != 0;
	}

	/**
	 * Has any credits that can be considered to be part of the given content item.
	 * @param contentItem The content item to check for credits.
	 * @return If there is any credits for the given content item.
	 */
	public boolean hasCreditsForContentItem(final ContentDTO contentItem)
	{
		// The item overload of matches returns false for every record, so this method always
		// returns false.
		for (CreditSummaryRecord creditSummaryRecord : mCredits.values())
		{
			if (matches(creditSummaryRecord, contentItem))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Refreshes the current credits for the current logged in user.
	 */
	public void refreshCredits() throws UserCancelledException, AuthenticationException, UserCredentialException, ClientProtocolException, IOException
	{
		// Network and authentication failures are thrown here, before mCredits is touched, so a
		// failed refresh leaves the previous credits in place.
		final GetCreditsSummaryRequest request = GetCreditsSummaryRequest.request().config(Configuration.getStorefrontConfig()).build();
		final CreditSummaryRecord[] credits = request.execute(mApp.getAuthenticationStrategy().getUserCredentials());
		synchronized (this)
		{

			// A copy is taken because mCredits is cleared next and the comparison needs the previous
			// records.
			final Map<Long, CreditSummaryRecord> oldCredits = new LinkedHashMap<Long, CreditSummaryRecord>(mCredits);
			// The store is rebuilt solely from the response, so records whose IDs are absent from it
			// are dropped.
			mCredits.clear();

			for (CreditSummaryRecord creditSummaryRecord : credits)
			{
				// update(record, map) returns true for every record, so each fetched record is stored
				// whatever the old value was.
				if(update(creditSummaryRecord, oldCredits))
				{
					oldCredits.remove(creditSummaryRecord.getID());
				}
				mCredits.put(creditSummaryRecord.getID(), creditSummaryRecord);
			}

			// Listeners are notified after every successful refresh, even when no balance changed.
			notifyListeners();
		}
	}

	/**
	 * Refreshes the credits for the current logged in user without throwing any exceptions.
	 * @return If the credits have been successfully refreshed.
	 */
	public boolean refreshCreditsNoExceptions()
	{
		// Any failure, including a user cancellation, yields false and nothing propagates.
		// mCredits keeps its previous contents.
		boolean result = false;
		try
		{
			refreshCredits();
			result = true;
		}
		catch (UserCancelledException e)
		{
			// do nothing
		}
		catch (Exception e)
		{
		}
		return result;
	}

	/**
	 * Update the specified credit summary record in this credit store.
	 * @param creditSummaryRecord The updated credit summary record.
	 */
	synchronized public void update(final CreditSummaryRecord creditSummaryRecord)
	{
		// Inserts the record or replaces the one with the same ID, then notifies listeners.
		if (update(creditSummaryRecord, mCredits))
		{
			mCredits.put(creditSummaryRecord.getID(), creditSummaryRecord);
		}

		notifyListeners();
	}

	/**
	 * Compares a new updated credit summary record to an old existing credit summary to determine if
	 * the new credit record should be used in the credit store.
	 * @param newRecord The new credit summary record.
	 * @param oldRecords The map containing the old records to compare to.
	 * @return If the new record should be used in the credit store.
	 */
	protected boolean update(final CreditSummaryRecord newRecord, final Map<Long, CreditSummaryRecord> oldRecords)
	{
		boolean result = true;
		final CreditSummaryRecord oldRecord  = oldRecords.get(newRecord.getID());
		if (oldRecord != null
			&& oldRecord.getAvailable() != newRecord.getAvailable())
		{

		}

		return result;
	}

	/**
	 * Test if the specified credit record matches the given content item type.
	 * @param creditSummaryRecord The credit summary record to test.
	 * @param type The content item type.
	 * @return If the credit summary record matches the given content item type.
	 */
	private boolean matches(final CreditSummaryRecord creditSummaryRecord, final ContentItemType type)
	{
		// Only a record with exactly one restriction, and that restriction a
		// ContentTypeRestriction, can match. Records with no restrictions or several never count
		// toward a type.
		final Set<Restriction> restrictions = creditSummaryRecord.getRestrictions();

		if (restrictions.size() == 1)
		{
			final Restriction restriction = restrictions.iterator().next();
			if (restriction instanceof ContentTypeRestriction)
			{
				final ContentTypeRestriction contentTypeRestriction = (ContentTypeRestriction) restriction;
				return contentTypeRestriction.getContentTypes().contains(type);
			}
		}

		return false;
	}

	/**
	 * Test if the specified credit record matches the given content item.
	 * @param creditSummaryRecord The credit summary record to test.
	 * @param contentItem The content item.
	 * @return If the credit summary record matches the given content item.
	 */
	private boolean matches(final CreditSummaryRecord creditSummaryRecord, final ContentDTO contentItem)
	{
		// Item restrictions are not supported, so no record matches a content item
		return false;
	}
	
	/**
	 * Called only from synchronized methods, so callbacks run on the caller's thread while the
	 * lock is held. A listener that registers or unregisters from inside creditsUpdated re-enters
	 * the lock and changes mListeners mid-iteration, which throws ConcurrentModificationException.
	 */
	private void notifyListeners()
	{
		final Iterator<WeakReference<CreditsListener>> iterator = mListeners.iterator();
		while(iterator.hasNext())
		{
			final WeakReference<CreditsListener> next = iterator.next();
			final CreditsListener listener = next.get();
			if (listener != null)
			{
				listener.creditsUpdated();
			}
			else
			{
				// Removed through the iterator so the set can be pruned safely during the loop.
				iterator.remove();
			}
		}
	}

	/**
	 * Interface to listen to credit balance changes.
	 */
	public interface CreditsListener
	{

		/**
		 * Called to notify the listener that the credit balance has been updated.
		 */
		void creditsUpdated();
	}
}
