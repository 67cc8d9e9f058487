package com.tencent.mtt.browser.video.feedsvideo.autoplay;

import android.graphics.Color;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.browser.video.feedsvideo.page.VideoPageParams;
import com.tencent.mtt.browser.video.feedsvideo.view.H5FeedsVideoRootView;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager;

import java.util.ArrayList;
import com.tencent.xiafan.R;

/**
 * Hosts the autoplay feed page alone until more than one circle arrives, then moves it into a
 * tabbed pager with one page per circle.
 */
public class FeedsVideoPager implements CircleUpdateListener, com.tencent.mtt.uifw2.base.ui.viewpager.PageChangeListener, com.tencent.mtt.uifw2.base.ui.viewpager.PageScrollListener {

    public static final int tabHeight = ResourceUtils.dip2px(44);
    public final static int headerHeight = ResourceUtils.dip2px(54);
    private final VideoPageParams dataManager;
    private final H5FeedsVideoRootView viewFactory;
    ArrayList<ProfileHolder> circles = null;
    private CirclePagerView pager;
    private CirclePagerAdapter headerAdapter;
    private FeedsVideoController feedAdapter;
    private FeedsVideoPage currentView;
    private int currentPosition = -1;

    public FeedsVideoPager(VideoPageParams dataManager, H5FeedsVideoRootView viewFactory) {
        this.dataManager = dataManager;
        this.viewFactory = viewFactory;
    }

    public void setCircles(ArrayList<ProfileHolder> circles) {
        // Circles are accepted only once; later updates are ignored even if the first call passed
        // null or a single circle.
        if (this.circles != null) return;
        this.circles = circles;

        // Tabs are only shown when there is more than one circle
        if (this.circles != null && this.circles.size() > 1) {

            StatManager.getInstance().a("AWSP081");

            initPager();

            pager.setBackgroundColor(ResourceUtils.getColor(R.color.pagerBackground));
            pager.setPageChangeListener((com.tencent.mtt.uifw2.base.ui.viewpager.PageChangeListener) this);
            pager.setPageScrollListener((com.tencent.mtt.uifw2.base.ui.viewpager.PageScrollListener) this);
            pager.setTabAdapter((com.tencent.mtt.uifw2.base.ui.viewpager.QBTabHost.TabAdapter) headerAdapter);

            // Must run before putPage so the pager is in place when the existing feed page is
            // handed to the adapter.
            viewFactory.switchContent(pager, null, 2, 0);
            ProfileHolder feedHolder = feedAdapter.getFeedHolder();
            // The feed page built in initFeedView is reused as the page for its own circle instead
            // of being rebuilt.
            headerAdapter.putPage(feedHolder, currentView);
            // Cleared so getCurrentView falls through to the pager's current page from here on.
            currentView = null;
            headerAdapter.setCircles(this.circles);
            // indexOf returns -1 when the feed holder is not among the circles; that value goes to
            // setCurrentPage unchanged.
            pager.setCurrentPage(circles.indexOf(feedHolder));
        }
    }

    private void initPager() {
        // Idempotent: pager and adapter are built once and kept.
        if (pager == null) {
            pager = new CirclePagerView(dataManager.context);

            headerAdapter = new CirclePagerAdapter(dataManager);
            pager.setPageAdapter((com.tencent.mtt.uifw2.base.ui.viewpager.PageAdapter) headerAdapter);
            pager.setTabEnabled(true);
            pager.setTabHeight(tabHeight);
            pager.getTabBar().setBackgroundColor(Color.WHITE);
            pager.getTabBar().setDivider(R.color.tabDivider, 1, 0, 0);
            pager.getTabBar().setTabMargin(30);
            pager.getTabBar().setScrollable(true);
            pager.getTabBar().setTabBarWidth(ScreenUtils.getDeviceWidth());
            pager.layoutTabs();
            pager.initViews();
        }
    }

