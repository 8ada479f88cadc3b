/*
 * Names each available credential strategy and binds it to its implementation class. getInstance
 * creates an object reflectively through the class's no-argument constructor, so each call yields
 * a new strategy. Implementations that declare RequiresApplicationContext are then handed the
 * application context before being returned.
 */
package com.zaltadex.cds.auth;

import android.content.Context;

import com.zaltadex.cds.auth.support.RequiresApplicationContext;

public enum UserCredentialStrategies {
    ENCRYPTED_IMSI (EncryptedIMSIUserCredentialStrategy.class),
    MSISDN (MSISDNUserCredentialStrategy.class),
    MISDIN_AND_DEVICE_ID (MSISDNAndDeviceIDUserCredentialStrategy.class),
    MISDIN_AND_ICCID (MSISDNAndICCUserCredentialStrategy.class),
    MISDIN_AND_ICCID_WITH_PIN_FALLBACK (MSISDNAndICCWithPINFallbackUserCredentialStrategy.class),
    MISDIN_OVERWRITE (MSISDNOverwriteCredentialStrategy.class),
    VMU_MDN_VPIN (VPINUserCredentialStrategy.class),
    MOBILE_NETWORK_HEADER (MobileNetworkUserCredentialStrategy.class);

    private Class<? extends UserCredentialStrategy> mStrategyImplementationClass;

    private <T extends UserCredentialStrategy> UserCredentialStrategies(Class<T> strategyImplementationClass) {
        mStrategyImplementationClass = strategyImplementationClass;
    }

    public Class<? extends UserCredentialStrategy> getStrategyImplementationClass() {
        return mStrategyImplementationClass;
    }
    
    public UserCredentialStrategy getInstance(Context context) throws StrategyLoadException {
    	UserCredentialStrategy userCredentialStrategy;
		try {
			// Requires an accessible no-argument constructor. Access and instantiation failures
			// are both wrapped in a StrategyLoadException with the same message.
			userCredentialStrategy = mStrategyImplementationClass.newInstance();
		} catch (IllegalAccessException e) {
			throw new StrategyLoadException("Unable to load user credential strategy.", e);
		} catch (InstantiationException e) {
			throw new StrategyLoadException("Unable to load user credential strategy.", e);
		}
		// The application context is passed rather than the given one, so the strategy gets a
		// context that outlives any single Activity.
		if (userCredentialStrategy instanceof RequiresApplicationContext) {
			((RequiresApplicationContext)userCredentialStrategy).setContext(context.getApplicationContext());
		}
		return userCredentialStrategy;
    }
}
