/*
 * Base for typed HTTP requests that learn their response class by reflecting on the subclass's
 * generic superclass. A nested builder validates itself, then reflectively calls the request's
 * constructor that takes that builder, and that constructor copies the builder's Config into the
 * request. execute builds the URL and creates a GET, POST or PUT with the subclass's headers and
 * body. It then runs the request through the config's HttpClient with the subclass's response
 * handler.
 */
package com.zaltadex.common.http.client.request;

import com.zaltadex.common.http.client.HTTPMethod;
import com.zaltadex.common.http.client.HTTPScheme;
import com.zaltadex.common.http.client.URLBuilder;
import com.onmobile.apache.http.HttpEntity;
import com.onmobile.apache.http.HttpEntityEnclosingRequest;
import com.onmobile.apache.http.HttpRequest;
import com.onmobile.apache.http.client.ClientProtocolException;
import com.onmobile.apache.http.client.ResponseHandler;
import com.onmobile.apache.http.client.methods.HttpGet;
import com.onmobile.apache.http.client.methods.HttpPost;
import com.onmobile.apache.http.client.methods.HttpPut;
import com.onmobile.apache.http.client.methods.HttpUriRequest;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract public class BetterRequest<T, Y extends BetterRequest<T, Y>> extends Request<T>{

	private static Logger s_logger = LoggerFactory.getLogger(BetterRequest.class);

	/**
	 * Runtime class of T, resolved from the first type argument or passed in explicitly.
	 */
	private final Class<T> responseClass;

	/**
	 * Set only by init from a builder; stays null when the no-argument constructor is used.
	 */
	private Config config;

	protected BetterRequest(BetterAbstractRequestBuilder<T, ?, ?> builder){
		super(builder);

		// The runtime class must directly extend BetterRequest with concrete type arguments, since
		// its generic superclass is cast to ParameterizedType.
		final Class<Y> thisClass = (Class<Y>) getClass();
		final ParameterizedType type = (ParameterizedType) thisClass.getGenericSuperclass();
		final Type[] typeArgs = type.getActualTypeArguments();

		try{
			responseClass = findActualClassArgument(typeArgs[0]);
		}catch(RuntimeException rte){
			s_logger.error("", rte);
			throw rte;
		}

		init(builder);
	}
	
	protected BetterRequest(){
		
		final Class<Y> thisClass = (Class<Y>) getClass();
		final ParameterizedType type = (ParameterizedType) thisClass.getGenericSuperclass();
		final Type[] typeArgs = type.getActualTypeArguments();

		try{
			responseClass = findActualClassArgument(typeArgs[0]);
			
		}catch(RuntimeException rte){
			s_logger.error("", rte);
			throw rte;
		}
	}
	
	/**
	 * Maps a type argument to a class: List<String> yields List.class, a generic array type yields
	 * the class of a zero-length array of its component, and any other argument is cast directly
	 * to Class.
	 */
	private static<Z>  Class<Z> findActualClassArgument(final Type arg){
		final Class<Z> retval;
		
		if( arg instanceof ParameterizedType ){
			final ParameterizedType pt = (ParameterizedType) arg;
			retval = (Class<Z>) pt.getRawType();
			
		}else if( arg instanceof GenericArrayType ){
			final GenericArrayType gat = (GenericArrayType) arg;
			final Class<?> compType = (Class<?>) gat.getGenericComponentType();
			final Object obj = Array.newInstance(compType, 0);
			retval = (Class<Z>) obj.getClass();
			
		}else{
			retval = (Class<Z>) arg;
		}
		
		return retval;
	}

	protected BetterRequest(BetterAbstractRequestBuilder<T, ?, ?> builder, Class<T> classOfT){
		super(builder, classOfT);
		this.responseClass = classOfT;
		
		init(builder);
	}

	@Override
	protected Config getConfig() {
		return this.config;
	}

	protected void init(BetterAbstractRequestBuilder<T, ?, ?> builder){
		this.config = builder.config;
	}
	
	@Override
	protected T execute() throws ClientProtocolException, IOException {
		
		final String url = getURL().toString();
		
		final HttpUriRequest request;
		// Only GET, POST and PUT are built; any other method throws UnsupportedOperationException
		// before anything is sent.
		switch( getHTTPMethod() ){
		case GET:
			request = new HttpGet(url);
			break;
		case POST:
			request = createPostRequest(url);
			break;
		case PUT:
			request = createPutRequest(url);
			break;
		default:
			throw new UnsupportedOperationException(getHTTPMethod().name() + " is not supported.");
		}		
		
		// Headers are added after any body is attached and before sending; the default hook adds
		// none.
		setupHeaders(request);
		
		s_logger.debug(request.getMethod() + " request to: " + url);
		
		// The configured client sends the request and the response handler converts the response
		// into T.
		final T responseObject = config.getHTTPClient().execute(request, getResponseHandler());
				
		return responseObject;
	}

	@Override
	protected void setupHeaders(HttpRequest request) {
		// Do nothing
	}

	private HttpUriRequest createPostRequest(String url) {
		final HttpPost request = new HttpPost(url);
		handleEntity(request);
		return request;
	}
	
	private HttpUriRequest createPutRequest(String url) {
		final HttpPut request = new HttpPut(url);
		handleEntity(request);
		return request;
	}
	
	private void handleEntity(HttpEntityEnclosingRequest request){
		final HttpEntity entity = getEntity();
		// A null entity leaves the POST or PUT without a body, and getEntity returns null unless
		// overridden.
		if( entity != null ){
			request.setEntity(entity);
		}
	}
	
	@Override
	protected HttpEntity getEntity() {
		return null;
	}

	@Override
	protected HTTPMethod getHTTPMethod() {
		return HTTPMethod.GET;
	}

	@Override
	protected Class<T> getResponseClass() {
		return responseClass;
	}

	@Override
	protected URLBuilder getURL() {
		// The scheme comes from the subclass, host and base path from config; a base path
		// "api/data" with version "v2" gives path elements api, data, v2.
		final URLBuilder url = new URLBuilder(getHTTPScheme(), config.getHostName());
		url.appendPathElements(config.getBasePath().split("/"));
		url.appendPathElement(getVersionString());
		return url;
	}

	@Override
	abstract protected ResponseHandler<T> getResponseHandler();
	@Override
	abstract protected HTTPScheme getHTTPScheme();
	@Override
	abstract protected String getVersionString();

	/**
	 * A concrete builder, like the request, must directly extend this class with concrete
	 * arguments; Y and R are read from its second and third type arguments.
	 */
	abstract protected static class BetterAbstractRequestBuilder<T, Y extends Request<T>, R extends Request.AbstractRequestBuilder<T,Y,R>> extends Request.AbstractRequestBuilder<T, Y, R>{

		private final Class<R> builderClass;

		private final Class<Y> requestClass;

		private Config config;
		
		protected BetterAbstractRequestBuilder() {

			final Class<R> thisClass = (Class<R>) getClass();
			final ParameterizedType type = (ParameterizedType) thisClass.getGenericSuperclass();
			final Type[] typeArgs = type.getActualTypeArguments();

			try{
				requestClass = findActualClassArgument(typeArgs[1]);
				builderClass = findActualClassArgument(typeArgs[2]);
			}catch(RuntimeException rte){
				s_logger.error("", rte);
				throw rte;
			}

			// Requires R to be this builder's own class or a subclass of it, otherwise throws
			// IllegalStateException.
			if(!this.getClass().isAssignableFrom(builderClass)){
				throw new IllegalStateException("This builder class is not a subclass of of the generic parameter R.");
			}

		}

		@Override
		protected R self() {
			return (R) this;
		}

		@Override
		protected Y construct() {
			try{
				// Y must declare a constructor whose single parameter type is exactly R; it may be
				// non-public because access is forced, and any reflective failure becomes an
				// IllegalStateException.
				final Constructor<Y> constructor = requestClass.getDeclaredConstructor(builderClass);
				constructor.setAccessible(true);
				return constructor.newInstance(this);
			}catch(Exception e){
				throw new IllegalStateException(e);
			}
		}

		@Override
		public Y build() {
			// Validation runs first, so an invalid builder throws before any request is created.
			validate();
			return construct();
		}
		
		@Override
		protected R config(Config config){
			// Stored here and copied into the request by init during construction.
			this.config = config;
			return self();
		}
		
		@Override
		protected boolean isEmptyString(String str) {
			// Null, empty and whitespace-only strings all count as empty.
			return str == null || str.trim().length() == 0;
		}
		
		@Override
		protected abstract void validate() throws IllegalStateException;

	}

}
