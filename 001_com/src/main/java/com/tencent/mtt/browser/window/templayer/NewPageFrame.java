/*
 * Keeps a browser window's back/forward history as pages in a swipeable pager. mBackForwadList
 * holds groups of pages or TempLayerPlaceHolder slots, mPageAdapter exposes that list to the
 * pager, and mCurIndex tracks the slot being shown. Opening a URL goes through the injected host's
 * resolveUrl; doOpenUrl then picks an existing page, a factory-made native page or a new web page,
 * adds it with addPage and moves to it with showNextPage. Each page switch passes through the
 * pager listener: it pre-activates and pre-deactivates pages when a page is selected, then does
 * real activation, deferred loads, placeholder rebuilding and self-popping once scrolling is idle.
 * A static map shared by all frames keeps pages with global launch modes in a single frame.
 */
package com.tencent.mtt.browser.window.templayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.SystemBarColorManager;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.nativeframework.ActivityPageHolder;
import com.tencent.mtt.base.nativeframework.GroupList;
import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.base.nativeframework.PageFactory;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.utils.QBUrlUtils;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.browser.gesture.backforward.BackforwardInterceptor;
import com.tencent.mtt.browser.window.BackForwardGestureConfig;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.ExtraInfoProvider;
import com.tencent.mtt.browser.window.FullScreenManager;
import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.mtt.browser.window.PageFrameClient;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.data.WindowPageEvent;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager;
import com.tencent.mtt.video.export.VideoProxyDefault;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 基于ViewPager的多页面容器，管理前进后退列表中的页面。
 */
public class NewPageFrame extends QBViewPager implements PageFrame {
    /**
     * Source of mIdentityId. It is shared by all frames, so each new frame takes the next value:
     * the first frame gets "0" and the next gets "1".
     */
    private static AtomicInteger sIdCounter = new AtomicInteger();
    /**
     * Host that makes navigation decisions, stores state and receives UI callbacks. It is set only
     * by inject, and many methods call it directly.
     */
    private TempLayerHost mQBProxy;
    private PageFrameClient mPageFrameClient;
    private Context mHost;
    private boolean mIsActive;
    /**
     * Home page policy. With 1, the constructor builds the home page at once. With 2,
     * addHideHomePageIfNeed inserts a hidden home placeholder one time and then switches the value
     * to 1.
     */
    private byte mHomeOption;
    private String mIdentityId = null;
    /**
     * True from onStartDrag until onBackForwardAnimationFinished. It gates the snapshot refreshes
     * in onPageScrolled and the snapshot clearing when the animation finishes.
     */
    private boolean mIsDragBackForwardAnimation = false;
    /**
     * Set by onReceivedError and cleared by onPageStarted. While it is true, onPageFinished
     * schedules no blank-page check.
     */
    private boolean mIsErroPage = false;

    /**
     * Draws page transitions and the mask region. Its state is reset each time scrolling goes
     * idle.
     */
    private final TempLayerPageTransformer mTransformer;
    /**
     * Latest delayed blank-page check. onPageStarted cancels it when the same page starts loading
     * again.
     */
    private BlankPageCheck mBlankPageCheck;
    PageFactory mPageFactory;

    // 全局单例页面与其所在PageFrame的映射
    private static Map<WebPage, PageFrame> sGlobalFrame = new HashMap<WebPage, PageFrame>();
    // 要恢复
    boolean isRestore = false;
    /**
     * Value stored by setPageState. reloadX5PageFeature acts only when it is 1.
     */
    private byte mPageState = 0;
    // 前进，后退列表
    private GroupList mBackForwadList = new GroupList<>();
    // 当前显示页在前进后退链表中的索引
    private int mCurIndex = -1;
    private Runnable mRemoveMaskRunalbe = null;
    /**
     * Read once at construction. When true, web links inside a web page load in that page instead
     * of opening a new page (see shouldOverrideUrlLoading).
     */
    private boolean mSingleWebPage = true;
    WebPage mHomepage = null;

    /**
     * Pages whose URL load waits until the pager settles. runPageIdle loads the URL of the page
     * that becomes current and removes its entry.
     */
    private HashMap<WebPage, String> mCachLoader = new HashMap<WebPage, String>();

    private final TempLayerPagerAdapter mPageAdapter;

    /**
     * Main-thread handler used for the deferred idle work and the blank-page check.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Set by addPage and cleared at the end of runPageIdle. While it is set, onBackPressed reports
     * the back key as consumed.
     */
    private boolean mIsAddNewPage = false;
    boolean hasStatBack = false;
    boolean hasHeadsUpStatBack = false;

    /**
     * Delegates with a fromRect of 0.
     */
    public NewPageFrame(Context context, PageFrameClient pageFrameClient, byte homeOption) {
        this(context, pageFrameClient, homeOption, 0);
    }

    /**
     * The adapter is attached before any page is added, so the adds and notifyDataSetChanged calls
     * below reach the pager.
     */
    public NewPageFrame(Context context, PageFrameClient pageFrameClient, byte homeOption, int fromRect) {
        super(context);
        // The frame-created listener hears about this frame before any other setup, with fromRect
        // passed through unchanged.
        if (BrowserWindowManager.getInstance().listener != null) {
            BrowserWindowManager.getInstance().listener.onPageFrameCreated(this, fromRect);
        }

        mPageFactory = new PageFactory();
        mSingleWebPage = BrowserFeatureHolder.getInstance().isSingleWebPage(context);

        // The adapter reads mBackForwadList directly. Structural changes to the list in this class
        // are followed by notifyDataSetChanged so the pager sees them.
        mPageAdapter = new TempLayerPagerAdapter(mBackForwadList);
        setAdapter(mPageAdapter);
        setFlingLikeGallery(true);
        mTransformer = new TempLayerPageTransformer(this);
        setPageTransformer(false, mTransformer);

        setFlingDuration(350);

        setOnPageChangeListener(new QBViewPager.OnPageChangeListener() {
            // A value of -1 means no offset has been seen yet in the current drag. runPageIdle
            // sets it back to -1 after a scroll.
            private float lastOffset = -1;
            final float startThreshold = 0.2f;
            //多小就是不变
            final float epsilon = 0.0000001F;

            // Page that was current before the latest selection. It is deactivated at the next
            // selection, or handed to runPageIdle and cleared there.
            private WebPage preWebView;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Only drags started through onStartDrag refresh snapshots here; programmatic page
                // moves do not.
                if (mIsDragBackForwardAnimation) {
                    // The first callback of a drag seeds lastOffset: 1 when dragging backward
                    // (position below mCurIndex), 0 when dragging forward.
                    if (lastOffset <= -1) {
                        if (position < mCurIndex) {
                            lastOffset = 1f;
                        } else {
                            lastOffset = 0f;
                        }
                    }

                    boolean isNeedRefreshPlaceHolder = false;

                    // Backward drags need an offset above 0.8 that is rising; forward drags need
                    // an offset below 0.2 that is falling. Example: on a backward drag lastOffset
                    // is seeded to 1, so a first offset of 0.95 gives 0.95 - 1 = -0.05 and no
                    // refresh; a later 0.97 after 0.95 rises by 0.02 and triggers one.
                    if (position < mCurIndex) {
                        isNeedRefreshPlaceHolder = ((positionOffset > 0.8f) && (positionOffset - lastOffset > epsilon));
                    } else {
                        isNeedRefreshPlaceHolder = ((positionOffset < startThreshold) && (positionOffset - lastOffset < epsilon));
                    }

                    lastOffset = positionOffset;

                    // Placeholders on both sides of mCurIndex show their snapshots, whichever way
                    // the drag goes. The bounds checks skip the two ends of the list.
                    if (isNeedRefreshPlaceHolder) {
                        int newIndex = mCurIndex + 1;
                        if (newIndex >= 0 && newIndex < mBackForwadList.count()) {
                            Object object = mBackForwadList.get(newIndex);
                            if (object instanceof TempLayerPlaceHolder) {
                                ((TempLayerPlaceHolder) object).showSnapshot();
                            }
                        }

                        int preIndex = mCurIndex - 1;
                        if (preIndex >= 0 && preIndex < mBackForwadList.count()) {
                            Object object = mBackForwadList.get(preIndex);
                            if (object instanceof TempLayerPlaceHolder) {
                                ((TempLayerPlaceHolder) object).showSnapshot();
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                LogUtils.d("PageFrame", "onPageSelected position:" + position + "  mCurIndex:" + mCurIndex);
                // A page left over from an earlier selection whose idle work never ran is
                // deactivated here.
                if (preWebView != null) {
                    deactiveWebView(preWebView, null);
                }

                // Read before mCurIndex is updated, so this is the page being left. isBackward is
                // also computed from the old index.
                preWebView = getCurrentWebView();
                boolean isBackward = mCurIndex > position;

                mCurIndex = position;
                WebPage curWebView = getCurrentWebView();

                // A slot that resolves to the same page is not a real change, so the old page is
                // dropped and no pre-deactivation happens.
                if (preWebView == curWebView) {
                    preWebView = null;
                }

                onPageWillChange(preWebView, curWebView, isBackward);
            }

            @Override
            public void onPageScrollStateChanged(int oldState, int state) {
                LogUtils.d("PageFrame", "onPageScrollStateChanged oldState:" + oldState + "  state:" + state);
                // State 0 is treated as idle; the switch is finished only then.
                if (state == 0) {
                    onPageIdle(preWebView, getCurrentWebView(), mCurIndex, oldState);
                }
            }

            // Runs at selection time, before scrolling ends. It pre-deactivates the old page,
            // pre-activates the new one only while the frame is active, and on a backward move
            // between two native pages passes the requested result back.
            private void onPageWillChange(WebPage preWebView, WebPage toWebView, boolean isBackward) {
                LogUtils.d("PageFrame", "onPageWillChange preWebView:" + preWebView + "  toWebView:" + toWebView);
                if (preWebView != toWebView) {
                    if (preWebView != null) {
                        callPreDeActive(preWebView, toWebView);
                    }
                    if (toWebView != null && mIsActive) {
                        callPreActive(toWebView);
                    }

                    // 后退时把requestCode的结果回传给前一个原生页
                    if (isBackward && preWebView instanceof NativePage
                            && toWebView instanceof NativePage) {
                        // -1 means no result was requested. The request code is reset to -1
                        // afterwards, so a result is delivered at most once.
                        int requestCode = ((NativePage) preWebView).getRequestCode();
                        if (requestCode != -1) {
                            ((NativePage) toWebView).onResult(requestCode, ((NativePage) preWebView).getResultCode(),
                                    ((NativePage) preWebView).getResultIntent());
                        }
                        ((NativePage) preWebView).setRequestCode(-1);
                    }
                }

                // Host and client are told about the switch here, at selection time, not when the
                // pager goes idle.
                onBackOrForwardChanged(preWebView, toWebView);
            }

            // Finishes a page switch once the pager stops moving.
            private void onPageIdle(final WebPage preWebView, final WebPage curWebView, final int curIndex,
                                    final int oldState) {

                // Transformer state left from the finished scroll is cleared first.
                mTransformer.reset();

                LogUtils.d("PageFrame", "onPageIdle looper: " + (Looper.myLooper() == Looper.getMainLooper()));

                // The rest runs as a posted message, after the current state callback returns. Its
                // arguments are captured now because mCurIndex and the listener's preWebView can
                // change before the message runs.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        runPageIdle(curWebView, preWebView, curIndex, oldState);
                    }
                });

                // Any child still translated horizontally after the transition is reported to
                // statistics and snapped back to 0.
                int count = getChildCount();
                for (int i = 0; i < count; i++) {
                    View view = getChildAt(i);
                    if (view != null) {
                        if (view.getTranslationX() != 0) {
                            HashMap<String, String> mp = new HashMap<String, String>();
                            mp.put("type", "onPageIdle");
                            mp.put("key1", "getTranslationX is not 0");
                            StatManager.getInstance().statWithParams("MTT_DEV_DEBUG_ACTION", mp);

                            view.setTranslationX(0);
                        }
                    }
                }
            }

            // Arguments are the values captured when the pager went idle, not the current fields.
            private void runPageIdle(WebPage curWebView, WebPage preWebView, int curIndex, int oldState) {
                // A URL deferred by doOpenUrl loads only once its page is current and the pager is
                // still. The pending URL and the map entry are cleared first, so the URL loads
                // once.
                String url = mCachLoader.get(curWebView);
                if (url != null) {
                    if (curWebView instanceof TempLayerWebPage) {
                        ((TempLayerWebPage) curWebView).setPendingUrl(null);
                    }

                    mCachLoader.remove(curWebView);
                    curWebView.loadUrl(url);
                }

                LogUtils.d("PageFrame", "onPageIdle preWebView: " + preWebView + "  curWebView:" + curWebView + "  curIndex:" + curIndex);
                // Real activation happens here: the page being left is deactivated and its audio
                // paused, and the current page is activated and its audio resumed.
                resetWebViewActiveState(preWebView, curWebView);
                // Clears the listener's field, not the parameter; the self-removal logic below
                // still uses the parameter.
                this.preWebView = null;

                // 整理Placeholder
                rectifyPlaceHolder(curIndex);

                // 根据自我销毁的策略，在移动后进行销毁操作
                WindowPage.SelfScope selfScope = WindowPage.SelfScope.NONE;
                // The self-removal policy is read only from native pages and activity holders.
                // Other page types keep NONE.
                if (preWebView instanceof NativePage) {
                    selfScope = ((NativePage) preWebView).getPopType();
                } else if (preWebView instanceof ActivityPageHolder) {
                    selfScope = ((ActivityPageHolder) preWebView).getPopType();
                }

                boolean needNotify = false;
                // A page is removed only when it sits after the current index, meaning the user
                // moved back past it. ONLY_SELF removes just that page; INCLUDE_SELF removes it
                // and every slot after it. Example: with 4 slots, current 1 and the left page at 2
                // with INCLUDE_SELF, the list is cut to 2 slots.
                if (selfScope != WindowPage.SelfScope.NONE && mBackForwadList.indexOf(preWebView) > curIndex) {
                    switch (selfScope) {
                        case ONLY_SELF:
                            needNotify = popUpWebview(preWebView);
                            break;
                        case INCLUDE_SELF:
                            needNotify = popUpWebview(preWebView, false);
                            break;
                        default:
                            break;

                    }
                    // The host is told about popped pages only when popUpWebview actually found
                    // the page in the list.
                    if (needNotify) {
                        mQBProxy.onPagesPopped(preWebView, curWebView);
                    }
                }

                // A non-zero old state means a scroll or animation really ran. Its finish is
                // reported and the drag offset tracking is reset.
                if (oldState != 0) {
                    onBackForwardAnimationFinished(preWebView, curWebView);

                    lastOffset = -1;
                }
                // Adding a page counts as over once the pager has settled; back presses are
                // handled normally again.
                mIsAddNewPage = false;
            }
        });

        mPageFrameClient = pageFrameClient;

        LogUtils.d("performance test", "X5PageFrame, begin");
        mHomeOption = homeOption;
        // mQBProxy is assigned only in inject, so the host must already be injected at this point
        // of construction.
        mQBProxy.setHomeOption(mHomeOption);
        // With option 1 the home page is built and shown at once: addPage appends it, and
        // showNextPage moves mCurIndex from -1 to 0 without animation.
        if (mHomeOption == 1) {
            mHomepage = mPageFactory.createPage(context, "xf://home", this, this);

            if (mHomepage != null) {
                addPage(mHomepage);
                showNextPage(false);
            }
        }
        LogUtils.d("performance test", "X5PageFrame, end");
        // The id comes from the static counter, so ids differ between frames in the same process.
        mIdentityId = String.valueOf(sIdCounter.getAndIncrement());
    }

