package com.zaltadex.store.storefront.client.authentication;

import com.zaltadex.common.http.client.HTTPScheme;
import com.zaltadex.store.storefront.client.Config;
import com.zaltadex.store.storefront.client.StorefrontConfig;
import com.zaltadex.store.storefront.client.support.AbstractStorefrontResponseHandler;
import com.zaltadex.store.storefront.client.support.BaseClient;
import com.zaltadex.store.storefront.client.support.codec.BackupBase64;
import com.zaltadex.store.storefront.dto.GsonFactory;
import com.zaltadex.store.storefront.dto.authentication.AuthenticationToken;
import com.onmobile.apache.http.client.ClientProtocolException;
import com.onmobile.apache.http.client.HttpClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.codec.binary.Base64;

/**
 * Main class to access the storefront and get authentication token
 */
public class TokenClient extends BaseClient {
  private static final String s_urlSubPath = "/authentication/token";
  private final String m_url;
  private final boolean m_tokenEncryptionRequired;

  private KeyPairGenerator m_kpg;
  private KeyFactory m_fact;
  private Cipher m_cipher;
  private boolean m_useAlternativeBase64;

  /**
   * The constructor will create a configuration object used to define the set of parameters that
   * will be sent at every request such as base URL to be requested and the user ID.
   * 
   * The token is requested encrypted when the configured authentication scheme is HTTP.
   * 
   * @param params set of parameters used to configure the client
   * @param httpClient HTTP client to be used internally to perform all the REST calls
   * @throws NoSuchPaddingException
   * @throws NoSuchAlgorithmException
   * @deprecated Use {@link #TokenClient(StorefrontConfig)}
   */
  @Deprecated
  public TokenClient(Config params, HttpClient httpClient) throws NoSuchAlgorithmException, NoSuchPaddingException {
    super(params, httpClient);
    if (params.getAuthenticationScheme() == Config.Scheme.HTTP) {
      m_url = buildBaseURL(Config.Scheme.HTTP.getScheme());
      m_tokenEncryptionRequired = true;
    } else {
      m_url = buildBaseURL(Config.Scheme.HTTPS.getScheme());
      m_tokenEncryptionRequired = false;
    }
    m_kpg = KeyPairGenerator.getInstance("RSA");
    m_kpg.initialize(2048);
    m_fact = KeyFactory.getInstance("RSA");
    m_cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    determineBase64Implementation();
  }

  /**
   * The constructor will create a configuration object used to define the set of parameters that
   * will be sent at every request such as base URL to be requested and the user ID.
   * 
   * The token is requested encrypted when the configured authentication scheme is HTTP.
   * 
   * @param config set of parameters used to configure the client
   * @throws NoSuchPaddingException
   * @throws NoSuchAlgorithmException
   */
  public TokenClient(StorefrontConfig config) throws NoSuchAlgorithmException, NoSuchPaddingException {
    super(config);
    m_url = buildBaseURL(config.getAuthenticationHTTPScheme()).append(s_urlSubPath).toString();
    if (config.getAuthenticationHTTPScheme() == HTTPScheme.HTTP) {
      m_tokenEncryptionRequired = true;
    } else {
      m_tokenEncryptionRequired = false;
    }
    m_kpg = KeyPairGenerator.getInstance("RSA");
    m_kpg.initialize(2048);
    m_fact = KeyFactory.getInstance("RSA");
    m_cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    determineBase64Implementation();
  }

  private String buildBaseURL(String scheme) {
    return super.buildBaseURL(getConfig().getAuthenticationHTTPScheme()).append(s_urlSubPath).toString();
  }

