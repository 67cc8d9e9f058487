/*
 * Controls the video feed page. initFeedView first shows a single auto-playing feed and makes this
 * object the requester's result listener. When the requester reports more than one circle,
 * setCircles replaces that view with a tabbed pager, hands the existing feed view to the tab
 * adapter as the page for the current tab, and drops its own reference. From then on, lifecycle
 * calls and page selection go to whichever page the pager shows. The header is shown only while
 * the single feed view is still held.
 */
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

public class FeedsVideoPager implements CircleUpdateListener, QBViewPager.OnPageChangeListener {

    /**
     * Heights used by the tab bar here and by CircleHeaderView's title row.
     */
    public static final int tabHeight = ResourceUtils.dip2px(44);
    public final static int headerHeight = ResourceUtils.dip2px(54);
    private final VideoPageParams dataManager;
    private final H5FeedsVideoRootView viewFactory;
    ArrayList<ProfileHolder> circles = null;
    private FeedsVideoTabPager pager;
    private FeedsVideoTabAdapter headerAdapter;
    private FeedsVideoDataRequester feedAdapter;
    private FeedsVideoTabContent currentView;
    /**
     * Stays -1 until the first page is selected.
     */
    private int currentPosition = -1;

    public FeedsVideoPager(VideoPageParams dataManager, H5FeedsVideoRootView viewFactory) {
        this.dataManager = dataManager;
        this.viewFactory = viewFactory;
    }

    public void setCircles(ArrayList<ProfileHolder> circles) {
        // Once a non-null list is stored, later calls are ignored; a null first call leaves room
        // for another.
        if (this.circles != null) return;
        this.circles = circles;

        // Tabs are only shown when there is more than one circle
        if (this.circles != null && this.circles.size() > 1) {

            StatManager.getInstance().statUserBehavior("AWSP081");

            initPager();

            pager.setBackgroundColor(ResourceUtils.getColor(R.color.pagerBackground));
            // One listener hears page selection and scrolling; the adapter set in initPager also
            // makes the tabs.
            pager.setPageChangeListener(this);

            // The third switchContent argument differs per call: 1 for the single feed, 2 for the
            // pager, 3 for the header.
            viewFactory.switchContent(pager, null, 2, 0);
            ProfileHolder feedHolder = feedAdapter.getCurrentTab();
            headerAdapter.registerPage(feedHolder, currentView);
            // Clearing currentView makes getCurrentView fall back to the pager's current page.
            currentView = null;
            headerAdapter.setProfiles(this.circles);
            // indexOf returns -1 if the requester's current tab is not in the list.
            pager.setCurrentPage(circles.indexOf(feedHolder));
        }
    }

    private void initPager() {
        // Builds the pager and its adapter only once, even if called again.
        if (pager == null) {
            pager = new FeedsVideoTabPager(dataManager.context);

            headerAdapter = new FeedsVideoTabAdapter(dataManager);
            pager.setAdapter(headerAdapter);
            // Indicator, its colour and the tab height; the tabs share the bar's width.
            pager.setupPager();
            pager.setTabHeight(tabHeight);
            pager.getTabBar().setBackgroundColor(Color.WHITE);
            // The divider under the tab bar.
            pager.setupIndicator();
        }
    }

    public void pause() {

        // After setCircles currentView is null, so with the pager in place only pauseCurrent
        // reaches the page.
        if (currentView != null) {
            currentView.onPause();
        }

        if (headerAdapter != null) {
            pauseCurrent();
        }

    }

    public void resumeCurrent() {
        FeedsVideoTabContent current = getCurrentView();
        if (current != null) {
            current.onResumed();
        }
    }

    public void startCurrent() {
        FeedsVideoTabContent current = getCurrentView();
        if (current != null) {
            current.onEnterForeground();
        }
    }

    public void stopCurrent() {
        FeedsVideoTabContent current = getCurrentView();
        if (current != null) {
            current.onStop();
        }
    }

