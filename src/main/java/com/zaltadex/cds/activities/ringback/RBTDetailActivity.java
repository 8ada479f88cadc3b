/*
 * Shows the detail page for one ringback tone. It fetches the tone from the catalog by mMediaID
 * and the current language, and prints its validity period. When configuration allows, it adds a
 * recommendations header link. For an owned tone, it relabels the buy button and makes the edit
 * button open a context menu of commands that act on the loaded tone. These hooks override
 * AbstractMusicDetailActivity, which decides when each one runs. init checks mMusicDto for null,
 * but addContentSpecificItems and setupOwned read it without a check.
 */
package com.zaltadex.cds.activities.ringback;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.zaltadex.android.contextmenu.ContextMenu;
import com.zaltadex.android.contextmenu.ContextMenuItem;
import com.zaltadex.catalog.client2.GetRingbackRequest;
import com.zaltadex.catalog.client2.dto.content.RingbackDTO;
import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractMusicDetailActivity;
import com.zaltadex.cds.activities.ContactsActivity;
import com.zaltadex.cds.catalog.CatalogRequestTask;
import com.zaltadex.cds.catalog.CatalogResponseListener;
import com.zaltadex.cds.commands.IntentCommand;
import com.zaltadex.cds.commands.ringback.AddToShuffleListCommand;
import com.zaltadex.cds.commands.ringback.SetPlayRuleCommand;
import com.zaltadex.cds.configuration.Configuration;
import com.zaltadex.cds.data.list.header.RecommendationIntentHeaderListItem;
import com.zaltadex.cds.helpers.factories.IModeBasedStrategy;

import org.joda.time.Period;
import org.joda.time.format.ISOPeriodFormat;
import org.joda.time.format.PeriodFormat;

public class RBTDetailActivity extends AbstractMusicDetailActivity<RingbackDTO> {

    /**
     * Assigned in setUpViews and written in init, so setUpViews must have run before init
     * dereferences it.
     */
    private TextView mValidityPeriod;

    @Override
    protected void executeFetchTask(CatalogResponseListener<RingbackDTO> listener) {

        // The request asks for the tone with ID mMediaID, in the current language.
        GetRingbackRequest request = GetRingbackRequest.request()
                .config(Configuration.getCatalogConfig())
                .language(getLanguage())
                .itemID(mMediaID)
                .build();

        // The fetched RingbackDTO is delivered to listener through the task, not returned from
        // this method.
        runTask(new CatalogRequestTask<RingbackDTO>(request, listener));
    }

    @Override
    protected Integer getLayout() {
        return R.layout.store_rbt_detail_page;
    }


    @Override
    protected void setUpViews() {
        super.setUpViews();

        mValidityPeriod = (TextView) findViewById(R.id.validity_period);
    }

    @Override
    protected void addContentSpecificItems() {
        // The link is added only when RBT recommendations are enabled. It is built from the loaded
        // tone's type and ID.
        if (Configuration.isRBTRecommendationEnabled()) {
            recommendLink = new RecommendationIntentHeaderListItem(
                    R.drawable.ic_recommend,
                    getResources()
                    .getString(R.string.cat_album_recommendataions),
                    mMusicDto.getType(),
                    mMusicDto.getID()
            );
            mHeaderLinksList.add(recommendLink);
        }
    }

    @Override
    protected void init() {
        super.init();

        if (mMusicDto != null) {
            // The stored validity period is an ISO-8601 duration string. For example, "P30D"
            // parses to a 30-day Period, which the default formatter prints as "30 days" inside
            // the rbt_validity_period text.
            Period period = ISOPeriodFormat.standard().parsePeriod(mMusicDto.getValidityPeriod());
            mValidityPeriod.setText(getString(R.string.rbt_validity_period, PeriodFormat.getDefault().print(period)));
        }
    }

    @Override
    protected void setupOwned(IModeBasedStrategy.ActionButtonProvider actionButtonProvider) {
        super.setupOwned(actionButtonProvider);

        // For an owned tone the buy button reads edit, and its click is wired below to open the
        // menu.
        getBuyItemTextView().setText(R.string.edit);

        // The menu is built once, titled with the tone name. Every item binds its command to the
        // mMusicDto loaded at this point.
        final ContextMenu menu = ContextMenu.newInstanceContextMenu(mMusicDto.getItemName());
        Resources r = getResources();

        // The default and after-hours entries use the same command with two different schedules
        // from Configuration.
        menu.addItem(new ContextMenuItem(r, R.string.rbt_popup_set_default, new SetPlayRuleCommand(this, Configuration.getRingBackDefaultRuleSchedule(), mMusicDto)));
        menu.addItem(new ContextMenuItem(r, R.string.rbt_popup_set_after_hours, new SetPlayRuleCommand(this, Configuration.getRingBackAfterHoursSchedule(), mMusicDto)));
        menu.addItem(new ContextMenuItem(r, R.string.rbt_popup_add_to_shuffle, new AddToShuffleListCommand(this, mMusicDto)));
        menu.addItem(new ContextMenuItem(r, R.string.rbt_popup_add_to_caller, new IntentCommand(this, ContactsActivity.newIntent(this, mMusicDto))));
        // This entry opens MyRingbackTabActivity by class rather than through a prepared intent.
        menu.addItem(new ContextMenuItem(r, R.string.rbt_popup_overview, new IntentCommand(this, MyRingbackTabActivity.class)));

        actionButtonProvider.getEditButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press shows the same menu instance as a fragment tagged "menu".
                menu.show(getSupportFragmentManager(), "menu");
            }
        });
    }
}
