/*
 * Starts the inherited purchase of one content item on a plain click, passing the price text given
 * at construction as the button text. There is no priming or confirmation step, so
 * resetButtonState has nothing to undo.
 */
package com.zaltadex.cds.listeners;

import android.view.View;

import com.zaltadex.catalog.client2.dto.content.ContentDTO;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.activities.AbstractActivity;

public class UpsellPurchaseClickListener extends AbstractBasePurchaseButtonListener implements View.OnClickListener {

    String mPriceText;

    public UpsellPurchaseClickListener(final ContentDTO dto, final String priceText,
            final LwmMusicStoreApp application, final AbstractActivity activity) {
        super(dto, application, activity);
        mPriceText = priceText;
    }

    @Override
    public void resetButtonState() {

    }

    @Override
    public void onClick(View v) {
        // Every click starts a purchase; there is no guard against repeated clicks here.
        purchase(mPriceText);
    }

}
