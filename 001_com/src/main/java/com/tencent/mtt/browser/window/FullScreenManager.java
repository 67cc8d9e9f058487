/*
 * Tracks, for each Android Window, a bit mask of fullscreen requests and turns it into the
 * window's FLAG_FULLSCREEN state. request and cancel find or create a WindowState through
 * getWindowState, set or clear bits, and then execute. execute updates status bar visibility,
 * passes the mask to WindowExtension for the current window, and notifies FullScreenListeners.
 * While bit 0x80 is set, execute is skipped. Windows whose mask drops to zero leave windowStates.
 * The singleton also keeps a touch band (touchTop, touchBottom), recomputed on size or mode
 * changes, which actionTouch uses while bit 0x100 is set.
 */
package com.tencent.mtt.browser.window;

import android.app.Activity;
import android.os.Build;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.common.manifest.AppManifest;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.WindowExtension;
import com.tencent.mtt.app.state.AppTerminator;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.utils.ListenerList;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.settings.BaseSettings;

import java.util.ArrayList;
import java.util.Iterator;

public class FullScreenManager implements AppTerminator.AppStateRegistry {
    private static FullScreenManager instance;
    /**
     * Notified from execute with the window and its full request mask.
     */
    final ListenerList<FullScreenListener> fullScreenListeners = new ListenerList<>();
    /**
     * Set by updateTouchBounds and cleared on size or mode changes; actionTouch uses it when the
     * touch band is still negative.
     */
    public boolean boundsReady = false;
    /**
     * -1 means not yet computed; actionTouch then falls back.
     */
    public int touchTop = -1;
    public int touchBottom = -1;
    /**
     * Null until the first addStatusBarListener call.
     */
    public ArrayList<StatusBarListener> statusBarListeners;
    /**
     * Cached state of the window that was current when the state was created; checked before the
     * list.
     */
    private WindowState currentWindowState = null;
    /**
     * States registered by request; cancelRequest removes those whose mask reaches zero.
     */
    private ArrayList<WindowState> windowStates = new ArrayList<>();

    public interface FullScreenListener {
        void onChanged(Window window, int i);
    }

    public interface StatusBarListener {
        void onStatusBarVisibilityChanged(boolean z);
    }

    /**
     * Request mask for one window, plus the logic that maps the mask to status bar, window flags
     * and navigation.
     */
    class WindowState {
        private int requestState = 0;
        private Window window;

        WindowState(Window window) {
            this.window = window;
        }

        int getRequestState() {
            return requestState;
        }

        public Window getWindow() {
            return window;
        }

        /**
         * Proceeds when any bit of reqType is new, or when the mask is exactly 8. For example,
         * mask 8 with request(8) runs execute again, while mask 2 with request(2) is ignored.
         */
        void request(int reqType) {
            LogUtils.d("FullScreenManager",
                    "request(" + window + ") reqType:" + describeRequestType(reqType) + " preRequestState:"
                    + describeRequestType(requestState));
            if ((requestState & reqType) == 0 || requestState == 8) {
                requestState |= reqType;
                if ((requestState & 0x80) == 0) {
                    if (isCurrentWindow()) {}
                    execute();
                }
            }
        }

        /**
         * Does nothing unless at least one of the given bits is set.
         */
        void cancel(int reqType) {
            LogUtils.d("FullScreenManager",
                    "cancel(" + window + ") reqType:" + describeRequestType(reqType) + " preRequestState:"
                    + describeRequestType(requestState));
            if ((requestState & reqType) != 0) {
                requestState &= ~reqType;
                if ((requestState & 0x80) == 0) {
                    // the temporary non-fullscreen flag is dropped once no fullscreen request remains
                    if ((requestState & 2) == 0 && (requestState & 0x10) == 0 && (requestState & 0x1000) == 0
                            && (requestState & 0x100) != 0) {
                        requestState &= ~0x100;
                    }
                    if (isCurrentWindow()) {}
                    execute();
                }
            }
        }

        private void execute() {
            LogUtils.d("FullScreenManager", "execute");
            if ((requestState & 0x80) == 0) {
                setStatusBarVisibility(window, shouldShowStatusBar());
                // Window flags go to the extension only for the current window, and only when
                // BrowserWindowManager has instances.
                if (isCurrentWindow() && BrowserWindowManager.hasInstances()) {
                    WindowExtension extension = AppManifest.getInstance().queryExtension(WindowExtension.class, null);
                    if (extension != null) {
                        extension.setWindowFlags(window, requestState);
                    }
                }
                for (FullScreenListener listener : fullScreenListeners.getListeners()) {
                    listener.onChanged(window, requestState);
                }
            }
        }

