/*
 * Keeps, for each host context, an ordered set of page frames shown inside one BrowserWindow view,
 * and routes URL-load requests to the current page, to a new page, or to a page found by app id or
 * package name. Managers live in a static map keyed by context: getInstance() prefers the manager
 * of the recorded activity, and otherwise uses the application context's manager. Frames are
 * tracked three ways: by display order, by window id, and by recency of activation. insertPage,
 * activatePageFrame, closeWindow and removePage update these, and registered listeners are told
 * about adds, removes and activations. Setting changes are posted to a main-looper handler and
 * applied to every frame in handleMessage.
 */
package com.tencent.mtt.browser.window;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.MainThread;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.common.manifest.AppManifest;
import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.BrowserRootView;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.dialog.manager.DialogRegistry;
import com.tencent.mtt.base.dialog.manager.SkinnableDialog;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.nativeframework.ActivityPage;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.utils.QBUrlUtils;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;
import com.tencent.mtt.browser.setting.skin.SkinChangeEvent;
import com.tencent.mtt.webviewextension.WebExtension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import com.tencent.xiafan.R;

/**
 * Implements Handler.Callback so that the messages posted by the post* methods reach handleMessage
 * on the main thread.
 */
public class BrowserWindowManager implements Handler.Callback {
    /**
     * Static and shared by all managers. insertPage raises it to the largest pageFrames.size() it
     * has seen, and nothing here lowers it.
     */
    public static int maxWindowCount = 0;
    public static int WINDOW_ID_BASE = 1001;
    /**
     * Holds one manager per key: the application context for the shared manager, or an
     * ActivityPage that has a manager of its own. Creation and removal of entries happen inside
     * synchronized(BrowserWindowManager.class) blocks.
     */
    private static Map<Context, BrowserWindowManager> instances = new HashMap();
    public BrowserWindowListener listener;
    /**
     * Frames in display order. getCurrentPageIndex, insertPage and getNeighborWindowId all work on
     * indexes into this list.
     */
    private ArrayList<PageFrame> pageFrames;
    /**
     * Window id to frame. closeWindow and getPageFrameById look frames up here, and closeWindow
     * removes the entry before the frame leaves pageFrames.
     */
    private SparseArray<PageFrame> pageFrameById;
    /**
     * Recency order: index 0 is the frame activated most recently. activatePageFrame moves a frame
     * to the front.
     */
    private ArrayList<PageFrame> recentPages;
    /**
     * Set only by activatePageFrame. Until the first activation it is 0, so pageFrameById.get(0)
     * returns null and getCurrentPageIndex returns -1.
     */
    private int currentWindowId;
    private ArrayList<WindowEventListener> windowListeners;
    private Context context;
    private BrowserWindow browserWindow;
    private ActivityHandler.ActivityStateListener functionWindowListener;
    private int lastOrientation;
    private int lastUiMode;
    private BrowserRootView rootContainer = null;
    private boolean toolbarShown = true;

    /**
     * Bound to the main looper with this object as callback, so posted runnables and setting
     * messages always run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), this);

    public BrowserWindowManager(Context host) {
        this.context = host;
        this.pageFrames = new ArrayList();
        this.pageFrameById = new SparseArray();
        this.recentPages = new ArrayList();
        this.windowListeners = new ArrayList();
    }

    /**
     * Does not create a manager for an activity. If the recorded activity has none, it falls back
     * to the application context's manager and creates that one lazily. Returns null only when
     * there is no activity manager and no application context.
     */
    public static BrowserWindowManager getInstance() {
        BrowserWindowManager wm = null;

        QbActivityBase currAc = ActivityHandler.getInstance().getRecordActivity();
        if(currAc != null) {
            wm = instances.get(currAc);
        }

        if(wm == null) {
            Context host = ContextHolder.getAppContext();
            if (host != null) {
                wm = instances.get(host);
                if (wm == null) {
                    // Checks again under the class lock, so two threads that both saw no entry
                    // cannot each create and put a manager.
                    synchronized (BrowserWindowManager.class) {
                        wm = instances.get(host);
                        if (wm == null) {
                            wm = new BrowserWindowManager(host);
                            instances.put(host, wm);
                        }
                    }
                }

            }
            else {
                LogUtils.d("WindowManager", "getAppInstance host == null!!!");
            }
        }

        return wm;
    }

    /**
     * Any context that is not an ActivityPage is replaced by the application context, so ordinary
     * activities share one manager while each ActivityPage gets its own. Returns null when the
     * application context is null.
     */
    public static BrowserWindowManager getInstance(Context context) {
        BrowserWindowManager wm = null;
        if (!(context instanceof ActivityPage)) {
            context = ContextHolder.getAppContext();
        }
        if (context != null) {
            wm = instances.get(context);
            if (wm == null) {
                synchronized (BrowserWindowManager.class) {
                    wm = instances.get(context);
                    if (wm == null) {
                        wm = new BrowserWindowManager(context);
                        instances.put(context, wm);
                    }
                }
            }
        }

        return wm;
    }

    public static boolean hasInstances() {
        synchronized (BrowserWindowManager.class) {
            return instances.size() > 0;
        }
    }

    public void stopAll() {
        // Needs browserWindow to exist already. It is created by ensureAttached, openPageAt or
        // createPageFrame.
        browserWindow.getTempLayer().stopAll();
    }

