package com.tencent.mtt.uifw2.base.ui.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

/**
 * A tab bar above a pager: tapping a tab shows its page, and the selected tab is underlined by an
 * indicator that follows the scroll. An adapter that is an OnTabSelectedListener hears each page
 * selected.
 */
public class TabHostView extends QBLinearLayout implements QBViewPager.OnPageChangeListener {

    public interface OnTabSelectedListener {
        void onSelected(int position);
    }

    private final QBLinearLayout mTabBar;
    private final QBViewPager mPager;
    private TabPagerAdapter mAdapter;
    private int mIndicatorHeight;
    private int mIndicatorColorId;
    private boolean mIndicatorEnabled;
    private final Paint mIndicatorPaint = new Paint();
    private float mScrollPosition;

    public TabHostView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        mTabBar = new QBLinearLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                drawIndicator(this, canvas);
            }
        };
        mTabBar.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtils.dpToPx(40)));
        mPager = new QBViewPager(context);
        mPager.setOnPageChangeListener(this);
        addView(mPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    public QBViewPager getPager() {
        return mPager;
    }

    public void setAdapter(TabPagerAdapter adapter) {
        mAdapter = adapter;
        adapter.mHost = this;
        mPager.setAdapter(adapter);
        rebuildTabs();
    }

    void rebuildTabs() {
        mTabBar.removeAllViews();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View tab = mAdapter.getTab(i);
            if (tab == null) {
                QBTextView text = new QBTextView(getContext());
                text.setGravity(Gravity.CENTER);
                text.setText(mAdapter.getPageTitle(i));
                tab = text;
            } else if (tab.getParent() instanceof ViewGroup) {
                ((ViewGroup) tab.getParent()).removeView(tab);
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position, true);
                }
            });
            tab.setSelected(i == mPager.getCurrentItem());
            mTabBar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }

    /** In pixels. */
    public void setTabHeight(int height) {
        mTabBar.getLayoutParams().height = height;
        mTabBar.requestLayout();
    }

    public void setIndicatorHeight(int height) {
        mIndicatorHeight = height;
    }

    /** The indicator's colour resource (the image id is not used: the indicator is a bar). */
    public void setIndicatorColorIds(int imageId, int colorId) {
        mIndicatorColorId = colorId;
    }

    public void setIndicatorEnabled(boolean enabled) {
        mIndicatorEnabled = enabled;
        mTabBar.invalidate();
    }

    private void drawIndicator(View bar, Canvas canvas) {
        int count = mTabBar.getChildCount();
        if (!mIndicatorEnabled || count == 0 || mIndicatorHeight <= 0) {
            return;
        }
        float tabWidth = (float) bar.getWidth() / count;
        float left = mScrollPosition * tabWidth;
        mIndicatorPaint.setColor(ResourceUtils.getColor(mIndicatorColorId));
        canvas.drawRect(left, bar.getHeight() - mIndicatorHeight, left + tabWidth, bar.getHeight(), mIndicatorPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mScrollPosition = position + positionOffset;
        mTabBar.invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < mTabBar.getChildCount(); i++) {
            mTabBar.getChildAt(i).setSelected(i == position);
        }
        if (mAdapter instanceof OnTabSelectedListener) {
            ((OnTabSelectedListener) mAdapter).onSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int oldState, int newState) {
    }
}
