package com.zaltadex.store.storefront.client.support;

import com.zaltadex.common.http.client.HTTPMethod;
import com.zaltadex.common.http.client.HTTPScheme;
import com.zaltadex.common.http.client.URLBuilder;
import com.zaltadex.common.http.client.request.BetterRequest;
import com.zaltadex.store.storefront.client.StorefrontConfig;
import com.onmobile.apache.http.HttpRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for requests to the Storefront back-end.
 * 
 *
 * @param <T> The response type.
 * @param <Y> The Request type.
 */
public abstract class StorefrontRequest<T, Y extends StorefrontRequest<T, Y>>
		extends BetterRequest<T, Y> {

	private static Logger s_logger = LoggerFactory.getLogger(StorefrontRequest.class);
	
	// ////////////////////////////////////////////////////////////////
	//
	// Storefront API Specific Attributes
	//
	
	private StorefrontConfig config;
	/**
	 * Resolved once at construction: the builder's value if one was set, otherwise the config's
	 * storefront ID.
	 */
	private long storeID;

	//
	// Storefront API Specific Attributes
	//
	// ////////////////////////////////////////////////////////////////
	
	/**
	 * Constructor accepting a {@code BetterAbstractRequestBuilder}.
	 * @param builder The {@code BetterAbstractRequestBuilder}.
	 */
	protected StorefrontRequest(AbstractStorefrontRequestBuilder<T, ?, ?> builder) {
		super(builder);
		
		// config and storeID are assigned only after super returns. Anything the superclass
		// constructor calls sees them as null and 0.
		init(builder);
	}

	/**
	 * Constructor accepting a {@code BetterAbstractRequestBuilder} as well as a Class instance.
	 * @param builder The {@code BetterAbstractRequestBuilder}.
	 * @param classOfT The class instance of T; currently unused.
	 */
	protected StorefrontRequest(
			AbstractStorefrontRequestBuilder<T, ?, ?> builder,
			Class<T> classOfT) {
		
		super(builder);
		
		init(builder);
	}
	
	/**
	 * The Config instance for this Request.
	 * @return The Config instance for this Request.
	 */
	@Override
	protected StorefrontConfig getConfig() {
		return this.config;
	}
	
	/*
	 * Initialization - pretty much the same stuff for all constructor variants.
	 */
	private void init(AbstractStorefrontRequestBuilder<T, ?, ?> builder) {
		this.config = builder.config;
		
		// Null means storeID(...) was never called on the builder.
		if (builder.storeID == null) {
			this.storeID = this.config.getStorefrontID();
		} else {
			this.storeID = builder.storeID;
		}
	}
	
	/**
	 * The HTTP Method for this Request.
	 * Defaults to GET.
	 */
	@Override
	protected HTTPMethod getHTTPMethod() {
		return HTTPMethod.GET;
	}
	
	/**
	 * Returns a Storefront-specific response handler for handling responses.
	 * Sub-classes should override this if they need particular response-handling
	 * logic.
	 */
	@Override
	protected AbstractStorefrontResponseHandler<T> getResponseHandler() {
		return new BasicStorefrontResponseHandler<T>(this.getResponseClass());
	}
	
	/** 
	 * Uses the API version override from configuration when it is enabled.
	 */
	@Override
	protected String getVersionString() {
		// Falls back to "v2" when the override is disabled.
		return this.config.isVersionStringOverrideEnabled() ? config.getVersionStringOverride() : c_versionString;
	}
	
	/**
	 * Gets the request URL. Overriden to add the store ID parameter.
	 */
	@Override
	protected URLBuilder getURL() { 
		URLBuilder url = super.getURL();
		
		// Every Storefront request carries store_id in its query string.
		url.addParam(new com.zaltadex.common.http.client.EnhancedNameValuePair("store_id", storeID));
		
		return url;
	}
	
	@Override
	protected void setupHeaders(HttpRequest request) {
		// Subclasses that override this must set Accept themselves.
		request.setHeader("Accept", "application/json");
	}
	
	@Override
	protected abstract HTTPScheme getHTTPScheme();
	
	private static final String c_versionString = "v2";
	
	protected static abstract class AbstractStorefrontRequestBuilder<T, Y extends StorefrontRequest<T, Y>, R extends AbstractStorefrontRequestBuilder<T, Y, R>> extends BetterRequest.BetterAbstractRequestBuilder<T, Y, R> {

		protected AbstractStorefrontRequestBuilder() {
			super();
		}
		
		//
		//
		// Storefront API specific attributes.
		private StorefrontConfig config;
		private Long storeID;
		//
		// Storefront API specific attributes.
		//
		//
		
		/**
		 * Override to perform Storefront-specific validations before building the request.
		 */
		@Override
		protected void validate() {
			
			if (this.config == null) {
				throw new IllegalStateException("Config is null.");
			}
			
			// An explicit store ID must be positive. Without one, the config's ID must be positive
			// instead. For example, storeID(0) fails even if the config holds 12.
			if (this.storeID != null && this.storeID <= 0 ||
					this.storeID == null && this.config.getStorefrontID() <= 0) {
				throw new IllegalStateException("Invalid store id.");
			}
		}
		
		@Override
		@SuppressWarnings("unchecked")
		public Y build() {
			
			// Runs before construct(), so init() can rely on a non-null config.
			this.validate();
			
			return (Y) construct();
		}
		
		//////////////////////////
		// Basic setter methods //
		//////////////////////////
		
		@SuppressWarnings({"unchecked" })
		public R config(StorefrontConfig config) {
			
			super.config(config);
			// The superclass keeps its own copy. This copy is the StorefrontConfig type that
			// init() reads.
			this.config = config;
			
			return (R) this.self();
		}
		
		public R storeID(long storeID) {
			this.storeID = storeID;
			
			return (R) this.self();
		}
		
		@Override
		protected boolean isEmptyString(String str) {
			// Whitespace-only strings count as empty.
			return (str == null || str.trim().length() == 0);
		}

	}

}
