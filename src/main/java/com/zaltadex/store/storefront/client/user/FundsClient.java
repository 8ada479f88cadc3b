/*
 * Reads a user's fund balances and adds funds to a user's account through the user/funds endpoint.
 * The base URL is computed once in the constructor from the general scheme and the sub-path. Each
 * call copies it into a fresh builder, then appends the store ID from config, then the user
 * credentials, and, when adding funds, the payment options under the pay namespace. Two inner
 * handlers turn the reply into the result, treating 204 No Content as an empty result instead of
 * parsing it.
 */
package com.zaltadex.store.storefront.client.user;

import com.zaltadex.store.storefront.client.StorefrontConfig;
import com.zaltadex.store.storefront.client.support.AbstractStorefrontResponseHandler;
import com.zaltadex.store.storefront.client.support.BaseClient;
import com.zaltadex.store.storefront.client.support.NamedSpacedParametersAppender;
import com.zaltadex.store.storefront.dto.GsonFactory;
import com.zaltadex.store.storefront.dto.Money;
import com.zaltadex.store.storefront.dto.payment.AddFundsToAccount;
import com.onmobile.apache.http.HttpStatus;
import com.onmobile.apache.http.client.ClientProtocolException;

import java.io.IOException;
import java.util.Map;

public class FundsClient extends BaseClient {

	private static final String s_urlSubPath = "/user/funds/";
	
	private final CollectionFundsResponseHandler m_collectionFundsResponseHandler;	
	private final AddFundsResponseHandler m_addFundsResponseHandler;
	private final String m_url;
	private NamedSpacedParametersAppender m_paymentAppender; 

	public FundsClient(StorefrontConfig config) {
		
		super(config);
		
		m_collectionFundsResponseHandler = new CollectionFundsResponseHandler();
		m_addFundsResponseHandler = new AddFundsResponseHandler();
		
		// Fixed at construction, so a later change to the configured general scheme does not reach
		// this client.
		m_url = buildBaseURL();		
		m_paymentAppender = 
				NamedSpacedParametersAppender.createAppender("UTF-8", "pay");
	}
	
	private String buildBaseURL() {		
		return buildBaseURL(this.getConfig().getGeneralHTTPScheme())
				.append(s_urlSubPath)
				.toString();
	}

	/**
	 * 
	 * All queries must be supplied with user credentials and a store ID
	 * 
	 *  
	 * @param userCredentials
	 * @return
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public Money[] requestBalance(Map<String, String> userCredentials)
			throws ClientProtocolException, IOException {
	
		StringBuilder url = new StringBuilder(m_url);
		
		// The question mark opens the query here, which the credential and payment appenders rely
		// on, since they prefix every parameter with an ampersand.
		url.append("?store_id=");
		url.append(getConfig().getStorefrontID());
        
        getCredentialsAppender().append(url, userCredentials);
                
		return doGET(url.toString(), m_collectionFundsResponseHandler);
	}
	
	public AddFundsToAccount addFunds(Map<String, String> userCredentials, Map<String, String> payOptions) throws ClientProtocolException, IOException {

		StringBuilder url = new StringBuilder(m_url);
				
		url.append("?store_id=");
		url.append(getConfig().getStorefrontID());

        getCredentialsAppender().append(url, userCredentials);
        
        // Each option becomes pay.<key>=<value>, URL-encoded as UTF-8. With store ID 12 and
        // {method: card}, the URL ends with ?store_id=12, then the credential parameters, then
        // &pay.method=card.
        m_paymentAppender.append(url, payOptions);
        
        return doPOST(url.toString(), m_addFundsResponseHandler);
	}

	private class AddFundsResponseHandler extends
			AbstractStorefrontResponseHandler<AddFundsToAccount> {

		@Override
		protected AddFundsToAccount convert(int statusCode, String entity) {

			return statusCode == HttpStatus.SC_NO_CONTENT ? 
					new AddFundsToAccount() : GsonFactory.getGson().fromJson(entity, AddFundsToAccount.class);
		}

	}

	private class CollectionFundsResponseHandler extends
			AbstractStorefrontResponseHandler<Money[]> {

		@Override
		protected Money[] convert(int statusCode, String entity) {

			return statusCode == HttpStatus.SC_NO_CONTENT ? new Money[0] : GsonFactory
					.getGson().fromJson(entity, Money[].class);
		}

	}
}