    public void pauseCurrent() {
        FeedsVideoTabContent current = getCurrentView();
        if (current != null) {
            current.onPause();
        }
    }

    public void hideCurrent() {
        FeedsVideoTabContent current = getCurrentView();
        if (current != null) {
            current.onHide();
        }
    }

    public void showCurrent() {
        FeedsVideoTabContent current = getCurrentView();
        if (current != null) {
            current.onShown();
        }
    }

    /**
     * Always returns false, so back is never consumed here.
     */
    public boolean handleBack() {
        getCurrentView();
        return false;
    }

    private FeedsVideoTabContent getCurrentView() {
        // Prefers the single feed view; initFeedView or setCircles must have run first, or neither
        // source is present.
        Object o = (currentView != null) ? currentView : pager.getCurrentPageView();
        FeedsVideoTabContent current = null;

        if (o instanceof FeedsVideoTabContent) {
            current = (FeedsVideoTabContent) o;
        }

        return current;
    }

    public void initFeedView() {
        // Order matters: the view takes the requester's data source, then the requester gets the
        // view and this listener before the view is shown.
        feedAdapter = new FeedsVideoDataRequester(dataManager, null, true);
        currentView = new FeedsVideoTabContent(dataManager, null, feedAdapter.getDataSource());
        currentView.setAutoPlay(true);
        feedAdapter.attachView(currentView);
        feedAdapter.setResultListener(this);
        viewFactory.switchContent(currentView, null, 1, 0);
    }

    @Override
    public void updateCircles(ArrayList<ProfileHolder> circleHolders) {
        setCircles(circleHolders);

    }

    @Override
    public void showHeader(CircleHeaderInfo header) {
        // Runs only while the single feed view is held; after tabs appear currentView is null and
        // headers are dropped.
        if (currentView != null && header != null) {
            CircleHeaderView headerView = new CircleHeaderView(dataManager.context, header);
            viewFactory.switchContent(null, headerView, 3, 0);
            StatManager.getInstance().statUserBehavior("AWSP085");
        }
    }

    public void onPageMoved(int from, int to) {

    }

    private FeedsVideoTabContent getViewAt(int position) {
        QBViewPager pagerView = pager.getPager();
        FeedsVideoTabContent viewAt = null;
        if (pagerView != null) {
            // Returns null when the pager has no view or the child at that position is not a tab
            // content.
            Object o = pagerView.childByPosition(position);

            if (o instanceof FeedsVideoTabContent) {
                viewAt = (FeedsVideoTabContent) o;
            }
        }

        return viewAt;


    }

    @Override
    public void onPageSelected(int position) {
        // The view at the new position gets onSelected and the view at the old position gets
        // onDetach; with no previous page (-1) there is no unselect target.
        onPageScrollStateChanged(0, 0);
        int oldPostion = currentPosition;
        // Reselecting the current page does nothing.
        if (oldPostion != position) {

            // The stat is counted only for switches, not for the first selection.
            if (currentPosition != -1) {
                StatManager.getInstance().statUserBehavior("AWSP082");
            }

            FeedsVideoTabContent old = getViewAt(position);
            currentPosition = position;
            if (old != null) {
                old.onSelected(currentPosition);
            }

            FeedsVideoTabContent target = getViewAt(oldPostion);
            if (target != null) {
                target.onDetach();
            }

            // Example: moving from page 0 to 2, view 2 gets onSelected(2), view 0 gets onDetach,
            // and the tab bar moves from 0 to 2.
            headerAdapter.updateTabSelection(position, oldPostion);

        }

    }

    public void onPageScrollStart(int position) {

    }

    public void onPageShown(int position) {
        getViewAt(position);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        getViewAt(currentPosition);
    }

    @Override
    public void onPageScrollStateChanged(int oldState, int newState) {
        getViewAt(currentPosition);
    }
}
