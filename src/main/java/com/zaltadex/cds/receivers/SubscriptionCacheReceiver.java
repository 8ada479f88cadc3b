package com.zaltadex.cds.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.LwmMusicStoreApp;

/**
 * Target of the repeating alarm set by {@link LwmMusicStoreApp#activateSubscriptionCacheAlarm()}
 * in rental mode. Each broadcast refreshes the subscription cache from the storefront, which also
 * stamps the rental subscriptions kept in the preferences. The request runs off the main thread.
 */
public class SubscriptionCacheReceiver extends BroadcastReceiver {

	private static final String sTag = LogHelper.getLogTag(SubscriptionCacheReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		final LwmMusicStoreApp application = (LwmMusicStoreApp) context.getApplicationContext();
		final PendingResult pendingResult = goAsync();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					application.getSubscriptionChecker().updateSubscriptionsCache();
				} catch (Exception e) {
					Log.e(sTag, "Could not refresh the subscription cache.", e);
				} finally {
					// null when onReceive was called directly rather than for a broadcast
					if (pendingResult != null) {
						pendingResult.finish();
					}
				}
			}
		}, sTag).start();
	}

}
