/*
 * Default behaviour shared by the mode strategies: on download start it may jump to the downloads
 * screen, and the content-item action button overload does nothing.
 */
package com.zaltadex.cds.helpers.factories;

import android.app.Activity;
import android.content.Intent;

import com.zaltadex.catalog.client2.dto.content.ContentDTO;
import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.activities.DownloadTabActivity;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.data.DownloadRecord;

public abstract class AbstractModeBasedStrategy implements IModeBasedStrategy {

	@Override
	public void downloadStarted(Activity activity, DownloadRecord download) {
		// Only a foreground download of a non-bundle item switches screens; with background
		// downloading on, or for a BUNDLE, the current activity stays.
		if (!Configuration.isBackgroundDownloadEnabled() &&
				download.getContentItem().getType() != ContentItemType.BUNDLE) {
			Intent intent = new Intent(activity, DownloadTabActivity.class);
			// CLEAR_TOP reuses an existing DownloadTabActivity in the task and finishes the
			// activities above it, instead of stacking another copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}		
	}
	
	@Override
	public void prepareActionButton(
			ActionButtonProvider provider, 
			ContentDTO contentItem, 
			AbstractActivity activity, 
			LwmMusicStoreApp application, 
			DownloadRecord download, 
			PurchaseCompletionListener listener) {
		// do nothing
	}
}