    /**
     * Supplies the host. The constructor and the navigation methods call it directly.
     */
    @Override
    public void inject(TempLayerHost proxy) {
        mQBProxy = proxy;
    }

    /**
     * When the page did not change, only activation is tried (it does nothing if the page is
     * already active) and audio is left alone.
     */
    private void resetWebViewActiveState(WebPage preWebView, WebPage curWebView) {
        if (preWebView != curWebView) {
            if (preWebView != null) {
                deactiveWebView(preWebView, curWebView);
                preWebView.pauseAudio();
            }
            if (curWebView != null) {
                activeWebView(preWebView, curWebView);
                curWebView.playAudio();
            }
        } else {
            activeWebView(preWebView, curWebView);
        }
    }

    /**
     * Guarded by isActive, so repeated calls do not activate the group again or emit a second
     * onPageActive event. The container is activated before the page.
     */
    private void activeWebView(WebPage preWebView, WebPage curWebView) {
        if (curWebView != null && !curWebView.isActive()) {
            LogUtils.d("PageFrame", "activePage :" + curWebView);
            groupActive(preWebView, curWebView);
            curWebView.active();
            EventEmiter.getDefault().emit(new EventMessage(
                    "com.tencent.mtt.browser.window.data.WindowInfo.onPageActive",
                    new WindowPageEvent(this, curWebView)));
        }
    }

    /**
     * Mirrors activeWebView and does nothing unless the page is active. The container is
     * deactivated first, then the page; then the host is told and an event is emitted.
     */
    private void deactiveWebView(WebPage curWebView, WebPage nextWebView) {
        if (curWebView != null && curWebView.isActive()) {
            LogUtils.d("PageFrame", "deactiveWebView :" + curWebView);
            groupdeActive(curWebView, nextWebView);
            curWebView.deactive();
            getBussinessProxy().onPageDeactive(curWebView);
            EventEmiter.getDefault().emit(new EventMessage(
                    "com.tencent.mtt.browser.window.data.WindowInfo.onPageDeactive",
                    new WindowPageEvent(this, curWebView)));
        }
    }

    /**
     * First half of a switch, run when the pager selects a new page.
     */
    private void callPreDeActive(WebPage curWebView, WebPage nextWebView) {

        if (curWebView instanceof NativePage) {
            boolean curForcePor = ((NativePage) curWebView).isForcePortalScreen();
            boolean nextForcePor = false;
            if (nextWebView instanceof NativePage) {
                nextForcePor = ((NativePage) nextWebView).isForcePortalScreen();
            }

            // Forced portrait is dropped only when the next page does not need it too, so moving
            // between two portrait-only native pages keeps the request.
            if (curForcePor && !nextForcePor) {
                // 当前原生页强制竖屏而下一个页面不需要，取消强制竖屏
                getBussinessProxy().cancelForcePortrait(3);
            }
        }

        LogUtils.d("PageFrame", "callPreDeActive :" + curWebView);
        // When moving onto an activity-backed page, the native page's system bar scene is left in
        // place.
        if (!(nextWebView instanceof ActivityPageHolder)) {
            leaveNativePageScene(curWebView);
        }

        curWebView.preDeactive();
        EventEmiter.getDefault().emit(new EventMessage(
                "com.tencent.mtt.browser.window.data.WindowInfo.onPagePreDeactive",
                new WindowPageEvent(this, curWebView)));
    }

    /**
     * Prepares a page that is about to show. It syncs the page's container, applies orientation,
     * drops one full-screen request, enters the page's system bar scene, then pre-activates the
     * page and emits an event.
     */
    private void callPreActive(WebPage webView) {

        updateChildGroupIndex(webView);
        // 独立原生页面需要强制竖屏
        checkIdNeedForcePortrail(webView);

        // Bit 2 of the full-screen request state is cancelled for any page that is not the home
        // page.
        if ((FullScreenManager.getInstance().getRequestState(null) & 2) != 0 &&
                !webView.isPage(WebPage.PageKind.HOME)) {
            FullScreenManager.getInstance().cancel(null, 2);
        }

        LogUtils.d("PageFrame", "callPreActive :" + webView);

        enterNativePageScene(webView, false);
        webView.preActive();
        EventEmiter.getDefault().emit(new EventMessage(
                "com.tencent.mtt.browser.window.data.WindowInfo.onPagePreActive",
                new WindowPageEvent(this, webView)));
    }

    /**
     * Portrait is requested only for native pages marked force-portrait, and only when the
     * activity's requested orientation is not already 1 (portrait in Android's ActivityInfo). Any
     * page that is not native cancels the request.
     */
    private void checkIdNeedForcePortrail(WebPage webView) {
        if (webView instanceof NativePage) {
            boolean isForcePortailScreen = ((NativePage) webView).isForcePortalScreen();
            int orientation = ActivityHandler.getInstance().getRecordActivity().getRequestedOrientation();

            LogUtils.d("PageFrame", "checkIdNeedForcePortrail getRequestedOrientation:"
                    + orientation + "  isForcePortalScreen:" + isForcePortailScreen);

            if (isForcePortailScreen && orientation != 1) {
                getBussinessProxy().requestForcePortrait(3);
            }
        } else {
            getBussinessProxy().cancelForcePortrait(3);
        }
    }

