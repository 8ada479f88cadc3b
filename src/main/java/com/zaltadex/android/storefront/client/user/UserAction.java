/*
 * Fetches the current user's data from the storefront through a UserClient, with only a blocking
 * call and no background variant.
 */
package com.zaltadex.android.storefront.client.user;

import com.zaltadex.store.storefront.client.Config;
import com.zaltadex.store.storefront.client.StorefrontConfig;
import com.zaltadex.store.storefront.client.user.UserClient;
import com.zaltadex.store.storefront.dto.user.User;
import com.onmobile.apache.http.client.ClientProtocolException;
import com.onmobile.apache.http.client.HttpClient;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

public class UserAction {
	private final UserClient m_userClient;

	/**
	 * Deprecated path that declares NoSuchAlgorithmException and NoSuchPaddingException, which
	 * callers must handle; the StorefrontConfig constructor declares no checked exceptions.
	 */
	@Deprecated
	public UserAction(Config config, HttpClient httpClient) throws NoSuchAlgorithmException, NoSuchPaddingException {
		m_userClient = new UserClient(config, httpClient);
	}

	public UserAction(StorefrontConfig storefrontConfig) {
		m_userClient = new UserClient(storefrontConfig);
	}

	/**
	 * Gets user informations
	 * @return user object
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public User requestUserData(final Map<String, String> userCredentials) throws ClientProtocolException, IOException {
		// Runs on the calling thread and lets client exceptions propagate.
		return m_userClient.requestUserData(userCredentials);
	}
}
