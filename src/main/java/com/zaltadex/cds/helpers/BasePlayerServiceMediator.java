package com.zaltadex.cds.helpers;

import android.app.Activity;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.player.PlayerServiceMediator;

public abstract class BasePlayerServiceMediator implements PlayerServiceMediator {
    @SuppressWarnings("rawtypes")
    private static final String sTag = LogHelper.getLogTag(BasePlayerServiceMediator.class);

    /**
     * Instantiate and bind a service mediator.
     * 
     * @param activity
     *            the activity to bind to
     * @return the service mediator
     */
    public static PlayerServiceMediator getInstance(Activity activity) {
        // Whichever mediator is chosen gets bound to the activity before it is returned.
        PlayerServiceMediator psm;
        if (Configuration.isMusicPlayerEnabled()) {

            try {
                // Loaded by name, so any failure, such as a missing class or an instantiation
                // error, falls back to the external player.
                @SuppressWarnings("unchecked")
                Class<PlayerServiceMediator> c = (Class<PlayerServiceMediator>) Class
                        .forName("com.zaltadex.android.player.helpers.PlayerServiceMediatorImpl");
                psm = c.newInstance();
            } catch (Exception e) {
                Log.i(sTag, "Couldn't load player, using external.", e);
                // fall back to external player if we couldn't load the internal one
                psm = new ExternalPlayerMediator(activity);
            }

        } else {
            // internal player is disabled, use external
            psm = new ExternalPlayerMediator(activity);
        }

        // bind the service to the activity
        psm.bindService(activity);

        return psm;
    }

}
