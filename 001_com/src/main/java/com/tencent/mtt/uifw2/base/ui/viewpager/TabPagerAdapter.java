package com.tencent.mtt.uifw2.base.ui.viewpager;

import android.view.View;

/**
 * The pages of a TabHostView, each with a tab view for the tab bar.
 */
public abstract class TabPagerAdapter extends QBPagerAdapter {

    /** The tab of page position, or null for a plain text tab (getPageTitle). */
    public abstract View getTab(int position);

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (mHost != null) {
            mHost.rebuildTabs();
        }
    }

    TabHostView mHost;
}
