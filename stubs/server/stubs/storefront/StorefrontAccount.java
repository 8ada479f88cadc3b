/*
 * Part of the storefront stub, which stands in for the storefront (sign-in and billing service, see
 * StorefrontServer): what it keeps of one user, found by the MSISDN (or other identity) the app signs
 * in with.
 */
package stubs.storefront;

import com.zaltadex.store.storefront.dto.rbt.CallingParty.CallingPartyType;
import com.zaltadex.store.storefront.dto.rbt.Schedule;
import com.zaltadex.store.storefront.dto.user.Subscription.SubscriptionType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class StorefrontAccount {

	/** A credit: how many are left and what they may buy (empty: anything). */
	static class Credit {
		long id;
		int available;
		final Set<String> types = new LinkedHashSet<String>();
		final Set<String> items = new LinkedHashSet<String>();

		boolean buys(final String type, final String id) {
			return available > 0 && (types.isEmpty() || types.contains(type))
					&& (items.isEmpty() || items.contains(StorefrontCatalog.idOf(id)));
		}
	}

	static class Subscription {
		String id;
		int catalogID;
		SubscriptionType type;
		boolean canceled;
		boolean automaticRenewal;
		Date start;
		Date end;
		final List<Credit> credits = new ArrayList<Credit>();

		String status() {
			return canceled ? "canceled" : end.before(new Date()) ? "expired" : "active";
		}
	}

	/** A paid purchase; its downloadable parts as {type, id}. */
	static class Purchase {
		String id;
		String mediaID;
		String itemType;
		BigDecimal price;
		String currency;
		Date date;
		List<String[]> parts;
	}

	static class Ringback {
		long id;
		String title;
		String artist;
		String genre;
		String price;
		boolean autoRenew;
		Date validUntil;
	}

	static class Rule {
		long id;
		long assetID;
		Schedule schedule;
	}

	static class Caller {
		long id;
		String name;
		String phonenumber;
		CallingPartyType type;
		final List<Rule> rules = new ArrayList<Rule>();
	}

	/** A rented track as /user/rental answers it (field names are the wire names, snake case). */
	static class Rental {
		String publicId;
		Date rentalDate;
		int playCount;
		Long licenseSlot;
	}

	final String mMsisdn;
	final String mUserID;
	Integer mTermsVersion;
	BigDecimal mBalance;
	final List<Subscription> mSubscriptions = new ArrayList<Subscription>();
	final List<Credit> mCredits = new ArrayList<Credit>();
	final List<Purchase> mPurchases = new ArrayList<Purchase>();
	/** Downloads made, by purchase id and media id. */
	final Map<String, Integer> mDownloads = new HashMap<String, Integer>();
	final Map<Long, Ringback> mRingbacks = new LinkedHashMap<Long, Ringback>();
	final List<Long> mShuffleList = new ArrayList<Long>();
	final List<Rule> mDefaultRules = new ArrayList<Rule>();
	final Map<Long, Caller> mCallers = new LinkedHashMap<Long, Caller>();
	final Map<String, Rental> mRentals = new LinkedHashMap<String, Rental>();
	/** The DRM key of each rented track, by media id. */
	final Map<String, String> mRentalKeys = new HashMap<String, String>();

	StorefrontAccount(final String msisdn, final BigDecimal balance) {
		mMsisdn = msisdn;
		mUserID = "user-" + msisdn;
		mBalance = balance;
	}

	boolean hasActive(final SubscriptionType type) {
		for (Subscription subscription : mSubscriptions) {
			if (subscription.type == type && "active".equals(subscription.status())) {
				return true;
			}
		}
		return false;
	}

	Purchase purchase(final String id) {
		for (Purchase purchase : mPurchases) {
			if (purchase.id.equals(id)) {
				return purchase;
			}
		}
		return null;
	}

	Subscription subscription(final String id) {
		for (Subscription subscription : mSubscriptions) {
			if (subscription.id.equals(id)) {
				return subscription;
			}
		}
		return null;
	}

	/** Takes one credit that buys the item: the given credit, or any for "any"; null when none does. */
	Credit spendCredit(final String creditID, final String type, final String mediaID) {
		for (Credit credit : mCredits) {
			if (("any".equals(creditID) || String.valueOf(credit.id).equals(creditID)) && credit.buys(type, mediaID)) {
				credit.available--;
				return credit;
			}
		}
		return null;
	}

	/** Drops a ringback tone the user no longer has from the shuffle list and every play rule. */
	void forgetRingback(final long id) {
		mShuffleList.remove(Long.valueOf(id));
		removeRulesOf(mDefaultRules, id);
		for (Caller caller : mCallers.values()) {
			removeRulesOf(caller.rules, id);
		}
	}

	private static void removeRulesOf(final List<Rule> rules, final long assetID) {
		for (int i = rules.size() - 1; i >= 0; i--) {
			if (rules.get(i).assetID == assetID) {
				rules.remove(i);
			}
		}
	}
}
