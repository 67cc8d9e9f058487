package com.tencent.mtt.base.functionwindow;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tencent.mtt.ActivityBase;
import com.tencent.mtt.AppBootstrapListener;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.browser.window.BaseFragment;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Joins the application and its activities to the boot business, and keeps track of the function
 * windows shown inside the app's activities. The boot business set by setBootBusiness receives the
 * application, splash and main activity callbacks; until it is set they are dropped.
 */
public class AppWindowController {

    /**
     * Window show/hide callbacks; windowType is the window name ("browserwindow", "function/...").
     */
    public interface WindowStateListener {
        void onWindowStart(Activity activity, String windowType, boolean byApplication);

        void onWindowStop(Activity activity, String windowType, boolean byApplication);
    }

    public static final AppWindowController instance = new AppWindowController();

    public static AppBootstrapListener appWindowListener = null;
    public static AppBootstrapListener sSplashDelegate = null;

    private final ArrayList<WindowStateListener> windowStateListeners = new ArrayList<WindowStateListener>();
    private final ArrayList<BaseFragment> windows = new ArrayList<BaseFragment>();
    private final HashSet<String> preparedWindows = new HashSet<String>();

    private AppWindowController() {
    }

    public static AppWindowController getInstance() {
        return instance;
    }

    public static void setBootBusiness(AppBootstrapListener business) {
        appWindowListener = business;
        sSplashDelegate = business;
    }

    // ---------------------------------------------------------------- main activity forwarding

    public void onMainActivityCreatePre(QbActivityBase activity) {
        if (appWindowListener != null) {
            appWindowListener.onMainActivityCreatePre(activity);
        }
    }

    public void onMainActivityCreateAft(QbActivityBase activity) {
        if (appWindowListener != null) {
            appWindowListener.onMainActivityCreateAft(activity);
        }
    }

    public void onMainActivityResume(QbActivityBase activity) {
        if (appWindowListener != null) {
            appWindowListener.onMainActivityResume(activity);
        }
    }

    public void onMainActivityNewIntent(QbActivityBase activity, Intent intent) {
        if (appWindowListener != null) {
            appWindowListener.onMainActivityNewIntent(activity, intent);
        }
    }

    public void onMainActivityPause(QbActivityBase activity) {
        if (appWindowListener != null) {
            appWindowListener.onMainActivityPause(activity);
        }
    }

    public void onMainActivityStop(QbActivityBase activity) {
        if (appWindowListener != null) {
            appWindowListener.onMainActivityStop(activity);
        }
    }

    public void onMainActivityDestroy(QbActivityBase activity) {
        if (appWindowListener != null) {
            appWindowListener.onMainActivityDestroy(activity);
        }
    }

    public boolean onMainActivityDispathcTouchEvent(QbActivityBase activity, MotionEvent ev) {
        return appWindowListener != null && appWindowListener.onMainActivityDispathcTouchEvent(activity, ev);
    }

    public boolean onMainActivityResult(QbActivityBase activity) {
        return appWindowListener != null && appWindowListener.onMainActivityResult(activity);
    }

    public boolean onMainActivitySearchRequested(QbActivityBase activity) {
        return appWindowListener != null && appWindowListener.onMainActivitySearchRequested(activity);
    }

    public void onMainActivityWindowFocusChanged(QbActivityBase activity, boolean hasFocus) {
        if (appWindowListener != null) {
            appWindowListener.onMainActivityWindowFocusChanged(activity, hasFocus);
        }
    }

    public void onMainActivityConfigurationChanged(QbActivityBase activity, Configuration newConfig) {
        if (appWindowListener != null) {
            appWindowListener.onMainActivityConfigurationChanged(activity, newConfig);
        }
    }

    public void onMainActivityRestart(QbActivityBase activity) {
        if (appWindowListener != null) {
            appWindowListener.onMainActivityRestart(activity);
        }
    }

    public boolean onMainActivityKeyDown(QbActivityBase activity, int keyCode, KeyEvent event) {
        return appWindowListener != null && appWindowListener.onMainActivityKeyDown(activity, keyCode, event);
    }

    public boolean onMainActivityKeyUp(QbActivityBase activity, int keyCode, KeyEvent event) {
        return appWindowListener != null && appWindowListener.onMainActivityKeyUp(activity, keyCode, event);
    }

    public boolean onMainActivityBackPressed() {
        return appWindowListener != null && appWindowListener.onMainActivityBackPressed();
    }

