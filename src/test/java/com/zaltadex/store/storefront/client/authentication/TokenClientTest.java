/*
 * Checks a sign-in round trip. The responder rebuilds the RSA public key the client put in the
 * query, encrypts a known token with it and returns it in JSON. The test then checks the request
 * line and that the client decrypted the token and parsed the expiry. If building the key or
 * encrypting fails, the responder answers 500 with no body, so the client call fails instead of
 * waiting.
 */
package com.zaltadex.store.storefront.client.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.zaltadex.common.http.client.HTTPScheme;
import com.zaltadex.store.storefront.LocalHttpServer;
import com.zaltadex.store.storefront.client.support.BasicStorefrontConfig;
import com.zaltadex.store.storefront.dto.authentication.AuthenticationToken;
import com.onmobile.apache.http.impl.client.DefaultHttpClient;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.junit.Test;

/**
 * Sign-in over HTTP: the client sends a fresh RSA public key with the credentials and decrypts the
 * token the server encrypted with it.
 */
public class TokenClientTest {

	@Test
	public void tokenEncryptedWithTheSentKeyIsDecrypted() throws Exception {
		try (LocalHttpServer server = new LocalHttpServer()) {
			server.answer(new LocalHttpServer.Responder() {
				@Override
				public void respond(HttpExchange exchange, String requestBody) throws IOException {
					Map<String, String> query = new HashMap<String, String>();
					// The raw query is split and decoded here so each value is decoded once. Each
					// pair must contain "=", since nameValue[1] is read.
					for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
						String[] nameValue = pair.split("=", 2);
						query.put(nameValue[0], URLDecoder.decode(nameValue[1], "UTF-8"));
					}
					try {
						// The modulus and exponent arrive as URL-safe Base64, and
						// BigInteger(byte[]) reads the decoded bytes as big-endian two's
						// complement.
						PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
								new BigInteger(Base64.getUrlDecoder().decode(query.get("token_key.m"))),
								new BigInteger(Base64.getUrlDecoder().decode(query.get("token_key.e")))));
						// The token comes back right only if the client decrypts with the same
						// PKCS#1 v1.5 padding.
						Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
						cipher.init(Cipher.ENCRYPT_MODE, key);
						// The ciphertext is returned as standard Base64, not the URL-safe form the
						// key arrived in.
						String token = Base64.getEncoder().encodeToString(cipher.doFinal("tok-123".getBytes(StandardCharsets.UTF_8)));
						LocalHttpServer.send(exchange, 200, "{\"token\":\"" + token + "\",\"expiry_date\":\"2030-01-02 03:04:05 +0000\"}");
					} catch (Exception e) {
						LocalHttpServer.send(exchange, 500, null);
					}
				}
			});
			// With both schemes set to HTTP and the host taken from server.host(), the client
			// talks to the local server. The 5 shows up below as store_id and "store" as the first
			// path segment.
			TokenClient client = new TokenClient(new BasicStorefrontConfig(new DefaultHttpClient(), "test-agent", "control", 5,
					HTTPScheme.HTTP, HTTPScheme.HTTP, server.host(), "store"));

			AuthenticationToken token = client.requestNewAuthenticationToken(Collections.singletonMap("msisdn", "447700900123"));

			assertEquals("POST", server.method);
			// Only a prefix is compared, because the key parameters that follow come from a fresh
			// key each run.
			assertTrue(server.uri, server.uri.startsWith("/store/v2/authentication/token?store_id=5&cred.msisdn=447700900123&token_key.m="));
			assertEquals("tok-123", token.getToken());
			// 1893553445000 is the expiry_date string in epoch milliseconds, so this holds only if
			// the +0000 offset is honoured.
			assertEquals(1893553445000L, token.getExpiryDate().getTime());
			// The response carries no renew date, so none is set.
			assertNull(token.getRenewDate());
		}
	}
}
