/*
 * Pages through a list of web-page videos, one full-size WebViewVideoView per page, fed by a
 * DataSource2 through a pager adapter. When the pager comes to rest, onVideoSelected pauses and
 * deactivates the previous page's view and starts the new one. Views that are created while no
 * video is showing wait in a pending queue and are preloaded once a video starts showing or a web
 * view reports ready. Views taken off the pager are reset and kept in a cache of up to three for
 * reuse, preferring one whose page host matches. Back presses, screen-mode changes and URL loads
 * go up through PlayerCallback, and setDataSource must run before destroy, which unregisters from
 * the data source.
 */
package com.tencent.mtt.browser.video.external.poster;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.res.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBPagerAdapter;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.PlayerEnv;

import java.util.ArrayList;
import com.tencent.xiafan.R;

public class WebViewListVideoView extends QBFrameLayout
{
    /**
     * Bound to the main looper, so the auto-scroll reset, delayed start, prefetch report and guide
     * display all run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private DataSource2 dataSource;
    private QBViewPager mWebViewPager;

    /**
     * How close to the end a settled page must be before more data is requested: with 10 items,
     * landing on index 7 or later calls loadMore.
     */
    private int preloadCount = 3;
    /**
     * -1 means no page has been selected yet, so the first selection is not reported as a switch.
     */
    private int selectedPosition = -1;
    private QBPagerAdapter webViewAdapter;
    /**
     * Set on the back key's DOWN, so onBackPressed fires only for a DOWN/UP pair that both reached
     * this view.
     */
    private boolean backPressed;
    private PlayerCallback playerCallback;
    private WebViewVideoView.Client videoViewListener;
    /**
     * While false, newly instantiated pages are queued instead of preloaded. It is set true when a
     * video starts showing and false again on each page change.
     */
    private boolean videoShowing = false;
    /**
     * Views waiting to be preloaded until a video is showing or a web view is ready.
     */
    private ArrayList<WebViewVideoView> pendingVideoViews = new ArrayList<WebViewVideoView>();
    /**
     * Checked by delayed runnables so that none of them acts after destroy.
     */
    private boolean destroyed;

    private View newBieGuideView;

    /**
     * True between a touch DOWN and UP/CANCEL. Overscroll only turns pages while this is false.
     */
    private boolean touching;
    /**
     * True for 150 ms after an overscroll-driven page change, so that one overscroll burst cannot
     * move several pages.
     */
    private boolean mIsAutoPageScrolling = false;
    /**
     * Set once an overscroll has turned a page and cleared on the next DOWN, which allows at most
     * one such switch per gesture.
     */
    private boolean scrollTriggered;
    /**
     * Running sum of vertical overscroll deltas since the last DOWN or the last triggered switch.
     */
    private int mTotalScrolled = 0;

    /**
     * Recycled views kept for reuse. recycleVideoView keeps this at three or fewer.
     */
    private ArrayList<WebViewVideoView> cachedVideoViews;

    /**
     * Posted 150 ms after an overscroll page change. It re-arms overscroll switching.
     */
    private Runnable mDelayReseter = new Runnable() {
        @Override
        public void run() {
            mIsAutoPageScrolling = false;
        }
    };


    /**
     * Host hooks used by the listener for back handling, screen-mode events, URL interception and
     * opening, and player environment lookup.
     */
    public static interface PlayerCallback
    {
        public void onBackPressed();
        public boolean isFullScreen();
        public boolean interceptUrl(String url);
        public boolean handleVideoEvent(int mode, int oldMode);
        public void notifyVideoEvent(int mode, int oldMode);
        public PlayerEnv getPlayerEnv();
        public FeatureSupport getFeatureSupport();
        public Activity getActivity();
        public void openUrl(String url, boolean byReplace);
    }

