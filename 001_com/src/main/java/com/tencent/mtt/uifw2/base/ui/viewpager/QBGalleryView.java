package com.tencent.mtt.uifw2.base.ui.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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
    private boolean mIndicatorEnabled;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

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

    public int getPageCount() {
        return mPages.size();
    }

    public View getPageAt(int index) {
        return mPages.get(index);
    }

    public void removePage(int index) {
        mPages.remove(index);
        mAdapter.notifyDataSetChanged();
        invalidate();
    }

    /** Moves to page, scrolling there. */
    public void snapToScreen(int page) {
        mPager.setCurrentItem(page, true);
    }

    /** Shows a row of dots at the bottom, the current page's dot lit. */
    public void setIndicatorEnabled(boolean enabled) {
        mIndicatorEnabled = enabled;
        setWillNotDraw(!enabled);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = mPages.size();
        if (!mIndicatorEnabled || count < 2) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float radius = 3 * density;
        float gap = 10 * density;
        float x = (getWidth() - (count - 1) * gap) / 2;
        float y = getHeight() - 8 * density;
        int current = mPager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            mIndicatorPaint.setColor(i == current ? Color.WHITE : 0x80FFFFFF);
            canvas.drawCircle(x + i * gap, y, radius, mIndicatorPaint);
        }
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
        invalidate();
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