    @Deprecated
    private void initBrowserWindow() {
        // Only builds the view with this manager's context. ensureAttached is what places it in
        // the root container.
        browserWindow = new BrowserWindow(context);
    }

    /**
     * Builds the root view once with the first context passed in. Later calls ignore c.
     */
    public void ensureRootView(Context c) {
        if (rootContainer == null) {
            rootContainer = new BrowserRootView(c);
        }
    }

    public ViewGroup getRootView() {
        return rootContainer;
    }

    public void addListener(WindowEventListener listener) {
        // The listener goes to the manager of the current activity, which is not necessarily this
        // one. A plain activity resolves to the application-context manager.
        getInstance(ActivityHandler.getInstance().getCurrentActivity()).windowListeners.add(listener);
    }

    public void removeListener(WindowEventListener listener) {
        getInstance(ActivityHandler.getInstance().getCurrentActivity()).windowListeners.remove(listener);
    }

	public int getActiveIndex() {
		if(browserWindow == null)
		{
		}
		return 0;
	}

    /**
     * Safe to call repeatedly: the window is created at most once, and it is added to the root
     * only while the root exists and the window has no parent. The -1, -1 layout params make it
     * fill the root.
     */
    public void ensureAttached() {
        if (browserWindow == null) {
            initBrowserWindow();
        }
        if (rootContainer != null && browserWindow.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
            rootContainer.addView(browserWindow, params);
            requestLayout();
        }
    }

    public void createDefaultPage() {
        openDefaultPage();
    }

    public void openDefaultPage() {
        // Creates a frame of instance type 1 and adds it in the foreground, which activates it.
        PageFrame pageFrame = createPageFrame((byte) 1);
        addPageFrame(pageFrame, false);
    }

    public void openPage(boolean doOpenUrl, byte instanceType, BrowserWindow.Callback2 callback) {
        openPageAt(doOpenUrl, instanceType, callback, 0);
    }

    /**
     * The callback is registered before attaching, so it is in place for the page created next.
     * With doOpenUrl false, the call only registers the callback and attaches the window.
     */
    public void openPageAt(boolean doOpenUrl, byte instanceType, BrowserWindow.Callback2 callback, int openAtIndex) {
        if (browserWindow == null) {
            initBrowserWindow();
        }
        browserWindow.addCallback(callback);
        ensureAttached();

        if (doOpenUrl) {
            PageFrame pageFrame = createPageFrame(instanceType, openAtIndex);
            addPageFrame(pageFrame, false);
        }
    }

    public void destroy() {
        // Iterates over a copy because removePage removes each frame from pageFrames while the
        // loop runs.
        ArrayList<PageFrame> frames = new ArrayList();
        frames.addAll(this.pageFrames);
        for (PageFrame pageFrame : frames) {
            removePage(pageFrame);
        }
        if (browserWindow != null) {
            browserWindow.releaseTempLayer();
        }
        synchronized (BrowserWindowManager.class) {
            // Dropping the map entry makes the next getInstance for this context build a fresh
            // manager.
            instances.remove(context);
        }
        if (functionWindowListener != null) {
            ActivityHandler.getInstance().removeActivityStateListener(functionWindowListener);
            functionWindowListener = null;
        }
    }

    /**
     * Returns false for a null frame or when the window limit is reached, and in that case the
     * limit toast is shown. Both branches activate the frame: openUrlInPage activates it first and
     * then posts an empty load request.
     */
    public boolean addPageFrame(PageFrame pageFrame, boolean backgroud) {
        if (pageFrame != null && checkWindowLimit()) {
            attachPage(pageFrame);
            if (backgroud) {

                openUrlInPage(new WindowRequest(null).setWhere((byte) 4), pageFrame);
            } else {
                activatePageFrame(pageFrame);
            }
            return true;
        }
        return false;
    }

    public void setCurrentIndex(int index) {
        setActiveIndex(index);
    }

    /**
     * Deactivates every frame, then moves the frame of currentWindowId to position index and
     * reactivates it. Example: frames [A, B, C] with C current and index 0 become [C, A, B]. If
     * index is not below the list size, or there is no current frame, every frame stays
     * deactivated.
     */
    public void setActiveIndex(int index) {
        ArrayList<PageFrame> bwl = getPageFrames();
        if (bwl != null) {
            for (PageFrame pageFrame : bwl) {
                pageFrame.deActive();
            }
        }
        if (pageFrames.size() > index) {
            PageFrame pageFrame = pageFrameById.get(currentWindowId);
            if (pageFrame != null) {
                if (index != pageFrames.indexOf(pageFrame)) {
                    pageFrames.remove(pageFrame);
                    pageFrames.add(index, pageFrame);
                    pageFrame.active();
                } else {
                    pageFrame.active();
                }
            }
        }
    }

    /**
     * The limit applies only outside phone layout, and is reached when exactly 12 frames are open.
     */
    public boolean isWindowLimitReached() {
        return (!com.tencent.mtt.settings.BaseSettings.getInstance().isPhoneLayout()) && pageFrames.size() == 12;
    }

    /**
     * Records the limit action and shows a toast when the limit is reached, so callers only need
     * to check the boolean.
     */
    public boolean checkWindowLimit() {
        if (isWindowLimitReached()) {
            StatManager.getInstance().recordAction("AHNG604");
            MttToaster.show(R.string.windowLimitReached, 0);
            return false;
        }
        return true;
    }