        /**
         * Compares the window by identity with the current activity's window.
         */
        public boolean isCurrentWindow() {
            Activity currentActivity = ActivityHandler.getInstance().getCurrentActivity();
            return currentActivity != null && currentActivity.getWindow() == window;
        }

        /**
         * Listeners fire only when the flag actually flips, so repeated calls with the same
         * visibility stay silent.
         */
        private void setStatusBarVisibility(Window target, boolean visible) {
            boolean hide = !visible;
            // A null window or null attributes leaves everything unchanged; a set FLAG_FULLSCREEN
            // means the status bar is hidden.
            if (target != null && target.getAttributes() != null) {
                int flags = target.getAttributes().flags;
                boolean hidden = (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
                if (hide != hidden) {
                    LogUtils.d("FullScreenManager", "setStatusBarVisibility:" + visible);
                    if (hide) {
                        target.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    } else {
                        target.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    if (statusBarListeners != null && statusBarListeners.size() > 0) {
                        for (StatusBarListener listener : statusBarListeners) {
                            listener.onStatusBarVisibilityChanged(visible);
                        }
                    }
                }
            }
        }

        /**
         * Bits 1 or 0x2000 hide the bar for any window; a non-current window otherwise shows it.
         * For the current window, 4, 0x1000 or 0x40 hide it first, then 0x100 shows it, then 0x10,
         * 0x400 or 0x4000 hide it. So mask 0x110 shows the bar and 0x104 hides it.
         */
        private boolean shouldShowStatusBar() {
            boolean show = false;
            if ((requestState & 1) == 0 && (requestState & 0x2000) == 0) {
                if (isCurrentWindow()) {
                    if ((requestState & 4) != 0 || (requestState & 0x1000) != 0 || (requestState & 0x40) != 0) {
                        return show;
                    }
                    if ((requestState & 0x100) != 0) {
                        return true;
                    }
                    if ((requestState & 0x10) != 0 || (requestState & 0x400) != 0 || (requestState & 0x4000) != 0) {
                        return show;
                    }
                }
                show = true;
            }
            return show;
        }

        public boolean isAllowed() {
            return isAllowedFor(false);
        }

        /**
         * Defers to WindowExtension.checkAllowed and answers true when no extension is present.
         */
        public boolean isAllowedFor(boolean z) {
            WindowExtension extension = AppManifest.getInstance().queryExtension(WindowExtension.class, null);
            return extension != null ? extension.checkAllowed(z, requestState) : true;
        }

        /**
         * Needs the current window, bit 2 or 0x10 set, and bits 0x100, 1, 0x20, 0x8000, 0x200 and
         * 0x400 all clear. Bit 0x800 blocks only in landscape above 320 px height, or when the
         * fullscreen setting is on.
         */
        public boolean canShowNavigation() {
            return isCurrentWindow() && (requestState & 0x100) == 0 && ((!ScreenUtils.isLandscape()
                    || ScreenUtils.getScreenHeight() <= 320) && !BaseSettings.getInstance().isFullScreen()
                    || (requestState & 0x800) == 0)
                    && (requestState & 1) == 0 && (requestState & 0x20) == 0 && (requestState & 0x8000) == 0
                    && (requestState & 0x200) == 0 && (requestState & 0x400) == 0
                    && ((requestState & 2) != 0 || (requestState & 0x10) != 0);
        }
    }

    private FullScreenManager() {
        AppTerminator.getInstance().register(this);
    }

    // builds a readable description of the request type bit flags for logging
    public String describeRequestType(int i) {
        // Starts with the raw value in brackets and appends one label per recognised bit in
        // ascending order; bits 0x40, 0x2000 and 0x8000 get no label.
        String s = "[" + i + "]";
        if ((i & 1) != 0) {
            s = s + "\u89c6\u9891\u5168\u5c4f";
        }
        if ((i & 2) != 0) {
            s = s + "\u9875\u9762\u5168\u5c4f";
        }
        if ((i & 4) != 0) {
            s = s + "\u9875\u9762\u72b6\u6001\u680f";
        }
        if ((i & 8) != 0) {
            s = s + "\u9875\u9762\u5730\u5740\u680f";
        }
        if ((i & 0x10) != 0) {
            s = s + "\u8bbe\u7f6e\u5168\u5c4f";
        }
        if ((i & 0x20) != 0) {
            s = s + "\u56fe\u7247\u5168\u5c4f";
        }
        if ((i & 0x80) != 0) {
            s = s + "\u95ea\u5c4f\u8bf7\u6c42";
        }
        if ((i & 0x100) != 0) {
            s = s + "\u4e34\u65f6\u975e\u5168\u5c4f";
        }
        if ((i & 0x200) != 0) {
            s = s + "\u5feb\u94fe\u5168\u5c4f";
        }
        if ((i & 0x400) != 0) {
            s = s + "\u5c0f\u8bf4\u5168\u5c4f";
        }
        if ((i & 0x800) != 0) {
            s = s + "\u4e3b\u9875\u8bf7\u6c42";
        }
        if ((i & 0x1000) != 0) {
            s = s + "\u5185\u6838\u5168\u5c4f";
        }
        return (i & 0x4000) != 0 ? s + "\u6587\u4ef6\u9884\u89c8\u5168\u5c4f" : s;
    }

    @Override
    public void onZoneChanged() {
    }

    @Override
    public void onSizeChanged() {
        // Any size change recomputes the touch band at once.
        this.boundsReady = false;
        updateTouchBounds();
    }

    @Override
    public void onModeChanged(boolean z) {
        this.boundsReady = false;
        updateTouchBounds();
    }

    public void addFullScreenListener(FullScreenListener fullScreenListener) {
        this.fullScreenListeners.add(fullScreenListener);
    }

    public void removeFullScreenListener(FullScreenListener fullScreenListener) {
        this.fullScreenListeners.remove(fullScreenListener);
    }

    /**
     * The band runs from the status bar height to the screen height minus the toolbar, e.g. 60 to
     * 1920 - 144 = 1776.
     */
    private void updateTouchBounds() {
        int screenHeight = ScreenUtils.getScreenHeight();
        int o = BaseSettings.getInstance().getStatusBarHeight();
        int toolBarHeight = ToolBarMetrics.getToolBarHeight();
        this.touchTop = o + 0;
        this.touchBottom = screenHeight - toolBarHeight;
        this.boundsReady = true;
    }

    /**
     * Created lazily on the first call.
     */
    public static FullScreenManager getInstance() {
        if (instance == null) {
            instance = new FullScreenManager();
        }
        return instance;
    }

    /**
     * A null window resolves to the record activity's window, or to null if there is none. Lookup
     * tries the cached current state, then the list, then builds a new state that is not added to
     * the list here.
     */
    private WindowState getWindowState(Window window) {
        if (window == null) {
            Activity recordActivity = ActivityHandler.getInstance().getRecordActivity();
            if (recordActivity == null || recordActivity.getWindow() == null) {
                return null;
            }
            window = recordActivity.getWindow();
        }
        if (this.currentWindowState != null && this.currentWindowState.getWindow() == window) {
            return this.currentWindowState;
        }
        Iterator<WindowState> it = this.windowStates.iterator();
        while (it.hasNext()) {
            WindowState windowState = it.next();
            if (windowState.getWindow() == window) {
                return windowState;
            }
        }
        WindowState newState = new WindowState(window);
        if (newState.isCurrentWindow()) {
            this.currentWindowState = newState;
        }
        return newState;
    }

    public void request(Window window, int i) {
        LogUtils.d("FullScreenManager", "request window:" + window + " reqType:" + describeRequestType(i));
        final WindowState windowState = getWindowState(window);
        if (windowState != null) {
            // Request type 16 on the current window also sets the image fullscreen setting and
            // pushes the screen size to the current page.
            if (i == 16 && windowState.isCurrentWindow()) {
                BaseSettings.getInstance().setImageFullScreenFlag(true);
                PageFrame currentPage = BrowserWindowManager.getInstance().getCurrentPage();
                if (currentPage != null) {
                    currentPage.updateFullScreenInfo(true, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight(), BaseSettings.getInstance().getStatusBarHeight());
                }
            }
            // On first registration, a window belonging to the record activity gets a destroy
            // task. The task cancels whatever mask the window holds when it runs, without clearing
            // the settings flag.
            if (!this.windowStates.contains(windowState)) {
                this.windowStates.add(windowState);
                Activity recordActivity = ActivityHandler.getInstance().getRecordActivity();
                if (recordActivity != null && recordActivity.getWindow() == windowState.getWindow()) {
                    ActivityHandler activityHandler = ActivityHandler.getInstance();
                    activityHandler.addDestroyTask(activityHandler.getRecordActivity(), new Runnable() {
                        @Override
                        public void run() {
                            cancelRequest(windowState.getWindow(), windowState.getRequestState(), false);
                        }
                    });
                }
            }
            // The touch band is refreshed before bit 0x100 is set, because actionTouch acts only
            // while that bit is present.
            if (i == 256) {
                updateTouchBounds();
            }
            windowState.request(i);
        }
    }

    public void cancel(Window window, int i) {
        cancelRequest(window, i, true);
    }

    /**
     * requestFullScreen and enterFullScreen are plain aliases of request; cancelRequest,
     * updateFullScreenFlag and exitFullScreen alias cancel.
     */
    public void requestFullScreen(Window window, int i) {
        request(window, i);
    }

    public void enterFullScreen(Window window, int i) {
        request(window, i);
    }

    public void cancelRequest(Window window, int i) {
        cancel(window, i);
    }

    /** Clears request bit i of the window, as the end of a set-default-browser visit does. */
    public void updateFullScreenFlag(Window window, int i) {
        cancel(window, i);
    }

    public void exitFullScreen(Window window, int i) {
        cancel(window, i);
    }

    /**
     * z decides whether the image fullscreen setting is cleared for type 16; the page info update
     * happens either way.
     */
    void cancelRequest(Window window, int i, boolean z) {
        WindowState windowState = getWindowState(window);
        if (windowState != null) {
            if (i == 16 && windowState.isCurrentWindow()) {
                if (z) {
                    BaseSettings.getInstance().setImageFullScreenFlag(false);
                }
                PageFrame currentPage = BrowserWindowManager.getInstance().getCurrentPage();
                if (currentPage != null) {
                    currentPage.updateFullScreenInfo(false, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight(), BaseSettings.getInstance().getStatusBarHeight());
                }
            }
            windowState.cancel(i);
            // Emptied states leave the list, but a cached currentWindowState is kept.
            if (windowState.getRequestState() == 0) {
                this.windowStates.remove(windowState);
            }
        }
    }

    public static boolean shouldDrawStatusBar(Window window) {
        return isStatusBarVisible(window);
    }

    /**
     * Reads the window's FLAG_FULLSCREEN, not the request mask. A device-model match and an
     * always-visible screen override it, and a missing record window counts as visible.
     */
    public static boolean isStatusBarVisible(Window window) {
        if (Build.MODEL.contains("MediaPad 10")) {
            return false;
        }
        if (ScreenUtils.isStatusBarAlwaysVisible()) {
            return true;
        }
        if (window == null) {
            Activity recordActivity = ActivityHandler.getInstance().getRecordActivity();
            if (recordActivity == null || recordActivity.getWindow() == null) {
                return true;
            }
            window = recordActivity.getWindow();
        }
        if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            return false;
        }
        return true;
    }

