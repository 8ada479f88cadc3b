package com.zaltadex.cds.dialogs;

import com.zaltadex.catalog.client2.dto.content.ContentDTO;

/**
 * Alert a user to a message and return and input result.
 *
 * The responder will be notified of the decision through the two possible answers (accept or decline)
 *
 *
 */
public interface IDialogResponder {
    public void accepted();
    public void declined();
    /**
     * May return null; AOCDialog then shows no price and no fee.
     */
    ContentDTO getDto();

    public interface IRBTDialogResponder extends IDialogResponder {
        /**
         * SetRBTDefaultDialog calls this instead of accepted(), passing the two checkbox states.
         */
        public void accepted(boolean useSelected, boolean useForAfterHours);
    }
}
