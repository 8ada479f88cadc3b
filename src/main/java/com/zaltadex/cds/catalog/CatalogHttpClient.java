package com.zaltadex.cds.catalog;

import android.content.Context;

import com.onmobile.apache.http.conn.ClientConnectionManager;
import com.onmobile.apache.http.conn.scheme.PlainSocketFactory;
import com.onmobile.apache.http.conn.scheme.Scheme;
import com.onmobile.apache.http.conn.scheme.SchemeRegistry;
import com.onmobile.apache.http.conn.ssl.SSLSocketFactory;
import com.onmobile.apache.http.impl.client.DefaultHttpClient;
import com.onmobile.apache.http.impl.conn.PoolingClientConnectionManager;
import com.onmobile.apache.http.params.HttpParams;

import java.io.InputStream;
import java.security.KeyStore;

/**
 * The HTTP client of the catalog and storefront requests.
 * <p>
 * Built from a raw resource, it trusts for https exactly the certificates of the keystore held in
 * that resource (a {@value #KEYSTORE_TYPE} keystore with the password {@value #KEYSTORE_PASSWORD}),
 * while http goes through plain sockets. Its pooled connection manager lets the client be shared
 * between threads. Built from parameters only, it is a plain DefaultHttpClient.
 */
public class CatalogHttpClient extends DefaultHttpClient {

	public static final String KEYSTORE_TYPE = "PKCS12";
	public static final String KEYSTORE_PASSWORD = "changeit";

	public CatalogHttpClient(HttpParams params) {
		super(params);
	}

	/**
	 * @param context the context whose resources hold the keystore
	 * @param rawKeystoreResource the raw resource holding the trusted certificates
	 * @param params the client parameters
	 */
	public CatalogHttpClient(Context context, int rawKeystoreResource, HttpParams params) {
		super(createConnectionManager(context, rawKeystoreResource), params);
	}

	private static ClientConnectionManager createConnectionManager(Context context, int rawKeystoreResource) {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		registry.register(new Scheme("https", 443, createSocketFactory(context, rawKeystoreResource)));
		return new PoolingClientConnectionManager(registry);
	}

	private static SSLSocketFactory createSocketFactory(Context context, int rawKeystoreResource) {
		try {
			KeyStore trusted = KeyStore.getInstance(KEYSTORE_TYPE);
			InputStream in = context.getResources().openRawResource(rawKeystoreResource);
			try {
				trusted.load(in, KEYSTORE_PASSWORD.toCharArray());
			} finally {
				in.close();
			}
			return new SSLSocketFactory(trusted);
		} catch (Exception e) {
			throw new IllegalStateException("Could not load the trusted keystore from raw resource " + rawKeystoreResource, e);
		}
	}
}
