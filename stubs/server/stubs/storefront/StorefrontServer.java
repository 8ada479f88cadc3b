/*
 * Stands in for the storefront, the sign-in and billing service the app's store.storefront clients call
 * (not rebuilt): a plain server on this machine that signs users in by the MSISDN they send (a token,
 * RSA-encrypted with the posted token_key over HTTP), keeps what the app sets (terms version, ringback
 * play rules, shuffle list, callers, song options, unsubscribes) and answers it back, serves media
 * files of stubs/data, and answers every purchase, renewal, charge, subscription purchase, top-up and
 * fund request as unpaid unless a test's own call to setPaid(true) says otherwise.
 */
package stubs.storefront;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaltadex.store.storefront.client.payment.PrepareTopupRequest;
import com.zaltadex.store.storefront.dto.ContentItemType;
import com.zaltadex.store.storefront.dto.ErrorCode;
import com.zaltadex.store.storefront.dto.Money;
import com.zaltadex.store.storefront.dto.authentication.AuthenticationToken;
import com.zaltadex.store.storefront.dto.capabilities.Capability;
import com.zaltadex.store.storefront.dto.capabilities.ContentModeCapability;
import com.zaltadex.store.storefront.dto.payment.AddFundsToAccount;
import com.zaltadex.store.storefront.dto.payment.Charge;
import com.zaltadex.store.storefront.dto.payment.PaymentResource;
import com.zaltadex.store.storefront.dto.payment.RegisteredPaymentVehicle;
import com.zaltadex.store.storefront.dto.payment.Renew;
import com.zaltadex.store.storefront.dto.payment.Topup;
import com.zaltadex.store.storefront.dto.purchase.DownloadDetails;
import com.zaltadex.store.storefront.dto.purchase.Item;
import com.zaltadex.store.storefront.dto.purchase.PurchaseEx;
import com.zaltadex.store.storefront.dto.rbt.Asset;
import com.zaltadex.store.storefront.dto.rbt.AssetList;
import com.zaltadex.store.storefront.dto.rbt.Caller;
import com.zaltadex.store.storefront.dto.rbt.CallerList;
import com.zaltadex.store.storefront.dto.rbt.CallingParty;
import com.zaltadex.store.storefront.dto.rbt.DeleteMessage;
import com.zaltadex.store.storefront.dto.rbt.PlayRule;
import com.zaltadex.store.storefront.dto.rbt.PlayRuleList;
import com.zaltadex.store.storefront.dto.rbt.Shuffle;
import com.zaltadex.store.storefront.dto.rbt.Song;
import com.zaltadex.store.storefront.dto.rbt.SongOptions;
import com.zaltadex.store.storefront.dto.rbt.SystemTone;
import com.zaltadex.store.storefront.dto.user.ContentItemRestriction;
import com.zaltadex.store.storefront.dto.user.ContentTypeRestriction;
import com.zaltadex.store.storefront.dto.user.CreditSummaryRecord;
import com.zaltadex.store.storefront.dto.user.Restriction;
import com.zaltadex.store.storefront.dto.user.Subscription;
import com.zaltadex.store.storefront.dto.user.Subscription.SubscriptionType;
import com.zaltadex.store.storefront.dto.user.SubscriptionModification;
import com.zaltadex.store.storefront.dto.user.User;
import com.zaltadex.store.storefront.dto.user.UserUpdate;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;

import stubs.StubRequest;
import stubs.StubServer;

/**
 * Any base path and version are taken: a path is read from its first segment among authentication,
 * user, payment, media and ringback. Settings (default MSISDN, currency, opening balance, the card on
 * file, what a funds card adds, token lifetime, content modes, downloads per item, the media file) come
 * from stubs/data/storefront.json; titles, albums, bundles and subscriptions from stubs/data/catalog.json.
 * <p/>
 * Users: a call carrying cred.token is the user that token was given to (an unknown or expired token
 * gets 401 authentication_token_expired); other calls are the user of cred.msisdn (or MSISDN, MDN,
 * IMSI), and without any of these the default MSISDN's. A user is created on first use.
 * <p/>
 * Billing: unless {@link #setPaid(boolean)} was called with true, every purchase, renewal, charge, new
 * subscription, top-up and funds request answers 402 with the error response
 * {"code":"billing_error","sub_code":"NOT_PAID",...}; a purchase that asked for a credit
 * (credit_id=any or an id) the user has none of answers sub_code INSUFFICIENT_CREDITS. A credit the user
 * holds (see {@link #giveCredits}) buys the item whether paid or not.
 */
public class StorefrontServer extends StubServer {

	/** Response header carrying a rental's DRM key (RentalDownloadTask.DRM_KEY_HEADER). */
	public static final String DRM_KEY_HEADER = "X-Content-Key";

	private static final String[] ROOTS = { "authentication", "user", "payment", "media", "ringback" };
	private static final String[] IDENTITY_KEYS = { "msisdn", "MSISDN", "MDN", "IMSI" };
	private static final long SYSTEM_TONE_ID = 3;

	private final StorefrontCatalog mCatalog;
	private final JsonObject mSettings;
	private final byte[] mAudio;
	private final String mCurrency;
	private final Map<String, StorefrontAccount> mAccounts = new HashMap<String, StorefrontAccount>();
	private final Map<String, Object[]> mTokens = new HashMap<String, Object[]>();
	private final SecureRandom mRandom = new SecureRandom();
	private long mNextID = 1000;
	private boolean mPaid;
	private final Set<String> mUnknownUsers = new LinkedHashSet<String>();
	private String[] mContentModes;

	/** Serves stubs/data/storefront.json and stubs/data/catalog.json of the checkout. */
	public StorefrontServer() throws IOException {
		this(dataFile("storefront.json"), dataFile("catalog.json"));
	}

	public StorefrontServer(final File settingsJson, final File catalogJson) throws IOException {
		super("storefront stub");
		try (Reader reader = new InputStreamReader(Files.newInputStream(settingsJson.toPath()), StandardCharsets.UTF_8)) {
			mSettings = new JsonParser().parse(reader).getAsJsonObject();
		}
		mCatalog = new StorefrontCatalog(catalogJson);
		mAudio = Files.readAllBytes(new File(settingsJson.getParentFile(), setting("media")).toPath());
		mCurrency = setting("currency");
	}

	// ------------------------------------------------------------------
	// A test's own switches (no request, setting or property reaches these)

