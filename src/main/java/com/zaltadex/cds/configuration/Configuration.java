/*
 * Holds the application's settings as static fields that loadFromProperties fills by reflection.
 * It matches each field name that is not marked Ignored to a property key and converts the text
 * according to the field's type, and a Required field with no key aborts the load. Getters read
 * those fields, and the synchronized factory methods build and cache the storefront, catalog and
 * splash screen client configs and two shared HTTP clients from them. loadFromProperties must run
 * first, because those factories read the application and package info it stores.
 * updateWithCapabilities can later narrow enabled_modes and push the new item types into a cached
 * catalog config.
 */
package com.zaltadex.cds.configuration;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.catalog.client2.CatalogConfig;
import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.catalog.client2.support.BasicCatalogConfig;
import com.zaltadex.catalog.client2.support.ObjectCache;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.LwmMusicStoreApp.AppMode;
import com.zaltadex.cds.LwmMusicStoreApp.AppMode.ContentMode;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.HomePageChooserActivity;
import com.zaltadex.cds.activities.HomeScreenActivity;
import com.zaltadex.cds.activities.HomeTabActivity;
import com.zaltadex.cds.activities.homescreens.StackOfBannersHomeScreen;
import com.zaltadex.cds.auth.AuthenticationStrategies;
import com.zaltadex.cds.auth.UserCredentialStrategies;
import com.zaltadex.cds.catalog.CachingCatalogHttpClient;
import com.zaltadex.cds.catalog.CatalogHttpClient;
import com.zaltadex.common.http.client.HTTPScheme;
import com.zaltadex.splashscreen.client.SplashScreenConfig;
import com.zaltadex.splashscreen.client.dto.ClientData;
import com.zaltadex.splashscreen.client.support.BasicSplashScreenConfig;
import com.zaltadex.store.storefront.client.StorefrontConfig;
import com.zaltadex.store.storefront.client.support.BasicStorefrontConfig;
import com.zaltadex.store.storefront.dto.capabilities.Capability;
import com.zaltadex.store.storefront.dto.capabilities.ContentModeCapability;
import com.zaltadex.store.storefront.dto.capabilities.ContentModeCapability.ContentCategory;
import com.zaltadex.store.storefront.dto.user.User;
import com.onmobile.apache.http.client.HttpClient;
import com.onmobile.apache.http.impl.client.cache.CacheConfig;
import com.onmobile.apache.http.params.BasicHttpParams;
import com.onmobile.apache.http.params.HttpConnectionParams;
import com.onmobile.apache.http.params.HttpParams;
import com.onmobile.apache.http.params.HttpProtocolParams;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Currency;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Every setting and cached object is static, so callers use the class without instances and all of
 * them share one set of values.
 */
public class Configuration {

    // sTag used for log messages.
    private static final String sTag = LogHelper.getLogTag(Configuration.class);

    /**
     * Fields marked Ignored are skipped by the reflective loader, so properties cannot overwrite
     * these cached objects; getCatalogConfig rebuilds this one while its user ID is null or blank.
     */
    @Ignored
    private static BasicCatalogConfig sCatalogConfig;

    /**
     * Set by loadFromProperties and null before it runs; the factories use it for the current
     * user, the package name and as the context for HTTP clients.
     */
    @Ignored
    private static LwmMusicStoreApp mApp;

    /**
     * Read during loading; getSplashScreenConfig copies its version name and version code into the
     * client data.
     */
    @Ignored
    private static PackageInfo sPackageInfo;

    // Indicates whether a parameter is required or not.
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Required 
    { 
        /**
         * Runtime retention lets loadFromProperties find this annotation through getAnnotation; a
         * field carrying it with no matching property key makes the load throw
         * MissingConfigurationException. The info element is not read anywhere shown.
         */
        String info() default ""; 
    }
    
    // Indicates whether a parameter should be ignored by the reflective
    // property to object mapper.
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Ignored 
    { 
        /**
         * A field carrying this annotation is skipped before its name is looked up, so it is never
         * set from properties and never checked for Required.
         */
        String info() default ""; 
    }
    
