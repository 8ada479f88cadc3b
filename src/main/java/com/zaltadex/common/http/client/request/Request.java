/*
 * Sends one HTTP request and turns its response into T. execute builds the URL with getURL (host
 * and base path from the Config, then the version), creates a GET, POST or PUT, adds the entity
 * from getEntity and the headers from setupHeaders, and runs it on the Config's HTTP client with
 * the subclass's response handler. Subclasses supply the handler, scheme and version string, and
 * may override the method, entity, headers and URL. The response class is either passed in through
 * the builder constructor or found once by reflection and then cached.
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
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

/**
 * A request sent through the HTTP client of its {@link Config}, to
 * {scheme}://{host}/{base path split on "/"}/{version}, read by the response handler into T.
 */
public abstract class Request<T> {

	/**
	 * Set only from a builder; the no-argument constructor leaves it null.
	 */
	private Config mConfig;
	/**
	 * Null until it is passed in or first found by getResponseClass.
	 */
	private Class<T> mResponseClass;

	protected Request() {
	}

	protected Request(final AbstractRequestBuilder<T, ?, ?> builder) {
		mConfig = builder.mConfig;
	}

	protected Request(final AbstractRequestBuilder<T, ?, ?> builder, final Class<T> classOfT) {
		this(builder);
		mResponseClass = classOfT;
	}

	protected Config getConfig() {
		return mConfig;
	}

	/**
	 * Unless given to the constructor, T is read from the generic declarations between the runtime
	 * class and Request, e.g. X extends SplashScreenRequest&lt;Message[]&gt; gives Message[].
	 */
	protected Class<T> getResponseClass() {
		if (mResponseClass == null) {
			mResponseClass = findResponseClass();
		}
		return mResponseClass;
	}

	@SuppressWarnings("unchecked")
	private Class<T> findResponseClass() {
		// Maps each superclass type variable to the type argument its subclass supplied.
		final Map<TypeVariable<?>, Type> bindings = new HashMap<TypeVariable<?>, Type>();
		Class<?> current = getClass();
		// The loop ends because every instance's class descends from Request.
		while (current != Request.class) {
			final Type superType = current.getGenericSuperclass();
			// The generic superclass is read before moving up, because its arguments fill the type
			// parameters of the class that current now names. For X extends
			// SplashScreenRequest<Message[]>, SplashScreenRequest's first type parameter is bound
			// to Message[].
			current = current.getSuperclass();
			if (superType instanceof ParameterizedType) {
				final Type[] args = ((ParameterizedType) superType).getActualTypeArguments();
				final TypeVariable<?>[] params = current.getTypeParameters();
				for (int i = 0; i < args.length; i++) {
					bindings.put(params[i], args[i]);
				}
			}
		}
		Type type = Request.class.getTypeParameters()[0];
		// Follows the chain from Request's T through each subclass variable until it reaches a
		// concrete type or an unbound variable, which toClass rejects.
		while (type instanceof TypeVariable && bindings.containsKey(type)) {
			type = bindings.get(type);
		}
		return (Class<T>) toClass(type);
	}

	private static Class<?> toClass(final Type type) {
		if (type instanceof Class) {
			return (Class<?>) type;
		} else if (type instanceof ParameterizedType) {
			return (Class<?>) ((ParameterizedType) type).getRawType();
		} else if (type instanceof GenericArrayType) {
			final Class<?> component = toClass(((GenericArrayType) type).getGenericComponentType());
			// An empty array of the component class supplies the array class, e.g. Message[] from
			// Message.
			return Array.newInstance(component, 0).getClass();
		}
		throw new IllegalStateException("The response type " + type + " is not a concrete type.");
	}

	/**
	 * Sends GET, POST or PUT (POST and PUT with {@link #getEntity()} when it is not null); other
	 * methods throw UnsupportedOperationException.
	 */
	protected T execute() throws ClientProtocolException, IOException {
		final String url = getURL().toString();
		final HttpUriRequest request;
		switch (getHTTPMethod()) {
		case GET:
			request = new HttpGet(url);
			break;
		case POST:
			request = withEntity(new HttpPost(url));
			break;
		case PUT:
			request = withEntity(new HttpPut(url));
			break;
		default:
			throw new UnsupportedOperationException(getHTTPMethod().name() + " is not supported.");
		}
		setupHeaders(request);
		return getConfig().getHTTPClient().execute(request, getResponseHandler());
	}

	/**
	 * R has both bounds so that the result can take an entity and still be an HttpUriRequest.
	 */
	private <R extends HttpUriRequest & HttpEntityEnclosingRequest> R withEntity(final R request) {
		final HttpEntity entity = getEntity();
		if (entity != null) {
			request.setEntity(entity);
		}
		return request;
	}

	protected void setupHeaders(final HttpRequest request) {
	}

	protected HttpEntity getEntity() {
		return null;
	}

	protected HTTPMethod getHTTPMethod() {
		return HTTPMethod.GET;
	}

	protected URLBuilder getURL() {
		final URLBuilder url = new URLBuilder(getHTTPScheme(), getConfig().getHostName());
		url.appendPathElements(getConfig().getBasePath().split("/"));
		url.appendPathElement(getVersionString());
		return url;
	}

	protected abstract ResponseHandler<T> getResponseHandler();

	protected abstract HTTPScheme getHTTPScheme();

	protected abstract String getVersionString();

	/**
	 * R is the concrete builder type, so chained calls keep it; Y is the request it builds.
	 */
	protected static abstract class AbstractRequestBuilder<T, Y extends Request<T>, R extends AbstractRequestBuilder<T, Y, R>> {

		private Config mConfig;

		/**
		 * Returns self() so that chained calls keep the concrete builder type.
		 */
		protected R config(final Config config) {
			mConfig = config;
			return self();
		}

		protected abstract R self();

		protected abstract Y construct();

		public abstract Y build();

		protected abstract void validate();

		protected abstract boolean isEmptyString(String str);
	}
}
