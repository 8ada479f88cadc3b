package com.zaltadex.store.storefront.client.payment;

import com.zaltadex.store.storefront.client.Config;
import com.zaltadex.store.storefront.client.StorefrontConfig;
import com.zaltadex.store.storefront.client.support.AbstractStorefrontResponseHandler;
import com.zaltadex.store.storefront.client.support.BaseClient;
import com.zaltadex.store.storefront.client.support.NamedSpacedParametersAppender;
import com.zaltadex.store.storefront.dto.GsonFactory;
import com.zaltadex.store.storefront.dto.payment.Charge;
import com.onmobile.apache.http.client.ClientProtocolException;
import com.onmobile.apache.http.client.HttpClient;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

/**
 * Client for making charges.
 *
 */
public class ChargeClient extends BaseClient {

    private final String m_url;
    
    /**
     * One handler instance is shared by every charge request made through this client.
     */
    private ChargeResponseHandler m_responseHandler = new ChargeResponseHandler();

    private NamedSpacedParametersAppender m_paymentAppender;
    
    private static final String s_urlSubPath = "payment/charge/";
    
    @Deprecated
    public ChargeClient(Config config, HttpClient httpClient) {
        super(config, httpClient);
        m_url = buildBaseURL(getConfig().getGeneralHTTPScheme(), s_urlSubPath).toString();
        m_paymentAppender = NamedSpacedParametersAppender.createAppender("UTF-8", "pay");
    }
    
    /**
     * Constructs a new ChargeClient based on the provided configuration
     *
     * @param config The configuration.
     */
    public ChargeClient(StorefrontConfig config)
    {
        super(config);
        m_url = buildBaseURL(getConfig().getGeneralHTTPScheme(), s_urlSubPath).toString();
        m_paymentAppender = NamedSpacedParametersAppender.createAppender("UTF-8", "pay");        
    }
    
    /**
     * A request to charge the user with the given charge code.
     * 
     * @param code the charge code
     * @param amount the amount to charge
     * @param currency the currency the charge should be in
     * @param userCredentials the user credentials the to establish their identity
     * @param paymentDetails the parameters involved in payment
     * @return a charge
     * @throws ClientProtocolException
     * @throws IOException
     */
    public Charge requestCharge(String code, double amount, String currency,
            Map<String, String> userCredentials, Map<String, String> paymentDetails) throws ClientProtocolException, IOException {
        
        StringBuilder url = new StringBuilder(m_url);
        
        // Append URL parameters to the base URL.
        url.append("?");
        // The storefront ID is appended without encoding. URLEncoder.encode throws
        // NullPointerException on null, so code and currency must not be null.
        url.append("store_id=").append(getConfig().getStorefrontID());
        url.append("&charge_code=").append(URLEncoder.encode(code, "UTF-8"));
        // Locale.US keeps the decimal separator a '.' whatever the default locale is. The amount
        // is rounded to two places, e.g. 1.5 becomes "1.50".
        url.append("&charge_amount=").append(String.format(Locale.US, "%.2f", amount));
        url.append("&charge_currency=").append(URLEncoder.encode(currency, "UTF-8"));
            
        // Append user credentials to the URL.
        getCredentialsAppender().append(url, userCredentials);
            
        // Append payment credentials to the url
        m_paymentAppender.append(url, paymentDetails);
        
        // Every parameter, including credentials and payment details, travels in the URL query
        // string of this POST.
        return doPOST(url.toString(), m_responseHandler);
    }
 
    /**
     * Custom response handler for converting responses to Charge instances.
     */
    private class ChargeResponseHandler extends AbstractStorefrontResponseHandler<Charge>
    {
        /**
         * statusCode is not consulted. Whatever content reaches this handler is parsed as a
         * Charge.
         */
        @Override
        protected Charge convert(int statusCode, String content)
        {
            return GsonFactory.getGson().fromJson(content, Charge.class);
        }
    }
    
}
