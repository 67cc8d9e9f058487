package com.tencent.mtt.uifw2.base.ui.viewpager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A gallery: pages added with addPage, shown by a QBViewPager that fills the frame. initUI makes
 * the pager (subclasses may make their own); page events go to the listener set on the gallery.
 */
public class QBGalleryView extends QBFrameLayout implements QBViewPager.OnPageChangeListener,
        QBViewPager.OnPageReadyListener {

    public QBViewPager mPager;
    private final List<View> mPages = new ArrayList<View>();
    private QBViewPager.OnPageChangeListener mOnPageChangeListener;

    private final QBPagerAdapter mAdapter = new QBPagerAdapter() {
        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = mPages.get(position);
            if (page.getParent() instanceof ViewGroup) {
                ((ViewGroup) page.getParent()).removeView(page);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            int index = mPages.indexOf(object);
            return index >= 0 ? index : POSITION_NONE;
        }
    };

    public QBGalleryView(Context context) {
        super(context);
        initUI();
        if (mPager != null) {
            mPager.setAdapter(mAdapter);
        }
    }

    /** Makes the pager and adds it to the frame. */
    public void initUI() {
        mPager = new QBViewPager(getContext());
        mPager.setOnPageChangeListener(this);
        mPager.setOnPageReadyListener(this);
        super.addView(mPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void addPage(View page, int index) {
        mPages.add(Math.max(0, Math.min(index, mPages.size())), page);
        mAdapter.notifyDataSetChanged();
    }

    public void setOnPageChangeListener(QBViewPager.OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int oldState, int newState) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrollStateChanged(oldState, newState);
        }
    }

    @Override
    public void onPageReady(int position) {
    }
}