    /**
     * initViewPager runs before cachedVideoViews exists. The adapter reports zero items while
     * dataSource is null, so no item is instantiated before then.
     */
    public WebViewListVideoView(Context context)
    {
        super(context);
        initViewPager();

        cachedVideoViews = new ArrayList<WebViewVideoView>(3);

        Log.d("WebViewListVideoView", "WebViewListVideoView() called with: context = [" + context + "], WebViewListVideoView= " + this);

        // Applies the immersive system-UI flags right away instead of waiting for a window focus
        // change.
        showSystemUi();

    }

    /**
     * The listener installed here refreshes the pager when the list changes and routes op info to
     * the current page.
     */
    public void setDataSource(DataSource2 source)
    {
        dataSource = source;
        source.setDataListener(new DataListener() {

            @Override
            public void onDataChanged()
            {
                webViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void onOpInfoGet(LiveOpInfo opInfo)
            {
                LogUtils.d("WebViewListVideoView", "WebViewListVideoView.onLiveOpInfoGet() called with: " + " qbUrl = " + opInfo.qbUrl);

                // Op info is applied only when it matches the current page's override URL. A null
                // override URL, or op info meant for another item, is ignored.
                if (getCurrentVideoView().getOverrideWebUrl() != null && getCurrentVideoView().getOverrideWebUrl().equals(opInfo.qbUrl)) {
                    LogUtils.d("WebViewListVideoView", "WebViewListVideoView.onLiveOpInfoGet() called with: " + " currentOverrideWebUrl = " + getCurrentVideoView().getOverrideWebUrl());
                    getCurrentVideoView().setOpInfo(opInfo);
                }
            }
        });
        // Refreshes the adapter so that the new source's item count takes effect immediately.
        webViewAdapter.notifyDataSetChanged();
    }

    public void setPlayerCallback(PlayerCallback callback)
    {
        playerCallback = callback;
    }

    /**
     * Releases the list: the pager is left with zero pages and queued preloads are dropped. Cached
     * views are destroyed and the data listener is removed. dataSource must have been set.
     */
    public void destroy()
    {
        LogUtils.d("WebViewListVideoView", "WebViewListVideoView.destroy");
        mWebViewPager.setAdapter(new QBPagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object obj) {
                return false;
            }

            @Override
            public int getCount() {
                return 0;
            }
        });
        // Set before any view is destroyed, so that runnables still posted on the handler return
        // without acting.
        destroyed = true;
        pendingVideoViews.clear();
        for (int i = 0; i < cachedVideoViews.size(); i++) {
            cachedVideoViews.get(i).destroy();
        }
        cachedVideoViews.clear();
        dataSource.setDataListener(null);
    }

    /**
     * Returns false when no page is current. Otherwise the current view decides.
     */
    public boolean switchScreen(int dstScreenMode)
    {
        Log.d("WebViewListVideoView", "switchScreen() called with: screenMode = [" + dstScreenMode + "]");
        WebViewVideoView webViewVideoView = getCurrentVideoView();
        return webViewVideoView != null && webViewVideoView.switchScreen(dstScreenMode);
    }

    public WebViewVideoView getCurrentVideoView()
    {
        return (WebViewVideoView) mWebViewPager.getCurrentItemView();
    }

    /**
     * The back key is always consumed, both DOWN and UP, and only reaches the host through
     * onBackPressed on UP. All other keys go through normal dispatch.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d("WebViewListVideoView", "dispatchKeyEvent() called with: event = [" + event + "]");
        boolean result = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                backPressed = true;
            }
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (playerCallback != null && backPressed) {
                    playerCallback.onBackPressed();
                }
                backPressed = false;
            }
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d("WebViewListVideoView", "onKeyUp() called with: keyCode = [" + keyCode + "], event = [" + event + "]");
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Takes focus on attach so that key events, back in particular, reach dispatchKeyEvent.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        requestFocusOn(this);
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearFocusOn(this);
    }

    /**
     * Reapplies the immersive flags whenever the window regains focus, since the bars may have
     * been revealed while it was unfocused.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            showSystemUi();
        }
    }

    /**
     * Only observes touches to track gesture state and never intercepts on its own. Any touch also
     * dismisses the first-use guide.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // A new gesture starts a fresh overscroll sum and allows one more overscroll
                // switch.
                mTotalScrolled = 0;
                scrollTriggered = false;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touching = false;
                break;
        }
        removeNewBieGuide();
        return super.onInterceptTouchEvent(ev);
    }

    public Bitmap getCurrentBitmap()
    {
        return getCurrentVideoView().snapshot();
    }

    private void initViewPager()
    {
        QBViewPager pager = new QBViewPager(getContext(),true) {
            @Override
            protected boolean isGutterDrag (float x, float dx) {
                Log.d("WebViewListVideoView", "isGutterDrag() called with: x = [" + x + "], dx = [" + dx + "]");
                // A drag counts as a gutter drag only once its dx reaches 60 in either direction.
                return Math.abs(dx) >= 60;
            }

            boolean mPopulatePending;

            public void setCurrentItem (int item, boolean smoothScroll) {
                // Ignores requests at or past the item count, so an overscroll on the last page
                // does not move the pager.
                if (item < webViewAdapter.getCount()) {
                    mPopulatePending = mWebViewPager.childByPosition(item) != null;
                    super.setCurrentItem(item, smoothScroll);
                }
            }
        };
        mWebViewPager = pager;

        // Duration used for programmatic page scrolls such as the overscroll-driven switch.
        pager.setAutoScrollCustomDuration(1000);
        pager.enableDefaultPageTransformer(false);

        pager.setOnPageChangeListener(new QBViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int oldState, int newState)
            {
                Log.d("WebViewListVideoView", "WebViewListVideoView.onPageScrollStateChanged() called with: " + "oldState = [" + oldState + "], state = [" + newState + "]");
                // State 0 marks the pager at rest on a page. If it settled back on the already
                // selected page, that view resumes playing, and onVideoSelected then does nothing
                // for it.
                if (newState == 0) {
                    if (mWebViewPager.getCurrentItem() == selectedPosition) {
                        final WebViewVideoView videoView = getCurrentVideoView();
                        if (videoView != null) {
                            videoView.play();
                        }
                    }
                    onVideoSelected(mWebViewPager.getCurrentItem());
                    // Requests more data when the settled page is within preloadCount of the end.
                    if (mWebViewPager.getCurrentItem() >= webViewAdapter.getCount() - preloadCount) {
                        dataSource.loadMore();
                    }
                } else if (newState == 2) {
                    if (selectedPosition != mWebViewPager.getCurrentItem()) {
                        final WebViewVideoView videoView = (WebViewVideoView) mWebViewPager.childByPosition(selectedPosition);
                        if (videoView != null) {
                            videoView.pause();
                        }
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                Log.d("WebViewListVideoView", "WebViewListVideoView.onPageScrolled() called with: " + "position = [" + position + "], positionOffset = [" + positionOffset + "], positionOffsetPixels = [" + positionOffsetPixels + "]");
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        });

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pager.setBackgroundColor(Color.parseColor("#ff0b0b0b"));
        addView(pager, params);
        pager.setClipToPadding(false);
        // The listener must exist before the adapter, because instantiateItem builds views with
        // it. The adapter is attached last.
        initVideoViewListener();
        initAdapter();
        pager.setAdapter(webViewAdapter);
    }


    /**
     * Handles a settled page change. The old view is paused, deactivated, stopped and stripped of
     * op info. The data source is told about the new position, and the new view is taken off the
     * pending queue and started. A stat event and a delayed prefetch report follow. A repeat of
     * the current position does nothing.
     */
    private void onVideoSelected(final int position)
    {
        Log.d("WebViewListVideoView", "onVideoSelected() called with: position = [" + position + "], mCurrentSelected = [" + selectedPosition + "]");
        if (position != selectedPosition) {
            // On the first selection selectedPosition is -1, and the null check covers the case
            // where no view is found.
            WebViewVideoView lastVideoView = (WebViewVideoView) mWebViewPager.childByPosition(selectedPosition);
            if (lastVideoView != null) {
                lastVideoView.pause();
                lastVideoView.deactive();
                lastVideoView.onVideoStopped();
                lastVideoView.clearOpInfo();
            }
            dataSource.onItemSelected(position);
            // True only when moving from an earlier selection, so the stat below counts switches
            // and not the first page shown.
            final boolean select = selectedPosition != -1;
            selectedPosition = position;

            final WebViewVideoView videoView = (WebViewVideoView) mWebViewPager.childByPosition(selectedPosition);
            if (videoView == null) {
                Log.e("WebViewListVideoView", "onVideoSelected: position =[" + position + "], no childview found this should happen");
                // The selection is already recorded, so settling later on the same position will
                // not retry.
                return;
            }
            // Taken off the pending queue because it is started directly below rather than
            // preloaded.
            unqueueVideoView(videoView);

            // Always 0 here, so the start runnable runs synchronously and the delayed branch is
            // never taken.
            int delay = 0;

            final Runnable startPlayingRunnable = new Runnable() {
                @Override
                public void run()
                {
                    // Drops a stale start if the selection has moved on, the view was destroyed,
                    // or the list was destroyed.
                    if (selectedPosition != position || videoView.isDestroyed() || destroyed) {
                        return;
                    }
                    videoView.startLoading();
                    videoView.active();
                    videoView.play();
                    if (select) {
                        StatManager.getInstance().reportEvent("ADHP19");
                    }
                }
            };
            final Runnable prefetchRunnable = new Runnable() {
                @Override
                public void run()
                {
                    if (selectedPosition != position || videoView.isDestroyed() || destroyed)
                        return;
                    // The first item is never reported. Others report their override URL if they
                    // are still selected after 500 ms.
                    if (selectedPosition == 0)
                        return;

                    VideoInfo info = dataSource.getItemInfo(position);
                    VideoPrefetcher.reportRecommendPlay(info.overrideWebUrl);
                }
            };
            if (delay > 0) {
                handler.postDelayed(startPlayingRunnable, delay);
            } else  {
                startPlayingRunnable.run();
            }
            // start prefetching 500 ms later
            handler.postDelayed(prefetchRunnable, 500);
            // Pages instantiated after a switch are queued until the newly selected video starts
            // showing.
            videoShowing = false;
        }
    }

    /**
     * Despite its name, this sets stable, fullscreen, hide-navigation and immersive-sticky flags,
     * so both system bars are hidden and only come back briefly on a swipe. Below API 19 it does
     * nothing.
     */
    public void showSystemUi()
    {
        if (Build.VERSION.SDK_INT >= 19) {
            int rawSystemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;    // hide nav bar
            rawSystemUiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;

            if (Build.VERSION.SDK_INT >= 19) {
                rawSystemUiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }

            setSystemUiVisibility(rawSystemUiVisibility);
        }
    }

    /**
     * Clears every system-UI flag, bringing the bars back, but only on API 19+ and only if at
     * least one of the listed flags is currently set.
     */
    public void hideSystemUi()
    {
        int immersiveFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= 19 && (immersiveFlags & getSystemUiVisibility()) != 0) {
            setSystemUiVisibility(0);
        }
    }

    private boolean isCurrentVideoView(WebViewVideoView videoView)
    {
        // Compares identity with the pager's current page, so callbacks from off-screen pages are
        // told apart.
        return getCurrentVideoView() == videoView;
    }

    /**
     * Returns the current view's soft-keyboard state. onOverScroll skips page switching while this
     * is true.
     */
    private boolean isCurrentVideoFullScreen()
    {
        return getCurrentVideoView().isSoftKeyboardShowing();
    }

    private void initVideoViewListener() {
        // Shared by every WebViewVideoView created here. Each callback first checks whether the
        // caller is the current page.
        videoViewListener = new WebViewVideoView.Client() {

           @Override
            public Context getContext() {
                // Prefers the host activity from the callback and falls back to this view's own
                // context.
                Context root = null;
                if (playerCallback != null) {
                    root = playerCallback.getActivity();
                    if (root != null)
                        return root;
                }
                return WebViewListVideoView.this.getContext();
            }

            @Override
            public PlayerEnv getPlayerEnv() {
                return playerCallback != null ? playerCallback.getPlayerEnv() : null;
            }

            @Override
            public FeatureSupport getFeatureSupport() {
                return playerCallback.getFeatureSupport();
            }

            // if you want to intercept the action, return true;
            @Override
            public boolean onScreenModeChangeBefore(WebViewVideoView videoView, int ori, int dest) {
                // Defaults to false, so changes from non-current views, or changes without a
                // callback, are not intercepted. For destinations 101 and 103 the system bars are
                // cleared before the host decides.
                boolean result = false;
                if (isCurrentVideoView(videoView) && playerCallback != null) {
                    if (dest == 103 || dest == 101) {
                        hideSystemUi();
                    }
                    result = playerCallback.handleVideoEvent(ori, dest);
                }
                return result;
            }

            @Override
            public void onScreenModeChanged(WebViewVideoView videoView, int ori, int dest) {
                // Only the current page's mode changes are forwarded to the host.
                if (isCurrentVideoView(videoView)) {
                    if (playerCallback != null) {
                        playerCallback.notifyVideoEvent(ori, dest);
                    }
                }
            }

            @Override
            public boolean onOverScroll(WebViewVideoView videoView, int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
                Log.d("WebViewListVideoView", "onOverScroll() called with: deltaX = [" + deltaX + "], deltaY = [" + deltaY + "], scrollX = [" + scrollX + "], scrollY = [" + scrollY + "], scrollRangeX = [" + scrollRangeX + "], scrollRangeY = [" + scrollRangeY + "], maxOverScrollX = [" + maxOverScrollX + "], maxOverScrollY = [" + maxOverScrollY + "], isTouchEvent = [" + isTouchEvent + "]" +
                        ",isCurrentVideoView(videoView) =" + isCurrentVideoView(videoView)
                        + ", mIsAutoPageScrolling = "+ mIsAutoPageScrolling
                );
                // Turns vertical overscroll after the finger lifts into a page change. For
                // example, deltas of 3 then 4 give 7, which is more than 5, so the pager moves one
                // page forward; a sum of -7 moves one page back. After a switch the sum is reset
                // and further switches are blocked until the 150 ms reset and the next DOWN.
                if (isCurrentVideoView(videoView)) {
                    if (!isCurrentVideoFullScreen()) {
                        mTotalScrolled += deltaY;
                        if(!touching && !mIsAutoPageScrolling && !scrollTriggered && Math.abs(mTotalScrolled) > 5) {
                            Log.d("WebViewListVideoView", "itemSelect setCurrentItem:");
                            mWebViewPager.setCurrentItem(mWebViewPager.getCurrentItem() + (mTotalScrolled > 0 ? 1 : -1), true);
                            mIsAutoPageScrolling = true;
                            handler.removeCallbacks(mDelayReseter);
                            handler.postDelayed(mDelayReseter, 150);
                            mTotalScrolled = 0;
                            scrollTriggered = true;
                            return true;
                        }
                    }
                    // Reached when no switch was triggered, including while the soft keyboard is
                    // showing.
                    mWebViewPager.onOverScrollSuccess();
                }
                // Always reports the overscroll as handled, for both current and non-current
                // views.
                return true;
            }

            @Override
            public boolean onInterceptUrl(WebViewVideoView videoView, String url) {
                // The current view's URLs go to the host. A non-current view, or a missing
                // callback, has the URL opened through the framework delegate as a new window
                // request, and true is returned.
                boolean result = true;
                if (isCurrentVideoView(videoView) && playerCallback != null) {
                    result = playerCallback.interceptUrl(url);
                } else {
                    IFrameworkDelegate delegate = QBContext.getInstance().getService(IFrameworkDelegate.class);
                    WindowRequest request = new WindowRequest(url);
                    delegate.doLoad(request.setOpenType(1).setFromWhere((byte) 0).setExtra((Bundle) null));
                }
                return result;
            }

            @Override
            public void onVideoStartShowing(WebViewVideoView videoView) {
                Log.d("WebViewListVideoView", "onVideoStartShowing() called with: videoView = [" + videoView + "]");
                // Two seconds after a video starts showing, the guide may appear and queued pages
                // are preloaded, unless the list was destroyed.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        if (!destroyed) {
                            showNewBieGuide();
                            playQueuedVideoViews();
                        }
                    }
                },2000);
                // From here on, newly instantiated pages preload immediately instead of queuing.
                videoShowing = true;
                showSystemUi();
            }

            @Override
            public void onWebViewReady(WebViewVideoView videoView) {
                // A ready web view also releases the pending queue, so preloading need not wait
                // for a video to show.
                StatManager.getInstance().reportEvent("ADHP21");
                playQueuedVideoViews();
            }

            @Override
            public boolean handleBackPress(WebViewVideoView videoView)
            {
                // Back is claimed only for the current view and only while the host reports full
                // screen.
                return isCurrentVideoView(videoView) && playerCallback != null ? playerCallback.isFullScreen() : false;
            }

            @Override
            public void onOpenUrl(WebViewVideoView videoView, String url, boolean forceLoadInContainer) {
                if (isCurrentVideoView(videoView) && playerCallback != null) {
                    playerCallback.openUrl(url, forceLoadInContainer);
                }
            }

            @Override
            public void onPosterTimeout(WebViewVideoView videoView) {
                // Only views sitting in the cache are dropped and destroyed on poster timeout.
                // Views attached to pages are left alone.
                if (cachedVideoViews.indexOf(videoView) >= 0) {
                    LogUtils.d("WebViewListVideoView", String.format("WebViewListVideoAdapter.onResetWebViewTimeout"));
                    cachedVideoViews.remove(videoView);
                    videoView.destroy();
                }
            }
        };
    }

    private void initAdapter() {
        webViewAdapter = new QBPagerAdapter() {

            @Override
            public int getCount() {
                // Zero until a data source is set.
                return dataSource != null ? dataSource.getItemCount() : 0;
            }

            @Override
            public boolean isViewFromObject(View view, Object obj) {
                return view == obj;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                LogUtils.d("WebViewListVideoView", String.format("WebViewListVideoAdapter instantiateItem position = %s, mWebViewPager.getCurrentItem()= %s", position, mWebViewPager.getCurrentItem()));

                // Returns null for positions past the current count, and for items without info.
                if (position >= getCount()) {
                    return null;
                }

                VideoInfo info = dataSource.getItemInfo(position);
                if (info == null) {
                    Log.e("WebViewListVideoView", "instantiateItem: empty videoInfo");
                    return null;
                }
                // Reuses a cached view, preferring one on the same host. Fast play is enabled only
                // for the first item.
                WebViewVideoView webViewVideoView = obtainVideoView(info.pageUrl);
                webViewVideoView.setFastVideoPlay(position == 0);
                webViewVideoView.setPosterUrl(info.posterUrl, info.title);
                webViewVideoView.setPageUrl(info.pageUrl);
                webViewVideoView.setOverrideWebUrl(info.overrideWebUrl);
                // Queued for preload, or preloaded at once if a video is already showing.
                queueVideoView(webViewVideoView);
                container.addView(webViewVideoView);


                return webViewVideoView;
            }


            @Override
            public float getPageSize(int position) {
                // Each page takes the full pager width.
                return 1.0f;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                LogUtils.d("WebViewListVideoView", "WebViewListVideoAdapter.destroyItem() called with: container = [" + container + "], position = [" + position + "], object = [" + object + "], WebViewListVideoView= " + WebViewListVideoView.this);
                WebViewVideoView videoView = null;
                if (object instanceof WebViewVideoView) {
                    videoView = (WebViewVideoView) object;
                }
                // Removed from the pending queue so that a later flush does not preload a view
                // that has left the pager.
                unqueueVideoView(videoView);
                if (videoView != null) {
                    recycleVideoView(videoView);
                }
            }
        };
    }


    /**
     * Does nothing if the view already has focus. The ViewGroup focus mode lets descendants take
     * focus before the group does.
     */
    private void requestFocusOn(View view) {
        Log.d("WebViewListVideoView", "requestFocus() called with: view = [" + view + "]");
        if (!view.hasFocus()) {
            view.setFocusable(true);
            if (view instanceof ViewGroup) {
                ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
            view.setFocusableInTouchMode(true);
            view.requestFocus();
        }
    }

    private void clearFocusOn(View view) {
        Log.d("WebViewListVideoView", "clearFocus() called with: view = [" + view + "]");
        // Makes the view unfocusable as well as clearing focus, so it cannot take focus again
        // while detached.
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        view.clearFocus();
    }

    private void showNewBieGuide() {
        // Shown at most once per install: only on the first page, only with more than one item,
        // and only while the preference is unset.
        if (dataSource != null && mWebViewPager.getCurrentItem() == 0 && dataSource.getItemCount() > 1 && !PublicSettingManager2.getInstance().getPreferenceBoolean("key_video_live_video_switch_new_bie_guide", false)) {
            Log.d("WebViewListVideoView", "showNewBieGuideIfNeeded() called with: ");
            // The flag is written before the guide is added, so even an interrupted display will
            // not repeat it.
            PublicSettingManager2.getInstance().setPreferenceBoolean("key_video_live_video_switch_new_bie_guide", true);

            WebViewVideoView videoView = (WebViewVideoView) mWebViewPager.childByPosition(0);
            assert(videoView != null);

            newBieGuideView  = createNewBieGuideView();
            // The overlay is attached to page 0's view, which is where removeNewBieGuide looks for
            // it.
            videoView.addView(newBieGuideView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Runs on every intercepted touch. It detaches the overlay from page 0 if that page still
     * exists and always drops the reference.
     */
    private void removeNewBieGuide()
    {
        if (newBieGuideView != null) {
            WebViewVideoView videoView = (WebViewVideoView) mWebViewPager.childByPosition(0);
            if (videoView != null) {
                videoView.removeView(newBieGuideView);
            }
            newBieGuideView = null;
        }
    }

    /**
     * Builds a black overlay at 60% alpha with a centred horizontal row holding the guide icon and
     * text, the text offset by a left margin.
     */
    private View createNewBieGuideView() {
        Context context = getContext();
        QBFrameLayout frameLayout = new QBFrameLayout(context);
        frameLayout.setBackgroundColor(Color.BLACK);
        frameLayout.setAlpha(0.6f);
        QBLinearLayout linearLayout = new QBLinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        frameLayout.addView(linearLayout, layoutParams);
        QBImageView imageView = new QBImageView(context);
        imageView.setImageDrawable(ResourceHelper.getDrawable(com.tencent.xiafan.R.drawable.video_switch_guide_icon));
        linearLayout.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        QBTextView textView = new QBTextView(context);
        textView.setText(com.tencent.xiafan.R.string.video_switch_guide_text);
        textView.setTextColor(ResourceHelper.getColor(R.color.guide_text_color));
        textView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.guide_text_size));
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLayoutParams.setMargins(ResourceHelper.getDimensionPixelSize(R.dimen.guide_text_margin), 0, 0, 0);
        linearLayout.addView(textView, textLayoutParams);
        return frameLayout;
    }

    /**
     * While no video is showing, preloading is deferred by holding the view in pendingVideoViews.
     */
    private void queueVideoView(WebViewVideoView webViewVideoView) {
        if (videoShowing) {
            webViewVideoView.preload();
        } else {
            pendingVideoViews.add(webViewVideoView);
        }
    }

    private void unqueueVideoView(WebViewVideoView webViewVideoView) {
        pendingVideoViews.remove(webViewVideoView);
    }

    /**
     * Preloads every queued view and then empties the queue. Views removed earlier by
     * unqueueVideoView are skipped.
     */
    private void playQueuedVideoViews() {
        for (WebViewVideoView videoView : pendingVideoViews) {
            videoView.preload();
        }
        pendingVideoViews.clear();
    }

    /**
     * Scans the cache from newest to oldest, considering only ready views. A same-host match wins
     * at once; otherwise the newest ready view is used. Example: cache [A host x ready, B host y
     * ready, C host x not ready], request host x. C is skipped, B sets index 1, then A matches, so
     * A is returned.
     */
    private WebViewVideoView obtainVideoView(String url) {

        Log.d("WebViewListVideoView", "getWebViewVideoView() called with: url = [" + url + "], current cache size = " + cachedVideoViews.size());
        WebViewVideoView newWebVideoView = null;
        int cacheSize = cachedVideoViews.size();
        int index = -1;
        if (cacheSize > 0) {
            url = UrlUtils.getHost(url);
            WebViewVideoView videoView = null;
            // prefer a ready cached view of the same host, else the last ready one
            for (int i = cacheSize - 1; i >= 0; i--) {
                videoView = cachedVideoViews.get(i);
                String url2 = UrlUtils.getHost(videoView.getPageUrl());
                if (videoView.isReady()) {
                    Log.d("WebViewListVideoView", "getWebViewVideoView() find a cache webview item for reuse");
                    if (TextUtils.equals(url, url2)) {
                        index = i;
                        break;
                    } else {
                        if (index == -1) {
                            index = i;
                        }
                    }
                }
            }

            if (index != -1) {
                // The reused view is taken out of the cache, so the same view cannot be handed out
                // twice.
                newWebVideoView = cachedVideoViews.remove(index);
            }
        }
        if (newWebVideoView == null) {
            Log.d("WebViewListVideoView", "getWebViewVideoView() not find reuseable cache item");
            // No ready view was cached, so a fresh one is built with the shared listener.
            newWebVideoView = new WebViewVideoView(videoViewListener);
        }
        return newWebVideoView;
    }


    /**
     * Detaches the view, then resets and caches it while the cache holds fewer than three. For
     * example, with three already cached, a fourth recycled view is destroyed.
     */
    private void recycleVideoView(WebViewVideoView webViewVideoView) {
        Log.d("WebViewListVideoView", "releaseWebViewVideoView() called with: videoView = [" + webViewVideoView + "], current cache size = " + cachedVideoViews.size());
        //1. detach from viewgroup
        ViewGroup vg = (ViewGroup) webViewVideoView.getParent();
        if (vg != null) {
            vg.removeView(webViewVideoView);
        }
        //2. reset and cache or destroy depends on cache size
        if (cachedVideoViews.size() < 3) {
            //reset and cache
            webViewVideoView.reset();
            cachedVideoViews.add(webViewVideoView);

        } else {
            //destroy
            webViewVideoView.destroy();
        }
    }


    /**
     * Notifications from the data source: list changes refresh the adapter, and op info is matched
     * against the current page.
     */
    public static interface DataListener
    {
        public void onDataChanged();
        public void onOpInfoGet(LiveOpInfo opInfo);
    }

    /**
     * Supplies items by index. onItemSelected is called on each settled page change, and loadMore
     * near the end of the list.
     */
    public static interface DataSource2
    {
        public int getItemCount();
        public VideoInfo getItemInfo(int index);
        public void loadMore();
        public void setDataListener(DataListener listener);

        public void onItemSelected(int position);
    }

    /**
     * Per-item data. pageUrl, title, posterUrl and overrideWebUrl are the fields read here.
     */
    public static class VideoInfo
    {
        public String pageUrl;
        public String title;
        public String posterUrl;
        public String overrideWebUrl;
        public String referer;
        public String videoUrl;
    }

    /**
     * Op details for a live item. qbUrl selects the page it applies to, and the whole object is
     * passed to that view.
     */
    public static class LiveOpInfo
    {
        public String qbUrl;
        public String title;
        public String iconUrl;
        public int type;
        public int startTime;
        public int endTime;
        public String opText;
        public String opImageUrl;
        public int opWidth;
        public int opHeight;
        public int opType;
    }
}