    public void attachPage(PageFrame wf) {
        insertPage(wf, true, false);
    }

    /**
     * Without append, the frame goes right after the current page. If there is no current page,
     * the index is -1 and the frame goes to position 0. In recentPages it is put at position 1,
     * leaving the active frame at 0 until activatePageFrame moves the new one. openUr is passed to
     * listeners as their doActivate flag.
     */
    public void insertPage(PageFrame wf, boolean openUr, boolean append) {
        ensureAttached();
        if (isWindowLimitReached()) {
            StatManager.getInstance().recordAction("AHNG604");
            MttToaster.show(R.string.windowLimitReached, 0);
            return;
        }
        if (append) {
            pageFrames.add(wf);
        } else {
            int currPageIndex = getCurrentPageIndex();
            pageFrames.add(currPageIndex + 1, wf);
        }
        wf.setHost(context);
        BrowserFeatureHolder.getInstance().onPageAdded(wf);
        // The id comes from the frame's business proxy, so that id must be set before insertion
        // for lookups and closeWindow to find the frame.
        pageFrameById.put(wf.getBussinessProxy().getWindowId(), wf);
        if (recentPages.isEmpty()) {
            recentPages.add(wf);
        } else {
            recentPages.add(1, wf);
        }

        notifyPageAdded(wf, openUr);
        if (pageFrames.size() > maxWindowCount) {
            maxWindowCount = pageFrames.size();
        }
    }

    public int getCurrentPageIndex() {
        PageFrame pageFrame = pageFrameById.get(currentWindowId);
        // Returns -1 when the current id is unmapped or its frame is no longer in pageFrames.
        return pageFrames.indexOf(pageFrame);
    }

    public int getCurrentWindowId() {
        return this.currentWindowId;
    }

    /**
     * Appends a new frame at the end, then calls closeWindowById with its id. For ids of 1000 and
     * up, that activates the frame.
     */
    public PageFrame createBackgroundPage() {
        PageFrame wf = createPageFrame((byte) 1);
        insertPage(wf, false, true);
        closeWindowById(wf.getBussinessProxy().getWindowId());
        return wf;
    }

    public PageFrame createPageFrame(byte instanceType) {
        return createPageFrame(instanceType, 0);
    }

    /**
     * The application-context manager gives frames the current activity as their context. An
     * ActivityPage manager gives them its own context.
     */
    public PageFrame createPageFrame(byte instanceType, int openAtIndex) {
        if (browserWindow == null) {
            initBrowserWindow();
        }

        Context cntxt = context;
        if (context != ContextHolder.getAppContext()) {
        } else {
            cntxt = ActivityHandler.getInstance().getCurrentActivity();
        }
        return PageFrame.PageFrameFactory.create(cntxt, browserWindow, instanceType, openAtIndex);
    }

    public PageFrame createEmptyPage() {
        return createPageFrame((byte) 0);
    }

    /**
     * Activates the frame with that id. Ids below 1000, and ids that are not mapped, do nothing.
     */
    public void closeWindowById(int wid) {
        if (wid >= 1000) {
            PageFrame pf = pageFrameById.get(wid);
            if (pf != null) {
                activatePageFrame(pf);
            }
        }
    }


    /**
     * Does nothing when there is no window. It touches only pageFrames and the view tree, because
     * closeWindow has already cleared the id map and recentPages.
     */
    private void removePage(PageFrame pf) {
        if (browserWindow == null || pf == null) {
            return;
        }
        BrowserFeatureHolder.getInstance().onPageRemoved(pf);
        // The current page is detached before it leaves the list, while getCurrentPage can still
        // report it.
        if (pf == getCurrentPage()) {
            browserWindow.detachCurrentPage();
        }
        pageFrames.remove(pf);
        pf.onDestory();
        // The view is removed only while it still has a parent, since a background frame may never
        // have been added to the window.
        if (pf.getView().getParent() != null) {
            browserWindow.removeView(pf.getView());
        }

        notifyPageRemoved(pf);
    }

    public ArrayList<PageFrame> getPageFrames() {
        return this.pageFrames;
    }

    public PageFrame getCurrentPage() {
        // Returns null for an empty list even when the window still reports a page.
        if(browserWindow == null || pageFrames.size() == 0) {
            return null;
        }
        return browserWindow.getCurrentPage();
    }

    public void setAllPageSuspended(boolean suspended) {
        for (PageFrame pageFrame : pageFrames) {
            pageFrame.getBussinessProxy().setSuspended(suspended);
        }
    }

    @MainThread
    public static WebPage getActiveWebView() {
        // Uses the same resolution as getInstance(), so the page comes from the recorded
        // activity's manager when one exists.
        BrowserWindowManager currentInstance = BrowserWindowManager.getInstance();
        return currentInstance == null ? null : currentInstance.getCurrentWebView();
    }

    @MainThread
    public WebPage getCurrentWebView() {
        PageFrame frame = getCurrentPage();
        return frame != null ? frame.getCurrentWebView() : null;
    }

    public WebPage getCurrentWebPage() {
        return getCurrentWebView();
    }

    public BrowserWindow getBrowserWindow() {
        return browserWindow;
    }

