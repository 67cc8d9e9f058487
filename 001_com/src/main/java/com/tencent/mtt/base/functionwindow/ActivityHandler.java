package com.tencent.mtt.base.functionwindow;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.tencent.common.manifest.AppManifest;
import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.ActivityBase;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.WindowExtension;
import com.tencent.mtt.base.lifecycle.controller.ActivityController;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.AppBroadcastReceiver;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.browser.setting.skin.SkinChangeEvent;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.settings.BaseSettings;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import com.tencent.xiafan.R;

/**
 * Process-wide registry of the app's activities, stored as records in registration order; it
 * derives the app's foreground, background or finish state from them and fans lifecycle events out
 * to listeners.
 */
public class ActivityHandler implements com.tencent.mtt.browser.engine.AppBroadcastObserver, com.tencent.mtt.browser.setting.skin.SkinChangeListener {
    public static Class<?> cachedClass = null;

    private static ActivityHandler sInstance = null;
    private static Object sLock = new Object();
    private Vector<ActivityRecord> records = new Vector<ActivityRecord>();
    private ActivityRecord currentRecord;

    private boolean pendingFinish = false;
    public static interface ActivityStateListener {
        public void onActivityState(QbActivityBase activity, ActivityEvent event);
    }

    public static enum ActivityEvent {
        onCreate, onResume, onStart, onPause, onStop, onDestroy, onRestart, onHasFoucs, onLossFoucs
    }

    public enum AppState {
        background, foreground, finish
    }

    public static interface AppStateListener {
        public void onApplicationState(AppState state);
    }

    private ArrayList<ActivityStateListener> activityStateListeners = new ArrayList<ActivityStateListener>();
    private ArrayList<AppStateListener> appStateListeners = new ArrayList<AppStateListener>();

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public Context appContext = ContextHolder.getAppContext();

    private ActivityHandler() {
        SkinManager.getInstance().addSkinChangeListener(this);
    }

