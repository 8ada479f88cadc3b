package com.zaltadex.splashscreen.client;

import com.zaltadex.common.http.client.request.Config;
import com.zaltadex.splashscreen.client.dto.ClientData;

/**
 * The SplashScreenConfig interface is the configuration provided to each
 * request required to perform a query on the server.
 */
public interface SplashScreenConfig extends Config {
	
	/**
	 * GetMessagesRequest sends this object as the JSON body of its POST.
	 */
	ClientData getClientData();
	int getStorefrontID();
}