    /**
     * Returns the window id that received the load, or -1. The showlogo report runs before the
     * lock check, so it fires even when the request is rejected.
     */
    int handleLoadUrl(WindowRequest wr) {
        if (wr.extras != null) {
            String logo = wr.extras.getString("showlogo");
            if (!TextUtils.isEmpty(logo) && TextUtils.equals(logo, "1")) {
                LoadCompleteReporter.report();
            }
        }
        if (browserWindow == null || browserWindow.getTempLayer() == null || browserWindow.getTempLayer().isLocked()) {
            return -1;
        }
        LogUtils.d("WindowManager", "MSG_LOAD_URL : " + wr.url);

        int ret = -1;
        // Open types 1, 16 and 61 load into the current page. 15 and 59 open a new page in the
        // background, and 2 opens one in the foreground. 33 loads into the current page with the
        // type copied into extras. For 12, ret stays -1 whatever openUrlByPid does.
        switch (wr.openType) {
            case 1:
            case 16:
            case 61:
                ret = openUrlInCurrentPage(wr);
                break;
            case 15:
            case 59:
                ret = openUrlInNewPage(wr, true, false);
                break;
            case 2:
                ret = openUrlInNewPage(wr, false, false);
                break;
            case 33:
                if (wr.extras == null) {
                    wr.extras = new Bundle();
                }
                wr.extras.putInt("opentype", 33);
                ret = openUrlInCurrentPage(wr);
                break;
            case 12:
                openUrlByPid(wr);
                break;
            case 60:
                // Scans from the last frame down to the first, so when several frames match, the
                // one with the lowest index sets packageNameWid and homeWid.
                int urls = pageFrames.size() - 1;
                int packageNameWid = -1;
                int homeWid = -1;
                for (int i = urls; i >= 0; i--) {
                    PageFrame pageFrame = pageFrames.get(i);
                    if ((pageFrame.getBussinessProxy().getPackageName() != null) && wr.url != null &&
                            (wr.url.contains(pageFrame.getBussinessProxy().getPackageName()))) {
                        packageNameWid = pageFrame.getBussinessProxy().getWindowId();
                        // Clearing the package name means that a later request cannot match this
                        // frame again.
                        pageFrame.getBussinessProxy().setPackageName(null);
                    }
                    if (pageFrame.isHomePage()) {
                        // Every home page has its history cleared, and the current one also has
                        // its web view reset, whichever frame is chosen afterwards.
                        pageFrame.clearHistory();
                        if (pageFrame == getCurrentPage()) {
                            pageFrame.getBussinessProxy().resetWebView(pageFrame.getCurrentWebView());
                        }
                        homeWid = pageFrame.getBussinessProxy().getWindowId();
                    }
                }
                // Priority goes to a frame matching the package, then to a home page, and then to
                // a new foreground page. The first two activate the frame and then load into it,
                // since it has become the current page.
                if (packageNameWid != -1) {
                    wr.setCallback(null);
                    closeWindowById(packageNameWid);
                    ret = openUrlInCurrentPage(wr);
                } else if (homeWid != -1) {
                    closeWindowById(homeWid);
                    ret = openUrlInCurrentPage(wr);
                } else {
                    ret = openUrlInNewPage(wr, false, true);
                }
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Needs the root container, and returns -1 without it. fromWhere 19 is a restore path: it
     * uses, or creates, the current page and restores state only when extras exist.
     */
    private int openUrlInCurrentPage(WindowRequest wr) {
        if (rootContainer == null) {
            return -1;
        }
        if (wr.fromWhere == 19) {
            PageFrame instance = browserWindow != null?
                    browserWindow.getCurrentPage():null;
            if (instance == null) {
                instance = createEmptyPage();
                addPageFrame(instance, false);
            }
            if (wr.extras != null) {
                instance.restoreState(wr.url, wr.extras);
            }
            LogUtils.d("RECOVERY", "openUrlInCurrWindow:" + wr.url + ",where:" + wr.fromWhere);
            browserWindow.getTempLayer().recordUrlLoad(wr.url, "002000");
            return instance.getBussinessProxy().getWindowId();
        }
        WebExtension ext = AppManifest.getInstance().queryExtension(WebExtension.class, null);
        if (ext != null) {
            ext.onOpenUrlInCurWindow(wr);
        }
        PageFrame currentPage = browserWindow != null?
                browserWindow.getCurrentPage() :null;
        // With no current page, the request is handed to openUrlInNewPage in foreground-only mode.
        if (currentPage == null) {
            return openUrlInNewPage(wr, false, true);
        }
        notifyCloseFuncWindow(wr, false);

        // Page state is synced and saved before the load replaces the current page's content.
        syncPageState();
        persistState();
        currentPage.openUrl(wr);
        String packageName = wr.extras != null ? wr.extras.getString("appid") : null;
        // Sets the app id only when the request carries one and the page has none yet, so a page
        // keeps the first app id it was given.
        if (!(TextUtils.isEmpty(packageName) || !TextUtils.isEmpty(currentPage.getBussinessProxy().getAppId()))) {
            currentPage.getBussinessProxy().setAppId(packageName);
        }
        return currentPage.getBussinessProxy().getWindowId();
    }

    /**
     * Requests reaching an ActivityPage manager are forwarded to the application-context manager,
     * so new pages always open in the shared window. Returns the new window id, 0 on the restore
     * path, or -1.
     */
    private int openUrlInNewPage(WindowRequest wr, boolean background, boolean onlyForeground) {
        if (context != ContextHolder.getAppContext()) {
            return getInstance(ContextHolder.getAppContext()).openUrlInNewPage(wr, background, onlyForeground);
        }
        if (rootContainer == null) {
            return -1;
        }
        if (isWindowLimitReached()) {
            // At the limit, a foreground-only request whose current page is a home page loads into
            // that page instead of failing.
            if (!(onlyForeground && getCurrentPage() != null && getCurrentPage().isHomePage())) {
                StatManager.getInstance().recordAction("AHNG604");
                MttToaster.show(R.string.windowLimitReached, 0);
                return -1;
            } else {
                return openUrlInCurrentPage(wr);
            }
        }
        if (!background) {
            notifyCloseFuncWindow(wr, true);
            persistState();
        }
        syncPageState();
        // The restore path appends an empty page, restores it from the request, and returns 0 in
        // either layout.
        if (wr.fromWhere == 19) {
            PageFrame instance = createEmptyPage();
            insertPage(instance, true, true);
            instance.restoreState(wr.url, wr.extras);
            LogUtils.d("RECOVERY", "MSG_LOAD_URL_NEW_BG url:" + wr.url + ",where:" + wr.fromWhere);
            browserWindow.getTempLayer().recordUrlLoad(wr.url, "002000");
            if (com.tencent.mtt.settings.BaseSettings.getInstance().isPhoneLayout()) {
                return 0;
            }
            return 0;
        }
        byte type = browserWindow.getTempLayer().getRequestType(wr);
        if (com.tencent.mtt.settings.BaseSettings.getInstance().isPhoneLayout()) {
        }
        PageFrame instance = createPageFrame(type);
        instance.getBussinessProxy().setOpenWhere(wr.fromWhere);
        // Special URLs still get a frame and a load, but the frame is not inserted into the list
        // or the id map.
        if (!QBUrlUtils.isSpecialUrl(wr.url)) {
            insertPage(instance, true, browserWindow.getTempLayer().shouldAppend(wr));
        }
        // Runs only when fromWhere is 18 and a current page exists. insertPage does not activate,
        // so the parent is the page that was current before this request.
        if (!(wr.fromWhere != 18 || getCurrentPage() == null)) {
            instance.getBussinessProxy().setParentWindowId(getBrowserWindow().getCurrentPage().getBussinessProxy().getWindowId());
        }

        if (!background) {
            openUrlInPage(wr, instance);
            // If the recorded activity is not the current foreground activity, the cached activity
            // class is started so that the new page becomes visible.
            if (!(ActivityHandler.getInstance().getRecordActivity() ==
                    ActivityHandler.getInstance().getCurrentActivity() && 
                    ActivityHandler.getInstance().getAppState() == ActivityHandler.AppState.foreground)) {
                Intent intent = new Intent(context, ActivityHandler.cachedClass);
                context.startActivity(intent);
            }

        } else {
            byte where = wr.fromWhere;
            boolean showToastWhenOpen = true;
            WebExtension ext2 = AppManifest.getInstance().queryExtension(WebExtension.class, null);
            if (ext2 != null) {
                showToastWhenOpen = ext2.needShowToastWhenOpenWindow(where);
            }
            if (showToastWhenOpen) {
                MttToaster.show(R.string.openedInBackground, 0);
            }
            // A background frame is added to the window but kept invisible (4 is View.INVISIBLE),
            // and its load is posted instead of activating it.
            browserWindow.addPage(instance);
            ((View) instance).setVisibility(4);
            postOpenUrl(wr, instance);
        }
        String packageName = wr.extras != null ? wr.extras.getString("appid") : null;
        if (!(TextUtils.isEmpty(packageName) || !TextUtils.isEmpty(instance.getBussinessProxy().getAppId()))) {
            instance.getBussinessProxy().setAppId(packageName);
        }
        return instance.getBussinessProxy().getWindowId();
    }

    /**
     * Without a KEY_PID, this is a plain new foreground-only page. With one, the id is stored as
     * appid so openUrlInNewPage tags the new page with it.
     */
    private void openUrlByPid(WindowRequest wr) {
        String pid = "";
        if (wr.extras != null) {
            pid = wr.extras.getString("KEY_PID");
        }
        if (TextUtils.isEmpty(pid)) {
            openUrlInNewPage(wr, false, true);
            return;
        }


        PageFrame frame = findPageByAppId(pid);
        if (wr.extras == null) {
            wr.extras = new Bundle();
        }
        wr.extras.putString("appid", pid);
        if (frame == null) {
            openUrlInNewPage(wr, false, true);
        } else {
            closeWindow(frame.getBussinessProxy().getWindowId());
            openUrlInNewPage(wr, false, true);
        }
    }

    public PageFrame findPageFrame(String pid) {
        return findPageByAppId(pid);
    }

    public boolean hasNewPage() {
        return !pageFrames.isEmpty();
    }

    public BrowserWindow getCurrentWindow() {
        return getBrowserWindow();
    }

    /** Brings the page frame with window id wid to the front. */
    public void switchWindow(int wid) {
        // When more than one manager exists, getPageFrameById searches all of them, but activation
        // goes through this manager's browserWindow.
        PageFrame frame = getPageFrameById(wid);
        if (frame != null) {
            activatePageFrame(frame);
        }
    }

    public void openFunctionWindow(int wid) {
        switchWindow(wid);
    }

    public PageFrame findPageByAppId(String id) {
        // Returns the first match in display order. TextUtils.equals treats two nulls as equal, so
        // a null id matches the first page whose app id is null.
        for (PageFrame pageFrameTemp : getPageFrames()) {
            // A page without an app id never matches.
            if (TextUtils.equals(pageFrameTemp.getBussinessProxy().getAppId(), id)) {
                return pageFrameTemp;
            }
        }
        return null;
    }

    /**
     * Posting delays the load until the current message finishes, so activation or visibility
     * changes made by the caller are applied first.
     */
    private void postOpenUrl(final WindowRequest wr, final PageFrame wf) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                wf.openUrl(wr);
            }
        });
    }

    private void openUrlInPage(WindowRequest wr, final PageFrame wf) {
        activatePageFrame(wf);
        postOpenUrl(wr, wf);
    }

    @Deprecated
    public int getWindowSize() {
        return pageFrameById.size();
    }

    /**
     * Uses the parent window id when one was set. Otherwise it picks the previous frame, or the
     * next one when the frame is first. Example: in [A, B, C], closing A gives B and closing C
     * gives B. It returns -1 for a single frame or one not in the list.
     */
    private int getNeighborWindowId(PageFrame frame) {
        int wid = frame.getBussinessProxy().getParentWindowId();
        if (wid == -1) {
            int index = pageFrames.indexOf(frame);
            if (index == -1) {
                return -1;
            }
            if (pageFrames.size() == 1) {
                return -1;
            }
            if (index > 0) {
                index--;
            } else {
                index++;
            }
            wid = pageFrames.get(index).getBussinessProxy().getWindowId();
        }
        return wid;
    }

    /**
     * Returns the number of frames left. The id map and recentPages are cleared first. The
     * neighbor is computed while the frame is still in the list, and is only needed when the frame
     * was current.
     */
    public int closeWindow(int wid) {
        if (wid >= 1000) {
            PageFrame pf = pageFrameById.get(wid);
            if (pf != null) {
                pageFrameById.remove(wid);
                recentPages.remove(pf);
                pf.getCurrentWebView();
                browserWindow.onPageHidden(pf);

                int neighborWindowId = -1;
                if (pf == getCurrentPage()) {
                    neighborWindowId = getNeighborWindowId(pf);
                }
                removePage(pf);
                browserWindow.getTempLayer().onPageClosed(pf);

                // The neighbor is activated through closeWindowById. If its id is no longer
                // mapped, nothing is activated.
                if (neighborWindowId != -1) {
                    closeWindowById(neighborWindowId);
                }
            }
        }
        // The temp layer hears onWindowClosed even for ids below 1000 or ids that were not found.
        // browserWindow must already exist.
        browserWindow.getTempLayer().onWindowClosed(wid);
        return pageFrames != null ? pageFrames.size() : 0;
    }

    public void persistState() {
        // Needs browserWindow. persistState and syncPageState are called only after a window
        // exists in the load paths.
        browserWindow.getTempLayer().saveState();
    }

    public void notifyCloseFuncWindow(WindowRequest wr, boolean isNewWindow) {
        // The event fires only when the request targets no activity or the cached activity class.
        // Its Boolean payload says whether a new window is opening.
        if (wr.targetActivity == null || wr.targetActivity == ActivityHandler.cachedClass) {
            EventEmiter.getDefault().emit(new EventMessage("browser.activity.close.funcwindow", Boolean.valueOf(isNewWindow)));
        }
    }

    public void syncPageState() {
        browserWindow.getTempLayer().syncState();
    }

    public void setNightMode(boolean night) {
        if (night) {
            applySkinSetting(R.id.themeNight);
        } else {
            applySkinSetting(R.id.themeDay);
        }
    }

    public void applySkinSetting(int id) {
        // Any id other than themeDay resets the skin to its non-day form.
        com.tencent.mtt.browser.setting.manager.SkinManager.getInstance().resetSkin(id == R.id.themeDay);
    }

    public void applyTheme(int id) {
        // The theme is set on the application context, and registered features are notified even
        // when that context is null.
        Context context = ContextHolder.getAppContext();
        if (context != null) {
            context.setTheme(id);
        }
        BrowserFeatureHolder.getInstance().onThemeChanged(id);
    }

    public void onConfigurationChanged(int newOrientation, int newUiMode, Activity activity) {
        // Resizes only when the orientation or UI mode changed and a window exists, but it always
        // records the new values. The first call compares against 0.
        if ((this.lastOrientation != newOrientation || this.lastUiMode != newUiMode) && browserWindow != null) {
            browserWindow.updateSize(newOrientation, newUiMode, activity);
        }
        this.lastOrientation = newOrientation;
        this.lastUiMode = newUiMode;
    }

    public PageFrame getPageFrameById(int id) {
        // With exactly one registered manager, only this one's map is searched. Otherwise every
        // manager is searched under the class lock, in HashMap order, and the first hit is
        // returned.
        if (instances.size() != 1) {
            synchronized (BrowserWindowManager.class) {
                for (Map.Entry<Context, BrowserWindowManager> instanceEntry : instances.entrySet()) {
                    PageFrame frame = instanceEntry.getValue().pageFrameById.get(id);
                    if (frame != null) {
                        return frame;
                    }
                }
                return null;
            }
        }
        return pageFrameById.get(id);
    }

    public void onStartWindow() {
        if (browserWindow != null) {
            browserWindow.resumeAllPages();
        }
    }

    public void onStopWindow() {
        if (browserWindow != null) {
            browserWindow.pauseAllPages();
        }
    }

    /**
     * With allPage set, every frame is refreshed. Otherwise only the current page is, if there is
     * one.
     */
    public void refreshPages(boolean lowQuality, boolean allPage) {
        if (allPage) {
            ArrayList<PageFrame> pagelist = getPageFrames();
            for (PageFrame pageFrame : pagelist) {
                pageFrame.refresh(lowQuality);
            }
            return;
        }
        PageFrame wf = getCurrentPage();
        if (wf != null) {
            wf.refresh(lowQuality);
        }
    }

    public void refreshSkinViews() {
        // Only the dialogs of the recorded activity are updated. Showing dialogs also switch skin
        // and redraw.
        Set<SkinnableDialog> list = DialogRegistry.getInstance().getDialogs(ActivityHandler.getInstance().getRecordActivity());
        if (list != null) {
            for (SkinnableDialog dialog : list) {
                dialog.onSkinChanged();
                if (dialog.isShowing()) {
                    dialog.onSwitchSkin();
                    // A failing redraw is printed and skipped, so the remaining dialogs are still
                    // updated.
                    try {
                        dialog.getWindow().getDecorView().invalidate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The view switches first and currentWindowId is set next, so getCurrentPageIndex already
     * reports the new frame when the temp layer is told. Without a window nothing changes, not
     * even currentWindowId.
     */
    void activatePageFrame(PageFrame pageFrame) {
        if (browserWindow != null) {
            browserWindow.switch2PageFrame(pageFrame);
            currentWindowId = pageFrame.getBussinessProxy().getWindowId();
            browserWindow.getTempLayer().onPageSwitched(pageFrame, getCurrentPageIndex());

            recentPages.remove(pageFrame);
            recentPages.add(0, pageFrame);
            notifyPageActivated(pageFrame);
        }
    }

    public void pauseAllAudio() {
        for (PageFrame frame : pageFrames) {
            frame.onPauseAudio();
        }
    }

    public void playAllAudio() {
        for (PageFrame frame : pageFrames) {
            frame.onPlayAudio();
        }
    }

    private void notifyPageAdded(PageFrame pageFrame, boolean doActivate) {
        // Each notifier iterates over a copy, so a listener can add or remove listeners during its
        // callback without a ConcurrentModificationException.
        for (WindowEventListener listener : new ArrayList<>(windowListeners)) {
            listener.onPageAdded(pageFrame, doActivate);
        }
    }

    private void notifyPageRemoved(PageFrame pageFrame) {
        for (WindowEventListener listener : new ArrayList<>(windowListeners)) {
            listener.onPageRemoved(pageFrame);
        }
    }

    private void notifyPageActivated(PageFrame pageFrame) {
        for (WindowEventListener listener : new ArrayList<>(windowListeners)) {
            listener.onPageActivated(pageFrame);
        }
    }

    /** Whether the bottom toolbar is shown; pages pad their content by its height while it is. */
    public boolean isToolbarShown() {
        return toolbarShown;
    }

    /**
     * Toolbar changes call requestLayout so the temp layer lays out again with or without the
     * toolbar.
     */
    public void showToolbar() {
        toolbarShown = true;
        requestLayout();
    }

    public void hideToolbar() {
        toolbarShown = false;
        requestLayout();
    }

    public void requestLayout() {
        if (browserWindow != null) {
            browserWindow.getTempLayer().refreshLayout();
        }
    }

    public void onWindowShown() {
        if (browserWindow != null) {
            browserWindow.getTempLayer().onShow();
        }
    }

    public void onWindowPaused() {
        if (browserWindow != null) {
            browserWindow.getTempLayer().onPause();
        }
    }

    public void onWindowStopped() {
        if (browserWindow != null) {
            browserWindow.getTempLayer().onStop();
        }
    }

    public void onWindowDestroyed() {
        if (browserWindow != null) {
            browserWindow.getTempLayer().release();
        }
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        // Reports the event as unhandled while there is no window.
        return browserWindow == null ? false : browserWindow.getTempLayer().dispatchTouchEvent(event);
    }

    public void setViewport(int width, int height) {
        if (browserWindow != null) {
            browserWindow.getTempLayer().setSize(width, height);
        }
    }

    public void addFlashView(View flash, ViewGroup.LayoutParams params) {
        if (flash == null || rootContainer == null) {
            LogUtils.d("media", "AppEngine::addFlashView()");
        }
        // Exceptions from addView are printed and swallowed, so a failed add leaves the layout
        // untouched.
        try {
            rootContainer.addView(flash, params);
            requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addViewToContainer(View view, ViewGroup.LayoutParams params) {
        if (view == null || rootContainer == null) {
            return;
        }
        // A view that already has a parent is detached first, because ViewGroup.addView throws for
        // a view that has a parent.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        rootContainer.addView(view, params);
        requestLayout();
    }

    public void updateViewInContainer(View view, ViewGroup.LayoutParams params) {
        if (view != null && rootContainer != null) {
            // Only a direct child of the root is updated, but a relayout is requested in either
            // case.
            if (view.getParent() == rootContainer) {
                rootContainer.updateViewLayout(view, params);
            }
            requestLayout();
        }
    }

    public void removeViewFromContainer(View view) {
        if (view != null && rootContainer != null) {
            rootContainer.removeView(view);
            requestLayout();
        }
    }

    public void refreshSkin() {
        if (browserWindow != null) {
            LogUtils.d("WindowManager", "skin begin refresh PageFrames");
            // Frames are notified first, then the temp layer is rebuilt. postInvalidate schedules
            // the window's redraw on the UI thread.
            for (PageFrame frame : pageFrames) {
                frame.notifySkinChanged();
            }
            LogUtils.d("WindowManager", "skin end refresh iwebview");

            browserWindow.resetTempLayer();
            LogUtils.d("WindowManager", "skin end refresh browserwindow");
            browserWindow.postInvalidate();
        }
    }

    public void onSkinChanged(SkinChangeEvent event) {
        // Skin type 1 selects the day theme, and any other type selects night. Each frame then
        // gets the skin data, followed by the dialogs.
        if (event.getSkinType() == 1) {
            applyTheme(R.id.themeDay);
        } else {
            applyTheme(R.id.themeNight);
        }
        ArrayList<PageFrame> pagelist = getPageFrames();
        for (PageFrame pageFrame : pagelist) {
            pageFrame.doSkinChange(event.getSkinData());
        }
        refreshSkinViews();
    }

    public void onImageConfigChanged() {
        // Frames that are null are skipped.
        if (pageFrames != null) {
            for (PageFrame frame : pageFrames) {
                if (frame != null) {
                    frame.onImageLoadConfigChanged();
                }
            }
        }
    }

    /**
     * The argument is ignored. handleMessage reads the current setting when the message runs. The
     * same holds for each post* method below.
     */
    public void postMobilePublishingChanged(boolean pcMode) {
        handler.sendEmptyMessage(1);
    }

    public void postX5ProxyChanged(boolean enabled) {
        handler.sendEmptyMessage(2);
    }

    public void postAdBlockChanged(boolean enabled) {
        handler.sendEmptyMessage(3);
    }

    public void postImageQualityChanged(int quality) {
        handler.sendEmptyMessage(4);
    }

    public void postReservedMessage() {
        // What 7 has no case in handleMessage, so this message is handled as unrecognized and
        // returns false.
        handler.obtainMessage(7).sendToTarget();
    }

    public void postSavePasswordChanged() {
        handler.sendEmptyMessage(5);
    }

    public void postUserAgentChanged() {
        handler.sendEmptyMessage(6);
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = true;
        switch (msg.what) {
            case 1:
                if (getCurrentPage() != null) {
                    getCurrentPage().onMobilePublishingSettingChanged();
                    break;
                }
                break;
            case 2:
                boolean enabled = UserSettingManager.getInstance().getBoolean("mKey4EnableX5Proxy", true);
                for (PageFrame pageFrame : getPageFrames()) {
                    pageFrame.setQProxyEnabled(enabled);
                }
                break;
            case 3:
                boolean adblockEnabled = UserSettingManager.getInstance().isAdBlockEnabled();
                for (PageFrame pageFrame3 : getPageFrames()) {
                    pageFrame3.setAutoRemoveAdsEnabled(adblockEnabled);
                }
                break;
            case 4:
                int quality = UserSettingManager.getInstance().getInt("KeyImageQualityOption", 1);
                for (PageFrame pageFrame2 : getPageFrames()) {
                    pageFrame2.setImageQuality(quality);
                }
                break;
            case 5:
                for (PageFrame pageFrame4 : getPageFrames()) {
                    // Saving passwords is enabled unless the setting equals 3. The default is 4,
                    // so it is enabled when the setting is unset.
                    pageFrame4.setSavePassword(UserSettingManager.getInstance().getInt("setting_key_save_password", 4) != 3);
                }
                break;
            case 6:
                for (PageFrame pageFrame5 : getPageFrames()) {
                    pageFrame5.updateUserAgent();
                }
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    /**
     * The temp layer turns resultMsg into a window id. Activating that window is posted so it runs
     * after this callback returns. The call always reports that it handled the request.
     */
    public boolean onCreateWindow(WebPage view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        LogUtils.d("smtt", "on browser window: onCreateWindow");
        final int windowId = browserWindow.getTempLayer().handleCreateWindow(resultMsg);
        if (windowId != -1) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    closeWindowById(windowId);
                }
            });
        }
        return true;
    }

    public void closeWindowOrOpenNew(int wid) {
        // Acts on the manager chosen by getInstance(), not necessarily this one. When closing
        // leaves no frames, it appends a background page so the window is never empty.
        BrowserWindowManager wm = BrowserWindowManager.getInstance();
        if (wm.closeWindow(wid) < 1) {
            wm.createBackgroundPage();
        }
    }

    public void setListener(BrowserWindowListener listener) {
        this.listener = listener;
    }
}
