/*
 * Tracks whether the soft keyboard is up for the attached window and drives the quick-action ext
 * bar dialog to match. A global-layout listener hands measuring to a background task, which
 * compares the root view height with the visible display frame. Crossing minKeyboardHeight posts a
 * show or hide runnable to the main thread, and a change in root width or bottom gap posts a
 * layout notification. Show and hide are first passed to the registered status listeners, then the
 * bar is enabled or disabled, with the current input target supplying its size, lock flag and
 * button style and catching its clicks. getInstance reattaches the singleton to the current
 * activity's decor view on every call.
 */
package com.tencent.mtt.browser.inputmethod;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.browser.addressbar.input.InputQuickActionDialog;
import com.tencent.mtt.browser.addressbar.input.LongTextEditDialog;
import com.tencent.mtt.browser.inputmethod.facade.IInputMethodStatusMonitor;
import com.tencent.mtt.browser.inputmethod.facade.IInputMethodTarget;
import com.tencent.mtt.external.setting.facade.IRotateScreenManagerService;
import com.tencent.mtt.external.setting.facade.ScreenChangeListener;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.settings.BaseSettings;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.util.Vector;
import com.tencent.xiafan.R;

public class InputMethodExtBarManager implements ViewTreeObserver.OnGlobalLayoutListener, IInputMethodStatusMonitor, ScreenChangeListener {

    private static InputMethodExtBarManager instance;

    /**
     * The resource threshold replaces the default of 200. Pausing any activity disables the bar,
     * but only if a bar dialog exists at that moment.
     */
    private InputMethodExtBarManager() {
        minKeyboardHeight = ResourceUtils.getDimensionPixelSize(R.dimen.keyboard_height_threshold);
        
        IRotateScreenManagerService obj = QBContext.getInstance().getService(IRotateScreenManagerService.class);
        if (obj != null) {
            obj.addScreenChangeListener(this);
        }
        
        ActivityHandler.getInstance().addActivityStateListener(new ActivityHandler.ActivityStateListener() {
            
            @Override
            public void onActivityState(QbActivityBase activity, ActivityHandler.ActivityEvent event) {
                if (extBar != null) {
                    if (event == ActivityHandler.ActivityEvent.onPause) {
                        setExtBarEnabled(false);
                    }
                }
            }
        });
    }

    public static InputMethodExtBarManager getInstance() {
        if (instance == null) {
            synchronized (InputMethodExtBarManager.class) {
                if (instance == null) {
                    instance = new InputMethodExtBarManager();
                }
            }
        }

        // attachToView does nothing when the decor view is already attached, so calling
        // getInstance repeatedly does not churn listeners.
        Activity attAct = ActivityHandler.getInstance().getRecordActivity();
        if (attAct != null) {
            View root = attAct.getWindow().getDecorView();
            instance.attachToView(root);
        }
        return instance;
    }

    View attachedView = null;
    // height difference between root view and visible frame above which the keyboard counts as shown
    int minKeyboardHeight = 200;
    int lastRootWidth = 0;
    /**
     * Equals the root height minus the visible frame's bottom; getBottomGap reports it only while
     * the keyboard counts as shown.
     */
    int lastBottomGap = 0;

    /**
     * Both start at -1, so the first measurement can never equal a stored height and is always
     * evaluated.
     */
    int lastFrameWidth = -1;
    int lastFrameHeight = -1;
    Rect visibleFrame = new Rect();
    InputQuickActionDialog extBar = null;
    IInputMethodTarget inputTarget = null;
    boolean keyboardShown = false;
    private boolean extBarEnabled = false;
    /**
     * Set from outside; consumed by notifyLayoutChanged and cleared whenever the keyboard hides.
     */
    private boolean extBarPendingDismiss = false;
    /**
     * Guarded by synchronizing on the Vector itself, and listeners are called while that lock is
     * held.
     */
    private Vector<IInputMethodStatusMonitor.InputMethodStatusListener> statusListeners = new Vector<IInputMethodStatusMonitor.InputMethodStatusListener>();
    private Runnable showExtBarRunnable = null;
    public boolean enabled = true;

