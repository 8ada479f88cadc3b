package com.zaltadex.catalog.client2.support;

import com.onmobile.apache.http.client.HttpClient;
import com.onmobile.apache.http.conn.ClientConnectionManager;
import com.onmobile.apache.http.conn.scheme.PlainSocketFactory;
import com.onmobile.apache.http.conn.scheme.Scheme;
import com.onmobile.apache.http.conn.scheme.SchemeRegistry;
import com.onmobile.apache.http.conn.ssl.SSLSocketFactory;
import com.onmobile.apache.http.impl.client.DefaultHttpClient;
import com.onmobile.apache.http.impl.conn.PoolingClientConnectionManager;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * All clients from one factory share a single pooling connection manager built once in the
 * constructor.
 */
public class TrustedCertHttpClientFactory implements HttpClientFactory {
	
	private final ClientConnectionManager clientConnectionManager;

	public TrustedCertHttpClientFactory() {
		this(TrustedCertHttpClientFactory.class.getResourceAsStream("/cert.bks"), "ez24get");
	}

	/**
	 * The Bouncy Castle provider is registered first because the "BKS" keystore type is loaded
	 * from it. http uses plain sockets on port 80. https uses port 443 with the given keystore as
	 * the trust store.
	 */
	public TrustedCertHttpClientFactory(final InputStream keystoreFile, final String keystorePassword) {
		// add Bouncy Castle
		Security.addProvider(new BouncyCastleProvider());
		// add http scheme & default registry
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", 80, PlainSocketFactory
				.getSocketFactory()));
		// create new SSL Socket Factory
		SSLSocketFactory sslSocketFactory = createNewSslSocketFactory(keystoreFile, keystorePassword);
		// construct a new https scheme
		Scheme httpsScheme = new Scheme("https", 443, sslSocketFactory);
		// register https scheme
		registry.register(httpsScheme);
		// create thread safe connection manager
		clientConnectionManager = new PoolingClientConnectionManager(registry);
	}
	
	@Override
	public HttpClient createHttpClient() {
		return new DefaultHttpClient(clientConnectionManager);
	}
	
	/**
	 * Creates a new SslSocketFactory containing the specified
	 * <code>trustedStoreFile</code> as its trust-store file and
	 * <code>trustStorePassword</code> as its trust-store file password.
	 * 
	 * @param trustedStoreFile
	 *            trust-store file
	 * @param trustStorePassword
	 *            trust-store password
	 * 
	 * @return a new com.onmobile.apache.http.conn.ssl.SSLSocketFactory object
	 */
	private SSLSocketFactory createNewSslSocketFactory(
			InputStream trustedStoreFile, String trustStorePassword) {
		// Any failure while loading the keystore or building the factory is rethrown as an
		// unchecked RuntimeException, so the constructor fails.
		try {
			// create key store
			KeyStore keyStore = KeyStore.getInstance("BKS");
			// load key store
			keyStore.load(trustedStoreFile, trustStorePassword.toCharArray());
			SSLSocketFactory sf = new SSLSocketFactory("TLS", null, null,
					keyStore, null, null,
					SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			return sf;
		} catch (Exception e) {
			throw new RuntimeException("Error while creating http client", e);
		} finally {
			if (trustedStoreFile != null) {
				try {
					trustedStoreFile.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

}