    /**
     * Double-checked lazy init on sLock; sInstance is not volatile, so the first read is
     * unsynchronized. The constructor subscribes to skin changes, so the first call here also does
     * that subscription.
     */
    public static ActivityHandler getInstance() {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new ActivityHandler();

                }
            }
        }
        return sInstance;
    }
    public void register(QbActivityBase activity) {
        registerWithTag(activity, null, false);
    }

    /**
     * Registering an activity twice reuses its record rather than adding a duplicate, but it
     * resets the tag and transparency and marks the record foreground. A null activity is ignored.
     */
    public void registerWithTag(QbActivityBase activity, String tag, boolean transparent) {
        if (activity != null) {
            ActivityRecord recrod = findRecord(activity);
            if (recrod == null) {
                recrod = new ActivityRecord(activity);
                records.add(recrod);
            }

            recrod.setTransparent(transparent);
            recrod.setState(AppState.foreground);
            recrod.setTag(tag);

            // The activity registered last becomes current even if another activity is resumed.
            currentRecord = recrod;


        }

    }

    /**
     * Order matters: the extension and the controller see the activity before the record is
     * dropped, and destroy tasks run last, after currentRecord has been moved. An unknown activity
     * only logs an error.
     */
    public void unregister(QbActivityBase activity) {
        ActivityRecord toBeRemoved = findRecord(activity);

        if (toBeRemoved != null) {
            WindowExtension ext = AppManifest.getInstance().queryExtension(WindowExtension.class, null);
            if (ext != null) {
                ext.onActivityUnregistered(activity);
            }

            ActivityController controller = getRecordController(activity);
            if (controller != null)
                controller.release();

            records.remove(toBeRemoved);

            // The fallback is the most recently registered record left, not the last one resumed.
            if (currentRecord == toBeRemoved) {
                if (records.size() > 0) {
                    currentRecord = records.get(records.size() - 1);
                } else {
                    currentRecord = null;
                }
            }

            toBeRemoved.runDestroyTasks();


        } else {
            Log.e("ActivityHandler", "Did you register before?");
        }

    }

    public synchronized void addActivityStateListener(ActivityStateListener listener) {
        activityStateListeners.add(listener);
    }

    public synchronized void removeActivityStateListener(ActivityStateListener listener) {
        activityStateListeners.remove(listener);
    }

    public synchronized void addAppStateListener(AppStateListener listener) {
        appStateListeners.add(listener);
    }

    public synchronized void removeAppStateListener(AppStateListener listener) {
        appStateListeners.remove(listener);
    }

    /**
     * Listeners are iterated over a copy, so a listener may add or remove listeners during
     * dispatch without a ConcurrentModificationException.
     */
    private synchronized void dispatchActivityState(QbActivityBase activity, ActivityEvent event) {
        for (ActivityStateListener listener : new ArrayList<ActivityStateListener>(activityStateListeners)) {
            listener.onActivityState(activity, event);
        }

        LogUtils.d("ActivityHandler", "Activity state:" + event);
    }

    /**
     * Repeated calls with the same state do nothing. The broadcast observer is attached only while
     * the app is in the foreground, so home-key and lock broadcasts are handled only then.
     */
    private synchronized void setAppState(AppState state) {
        if (appState != state) {
            appState = state;

            if (AppState.foreground == appState)
                AppBroadcastReceiver.getInstance().addBroadcastObserver(this);
            else
                AppBroadcastReceiver.getInstance().removeBroadcastObserver(this);

            for (AppStateListener listener : new ArrayList<AppStateListener>(appStateListeners)) {

                listener.onApplicationState(state);
            }

            LogUtils.d("ActivityHandler", "application state:" + state);
        }
    }

    public AppState getAppState() {
        return appState;
    }

    public void onActivityPaused(QbActivityBase activity) {
        // Any Throwable from listeners during pause is swallowed, so pause never propagates a
        // failure back into the activity.
        try {
            if (findRecord(activity) == null) {
                Log.e("ActivityHandler", "Did you register before?");
                return;
            }

            LogUtils.d("ActivityHandler", activity + " onPause");

            dispatchActivityState(activity, ActivityEvent.onPause);
        } catch (Throwable throwable) {
        }
    }

    public void onActivityResumed(QbActivityBase activity) {
        ActivityRecord newRecord = findRecord(activity);
        if (newRecord == null) {
            Log.e("ActivityHandler", "Did you register before?");
            return;
        }

        LogUtils.d("ActivityHandler", activity + " onResume");

        currentRecord = newRecord;
        currentRecord.setState(AppState.foreground);


        dispatchActivityState(activity, ActivityEvent.onResume);
    }

    public void moveAppToBackground() {
        setAppState(AppState.background);
    }

    /**
     * The focus-lost path runs here while the activity still holds window focus; it clears
     * pendingFinish and reports the app as foreground to the extension.
     */
    public void onActivityFocused(QbActivityBase activity) {
        if (activity != null) {
            setAppState(AppState.foreground);

            if (activity.hasWindowFocus()) {
                onActivityFocusLost(activity);
            }

        }

    }

    public void onActivityFocusChanged(QbActivityBase activity, boolean hasFocus) {
        WindowExtension ext = AppManifest.getInstance().queryExtension(WindowExtension.class, null);
        if (ext != null) {
            ext.onActivityFocusChanged(activity, hasFocus);
        }

        dispatchActivityState(activity, hasFocus ? ActivityEvent.onHasFoucs : ActivityEvent.onLossFoucs);
    }

    public void onActivityFocusLost(QbActivityBase activity) {
        if (pendingFinish) {
            pendingFinish = false;
        }

        WindowExtension ext = AppManifest.getInstance().queryExtension(WindowExtension.class, null);
        if (ext != null) {
            ext.onAppForeground(activity);
        }

    }

    /**
     * getTaskId runs on the timeout pool and waits at most 200 ms, so this call cannot hang for
     * long. It returns -1 on a timeout or any other failure.
     */
    public int getTaskId(final android.app.Activity activity) {
        Future<Integer> future = BrowserExecutorSupplier.getInstance().postForTimeoutTasks(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return activity.getTaskId();
            }
        });
        try {
            return future.get(200, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            android.util.Log.d("TaskIdQuery", "Future timeout");
            e.printStackTrace();
        } catch (Exception t) {
            android.util.Log.d("TaskIdQuery", "Future Exception");
            t.printStackTrace();
        }

        return -1;

    }

    /**
     * Waits up to 1500 ms for the running-task list. It returns null on timeout or error, so
     * callers must null-check the result.
     */
    public List<ActivityManager.RunningTaskInfo> getRunningTasks(final android.app.ActivityManager activityManager, final int taskCount) {

        Future<List<ActivityManager.RunningTaskInfo>> future =
                BrowserExecutorSupplier.getInstance().postForTimeoutTasks(new Callable<List<ActivityManager.RunningTaskInfo>>() {
                    @Override
                    public List<ActivityManager.RunningTaskInfo> call() throws Exception {
                        return activityManager.getRunningTasks(taskCount);
                    }
                });
        try {
            return future.get(1500, TimeUnit.MILLISECONDS);

        } catch (TimeoutException e) {
            e.printStackTrace();
        } catch (Exception t) {
            t.printStackTrace();
        }

        return null;
    }

    public void onActivityStarted(QbActivityBase activity) {
        ActivityRecord newRecord = findRecord(activity);
        if (newRecord == null) {
            LogUtils.d("ActivityHandler", "Did you register before?");
            return;
        }

        LogUtils.d("ActivityHandler", activity + " onStart");

        currentRecord = newRecord;

        dispatchActivityState(activity, ActivityEvent.onStart);

    }

    public void onActivityRestarted(QbActivityBase activity) {
        ActivityRecord newRecord = findRecord(activity);
        if (newRecord == null) {
            Log.e("ActivityHandler", "Did you register before?");
            return;
        }

        currentRecord = newRecord;

        dispatchActivityState(activity, ActivityEvent.onRestart);
    }

    public void onActivityConfigurationChanged(QbActivityBase activity, Configuration config) {
        WindowExtension ext = AppManifest.getInstance().queryExtension(WindowExtension.class, null);
        if (ext != null) {
            ext.onActivityConfigurationUpdated(activity, config);
        }
    }

    public void onHomeKeyPressed() {
        BrowserWindowManager.getInstance().setAllPageSuspended(true);
        Logs.d("UserAction1", "[response] home", true);
    }

    public void onScreenLocked() {
        BrowserWindowManager.getInstance().setAllPageSuspended(false);
    }

    /**
     * A stopped foreground record goes to background. Only when it is the current record is
     * pendingFinish set and the extension told the app is backgrounded.
     */
    public void onActivityStopped(QbActivityBase activity) {
        ActivityRecord toStop = findRecord(activity);
        if (toStop == null) {
            Log.e("ActivityHandler", "Did you register before?");
            return;
        }

        LogUtils.d("ActivityHandler", activity + " onStop");

        dispatchActivityState(activity, ActivityEvent.onStop);

        if (toStop.isForeground()) {
            toStop.setState(AppState.background);
            if (currentRecord == toStop) {
                pendingFinish = true;

                WindowExtension ext = AppManifest.getInstance().queryExtension(WindowExtension.class, null);
                if (ext != null) {
                    ext.onAppBackground();
                }
            }
        }
        // A finishing main activity always reports background, even when it is not the current
        // record.
        if (activity.isMainActivity() && activity.isFinishing()) {
            WindowExtension ext = AppManifest.getInstance().queryExtension(WindowExtension.class, null);
            if (ext != null) {
                ext.onAppBackground();
            }
        }

        // This dereferences currentRecord without a null check, so a record must be current at
        // this point. The app goes to background only when the current record is no longer
        // foreground.
        if (!currentRecord.isForeground()) {
            setAppState(AppState.background);
        }
    }

    public void finishApp() {
        setAppState(AppState.finish);
    }

    public void onActivityDestroyed(QbActivityBase activity) {
        LogUtils.d("ActivityHandler", activity + " onDestory");

        dispatchActivityState(activity, ActivityEvent.onDestroy);
    }

    /**
     * Matching is by substring of the top activity's class name. It checks only the topmost task,
     * and any failure yields false.
     */
    private boolean isTopActivityNamed(String name) {
        android.app.ActivityManager am = (android.app.ActivityManager) this.appContext.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            List<ActivityManager.RunningTaskInfo> taskInfoList = getRunningTasks(am, 1);
            if (taskInfoList != null && taskInfoList.size() > 0) {
                ActivityManager.RunningTaskInfo taskInfo = taskInfoList.get(0);
                if (taskInfo != null) {
                    ComponentName componentInfo = taskInfo.topActivity;
                    if (componentInfo != null && componentInfo.getClassName().contains(name)) {
                        return true;
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // 当前记录的Activity所在任务位于最前时返回true
    public boolean isTaskOnTop() {
        // The outer wait is 2000 ms and wraps the inner 1500 ms running-task query, so the inner
        // timeout fires first.
        Future<Boolean> future = BrowserExecutorSupplier.getInstance().postForTimeoutTasks(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                android.app.ActivityManager am = (android.app.ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
                try {
                    List<ActivityManager.RunningTaskInfo> taskInfoList = getRunningTasks(am, 1);
                    if (taskInfoList != null && taskInfoList.size() > 0) {
                        ActivityManager.RunningTaskInfo topTaskInfo = taskInfoList.get(0);
                        Activity activity = getRecordActivity();
                        if (topTaskInfo != null && activity != null && activity.getTaskId() == topTaskInfo.id) {
                            return true;
                        }
                    }
                    // 防止出现NoSuchFieldError: id in android.app.ActivityManager$RunningTaskInfo 异常
                } catch (NoSuchFieldError e) {
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        try {
            return future.get(2000, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            e.printStackTrace();
        } catch (Exception t) {
            t.printStackTrace();
        }
        return false;
    }

    /** Finishes activity unless it is already finishing. */
    public static void finishActivity(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public int getTaskIdOf(QbActivityBase activity) {
        return getTaskId(activity);
    }

    /** Whether a function window registered under tag (e.g. "function/file") is open. */
    public boolean hasFunctionWindow(String tag) {
        return findActivityByTag(tag) != null;
    }

    public boolean isQBOnTop() {
        return isTaskOnTop();
    }

    /** The screen went off while the browser was not on top: handled as a screen lock. */
    public static void handleScreenOffStart() {
        getInstance().onScreenLocked();
    }

    /** The first registered main activity, or null. */
    public QbActivityBase getMainActivity() {
        for (ActivityRecord record : records) {
            QbActivityBase activity = record.getActivity();
            if (activity != null && activity.isMainActivity()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Uses currentActivity set by setCurrentActivity, not currentRecord; the two can differ.
     */
    public boolean isCurrentActivityOnTop() {
        if (currentActivity == null) {
            return false;
        }
        return isTopActivityNamed(currentActivity.getClass().getName());
    }

    /**
     * Only the first main activity found decides the result; later records are never checked.
     */
    public boolean hasForegroundMainActivity() {
        for (ActivityRecord record : records) {
            QbActivityBase activity = record.getActivity();
            if (activity != null && activity.isMainActivity()) {
                return record.state == AppState.foreground;
            }
        }
        return false;
    }

    public void onLowMemory(Activity activity) {
        LogUtils.d("lowmem", "Activity.onLowMemory()");
    }

    public void onActivityCreated(Activity activity, Bundle paramBundle) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle paramBundle) {
    }

    public ActivityController getRecordController(Activity activity) {

        ActivityController controller = null;

        for (ActivityRecord record : records) {
            if (record.getActivity() == activity) {
                controller = record.getController();
                break;
            }
        }
        return controller;
    }

    public static boolean isAlwaysFinishActivities() {
        // Reads the developer option that destroys activities as soon as they leave the screen; 0,
        // the default, means off.
        return Settings.System.getInt(ContextHolder.getAppContext().getContentResolver(), Settings.System.ALWAYS_FINISH_ACTIVITIES, 0) != 0;
    }

    /**
     * The current record is marked background only if startActivity did not throw. The phone
     * layout always uses the hold transition and ignores anim. With no current record, the app
     * context is used and no transition is applied.
     */
    public void startActivityWithAnim(int anim, Intent intent) {
        if (currentRecord != null) {
            Activity currentActivity = currentRecord.getActivity();

            try {
                currentActivity.startActivity(intent);
                currentRecord.setState(AppState.background);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (BaseSettings.getInstance().isPhoneLayout()) {
                currentActivity.overridePendingTransition(R.anim.hold, R.anim.hold);
            } else {
                currentActivity.overridePendingTransition(anim, R.anim.hold);
            }

        } else {
            try {
                ContextHolder.getAppContext().startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Start an activity, using the enter transition when useTransition is set.
     */
    public void startActivityWithTransition(boolean useTransition, Intent intent) {
        if (useTransition) {
            startActivityWithAnim(R.anim.enter, intent);
        } else {
            startActivityWithAnim(R.anim.hold, intent);
        }
    }

    /**
     * Returns false only when starting throws; without a current record, the intent goes through
     * the app context with no result delivery.
     */
    public boolean startActivityForResult2(Intent intent, int requestCode) {
        try {

            if (currentRecord != null) {
                currentRecord.setState(AppState.background);
                doStartActivityForResult(currentRecord.getActivity(), intent, requestCode, true);
            } else {
                ContextHolder.getAppContext().startActivity(intent);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public void startActivityForResultEx(Intent intent, int requestCode, boolean anim) {
        try {
            if (currentRecord != null) {
                currentRecord.setState(AppState.background);
                doStartActivityForResult(currentRecord.getActivity(), intent, requestCode, anim);
            } else {
                ContextHolder.getAppContext().startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doStartActivityForResult(Activity activity, Intent intent, int requestCode, boolean anim) {
        try {
            // When the activity has a current fragment, the request goes through the fragment, so
            // the result returns to that fragment.
            if (activity instanceof ActivityBase && ((QbActivityBase) activity).getCurFragment() != null) {
                ((QbActivityBase) activity).getCurFragment().startActivityForResult(intent, requestCode);
            } else {
                if (activity != null) {
                    activity.startActivityForResult(intent, requestCode);
                }
            }
            if (anim && activity != null) {
                activity.overridePendingTransition(R.anim.enter, R.anim.hold);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ActivityRecord findRecord(Activity activity) {
        if (activity != null) {
            for (ActivityRecord record : records) {
                if (record.getActivity() == activity) {
                    return record;
                }
            }
        }
        return null;
    }

    public String getRecordTag(Activity activity) {
        final ActivityRecord record = findRecord(activity);
        return record == null ? null : record.tag;
    }

    public int getRecordCount() {
        return records.size();
    }

    /**
     * Negative indices are not guarded and would throw from the Vector.
     */
    public Activity getActivityAt(int index) {
        Activity ret = null;
        if (index < getRecordCount() && records.get(index) != null) {
            ret = records.get(index).getActivity();
        }
        return ret;
    }

    public ActivityRecord getCurrentRecord() {
        return currentRecord;
    }

    @Deprecated
    public QbActivityBase getRecordActivity() {
        return currentRecord != null ? currentRecord.getActivity() : null;
    }

    private QbActivityBase currentActivity;

    public QbActivityBase getCurrentActivity() {
        return currentActivity;
    }

    public boolean isCurrentRecordTagged(String tag) {
        return currentRecord != null && StringUtils.isStringEqual(currentRecord.getTag(), tag) && currentRecord.isForeground();
    }

    /**
     * Returns the first record registered with an equal tag, or null.
     */
    public Activity findActivityByTag(String tag) {
        for (ActivityRecord record : records) {
            if (StringUtils.isStringEqual(record.tag, tag)) {
                return record.getActivity();
            }
        }
        return null;
    }

    public void addDestroyTask(QbActivityBase activity, Runnable task) {
        ActivityRecord record = findRecord(activity);
        if (record != null) {
            record.addDestroyTask(task);
        }
    }

    private HashSet<ActivityResultListener> resultListeners = new HashSet<ActivityResultListener>();

    public interface ActivityResultListener {
        public void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public void addActivityResultListener(ActivityResultListener listener) {
        resultListeners.add(listener);
    }

    public void removeActivityResultListener(ActivityResultListener listener) {
        resultListeners.remove(listener);
    }

    /**
     * Iterates a snapshot array so listeners may unregister themselves during the callback.
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if (!resultListeners.isEmpty()) {
            ActivityResultListener[] toN = resultListeners.toArray(new ActivityResultListener[resultListeners.size()]);
            for (ActivityResultListener listener : toN) {
                listener.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    public static void moveCurrentActivityToBack() {
        Activity currentActivity = getInstance().getCurrentActivity();
        if (currentActivity != null) {
            try {
                currentActivity.moveTaskToBack(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void moveActivityToBack(Activity activity) {
        if (activity != null) {
            try {
                activity.moveTaskToBack(true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setCurrentActivity(QbActivityBase currentActivity) {
        this.currentActivity = currentActivity;
    }

    public static class ActivityRecord {
        private QbActivityBase activity;
        public AppState state = AppState.background;
        private ActivityController controller = null;
        private boolean transparent = false;
        ArrayList<Runnable> destroyTasks = null;
        String tag;

        public ActivityRecord(QbActivityBase activity) {
            this.activity = activity;
            this.controller = new ActivityController();
        }

        public boolean isForeground() {
            LogUtils.d("ActivityHandler", activity + " <= " + state);
            return state == AppState.foreground;
        }

        public QbActivityBase getActivity() {
            return activity;
        }

        public void setState(AppState state) {
            this.state = state;
            LogUtils.d("ActivityHandler", activity + " => " + state);
        }

        ActivityController getController() {
            return controller;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        void setTransparent(boolean transparent) {
            this.transparent = transparent;
        }

        void addDestroyTask(Runnable task) {
            if (task != null) {
                if (destroyTasks == null)
                    destroyTasks = new ArrayList<Runnable>();

                if (!destroyTasks.contains(task)) {
                    destroyTasks.add(task);
                }
            }
        }

        /**
         * The list is detached before running, so tasks added while it runs go to a fresh list and
         * each task runs at most once.
         */
        public void runDestroyTasks() {
            ArrayList<Runnable> tasks = destroyTasks;
            destroyTasks = null;
            if (tasks != null) {
                for (Runnable run : tasks) {
                    run.run();
                }
            }
        }
    }

    private AppState appState = AppState.background;

    @Override
    public void onSkinChanged(final SkinChangeEvent event) {
        LogUtils.d("ActivityHandler", "refreshActivitySkin +++++++");

        EventEmiter.getDefault().emit(new EventMessage("browser.activity.refresh.skin"));

        LogUtils.d("ActivityHandler", "refreshActivitySkin -------");

        // If a browser window fragment is showing, the window skin is refreshed at once; otherwise
        // the refresh waits 1000 ms on the main thread.
        if (ActivityHandler.getInstance().getCurrentActivity() != null &&
                ActivityHandler.getInstance().getCurrentActivity().getCurFragment() != null &&
                StringUtils.isStringEqual(ActivityHandler.getInstance().getCurrentActivity().getCurFragment().getWindowName(),
                        "browserwindow")) {
            refreshWindowSkin();
        } else {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshWindowSkin();
                }
            }, 1000);
        }
    }

    private void refreshWindowSkin() {
        BrowserWindowManager wm = BrowserWindowManager.getInstance(ContextHolder.getAppContext());
        if (wm != null)
            wm.refreshSkin();
    }

    @Override
    public void onBroadcastReceiver(Intent intent) {

        String action = intent.getAction();
        LogUtils.d("ActivityHandler", "onReceive: action: " + action);
        // This calls getAction() without a null check, so the intent must have an action. The
        // "reason" extra separates home-key, recent-apps, lock and assist cases.
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra("reason");
            LogUtils.d("ActivityHandler", "reason: " + reason);
            if ("homekey".equals(reason)) {
                // 短按Home键
                LogUtils.d("ActivityHandler", "homekey");
                BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                    @Override
                    public void run() {
                        onHomeKeyPressed();
                    }
                });
            } else if ("recentapps".equals(reason)) {
                // 长按Home键 或者 activity切换键
                LogUtils.d("ActivityHandler", "long press home key or activity switch");
            } else if ("lock".equals(reason)) {
                // 锁屏
                BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                    @Override
                    public void run() {
                        onScreenLocked();
                    }
                });
                LogUtils.d("ActivityHandler", "lock");
            } else if ("assist".equals(reason)) {
                LogUtils.d("ActivityHandler", "assist");
            }
        }
    }

    public boolean isInMultiWindowMode() {
        // SDK 23 and lower always return false. The method is looked up by reflection, and any
        // reflection failure also gives false.
        if (DeviceUtils.getSdkVersion() <= 23) {
            return false;
        }

        if(currentActivity == null) {
            return false;
        }

        Object object = null;
        try {
            object = Activity.class.getMethod("isInMultiWindowMode").invoke(currentActivity);
            if (object instanceof Boolean && ((Boolean) object).booleanValue()) {
                return true;
            }
        } catch (NoSuchMethodException|IllegalArgumentException|IllegalAccessException|InvocationTargetException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Compares by identity with the app context or the current activity only.
     */
    public static boolean isAppContext(Context context) {
        return context == ContextHolder.getAppContext() || context == ActivityHandler.getInstance().getCurrentActivity();
    }
}