    public boolean onMainActivityKeyEvent(QbActivityBase activity, KeyEvent event) {
        return appWindowListener != null && appWindowListener.onMainActivityKeyEvent(activity, event);
    }

    public boolean onMainActivityShouldSystembarColor(QbActivityBase activity) {
        return appWindowListener != null && appWindowListener.onMainActivityShouldSystembarColor(activity);
    }

    public void onMainActivitySetContentView(QbActivityBase activity, int layoutResID) {
        if (appWindowListener != null) {
            appWindowListener.onMainActivitySetContentView(activity, layoutResID);
        }
    }

    // ---------------------------------------------------------------- function windows

    /**
     * Opens the window class named windowID on top of the activity's current window.
     */
    public BaseFragment openWindow(ActivityBase activity, Class<? extends BaseFragment> cls, String windowID, Intent intent) {
        if (activity == null || cls == null) {
            return null;
        }
        BaseFragment window;
        try {
            window = cls.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        window.setWindowName(windowID);
        if (intent != null) {
            window.setIntent(intent);
        }
        activity.addFragment(window, true);
        return window;
    }

    public void onWindowAdded(BaseFragment window) {
        if (window != null && !windows.contains(window)) {
            windows.add(window);
        }
    }

    public void removeWindow(BaseFragment window) {
        windows.remove(window);
    }

    /**
     * A window shows when it is the current window of an activity, or when a function activity
     * was registered under its name.
     */
    public boolean isWindowShowing(String windowID) {
        ActivityHandler handler = ActivityHandler.getInstance();
        for (int i = 0; i < handler.getRecordCount(); i++) {
            Activity activity = handler.getActivityAt(i);
            if (activity == null || activity.isFinishing()) {
                continue;
            }
            if (TextUtils.equals(windowID, handler.getRecordTag(activity))) {
                return true;
            }
            if (activity instanceof ActivityBase) {
                BaseFragment cur = ((ActivityBase) activity).getCurFragment();
                if (cur != null && TextUtils.equals(windowID, cur.getWindowName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Closes the window on top of the activity in front; a function activity showing its only
     * window is finished.
     */
    public void closeWindow() {
        QbActivityBase activity = ActivityHandler.getInstance().getRecordActivity();
        if (activity == null) {
            return;
        }
        BaseFragment top = activity.getCurFragment();
        if (activity.canBack()) {
            activity.back(true);
        } else if (!activity.isMainActivity()) {
            activity.finish();
        }
        removeWindow(top);
    }

    public void closeCurrentWindow() {
        closeWindow();
    }

    /**
     * Finishes the function activities and closes every window of the main activity down to the
     * browser window.
     */
    public void closeAllWindows() {
        ActivityHandler handler = ActivityHandler.getInstance();
        for (int i = handler.getRecordCount() - 1; i >= 0; i--) {
            Activity activity = handler.getActivityAt(i);
            if (activity instanceof QbActivityBase) {
                QbActivityBase base = (QbActivityBase) activity;
                if (base.isMainActivity()) {
                    base.onCloseAllFragment();
                } else {
                    base.finish();
                }
            }
        }
        windows.clear();
    }

    public void reset() {
        closeAllWindows();
    }

    public void prepareWindow(String windowID) {
        preparedWindows.add(windowID);
    }

    public boolean isWindowPrepared(String windowID) {
        return preparedWindows.contains(windowID);
    }

    // ---------------------------------------------------------------- window state

    public void addWindowStateListener(WindowStateListener listener) {
        synchronized (windowStateListeners) {
            if (listener != null && !windowStateListeners.contains(listener)) {
                windowStateListeners.add(listener);
            }
        }
    }

    public void removeWindowStateListener(WindowStateListener listener) {
        synchronized (windowStateListeners) {
            windowStateListeners.remove(listener);
        }
    }

    private WindowStateListener[] copyListeners() {
        synchronized (windowStateListeners) {
            return windowStateListeners.toArray(new WindowStateListener[windowStateListeners.size()]);
        }
    }

    public void onFragmentActive(Activity activity, String windowName, boolean byApplication) {
        for (WindowStateListener l : copyListeners()) {
            l.onWindowStart(activity, windowName, byApplication);
        }
    }

    public void onFragmentDeactive(Activity activity, String windowName, boolean byApplication) {
        for (WindowStateListener l : copyListeners()) {
            l.onWindowStop(activity, windowName, byApplication);
        }
    }
}