	/** Whether purchases, renewals, charges, subscriptions, top-ups and funds requests are paid. */
	public synchronized void setPaid(final boolean paid) {
		mPaid = paid;
	}

	/** Ends every token given so far, as their expiry would: a call carrying one gets 401 authentication_token_expired. */
	public synchronized void expireTokens() {
		mTokens.clear();
	}

	/**
	 * Whether the storefront has no account for this MSISDN: its sign-in still answers a token (the line
	 * is known), but GET /user answers 401 authentication_error.
	 */
	public synchronized void setUnknownUser(final String msisdn, final boolean unknown) {
		if (unknown) {
			mUnknownUsers.add(msisdn);
		} else {
			mUnknownUsers.remove(msisdn);
		}
	}

	/** The content modes GET /user/capabilities announces (none: those of storefront.json). */
	public synchronized void setContentModes(final String... modes) {
		mContentModes = modes.length == 0 ? null : modes;
	}

	/** The MSISDN of the user of calls that carry no identity. */
	public String getDefaultMsisdn() {
		return setting("default_msisdn");
	}

	/**
	 * Gives the user an active subscription to the first catalog subscription of the type, with its
	 * credits. @return the subscription id
	 */
	public synchronized String giveSubscription(final String msisdn, final SubscriptionType type) {
		final JsonObject catalogSubscription = mCatalog.subscriptionOfType(type.name().toLowerCase(Locale.US));
		if (catalogSubscription == null) {
			throw new IllegalStateException("catalog.json has no " + type + " subscription");
		}
		return subscribe(account(msisdn), catalogSubscription, true).id;
	}

	/**
	 * Forgets all that is kept for the user, and the tokens given to it (a test's undo of what it gave or
	 * bought): the next call for this MSISDN starts a new account.
	 */
	public synchronized void forgetUser(final String msisdn) {
		final StorefrontAccount account = mAccounts.remove(msisdn);
		mTokens.values().removeIf(entry -> entry[0] == account);
	}

	/** Ends the validity of a ringback tone the user has, as time would: it is answered expired. */
	public synchronized void expireRingback(final String msisdn, final long id) {
		account(msisdn).mRingbacks.get(id).validUntil = new Date(System.currentTimeMillis() - 1000);
	}

	/** Ends a subscription the user has, as time would: it is answered expired. */
	public synchronized void expireSubscription(final String msisdn, final String id) {
		account(msisdn).subscription(id).end = new Date(System.currentTimeMillis() - 1000);
	}

	/** Gives the user count credits for items of these types (none: any type). @return the credit id */
	public synchronized long giveCredits(final String msisdn, final int count, final ContentItemType... types) {
		final StorefrontAccount.Credit credit = newCredit(count);
		for (ContentItemType type : types) {
			credit.types.add(type.getTypeString());
		}
		account(msisdn).mCredits.add(credit);
		return credit.id;
	}

	/** The user's purchases, oldest first, each as "media_id price currency" as the purchase request sent them. */
	public synchronized List<String> purchasesOf(final String msisdn) {
		final List<String> purchases = new ArrayList<String>();
		for (StorefrontAccount.Purchase purchase : account(msisdn).mPurchases) {
			purchases.add(purchase.mediaID + " " + purchase.price + " " + purchase.currency);
		}
		return purchases;
	}

	// ------------------------------------------------------------------
	// Requests

	/** A refusal, answered as an ErrorResponse. */
	private static final class Refused extends Exception {
		private static final long serialVersionUID = 1L;
		final int mStatus;
		final String mJson;

		Refused(final int status, final ErrorCode code, final String subCode, final String summary, final String description) {
			super(summary);
			mStatus = status;
			mJson = StorefrontJson.error(code, subCode, summary, description);
		}
	}

	private static Refused notFound(final String what) {
		return new Refused(404, ErrorCode.UNSUPPORTED_OPERATION, "NOT_FOUND", "Not found", "No " + what + " here.");
	}

	private static Refused badRequest(final String what) {
		return new Refused(400, ErrorCode.UNSUPPORTED_OPERATION, "BAD_REQUEST", "Bad request", what);
	}

	private static Refused notPaid() {
		return new Refused(402, ErrorCode.BILLING_ERROR, "NOT_PAID", "Payment not made", "The payment was not made.");
	}

	/** One request: its path after the root, its base path (up to the version) and its user. */
	private final class Call {
		final StubRequest mRequest;
		final String mBase;
		final List<String> mPath;
		final String mMethod;

		Call(final StubRequest request, final String base, final List<String> path) {
			mRequest = request;
			mBase = base;
			mPath = path;
			mMethod = request.getMethod();
		}

		boolean is(final String method, final String... path) {
			if (!mMethod.equals(method) || mPath.size() != path.length) {
				return false;
			}
			for (int i = 0; i < path.length; i++) {
				if (!"*".equals(path[i]) && !path[i].equals(mPath.get(i))) {
					return false;
				}
			}
			return true;
		}

		String segment(final int index) {
			return mPath.get(index);
		}

		long longSegment(final int index) throws Refused {
			try {
				return Long.parseLong(mPath.get(index));
			} catch (NumberFormatException e) {
				throw notFound(mPath.get(index));
			}
		}

		String param(final String name) {
			return mRequest.getParameter(name);
		}

		Map<String, String> credentials() {
			final Map<String, String> credentials = new LinkedHashMap<String, String>();
			for (Map.Entry<String, List<String>> parameter : mRequest.getParameterMap().entrySet()) {
				if (parameter.getKey().startsWith("cred.") && !parameter.getValue().isEmpty()) {
					credentials.put(parameter.getKey().substring(5), parameter.getValue().get(0));
				}
			}
			return credentials;
		}

		StorefrontAccount account() throws Refused {
			final String token = credentials().get("token");
			if (token == null) {
				return identify(credentials());
			}
			final Object[] entry = mTokens.get(token);
			if (entry == null || ((Date) entry[1]).before(new Date())) {
				throw new Refused(401, ErrorCode.AUTHENTICATION_TOKEN_EXPIRED, "TOKEN", "Token expired", "Please sign in again.");
			}
			return (StorefrontAccount) entry[0];
		}

		<T> T body(final Class<T> type, final boolean rbt) throws IOException, Refused {
			final String text = mRequest.getBodyText();
			if (text.trim().length() == 0) {
				return null;
			}
			try {
				return (rbt ? StorefrontJson.RBT_GSON : StorefrontJson.GSON).fromJson(text, type);
			} catch (RuntimeException e) {
				throw badRequest("The body is not a " + type.getSimpleName() + ".");
			}
		}

