/*
 * Supplies a single credential under the key IMSI: the subscriber's IMSI, encrypted with AES and
 * Base64-encoded. The application context is injected through setContext, as
 * AuthenticationStrategies.getInstance does for RequiresApplicationContext strategies, and
 * getEncryptedIMSI needs it to reach the TelephonyManager. A missing telephony service or IMSI
 * raises UserCredentialException. Cipher failures are logged and raised as
 * EncryptionFailedException, which getUserCredentials wraps into UserCredentialException.
 */
package com.zaltadex.cds.auth;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.auth.support.NonBlockingUserCredentialStrategy;
import com.zaltadex.cds.auth.support.RequiresApplicationContext;
import com.zaltadex.cds.backwardscompatibility.Base64Wrapper;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedIMSIUserCredentialStrategy extends NonBlockingUserCredentialStrategy
        implements RequiresApplicationContext {
    private static final String sTag = LogHelper.getLogTag(EncryptedIMSIUserCredentialStrategy.class);

    /**
     * Private checked exception passed only from getEncryptedIMSI to getUserCredentials, which
     * rewraps it.
     */
    private class EncryptionFailedException extends Exception {
        private static final long serialVersionUID = 1L;

        private EncryptionFailedException() {
            super();
        }
        
        private EncryptionFailedException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }
        
        private EncryptionFailedException(String detailMessage) {
            super(detailMessage);
        }

        private EncryptionFailedException(Throwable throwable) {
            super(throwable);
        }
    }
    
    // 128-bit AES key
    private static final byte[] ckeyBytes = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0 };

    /**
     * Null until setContext runs; getEncryptedIMSI dereferences it, so it must be set before
     * credentials are requested.
     */
    private Context mApplicationContext;
    
    @Override
    public void setContext(Context applicationContext) {
        mApplicationContext = applicationContext;
    }

    @Override
    public Map<String, String> getUserCredentials(Activity callerActivity) throws UserCredentialException {
        HashMap<String, String> credentialsMap = new HashMap<String, String>();
        try {
            // The returned map holds just this one entry.
            credentialsMap.put("IMSI",getEncryptedIMSI());
        } catch (EncryptionFailedException e) {
            throw new UserCredentialException(e);
        }
        return credentialsMap;
    }
    
    public String getEncryptedIMSI() throws EncryptionFailedException, UserCredentialException {
        TelephonyManager mTelephonyMgr;

        mTelephonyMgr = (TelephonyManager) mApplicationContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephonyMgr == null) {
            Log.w(sTag, "TelephonyManager was null");
            throw new UserCredentialException("TelephonyManager was null");
        }
        // getSubscriberId may return null, which is turned into a UserCredentialException below
        // rather than being encrypted.
        String imsi = mTelephonyMgr.getSubscriberId();
        if (imsi == null) {
            Log.w(sTag, "IMSI was null");
            throw new UserCredentialException("IMSI was null");
        }
 
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(ckeyBytes, "AES");
    
            // Instantiate the cipher
            Cipher cipher = Cipher.getInstance("AES");
    
            // The transformation names no mode or padding, so both come from the provider's
            // defaults; changing them changes every encrypted value the server receives.
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            // getBytes uses the platform default charset; IMSI digits encode the same under any
            // ASCII-compatible charset.
            byte[] encrypted = cipher.doFinal(imsi.getBytes());
    
            // The flags are combined with XOR, which equals OR only while each is a distinct bit;
            // the result is a single unwrapped line in the URL-safe alphabet without padding.
            return Base64Wrapper.encodeToString(encrypted, Base64Wrapper.URL_SAFE
                    ^ Base64Wrapper.NO_PADDING ^ Base64Wrapper.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            // Each cipher failure is logged and rethrown with its cause attached.
            Log.e(sTag, e.getMessage());
            throw new EncryptionFailedException("Failed to encrypt userid", e);
        } catch (NoSuchPaddingException e) {
            Log.e(sTag, e.getMessage());
            throw new EncryptionFailedException("Failed to encrypt userid", e);
        } catch (InvalidKeyException e) {
            Log.e(sTag, e.getMessage());
            throw new EncryptionFailedException("Failed to encrypt userid", e);
        } catch (IllegalBlockSizeException e) {
            Log.e(sTag, e.getMessage());
            throw new EncryptionFailedException("Failed to encrypt userid", e);
        } catch (BadPaddingException e) {
            Log.e(sTag, e.getMessage());
            throw new EncryptionFailedException("Failed to encrypt userid", e);
        }
    }

}