    public boolean isFullScreenAllowed(Window window) {
        return isAllowed(window);
    }

    /**
     * False for any non-current window, whatever its mask.
     */
    public boolean isAllowed(Window window) {
        WindowState windowState = getWindowState(window);
        if (windowState == null || !windowState.isCurrentWindow() || !windowState.isAllowed()) {
            return false;
        }
        return true;
    }

    public boolean canShowNavigation(Window window) {
        WindowState windowState = getWindowState(window);
        if (windowState == null || !windowState.isCurrentWindow() || !windowState.canShowNavigation()) {
            return false;
        }
        return true;
    }

    /**
     * Returns 0 when no window can be resolved or when the window has no recorded state.
     */
    public int getRequestState(Window window) {
        WindowState windowState = getWindowState(window);
        if (windowState == null) {
            return 0;
        }
        return windowState.getRequestState();
    }

    /**
     * Copies only the fullscreen flag from source onto target. Nothing happens if either is
     * null.
     */
    public void syncFullScreenFlag(Window source, Window target) {
        if (source != null && target != null) {
            boolean sourceFullScreen = (source.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
            boolean targetFullScreen = (target.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
            if (sourceFullScreen) {
                if (!targetFullScreen) {
                    target.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            } else if (targetFullScreen) {
                target.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    public boolean isNotImageFullScreen() {
        return isNotInImageFullScreen();
    }

    /**
     * False when there is no current activity; otherwise true only while bit 32 is clear.
     */
    public boolean isNotInImageFullScreen() {
        Activity currentActivity = ActivityHandler.getInstance().getCurrentActivity();
        if (currentActivity != null && (getRequestState(currentActivity.getWindow()) & 32) == 0) {
            return true;
        }
        return false;
    }

    public boolean isInFullScreenMode() {
        Activity currentActivity = ActivityHandler.getInstance().getCurrentActivity();
        if (currentActivity != null) {
            WindowState windowState = getWindowState(currentActivity.getWindow());
            // True if any condition holds, including a missing state.
            if (windowState == null || BaseSettings.getInstance().isFullScreen() || ScreenUtils.isLandscape() || windowState.isAllowed() || windowState.canShowNavigation()) {
                return true;
            }
        }
        return false;
    }

    public boolean handleTouchEvent(MotionEvent motionEvent) {
        return actionTouch(motionEvent);
    }

    /**
     * Returns true to consume the touch. It needs no extension interception, a record activity,
     * bit 0x80 clear and bit 0x100 set.
     */
    public boolean actionTouch(MotionEvent motionEvent) {
        WindowExtension windowExtension = AppManifest.getInstance().queryExtension(WindowExtension.class, null);
        if (windowExtension != null && windowExtension.isTouchIntercepted()) {
            return false;
        }
        Activity recordActivity = ActivityHandler.getInstance().getRecordActivity();
        if (recordActivity == null) {
            return false;
        }
        int state = getRequestState(recordActivity.getWindow());
        if ((state & 128) != 0) {
            return false;
        }
        if ((state & 256) == 0) {
            return false;
        }
        boolean z = false;
        int top = this.touchTop;
        int bottom = this.touchBottom;
        // An unset band is rebuilt from the browser window height when bounds are ready; otherwise
        // every Y is accepted (0 to Integer.MAX_VALUE).
        if (top < 0 || bottom < 0) {
            if (this.boundsReady) {
                int height;
                BrowserWindow browserWindow = BrowserWindowManager.getInstance().getBrowserWindow();
                if (browserWindow == null || browserWindow.getHeight() <= 0) {
                    height = ScreenUtils.getScreenHeight();
                } else {
                    height = browserWindow.getHeight();
                }
                int o = BaseSettings.getInstance().getStatusBarHeight();
                int toolBarHeight = ToolBarMetrics.getToolBarHeight();
                this.touchTop = o + 0;
                this.touchBottom = height - toolBarHeight;
                top = this.touchTop;
                bottom = this.touchBottom;
            } else {
                bottom = Integer.MAX_VALUE;
                LogUtils.d("FullScreenManager", "actionTouch Y error");
                top = 0;
            }
        }
        float y = motionEvent.getY();
        switch (motionEvent.getAction()) {
            // Down and move inside the band are consumed unless bit 0x800 is set.
            case 0:
            case 2:
                if ((state & 2048) == 0 && y > ((float) top) && y < ((float) bottom)) {
                    z = true;
                }
                break;
            // Up or cancel inside the band clears 0x100 on the record window. The 0x800 test uses
            // the mask read before that cancel.
            case 1:
            case 3:
                if (y > ((float) top) && y < ((float) bottom)) {
                    cancel(null, 256);
                    if ((state & 2048) == 0) {
                        z = true;
                    }
                }
                break;
            default:
                break;
        }
        return z;
    }

    public void addStatusBarListener(StatusBarListener statusBarListener) {
        // The same listener can be added more than once.
        if (this.statusBarListeners == null) {
            this.statusBarListeners = new ArrayList<>();
        }
        this.statusBarListeners.add(statusBarListener);
    }

    public void removeStatusBarListener(StatusBarListener statusBarListener) {
        // Removes one occurrence per call.
        if (this.statusBarListeners != null && this.statusBarListeners.contains(statusBarListener)) {
            this.statusBarListeners.remove(statusBarListener);
        }
    }
}
