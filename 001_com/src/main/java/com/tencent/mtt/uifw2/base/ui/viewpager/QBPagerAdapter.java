package com.tencent.mtt.uifw2.base.ui.viewpager;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the pages of a QBViewPager: instantiateItem adds a page's view to the pager and
 * returns the object standing for it, destroyItem removes it again.
 */
public abstract class QBPagerAdapter {

    /** getItemPosition: the item stays where it is. */
    public static final int POSITION_UNCHANGED = -1;
    /** getItemPosition: the item is gone and its page is destroyed. */
    public static final int POSITION_NONE = -2;

    private QBViewPager mPager;

    public abstract int getCount();

    /** Adapters with pages override this; the default has none to make. */
    public Object instantiateItem(ViewGroup container, int position) {
        throw new UnsupportedOperationException("instantiateItem not overridden");
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        throw new UnsupportedOperationException("destroyItem not overridden");
    }

    public abstract boolean isViewFromObject(View view, Object object);

    /** Where object now is, or POSITION_UNCHANGED / POSITION_NONE. */
    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }

    /** The page's width as a fraction of the pager's. */
    public float getPageSize(int position) {
        return 1.0f;
    }

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /** The pages changed: the pager asks getItemPosition for each page it holds. */
    public void notifyDataSetChanged() {
        if (mPager != null) {
            mPager.dataSetChanged();
        }
    }

    void setPager(QBViewPager pager) {
        mPager = pager;
    }
}