		void json(final Object value, final Type type) throws IOException {
			mRequest.respondJson(200, StorefrontJson.toJson(value, type));
		}

		String previewURL(final long id) {
			return getOrigin() + mBase + "/media/" + id + "/preview?store_id=" + param("store_id");
		}
	}

	@Override
	protected void handle(final StubRequest request) throws IOException {
		final List<String> segments = request.getPathSegments();
		int root = 0;
		while (root < segments.size() && !Arrays.asList(ROOTS).contains(segments.get(root))) {
			root++;
		}
		if (root == segments.size()) {
			return;
		}
		final StringBuilder base = new StringBuilder();
		for (String segment : segments.subList(0, root)) {
			base.append('/').append(segment);
		}
		final Call call = new Call(request, base.toString(), segments.subList(root, segments.size()));
		try {
			synchronized (this) {
				route(call);
			}
		} catch (Refused e) {
			request.respondJson(e.mStatus, e.mJson);
		}
	}

	private void route(final Call call) throws IOException, Refused {
		final String root = call.segment(0);
		if ("authentication".equals(root)) {
			if (call.is("POST", "authentication", "token")) {
				token(call);
			}
		} else if ("media".equals(root)) {
			media(call);
		} else if ("user".equals(root)) {
			user(call, call.account());
		} else if ("payment".equals(root)) {
			payment(call, call.account());
		} else {
			ringback(call, call.account());
		}
	}

	// ------------------------------------------------------------------
	// Sign-in

	private String setting(final String name) {
		return mSettings.get(name).getAsString();
	}

	private StorefrontAccount account(final String msisdn) {
		StorefrontAccount account = mAccounts.get(msisdn);
		if (account == null) {
			account = new StorefrontAccount(msisdn, new BigDecimal(setting("opening_balance")));
			mAccounts.put(msisdn, account);
		}
		return account;
	}

	private StorefrontAccount identify(final Map<String, String> credentials) {
		for (String key : IDENTITY_KEYS) {
			final String value = credentials.get(key);
			if (value != null && value.length() != 0) {
				return account(value);
			}
		}
		return account(getDefaultMsisdn());
	}