    public void pause() {

        if (currentView != null) {
            currentView.onPause();
        }

        if (headerAdapter != null) {
            headerAdapter.pause();
        }

    }

    public void resumeCurrent() {
        FeedsVideoPage current = getCurrentView();
        if (current != null) {
            current.resume();
        }
    }

    public void startCurrent() {
        FeedsVideoPage current = getCurrentView();
        if (current != null) {
            current.start();
        }
    }

    public void stopCurrent() {
        FeedsVideoPage current = getCurrentView();
        if (current != null) {
            current.stop();
        }
    }

    public void pauseCurrent() {
        FeedsVideoPage current = getCurrentView();
        if (current != null) {
            current.pause();
        }
    }

    public void hideCurrent() {
        FeedsVideoPage current = getCurrentView();
        if (current != null) {
            current.hide();
        }
    }

    public void showCurrent() {
        FeedsVideoPage current = getCurrentView();
        if (current != null) {
            current.show();
        }
    }

    /**
     * Never consumes the back press.
     */
    public boolean handleBack() {
        getCurrentView();
        return false;
    }

    /**
     * Before the pager exists this relies on currentView being set; with both null, pager is
     * dereferenced.
     */
    private FeedsVideoPage getCurrentView() {
        Object o = (currentView != null) ? currentView : pager.getCurrentPageView();
        FeedsVideoPage current = null;

        if (o instanceof FeedsVideoPage) {
            current = (FeedsVideoPage) o;
        }

        return current;
    }

    /**
     * Must run before setCircles, which reads feedAdapter and currentView.
     */
    public void initFeedView() {
        feedAdapter = new FeedsVideoController(dataManager, null, true);
        currentView = new FeedsVideoPage(dataManager, null, feedAdapter.getListLoader());
        currentView.setAutoPlay(true);
        feedAdapter.setPage(currentView);
        feedAdapter.setCircleUpdateListener(this);
        viewFactory.switchContent(currentView, null, 1, 0);
    }

    @Override
    public void updateCircles(ArrayList<ProfileHolder> circleHolders) {
        setCircles(circleHolders);

    }

    @Override
    public void showHeader(CircleHeaderInfo header) {
        // Only shown while the page is still standalone, that is before the pager replaced it.
        if (currentView != null && header != null) {
            CircleHeaderView headerView = new CircleHeaderView(dataManager.context, header);
            viewFactory.switchContent(null, headerView, 3, 0);
            StatManager.getInstance().a("AWSP085");
        }
    }

    @Override
    public void onPageMoved(int from, int to) {

    }

    private FeedsVideoPage getViewAt(int position) {
        QBViewPager pagerView = pager.getPager();
        FeedsVideoPage viewAt = null;
        if (pagerView != null) {
            Object o = pagerView.childByPosition(position);

            if (o instanceof FeedsVideoPage) {
                viewAt = (FeedsVideoPage) o;
            }
        }

        return viewAt;


    }

    @Override
    public void onPageSelected(int position, int flags) {
        // The view at the new position gets onSelected and the view at the old position gets
        // onUnselected; with no previous page (-1) there is no unselect target.
        onPageScrollStateChanged(0);
        int oldPostion = currentPosition;
        if (oldPostion != position) {

            // The stat is skipped for the first selection, when currentPosition is still -1.
            if (currentPosition != -1) {
                StatManager.getInstance().a("AWSP082");
            }

            FeedsVideoPage old = getViewAt(position);
            currentPosition = position;
            if (old != null) {
                old.onSelected(currentPosition);
            }

            FeedsVideoPage target = getViewAt(oldPostion);
            if (target != null) {
                target.onUnselected();
            }

            headerAdapter.onTabChanged(position, oldPostion);

        }

    }

    @Override
    public void onPageScrollStart(int position) {

    }

    @Override
    public void onPageShown(int position) {
        getViewAt(position);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        getViewAt(currentPosition);
    }

    @Override
    public void onPageScrollStateChanged(int count) {
        getViewAt(currentPosition);
    }
}
