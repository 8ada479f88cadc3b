package com.zaltadex.cds.views;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;

/**
 * A TabHost whose tabs show fragments. Each tab names a fragment class and its arguments; the
 * fragment is created when its tab is first chosen, put in the container given to setup, and
 * detached while another tab is chosen. clearAllTabs also removes the tabs' fragments, so tabs
 * added again with the same tags get new fragments with the new arguments.
 */
public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

	private static final class TabInfo {
		final String mTag;
		final Class<?> mClass;
		final Bundle mArgs;
		Fragment mFragment;

		TabInfo(String tag, Class<?> clss, Bundle args) {
			mTag = tag;
			mClass = clss;
			mArgs = args;
		}
	}

	/**
	 * Tab content is shown by the fragments, so the tab host's own content is an empty view.
	 */
	private static final class EmptyTabFactory implements TabContentFactory {
		private final Context mContext;

		EmptyTabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	private Context mContext;
	private FragmentManager mFragmentManager;
	private int mContainerId;
	private OnTabChangeListener mOnTabChangeListener;
	private TabInfo mLastTab;
	private boolean mAttached;

	public FragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Makes the tab host ready: fragments are created with the manager and shown in the view
	 * whose id is containerId. Without the standard tabs (android.R.id.tabs) and tab content
	 * (android.R.id.tabcontent) children, these and the container are added.
	 */
	public void setup(Context context, FragmentManager manager, int containerId) {
		ensureHierarchy(context, containerId);
		super.setup();
		mContext = context;
		mFragmentManager = manager;
		mContainerId = containerId;
		super.setOnTabChangedListener(this);
	}

	/**
	 * Replaces the manager the fragments are committed with (after the activity was restarted).
	 */
	public void setFragmentManager(FragmentManager manager) {
		mFragmentManager = manager;
	}

	private void ensureHierarchy(Context context, int containerId) {
		if (findViewById(android.R.id.tabs) == null) {
			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.VERTICAL);
			addView(ll, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			TabWidget tw = new TabWidget(context);
			tw.setId(android.R.id.tabs);
			tw.setOrientation(TabWidget.HORIZONTAL);
			ll.addView(tw, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));

			FrameLayout fl = new FrameLayout(context);
			fl.setId(android.R.id.tabcontent);
			ll.addView(fl, new LinearLayout.LayoutParams(0, 0, 0));
		}
		if (findViewById(containerId) == null) {
			FrameLayout container = new FrameLayout(context);
			container.setId(containerId);
			View tabs = findViewById(android.R.id.tabs);
			if (tabs.getParent() instanceof LinearLayout) {
				((LinearLayout) tabs.getParent()).addView(container,
						new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
			} else {
				addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}
	}

	@Override
	public void setOnTabChangedListener(OnTabChangeListener listener) {
		mOnTabChangeListener = listener;
	}

	/**
	 * Adds a tab that shows a fragment of the given class, created with the given arguments.
	 */
	public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
		tabSpec.setContent(new EmptyTabFactory(mContext));
		String tag = tabSpec.getTag();
		TabInfo info = new TabInfo(tag, clss, args);

		if (mAttached) {
			// A fragment kept by the manager (state restored) is hidden until its tab is chosen.
			info.mFragment = mFragmentManager.findFragmentByTag(tag);
			if (info.mFragment != null && !info.mFragment.isDetached()) {
				FragmentTransaction ft = mFragmentManager.beginTransaction();
				ft.detach(info.mFragment);
				ft.commitAllowingStateLoss();
			}
		}

		mTabs.add(info);
		addTab(tabSpec);
	}

	/**
	 * Removes the tabs and their fragments.
	 */
	@Override
	public void clearAllTabs() {
		if (mFragmentManager != null) {
			FragmentTransaction ft = null;
			for (TabInfo tab : mTabs) {
				Fragment fragment = (tab.mFragment != null) ? tab.mFragment : mFragmentManager.findFragmentByTag(tab.mTag);
				if (fragment != null) {
					if (ft == null) {
						ft = mFragmentManager.beginTransaction();
					}
					ft.remove(fragment);
				}
			}
			if (ft != null) {
				ft.commitAllowingStateLoss();
				// done now, so that tabs added again with the same tags find no removed fragment
				mFragmentManager.executePendingTransactions();
			}
		}
		mTabs.clear();
		mLastTab = null;
		super.clearAllTabs();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		String currentTab = getCurrentTabTag();

		// Fragments the manager kept are linked to their tabs; all but the current one are hidden.
		FragmentTransaction ft = null;
		for (TabInfo tab : mTabs) {
			tab.mFragment = mFragmentManager.findFragmentByTag(tab.mTag);
			if (tab.mFragment != null && !tab.mFragment.isDetached()) {
				if (tab.mTag.equals(currentTab)) {
					mLastTab = tab;
				} else {
					if (ft == null) {
						ft = mFragmentManager.beginTransaction();
					}
					ft.detach(tab.mFragment);
				}
			}
		}

		mAttached = true;
		ft = doTabChanged(currentTab, ft);
		if (ft != null) {
			ft.commitAllowingStateLoss();
			mFragmentManager.executePendingTransactions();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mAttached = false;
	}

	@Override
	public void onTabChanged(String tabId) {
		if (mAttached) {
			FragmentTransaction ft = doTabChanged(tabId, null);
			if (ft != null) {
				ft.commitAllowingStateLoss();
			}
		}
		if (mOnTabChangeListener != null) {
			mOnTabChangeListener.onTabChanged(tabId);
		}
	}

	private FragmentTransaction doTabChanged(String tabId, FragmentTransaction ft) {
		TabInfo newTab = null;
		for (TabInfo tab : mTabs) {
			if (tab.mTag.equals(tabId)) {
				newTab = tab;
				break;
			}
		}
		if (mLastTab != newTab) {
			if (ft == null) {
				ft = mFragmentManager.beginTransaction();
			}
			if (mLastTab != null && mLastTab.mFragment != null) {
				ft.detach(mLastTab.mFragment);
			}
			if (newTab != null) {
				if (newTab.mFragment == null) {
					newTab.mFragment = Fragment.instantiate(mContext, newTab.mClass.getName(), newTab.mArgs);
					ft.add(mContainerId, newTab.mFragment, newTab.mTag);
				} else {
					ft.attach(newTab.mFragment);
				}
			}
			mLastTab = newTab;
		}
		return ft;
	}
}