	private void token(final Call call) throws IOException, Refused {
		final StorefrontAccount account = call.account();
		String token = UUID.randomUUID().toString().replace("-", "");
		final Calendar time = Calendar.getInstance();
		time.add(Calendar.HOUR_OF_DAY, mSettings.get("token_renew_after_hours").getAsInt());
		final Date renew = time.getTime();
		time.setTime(new Date());
		time.add(Calendar.HOUR_OF_DAY, mSettings.get("token_lifetime_hours").getAsInt());
		final Date expiry = time.getTime();
		mTokens.put(token, new Object[] { account, expiry });

		final String modulus = call.param("token_key.m");
		final String exponent = call.param("token_key.e");
		if (modulus != null && exponent != null) {
			// the client's fresh RSA public key, as base64url of BigInteger.toByteArray()
			try {
				final PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
						new BigInteger(Base64.getUrlDecoder().decode(modulus)), new BigInteger(Base64.getUrlDecoder().decode(exponent))));
				final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.ENCRYPT_MODE, key);
				token = Base64.getEncoder().encodeToString(cipher.doFinal(token.getBytes(StandardCharsets.UTF_8)));
			} catch (GeneralSecurityException | IllegalArgumentException e) {
				throw badRequest("token_key is not an RSA public key.");
			}
		}
		call.json(StorefrontJson.dto(AuthenticationToken.class, "token", token, "renewDate", renew, "expiryDate", expiry),
				AuthenticationToken.class);
	}

	// ------------------------------------------------------------------
	// /user

	private void user(final Call call, final StorefrontAccount account) throws IOException, Refused {
		final String what = call.mPath.size() > 1 ? call.segment(1) : "";
		if (call.is("GET", "user")) {
			if (mUnknownUsers.contains(account.mMsisdn)) {
				throw new Refused(401, ErrorCode.AUTHENTICATION_ERROR, "UNKNOWN_USER", "Unknown user", "No account for this line.");
			}
			userAnswer(call, account);
		} else if (call.is("PUT", "user")) {
			final UserUpdate update = call.body(UserUpdate.class, false);
			if (update == null) {
				throw badRequest("A UserUpdate body is required.");
			}
			final Integer termsVersion = (Integer) StorefrontJson.get(update, "termsVersion");
			if (termsVersion != null) {
				account.mTermsVersion = termsVersion;
			}
			userAnswer(call, account);
		} else if (call.is("GET", "user", "capabilities")) {
			final ContentModeCapability modes = new ContentModeCapability();
			modes.setCapability(Capability.CapabilityType.MODES);
			for (JsonElement mode : mContentModes != null ? StorefrontJson.GSON.toJsonTree(mContentModes).getAsJsonArray()
					: mSettings.getAsJsonArray("content_modes")) {
				modes.addContentCategory(ContentModeCapability.ContentCategory.valueOfTypeString(mode.getAsString()));
			}
			call.json(new Capability[] { modes }, Capability[].class);
		} else if (call.is("GET", "user", "credits")) {
			final List<CreditSummaryRecord> credits = new ArrayList<CreditSummaryRecord>();
			for (StorefrontAccount.Credit credit : account.mCredits) {
				credits.add(creditRecord(credit));
			}
			call.json(credits.toArray(new CreditSummaryRecord[0]), CreditSummaryRecord[].class);
		} else if ("subscription".equals(what)) {
			subscription(call, account);
		} else if (call.is("GET", "user", "funds")) {
			call.json(new Money[] { StorefrontJson.money(account.mBalance, mCurrency) }, Money[].class);
		} else if (call.is("POST", "user", "funds")) {
			if (call.param("pay.card_id") == null) {
				throw badRequest("pay.card_id is required.");
			}
			requirePaid();
			final BigDecimal added = new BigDecimal(setting("card_value"));
			account.mBalance = account.mBalance.add(added);
			call.json(StorefrontJson.dto(AddFundsToAccount.class, "added", StorefrontJson.money(added, mCurrency)), AddFundsToAccount.class);
		} else if (call.is("GET", "user", "locker", "history")) {
			final List<com.zaltadex.store.storefront.dto.purchase.Purchase> locker = new ArrayList<com.zaltadex.store.storefront.dto.purchase.Purchase>();
			for (StorefrontAccount.Purchase purchase : account.mPurchases) {
				for (String[] part : purchase.parts) {
					final Item item = lockerItem(part);
					if (item != null) {
						final com.zaltadex.store.storefront.dto.purchase.Purchase entry = new com.zaltadex.store.storefront.dto.purchase.Purchase();
						entry.setPurchaseId(purchase.id);
						entry.setItem(item);
						entry.setDownloadDetails(StorefrontJson.dto(DownloadDetails.class, "remaining", remaining(account, purchase.id, part[1])));
						locker.add(entry);
					}
				}
			}
			call.json(locker.toArray(new com.zaltadex.store.storefront.dto.purchase.Purchase[0]),
					com.zaltadex.store.storefront.dto.purchase.Purchase[].class);
		} else if (call.is("GET", "user", "purchase", "history")) {
			final List<PurchaseEx> purchases = new ArrayList<PurchaseEx>();
			for (StorefrontAccount.Purchase purchase : account.mPurchases) {
				final PurchaseEx entry = new PurchaseEx();
				entry.setPurchaseId(purchase.id);
				entry.setItem(StorefrontJson.dto(Item.class, "id", purchase.mediaID, "caption", caption(purchase.itemType, purchase.mediaID)));
				final List<DownloadDetails> details = new ArrayList<DownloadDetails>();
				for (String[] part : purchase.parts) {
					details.add(StorefrontJson.dto(DownloadDetails.class, "remaining", remaining(account, purchase.id, part[1])));
				}
				entry.setDownloadDetails(details);
				purchases.add(entry);
			}
			final JsonObject history = new JsonObject();
			history.addProperty("count", purchases.size());
			history.add("purchases", StorefrontJson.GSON.toJsonTree(purchases));
			call.mRequest.respondJson(200, StorefrontJson.GSON.toJson(history));
		} else if ("rental".equals(what)) {
			rental(call, account);
		} else if ("topup".equals(what)) {
			topup(call, account);
		}
	}

	private void userAnswer(final Call call, final StorefrontAccount account) throws IOException {
		// the User, with the accepted terms version in UserUpdate's wire name
		final JsonObject user = StorefrontJson.GSON.toJsonTree(StorefrontJson.dto(User.class, "id", account.mUserID)).getAsJsonObject();
		final UserUpdate terms = new UserUpdate();
		terms.setTermsVersion(account.mTermsVersion);
		for (Map.Entry<String, JsonElement> field : StorefrontJson.GSON.toJsonTree(terms).getAsJsonObject().entrySet()) {
			user.add(field.getKey(), field.getValue());
		}
		call.mRequest.respondJson(200, StorefrontJson.GSON.toJson(user));
	}

	private void requirePaid() throws Refused {
		if (!mPaid) {
			throw notPaid();
		}
	}

	private StorefrontAccount.Credit newCredit(final int count) {
		final StorefrontAccount.Credit credit = new StorefrontAccount.Credit();
		credit.id = mNextID++;
		credit.available = count;
		return credit;
	}

	private static CreditSummaryRecord creditRecord(final StorefrontAccount.Credit credit) {
		final Set<Restriction> restrictions = new LinkedHashSet<Restriction>();
		if (!credit.types.isEmpty()) {
			final EnumSet<ContentItemType> types = EnumSet.noneOf(ContentItemType.class);
			for (ContentItemType type : ContentItemType.values()) {
				if (credit.types.contains(type.getTypeString())) {
					types.add(type);
				}
			}
			restrictions.add(StorefrontJson.dto(ContentTypeRestriction.class, "values", types));
		}
		if (!credit.items.isEmpty()) {
			restrictions.add(new ContentItemRestriction());
		}
		return StorefrontJson.dto(CreditSummaryRecord.class, "id", credit.id, "available", credit.available, "restrictions", restrictions);
	}

	// /user/subscription

	private void subscription(final Call call, final StorefrontAccount account) throws IOException, Refused {
		if (call.is("GET", "user", "subscription")) {
			final String type = call.param("type");
			final boolean activeOnly = Boolean.parseBoolean(call.param("active_only"));
			final List<Subscription> answer = new ArrayList<Subscription>();
			for (StorefrontAccount.Subscription subscription : account.mSubscriptions) {
				if ((type == null || subscription.type.name().equalsIgnoreCase(type)) && (!activeOnly || "active".equals(subscription.status()))) {
					answer.add(subscriptionDTO(subscription));
				}
			}
			call.json(answer.toArray(new Subscription[0]), Subscription[].class);
		} else if (call.is("POST", "user", "subscription")) {
			final SubscriptionModification modification = call.body(SubscriptionModification.class, false);
			final JsonObject catalogSubscription = call.param("catalog_subscription_id") == null ? null
					: mCatalog.subscription(call.param("catalog_subscription_id"));
			if (catalogSubscription == null) {
				throw notFound("catalog subscription " + call.param("catalog_subscription_id"));
			}
			requirePaid();
			final Boolean automaticRenewal = call.param("automatic_renewal") != null ? Boolean.valueOf(call.param("automatic_renewal"))
					: (Boolean) StorefrontJson.get(modification, "automaticRenewal");
			call.json(subscriptionDTO(subscribe(account, catalogSubscription, automaticRenewal == null || automaticRenewal)), Subscription.class);
		} else if (call.mPath.size() == 3) {
			final StorefrontAccount.Subscription subscription = account.subscription(call.segment(2));
			if (subscription == null) {
				throw notFound("subscription " + call.segment(2));
			}
			if (call.is("POST", "*", "*", "*")) {
				final SubscriptionModification modification = call.body(SubscriptionModification.class, false);
				final String renewal = call.param("automatic_renewal");
				if (renewal != null) {
					subscription.automaticRenewal = Boolean.parseBoolean(renewal);
				}
				// {"status":"canceled"}, or no body at all (the Etisalat form), cancels
				if (modification == null ? renewal == null : "canceled".equals(StorefrontJson.get(modification, "status"))) {
					subscription.canceled = true;
					subscription.automaticRenewal = false;
				}
			} else if (!call.is("GET", "*", "*", "*")) {
				return;
			}
			call.json(subscriptionDTO(subscription), Subscription.class);
		}
	}

	private StorefrontAccount.Subscription subscribe(final StorefrontAccount account, final JsonObject catalogSubscription,
			final boolean automaticRenewal) {
		final StorefrontAccount.Subscription subscription = new StorefrontAccount.Subscription();
		subscription.id = Long.toString(mNextID++);
		subscription.catalogID = catalogSubscription.get("id").getAsInt();
		subscription.type = SubscriptionType.valueOf(StorefrontCatalog.text(catalogSubscription, "type").toUpperCase(Locale.US));
		subscription.automaticRenewal = automaticRenewal;
		final Calendar time = Calendar.getInstance();
		subscription.start = time.getTime();
		StorefrontCatalog.addPeriod(time, catalogSubscription);
		subscription.end = time.getTime();
		for (JsonElement element : StorefrontCatalog.creditsOf(catalogSubscription)) {
			final JsonObject catalogCredit = element.getAsJsonObject();
			final StorefrontAccount.Credit credit = newCredit(catalogCredit.get("count").getAsInt());
			for (JsonElement type : catalogCredit.getAsJsonArray("types")) {
				credit.types.add(type.getAsString());
			}
			for (JsonElement item : catalogCredit.getAsJsonArray("items")) {
				credit.items.add(item.getAsString());
			}
			subscription.credits.add(credit);
			account.mCredits.add(credit);
		}
		account.mSubscriptions.add(subscription);
		return subscription;
	}

	private static Subscription subscriptionDTO(final StorefrontAccount.Subscription subscription) {
		final List<CreditSummaryRecord> credits = new ArrayList<CreditSummaryRecord>();
		for (StorefrontAccount.Credit credit : subscription.credits) {
			credits.add(creditRecord(credit));
		}
		return StorefrontJson.dto(Subscription.class, "id", subscription.id, "catalogSubscriptionId", subscription.catalogID,
				"type", subscription.type, "status", subscription.status(), "startDate", subscription.start, "endDate", subscription.end,
				"automaticRenewal", subscription.automaticRenewal, "credits", credits);
	}

	// /user/rental

	private void rental(final Call call, final StorefrontAccount account) throws IOException, Refused {
		if (call.is("GET", "user", "rental")) {
			call.json(account.mRentals.values().toArray(new StorefrontAccount.Rental[0]), StorefrontAccount.Rental[].class);
			return;
		}
		if (call.mPath.size() < 3) {
			return;
		}
		final StorefrontAccount.Rental rental = account.mRentals.get(StorefrontCatalog.idOf(call.segment(2)));
		if (rental == null) {
			throw notFound("rental " + call.segment(2));
		}
		if (call.is("GET", "user", "rental", "*")) {
			call.json(rental, StorefrontAccount.Rental.class);
		} else if (call.is("POST", "user", "rental", "*", "playcount")) {
			rental.playCount++;
			if (call.param("count") != null) {
				rental.licenseSlot = Long.valueOf(call.param("count"));
			}
			call.mRequest.respondEmpty(200);
		}
	}

	// /user/topup

	private void topup(final Call call, final StorefrontAccount account) throws IOException, Refused {
		if (call.is("GET", "user", "topup")) {
			final BigDecimal amount;
			try {
				amount = new BigDecimal(call.param("pay.amount"));
			} catch (RuntimeException e) {
				throw badRequest("pay.amount is required.");
			}
			final BigDecimal missing = amount.subtract(account.mBalance).max(BigDecimal.ZERO);
			final RegisteredPaymentVehicle card = new RegisteredPaymentVehicle();
			card.setCardTransaction("tx-" + mNextID++);
			card.setCardId(mSettings.getAsJsonObject("card").get("card_id").getAsString());
			card.setCardNumber(mSettings.getAsJsonObject("card").get("card_number").getAsString());
			final PaymentResource resource = new PaymentResource();
			resource.setType("card");
			resource.setTopUp(StorefrontJson.money(missing, mCurrency));
			resource.setRpv(card);
			final Topup topup = new Topup();
			topup.setAccountBalance(StorefrontJson.money(account.mBalance, mCurrency));
			topup.setPaymentResources(new ArrayList<PaymentResource>(Arrays.asList(resource)));
			call.json(topup, Topup.class);
			return;
		}
		if (!call.is("POST", "user", "topup") && !call.is("PUT", "user", "topup")) {
			return;
		}
		final String pin = call.param("cred.pin");
		if (pin == null || pin.trim().length() == 0) {
			throw new Refused(400, ErrorCode.INVALID_PIN, "PIN", "Invalid PIN", "Please enter your PIN.");
		}
		final PaymentResource resource = call.body(PaymentResource.class, false);
		if (resource == null || resource.getTopUp() == null || resource.getTopUp().getAmount() == null) {
			throw badRequest("A PaymentResource with a top_up amount is required.");
		}
		if ("POST".equals(call.mMethod)) {
			final PrepareTopupRequest.Response prepared = new PrepareTopupRequest.Response();
			prepared.setToBeAdded(resource.getTopUp());
			call.json(prepared, PrepareTopupRequest.Response.class);
		} else {
			requirePaid();
			account.mBalance = account.mBalance.add(resource.getTopUp().getAmount());
			call.mRequest.respondEmpty(204);
		}
	}

	// ------------------------------------------------------------------
	// /payment

	private void payment(final Call call, final StorefrontAccount account) throws IOException, Refused {
		if (call.is("POST", "payment", "purchase")) {
			purchase(call, account);
		} else if (call.is("POST", "payment", "renew")) {
			renew(call, account);
		} else if (call.is("POST", "payment", "charge")) {
			if (call.param("charge_code") == null || call.param("charge_amount") == null) {
				throw badRequest("charge_code and charge_amount are required.");
			}
			requirePaid();
			final Charge charge = new Charge();
			charge.setChargeID(Long.toString(mNextID++));
			call.json(charge, Charge.class);
		}
	}

	private void purchase(final Call call, final StorefrontAccount account) throws IOException, Refused {
		final String mediaID = call.param("media_id");
		final String type = call.param("item_type");
		if (mediaID == null || type == null) {
			throw badRequest("media_id and item_type are required.");
		}
		final BigDecimal price;
		try {
			price = call.param("price") == null ? null : new BigDecimal(call.param("price"));
		} catch (NumberFormatException e) {
			throw badRequest("price is not a number.");
		}
		final String creditID = call.param("credit_id");
		final StorefrontAccount.Credit credit = creditID == null ? null : account.spendCredit(creditID, type, mediaID);
		if (credit == null && !mPaid) {
			if (creditID != null) {
				throw new Refused(402, ErrorCode.BILLING_ERROR, "INSUFFICIENT_CREDITS", "No credit left", "You have no credit for this item.");
			}
			throw notPaid();
		}
		final StorefrontAccount.Purchase purchase = new StorefrontAccount.Purchase();
		purchase.id = Long.toString(mNextID++);
		purchase.mediaID = mediaID;
		purchase.itemType = type;
		purchase.price = price;
		purchase.currency = call.param("currency");
		purchase.date = new Date();
		purchase.parts = mCatalog.parts(type, mediaID);
		account.mPurchases.add(purchase);
		for (String[] part : purchase.parts) {
			if ("ringback".equals(part[0])) {
				addRingback(account, part[1], purchase.price, "ringback".equals(type) && Boolean.parseBoolean(call.param("auto_renew")));
			}
		}
		call.json(StorefrontJson.dto(com.zaltadex.store.storefront.dto.payment.Purchase.class, "purchaseId", purchase.id,
				"creditUsedData", credit == null ? null : creditRecord(credit)), com.zaltadex.store.storefront.dto.payment.Purchase.class);
	}

	private void addRingback(final StorefrontAccount account, final String id, final BigDecimal price, final boolean autoRenew) {
		final JsonObject tone = mCatalog.item("ringback", id);
		final StorefrontAccount.Ringback ringback = new StorefrontAccount.Ringback();
		ringback.id = Long.parseLong(StorefrontCatalog.idOf(id));
		ringback.title = StorefrontCatalog.text(tone, "name");
		ringback.artist = StorefrontCatalog.text(mCatalog.artistOf(tone), "name");
		ringback.genre = StorefrontCatalog.text(tone, "genre");
		ringback.price = price == null ? null : price.toPlainString();
		ringback.autoRenew = autoRenew;
		ringback.validUntil = validUntil(new Date(), tone);
		account.mRingbacks.put(ringback.id, ringback);
	}

	/** The end of a ringback tone's validity (validity_period, an ISO 8601 period; 30 days without one) from a date. */
	private static Date validUntil(final Date from, final JsonObject tone) {
		final String period = StorefrontCatalog.text(tone, "validity_period");
		return new org.joda.time.DateTime(from).plus(period == null ? org.joda.time.Period.days(30)
				: org.joda.time.format.ISOPeriodFormat.standard().parsePeriod(period)).toDate();
	}

	private void renew(final Call call, final StorefrontAccount account) throws IOException, Refused {
		final String id = call.param("item_id");
		final String type = call.param("item_type");
		final Date newEnd;
		if ("subscription".equals(type) && id != null && account.subscription(id) != null) {
			requirePaid();
			final StorefrontAccount.Subscription subscription = account.subscription(id);
			final Calendar time = Calendar.getInstance();
			time.setTime(subscription.end.after(new Date()) ? subscription.end : new Date());
			StorefrontCatalog.addPeriod(time, mCatalog.subscription(Integer.toString(subscription.catalogID)));
			subscription.end = time.getTime();
			subscription.canceled = false;
			newEnd = subscription.end;
		} else if ("ringback".equals(type) && id != null && account.mRingbacks.containsKey(parseID(id))) {
			requirePaid();
			final StorefrontAccount.Ringback ringback = account.mRingbacks.get(parseID(id));
			ringback.validUntil = validUntil(ringback.validUntil.after(new Date()) ? ringback.validUntil : new Date(),
					mCatalog.item("ringback", id));
			newEnd = ringback.validUntil;
		} else {
			throw notFound(type + " " + id + " to renew");
		}
		final Renew renew = new Renew();
		renew.setRenewalID(Long.toString(mNextID++));
		renew.setNewExpirationDate(newEnd);
		call.json(renew, Renew.class);
	}

	private static long parseID(final String id) {
		try {
			return Long.parseLong(StorefrontCatalog.idOf(id));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	// ------------------------------------------------------------------
	// /media

	private void media(final Call call) throws IOException, Refused {
		if (call.is("GET", "media", "*", "preview")) {
			// no credentials: the preview player opens this URL as it is
			if (!mCatalog.hasMedia(call.segment(1))) {
				throw notFound("media " + call.segment(1));
			}
			call.mRequest.respond(200, "audio/mpeg", mAudio);
		} else if (call.is("GET", "media", "*")) {
			final StorefrontAccount account = call.account();
			final String mediaID = StorefrontCatalog.idOf(call.segment(1));
			final String purchaseID = call.param("purchase_id");
			final StorefrontAccount.Purchase purchase = purchaseID == null ? null : account.purchase(purchaseID);
			boolean bought = false;
			if (purchase != null) {
				for (String[] part : purchase.parts) {
					bought |= part[1].equals(mediaID);
				}
			}
			if (!bought) {
				throw new Refused(403, ErrorCode.BILLING_ERROR, "NOT_PURCHASED", "Not purchased",
						"Purchase " + purchaseID + " does not hold media " + mediaID + ".");
			}
			if (remaining(account, purchaseID, mediaID) <= 0) {
				throw new Refused(403, ErrorCode.BILLING_ERROR, "NO_DOWNLOADS_LEFT", "No downloads left", "Every download of this item is used.");
			}
			account.mDownloads.put(purchaseID + "/" + mediaID, downloads(account, purchaseID, mediaID) + 1);
			call.mRequest.respond(200, "audio/mpeg", mAudio);
		} else if (call.is("GET", "media", "*", "rental")) {
			final StorefrontAccount account = call.account();
			final String mediaID = StorefrontCatalog.idOf(call.segment(1));
			if (mCatalog.item("track", mediaID) == null) {
				throw notFound("track " + mediaID);
			}
			if (!account.hasActive(SubscriptionType.RENTAL)) {
				throw new Refused(403, ErrorCode.BILLING_ERROR, "NO_RENTAL_SUBSCRIPTION", "No rental subscription",
						"Renting a track takes an active rental subscription.");
			}
			String key = account.mRentalKeys.get(mediaID);
			if (key == null) {
				key = new BigInteger(80, mRandom).toString(16).toUpperCase(Locale.US);
				account.mRentalKeys.put(mediaID, key);
			}
			if (!account.mRentals.containsKey(mediaID)) {
				final StorefrontAccount.Rental rental = new StorefrontAccount.Rental();
				rental.publicId = mediaID;
				rental.rentalDate = new Date();
				account.mRentals.put(mediaID, rental);
			}
			call.mRequest.setResponseHeader(DRM_KEY_HEADER, key);
			call.mRequest.respond(200, "audio/koz", KozWriter.write(mAudio, key));
		}
	}

	private static int downloads(final StorefrontAccount account, final String purchaseID, final String mediaID) {
		final Integer made = account.mDownloads.get(purchaseID + "/" + mediaID);
		return made == null ? 0 : made;
	}

	private int remaining(final StorefrontAccount account, final String purchaseID, final String mediaID) {
		return Math.max(0, mSettings.get("downloads_per_item").getAsInt() - downloads(account, purchaseID, mediaID));
	}

	/** A locker item for a downloadable part (track or ring tone) under the catalog's item id, as the app buys it, else null. */
	private Item lockerItem(final String[] part) {
		final Item.ItemType type = "track".equals(part[0]) ? Item.ItemType.TRACK : "realtone".equals(part[0]) ? Item.ItemType.RINGTONE : null;
		if (type == null) {
			return null;
		}
		final JsonObject song = mCatalog.item(part[0], part[1]);
		final JsonObject artist = mCatalog.artistOf(song);
		final String artistID = StorefrontCatalog.text(artist, "id");
		return StorefrontJson.dto(Item.class, "id", (type == Item.ItemType.TRACK ? "1:" : "3:") + part[1], "type", type, "caption", StorefrontCatalog.text(song, "name"),
				"trackName", StorefrontCatalog.text(song, "name"), "trackNumber", song != null && song.has("number") ? song.get("number").getAsInt() : 0,
				"volumeNumber", 1, "albumId", StorefrontCatalog.text(song, "album"), "primaryArtistId", artistID == null ? "0" : artistID,
				"primaryArtistName", StorefrontCatalog.text(artist, "name"));
	}

	private String caption(final String type, final String mediaID) {
		return StorefrontCatalog.text(mCatalog.item(type, mediaID), "name");
	}

	// ------------------------------------------------------------------
	// /ringback/subs

	private void ringback(final Call call, final StorefrontAccount account) throws IOException, Refused {
		if (call.mPath.size() < 3 || !"subs".equals(call.segment(1))) {
			return;
		}
		final String what = call.segment(2);
		if ("songs".equals(what)) {
			songs(call, account);
		} else if ("shufflelist".equals(what)) {
			shuffleList(call, account);
		} else if ("playrules".equals(what)) {
			rules(call, account, account.mDefaultRules, 3, true);
		} else if ("callers".equals(what)) {
			callers(call, account);
		}
	}

	private Song song(final Call call, final StorefrontAccount.Ringback ringback) {
		final Song song = new Song(ringback.id, ringback.title);
		song.setArtist(ringback.artist);
		song.setGenre(ringback.genre);
		song.setLang("en");
		song.setPrice(ringback.price);
		song.setRenewPrice(ringback.price);
		song.setRenewable(true);
		song.setAutoRenew(ringback.autoRenew);
		final String validUntil = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(ringback.validUntil);
		song.setValiddate(validUntil);
		song.setExpirationDateString(validUntil);
		if (ringback.validUntil.before(new Date())) {
			song.setStatus(Song.Status.EXPIRED);
		}
		song.setPreview(call.previewURL(ringback.id));
		return song;
	}

	/** The asset a play rule or the shuffle list names: the system tone, a shuffle or a ringback tone the user has. */
	private Asset asset(final Call call, final StorefrontAccount account, final long id) throws Refused {
		if (id == SYSTEM_TONE_ID) {
			return new SystemTone();
		}
		for (Shuffle.ShuffleType type : Shuffle.ShuffleType.values()) {
			final Shuffle shuffle = new Shuffle();
			shuffle.setShuffleType(type);
			if (shuffle.getId() == id) {
				return shuffle;
			}
		}
		final StorefrontAccount.Ringback ringback = account.mRingbacks.get(id);
		if (ringback == null) {
			throw notFound("ringback tone " + id + " of this user");
		}
		return song(call, ringback);
	}

	private AssetList assetList(final List<Asset> assets) {
		return StorefrontJson.dto(AssetList.class, "count", assets.size(), "assets", assets);
	}

	private static DeleteMessage deleted(final String what) {
		return StorefrontJson.dto(DeleteMessage.class, "code", "200", "message", what + " deleted");
	}

	private void songs(final Call call, final StorefrontAccount account) throws IOException, Refused {
		if (call.is("GET", "ringback", "subs", "songs")) {
			final List<Asset> songs = new ArrayList<Asset>();
			for (StorefrontAccount.Ringback ringback : account.mRingbacks.values()) {
				songs.add(song(call, ringback));
			}
			call.json(assetList(songs), AssetList.class);
			return;
		}
		if (call.mPath.size() != 4) {
			return;
		}
		final StorefrontAccount.Ringback ringback = account.mRingbacks.get(call.longSegment(3));
		if (ringback == null) {
			throw notFound("ringback tone " + call.segment(3) + " of this user");
		}
		if (call.is("GET", "*", "*", "*", "*")) {
			call.json(song(call, ringback), Asset.class);
		} else if (call.is("PUT", "*", "*", "*", "*")) {
			final Boolean autoRenew = (Boolean) StorefrontJson.get(call.body(SongOptions.class, false), "autoRenew");
			if (autoRenew != null) {
				ringback.autoRenew = autoRenew;
			}
			call.json(song(call, ringback), Asset.class);
		} else if (call.is("DELETE", "*", "*", "*", "*")) {
			account.mRingbacks.remove(ringback.id);
			account.forgetRingback(ringback.id);
			call.json(deleted("ringback tone " + ringback.id), DeleteMessage.class);
		}
	}

	private void shuffleList(final Call call, final StorefrontAccount account) throws IOException, Refused {
		if (call.is("GET", "ringback", "subs", "shufflelist")) {
			final List<Asset> songs = new ArrayList<Asset>();
			for (Long id : account.mShuffleList) {
				songs.add(asset(call, account, id));
			}
			call.json(assetList(songs), AssetList.class);
		} else if (call.is("POST", "ringback", "subs", "shufflelist")) {
			final Asset posted = call.body(Asset.class, true);
			if (posted == null) {
				throw badRequest("An asset is required.");
			}
			if (!account.mRingbacks.containsKey(posted.getId())) {
				throw notFound("ringback tone " + posted.getId() + " of this user");
			}
			if (!account.mShuffleList.contains(posted.getId())) {
				account.mShuffleList.add(posted.getId());
			}
			call.json(asset(call, account, posted.getId()), Asset.class);
		} else if (call.is("DELETE", "ringback", "subs", "shufflelist", "*")) {
			if (!account.mShuffleList.remove(Long.valueOf(call.longSegment(3)))) {
				throw notFound("ringback tone " + call.segment(3) + " in the shuffle list");
			}
			call.json(deleted("shuffle list entry " + call.segment(3)), DeleteMessage.class);
		}
	}

	private PlayRule rule(final Call call, final StorefrontAccount account, final StorefrontAccount.Rule rule) throws Refused {
		final PlayRule answer = new PlayRule(rule.id, rule.schedule);
		answer.setAsset(asset(call, account, rule.assetID));
		return answer;
	}

	private PlayRuleList ruleList(final Call call, final StorefrontAccount account, final List<StorefrontAccount.Rule> rules) throws Refused {
		final List<PlayRule> answer = new ArrayList<PlayRule>();
		for (StorefrontAccount.Rule rule : rules) {
			answer.add(rule(call, account, rule));
		}
		return new PlayRuleList(answer);
	}

	/**
	 * The play rules at path index at (the default rules, or a caller's): GET the list (defaults only),
	 * POST a new one (a default rule replaces the one on its schedule), PUT or DELETE one by id.
	 */
	private void rules(final Call call, final StorefrontAccount account, final List<StorefrontAccount.Rule> rules, final int at,
			final boolean defaults) throws IOException, Refused {
		final int size = call.mPath.size();
		if (size == at && defaults && "GET".equals(call.mMethod)) {
			call.json(ruleList(call, account, rules), PlayRuleList.class);
		} else if (size == at && "POST".equals(call.mMethod)) {
			final StorefrontAccount.Rule rule = new StorefrontAccount.Rule();
			rule.id = mNextID++;
			setRule(call, account, rule);
			for (int i = rules.size() - 1; defaults && i >= 0; i--) {
				if (rules.get(i).schedule.getId() == rule.schedule.getId()) {
					rules.remove(i);
				}
			}
			rules.add(rule);
			call.json(rule(call, account, rule), PlayRule.class);
		} else if (size == at + 1 && ("PUT".equals(call.mMethod) || "DELETE".equals(call.mMethod))) {
			final long id = call.longSegment(at);
			StorefrontAccount.Rule rule = null;
			for (StorefrontAccount.Rule candidate : rules) {
				if (candidate.id == id) {
					rule = candidate;
				}
			}
			if (rule == null) {
				throw notFound("play rule " + id);
			}
			if ("PUT".equals(call.mMethod)) {
				setRule(call, account, rule);
				call.json(rule(call, account, rule), PlayRule.class);
			} else {
				rules.remove(rule);
				call.json(deleted("play rule " + id), DeleteMessage.class);
			}
		}
	}

	private void setRule(final Call call, final StorefrontAccount account, final StorefrontAccount.Rule rule) throws IOException, Refused {
		final PlayRule posted = call.body(PlayRule.class, true);
		if (posted == null || posted.getAsset() == null || posted.getSchedule() == null) {
			throw badRequest("A play rule with an asset and a schedule is required.");
		}
		asset(call, account, posted.getAsset().getId());
		rule.assetID = posted.getAsset().getId();
		rule.schedule = posted.getSchedule();
	}

	private Caller caller(final Call call, final StorefrontAccount account, final StorefrontAccount.Caller caller) throws Refused {
		final Caller answer = new Caller();
		answer.setId(caller.id);
		answer.setName(caller.name);
		answer.setPhonenumber(caller.phonenumber);
		answer.setType(caller.type);
		answer.setPlayrules(ruleList(call, account, caller.rules));
		return answer;
	}

	private void callers(final Call call, final StorefrontAccount account) throws IOException, Refused {
		if (call.is("GET", "ringback", "subs", "callers")) {
			final List<Caller> callers = new ArrayList<Caller>();
			for (StorefrontAccount.Caller caller : account.mCallers.values()) {
				callers.add(caller(call, account, caller));
			}
			call.json(new CallerList(callers), CallerList.class);
			return;
		}
		if (call.is("POST", "ringback", "subs", "callers")) {
			final Caller posted = call.body(Caller.class, true);
			if (posted == null || posted.getPhonenumber() == null) {
				throw badRequest("A caller with a phone number is required.");
			}
			final StorefrontAccount.Caller caller = new StorefrontAccount.Caller();
			caller.id = mNextID++;
			setCaller(caller, posted);
			account.mCallers.put(caller.id, caller);
			call.json(caller(call, account, caller), Caller.class);
			return;
		}
		if (call.mPath.size() < 4) {
			return;
		}
		final StorefrontAccount.Caller caller = account.mCallers.get(call.longSegment(3));
		if (caller == null) {
			throw notFound("caller " + call.segment(3));
		}
		if (call.mPath.size() > 4 && "playrules".equals(call.segment(4))) {
			rules(call, account, caller.rules, 5, false);
		} else if (call.is("GET", "*", "*", "*", "*")) {
			call.json(caller(call, account, caller), Caller.class);
		} else if (call.is("PUT", "*", "*", "*", "*")) {
			final Caller posted = call.body(Caller.class, true);
			if (posted == null) {
				throw badRequest("A caller is required.");
			}
			setCaller(caller, posted);
			call.json(caller(call, account, caller), Caller.class);
		} else if (call.is("DELETE", "*", "*", "*", "*")) {
			account.mCallers.remove(caller.id);
			call.json(deleted("caller " + caller.id), DeleteMessage.class);
		}
	}

	private static void setCaller(final StorefrontAccount.Caller caller, final Caller posted) {
		caller.name = posted.getName();
		if (posted.getPhonenumber() != null) {
			caller.phonenumber = posted.getPhonenumber();
		}
		caller.type = posted.getType() == null ? CallingParty.CallingPartyType.CALLER : posted.getType();
	}

	/**
	 * Runs the storefront stub on its own until stopped: {@code [port]} (default 0, a free port), e.g.
	 * the port of storefront_host in src/main/assets/application.properties.
	 */
	public static void main(final String[] args) throws Exception {
		final StorefrontServer server = new StorefrontServer();
		server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("storefront: " + server.getOrigin() + "/store/v2/...");
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		Thread.currentThread().join();
	}
}