  /**
   * Post User credentials to MTSF to retrieve a unique token associated with a session.
   * 
   * 
   * @param userCredentials credentials to be included in the account management request
   * @throws AuthenticationException thrown for an occurrence of an unexpected response preventing
   *           the completion of the request
   */
  public AuthenticationToken requestNewAuthenticationToken(final Map<String, String> userCredentials) throws ClientProtocolException,
      IOException, AuthenticationException {
    StringBuilder url = new StringBuilder(m_url);
    // Start off the query string specifying the store ID, this ensures
    // that there is always a call's worth of params
    url.append("?store_id=");
    url.append(getConfig().getStorefrontID());
    getCredentialsAppender().append(url, userCredentials);

    Key privateKey = null;
    if (m_tokenEncryptionRequired) {
      privateKey = appendKey(url);
    }

    AuthenticationToken token = doPOST(url.toString(), new AbstractStorefrontResponseHandler<AuthenticationToken>() {

      @Override
      protected AuthenticationToken convert(int statusCode, String entity) {
        return GsonFactory.getGson().fromJson(entity, AuthenticationToken.class);
      }
    });

    // If the token needs decrypting decrypt it
    if (m_tokenEncryptionRequired) {
      decryptToken(privateKey, token);
    }
    return token;
  }

  private synchronized Key appendKey(StringBuilder urlBuilder) throws AuthenticationException {

    try {
      // Create a key pair
      KeyPair kp = m_kpg.genKeyPair();
      Key privateKey = kp.getPrivate();

      // Get the public Key
      RSAPublicKeySpec pub = m_fact.getKeySpec(kp.getPublic(), RSAPublicKeySpec.class);
      BigInteger m = pub.getModulus();
      BigInteger e = pub.getPublicExponent();

      // Use the appropriate implementation (depends on what
      // version of apache commons you are using)
      String base64Modulus, base64Exponent;
      if (m_useAlternativeBase64) {
        base64Modulus = BackupBase64.encodeBase64URLSafeString(m.toByteArray());
        base64Exponent = BackupBase64.encodeBase64URLSafeString(e.toByteArray());

      } else {
        base64Modulus = Base64.encodeBase64URLSafeString(m.toByteArray());
        base64Exponent = Base64.encodeBase64URLSafeString(e.toByteArray());
      }

      urlBuilder.append('&').append("token_key.m=").append(base64Modulus);
      urlBuilder.append('&').append("token_key.e=").append(base64Exponent);

      return privateKey;
    } catch (InvalidKeySpecException e) {
      throw new AuthenticationException(e);
    }
  }

  private void determineBase64Implementation() {
    try {
      Class<?> base64Class = Class.forName("org.apache.commons.codec.binary.Base64");
      base64Class.getDeclaredMethod("encodeBase64URLSafeString", byte[].class);
      m_useAlternativeBase64 = false;
    } catch (ClassNotFoundException | SecurityException | NoSuchMethodException e) {
      // If the class is not there or the method is not there then
      // we must be using the backup Base64 implementation
      m_useAlternativeBase64 = true;
    }
  }

  private synchronized void decryptToken(Key privateKey, AuthenticationToken token) throws AuthenticationException {

    try {
      // The token has been encrypted so decrypt it
      byte[] ciphertext;

      // Use the appropriate implementation (depends on what
      // version of apache commons you are using)
      if (m_useAlternativeBase64) {
        ciphertext = BackupBase64.decodeBase64(token.getToken());
      } else {
        ciphertext = Base64.decodeBase64(token.getToken());
      }
      m_cipher.init(Cipher.DECRYPT_MODE, privateKey);
      String plaintext = new String(m_cipher.doFinal(ciphertext), "UTF-8");

      // Set the token so that any other systems are working off the
      // unencrypted token
      token.setToken(plaintext);
    } catch (InvalidKeyException e) {
      throw new AuthenticationException(e);
    } catch (IllegalBlockSizeException e) {
      throw new AuthenticationException(e);
    } catch (BadPaddingException e) {
      throw new AuthenticationException(e);
    } catch (UnsupportedEncodingException e) {
      throw new AuthenticationException(e);
    }
  }
}
