package com.zaltadex.cds;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setting, not app code: Robolectric's built-in shadow of TabHost (and TabSpec) replaces the real widget with
 * a record of tab specs (indicators added to the TabHost itself, none to its TabWidget, the current tab never
 * set on add, clearAllTabs not seen). These shadows implement nothing, so the real Android TabHost and TabSpec
 * run, as on a phone. Registered for every test in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpecShadow {
	}
}
