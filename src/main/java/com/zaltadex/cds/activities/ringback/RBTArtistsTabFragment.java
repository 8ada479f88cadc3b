/*
 * Declares a fragment that adds no fields or behavior beyond AbstractFragment.
 */
package com.zaltadex.cds.activities.ringback;

import com.zaltadex.cds.fragments.AbstractFragment;

public class RBTArtistsTabFragment extends AbstractFragment {

}