    /**
     * Turns the placeholder at nextIndex into a live page, so the slot about to be shown holds a
     * real page. Indexes outside the list, and slots that already hold real pages, are left alone.
     */
    private void rectifyPlaceHolder(int nextIndex) {
        LogUtils.d("PageFrame", "rectifyPlaceHolder nextIndex:" + nextIndex + "  mBackForwadList.size:" + mBackForwadList.count());
        if (nextIndex >= 0 && nextIndex < mBackForwadList.count()) {
            Object oldObj = mBackForwadList.get(nextIndex);
            if (oldObj instanceof TempLayerPlaceHolder) {
                TempLayerPlaceHolder placeHolder = (TempLayerPlaceHolder) oldObj;

                // A placeholder with no real page means the page must be rebuilt and its saved URL
                // and extras restored into it.
                boolean isRestore = !placeHolder.hasRealPage();

                // A container from a multi-item group may build the page; otherwise the
                // placeholder's own page is used.
                WebPage webView = buildPageIfNeed(oldObj, placeHolder);

                if (webView == null) {
                    webView = placeHolder.getRealPage();
                }

                if (webView != null) {
                    if (isRestore) {
                        webView.restoreState(placeHolder.getUrl(), placeHolder.getExtraBundle());
                    }

                    // A page may sit in only one slot. If it already appears elsewhere, that slot
                    // becomes a placeholder first, and then this slot takes the page.
                    boolean isContains = mBackForwadList.containsItem(webView);
                    LogUtils.d("PageFrame",
                            "rectifyPlaceHolder isContains:" + isContains + "  size:"
                                    + mBackForwadList.count() + "  nextIndex:" + nextIndex
                                    + "  webView:" + webView);

                    // 有placeholder但是已经生成了page，就把列表中已有的page换成placeholder
                    mBackForwadList.logGroups("PageFrame");
                    if (isContains) {
                        TempLayerPlaceHolder otherPlaceHolder = new TempLayerPlaceHolder(
                                getContext(), this, webView);
                        mBackForwadList.replace(webView, otherPlaceHolder);
                    }
                    mBackForwadList.logGroups("PageFrame");

                    mBackForwadList.replace(oldObj, webView);
                    LogUtils.d("PageFrame", "rectifyPlaceHolder add replace view:" + nextIndex);
                    mBackForwadList.logGroups("PageFrame");
                    mPageAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Only groups with more than one entry qualify. The first native page in the group, other than
     * the placeholder itself, that has a container builds an entry page for the placeholder's URL.
     * Otherwise null is returned.
     */
    private WebPage buildPageIfNeed(Object oldObj, TempLayerPlaceHolder placeHolder) {
        List list = mBackForwadList.findGroup(oldObj);
        if (list != null && list.size() > 1) {
            for (Object item : list) {
                if (!(item instanceof NativePage)) {
                    continue;
                }

                TempLayerContainer container = ((NativePage) item).getNativeGroup();
                if (item != oldObj && container != null) {
                    WebPage page = container.buildEntryPage(new WindowRequest(
                            placeHolder.getUrl()));
                    return page;
                }
            }
        }

        return null;
    }

    /**
     * Refuses edge drags when gestures are off, when the current native page opts out, or when
     * there is nowhere to go. Otherwise it prepares the target slot before the pager starts
     * moving.
     */
    @Override
    protected boolean onStartDrag(boolean goForward) {
        boolean startDrag;
        if (!BackForwardGestureConfig.getInstance().isEdgeGestureEnabled()) {
            startDrag = false;
        } else {
            WebPage webView = getCurrentWebView();

            if (webView instanceof NativePage && !((NativePage) webView).edgeBackforward()) {
                startDrag = false;
            } else if (goForward && !canGoForward()) {
                startDrag = false;
            } else if (!goForward && !canGoBack(false)) {
                startDrag = false;
            } else {
                // The target slot is made real before the drag, so the pager has a live page to
                // reveal.
                if (goForward) {
                    rectifyPlaceHolder(mCurIndex + 1);
                } else {
                    rectifyPlaceHolder(mCurIndex - 1);
                }

                // Both neighbours refresh their skin because the drag can end either way.
                WebPage preWebView = getWebViewByIndex(mCurIndex - 1);
                if (preWebView != null) preWebView.refreshSkin();
                WebPage nextWebView = getWebViewByIndex(mCurIndex + 1);
                if (nextWebView != null) nextWebView.refreshSkin();

                // 将要被回退到的页面
                WebPage toWebView = goForward ? nextWebView : preWebView;

                mQBProxy.onDragStarted(getCurrentWebView(), toWebView);
                onBackForwardAnimationStarted(getCurrentWebView(), toWebView, toWebView == null ? null : toWebView.getUrl(),
                        goForward, canGoBack(false), canGoForward());

                // Set before calling super, so onPageScrolled sees it from the first callback.
                mIsDragBackForwardAnimation = true;
                startDrag = super.onStartDrag(goForward);
            }
        }

        return startDrag;
    }

    /**
     * A nested pager stands in for its current item, so touch bounds use the inner page that is
     * visible.
     */
    private View getPageInnerView(View outSideView) {
        View innerView = outSideView;
        if (outSideView instanceof QBViewPager) {
            innerView = (View) ((QBViewPager) outSideView).getCurrentItemView();
        }

        return innerView;
    }

    /**
     * Uses the drawing-order query to let the transformer see each child just before it is drawn.
     * The order itself is not changed.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int index) {
        int child = super.getChildDrawingOrder(childCount, index);
        mTransformer.drawPage(getChildAt(child));
        return child;
    }

    /**
     * Used when another frame claims a global single page. Only the list changes: the page is not
     * destroyed and mCurIndex is not adjusted.
     */
    private void onlyRemovePageFromBackForwadList(WebPage page) {
        if (mBackForwadList.containsItem(page)) {
            mBackForwadList.remove(page);
            mPageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called whenever a page is destroyed or swapped out of the list, so the static map stops
     * referencing it.
     */
    private void removeFromGlobalStack(WebPage page) {
        if (sGlobalFrame.containsKey(page)) {
            sGlobalFrame.remove(page);
        }
    }

    // 要求page有webviewClient = this
    public void addPageAndShow(WebPage webView) {
        // Adds the page as a new group and moves one slot forward without animation.
        addPage(webView, true);
        showNextPage(false);
    }

    private void addPage(WebPage webView) {
        addPage(webView, true);
    }

    private void addPage(WebPage webView, boolean isNew) {
        addPage(webView, isNew, -1);
    }

    /**
     * Inserts a page without moving mCurIndex; callers move with showNextPage or setCurrentItem. A
     * position of -1, or one out of range, appends.
     */
    void addPage(WebPage webView, boolean isNew, int position) {
        if (webView != null) {
            mIsAddNewPage = true;
            long time = System.nanoTime();

            // Global launch modes are resolved first. This may remove this page, or a page of the
            // same class, from another frame.
            checkIfSingleTypeGlobal(webView);
            checkIfSingleGlobal(webView);

            mBackForwadList.logGroups("PageFrameaddPage1");
            // 之前已经包含同webview的对象了，要先将老的移除
            if (mBackForwadList.containsItem(webView)) {
                Object object;
                WindowPage.LaunchMode launchMode = webView.getInstType();
                if (launchMode == WindowPage.LaunchMode.SIGLE_IN_PAGE) {
                    mBackForwadList.remove(webView);
                } else {
                    object = new TempLayerPlaceHolder(getContext(), this, webView);
                    mBackForwadList.replace(webView, object);
                }
            }

            // With isNew false and the current native page sharing this page's container, the page
            // joins the current group, at position within that group when it is in range.
            // Otherwise it becomes its own one-page group, appended or inserted at the flat
            // position.
            if (!isNew && isSameWithPre(webView)) {
                List<WebPage> list = mBackForwadList.getOrCreateGroup(mCurIndex);
                int size = list.size();
                if (position < 0 || position >= size) {
                    list.add(webView);
                } else {
                    list.add(position, webView);
                }
            } else {
                List<WebPage> list = new ArrayList<WebPage>();
                list.add(webView);
                if (position < 0 || position >= mBackForwadList.count()) {
                    mBackForwadList.appendGroup(list);
                } else {
                    mBackForwadList.insert(position, webView);
                }
            }
            mBackForwadList.logGroups("PageFrameaddPage2");

            // The container is synced after the list changes, so its view of the group includes
            // the new page.
            updateChildGroupIndex(webView);
            LogUtils.d("PageFrame", "addPage nano time:" + (System.nanoTime() - time) + "  mCurIndex:" + mCurIndex);

            mPageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * True only for a native page whose container is the same as the container of the native page
     * at mCurIndex.
     */
    private boolean isSameWithPre(WebPage webView) {
        boolean isSame = false;
        if (webView instanceof NativePage) {
            TempLayerContainer curContainer = ((NativePage) webView).getNativeGroup();
            if (curContainer == null) {
                return false;
            }
            Object preObj = mBackForwadList.get(mCurIndex);
            if (preObj != null && preObj instanceof NativePage) {
                TempLayerContainer preContainer = ((NativePage) preObj).getNativeGroup();
                if (curContainer == preContainer) {
                    isSame = true;
                }
            }
        }

        return isSame;
    }

    /**
     * Gives a native page's container the adapter, its group's items and the page's index within
     * the group. Pages without a container are ignored.
     */
    private void updateChildGroupIndex(WebPage webView) {
        LogUtils.d("PageFrame", "setCurrentItem webView:" + webView);
        if (webView instanceof NativePage) {
            NativePage nativePage = ((NativePage) webView);
            TempLayerContainer container = nativePage.getNativeGroup();
            if (container != null) {
                container.setPageAdapter(mPageAdapter);
                container.updateList(mBackForwadList.findGroup(webView));
                container.updateCurrIndex(mBackForwadList.indexInGroup(nativePage));
            }
        }
    }

    /**
     * A SIGLE_IN_GLOBAL page lives in one frame only. It is taken out of the frame that held it,
     * without being destroyed, and then registered to this frame.
     */
    private void checkIfSingleGlobal(WebPage webview) {
        if (webview != null && webview.getInstType() == WindowPage.LaunchMode.SIGLE_IN_GLOBAL) {
            PageFrame oldFrame = sGlobalFrame.get(webview);
            if (oldFrame != null && oldFrame instanceof NewPageFrame) {
                ((NewPageFrame) oldFrame).onlyRemovePageFromBackForwadList(webview);
                sGlobalFrame.remove(webview);
            }

            sGlobalFrame.put(webview, this);
        }
    }

    /**
     * For SIGLE_TYPE_IN_GLOBAL, the first registered page of the same class is popped from its
     * frame and unregistered, and then the new page is registered. The loop stops at the first
     * match, so each call removes at most one old page.
     */
    private void checkIfSingleTypeGlobal(WebPage webview) {
        if (webview != null
                && webview.getInstType() == WindowPage.LaunchMode.SIGLE_TYPE_IN_GLOBAL) {
            String newClazz = webview.getClass().getName();
            Iterator<WebPage> it = sGlobalFrame.keySet().iterator();

            while (it.hasNext()) {
                WebPage onePage = it.next();
                String oldClazz = onePage.getClass().getName();

                if (TextUtils.equals(newClazz, oldClazz)) {
                    PageFrame oldFrame = sGlobalFrame.get(onePage);
                    if (oldFrame instanceof NewPageFrame) {
                        ((NewPageFrame) oldFrame).popUpWebview(onePage);
                    }
                    sGlobalFrame.remove(onePage);
                    break;
                }
            }

            sGlobalFrame.put(webview, this);
        }
    }

    /**
     * The host resolves the request against the current page. An empty result means the URL was
     * handled outside this frame.
     */
    @Override
    public void openUrl(WindowRequest request) {
        String processedUrl = mQBProxy.resolveUrl(request, getCurrentWebView());

        if (!TextUtils.isEmpty(processedUrl)) {
            doOpenUrl(request, processedUrl);
        } else {
            // 如果processedUrl被外部处理了，保证当前页面的首页配置正确
            addHideHomePageIfNeed();
        }

        // A feeds URL that carries both query parts is counted in user-action statistics.
        if (!TextUtils.isEmpty(processedUrl) && processedUrl.contains("xf://home/feeds?")
                && processedUrl.contains("ch=007701&scenes=1")) {

            StatManager.getInstance().statUserAction("AWNWF51_FEEDS-FRAME-RECEIVED");
            LogUtils.d("sampledev-headsup", "AWNWF51_FEEDS-FRAME-RECEIVED");
        }
    }

    /**
     * Routes a resolved URL to a page and adds that page to the history.
     */
    private void doOpenUrl(WindowRequest params, String processedUrl) {
        LogUtils.d("PageFrame", "load url processedUrl is : " + processedUrl);
        WebPage nativePage;
        if (!TextUtils.isEmpty(processedUrl)) {
            WebPage currentWebPage = getCurrentWebView();

            // Any openType other than 61 first destroys every slot after the current one. With 61,
            // forward history is kept and the new page is inserted at mCurIndex + 1 further down.
            boolean needNotify = (params.openType != 61) && checkNeedClearStackFromThisView(currentWebPage, true);
            if (needNotify) {
                mPageAdapter.notifyDataSetChanged();
            }

            // If the current page can handle the URL, the URL loads there. The method returns
            // before the host's onOpenRequest is called.
            if (currentWebPage != null && currentWebPage.canHandleUrl(processedUrl)) {
                LogUtils.d("PageFrame", "load currentWebView.canHandleUrl is : " + processedUrl);
                if (currentWebPage instanceof TempLayerWebPage) {
                    ((TempLayerWebPage) currentWebPage).setExtra(params.extras);
                }

                currentWebPage.loadUrl(processedUrl);
                return;
            } else {

                // Covers native or scheme URLs, and requests that carry their own page. The home
                // URL reuses mHomepage; any other URL gets a fresh page from the factory.
                if (QBUrlUtils.isNativePageUrl(processedUrl) || QBUrlUtils.isQBSchemeUrl(processedUrl) || params.webPage != null) {
                    if (params.webPage == null) {
                        if (processedUrl.startsWith("xf://home")) {
                            if (mHomepage == null) {
                                nativePage = mPageFactory.createPage(getContext(), params, processedUrl, this, this);
                                mHomepage = nativePage;
                            } else {
                                nativePage = mHomepage;
                            }
                        } else {
                            nativePage = mPageFactory.createPage(getContext(), params, processedUrl, this, this);
                        }
                    } else {
                        nativePage = params.webPage;
                    }

                    LogUtils.d("PageFrame", "load url nativePage is : " + nativePage);
                    // nativePage == null, 不添加页面
                    if (nativePage != null) {
                        // While the frame is active, a native page that wants a pre-draw has its
                        // URL deferred to runPageIdle. In that case its extras and request code
                        // are not set here.
                        if (mIsActive && nativePage instanceof NativePage && ((NativePage) nativePage).needPreDraw()) {
                            mCachLoader.put(nativePage, params.url);
                        } else {
                            nativePage.loadUrl(params.url);
                            if (nativePage instanceof NativePage) {
                                ((NativePage) nativePage).setExtra(params.extras);
                                // 跳转标识和回调数据
                                ((NativePage) nativePage).setRequestCode(params.requestCode);
                            }
                        }

                        // openType 61 inserts right after the current slot; other types append.
                        // openType 16 marks the page as not new, which lets addPage put it in the
                        // current group when the containers match.
                        int position = -1;
                        if (params.openType == 61) {
                            position = mCurIndex + 1;
                        }
                        addPage(nativePage, (params.openType != 16), position);
                        // A holderUrl adds a placeholder in front of the new page, inside the
                        // page's own group when holderInGroup is set, so going back from the new
                        // page lands on that URL.
                        addHolderPreView(params.holderUrl, params.holderInGroup ? nativePage : null);

                        // A background open adds the page but does not move to it.
                        if (!params.openInBackground) {
                            showNextPage(params.withAnimation);
                        }

                        // Resyncs the pager with mCurIndex, which addHolderPreView or
                        // addHideHomePageIfNeed may have shifted.
                        addHideHomePageIfNeed();
                        setCurrentItem(mCurIndex, params.withAnimation);
                    } else {
                        addHideHomePageIfNeed();
                    }
                } else if (QBUrlUtils.isWebUrl(processedUrl)) {
                    TempLayerWebPage webView = null;
                    // A supplied page is cast to TempLayerWebPage and bound to this frame as its
                    // client.
                    webView = params.webPage != null ? (TempLayerWebPage) params.webPage : null;
                    if (webView != null) {
                        webView.setWebViewClient(this);
                    }
                    if (webView == null) {
                        webView = new TempLayerWebPage(getContext(), this);
                    }
                    // While the frame is active, the URL is stored as pending and loaded by
                    // runPageIdle once the pager is still. Otherwise it loads now.
                    if (mIsActive) {
                        webView.setPendingUrl(processedUrl);
                        mCachLoader.put(webView, processedUrl);
                    } else {
                        webView.loadUrl(processedUrl);
                    }

                    LogUtils.d("sampletester", "processedUrl : " + processedUrl);
                    LogUtils.d("sampletester", "params.extras size : " + ((params.extras == null) ? 0 : params.extras.size()));
                    webView.setExtra(params.extras);
                    addPage(webView);

                    getCurrentWebView();

                    if (!params.openInBackground) {
                        showNextPage(params.withAnimation);
                    }

                    addHideHomePageIfNeed();
                    // Unlike the native branch, this resync never animates.
                    setCurrentItem(mCurIndex, false);
                } else {
                    //处理协议失败的情况
                    mQBProxy.openExternalUrl(null, processedUrl);
                }
            }
        } else {
            // Reached only with an empty URL; a supplied page is still added through addWebView.
            if (params.webPage != null) {
                addWebView(params);
            }
        }
        mQBProxy.onOpenRequest(params, processedUrl, true);
    }

    /**
     * Loads the request's page with its raw URL and adds it the way doOpenUrl does, without the
     * placeholder and deferral steps.
     */
    private void addWebView(WindowRequest params) {
        params.webPage.loadUrl(params.url);
        addPage(params.webPage, (params.openType != 16));
        if (!params.openInBackground) {
            showNextPage(params.withAnimation);
        }

        addHideHomePageIfNeed();
        setCurrentItem(mCurIndex, params.withAnimation);
    }

    /**
     * Public way to drop forward history. Returns true when slots were removed, after refreshing
     * the adapter.
     */
    public boolean checkClearStack() {
        boolean needClear = checkNeedClearStackFromThisView(getCurrentWebView(), true);

        if (needClear) {
            mPageAdapter.notifyDataSetChanged();
        }

        return needClear;
    }

    /**
     * Destroys every slot after currentWebView, starting from the last, then truncates the list. A
     * container is destroyed only at the first item of its group, so it is destroyed once.
     * Example: with 5 slots and the page at index 2, slots 4 and 3 are destroyed and 0..2 remain.
     * Returns false when the page is missing or already last. The caller must notify the adapter.
     */
    boolean checkNeedClearStackFromThisView(WebPage currentWebView, boolean isNew) {
        boolean needNotify = false;
        if (currentWebView != null) {
            currentWebView.clearBackForwardListFromCur();
            int index = mBackForwadList.indexOf(currentWebView);
            if (index >= 0 && index < mBackForwadList.count() - 1) {
                for (int i = mBackForwadList.count() - 1; i > index; i--) {
                    Object object = mBackForwadList.get(i);
                    int startPosition = mBackForwadList.indexInGroup(object);
                    if (object instanceof WebPage) {
                        ((WebPage) object).destroy();
                        removeFromGlobalStack((WebPage) object);
                    }
                    if (startPosition == 0 && object instanceof NativePage) {
                        TempLayerContainer container = ((NativePage) object).getNativeGroup();
                        if (container != null) {
                            container.destroy();
                        }
                    }
                }

                mBackForwadList.truncate(index + 1);
                needNotify = true;
            }
        }

        return needNotify;
    }

    /**
     * Counterpart of getParentAnimationView. On API 24 and above it clears a snapshot placeholder;
     * below that it does nothing.
     */
    public void releaseParentAnimationView(View view) {
        if (ScreenUtils.getSdkVersion() >= 24) {
            if (view instanceof TempLayerPlaceHolder) {
                ((TempLayerPlaceHolder) view).clearSnapshot();
            }
        }
    }

    /**
     * API 24 and above gets a fresh snapshot placeholder. Earlier versions take the live page view
     * out of the list.
     */
    public View getParentAnimationView(int position) {
        return ScreenUtils.getSdkVersion() >= 24 ? getParentStackSnapshot(position) :
                removalParentStackView(position);
    }

    /**
     * Replaces the slot at mCurIndex + position with a new placeholder for the same page, so the
     * list no longer holds the page directly. It returns the page's view (the inner real view for
     * web pages), or null when out of range.
     */
    private View removalParentStackView(int position) {
        WebPage webPage = null;

        int index = mCurIndex + position;
        if (index >= 0 && index < mBackForwadList.count()) {
            Object object = mBackForwadList.get(index);
            if (object instanceof WebPage) {
                webPage = (WebPage) object;
                TempLayerPlaceHolder placeHolder = new TempLayerPlaceHolder(getContext(), this, webPage);
                removeFromGlobalStack(webPage);
                mBackForwadList.replace(object, placeHolder);
                mPageAdapter.notifyDataSetChanged();
            } else if (object instanceof TempLayerPlaceHolder) {
                webPage = ((TempLayerPlaceHolder) object).getRealPage();
                if (mBackForwadList.containsItem(webPage)) {
                    TempLayerPlaceHolder placeHolder = new TempLayerPlaceHolder(getContext(), this, webPage);
                    removeFromGlobalStack(webPage);
                    mBackForwadList.replace(object, placeHolder);
                    mPageAdapter.notifyDataSetChanged();
                }
            }

            if (webPage != null) {
                webPage.refreshSkin();
            }
        }

        return webPage instanceof TempLayerWebPage ?
                ((TempLayerWebPage) webPage).getRealView() : (View) webPage;
    }

    /**
     * Leaves the list untouched. It builds a new placeholder for the page at mCurIndex + position
     * and shows its snapshot; out of range it returns null.
     */
    private View getParentStackSnapshot(int position) {
        WebPage webPage = null;

        TempLayerPlaceHolder placeHolder = null;
        int index = mCurIndex + position;
        if (index >= 0 && index < mBackForwadList.count()) {
            Object object = mBackForwadList.get(index);
            if (object instanceof WebPage) {
                webPage = (WebPage) object;
            } else if (object instanceof TempLayerPlaceHolder) {
                webPage = ((TempLayerPlaceHolder) object).getRealPage();
            }

            if (webPage != null) {
                webPage.refreshSkin();
            }

            placeHolder = new TempLayerPlaceHolder(getContext(), this, webPage);
            placeHolder.showSnapshot();
        }

        return placeHolder;
    }

    @Override
    public void updateFullScreenInfo(boolean isInFullScreen, int w, int h, int screenH) {
        WebPage currentWebPage = getCurrentWebView();
        if (currentWebPage instanceof TempLayerWebPage) {
            ((TempLayerWebPage) currentWebPage).updateFullScreenInfo(isInFullScreen, w, h, screenH);
        }
    }

    @Override
    public void doTranslateAction(int actionId) {
        WebPage currentWebPage = getCurrentWebView();
        if (currentWebPage instanceof TempLayerWebPage) {
            ((TempLayerWebPage) currentWebPage).doTranslateAction(actionId);
        }
    }

    /**
     * Pages that are not web pages report {0, 0}.
     */
    @Override
    public float[] getCurrentPageScrollXY() {
        float[] scrollXY = new float[]{0f, 0f};

        WebPage webPage = getCurrentWebView();
        if (webPage instanceof TempLayerWebPage) {
            scrollXY = ((TempLayerWebPage) webPage).getScrollXY();
        }

        return scrollXY;
    }

    /**
     * The host decides whether the current page allows edge drags. The answer gates both gutter
     * drags and the child scroll check.
     */
    private boolean enableEdgeDragging() {
        return mQBProxy.canEdgeDrag(getCurrentWebView());
    }

    /**
     * While the pager is idle, a touch below the visible page's content area (inside its bottom
     * padding) is not handled by the pager.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isIdle()) {
            View itemView = (View) getCurrentItemView();
            View pageView = getPageInnerView(itemView);
            if ((ev.getY() > pageView.getHeight() - pageView.getPaddingBottom())) {
                return false;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected boolean isGutterDrag(float x, float y) {
        return enableEdgeDragging() ? super.isGutterDrag(x, y) : false;
    }

    @Override
    public VideoProxyDefault getCurVideoProxy() {
        WebPage curPage = getCurrentWebView();
        if (curPage instanceof TempLayerWebPage) {
            return ((TempLayerWebPage) curPage).getVideoProxy();
        }

        return null;
    }

    @Override
    public boolean isPluginFullScreen() {
        WebPage webPage = getCurrentWebView();
        return webPage instanceof TempLayerWebPage ?
                ((TempLayerWebPage) webPage).isPluginFullScreen() : false;
    }

    @Override
    public void dumpDisplayTree() {
        WebPage currentWebPage = getCurrentWebView();
        if (currentWebPage instanceof TempLayerWebPage) {
            ((TempLayerWebPage) currentWebPage).dumpDisplayTree();
        }
    }

    public void onSetWebViewStateByMultiWindow(boolean inMultiWindowMode) {
        WebPage curPage = getCurrentWebView();
        if (curPage instanceof TempLayerWebPage) {
            ((TempLayerWebPage) curPage).setRenderMode(inMultiWindowMode);
        }
    }

    /**
     * Looks up a slot relative to the current one. Web pages give their inner real view, other
     * pages give themselves, and out of range gives null.
     */
    @Override
    public View getWebviewOffset(int offset) {
        WebPage webview = getWebViewByIndex(mCurIndex + offset);
        return webview instanceof TempLayerWebPage ?
                ((TempLayerWebPage) webview).getRealView() : (View) webview;
    }

    public WebPage getNextWebView() {
        return getWebViewByIndex(mCurIndex + 1);
    }

    @Deprecated
    public View getCurRealWebView() {
        WebPage curPage = getCurrentWebView();
        return curPage instanceof TempLayerWebPage ?
                ((TempLayerWebPage) curPage).getRealView() : (View) curPage;
    }

    /**
     * True while the pager's scroll state is not 0, or while the current web page is not ready.
     */
    public boolean inBackforwardAnimationProgress() {
        boolean isDraging = mScrollState != 0;
        if (!isDraging) {
            WebPage webView = getCurrentWebView();
            if (webView instanceof TempLayerWebPage) {
                isDraging = !((TempLayerWebPage) webView).isReady();
            }
        }

        return isDraging;
    }

    @Override
    public View getWebPageScroller() {
        return this;
    }

    public void setBackforwardInterceptor(BackforwardInterceptor f) {
    }

    @Override
    public void setEnableUnderLine(boolean enable) {
        WebPage webPage = getCurrentWebView();
        if (webPage instanceof TempLayerWebPage) {
            ((TempLayerWebPage) webPage).setEnableUnderLine(enable);
        }
    }

    @Override
    public void reloadX5PageFeature() {
        WebPage webPage = getCurrentWebView();
        // Acts only for a web page while the page state is 1.
        if (webPage instanceof TempLayerWebPage && getPageState() == 1) {
            ((TempLayerWebPage) webPage).reloadX5PageFeature();
        }
    }

    @Override
    public void setSharedVideoTime(int time) {
        WebPage curPage = getCurrentWebView();
        if (curPage instanceof TempLayerWebPage) {
            ((TempLayerWebPage) curPage).setSharedVideoTime(time);
        }
    }

    @Override
    public void onAppExit() {
        WebPage curPage = getCurrentWebView();
        if (curPage instanceof TempLayerWebPage) {
            ((TempLayerWebPage) curPage).onAppExit();
        }
    }

    /**
     * The callback is run in this method on every path except the asynchronous web-page one, where
     * it is handed to the page.
     */
    @Override
    public void snapshotVisibleUsingBitmap(Bitmap bitmap, WebPage.RespectMode mode, int squenceNo,
                                           Runnable snapShotRunnable, boolean sync) {
        // 当前位置不是真实页面时不截图
        if (mCurIndex >= 0 && mCurIndex < mBackForwadList.count()) {
            Object object = mBackForwadList.get(mCurIndex);
            if (!(object instanceof WebPage)) {
                if (snapShotRunnable != null) {
                    snapShotRunnable.run();
                }

                return;
            }
        }

        WebPage curPage = getCurrentWebView();
        if (curPage == null) {
            if (snapShotRunnable != null) {
                snapShotRunnable.run();
            }
        } else if (curPage instanceof TempLayerWebPage) {
            TempLayerWebPage webPage = (TempLayerWebPage) curPage;
            // Synchronous mode takes the snapshot without a callback and then runs the callback
            // right after.
            if (sync) {
                webPage.snapshotVisibleUsingBitmap(bitmap, mode, squenceNo, null);
                if (snapShotRunnable != null) {
                    snapShotRunnable.run();
                }
            } else {
                webPage.snapshotVisibleUsingBitmap(bitmap, mode, squenceNo, snapShotRunnable);
            }
        } else {
            curPage.snapshotVisibleUsingBitmap(bitmap, mode, squenceNo);
            if (snapShotRunnable != null) {
                snapShotRunnable.run();
            }
        }
    }

    /**
     * Mostly vertical moves are refused. With slop checking, a gesture not flagged as right-side
     * that passes twice the slop in the right half of the view is refused; otherwise a drag needs
     * dx above twice the slop. Example with slop 8 on a 1080-wide view: dx 20 at x 700 is refused,
     * dx 20 at x 300 starts, and dx 12 does not start.
     */
    @Override
    protected boolean checkStartDrag(float dx, float dy,
                                     float curX, float lastX, boolean isRightSide, boolean canScroll) {
        boolean startDrag = true;

        Log.d("PageFrame", "checkStartDrag:" + dx + ", " + dy + ",slop=" + mTouchSlop + ",checkSlop=" + checkTouchSlop);

        if (dx < dy) {
            startDrag = false;
        } else if (checkTouchSlop) {
            if (isRightSide == false) {
                if (dx > mTouchSlop * 2 && curX > getWidth() / 2) {
                    return false;
                }
            }

            startDrag = (dx > mTouchSlop * 2);
        }

        return startDrag;
    }

    // 设置web内容为夜间模式
    public void setWebNightMode() {
        WebPage webview = getCurrentWebView();
        if (webview instanceof TempLayerWebPage) {
            ((TempLayerWebPage) webview).setWebNightMode();
        }
    }

    // 保存离线包用的
    @Override
    public void saveOffLineWebPage() {
        mQBProxy.saveOffLineWebPage();
    }

    /**
     * True only when the current page has no history of its own, sits at index 1, and index 0 is a
     * placeholder for the hidden home URL.
     */
    @Override
    public boolean preIsHideHomePage() {
        boolean preIsHideHomePage = false;
        WebPage currentWebView = getCurrentWebView();

        if (currentWebView != null && !currentWebView.canGoBack() && mCurIndex == 1) {
            Object obj = mBackForwadList.get(0);
            if (obj instanceof TempLayerPlaceHolder) {
                String url = ((TempLayerPlaceHolder) obj).getUrl();
                // 只考虑opt=2的情况
                if (url != null && url.startsWith("xf://home/?opt=2")) {
                    preIsHideHomePage = true;
                }
            }
        }

        return preIsHideHomePage;
    }

    @Override
    public void onWebCorePrepared() {
        BrowserFeatureHolder.getInstance().notifyWebCorePrepared(this);
    }

    @Override
    public void clearHistory() {
    }

    /**
     * Resolves a slot to its page. Real pages are returned directly and placeholders through their
     * real page, which may be null. Out-of-range indexes give null.
     */
    private WebPage getWebViewByIndex(int index) {
        WebPage webPge = null;
        if (index >= 0 && index < mBackForwadList.count()) {
            Object object = mBackForwadList.get(index);
            if (object instanceof WebPage) {
                webPge = (WebPage) object;
            } else if (object instanceof TempLayerPlaceHolder) {
                webPge = ((TempLayerPlaceHolder) object).getRealPage();
            }
        }

        return webPge;
    }

    @Override
    public WebPage getCurrentWebView() {
        return getWebViewByIndex(mCurIndex);
    }

    /**
     * Starts the current page and its container, applies orientation again, then notifies the host
     * and emits an event.
     */
    @Override
    public void onStart() {
        LogUtils.d("PageFrame", "Life cycle onStart ! " + this);
        WebPage webview = getCurrentWebView();

        if (webview != null) {
            webview.onStart();
            // Orientation is applied again each time the frame starts.
            checkIdNeedForcePortrail(webview);
        }

        // The native group is started only when the current native page has a container.
        if (webview instanceof NativePage && ((NativePage) webview).getNativeGroup() != null) {
            ((NativePage) webview).getNativeGroup().onStart();
        }

        mQBProxy.onStart();
        LogUtils.d("SampleTestUnitTime", "NewPageFrame on start");

        mQBProxy.onPageFrameVisible();

        EventEmiter.getDefault().emit(new EventMessage(
                "com.tencent.mtt.browser.window.data.WindowInfo.onPageStart", new WindowPageEvent(this,
                webview)));
    }

    /**
     * Stops the current page and its container, then always cancels forced portrait, whatever the
     * page is.
     */
    @Override
    public void onStop(boolean isExit) {
        LogUtils.d("PageFrame", "Life cycle onStop ! " + this);
        WebPage webview = getCurrentWebView();
        if (webview != null) {
            webview.onStop();
        }

        if (webview instanceof NativePage && ((NativePage) webview).getNativeGroup() != null) {
            ((NativePage) webview).getNativeGroup().onStop();
        }

        mQBProxy.updateState(false);

        LogUtils.d("SampleTestUnitTime", "NewPageFrame on stop");
        mQBProxy.onPageFrameInvisible();
        mQBProxy.cancelForcePortrait(3);

        EventEmiter.getDefault().emit(new EventMessage(
                "com.tencent.mtt.browser.window.data.WindowInfo.onPageStop", new WindowPageEvent(this,
                webview)));
    }

    /**
     * Returns the frame to its home page. A blank current page is removed; if the slot before it
     * is already a home page, the frame just shows that slot. Otherwise the home URL is opened,
     * unless the current page already is home.
     */
    @Override
    public void home(byte cmd) {
        mQBProxy.onHome(cmd);

        mQBProxy.updateState(false);
        WebPage currentWebView = getCurrentWebView();
        if (currentWebView != null) {
            currentWebView.actionHome(cmd);
            if (currentWebView instanceof TempLayerWebPage) {
                // 如果当前显示的页面是空白页，不需要载入homePage,只做一次后退就可以了
                boolean isBlankPage = ((TempLayerWebPage) currentWebView).isBlankPage();

                if (isBlankPage) {
                    Object preObject = null;
                    if (mCurIndex > 0) {
                        preObject = mBackForwadList.get(mCurIndex - 1);
                    }

                    // The hidden-home placeholder's preload URL is cleared before that slot is
                    // shown.
                    if (preIsHideHomePage() || preObject instanceof WebPage && ((WebPage) preObject).isHomePage()) {
                        if (preObject instanceof TempLayerPlaceHolder) {
                            ((TempLayerPlaceHolder) preObject).setPreloadUrl(null);
                        }
                        // If removeBlankPage removed the page, it also lowered mCurIndex, so this
                        // call shows the previous slot.
                        removeBlankPage(currentWebView);
                        setCurrentItem(mCurIndex);

                        return;
                    }

                    // 空白页的前一个页面不是homepage的需要重新创建homepage
                    removeBlankPage(currentWebView);
                }
            }

            if (!currentWebView.isHomePage()) {
                doOpenUrl(new WindowRequest("xf://home").setFromWhere((byte) 1),
                        "xf://home"
                );
            }
        }
    }

    @Override
    public void refresh(boolean disableCache) {
        WebPage webView = getCurrentWebView();
        if (webView != null) {
            // With disableCache, the current URL is loaded again instead of calling reload().
            if (disableCache) {
                webView.loadUrl(webView.getUrl());
            } else {
                webView.reload();
            }
        }
    }

    @Override
    public void showCopySelect() {
        WebPage webPage = getCurrentWebView();
        if (webPage instanceof TempLayerWebPage) {
            ((TempLayerWebPage) webPage).showCopySelect();
        }
    }

    public void quitCopySelect() {
        WebPage webPage = getCurrentWebView();
        if (webPage instanceof TempLayerWebPage) {
            ((TempLayerWebPage) webPage).quitCopySelect();
        } else if (webPage instanceof NativePage) {
            webPage.removeSelectionView();
        }
    }

    @Override
    public void onLowMemory(boolean critical) {
        WebPage webPage = getCurrentWebView();
        if (webPage instanceof TempLayerWebPage) {
            ((TempLayerWebPage) webPage).onLowMemory(critical);
        }
    }

    @Override
    public void storeState(Bundle data) {
        mQBProxy.storeState(data, mBackForwadList, mCurIndex);
    }

    /**
     * Replaces the whole list with the pages the host rebuilds from the bundle. Nothing changes if
     * the rebuild yields no pages.
     */
    @Override
    public void restoreState(String launchKey, Bundle data) {
        TempLayerPageInfo pageInfo = mQBProxy.createPageInfo(getContext(), this, launchKey, data,
                mBackForwadList.flatten());

        if (pageInfo != null && pageInfo.pageSource.count() > 0) {
            int count = mBackForwadList.count();
            if (count > 0) {
                // Existing pages are walked on a copy of the list; each is pre-deactivated,
                // deactivated and destroyed before the list is cleared.
                List<Object> preList = new ArrayList<Object>(mBackForwadList.flatten());
                for (Object object : preList) {
                    if (object instanceof WebPage) {
                        callPreDeActive((WebPage) object, null);
                        ((WebPage) object).deactive();
                        ((WebPage) object).destroy();
                    }
                }
                mBackForwadList.clear();
            }
            mBackForwadList.addAllGroups(pageInfo.pageSource);
            mBackForwadList.logGroups("PageFramerestoreState");
            mPageAdapter.notifyDataSetChanged();

            // Read with the old mCurIndex against the new list.
            WebPage fromPage = getCurrentWebView();

            // loadType picks the restored index when it is in range; otherwise the last slot is
            // used. Example: with 3 restored slots and loadType 5, mCurIndex becomes 2.
            if (pageInfo.loadType > -1 && pageInfo.loadType < mBackForwadList.count()) {
                mCurIndex = pageInfo.loadType;
            } else {
                mCurIndex = mBackForwadList.count() - 1;
            }

            rectifyPlaceHolder(mCurIndex);

            WebPage toPage = getCurrentWebView(); // 取一下调整后的真实值
            setCurrentItem(mCurIndex, false);

            // Listeners are told explicitly when the page object did not change, which covers a
            // selection that changes nothing.
            if (fromPage == toPage) {
                onBackOrForwardChanged(fromPage, toPage);
            }
        }
    }

    /**
     * Pager moves through this overload sync a native page's container before the pager switches.
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll, int duration) {
        Object current = mBackForwadList.get(item);
        LogUtils.d("PageFrame", "setCurrentItem index:" + item + "  current:" + current);
        if (current instanceof NativePage) {
            updateChildGroupIndex((NativePage) current);
        }
        super.setCurrentItem(item, smoothScroll, duration);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        setCurrentItem(item, smoothScroll, 0);
    }

    @Override
    public boolean isCustomViewDisplaying() {
        WebPage curPage = getCurrentWebView();
        return curPage instanceof TempLayerWebPage ?
                ((TempLayerWebPage) curPage).isCustomViewDisplaying() : false;
    }

    @Override
    public void updateUserAgent() {
        // Settings go to every web page in the list, not just the current one, by iterating a copy
        // of the flattened list. Placeholders are skipped by the type check.
        List<Object> list = new ArrayList<Object>(mBackForwadList.flatten());
        for (Object macadamWebPage : list) {
            if (macadamWebPage instanceof TempLayerWebPage) {
                ((TempLayerWebPage) macadamWebPage).updateUserAgent();
            }
        }
    }


    @Override
    public void setSavePassword(boolean bSavePsw) {
        List<Object> list = new ArrayList<Object>(mBackForwadList.flatten());
        for (Object macadamWebPage : list) {
            if (macadamWebPage instanceof TempLayerWebPage)
                ((TempLayerWebPage) macadamWebPage).setSavePassword(bSavePsw);
        }
    }

    @Override
    public void setEnablePrefetch(boolean enable) {
        List<Object> list = new ArrayList<Object>(mBackForwadList.flatten());
        for (Object macadamWebPage : list) {
            if (macadamWebPage instanceof TempLayerWebPage) {
                ((TempLayerWebPage) macadamWebPage).setEnablePrefetch(enable);
            }
        }
    }

    @Override
    public void setQProxyEnabled(boolean enableProxy) {
        List<Object> list = new ArrayList<Object>(mBackForwadList.flatten());
        for (Object macadamWebPage : list) {
            if (macadamWebPage instanceof TempLayerWebPage)
                ((TempLayerWebPage) macadamWebPage).setQProxyEnabled(enableProxy);
        }
    }

    @Override
    public void setImageQuality(int dethIndex) {
        List<Object> list = new ArrayList<Object>(mBackForwadList.flatten());
        for (Object macadamWebPage : list) {
            if (macadamWebPage instanceof TempLayerWebPage) {
                ((TempLayerWebPage) macadamWebPage).setImageQuality(dethIndex);
            }
        }
    }

    @Override
    public void setAutoRemoveAdsEnabled(boolean enable) {
        List<Object> list = new ArrayList<Object>(mBackForwadList.flatten());
        for (Object macadamWebPage : list) {
            if (macadamWebPage instanceof TempLayerWebPage) {
                ((TempLayerWebPage) macadamWebPage).setAutoRemoveAdsEnabled(enable);
            }
        }
    }

    @Override
    public void onImageLoadConfigChanged() {
        List<Object> list = new ArrayList<Object>(mBackForwadList.flatten());
        for (Object object : list) {
            if (object instanceof WebPage) {
                ((WebPage) object).onImageLoadConfigChanged();
            }
        }
    }

    /**
     * Web pages recolour themselves; other page types are only told that the colour changed.
     */
    @Override
    public void doChangeWebColor(int webColor) {
        List<Object> list = new ArrayList<Object>(mBackForwadList.flatten());
        for (Object macadamWebPage : list) {
            if (macadamWebPage instanceof TempLayerWebPage) {
                TempLayerWebPage webPage = (TempLayerWebPage) macadamWebPage;
                webPage.changeWebColor(webColor);
            } else if (macadamWebPage instanceof WebPage) {
                ((WebPage) macadamWebPage).onWebColorChanged();
            }
        }
    }

    @Override
    public void doSkinChange(String skin) {
        List<Object> list = new ArrayList<Object>(mBackForwadList.flatten());
        for (Object macadamWebPage : list) {
            if (macadamWebPage instanceof TempLayerWebPage)
                ((TempLayerWebPage) macadamWebPage).doSkinChange(skin);
        }
    }

    /**
     * mIsActive is set first, so deferred loads and pre-activation in the listener see the frame
     * as active. groupActive with a null previous page always activates the current page's
     * container.
     */
    @Override
    public void active() {
        mIsActive = true;

        WebPage curPage = getCurrentWebView();
        String url = "";
        if (curPage != null) {
            groupActive(null, curPage);
            callPreActive(curPage);
            LogUtils.d("PageFrame", "active activePage :" + curPage);
            curPage.active();
            url = curPage.getUrl();
        }

        LogUtils.d("SampleTestUnitTime", "NewPageFrame active " + url);
        mQBProxy.onPageFrameVisible();
        EventEmiter.getDefault().emit(new EventMessage(
                "com.tencent.mtt.browser.window.data.WindowInfo.onPageFrameActive", new WindowPageEvent(
                this, curPage)));
    }

    /**
     *
     * @param preWebView
     * @param curWebView
     * @return true 包含了原生组件且curPage和preWebView属于不同容器，否则false
     */
    public boolean groupActive(WebPage preWebView, WebPage curWebView) {
        boolean result = false;
        if (curWebView instanceof NativePage) {
            TempLayerContainer curContainer = ((NativePage) curWebView).getNativeGroup();
            if (curContainer != null) {
                TempLayerContainer preContainer = preWebView instanceof NativePage ?
                        ((NativePage) preWebView).getNativeGroup() : null;
                // Moving between two pages of the same container leaves the container active.
                if (curContainer != preContainer) {
                    curContainer.groupActive();
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Deactivates the previous page's container unless the next page shares it. It is skipped when
     * the page is no longer in the list, for example after it was popped. Returns true only when
     * deactivation happened.
     */
    public boolean groupdeActive(WebPage preWebView, WebPage curWebView) {
        boolean result = false;
        if (preWebView instanceof NativePage) {
            TempLayerContainer preContainer = ((NativePage) preWebView).getNativeGroup();
            if (preContainer == null) {
                return false;
            }
            if (!mBackForwadList.containsItem(preWebView)) {
                return false;
            }
            TempLayerContainer curContainer = curWebView instanceof NativePage ?
                    ((NativePage) curWebView).getNativeGroup() : null;
            if (curContainer != preContainer) {
                preContainer.groupDeActive();
                result = true;
            }
        }
        return result;
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        WebPage curPage = getCurrentWebView();
        if (curPage instanceof TempLayerWebPage)
            ((TempLayerWebPage) curPage).loadData(data, mimeType, encoding);
    }

    /**
     * Order: the flag, text selection, host visibility, then the page's container, scene,
     * pre-deactivation and deactivation. Unlike deactiveWebView, it does not check isActive first.
     */
    @Override
    public void deActive() {
        mIsActive = false;

        // 切到后台时，文字选中态需要取消
        quitCopySelect();

        mQBProxy.onPageFrameInvisible();

        LogUtils.d("SampleTestUnitTime", "NewPageFrame deActive "
                + (getCurrentWebView() == null ? "NULL URL" : getCurrentWebView().getUrl()));
        WebPage preWebView = getCurrentWebView();

        if (preWebView != null) {
            groupdeActive(preWebView, null);
            leaveNativePageScene(preWebView);
            preWebView.preDeactive();

            preWebView.deactive();
        }
        mQBProxy.updateState(false);

        mQBProxy.onPageFrameDeactive();
        EventEmiter.getDefault().emit(new EventMessage(
                "com.tencent.mtt.browser.window.data.WindowInfo.onPageDeactive", new WindowPageEvent(this,
                preWebView)));
    }

    /**
     * On the home page the page sees keys first. Back then goes to a native page's own handler,
     * then to frame navigation, and only after that to the page and the pager.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        final WebPage curPage = getCurrentWebView();

        if ((isHomePage() && curPage != null && curPage.onKeyDown(keyCode, msg))) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // onBackPressed also reports the key as consumed while the pager is animating or a
            // page is being added, so back is swallowed at those times.
            if (onBackPressed()) {
                return true;
            }

            if (canGoBack(true)) {
                if (isHomePage()) {
                    StatManager.getInstance().statUserAction("N241");
                }

                // A native page can switch the back animation off.
                back(curPage instanceof NativePage ? ((NativePage) curPage).isNeedBackAnim() : true);
                return true;
            }
        }

        if (curPage != null && curPage.onKeyDown(keyCode, msg)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, msg);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        final WebPage curPage = getCurrentWebView();

        // On the home page, a key the page handles returns at once. A page that declines is asked
        // a second time below before the pager gets the key.
        if ((isHomePage() && curPage != null && curPage.onKeyUp(keyCode, event))) {
            return true;
        }

        return (curPage != null && curPage.onKeyUp(keyCode, event)) ? true : super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        WebPage page = getCurrentWebView();
        if (page instanceof View) {
            return ((View) page).onTrackballEvent(event);
        }

        return super.onTrackballEvent(event);
    }

    /**
     * Exceptions thrown while dispatching are printed, and the event is reported as not handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result = false;
        try {
            result = super.dispatchTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public byte getPageState() {
        return mPageState;
    }

    /**
     * needAnimation becomes isNeedAnim. needChild comes from a native page's back-animation flag
     * and is true for every other page.
     */
    @Override
    public void back(boolean needAnimation) {
        WebPage webView = getCurrentWebView();
        back(needAnimation, webView instanceof NativePage ? ((NativePage) webView).isNeedBackAnim() : true);
    }

    /**
     * Back first leaves text selection (only when animating), then exits plugin full screen. Only
     * when neither applies does it ask the host to navigate.
     */
    @Override
    public void back(boolean isNeedAnim, boolean needChild) {
        WebPage webView = getCurrentWebView();
        if (isNeedAnim && webView != null && webView.isSelectMode()) {
            quitCopySelect();
        } else if (webView != null && webView.getIX5WebView() != null && webView.getIX5WebView().isPluginFullScreen()) {
            webView.getIX5WebView().exitPluginFullScreen();
        } else {
            mQBProxy.back(isNeedAnim, needChild);
        }
    }

    /**
     * Prefers the page's own history. A web page that is not ready never falls through to the
     * previous slot.
     */
    @Override
    public void internalBack(boolean needAnimation, boolean needChild) {
        WebPage webView = getCurrentWebView();
        if (webView != null) {
            if (webView instanceof TempLayerWebPage && !((TempLayerWebPage) webView).isReady()) {
                if (webView.canGoBack()) {
                    webView.back(needAnimation);
                }
            } else if (webView.canGoBack()) {
                webView.back(needAnimation);
            } else if (mCurIndex > 0) {
                showPreviousPage(needChild);
            }
        }
    }

    @Override
    public void internalBack(boolean needAnimation) {
        internalBack(needAnimation, true);
    }

    @Override
    public void forward() {
        forward(true);
    }

    /**
     * Same order as internalBack: page history first, then the next slot. A web page that is not
     * ready returns without moving the frame, and with no current page the next slot is shown
     * directly.
     */
    @Override
    public void forward(boolean needAnimation) {
        long time = System.nanoTime();
        mQBProxy.onForward();

        WebPage webView = getCurrentWebView();
        if (webView != null) {
            if (webView instanceof TempLayerWebPage &&
                    !((TempLayerWebPage) webView).isReady()) {
                if (webView.canGoForward()) {
                    webView.forward();
                }
                return;
            } else {
                if (webView.canGoForward()) {
                    webView.forward();
                } else if (mCurIndex < mBackForwadList.count() - 1) {
                    showNextPage(needAnimation);
                }
            }
        } else if (mCurIndex < mBackForwadList.count() - 1) {
            showNextPage(needAnimation);
        }

        LogUtils.d("PageFrame", "forward time:" + (System.nanoTime() - time));
    }

    void gotoPageInGroup(WebPage page, boolean needAnimation) {
        int index = mBackForwadList.indexOf(page);
        setCurrentItem(index, needAnimation);
    }

    @Override
    public void stop() {
        WebPage webView = getCurrentWebView();
        if (webView != null) {
            webView.stopLoading();
        }
        mQBProxy.stopLoading();
    }

    @Override
    public boolean isHomePage() {
        WebPage webView = getCurrentWebView();
        return webView != null ? webView.isHomePage() : false;
    }

    /**
     * True when the list has exactly one slot and that slot resolves to a home page.
     */
    @Override
    public boolean containsOnlyHomePage() {
        return mBackForwadList.count() == 1 && isHomePage();
    }

    /**
     * Destroys every page in every group; the predicate returns false, so the walk never stops
     * early. A native group's container is destroyed once, at its last item. Then the host is
     * told, views are dropped and the list is cleared.
     */
    @Override
    public void onDestory() {
        mBackForwadList.anyGroupMatches(new GroupList.GroupPredicate<List<WebPage>>() {
            @Override
            public boolean test(List<WebPage> pages) {
                int groupCount = pages.size();
                for (int i = 0; i < groupCount; i++) {
                    Object object = pages.get(i);
                    if (object instanceof WebPage) {
                        ((WebPage) object).destroy();
                        removeFromGlobalStack((WebPage) object);
                    }
                    if ((i == groupCount - 1) && (object instanceof NativePage)
                            && ((NativePage) object).getNativeGroup() != null) {
                        ((NativePage) object).getNativeGroup().destroy();
                    }
                }
                return false;
            }
        });

        mQBProxy.onDestroyHost();

        try {
            removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

        mHomepage = null;

        mBackForwadList.clear();
        mPageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPauseAudio() {
        WebPage webView = getCurrentWebView();
        if (webView != null) {
            webView.pauseAudio();
        }
    }

    @Override
    public void onPlayAudio() {
        WebPage webView = getCurrentWebView();
        if (webView != null) {
            webView.playAudio();
        }
    }

    @Override
    public void onReceivedTitle(WebPage webView, String title) {
        mQBProxy.onReceivedTitle(webView, title);
    }

    @Override
    public void onBackOrForwardChanged(WebPage preView, WebPage curView) {
        LogUtils.d("PageFrame", "onBackOrForwardChanged");
        if (curView != null && curView.isHomePage()) {
            mQBProxy.updateState(false);
        }
        if (mPageFrameClient != null) mPageFrameClient.onPageSwitched(this);
        mQBProxy.onBackOrForwardChanged(preView, curView);
        mQBProxy.onPageChanged(curView);
    }

    @Override
    public void onNewHistroyItem(int pos, String title, String url) {
    }

    @Override
    public void onHistroyItemChanged(int pos, String originUrl, String newTitle) {
        mQBProxy.onHistroyItemChanged(pos, originUrl, newTitle);
    }

    @Override
    public void onHistroyItemRemove(int pos, String title, String url) {
    }

    /**
     * Returns true when the frame or host took over the URL, and false to let the page load it
     * itself. Pages not in the list are always blocked.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebPage webPage, String url, boolean explicitlyOpen) {
        boolean externalHandler = mQBProxy.shouldOverrideUrl(webPage, url, explicitlyOpen);
        if (externalHandler) {
            return true;
        }

        if (!mBackForwadList.containsItem(webPage)) {
            return true;
        }

        boolean nativePageOpened = false;
        boolean result;
        // In a web page, web links in single-page mode load in place, after forward slots are
        // dropped if the page is active; otherwise they open a new page. Native URLs open a
        // factory page after slots beyond the current page are dropped.
        if (webPage instanceof TempLayerWebPage) {
            if (QBUrlUtils.isWebUrl(url)) {
                if (mSingleWebPage) {
                    nativePageOpened = webPage.isActive() && checkNeedClearStackFromThisView(webPage, false);
                }

                if (!mSingleWebPage) {
                    doOpenUrl(new WindowRequest(url).setFromWhere((byte) 0), url);

                    result = true;
                } else {
                    result = false;
                }
            } else if (QBUrlUtils.isNativePageUrl(url)) {
                WebPage nextPage = mPageFactory.createPage(getContext(), url, this, this);
                if (nextPage != null) {
                    nativePageOpened = checkNeedClearStackFromThisView(getCurrentWebView(), false);

                    nextPage.loadUrl(url);
                    addPage(nextPage);
                    showNextPage(false);
                }
                result = true;
            } else {
                mQBProxy.openExternalUrl(webPage.getUrl(), url);
                result = true;
            }
        } else {
            // In a native page, web links always open a new web page after the slots beyond that
            // page are dropped. A native URL the page can handle loads in place; any other opens a
            // new page.
            if (QBUrlUtils.isWebUrl(url)) {
                // 页面栈重设
                nativePageOpened = checkNeedClearStackFromThisView(webPage, false);
                TempLayerWebPage templePage = new TempLayerWebPage(getContext(), this);
                templePage.loadUrl(url);
                addPage(templePage);
                showNextPage(true);
                result = true;

            } else if (QBUrlUtils.isNativePageUrl(url)) {
                if (webPage.canHandleUrl(url)) {
                    nativePageOpened = checkNeedClearStackFromThisView(webPage, false);
                    result = false;
                } else {
                    WebPage nextPage = mPageFactory.createPage(getContext(), url, this, this);
                    if (nextPage != null) {
                        nativePageOpened = checkNeedClearStackFromThisView(webPage, true);
                        nextPage.loadUrl(url);
                        addPage(nextPage);
                        showNextPage(true);
                    }
                    result = true;
                }
            } else {
                mQBProxy.openExternalUrl(webPage.getUrl(), url);
                result = true;
            }
        }

        // The adapter is refreshed once, after any truncation above.
        if (nativePageOpened) {
            mPageAdapter.notifyDataSetChanged();
        }

        return result;
    }

    /**
     * Returns false only when the page is not in the list. Otherwise it removes the page (or the
     * page and everything after it), fixes mCurIndex and resyncs the pager.
     */
    public boolean popUpWebview(WebPage webPage, boolean isOnlySelf) {
        boolean result = true;

        int index = mBackForwadList.indexOf(webPage);
        LogUtils.d("PageFrame", "pupUpWebView onlySelf :" + isOnlySelf + "  currentIndex:"
                + mCurIndex + "  list size:" + mBackForwadList.count());
        if (index != -1) {
            int size = 0;

            // Removing from the page onward: each slot from index to the end is destroyed, with a
            // container destroyed only at its group's first item, and then the list is truncated
            // to index.
            if (!isOnlySelf) {
                List<Object> tail = new ArrayList<Object>();
                for (int i = index; i < mBackForwadList.count(); i++) {
                    Object object = mBackForwadList.get(i);
                    if (object instanceof WebPage) {
                        ((WebPage) object).destroy();
                        removeFromGlobalStack(webPage);
                    }
                    int startPosition = mBackForwadList.indexInGroup(object);
                    if (startPosition == 0 && object instanceof NativePage) {
                        TempLayerContainer container = ((NativePage) object).getNativeGroup();
                        if (container != null) {
                            container.destroy();
                        }
                    }

                    tail.add(object);
                }

                size += tail.size();

                mBackForwadList.truncate(index);
            } else {
                // Removing the page alone: its container is destroyed only when the page is the
                // sole member of its group.
                webPage.destroy();

                List<WebPage> container = mBackForwadList.findGroup(webPage);
                int startPosition = container.indexOf(webPage);
                if (startPosition == 0 && webPage instanceof NativePage && container.size() == 1) {
                    TempLayerContainer nativeGroup = ((NativePage) webPage).getNativeGroup();
                    if (nativeGroup != null) {
                        nativeGroup.destroy();
                    }
                }

                mBackForwadList.remove(webPage);
                removeFromGlobalStack(webPage);

                size += 1;
            }

            // Example: with mCurIndex 4 and index 3 popped alone, mCurIndex becomes 3.
            if (mCurIndex >= index) {
                // When removing from index 2 onward with mCurIndex 4, mCurIndex becomes 1, the
                // slot just before the cut.
                mCurIndex = (isOnlySelf && mCurIndex > index) ? mCurIndex - 1 : index - 1;
            }

            LogUtils.d("PageFrame", "pupUpWebView onlySelf :" + isOnlySelf + "  currentIndex:" + mCurIndex
                    + "  list size:" + mBackForwadList.count());

            mPageAdapter.notifyDataSetChanged();
            setCurrentItem(mCurIndex);
        } else {
            result = false;
        }

        return result;
    }

    // 删除整个group
    void popupGroup(TempLayerContainer container) {
        // Flat positions come from the group's first and last pages before anything is removed.
        // Example: for a group at 3..5, mCurIndex 7 becomes 4 and mCurIndex 4 becomes 2. Pages are
        // destroyed and unregistered; the container itself is not destroyed here.
        List<WebPage> group = container.getList();

        if (group != null && mBackForwadList.containsGroup(group)) {
            int groupSize = group.size();
            LogUtils.d("PageFrame", "before popupGroup groupSize :" + groupSize + "  currentIndex:"
                    + mCurIndex + "  list size:" + mBackForwadList.count());
            int groupFirstPosition = -1;
            int groupEndPosition = -1;
            for (int i = 0; i < groupSize; i++) {
                WebPage webPage = group.get(i);
                if (i == 0) {
                    groupFirstPosition = mBackForwadList.indexOf(webPage);
                }

                if (groupSize == 1) {
                    groupEndPosition = groupFirstPosition;
                } else if (i == groupSize - 1) {
                    groupEndPosition = mBackForwadList.indexOf(webPage);
                }
                webPage.destroy();
                removeFromGlobalStack(webPage);
            }

            if (mCurIndex >= groupFirstPosition && mCurIndex <= groupEndPosition) {
                // 当前页在被删除的group中，切换到group之前的页面
                mCurIndex = groupFirstPosition - 1;
            } else if (mCurIndex > groupEndPosition) {
                mCurIndex -= groupSize;
            }

            LogUtils.d("PageFrame", "after popupGroup groupSize :" + groupSize + "  currentIndex:"
                    + mCurIndex + "  list size:" + mBackForwadList.count() + "  groupFirstPosition:" + groupFirstPosition
                    + "  groupEndPosition:" + groupEndPosition);
            mBackForwadList.removeGroup(group);

            mPageAdapter.notifyDataSetChanged();
            setCurrentItem(mCurIndex);
        } else {
            LogUtils.d("PageFrame", "popupGroup but do not find the group & do nothing");
        }
    }

    public boolean popUpWebview(WebPage webPage) {
        return popUpWebview(webPage, true);
    }

    /**
     * Moves one slot forward and returns the page there, or null when there is no next slot. From
     * mCurIndex -1 it jumps to 0 without animating.
     */
    public WebPage showNextPage(boolean needAnimation) {
        WebPage nextPage = null;

        if (mCurIndex < 0) {
            mCurIndex = 0;
            setCurrentItem(0);

            nextPage = getCurrentWebView();
        } else if (mCurIndex < mBackForwadList.count() - 1) {
            Object oldCurObject = null;
            if (mCurIndex >= 0) {
                oldCurObject = mBackForwadList.get(mCurIndex);
            }

            rectifyPlaceHolder(mCurIndex + 1);

            WebPage oldPage = getCurrentWebView();

            nextPage = getWebViewByIndex(mCurIndex + 1);

            // Animation needs the caller's request, an idle pager and a real page in the current
            // slot. The 1000 duration is used only when the host returns a mask rect, which is
            // asked for only when leaving the home page; otherwise the duration is 0.
            boolean hasAnimation = needAnimation && isIdle() &&
                    !(oldCurObject instanceof TempLayerPlaceHolder);
            int itemDuration = hasAnimation ? 1000 : 0;
            if (hasAnimation) {
                onBackForwardAnimationStarted(oldPage, nextPage, nextPage == null ? null : nextPage.getUrl(), true,
                        canGoBack(false), canGoForward());

                int[] rect = null;

                if (oldPage != null && oldPage.isHomePage()) {
                    rect = mQBProxy.getAnimationRect(nextPage);
                }
                mTransformer.setMaskRegion(rect, true);
                itemDuration = rect != null ? 1000 : 0;
            }

            if (nextPage != null) nextPage.refreshSkin();
            setCurrentItem(mCurIndex + 1, hasAnimation, itemDuration);
        }

        return nextPage;
    }

    /**
     * Moves one slot back and returns that page. It animates with duration 400 only when returning
     * to the home page with a mask rect from the host; otherwise the duration is 0.
     */
    public WebPage showPreviousPage(boolean needAnimation) {
        WebPage preWebView = null;
        if (mCurIndex > 0) {
            rectifyPlaceHolder(mCurIndex - 1);

            boolean hasAnimation = needAnimation && isIdle();
            preWebView = getWebViewByIndex(mCurIndex - 1);

            LogUtils.d("PageFrame", "showPreviousPage preWebview:" + preWebView);
            int itemDuration = hasAnimation ? 400 : 0;
            if (hasAnimation) {
                onBackForwardAnimationStarted(getCurrentWebView(), preWebView,
                        preWebView == null ? null : preWebView.getUrl(), false, canGoBack(false),
                        canGoForward());

                int[] rect = null;

                if (preWebView != null && preWebView.isHomePage()) {
                    rect = mQBProxy.getAnimationRect(getCurrentWebView());
                }
                mTransformer.setMaskRegion(rect, false);
                itemDuration = rect != null ? 400 : 0;
            }

            if (preWebView != null) preWebView.refreshSkin();
            setCurrentItem(mCurIndex - 1, hasAnimation && isIdle(), itemDuration);
        }

        return preWebView;
    }

    @Override
    public void onPageStarted(WebPage webView, String url, Bitmap icon, boolean explicitlyOpen) {
        mIsErroPage = false;

        // A new load of the same page cancels that page's pending blank-page check.
        if (mBlankPageCheck != null) {
            if (mBlankPageCheck.page == webView) {
                mHandler.removeCallbacks(mBlankPageCheck);
            }
        }
        LogUtils.d("PageFrame", "onPageStarted");
        if (mPageFrameClient != null) mPageFrameClient.onPageStartLoading(this, url);
        mQBProxy.onPageStarted(webView, url, explicitlyOpen);

        EventEmiter.getDefault().emit(new EventMessage(
                "com.tencent.mtt.browser.window.data.WindowInfo.onPageStart", new WindowPageEvent(this,
                webView)));
    }

    @Override
    public void onReceivedError(WebPage webView, int errorCode, String description, String failingUrl) {
        this.mIsErroPage = true;
        if (mPageFrameClient != null) mPageFrameClient.onPageError(this, errorCode, description, failingUrl);
        mQBProxy.onPageLoadError(webView, errorCode, description, failingUrl);
    }

    @Override
    public void onPageFinished(WebPage webView, String url, boolean explicitlyOpen) {
        // A load without an error schedules a blank check 200 ms later on the main thread;
        // mBlankPageCheck then refers to the newest check.
        LogUtils.d("PageFrame", "onPageFinished");
        if (!mIsErroPage) {
            mBlankPageCheck = new BlankPageCheck(webView);
            mHandler.postDelayed(mBlankPageCheck, 200);
        }
        mQBProxy.onPageFinished(webView, url, explicitlyOpen);
        if (mPageFrameClient != null) {
            mPageFrameClient.onPageFinished(this);
            mPageFrameClient.afterPageFinished(this);
        }

        EventEmiter.getDefault().emit(new EventMessage(
                "com.tencent.mtt.browser.window.data.WindowInfo.onPageFinish", new WindowPageEvent(this,
                webView)));
    }

    /**
     * Removes a blank web page unless mHomepage sits both right before and right after it.
     * mCurIndex drops by one when it was at or after the page, and then the page is deactivated
     * and destroyed. Example: a blank page at 3 with mCurIndex 3 leaves mCurIndex 2.
     */
    private void removeBlankPage(WebPage blankPage) {
        if (blankPage instanceof TempLayerWebPage && ((TempLayerWebPage) blankPage).isBlankPage()) {
            int index = mBackForwadList.indexOf(blankPage);
            WebPage preWeb = getWebViewByIndex(index - 1);
            WebPage nextWeb = getWebViewByIndex(index + 1);
            if (mHomepage == null || (preWeb != mHomepage) || (nextWeb != mHomepage)) {
                mBackForwadList.remove(blankPage);

                if (mCurIndex >= index) {
                    mCurIndex -= (1);
                }

                mPageAdapter.notifyDataSetChanged();

                deactiveWebView(blankPage, nextWeb);
                blankPage.destroy();
            }
        }
    }

    /**
     * Runs once for home option 2, then switches the option to 1. A placeholder for the hidden
     * home URL is added in front as its own group unless slot 0 already is one or is mHomepage;
     * the insert shifts mCurIndex up by one. When mHomepage is the only slot, it is pre-activated
     * instead.
     */
    private void addHideHomePageIfNeed() {
        if (mHomeOption == 2) {
            mHomeOption = 1;

            Object homepage = null;
            if (mBackForwadList.count() > 0) {
                homepage = mBackForwadList.get(0);
            }

            if (homepage instanceof TempLayerPlaceHolder) {
                String url = ((TempLayerPlaceHolder) homepage).getUrl();
                if (!StringUtils.isStringEqual(url, "xf://home/?opt=2")) {
                    // 如果首个占位对象不是opt=2的，在前面插入一个
                    TempLayerPlaceHolder placeHolder = new TempLayerPlaceHolder(getContext(), this, "xf://home/?opt=2");
                    List<Object> newGroup = new ArrayList<Object>();
                    newGroup.add(placeHolder);
                    mBackForwadList.addGroup(0, newGroup);
                    mCurIndex++;
                    mPageAdapter.notifyDataSetChanged();
                }
            } else if (homepage != null && homepage == mHomepage) {
                if (homepage == mHomepage && (mBackForwadList.count() == 1)) {
                    callPreActive(mHomepage);
                    mPageAdapter.notifyDataSetChanged();
                }
            } else {
                TempLayerPlaceHolder placeHolder = new TempLayerPlaceHolder(getContext(), this, "xf://home/?opt=2");
                if (mQBProxy.getHomePageOpener() != null) {
                    placeHolder.setPreloadUrl(mQBProxy.getHomePageOpener().getPreloadUrl());
                }
                List<Object> newGroup = new ArrayList<Object>();
                newGroup.add(placeHolder);
                mBackForwadList.addGroup(0, newGroup);
                mCurIndex++;
                mPageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Inserts a placeholder for afterUrl just before the last item of lastPage's group, or as a
     * new group before the last group, then raises mCurIndex. Example: [A] with current 0, after
     * adding C gives [A, C]; the placeholder makes [A, P, C] with mCurIndex 1, and showNextPage
     * then reaches C, so back from C goes to P.
     */
    private void addHolderPreView(String afterUrl, WebPage lastPage) {
        if (!TextUtils.isEmpty(afterUrl)) {
            List group = null;
            int beforSize = mBackForwadList.groupCount();

            if (lastPage != null) {
                group = mBackForwadList.findGroup(lastPage);

                if (group != null && group.size() > 0) {
                    TempLayerPlaceHolder placeHolder = new TempLayerPlaceHolder(getContext(), this, afterUrl);
                    group.add(group.size() - 1, placeHolder);
                }
            }

            if (group == null) {
                List<Object> newGroup = new ArrayList<Object>();
                newGroup.add(new TempLayerPlaceHolder(getContext(), this, afterUrl));
                mBackForwadList.addGroup(beforSize - 1, newGroup);
            }
            mBackForwadList.logGroups(("PageFrame"));
            mCurIndex++;
            mPageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onProgressChanged(WebPage webView, int progress) {
        mQBProxy.setPageProgress(webView, progress);

        WebPage curView = getCurrentWebView();
        if (curView instanceof TempLayerWebPage) {
            ((TempLayerWebPage) curView).onProgressChanged(progress);
        }
    }

    /**
     * The client receives the current page's extra info in place of the metadata when that page
     * provides it.
     */
    @Override
    public void onAllMetaDataFinished(WebPage page, HashMap<String, String> metaData) {
        if (mPageFrameClient != null) {
            HashMap<String, String> newMetaData = metaData;
            WebPage curView = getCurrentWebView();
            if (curView instanceof ExtraInfoProvider) {
                newMetaData = ((ExtraInfoProvider) curView).getExtraInfo();
            }
            mPageFrameClient.onPageNavigate(this, page, newMetaData);
        }
    }

    @Override
    public void onPrefetchPageBackOrForwardChanged(WebViewProxy webViewProxy, boolean prefetchPageAdded) {
        if (mPageFrameClient != null) mPageFrameClient.onPrefetchPageBackOrForwardChanged(this);
        mQBProxy.onPrefetchPageBackOrForwardChanged(webViewProxy, prefetchPageAdded);
    }

    @Override
    public void onTransitionToCommitted(WebPage webView) {
        mQBProxy.onTransitionToCommitted(webView);
    }

    /**
     * A web page handles the new-window message itself. Otherwise a new web page is created for
     * it, added and shown. Always reports the message as handled.
     */
    @Override
    public boolean handleOpenNewWindow(Message resultMsg) {
        WebPage curPage = getCurrentWebView();
        if (curPage instanceof TempLayerWebPage)
            ((TempLayerWebPage) curPage).handleOpenNewWindow(resultMsg);
        else {
            TempLayerWebPage nextPage = new TempLayerWebPage(getContext(), this);
            nextPage.handleOpenNewWindow(resultMsg);
            addPage(nextPage);
            showNextPage(true);

        }
        return true;
    }


    public void setWebViewOnTop(boolean isTop) {
    }

    @Override
    public boolean isActive() {
        return mIsActive;
    }

    /**
     * When the flags are false, the frame's own checks supply them: canInternalBack for back and
     * canGoForward for forward.
     */
    @Override
    public void onBackForwardAnimationStarted(WebPage prePage, WebPage curPage, String lastTitle,
                                              boolean isGotoForward, boolean canBack, boolean canForward) {
        LogUtils.d("PageFrame", "onBackForwardAnimationStarted");
        setRenderMode(prePage, curPage, true);

        mQBProxy.onBackForwardAnimationStarted(prePage, curPage, lastTitle, isGotoForward,
                canBack ? canBack : canInternalBack(false), canForward ? canForward : canGoForward());
    }

    /**
     * After a drag, placeholder snapshots within two slots on each side of mCurIndex are cleared.
     * Example: with mCurIndex 1 and 6 slots, slots 0..3 are cleared.
     */
    @Override
    public void onBackForwardAnimationFinished(WebPage prePage, WebPage curPage) {
        LogUtils.d("PageFrame", "onBackForwardAnimationFinished");
        mTransformer.setMaskRegion(null, false);
        setRenderMode(prePage, curPage, false);
        if (mRemoveMaskRunalbe != null) {
            mRemoveMaskRunalbe.run();
            mRemoveMaskRunalbe = null;
        }

        mQBProxy.onBackForwardAnimationFinished(prePage, curPage);
        if (mIsDragBackForwardAnimation) {
            int front = Math.max(0, mCurIndex - 2);
            int end = Math.min(mCurIndex + 2, mBackForwadList.count() - 1);

            for (int i = front; i <= end; i++) {
                Object object = mBackForwadList.get(i);
                if (object instanceof TempLayerPlaceHolder) {
                    ((TempLayerPlaceHolder) object).clearSnapshot();
                }
            }
        }
        mIsDragBackForwardAnimation = false;
    }

    /**
     * Render-only mode goes once to each distinct web page among the two.
     */
    private void setRenderMode(WebPage prePage, WebPage curPage, boolean renderOnly) {
        if (curPage == prePage && curPage instanceof TempLayerWebPage) {
            ((TempLayerWebPage) curPage).setRenderMode(renderOnly);
        } else if (curPage != prePage) {
            if (curPage instanceof TempLayerWebPage) {
                ((TempLayerWebPage) curPage).setRenderMode(renderOnly);
            }
            if (prePage instanceof TempLayerWebPage) {
                ((TempLayerWebPage) prePage).setRenderMode(renderOnly);
            }
        }
    }

    /**
     * Unlike the other bulk updates, placeholders pass the skin change on to their real page. The
     * current page then refreshes, and the host follows.
     */
    @Override
    public void notifySkinChanged() {
        List<Object> list = new ArrayList<Object>(mBackForwadList.flatten());
        for (Object object : list) {
            if (object instanceof WebPage) {
                ((WebPage) object).onSkinChanged();
            } else if (object instanceof TempLayerPlaceHolder) {
                if (((TempLayerPlaceHolder) object).hasRealPage()) {
                    ((TempLayerPlaceHolder) object).getRealPage().onSkinChanged();
                }
            }
        }

        WebPage webview = getCurrentWebView();
        if (webview != null) {
            webview.refreshSkin();
        }

        mQBProxy.refreshSkin();
    }

    public String getBackUrl() {
        return mQBProxy.getBackUrl(mHomeOption);
    }

    /**
     * force applies only to the first web page in list order; every later web page gets false.
     */
    @Override
    public void onFontSizeChanged(boolean force, int arg1, int arg2) {
        List<Object> list = new ArrayList<Object>(mBackForwadList.flatten());
        for (Object object : list) {
            if (object instanceof TempLayerWebPage) {
                ((TempLayerWebPage) object).onFontSizeChanged(force, arg1, arg2);
                force = false;
            }
        }
    }

    @Override
    public void onSlidingTitleOffScreen(int arg1, int arg2) {

    }

    @Override
    public void setPageState(byte state) {
        mPageState = state;
    }

    /**
     * True when the page has its own history or a previous slot exists.
     */
    @Override
    public boolean canInternalBack(boolean needAnimation) {
        WebPage webView = getCurrentWebView();
        return (webView != null && webView.canGoBack()) || mCurIndex > 0;
    }

    @Override
    public boolean canGoForward() {
        WebPage webView = getCurrentWebView();
        return (webView != null && webView.canGoForward()) || mCurIndex < mBackForwadList.count() - 1;
    }

    public boolean canPrefetchForward() {
        boolean result = false;
        WebPage webPage = getCurrentWebView();
        if (webPage instanceof TempLayerWebPage) {
            result = ((TempLayerWebPage) webPage).canPrefetchForward();
        }
        return result;
    }

    /**
     * Only native pages can consume the key; other pages give false.
     */
    private boolean onBackPressed() {
        boolean consumed = true;
        if (!isAnimating() && !mIsAddNewPage) {
            final WebPage page = getCurrentWebView();
            consumed = page instanceof NativePage ?
                    ((NativePage) page).onBackPressed() : false;
        }

        return consumed;
    }

    /**
     * The host decides whether back is possible, not the list.
     */
    @Override
    public boolean canGoBack(boolean needAnimation) {
        return mQBProxy.canGoBack(needAnimation);
    }

    public void onOverScrollY(int deltaY, int totalY) {

    }

    @Override
    public boolean isNativePageShowing() {
        return getCurrentWebView() instanceof NativePage;
    }

    /**
     * Swaps a loading page for the prepared native page in the same slot. Index 0 and pages not in
     * the list are ignored. When the loading page is the last slot, the native page is
     * pre-activated and activated before the swap.
     */
    @Override
    public void onNativePagePrepared(WebPage nativePage, WebPage loadingPage) {
        int index = mBackForwadList.indexOf(loadingPage);
        mBackForwadList.logGroups("PageFrame_onNativePagePrepared");
        LogUtils.d("PageFrame", "onNativePagePrepared -- natvePage : " + nativePage + "  loadingPage:" + loadingPage + "  index:" + index);

        if (index > 0) {
            // 加载页是最后一个页面时，直接激活原生页
            if (mBackForwadList.count() == index + 1) {
                callPreActive(nativePage);
                activeWebView(null, nativePage);
            }
            mBackForwadList.replace(loadingPage, nativePage);
            mBackForwadList.logGroups("PageFrame_onNativePagePrepared1");
            WebPage curPage = getCurrentWebView();
            if (curPage instanceof NativePage) {
                updateChildGroupIndex(curPage);
            }

            mPageAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Unchecked cast of mHomepage; null when no home page was created.
     */
    @Override
    public <T extends WebPage> T getHomePageInWindow() {
        T homePage = null;
        try {
            homePage = (T) mHomepage;
        } catch (Exception e) {
            MttToaster.show("no such homepage", 0);
            e.printStackTrace();
        }
        return homePage;
    }

    @Override
    public boolean isHomePageInitInWindow() {
        return mHomepage != null;
    }

    @Override
    public TempLayerHost getBussinessProxy() {
        return mQBProxy;
    }

    @Override
    public int coreMode() {
        return 1;
    }

    @Override
    public void pauseActiveDomObject() {
        WebPage currentPage = getCurrentWebView();
        if (currentPage instanceof TempLayerWebPage) {
            ((TempLayerWebPage) currentPage).pauseActiveDomObject();
        }
    }

    @Override
    public void resumeActiveDomObject() {
        WebPage currentPage = getCurrentWebView();
        if (currentPage instanceof TempLayerWebPage) {
            ((TempLayerWebPage) currentPage).resumeActiveDomObject();
        }
    }

    /**
     * Three possible results: true for native pages; false for non-web pages, and for web pages
     * whose view is not opaque or not visible; null for an opaque, visible web page.
     */
    public Boolean needFindClipOutRect() {
        Boolean result = null;

        WebPage currentPage = getCurrentWebView();
        if (currentPage instanceof TempLayerWebPage) {
            TempLayerWebPage webView = (TempLayerWebPage) currentPage;

            if (!webView.getRealView().isOpaque() || webView.getRealView().getVisibility() != View.VISIBLE) {
                result = Boolean.valueOf(false);
            }
        } else if (currentPage instanceof NativePage) {
            result = Boolean.valueOf(true);
        } else {
            result = Boolean.valueOf(false);
        }

        return result;
    }

    @Override
    public boolean capturePageToFile(Bitmap.Config preferredConfig, String fullpath, boolean full,
                                     int width, int height) {
        WebPage currentPage = getCurrentWebView();
        boolean reuslt = currentPage instanceof TempLayerWebPage ?
                ((TempLayerWebPage) currentPage).capturePageToFile(preferredConfig, fullpath, full,
                        width, height) : false;
        return reuslt;
    }

    @Override
    public void onMobilePublishingSettingChanged() {
        List<Object> list = new ArrayList<Object>(mBackForwadList.flatten());
        for (Object object : list) {
            if (object instanceof TempLayerWebPage) {
                ((TempLayerWebPage) object).onMobilePublishingSettingChanged();
            }
        }
    }

    @Override
    public void enterSelectionMode() {
        WebPage page = getCurrentWebView();
        if (page instanceof TempLayerWebPage) {
            ((TempLayerWebPage) page).enterSelectionMode();
        }
    }

    public int getWebPageScrollY() {
        return 0;
    }

    public void webPageScrollBy(int dx, int dy) {

    }

    @Override
    public void loadUrl(String url, byte type) {
        doOpenUrl(new WindowRequest(url).setFromWhere(type), url);
    }

    @Override
    public boolean removeHistoryItemByUrl(String url) {
        WebPage currentPage = getCurrentWebView();
        return currentPage instanceof TempLayerWebPage ? ((TempLayerWebPage) currentPage).removeHistoryItemByUrl(url) : false;
    }

    @Override
    public ViewGroup getView() {
        return this;
    }

    public String getIdentityId() {
        return mIdentityId;
    }

    /**
     * The transformer gets the canvas before the children draw and paints its layers over them
     * afterwards.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        mTransformer.setCanvas(canvas);
        super.dispatchDraw(canvas);
        mTransformer.drawLayers(canvas);
    }

    /**
     * When edge drag is allowed, the child scroll check is skipped and true is returned.
     */
    @Override
    protected boolean checkChildCanScroll(int dx, int dy, int deltaRaw) {
        if (!enableEdgeDragging()) {
            return super.checkChildCanScroll(dx, dy, deltaRaw);
        }

        return true;
    }

    @Override
    public String getUrl() {
        WebPage page = getCurrentWebView();
        return page != null ? page.getUrl() : null;
    }

    @Override
    public Context getHost() {
        return mHost;
    }

    @Override
    public void setHost(Context context) {
        mHost = context;
    }

    /**
     * Null when the current native page overrides snapshots. Otherwise the whole frame is the
     * snapshot source, including when the slot holds a placeholder.
     */
    public View getSnapshotView() {
        if (mCurIndex >= 0 && mCurIndex < mBackForwadList.count()) {
            Object object = mBackForwadList.get(mCurIndex);
            if (object instanceof NativePage) {
                if (((NativePage) object).overrideSnapshot()) {
                    return null;
                }
            }
        }

        return this;
    }

    /**
     * Native pages set the system bar appearance through the current activity's colour manager,
     * using either a function scene or a named scene with the page's colour and drawable. Nothing
     * happens when there is no activity or manager.
     */
    private void enterNativePageScene(WebPage page, boolean temporary) {
        NativePage nativePage = null;
        if (page instanceof NativePage) {
            nativePage = (NativePage) page;
        }

        if (nativePage != null) {
            QbActivityBase activity = ActivityHandler.getInstance().getCurrentActivity();
            if (activity != null) {
                LogUtils.d("PageFrame", "enterNativePageScene(" + nativePage + ", " + temporary + ") +++++++");
                SystemBarColorManager colorManager = activity.getSystemBarColorManager();
                if (colorManager != null) {
                    if (nativePage.useFunctionScene()) {
                        colorManager.enterFunctionScene(0);
                    } else {
                        colorManager.enterScene(nativePage.getSceneName(),
                                nativePage.getContainerSceneName(),
                                false, nativePage.getSceneColor(), nativePage.getSceneDrawable(), nativePage.shouldTintStatusbar());
                    }
                }
            }
        }
    }

    /**
     * Mirrors enterNativePageScene, leaving either the function scene or the page's named scene.
     */
    private void leaveNativePageScene(WebPage page) {
        NativePage nativePage = null;
        if (page instanceof NativePage) {
            nativePage = (NativePage) page;
        }

        if (nativePage != null) {
            QbActivityBase activity = ActivityHandler.getInstance().getCurrentActivity();
            if (activity != null) {
                LogUtils.d("PageFrame", "leaveNativePageScene(" + nativePage + ") -------");
                SystemBarColorManager colorManager = activity.getSystemBarColorManager();
                if (colorManager != null) {
                    if (nativePage.useFunctionScene()) {
                        colorManager.leaveFunctionScene();
                    } else {
                        colorManager.leaveScene(nativePage.getSceneName(), nativePage.getContainerSceneName());
                    }
                }
            }
        }
    }

    @Override
    public void bringToFront() {
        super.bringToFront();
    }

    /**
     * Scroll state 2 counts as animating; mIsAddNewPage is only logged here.
     */
    boolean isAnimating() {
        LogUtils.d("PageFrame", "isAnimating ------ " + mIsAddNewPage);
        return mScrollState == 2;
    }

    /**
     * Runs 200 ms after a page finishes loading. It removes the page if it is still blank, resyncs
     * the pager to mCurIndex and clears the field.
     */
    private class BlankPageCheck implements Runnable {
        public WebPage page;

        BlankPageCheck(WebPage page) {
            this.page = page;
        }

        @Override
        public void run() {
            // 如果page仍然是白屏, 删除白屏page
            removeBlankPage(page);
            setCurrentItem(mCurIndex);
            mBlankPageCheck = null;
        }
    }

}
