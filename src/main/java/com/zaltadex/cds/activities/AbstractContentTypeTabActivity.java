/*
 * Abstract tab activity that adds one tab for each enabled content type. Each tab is tagged with
 * the ContentItemType's string form and labelled with a plural string resource.
 * setupAllTabsForEnabledContentTypes calls the abstract setupTab(ContentItemType) once per enabled
 * type, in the order in which the tabs appear, and then selects the application's default catalog
 * type. When the user changes tab, the tag is parsed back into a type and stored in the app mode,
 * so toString and valueOfTypeString must round-trip.
 */
package com.zaltadex.cds.activities;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;
import com.zaltadex.catalog.client2.dto.content.ContentItemType;
import com.zaltadex.cds.LwmMusicStoreApp.AppMode.ContentMode;
import com.zaltadex.cds.R;
import com.zaltadex.cds.configuration.Configuration;

public abstract class AbstractContentTypeTabActivity extends AbstractFragmentTabActivity {

    /**
     * The tag used here is the one setCurrentTabByType looks up and onTabChanged parses back into
     * a type.
     */
    protected final void setupContentTab(ContentItemType contentItemType, Class<? extends SherlockFragment> fClass) {

        setupTab(contentItemType.toString(), getTabLabel(contentItemType), fClass);
    }

    protected final void setupContentTab(ContentItemType contentItemType, Class<? extends SherlockFragment> fClass, Bundle args) {

        setupTab(contentItemType.toString(), getTabLabel(contentItemType), fClass, args);
    }

    protected final void setCurrentTabByType(ContentItemType contentItemType) {
        mTabHost.setCurrentTabByTag(contentItemType.toString());
    }

    /**
     * This is generically part of the tab setup for a the tab activities.
     */
    protected void setupAllTabsForEnabledContentTypes() {
        // Read before any tab is added and applied only after every tab exists.
        ContentItemType activeCatalogItemType = getLwmApplication().getAppMode().getDefaultCatalogItemType();

        if (Configuration.isEnabledMode(ContentMode.FULL_TRACK_MUSIC)) {
            // The album tab needs both full-track mode and album support, and it comes before the
            // track tab.
            if (Configuration.isAlbumEnabled()) {
                setupTab(ContentItemType.ALBUM);
            }
            setupTab(ContentItemType.TRACK);
        }

        if (Configuration.isEnabledMode(ContentMode.RING_TONES)) {
            setupTab(ContentItemType.RING_TONE);
        }
        if (Configuration.isEnabledMode(ContentMode.RINGBACK_TONES)) {
            setupTab(ContentItemType.RINGBACK_TONE);
        }

        if (Configuration.isEnabledMode(ContentMode.GAMES)) {
            setupTab(ContentItemType.GAME);
        }

        setCurrentTabByType(activeCatalogItemType);
    }

    protected abstract void setupTab(ContentItemType contentType);

    private String getTabLabel(ContentItemType contentItemType) {
        String tabLabel = null;
        // A type without a case here leaves the label null.
        switch (contentItemType) {
        case ALBUM:
            tabLabel = getResources().getString(R.string.album_plural_captilized);
            break;
        case TRACK:
            tabLabel = getResources().getString(R.string.track_plural_captilized);
            break;
        case RING_TONE:
            tabLabel = getResources().getString(R.string.ringtone_plural_captilized);
            break;
        case RINGBACK_TONE:
            tabLabel = getResources().getString(R.string.ringback_plural_captilized);
            break;
        case GAME:
            tabLabel = getResources().getString(R.string.game_plural_captilized);
            break;
        case ARTIST:
            tabLabel = getResources().getString(R.string.artist_plural_captilized);
            break;
        case BUNDLE:
            tabLabel = getResources().getString(R.string.bundle_plural_captilized);
            break;
        case PLAYLIST:
            tabLabel = getResources().getString(R.string.playlist_plural_captilized);
            break;
        }

        return tabLabel;
    }

    /**
     * Stores the selected tab's content type in the app mode.
     */
    @Override
    public void onTabChanged(String tag) {
        super.onTabChanged(tag);
        // Converts the tag produced by setupContentTab back into its ContentItemType.
        ContentItemType contentItemType = ContentItemType.valueOfTypeString(tag);
        getLwmApplication().getAppMode().setContentItemType(contentItemType);
    }

}
