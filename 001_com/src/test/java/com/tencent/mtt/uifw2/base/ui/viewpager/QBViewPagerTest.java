package com.tencent.mtt.uifw2.base.ui.viewpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.ContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The page frame's pager keeps the current page and its neighbours, and reports the selection. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QBViewPagerTest {

    @Test
    public void movesKeepNeighboursAndReportSelection() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        final List<View> pages = new ArrayList<View>();
        for (int i = 0; i < 4; i++) {
            pages.add(new View(RuntimeEnvironment.getApplication()));
        }
        QBViewPager pager = new QBViewPager(RuntimeEnvironment.getApplication());
        final List<Integer> selected = new ArrayList<Integer>();
        pager.setOnPageChangeListener(new QBViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        pager.setAdapter(new QBPagerAdapter() {
            public int getCount() {
                return pages.size();
            }

            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        layout(pager);
        assertEquals(2, pager.getChildCount());

        pager.setCurrentItem(2, false);
        assertEquals("[2]", selected.toString());
        assertEquals(3, pager.getChildCount());
        assertNull(pager.childByPosition(0));
        assertEquals(pages.get(2), pager.getCurrentItemView());
        layout(pager);
        assertEquals(200, pager.getScrollX());
        assertEquals(200, pages.get(2).getLeft());
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 100, 50);
    }
}