    public void detachFromView(View view) {
        // This detaches only when view is non-null and is the currently attached view.
        if (view != null && view == attachedView) {
            if (attachedView != null && attachedView.getViewTreeObserver() != null) {
                attachedView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
            attachedView = null;
        }
    }

    @Override
    public void reset() {
        // Unlike setInputTarget(null, ...), this drops the target without disabling or dismissing
        // the bar.
        detachFromView(attachedView);
        inputTarget = null;
    }

    /**
     * Switching to another view moves the layout listener. Any bar belonging to the old window is
     * dismissed and dropped, and its pending show and check callbacks are cancelled.
     * attachRunnable is queued as a destroy task of the recorded activity so its decor view is
     * detached when the activity dies. Returns true only when the attached view actually changed.
     */
    public boolean attachToView(View view) {
        boolean result = false;
        if (view != null && attachedView != view) {
            if (attachedView != null && attachedView.getViewTreeObserver() != null) {
                attachedView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
            attachedView = view;
            if (attachedView != null && attachedView.getViewTreeObserver() != null) {
                attachedView.getViewTreeObserver().addOnGlobalLayoutListener(this);
            }
            
            if (null != extBar) {
                extBar.dismiss();
                
                if (null != showExtBarRunnable) {
                    mainHandler.removeCallbacks(showExtBarRunnable);
                }
                
                mainHandler.removeCallbacks(checkExtBarRunnable);
                
                extBar = null;
            }
            
            QbActivityBase aCtx = ActivityHandler.getInstance().getRecordActivity();
            if (aCtx != null) {
                ActivityHandler.getInstance().addDestroyTask(aCtx, attachRunnable);
            }
            result = true;
        }
        return result;
    }

    @Override
    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    @Override
    public void addStatusListener(IInputMethodStatusMonitor.InputMethodStatusListener listener) {
        LogUtils.d("InputMethodStatusMonitor", "addInputMethodStatusListener: " + listener);
        if (listener != null) {
            synchronized (statusListeners) {
                // Duplicates are found through equals, which lets a fresh StatusListenerAdapter
                // match one already stored.
                if (!statusListeners.contains(listener)) {
                    statusListeners.add(listener);
                }
            }
        }
    }

    @Override
    public void removeStatusListener(IInputMethodStatusMonitor.InputMethodStatusListener listener) {
        LogUtils.d("InputMethodStatusMonitor", "removeInputMethodStatusListener: " + listener);
        if (listener != null) {
            synchronized (statusListeners) {
                if (statusListeners.contains(listener)) {
                    statusListeners.remove(listener);
                }
            }
        }
    }

    public void setExtBarEnabled(boolean enabled) {
        LogUtils.d("InputMethodStatusMonitor", "setExtBarEnabled: " + enabled);
        
        // On a pad not in phone layout the argument is ignored and the bar is always disabled.
        if (ScreenUtils.isPad() && !BaseSettings.getInstance().isPhoneLayout()) {
            enabled = false;
        }
        
        extBarEnabled = enabled;
        
        // The dialog is built only when enabling with an activity recorded; otherwise extBar stays
        // null and later bar calls do nothing.
        if (enabled && extBar == null) {
            QbActivityBase aCtx = ActivityHandler.getInstance().getRecordActivity();
            if (aCtx != null) {
                extBar = new InputQuickActionDialog(aCtx);
                extBar.setClickInterceptor(inputTarget);
            }
        }
        
        // Enabling while the keyboard is hidden only records the flag; onInputMethodShown shows
        // the bar later.
        if (enabled && keyboardShown) {
            ensureExtBarShown();
        } else if (enabled == false) {
            dismissExtBar();
        }
    }

    @Override
    public int getExtBarHeight() {
        return (extBar != null ? extBar.getPanelHeight() : 0);
    }

    private void applyExtBarFlag(boolean readOnly) {
        if (null != extBar) {
            extBar.setConfirmEnabled(readOnly);
        }
    }

    public void setExtBarPendingDismiss(boolean enable) {
        extBarPendingDismiss = enable;
    }

    public void setExtBarSize(int barSize) {
        if (extBar != null) {
            int origin = extBar.getSelectedIndex();
            extBar.updateButtons(barSize);
            // The layout is refreshed only when the requested size differs from the selected index
            // and the bar is visible.
            if (origin != barSize && extBar.isShowing()) {
                extBar.refreshLayout();
            }
        }
    }

    public InputQuickActionDialog getExtBar() {
        return extBar;
    }

    @Override
    public void setInputTarget(IInputMethodTarget target, boolean readOnly) {
        LogUtils.d("InputMethodStatusMonitor", "setInputMethodTarget: " + target);
        
        // Setting the same target again returns early, so a changed read-only flag is ignored;
        // onScreenChange reapplies a target through applyInputTarget directly instead.
        if (inputTarget == target) {
            LogUtils.d("InputMethodStatusMonitor", "tagetEquel: " + target);
            return;
        }
        
        applyInputTarget(target, readOnly);
    }

    @Override
    public IInputMethodTarget getInputTarget() {
        return inputTarget;
    }

    private void applyInputTarget(IInputMethodTarget target, boolean readOnly) {
        if (target == null) {
            // A null target with read-only set leaves the bar as it is, which EditTextInputTarget
            // uses when its view asks to keep the bar.
            if (!readOnly) {
                setExtBarEnabled(false);
            }
        } else {
            // Enabling comes first because it may create the dialog that the size, lock flag and
            // style calls then configure.
            setExtBarEnabled(target.isEditable());
            setExtBarSize(target.getTargetType());
            applyExtBarFlag(target.isInputLocked());
            if (target.getTargetType() == 2) {
                setExtBarStyle(target.isTextSelectable(), target.supportsCompletion());
            }
        }

        if (extBar != null) {
            // The interceptor is replaced even with null, so bar clicks stop reaching the previous
            // target.
            extBar.setClickInterceptor(target);
        }

        inputTarget = target;
    }

    @Override
    public void refreshExtBarLayout() {
        if (extBar != null) {
            if (inputTarget != null) {
                extBar.setButtonsEnabled(inputTarget.isTextSelectable(),
                        inputTarget.supportsCompletion());
            }
        }
    }

    private void setExtBarStyle(boolean textSelectable, boolean supportsCompletion) {
        if (extBar != null) {
            extBar.setButtonsEnabled(textSelectable, supportsCompletion);
        }
    }

    @Override
    public void onGlobalLayout() {
        BrowserExecutorSupplier.getInstance();
        // Measuring runs on a background executor. Its fields are written there and read on the
        // main thread, and only show, hide and layout notifications are posted back.
        BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
            
            @Override
            public void doRun() {
                try {
                    LogUtils.d("InputMethodStatusMonitor:", "do run !");
                    if (attachedView == null) {
                        return;
                    }
                    View rootView = attachedView.getRootView();
                    if (rootView == null) {
                        return;
                    }
                    
                    try {
                        rootView.getWindowVisibleDisplayFrame(visibleFrame);
                    }
                    catch (SecurityException se) {
                        LogUtils.d("InputMethodStatusMonitor:", "getWindowVisibleDisplayFrame failed !");
                        se.printStackTrace();
                    }
                    
                    int frameHeight = visibleFrame.bottom - visibleFrame.top;
                    if (frameHeight < 0) {
                        return;
                    }
                    // A layout pass that leaves the visible height unchanged ends here, so root
                    // width and bottom gap are re-read only when the visible height changes.
                    if (lastFrameHeight == frameHeight) {
                        return;
                    }
                    int rootHeight = rootView.getHeight();
                    if (rootHeight <= 0) {
                        return;
                    }
                    // With the default threshold of 200, a root of 1920 and a visible height of
                    // 1100 differ by 820, so the keyboard counts as shown. A visible height of
                    // 1800 gives 120 and counts as hidden. Only transitions post a runnable.
                    if (rootHeight - frameHeight > minKeyboardHeight) {
                        if (keyboardShown == false) {
                            keyboardShown = true;
                            mainHandler.post(onShowRunnable);
                        }
                    } else {
                        if (keyboardShown) {
                            keyboardShown = false;
                            mainHandler.post(onHideRunnable);
                        }
                    }
                    lastFrameWidth = visibleFrame.right - visibleFrame.left;
                    lastFrameHeight = frameHeight;
                    
                    // get root layout size to check gap area
                    int oldWidth = lastRootWidth;
                    int oldBottomGap = lastBottomGap;
                    
                    lastRootWidth = rootView.getWidth();
                    // For a root height of 1920 and a visible bottom of 1100, the gap is 820.
                    lastBottomGap = rootHeight - visibleFrame.bottom;
                    
                    if (oldWidth != lastRootWidth || oldBottomGap != lastBottomGap) {
                        mainHandler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                notifyLayoutChanged(lastRootWidth, lastBottomGap, oldWidth, oldBottomGap);
                            }
                        });
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                } 
                catch (Error e) {
                    e.printStackTrace();
                }
            }
        });
        
    } // onGlobalLayout

    /**
     * Every UI-facing step is posted through this main-looper handler, including the delayed show
     * and check runnables.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    Runnable onShowRunnable = new Runnable() {

        @Override
        public void run() {
            onInputMethodShown();
        }
    };

    Runnable onHideRunnable = new Runnable() {

        @Override
        public void run() {
            onInputMethodHidden();
        }
    };

    void onInputMethodShown() {
        LogUtils.d("InputMethodStatusMonitor", "onShowInputMethod..., show ext bar: " + extBarEnabled);
        // Listeners run before the bar is touched. A listener such as EditTextInputTarget may make
        // itself the target here, so showExtBar sees the new target.
        notifyShowListeners();
        
        if (null != extBar && !extBar.isShowing()) {
            showExtBar();
        } else {
            // If no bar exists, enabling creates one and shows it, because keyboardShown is
            // already true.
            setExtBarEnabled(true);
        }
    }

    private void notifyShowListeners() {
        synchronized (statusListeners) {
            for (IInputMethodStatusMonitor.InputMethodStatusListener listener : statusListeners) {
                listener.onInputMethodShow();
            }
        }
    }

    void onInputMethodHidden() {
        LogUtils.d("InputMethodStatusMonitor", "onHiddenInputMethod...");
        notifyHideListeners();
        // Disabling dismisses the bar and drops the dialog reference, so the next show builds a
        // new one.
        setExtBarEnabled(false);
    }

    private void notifyHideListeners() {
        extBarPendingDismiss = false;
        synchronized (statusListeners) {
            for (IInputMethodStatusMonitor.InputMethodStatusListener listener : statusListeners) {
                listener.onInputMethodHide();
            }
        }
    }

    /**
     * Width and bottom gap are passed as the new width and height. A pending dismiss is handled
     * only outside fullscreen input mode: the clipboard menu is hidden 50 ms later and the flag is
     * cleared. In fullscreen mode the flag waits for a later layout change.
     */
    void notifyLayoutChanged(int width, int bottomGap, int oldWidth, int oldBottomGap) {
        synchronized (statusListeners) {
            for (IInputMethodStatusMonitor.InputMethodStatusListener listener : statusListeners) {
                listener.onExtBarLayout(width, bottomGap, oldWidth, oldBottomGap);
            }
        }

        InputMethodManager imm = (InputMethodManager) ContextHolder.getAppContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (extBarPendingDismiss) {
            if (!imm.isFullscreenMode()) {
                if (extBar != null) {
                    mainHandler.postDelayed(new Runnable() {
    
                        @Override
                        public void run() {
                            if (extBar != null) {
                                extBar.showClipboardMenu(false);
                            }
                        }
                    }, 50);
                }
                extBarPendingDismiss = false;
            }
        }
    }

    @Override
    public boolean isInputMethodShowing() {
        return isKeyboardShown();
    }

    @Override
    public int getInputMethodHeight() {
        // This is the bottom gap, which is 0 while the keyboard counts as hidden.
        return getBottomGap();
    }

    @Override
    public int getStatusBarHeight() {
        return BaseSettings.getInstance().getStatusBarHeight();
    }

    /** A StatusListener hears the same news as the bar's own listeners, under its names. */
    @Override
    public void addStatusListener(IInputMethodStatusMonitor.StatusListener listener) {
        if (listener != null) {
            addStatusListener(new StatusListenerAdapter(listener));
        }
    }

    @Override
    public void removeStatusListener(IInputMethodStatusMonitor.StatusListener listener) {
        // A fresh adapter removes the stored one because equals and hashCode both follow the
        // wrapped listener's identity.
        removeStatusListener(new StatusListenerAdapter(listener));
    }

    private static class StatusListenerAdapter implements IInputMethodStatusMonitor.InputMethodStatusListener {
        final IInputMethodStatusMonitor.StatusListener listener;

        StatusListenerAdapter(IInputMethodStatusMonitor.StatusListener listener) {
            this.listener = listener;
        }

        @Override
        public void onInputMethodShow() {
            listener.onInputMethodShown();
        }

        @Override
        public void onInputMethodHide() {
            listener.onInputMethodHidden();
        }

        @Override
        public void onExtBarLayout(int newWidth, int newHeight, int oldWidth, int oldHeight) {
            listener.onInputMethodSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof StatusListenerAdapter && ((StatusListenerAdapter) o).listener == listener;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(listener);
        }
    }

    @Override
    public int getBottomGap() {
        return (keyboardShown ? lastBottomGap : 0);
    }

    /**
     * Nothing happens without a target. The target's size, lock flag and style are applied before
     * showing, and the target then scrolls its edit view. On any exception the bar is dismissed,
     * its callbacks are cancelled, and it is dropped and disabled, so the next enable builds a new
     * dialog.
     */
    private void showExtBar() {
        if (null != extBar) {
            try {
                if (null != inputTarget) {
                    this.setExtBarSize(inputTarget.getTargetType());
                    this.applyExtBarFlag(inputTarget.isInputLocked());
                    if (inputTarget.getTargetType() == 2) {
                        this.setExtBarStyle(inputTarget.isTextSelectable(), inputTarget.supportsCompletion());
                    }
                    
                    extBarEnabled = true;
                    extBar.show();
                    
                    if (null != inputTarget) {
                        inputTarget.scrollEditIfNeeded(true);
                    }
                }
            }
            catch (Exception e) {
                extBar.dismiss();
                
                if (null != showExtBarRunnable) {
                    mainHandler.removeCallbacks(showExtBarRunnable);
                }
                
                mainHandler.removeCallbacks(checkExtBarRunnable);
                
                extBar = null;
                extBarEnabled = false;
                e.printStackTrace();
            }
        }
    }

    private void ensureExtBarShown() {
        LogUtils.d("InputMethodStatusMonitor", "showExtBar...");
        if (extBar != null) {
            if (!extBar.isShowing()) {
                showExtBar();
            }
        }
        
        // A follow-up check 50 ms later reconciles the bar with the keyboard and enable flags.
        scheduleExtBarCheck();
    }

    private void dismissExtBar() {
        LogUtils.d("InputMethodStatusMonitor", "dismissExtBar...");
        
        if (null != extBar) {
            if (extBar.isShowing()) {
                // After a visible bar is dismissed, the target is told to scroll, pending show and
                // check callbacks are cancelled, and the reference is dropped. A bar that is not
                // showing is simply dropped.
                extBar.dismiss();
                
                if (null != inputTarget) {
                    inputTarget.scrollEditIfNeeded(false);
                }
                
                if (null != showExtBarRunnable) {
                    mainHandler.removeCallbacks(showExtBarRunnable);
                }
                
                mainHandler.removeCallbacks(checkExtBarRunnable);
                
                extBar = null;
            } else {
                extBar = null;
            }
        }
        
        scheduleExtBarCheck();
    }
    
    private void scheduleExtBarCheck() {
        if (extBar != null) {
            // Removing before posting keeps at most one check queued, 50 ms out.
            mainHandler.removeCallbacks(checkExtBarRunnable);
            mainHandler.postDelayed(checkExtBarRunnable, 50);
        }
    }
    
    private Runnable checkExtBarRunnable = new Runnable() {
        
        @Override
        public void run() {
            checkExtBarState();
        }
    };
    
    /**
     * Shows a hidden bar only when it is enabled and the keyboard is up; in every other case the
     * bar is dismissed if visible and the reference is dropped.
     */
    void checkExtBarState() {
        if (extBar != null) {
            if (extBarEnabled && keyboardShown) {
                if (!extBar.isShowing()) {
                    showExtBar();
                }
            } else {
                if (extBar.isShowing()) {
                    extBar.dismiss();
                    if (null != showExtBarRunnable) {
                        mainHandler.removeCallbacks(showExtBarRunnable);
                    }
                    
                    mainHandler.removeCallbacks(checkExtBarRunnable);
                    extBar = null;
                }
                extBar = null;
            }
        }
    }
    
    LongTextEditDialog inputBarHelper = null;

    @Override
    public void onScreenChange(Activity activity, int isFullScreen) {
        // Reapplies the current target without the equality check in setInputTarget. Because the
        // read-only flag is false, a null target disables the bar.
        applyInputTarget(inputTarget, false);
    }

    /**
     * Hides the bar now and shows the same dialog 200 ms later without reapplying target settings.
     * Repeated calls restart the delay, because the runnable is removed before being posted again.
     */
    public void delayShowExtBar() {
        if (null != extBar) {
            if (extBar.isShowing()) {
                extBar.dismiss();
            }
            
            if (null == showExtBarRunnable) {
                showExtBarRunnable = new Runnable() {

                    @Override
                    public void run() {
                        if (null != extBar && !extBar.isShowing()) {
                            extBar.show();
                        }
                    }
                };
            }
            
            mainHandler.removeCallbacks(showExtBarRunnable);
            mainHandler.postDelayed(showExtBarRunnable, 200);
        }
        
    }
    
    /**
     * Runs as the recorded activity's destroy task. It detaches only if that activity's decor view
     * is still the attached view, and any error is printed instead of thrown.
     */
    private Runnable attachRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Activity act = ActivityHandler.getInstance().getRecordActivity();
                if (act != null) {
                    final View root = act.getWindow().getDecorView();
                    InputMethodExtBarManager.this.detachFromView(root);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

}