    /**
     * Walks every field declared on this class and sets it from the property with the same name;
     * private static fields can be set without setAccessible because the caller is this class.
     * Text that fails the numeric check for its type is ignored, and the field keeps its
     * initializer value. Fields are handled one at a time, so a missing Required field or a
     * conversion exception stops the loop with earlier fields already assigned.
     */
    public static void loadFromProperties(LwmMusicStoreApp app, Properties properties) 
    		throws IllegalArgumentException, 
    		       IllegalAccessException, 
    		       MissingConfigurationException, PackageManager.NameNotFoundException {

    	Log.d(sTag, "Loading configuration from properties.");

    	// Stored first because the package lookup on the next line and every later factory method
    	// use the application object.
    	mApp = app;
    	
        // Flag 0 asks for the basic package info, which includes versionName and versionCode; an
        // unknown package throws NameNotFoundException out of this method.
        sPackageInfo = mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), 0);

    	// getDeclaredFields returns this class's own fields in no guaranteed order, so with
    	// several Required fields missing, which one gets reported can vary.
    	for(java.lang.reflect.Field field: Configuration.class.getDeclaredFields()) {
    		
    		if(field.getAnnotation(Configuration.Ignored.class) != null) continue;

    		// A key that is present with an empty value still counts as present: a String field
    		// becomes "", and numeric fields keep their defaults because "" fails to parse.
    		if(properties.containsKey(field.getName())) {
    			
    			// Convert the property text according to the type of the field.
    			String s = properties.get(field.getName()).toString();
    			
    			// Wrapper Integer fields such as catalog_port get a boxed value, so "8080" becomes
    			// 8080; non-numeric text leaves the field at its default of null.
    			if(field.getType().equals(Integer.class)) {
    				if(isNumeric(s)) 
    					field.set(null, Integer.valueOf((String)s));
    			} else
    			if(field.getType().equals(int.class) || field.getType().equals(Integer.class)) {
    				// Primitive int fields such as timeoutConnection: "15000" sets 15000, while
    				// "15s" fails isNumeric and the 10000 default stays.
    				if(isNumeric(s)) 
    					field.setInt(null, Integer.parseInt(s));
    			} else
    			if(field.getType().equals(long.class)) {
    				// Long fields such as the ringback schedules; text outside the long range
    				// fails isLong and keeps the default of 0.
    				if(isLong(s)) 
    					field.setLong(null, Long.parseLong(s));
    			} else
    			if(field.getType().equals(boolean.class)) {
    				// Boolean.parseBoolean gives true only for "true" in any letter case, so
    				// values such as "yes" or "1" set the field to false.
    				if(isBoolean(s)) 
    					field.setBoolean(null, Boolean.parseBoolean(s));
    			} else
    			if(field.getType().equals(double.class)) {
    				// Double fields such as download_fee, for example "0.99"; unparseable text
    				// keeps the default.
    				if(isDouble(s))
    					field.setDouble(null, Double.parseDouble(s));
    			} else
    			if(field.getType().equals(BigDecimal.class)) {
    				// The BigDecimal constructor throws NumberFormatException on malformed text,
    				// and that exception leaves this method uncaught.
    				field.set(null, new BigDecimal(s));
    			} else
			    if(Set.class.isAssignableFrom(field.getType())) {
	    			// Logging the generic type is wrapped so that a failure here cannot stop the
	    			// load.
	    			try {
	    		    	Log.d(sTag, field.getName() + " is set: " + field.getGenericType().toString());
	    			} catch (Exception e) {
	    				// Eat it!
	    			}
    		    	// The cast needs the field to be declared with type arguments; for
    		    	// enabled_modes the single argument is ContentMode.
    		    	Type[] gps = ((ParameterizedType)field.getGenericType()).getActualTypeArguments();
		        	// Only sets with exactly one argument that is an enum class are converted; any
		        	// other set field is left as it was.
		        	if(gps.length == 1) {
		        		Class<?> enumClass = (Class<?>) gps[0];
		        		if(enumClass.isEnum()) {
		        			handleEnumSet(field, s, enumClass);
		        		}
		        	}
    			} else
    			if(field.getType().isEnum()) {
    				// Enum fields such as catalog_scheme or authentication_strategy are set by
    				// exact constant name, for example "HTTPS".
    				handleEnum(field, s);
    			} else
    			if(s.startsWith("C;")) {
    				// Collection map in the form "C;key1=value1;key2=value2".
    				s = s.substring(2);
    				// With "C;a=1;b=2" the prefix is stripped, leaving "a=1;b=2", which yields the
    				// map entries a→1 and b→2.
    				String[] collection = s.split(";");
    				Map<String, String> tmp = new HashMap<String, String>();
    				for(String c: collection) {
    					// Pieces without "=" are dropped, and so is "k=", because split removes
    					// the trailing empty string; for "k=v=w" only "v" is stored.
    					String[] separatedByEquals = c.split("=");
    					if (separatedByEquals.length >= 2) {
    						tmp.put(separatedByEquals[0], separatedByEquals[1]);
    					}
    				}
    				// The new map replaces the field's previous value. This prefix is tested
    				// before the plain-string case, so a String field whose value starts with "C;"
    				// is handed a map, which field.set rejects with IllegalArgumentException.
    				field.set(null, tmp);
    			} else {
    				// Any other type gets the raw text; field.set throws IllegalArgumentException
    				// if that type cannot hold a String.
    				field.set(null, s);
    			}
    		} else {
    			// Not in properties dict. If it is annotated Required, then raise an exception.
    			if(field.getAnnotation(Required.class) != null) {
    				// Fields handled earlier in the loop keep the values already assigned to them.
    				throw new MissingConfigurationException("Required configuration property '" + field.getName() + "' is missing.");
    			}
    		}
    	}

    	// Some devices only support full-track music.
    	if (isFTOnlyDevice()) {
    		// This runs after the loop because enabled_modes has to be loaded first; as a Required
    		// set it is non-null once the loop completes.
    		enabled_modes.remove(ContentMode.RING_TONES);
    		enabled_modes.remove(ContentMode.RINGBACK_TONES);
    	}
    }

    /**
     * Trims Build.MODEL and compares it, ignoring case, with a fixed list of six model strings. A
     * NoSuchFieldError while reading the field is caught, and the result stays false.
     */
    private static boolean isFTOnlyDevice() {
		boolean result = false;
		
    	try {
    		String model = android.os.Build.MODEL;
	    	model = model.trim();
	    	if ("V55".equalsIgnoreCase(model)
	    	|| "PG41200".equalsIgnoreCase(model)
	    	|| "SPH-P500".equalsIgnoreCase(model)
	    	|| "SPH-P100".equalsIgnoreCase(model)
	    	|| "SM-T217S".equalsIgnoreCase(model)
	    	|| "V72C".equalsIgnoreCase(model)) {
	    		result = true;
	    	}
    	} catch (NoSuchFieldError e) {
    		// Eat it!
    	}
    	return result;
	}

	/**
	 * Splits the text on commas and resolves each piece as a constant, so
	 * "RING_TONES,FULL_TRACK_MUSIC" gives a two-element set. Spaces are not trimmed, so "
	 * FULL_TRACK_MUSIC" throws IllegalArgumentException, and duplicate names collapse into one
	 * element. A fresh set replaces the field, so any default is discarded.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	protected static void handleEnumSet(Field field, String s, Class<?> c) throws IllegalAccessException {
		Class<Enum> enumClass = (Class<Enum>) c;
		EnumSet set = EnumSet.noneOf(enumClass);
		String[] elements = s.split(",");
		for (String element: elements) {
			set.add(handleEnum(c, element));
        }
        Log.d(sTag, field.getName() + " is enum set, set to: " + set.toString());
        field.set(null, set);
	}
	
	/**
	 * Resolves the constant against the field's own declared type, so one helper serves every enum
	 * field.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private static void handleEnum(Field field, String s) throws IllegalAccessException {
		Enum o = handleEnum(field.getType(), s);
		Log.d(sTag, field.getName() + " is enum, set to: " + o.name());
		field.set(null, o);
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	protected static Enum handleEnum(Class<?> c, String s) {
		Class<Enum> enumClass = (Class<Enum>) c;
		Enum o = (Enum) enumClass.getEnumConstants()[0];
		// Enum.valueOf needs the exact constant name with matching case; an unknown name throws
		// IllegalArgumentException, which stops loadFromProperties.
		o = Enum.valueOf(enumClass, s);
		return o;
	}

    @Ignored
    private static BasicStorefrontConfig sStorefrontConfig;
    @Ignored
    private static BasicStorefrontConfig sStorefrontAuthTokenConfig;
    @Ignored
    private static BasicSplashScreenConfig sSplashScreenConfig;
    @Ignored
    private static HttpClient sStorefrontHttpClient;
    
    /**
     * Built once, on first call, from the settings at that moment, so later changes to the
     * storefront fields do not reach the cached config. Calling getHttpClient here also starts an
     * idle-connection cleanup thread if that client already exists.
     */
    public static synchronized StorefrontConfig getStorefrontConfig() {
    	if(sStorefrontConfig == null) {
	    	sStorefrontConfig = new BasicStorefrontConfig(getHttpClient(),
	    	                                              getUserAgent(),
	    	                                              control_id,
	    	                                              getStorefrontID(),    	                                              
	    	                                              storefront_general_scheme,  
	    	                                              storefront_auth_token_scheme,
	    	                                              getStorefrontHost(),
	    	                                              getStorefrontBasePath(),
	    	                                              isStorefrontOverrideVersionOn(),
	    	                                              getStorefrontVersion());
    	}
    	return sStorefrontConfig;
    }

    public static synchronized StorefrontConfig getStorefrontAuthTokenConfig() {
    	// When the override is off, auth-token requests share the general storefront config and
    	// never build a second object.
    	if(!isStorefrontOverrideAuthTokenOn()) {
    		return getStorefrontConfig();
    	} else {
	    	if(sStorefrontAuthTokenConfig == null) {
	    		// The separate config takes its own host, base path and version string but still
	    		// reads the general version-override flag and both scheme fields.
	    		sStorefrontAuthTokenConfig = new BasicStorefrontConfig(getHttpClient(),
														    		   getUserAgent(),
														    		   control_id,
														    		   getStorefrontID(),
														    		   storefront_general_scheme,  
														    		   storefront_auth_token_scheme,
														    		   getStorefrontAuthTokenHost(),
														    		   getStorefrontAuthTokenBasePath(),
														    		   isStorefrontOverrideVersionOn(),
														    		   getStorefrontAuthTokenVersion());
	    	}
	    	return sStorefrontAuthTokenConfig;
    	}
    }

	@Ignored
    private static HttpClient sCatalogHttpClient;

    public static synchronized CatalogConfig getCatalogConfig() {
    	// The cached config is replaced whenever its user ID is null or blank, so calls made
    	// before a user exists keep rebuilding it. Once a non-blank ID is stored, the config stays
    	// in place even if the user later changes.
    	if(sCatalogConfig == null || sCatalogConfig.getUserID() == null || "".equals(sCatalogConfig.getUserID().trim())) {
    		User user = mApp.getUser_2();
    		// An empty string is passed when the application has no user yet, which causes the
    		// next call to rebuild again.
    		String userId = "";
    		if(user != null) {
    			userId = user.getID();
    		}
    		sCatalogConfig = new BasicCatalogConfig(getCatalogHttpClient(), 
    			                                    catalog_scheme, 
    			                                    catalog_host, 
    			                                    catalog_port, 
    			                                    catalog_base_path,
						                            getUserAgent(),
						                            store_id,
						                            userId,
						                            getCatalogTypes());
    	}
    	return sCatalogConfig;
    }

    /**
     * Requires loadFromProperties to have run, since the client data reads the stored package info
     * and application.
     */
    public static synchronized SplashScreenConfig getSplashScreenConfig() {
    	if(sSplashScreenConfig == null) {
    		ClientData clientData = new ClientData();
    		clientData.setApplicationVersion(Configuration.sPackageInfo.versionName);
    		clientData.setApplicationIdentifier(mApp.getPackageName());
    		clientData.setManufacturer(android.os.Build.MANUFACTURER);
            clientData.setModel(android.os.Build.MODEL);
            Locale locale = Locale.getDefault();
            // The locale is lowercased with its own rules, so en_US becomes "en_us".
            clientData.setLanguage(locale.toString().toLowerCase(locale));
            clientData.setApplicationVersionCode(Configuration.sPackageInfo.versionCode);
            sSplashScreenConfig = new BasicSplashScreenConfig(Configuration.getHttpClient(),
    													      getStorefrontID(),
    													      clientData,
    													      Configuration.getSplashScreenHost(),
    													      Configuration.getSplashScreenBasePath(),
    													      isSplashScreenOverrideVersionOn(),
    													      Configuration.getSplashScreenVersion());
    	}
    	return sSplashScreenConfig;
    }

    /**
     * Turns the enabled content modes into catalog item types and always adds playlists and
     * bundles, whichever modes are enabled.
     */
    private static EnumSet<ContentItemType> getCatalogTypes() {
    	EnumSet<ContentItemType> contentItemTypes = AppMode.getContentItemTypes(getEnabledModes());
    	contentItemTypes.add(ContentItemType.PLAYLIST);
    	contentItemTypes.add(ContentItemType.BUNDLE);
    	return contentItemTypes;
    }

    /**
     * Built on the first call and reused for the life of the process.
     */
    private static String user_agent = null;
    public static String getUserAgent() {
    	if(user_agent == null) {
    		// Logs every public static field of Build for diagnostics; a field that cannot be
    		// read, or whose value is null, is logged as unreadable instead of throwing.
    		Field[] xs = android.os.Build.class.getFields();
    		for(Field x: xs) {
    			if(Modifier.isStatic(x.getModifiers())) {
    				try {
    					Log.d(sTag, String.format("%s: '%s'", x.getName(), x.get(null).toString()));
    				} catch (Exception e) {
    					Log.d(sTag, String.format("Could not read '%s'", x.getName()));
    				}
    			}
    		}
            Locale locale = Locale.getDefault();
            // With core_version "3.1", release "4.4" and locale en_US, the result is the app token
            // followed by "/3.1 (Android 4.4; en_us; MODEL/DISPLAY)"; a null core_version is
            // rendered as "null".
            String testUA = String.format("LiveWireAndroidStore/%s (Android %s; %s; %s/%s)",
    				                      core_version,
    				                      android.os.Build.VERSION.RELEASE,
    				                      locale.toString().toLowerCase(locale),
    				                      android.os.Build.MODEL,
    				                      android.os.Build.DISPLAY);
            user_agent = testUA;
    		Log.d(sTag, String.format("Test User-Agent: '%s'", testUA));
    	}
		// Logged on every call, including cached returns.
		Log.d(sTag, String.format("User-Agent: '%s'", user_agent));
		return user_agent;
    }
    
    /**
     * The first call builds the client with the configured timeouts, the user agent and the
     * certificate from the raw resource; later calls return the same client.
     */
    public synchronized static HttpClient getHttpClient() {
    	if(sStorefrontHttpClient == null) {
    		HttpParams httpParameters = new BasicHttpParams();
    		HttpConnectionParams.setConnectionTimeout(httpParameters, 
    				                                  timeoutConnection);
    		HttpConnectionParams.setSoTimeout(httpParameters, 
    				                          timeoutSocket);
    		HttpProtocolParams.setUserAgent(httpParameters, getUserAgent());
    		sStorefrontHttpClient = new CatalogHttpClient(mApp, 
    				                                      R.raw.mycert,
    				                                      httpParameters);
    	} else {
    		// Each reuse starts a new thread that closes connections idle for 60 seconds or more,
    		// so pooled connections are trimmed away from the caller's thread.
    		Thread background = new Thread() {
                public void run() {
                    sStorefrontHttpClient.getConnectionManager().
                            closeIdleConnections(60, TimeUnit.SECONDS);  
                }        
            };
            background.start();
    	}
    	return sStorefrontHttpClient;
    }

    /**
     * Same pattern as getHttpClient, but the client gets its own response cache and pool, separate
     * from the storefront client.
     */
    public synchronized static HttpClient getCatalogHttpClient() {
    	if(sCatalogHttpClient == null) {
    		HttpParams httpParameters = new BasicHttpParams();
    		HttpConnectionParams.setConnectionTimeout(httpParameters, 
    				                                  timeoutConnection);
    		HttpConnectionParams.setSoTimeout(httpParameters, 
    				                          timeoutSocket);
    		HttpProtocolParams.setUserAgent(httpParameters, getUserAgent());
    		
    		CacheConfig config = new CacheConfig();
			// A private cache; heuristic caching keeps responses that lack explicit freshness
			// headers for 300 seconds, with at most 200 entries.
			config.setSharedCache(false);
			config.setHeuristicCachingEnabled(true);
			config.setHeuristicDefaultLifetime( 300);
			config.setMaxCacheEntries(200);
    		
    		sCatalogHttpClient = new CachingCatalogHttpClient(mApp, 
    				                                      R.raw.mycert,
    				                                      httpParameters, config);
    	} else {
    		// As with the storefront client, each reuse spawns a thread that closes connections
    		// idle for 60 seconds or more.
    		Thread background = new Thread() {
                public void run() {
                	sCatalogHttpClient.getConnectionManager().
                            closeIdleConnections(60, TimeUnit.SECONDS);  
                }        
            };
            background.start();
    	}
    	return sCatalogHttpClient;
    }

    /**
     * @return the enable_initial_popup
     */
    public static boolean isEnableInitialPopup() {
		return enable_initial_popup;
	}

	/**
	 * @param enable_initial_popup the enable_initial_popup to set
	 */
	public static void setEnableInitialPopup(boolean enable_initial_popup) {
		Configuration.enable_initial_popup = enable_initial_popup;
	}

	/**
	 * Builds a new client on every call without caching it, and writes the user agent into the
	 * caller's params object.
	 */
	public synchronized static HttpClient getHttpClient(HttpParams params) {
    	HttpProtocolParams.setUserAgent(params, getUserAgent());
		return new CatalogHttpClient(mApp, R.raw.mycert, params);
    }

	// Configuration items related to the storefront client.
    private static String storefront_base_path;
    public static String getStorefrontHost() { return storefront_host; };
    /**
     * Required: loading fails without this key. The base path is optional and stays null when it
     * is absent.
     */
    @Required private static String storefront_host;
    public static String getStorefrontBasePath() { return storefront_base_path; };
    private static boolean storefront_version_override_on;
    private static String storefront_version_override_string;
    public static String getStorefrontVersion() { return storefront_version_override_string; };
    public static boolean isStorefrontOverrideVersionOn() { return storefront_version_override_on; };
    private static boolean storefront_auth_token_override_on;
    public static boolean isStorefrontOverrideAuthTokenOn() { return storefront_auth_token_override_on; };
    private static String storefront_auth_token_host;
    public static String getStorefrontAuthTokenHost() { return storefront_auth_token_host; };
    private static String storefront_auth_token_base_path;
    public static String getStorefrontAuthTokenBasePath() { return storefront_auth_token_base_path; };
    private static String storefront_auth_token_version_override_string;
    public static String getStorefrontAuthTokenVersion() { return storefront_auth_token_version_override_string; };
    /**
     * Both schemes default to HTTPS unless a property names another HTTPScheme constant.
     */
    private static HTTPScheme storefront_general_scheme = HTTPScheme.HTTPS;
    private static HTTPScheme storefront_auth_token_scheme = HTTPScheme.HTTPS;
    // Configuration items related to the splash screen service.
    private static String splash_screen_base_path;
    public static String getSplashScreenHost() { return splash_screen_host; };
    /**
     * Required like storefront_host; the splash base path and version override are optional.
     */
    @Required private static String splash_screen_host;
    public static String getSplashScreenBasePath() { return splash_screen_base_path; };
    private static boolean splash_screen_version_override_on;
    private static String splash_screen_version_override_string;
    public static String getSplashScreenVersion() { return splash_screen_version_override_string; };
    public static boolean isSplashScreenOverrideVersionOn() { return splash_screen_version_override_on; };

    // Configuration items related to catalog client.
    @Required private static String catalog_base_path; 
    @Required private static String catalog_host;
    /**
     * Catalog requests default to HTTP, and the port stays null unless a numeric catalog_port is
     * given.
     */
    private static HTTPScheme catalog_scheme = HTTPScheme.HTTP;
    private static Integer catalog_port = null;
	/**
	 * Appears in the user agent, which is cached after its first build, so the value must be
	 * loaded before any client is created.
	 */
	private static String core_version;

    // Configuration items related to HttpClient connection timeouts.
    private static int timeoutConnection = 10000;
    /**
     * Both values are in milliseconds, as HttpConnectionParams expects: 10 s to connect and 30 s
     * of socket inactivity. They are read only when a client is first built.
     */
    private static int timeoutSocket = 30000;

    public static int getConnectionTimeout() { return timeoutConnection; }

    public static int getSocketTimeout() { return timeoutSocket; }

    /**
     * Required, and passed as the storefront ID to the storefront and splash configs and as the
     * store ID to the catalog config.
     */
    @Required public static int store_id;

    public static int getStorefrontID() { return store_id; }

    // When set, the application runs in demo mode.
    public static String demo_token;
    public static     boolean hide_title = true;
    /**
     * Passed unchanged into both storefront configs.
     */
    public static     String control_id;
    public static     String environment_name;
    
    private static boolean allow_unauthenticated_user = false;
    
    private static boolean enable_music_player = true;
    
    private static boolean enable_aoc = false;
    private static String optional_extra_credential;

    // Configuration items related to LiveWire user credentialing
    @Required private static UserCredentialStrategies credentialing_strategy;
    /**
     * Set from the property by exact constant name of UserCredentialStrategies.
     */
    public static UserCredentialStrategies getCredentialingStrategy() { return credentialing_strategy; }
    
    // Configuration items related to LiveWire user authentication
    @Required private static AuthenticationStrategies authentication_strategy;
    @SuppressWarnings("unused")
	private static boolean authenticate_at_startup;
    
    public static AuthenticationStrategies getAuthenticationStrategy() { 
    	return authentication_strategy; 
    }

    public static String getOptionalExtraCredential() { return optional_extra_credential; }

    /**
     * Overrides the loaded value at runtime; getOptionalExtraCredential returns whichever value
     * was set last.
     */
    public static void setOptional_extra_credential(String optional_extra_credential) {
		Configuration.optional_extra_credential = optional_extra_credential;
	}
    
    // All apps enter credentialed mode at startup.
    public static boolean isAuthenticationRequiredAtStartup() { 
    	return true; 
    }
    
    // Whether execution may continue without an authenticated user.
    public static boolean allowUnauthenticatedUser() { 
    	return allow_unauthenticated_user; 
    }
    
    public static boolean isDemoMode() {
    	// Any loaded value, even an empty string, turns demo mode on, because only a missing key
    	// leaves the token null.
    	return demo_token != null;
    }
    
    /**
     * If this is true then album on charge related functionality will be
     * enabled.
     * 
     * @return whether album on charge is enabled.
     */
    public static boolean isAoCEnabled() {
    	return enable_aoc;
    }

    /**
     * The download fee is the fee that a user pays in order to download an 
     * album to his/her MDN.
     * 
     * @return a BigDecimal containing the download fee.
     */
    private static double download_fee = 0.0d;
	/**
	 * new BigDecimal(double) carries the double's exact binary value, so a fee of 0.99 becomes a
	 * long decimal slightly below 0.99 and not exactly 0.99.
	 */
	public static BigDecimal getDownloadFee() { return new BigDecimal(download_fee); };
	public static boolean hasDownloadFee() { return getDownloadFee().compareTo(BigDecimal.ZERO) == 0; };

    /**
     * Whether unsubscribed users will see upsell/subscription offers.
     */
	private static boolean upsell_subscriptions = false;
	
	public static boolean upsellSubscriptions() {	return upsell_subscriptions; }
    
	/**
     * Whether subscribed users will see subscription offers.
     */
	private static boolean always_upsell_subscriptions = false;
	
	public static boolean alwaysUpsellSubscriptions() {	return always_upsell_subscriptions; }

	private static boolean enable_unsubscribe = false;
    
	public static boolean isUnsubscribeEnabled() { return enable_unsubscribe; }

	// Everything except ringback tones can be downloaded.
	public static boolean isDowloadableType(ContentItemType rcit) {
    	return rcit != ContentItemType.RINGBACK_TONE;
    }

    /**
     * An ISO 4217 code read from properties; every price formatter that falls back to the
     * configured currency depends on it.
     */
    public static String price_code;
    
    /**
     * Get the currency code.
     *
     * @return the currency for formatting currency rendered to the UI.
     * @throws IllegalArgumentException if the currency code is not recognized by the Java system.
     */
    public static Currency getCurrency() {
    	// Currency.getInstance throws NullPointerException when price_code was never loaded, and
    	// IllegalArgumentException for an unknown code.
    	return Currency.getInstance(price_code);
    }
    
    /**
     * Format a price string taking into account the given currency code,
     * falling back to the configured currency when it is null.
     *
     * @param bd The amount to format.
     * @param currencyCode The currency code, or null.
     * @return A formatted string containing the price.
     */
    public static String formatPriceString(BigDecimal bd, String currencyCode) throws IllegalArgumentException {
    	String result;
    	// A null code falls back to the configured price_code currency, and the fallback is logged
    	// as a warning.
    	if(currencyCode == null) {
    		Log.w(sTag, "Currency passed was null!");
    		// Try it with the default.
    		result = formatPriceString(bd, getCurrency());
    	} else {
    		// An unrecognised code throws IllegalArgumentException here and is not caught.
    		result = formatPriceString(bd, Currency.getInstance(currencyCode));
    	}
    	return result;    
    }
    
    /**
     * Format a price string taking into account the configured currency.
     *
     * @param bd The amount to format.
     * @return A formatted string containing the price.
     */
    public static String formatPriceString(BigDecimal bd) throws IllegalArgumentException {
    	return formatPriceString(bd, getCurrency());
    }

    /**
     * Convenience method of formatPriceString above but takes price as a string instead of an object.
     *
     * @param price The amount to format, as text.
     * @return A formatted string containing the price.
     */
    public static String formatPriceString(String price) throws IllegalArgumentException {
    	try {
			// "1.5" becomes 1.5 through Double.toString, so no binary noise appears; non-numeric
			// text is rethrown as IllegalArgumentException, but a null price throws
			// NullPointerException, which is not caught.
			BigDecimal bd = BigDecimal.valueOf(Double.valueOf(price));
	    	return formatPriceString(bd, getCurrency());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Unknown price format", e);
		}
    }
    
    /**
     * Format a price string that includes currency in a standardized way.
     *
     * @param bd A big decimal containing the quantity to format.
     * @param currency A currency.
     * @return a String containing the desired price.
     */
    public static String formatPriceString(BigDecimal bd, Currency currency) {
    	// Uses the default locale's currency pattern with the given currency swapped in, so under
    	// en_US, USD 1.5 formats as "$1.50".
    	NumberFormat nf = NumberFormat.getCurrencyInstance();
    	nf.setCurrency(currency);
    	String result;
    	try {
    		result = nf.format(bd);
	    }
	    catch(Exception e) {
	    	// Any formatting failure returns this fixed placeholder in place of an exception.
	    	result = "$X.XX";
	    }
    	return result;
    }
    
    // Help configuration.
    private static boolean enable_help_menu;
    /**
     * Both the flag and a loaded help_url are needed; with the flag on but no URL the menu stays
     * disabled.
     */
    public static boolean isHelpMenuEnabled() { return enable_help_menu && help_url != null; }
    private static String help_url;
    public static String getHelpURL() { return help_url; }
    
	/* The kind of activity that is used as the initial application interface.
     */
    public enum HomePageType {
		/**
		 * getHomePage maps each constant to an activity, and the home_page property must name one
		 * of them exactly.
		 */
		AUTO, 
		WELCOME, 
		STORE, 
		BUTTONS, 
		STACK_OF_BANNERS;
	}
    
    /**
     * AUTO lets getHomePage choose between the chooser and the tab activity based on how many
     * modes are enabled.
     */
    private static HomePageType home_page = HomePageType.AUTO;
    
    public static int getSplashTimeout() {
		// Zero unless the splash_timeout property supplies another integer.
		return splash_timeout;
	}

	private static boolean per_store_media_db = false;
    
    public static boolean isPerStoreMediaDatabase() { return per_store_media_db; }

    private static boolean rbt_auto_renew = true;
    
    public static boolean isRingBackAutoRenew() { return rbt_auto_renew; }

    private static boolean enable_background_download = true;
    
    private static boolean enable_player_widget = false;
    
    public static boolean isPlayerWidgetEnabled() { return enable_player_widget; }
    
    private static boolean enable_initial_popup = false;

    private static boolean enable_album;
    
    public static boolean isAlbumEnabled() { return enable_album; }
    
    private static int increase_home_spacing_by = 0;
    
    public static int getIncreaseHomeSpacingBy() { return increase_home_spacing_by; }
    /**
     * Replaces the loaded value at runtime.
     */
    public static void setIncreaseHomeSpacingBy(int x) { increase_home_spacing_by = x; }

    /**
     * For AUTO, enabled modes {RING_TONES, FULL_TRACK_MUSIC} select the chooser and a single mode
     * selects the tab activity. This needs a completed load, since getEnabledModes returns null
     * before then.
     */
    public static Class<? extends Activity> getHomePage() {
    	Class<? extends Activity> result;
		switch (home_page) {
		case AUTO:
			// Avoid the chooser when there is only one option.
			if (getEnabledModes().size() > 1) {
				result = HomePageChooserActivity.class;
			} else {
				result = HomeTabActivity.class;
			}
			break;
		case WELCOME:
			result = HomePageChooserActivity.class;
			break;
		case STORE:
			result = HomeTabActivity.class;
			break;
		case BUTTONS:
			result = HomeScreenActivity.class;
			break;
		case STACK_OF_BANNERS:
			result = StackOfBannersHomeScreen.class;
			break;
		// Only reached if HomePageType gains a constant that this switch does not map.
		default:
			throw new IllegalStateException("Mode '" + home_page.name() + "' is not supported.");
		}
        return result;
    }

    // Enabled modes configuration
    @Required private static EnumSet<AppMode.ContentMode> enabled_modes;

    /**
     * Both deprecated checks delegate to isEnabledMode with a fixed mode.
     */
    @Deprecated
    public static boolean isRBTEnabled() { return isEnabledMode(ContentMode.RINGBACK_TONES); }

    @Deprecated
    public static boolean isFTEnabled() { return isEnabledMode(ContentMode.FULL_TRACK_MUSIC); }
    
	public static boolean isEnabledMode(ContentMode mode) {
		// Throws NullPointerException if called before loadFromProperties has set the set.
		return enabled_modes.contains(mode);
	}

	public static Set<AppMode.ContentMode> getEnabledModes() {
		// A read-only view over the live set, so later removals by isFTOnlyDevice handling or
		// updateWithCapabilities show through it.
		return enabled_modes == null ? null : Collections.unmodifiableSet(enabled_modes);
	}    

    // RBT home page configuration.
    private static String rbt_home_chart_collection;
    private static String rbt_home_banner_collection;
    
    public static String getRBTHomeChartCollection() { return rbt_home_chart_collection; };
    public static String getRBTHomeBannerCollection() { return rbt_home_banner_collection; };

    /**
     * Ringback and ring tone modes have their own chart collection, and every other mode falls
     * back to the general home_chart_collection.
     */
    public static String getHomeChartCollection(AppMode m) {
    	String res;
    	switch (m.getContentMode()) {
    	case RINGBACK_TONES:
    		res = rbt_home_chart_collection;
    		break;
    	case RING_TONES:
    		res = ringtone_home_chart_collection;
    		break;
    	default:
    		res = home_chart_collection;
    	}
    	return res;
    }

    public static String getHomeBannerCollection(AppMode m) {
    	return getHomeBannerCollection(m.getContentMode());
    }

    /**
     * Same mapping as the chart lookup: full-track and any other mode use home_banner_collection.
     */
    public static String getHomeBannerCollection(ContentMode m) {
    	String res;
    	switch (m) {
    	case RINGBACK_TONES:
    		res = rbt_home_banner_collection;
    		break;
    	case RING_TONES:
    		res = ringtone_home_banner_collection;
    		break;
    	default:
    		res = home_banner_collection;
    	}
    	return res;
    }

    /**
     * Loaded from a property in the "C;key=value;..." form; stays null if the key is absent.
     */
    public static Map<String, String> language_collections;

    // General home page configuration.
    public static String home_chart_collection;

    /**
     * Both maps use the same "C;" property format as language_collections.
     */
    public static Map<String, String> chart_collections;
    public static Map<String, String> chart_collections_shortcuts;

    private static String reco_engine;
    
    public static String getRecoEngine() { return reco_engine; }
    
    private static String reco_max;
    
    public static String getRecoMax() { return reco_max; }
    
    private static String ringtone_home_chart_collection;
    private static String ringtone_home_banner_collection;
    
    public static String home_banner_collection;
    
    private static String home_page_chooser_chart_collection;
    public static String getHomePageChooserChartCollection() { return home_page_chooser_chart_collection; }
    
    private static boolean enable_rbt_recommendation;
    
    public static boolean isRBTRecommendationEnabled() { return enable_rbt_recommendation; }
    
    private static boolean enable_ringtone_recommendation;
    
    public static boolean isRingtoneRecommendationEnabled() { return enable_ringtone_recommendation; }
    
    private static String ringtone_genre_chart_collection;
    private static String ringback_genre_chart_collection;
    private static String music_genre_chart_collection;
    
    public static String getGenreChartGroup(AppMode m) { 
    	return getGenreChartGroup(m.getContentMode());
    }

    /**
     * Returns null for any mode without a genre collection, so callers must handle a missing
     * group.
     */
    public static String getGenreChartGroup(ContentMode m) { 
    	String res;
    	switch (m) {
    	case RINGBACK_TONES:
    		res = ringback_genre_chart_collection;
    		break;
    	case RING_TONES:
    		res = ringtone_genre_chart_collection;
    		break;
    	case FULL_TRACK_MUSIC:
    		res = music_genre_chart_collection;
    		break;
    	default:
    		res = null;
    	}
    	return res;
    }
    
    private static String home_screen_banner_collection;
    
    public static String getHomeScreenBannerCollection() { return home_screen_banner_collection; }
    
    private static boolean enable_rental_mode;
    
    public static boolean isRentalModeEnabled() { return enable_rental_mode; }

    public static boolean enable_preview;
    
    private static boolean enable_track_recommendation;
    
    public static boolean isTrackRecommendationEnabled() { return enable_track_recommendation; }
    
    private static boolean enable_album_recommendation;
    
    public static boolean isAlbumRecommendationEnabled() { return enable_album_recommendation; }
    
    private static boolean enable_send_feedback;
    
    private static String send_feedback_email_address;
    
    private static boolean enable_wifi_download_only_option = true;
    
    public static boolean enable_eula;
    
    public static boolean isSendFeedbackEnabled() { return enable_send_feedback; }

	public static String getFeedbackEmailAddress() { return send_feedback_email_address; }

	public static boolean isWifiDownloadOnlyOptionEnabled() { return enable_wifi_download_only_option; }

	public static String getFacebook_app_id() {
		return facebook_app_id;
	}

	public static void setFacebook_app_id(String facebook_app_id) {
		Configuration.facebook_app_id = facebook_app_id;
	}

	public static String getGoogleAnalyticsTrackingId() {
		return google_analytics_tracking_id;
	}

	public static void setGoogleAnalyticsTrackingId(String tracking_id) {
		Configuration.google_analytics_tracking_id = tracking_id;
	}

	private static String facebook_app_id;
	
    private static String google_analytics_tracking_id;

	public static boolean isBackgroundDownloadEnabled() { 
    	// Rental mode forces background downloads on even when enable_background_download is
    	// false.
    	return enable_rental_mode || enable_background_download; 
    }
    
    private static boolean enable_redownload = true;
    
    public static boolean isRedownloadEnabled() { return enable_redownload; }
    
    private static boolean enable_access_wifi_settings = false;
    
    public static boolean isAccessWifiSettingsEnabled() { return enable_access_wifi_settings; }
    
    private static boolean show_timeout_warning = true;
    
    public static boolean isShowTimeoutWarning() { return show_timeout_warning; }
    
    /**
     * @return {@code true} if music playback is enabled, {@code false} otherwise.
     */
    public static boolean isMusicPlayerEnabled() {
    	return enable_music_player;
    }

    private static String version_string;

    private static int build_number;

    private static boolean iconify_menu_separators;
    
    public static boolean isIconifyMenuSeparators() { 
    	return iconify_menu_separators; 
    }

    /**
     * Both schedules stay 0 unless numeric long properties supply values.
     */
    private static long ringback_default_rule_schedule = 0;
    private static long ringback_after_hours_rule_schedule = 0;

    public static long getRingBackDefaultRuleSchedule() {
    	return ringback_default_rule_schedule;
    }
    
    public static long getRingBackAfterHoursSchedule() {
    	return ringback_after_hours_rule_schedule;
    }

    /**
     * Defaults to 20 unless a numeric property overrides it.
     */
    private static int recent_download_list_size = 20;

    public static int getRecentDownloadListSize() {
    	return recent_download_list_size;
    }

    /**
     * Defaults to 24 unless a numeric property overrides it.
     */
    private static int subscription_refresh_rate = 24;

    public static int getSubscriptionRefreshRate() {
    	return subscription_refresh_rate;
    }

	private static String external_locker_url;

	public static String getExternalLockerURL() {
		return external_locker_url;
	}

	private static boolean enable_stephen_jemete_s_stupid_features;

	private static int splash_timeout = 0;

	private static boolean lang_changer;

	private static boolean launch_language_settings_from_settings = false;
	
	private static boolean remember_home_tab;

	/**
	 * Both stay null unless their properties are present.
	 */
	private static String overwrite_mdn = null;

	private static String phone_esn = null;
	
	private static boolean display_rbt_info_instead_of_price = false;

	private static boolean show_confirmation_dialogs_for_reversible_actions = false;

	private static boolean offer_topup_on_insufficient_funds;

	/**
	 * Created when the class is initialised and excluded from reflective loading.
	 */
	@Ignored
	private static ObjectCache s_objectCache = new ObjectCache();

	public static boolean offerTopupOnInsufficientFunds() {
		return offer_topup_on_insufficient_funds;
	}

	public static boolean areConfirmationDialogsForReversibleActionsRequired() {
		return show_confirmation_dialogs_for_reversible_actions;
	}

	public static boolean isLanguageSwitching() {
		return lang_changer;
	}

  public static boolean isLaunchLanguageSettingsFromSettings() {
		return launch_language_settings_from_settings;
	}

	public static boolean isRememberSelectedChartCollection() {
		return remember_home_tab;
	}

  	public static String getOverwriteMDN() {
		return Configuration.overwrite_mdn;
	}
	
  	public static String getPhoneESN() {
		return phone_esn;
	}

	public static boolean isDisplayInfoInsteadOfPriceForRBT() {
		return display_rbt_info_instead_of_price;
	}

	public static boolean areStephenJemetesStupidFeaturesEnabled() {
		return enable_stephen_jemete_s_stupid_features;
	}

    /**
	 * Update configuration based on the capabilities provided
	 * @param capabilities specifying what CDS is capable of
	 */
	public static void updateWithCapabilities(Capability[] capabilities) {
		// For each MODES capability that is a ContentModeCapability, builds the set of reported
		// modes and intersects enabled_modes with it, so modes can be removed but never added.
		// With {RING_TONES, RINGBACK_TONES, FULL_TRACK_MUSIC} enabled and only TRACK reported,
		// just FULL_TRACK_MUSIC remains. An empty category list clears every mode, and several
		// MODES entries narrow the set one after another.
		for (Capability capability : capabilities) {
    		if (capability.getCapability() == Capability.CapabilityType.MODES) {
    			if (capability instanceof ContentModeCapability) {
    				ContentModeCapability cmc = (ContentModeCapability)capability;
    				EnumSet<ContentMode> modes = EnumSet.noneOf(ContentMode.class);
    				for (ContentCategory cc : cmc.getContentCategories()) {
    					switch (cc) {
    					case RING_TONE:
    						modes.add(ContentMode.RING_TONES);
    						break;
    					case RINGBACK_TONE:
    						modes.add(ContentMode.RINGBACK_TONES);
    						break;
    					case TRACK:
    						modes.add(ContentMode.FULL_TRACK_MUSIC);
    						break;
    					default:
    						// Categories without a matching mode are only logged, so they do not
    						// count as reported and their modes are removed by the intersection.
    						Log.w(sTag, "Unsupportred mode: " + cc.name());
    					}
    				}

    				// toss unsupported modes
    				enabled_modes.retainAll(modes);
    			}
    		}
		}
		// Taken on the class lock that getCatalogConfig also uses, so the cached catalog config is
		// not swapped while its item types are updated; a config built later picks up the narrowed
		// modes through getCatalogTypes.
		synchronized (Configuration.class) {
			if (sCatalogConfig != null) {
				sCatalogConfig.setModes(getCatalogTypes());
			}
			
		}
	}
    
    /**
     * Thrown by loadFromProperties with the name of the first Required field it finds missing.
     */
    public static class MissingConfigurationException extends Exception {

		private static final long serialVersionUID = 1L;

		public MissingConfigurationException() { }

		public MissingConfigurationException(String detailMessage,
				Throwable throwable) {
			super(detailMessage, throwable);
		}

		public MissingConfigurationException(String detailMessage) {
			super(detailMessage);
		}

		public MissingConfigurationException(Throwable throwable) {
			super(throwable);
		}
	}
    
    /**
     * Integer.parseInt rejects surrounding spaces, values outside the int range such as
     * "2147483648", and null, all of which return false.
     */
    public static boolean isNumeric(String val) {
		try {
			Integer.parseInt(val);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Same rule with the long range, so "9223372036854775808" returns false.
	 */
	public static boolean isLong(String val) {
		try {
			Long.parseLong(val);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Double.parseDouble trims whitespace and accepts forms such as "1e3", "5d" and "NaN", so
	 * those all count as valid.
	 */
	public static boolean isDouble(String val) {
		try {
			Double.parseDouble(val);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public static boolean isBoolean(String val) {
		try {
			Boolean.parseBoolean(val);
		} catch (Exception e) {
			return false;
		}
		return true;
	}        
}
