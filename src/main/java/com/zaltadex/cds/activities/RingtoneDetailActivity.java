/*
 * Detail screen for one ringtone, built on the generic music detail screen by overriding its
 * hooks. It fetches the ringtone from the catalog by mMediaID and, when configuration allows, adds
 * a recommendations link. For a ringtone the user owns, it turns the action button into an edit
 * button that opens a menu of ringtone actions.
 */
package com.zaltadex.cds.activities;

import android.content.res.Resources;
import android.view.View;

import com.zaltadex.android.contextmenu.ContextMenu;
import com.zaltadex.android.contextmenu.ContextMenuItem;
import com.zaltadex.catalog.client2.GetRingToneRequest;
import com.zaltadex.catalog.client2.dto.content.RingToneDTO;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.ringtones.RingtonesLibraryTabActivity;
import com.zaltadex.cds.catalog.CatalogRequestTask;
import com.zaltadex.cds.catalog.CatalogResponseListener;
import com.zaltadex.cds.commands.IntentCommand;
import com.zaltadex.cds.commands.ringtone.SetDefaultRingtoneCommand;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.data.list.header.RecommendationIntentHeaderListItem;
import com.zaltadex.cds.helpers.factories.IModeBasedStrategy;
import com.zaltadex.database.dto.Ringtone;

public class RingtoneDetailActivity extends AbstractMusicDetailActivity<RingToneDTO> {
    @Override
    protected void executeFetchTask(CatalogResponseListener<RingToneDTO> listener) {
        // Uses the catalog config, current language and mMediaID; runTask runs the request and
        // hands the RingToneDTO to the given listener.
        GetRingToneRequest request = GetRingToneRequest.request()
                .config(Configuration.getCatalogConfig())
                .language(getLanguage())
                .itemID(mMediaID)
                .build();
        runTask(new CatalogRequestTask<RingToneDTO>(request, listener));
    }

    @Override
    protected void addContentSpecificItems() {
        if(Configuration.isRingtoneRecommendationEnabled()){
            // The link uses the loaded item's type and ID.
            recommendLink = new RecommendationIntentHeaderListItem(R.drawable.ic_recommend,getResources().getString(R.string.cat_album_recommendataions), mMusicDto.getType(), mMusicDto.getID());
            mHeaderLinksList.add(recommendLink);
        }
        
    }

    @Override
    protected void setupOwned(IModeBasedStrategy.ActionButtonProvider actionButtonProvider) {
        super.setupOwned(actionButtonProvider);
        
        // Owned ringtones show an edit label in place of the buy label.
        getBuyItemTextView().setText(R.string.edit);
        
        // The local copy is looked up by the "LWM" source and the catalog ID. It is captured once
        // here, so the set-default command keeps whatever this lookup returned.
        final Ringtone localTone = getLwmApplication().getMusicDatabaseAdapter().getRingtoneDAO().fetchRingtoneBySourceAndID("LWM", mMusicDto.getID());

        // The menu has two entries: set this tone as the default, or open the ringtones library
        // tabs.
        final ContextMenu menu = ContextMenu.newInstanceContextMenu(mMusicDto.getItemName());
        Resources resources = getResources();
        menu.addItem(new ContextMenuItem(resources, R.string.menu_ringtone_set_default, new SetDefaultRingtoneCommand(this, localTone)));
        menu.addItem(new ContextMenuItem(resources, R.string.menu_ringtone_overview, new IntentCommand(this, RingtonesLibraryTabActivity.class)));

        // Each click shows the same prebuilt menu through the support fragment manager under the
        // tag "menu".
        actionButtonProvider.getEditButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.show(getSupportFragmentManager(), "menu");
            }
        });
    }


}
