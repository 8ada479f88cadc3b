/*
 * Empty tab fragment that adds nothing to AbstractFragment.
 */
package com.zaltadex.cds.activities.ringback;

import com.zaltadex.cds.fragments.AbstractFragment;

public class RBTRecentTabFragment extends AbstractFragment {
}
