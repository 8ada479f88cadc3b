/*
 * Maps each authentication mode to the class that implements it, and creates strategy instances of
 * that class by reflection.
 */
package com.zaltadex.cds.auth;

import android.content.Context;

import com.zaltadex.cds.auth.support.RequiresApplicationContext;

public enum AuthenticationStrategies {
    TOKEN(TokenAuthenticationStrategy.class), EACH_REQUEST(EachRequestAuthenticationStrategy.class);

    private Class<? extends AuthenticationStrategy> mStrategyImplementationClass = null;

    <T extends AuthenticationStrategy> AuthenticationStrategies(Class<T> strategyClass) {
        mStrategyImplementationClass = strategyClass;
    }

    public Class<? extends AuthenticationStrategy> getStrategyImplementationClass() {
        return mStrategyImplementationClass;
    }

    public AuthenticationStrategy getInstance(Context context) throws StrategyLoadException {
        AuthenticationStrategy instance;
        try {
            // newInstance needs an accessible no-argument constructor; each call returns a new
            // instance, and both reflection failures are wrapped in StrategyLoadException.
            instance = mStrategyImplementationClass.newInstance();
        } catch (IllegalAccessException e) {
            throw new StrategyLoadException("Unable to load authentication strategy.", e);
        } catch (InstantiationException e) {
            throw new StrategyLoadException("Unable to load authentication strategy.", e);
        }
        // Only the application context is handed to the strategy, so it gets no reference to the
        // caller's own context from this method.
        if (instance instanceof RequiresApplicationContext) {
            ((RequiresApplicationContext) instance).setContext(context.getApplicationContext());
        }

        return instance;
    }
}
