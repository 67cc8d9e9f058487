/*
 * Base activity that reports lifecycle steps to the ActivityHandler singleton, to the
 * WindowExtension that AppManifest returns at that moment, and to PerformanceMonitor, Logs and
 * AppTerminator. It also routes runtime permission requests through a PermissionManager built in
 * onCreate. On API level 21 it counts the first four pre-draw passes after each start and uses
 * reflection on ViewRootImpl to ask for a new surface after each of them. On phone layout,
 * choosing a fragment animation also attaches a fading mask view over the content area, which goes
 * back or finishes the activity when tapped. Subclasses customise it through small hooks such as
 * isMainActivity, shouldTintSystemBarColor and shouldCheckPermission.
 */
package com.tencent.mtt;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.common.manifest.AppManifest;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.permission.PermissionCallback;
import com.tencent.common.utils.permission.PermissionRequestInfo;
import com.tencent.mtt.app.state.AppTerminator;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.functionwindow.AppWindowController;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.base.utils.CompatUtils;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.base.utils.permission2.PermissionManager;
import com.tencent.mtt.browser.BrowserFragment;
import com.tencent.mtt.browser.window.BaseFragment;
import com.tencent.mtt.debug.PerformanceMonitor;
import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.settings.BaseSettings;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimationBuilder;
import com.tencent.mtt.uifw2.base.ui.animation.compat.ViewPropertyUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import com.tencent.xiafan.R;

public class QbActivityBase extends ActivityBase implements Handler.Callback, AppTerminator.AppStateRegistry {

    /**
     * Main-looper handler with this activity as its Callback. Because handleMessage here returns
     * false, messages fall through to Handler's own empty handleMessage unless a subclass
     * overrides it. forceRedraw posts through this handler, so the reflective calls run on the
     * main thread.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper(), this);
    
    /**
     * The permission entry points below dereference this field without a null check, so they must
     * not be called before onCreate. hasPermission is the only one that tolerates null.
     */
    protected PermissionManager mPermissionManager = null;

    public static enum UiType {
        MAIN,FUNCTION,UNKOWN
    }

    public static final String TAG = "QbActivityBase";

    /**
     * Base activities report UNKOWN; subclasses may override this to report MAIN or FUNCTION.
     */
    public UiType getUIType() {
        return UiType.UNKOWN;
    }

    // Hidden ViewRootImpl methods, only resolved on API 21
    private static Method sViewRootImplDispatchGetNewSurfaceFunc = null;
    private static Method sViewGetViewRootImplFunc = null;
    static {
        // The methods are resolved only when the SDK level is exactly 21; on any other level both
        // stay null and the redraw path does nothing. A missing ViewRootImpl class leaves both
        // null. If the first lookup succeeds but View.getViewRootImpl is missing, only the
        // dispatch method is set, getViewRootImpl returns null, and no invoke is ever made.
        if (ScreenUtils.getSdkVersion() == 21) {
            try {
                Class<?> clazz = Class.forName("android.view.ViewRootImpl");
                sViewRootImplDispatchGetNewSurfaceFunc = clazz.getDeclaredMethod("dispatchGetNewSurface", new Class[0]);
                sViewRootImplDispatchGetNewSurfaceFunc.setAccessible(true);
                sViewGetViewRootImplFunc = View.class.getDeclaredMethod("getViewRootImpl", new Class[0]);
                sViewGetViewRootImplFunc.setAccessible(true);

            } catch (ClassNotFoundException e) {
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    private static final int CONTAINER_ID = 100100;

    /**
     * Cached ViewRootImpl of the content view. It is set on the first successful lookup and
     * cleared after any failed invoke, so the next call looks it up again.
     */
    private Object mViewRoot = null;
    /**
     * Number of pre-draw passes the listener has seen since the last onStart or onRestart.
     */
    int mCount = 0;
    /**
     * Does nothing unless the static lookup found dispatchGetNewSurface. A lookup that returns
     * null is not cached, so the next call tries again. Any exception from the lookup or the
     * invoke is printed and swallowed.
     */
    void x5ViewRootDispatchGetNewSurfaceFunc() {
        if (sViewRootImplDispatchGetNewSurfaceFunc != null) {
            try {
                if (mViewRoot == null) {
                    mViewRoot = getViewRootImpl(getWindow().getDecorView().findViewById(android.R.id.content));
                }
                if (mViewRoot != null) {
                    sViewRootImplDispatchGetNewSurfaceFunc.invoke(mViewRoot);
                    LogUtils.d("dirty", "call x5ViewRootDispatchGetNewSurfaceFunc");
                }
            } catch (Exception e) {
                mViewRoot = null;
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the View method was not resolved or the reflective call fails; those three
     * checked exceptions are printed, not thrown.
     */
    private Object getViewRootImpl(View v) {
        if (sViewGetViewRootImplFunc != null) {
            try {
                return sViewGetViewRootImplFunc.invoke(v);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Queues one surface request on mHandler after delayMillis. A delay of 0 still runs on a later
     * main-loop pass, never inside the caller.
     */
    void forceRedraw(int delayMillis) {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                x5ViewRootDispatchGetNewSurfaceFunc();
            }
        }, delayMillis);

    }

    private ViewTreeObserver.OnPreDrawListener mObserverListener = null;
    /**
     * Adds at most one listener to the content view's tree observer: while mObserverListener is
     * set, further calls do nothing. Any exception is swallowed.
     */
    private void addObserver() {
        try {
            View view = getWindow().getDecorView().findViewById(android.R.id.content);
            if (mObserverListener == null) {
                mObserverListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Trace: passes 1 to 3 each request a surface at once. Pass 4 removes the
                        // listener and requests one more surface after 500 ms. No passes reach the
                        // listener after removal, so the count stops at 4.
                        mCount += 1;
                        if (mCount < 4) {
                            forceRedraw(0);
                        } else if (mCount == 4) {
                            removeObserver();
                            forceRedraw(500);
                        }
                        // Returning true lets every frame draw; the listener only adds work and
                        // never cancels a pass.
                        return true;
                    }
                };
                view.getViewTreeObserver().addOnPreDrawListener(mObserverListener);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Needs mObserverListener still set in order to detach it. Clearing the field afterwards lets
     * the next onStart install a fresh listener.
     */
    void removeObserver() {
        try {
            View view = getWindow().getDecorView().findViewById(android.R.id.content);
            view.getViewTreeObserver().removeOnPreDrawListener(mObserverListener);
            mObserverListener = null;
        } catch (Exception ex) {

        }
    }

    /**
     * Subclasses return true to opt in to SystemBarColorManager; with the default false, the two
     * init methods never create one.
     */
    protected boolean shouldTintSystemBarColor() {
        return false;
    }

    /**
     * Becomes true only after an attach of an activity whose isMainActivity returns true, and
     * never goes back to false.
     */
    private boolean mIsFirstAttach = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);

        // Uses the same intent processing as onNewIntent, so the launch intent and later intents
        // are handled alike.
        ActivityUtils.processIntent(getIntent());
        mPermissionManager = new PermissionManager(this);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        // Balanced by unregister in onDestroy.
        ActivityHandler.getInstance().register(this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        ActivityUtils.processIntent(intent);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // On API 13 and above, clears the keyguard-dismiss flag as soon as the window goes away;
        // onPause also clears it after a delay.
        if (ScreenUtils.getSdkVersion() >= 13)
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        WindowExtension mActiviyExtension = AppManifest.getInstance().queryExtension(WindowExtension.class, null);

        if (mActiviyExtension != null) {
            // The extension receives the flag value from before this attach. The first attach of a
            // main activity therefore reports false, and later attaches report true.
            mActiviyExtension.onActivityAttached(mIsFirstAttach, this);
        }

        // 只有mainActivity设置为TRUE.
        if (!mIsFirstAttach && isMainActivity()) {
            mIsFirstAttach = true;
        }
    }

    /**
     * Returns false when no WindowExtension is registered; otherwise returns whatever the
     * extension decides for this activity.
     */
    public boolean checkShuttingStatus(boolean goBack) {
        WindowExtension mActiviyExtension = AppManifest.getInstance().queryExtension(WindowExtension.class, null);
        if (mActiviyExtension != null) {
            return mActiviyExtension.checkShuttingStatus(this, goBack);
        } else {
            return false;
        }
    }

    public void initSystemBarColorManagerIfNeed(View contentView) {
        // Creates the manager at most once, and only on API 19 and above, only when the subclass
        // opts in, and only if the view is a ViewGroup. Other views are ignored silently. Same as
        // the two-argument form with darkTextTheme set to false.
        if (ScreenUtils.getSdkVersion() >= 19 && shouldTintSystemBarColor()) {
            if (mSystemBarColorManager == null && contentView instanceof ViewGroup) {
                mSystemBarColorManager = new SystemBarColorManager(this, (ViewGroup) contentView, false);
            }
        }
    }

    public void initSystemBarColorManagerIfNeed(View contentView, boolean darkTextTheme) {
        if (ScreenUtils.getSdkVersion() >= 19 && shouldTintSystemBarColor()) {
            if (mSystemBarColorManager == null && contentView instanceof ViewGroup) {
                mSystemBarColorManager = new SystemBarColorManager(this, (ViewGroup) contentView, darkTextTheme);
            }
        }
    }

    // getDecorView
    public View getContentView() {
        View decorView = getWindow().getDecorView();
        // Returns the android.R.id.content view of this activity, looked up through findViewById.
        return findViewById(android.R.id.content);
    }

    public SystemBarColorManager getSystemBarColorManager() {
        return mSystemBarColorManager;
    }

    /**
     * PerformanceMonitor and Logs are notified before super.onStart; ActivityHandler and the
     * extension are notified after it.
     */
    @Override
    protected void onStart() {
        // Performance Monitor
        PerformanceMonitor.getInstance().onActivityStarted(this);
        Logs.onAppStart();
        super.onStart();
        ActivityHandler.getInstance().onActivityStarted(this);
        WindowExtension mActivityExt = AppManifest.getInstance().queryExtension(WindowExtension.class, null);
        if (mActivityExt != null) {
            mActivityExt.onActivityStart(this);
        }
        LogUtils.d("dirty", "activity onStart");
        // On API 21 every start resets the pass counter and reinstalls the pre-draw listener, so
        // the surface requests run again each time the activity returns to the foreground.
        if (ScreenUtils.getSdkVersion() == 21) {
            mCount = 0;
            addObserver();
        }
        // Registered here and unregistered in onStop, so AppTerminator tracks only started
        // activities.
        AppTerminator.getInstance().register(this);
    }

    @Override
    protected void onRestart() {
        mCount = 0;
        super.onRestart();
        ActivityHandler.getInstance().onActivityRestarted(this);
    }

    @Override
    protected void onResume() {
        // The whole body, including super.onResume, sits inside the try. An exception from any
        // step is printed and the remaining steps are skipped.
        try {
            super.onResume();
            if (mSystemBarColorManager != null)
                mSystemBarColorManager.onResume();
            ActivityHandler.getInstance().onActivityResumed(this);
            WindowExtension mActiviyExt = AppManifest.getInstance().queryExtension(WindowExtension.class, null);
            if (mActiviyExt != null) {
                mActiviyExt.onActivityResume(this);
            }
            Log.d("TMYSYSBAR","on resume");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        Log.d("TMYSYSBAR","onPause");
        ActivityHandler.getInstance().onActivityPaused(this);
        if(ScreenUtils.getSdkVersion() >= 13) {
            try {
                // A call from a thread other than the main one is only reported to the CompatUtils
                // exception handler, if one is set; it is not thrown. Any failure while reporting
                // is ignored.
                if(Looper.getMainLooper().getThread() != Thread.currentThread()) {
                    if(CompatUtils.getExceptionHandler() != null) {
                        RuntimeException e = new RuntimeException("QbActivityBase onPause wrong thread");
                        CompatUtils.getExceptionHandler().handleException(Thread.currentThread(), e, "",
                                null);
                    }
                }
            } catch (Throwable e) {
            }

            // The keyguard-dismiss flag is cleared 500 ms later on the main looper. This goes
            // through a new Handler rather than mHandler, so the pause does not wait for it.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                }
            }, 500);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        long time = System.currentTimeMillis();
        // Only super.onStop is timed, so the logged cost covers that call alone.
        super.onStop();
        ActivityHandler.getInstance().onActivityStopped(this);
        Log.d("performance test", "activity onstop costs=" + (System.currentTimeMillis() - time));
        Log.d("TMYSYSBAR","on stop");
        // Pairs with the register call in onStart.
        AppTerminator.getInstance().unregister(this);
        PerformanceMonitor.getInstance().onActivityCreated(this);
        Logs.onAppStop();
    }

    @Override
    protected void onDestroy() {
        // ActivityHandler is notified and drops this activity before super.onDestroy; the
        // WindowExtension is told after it.
        ActivityHandler.getInstance().onActivityDestroyed(this);
        ActivityHandler.getInstance().unregister(this);
        if (mSystemBarColorManager != null) {
            mSystemBarColorManager.onDestroy();
        }

        super.onDestroy();
        WindowExtension mActivityExt = AppManifest.getInstance().queryExtension(WindowExtension.class, null);
        if (mActivityExt != null) {
            mActivityExt.onActivityDestroy(this);
        }
        PerformanceMonitor.getInstance().onActivityStopped(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Pending permission requests are processed each time the window gains focus, on platforms
        // with runtime permissions, unless a subclass turns checking off through
        // shouldCheckPermission.
        if (PermissionManager.SUPPORTS_RUNTIME_PERMISSION) {
            if (hasFocus && shouldCheckPermission()) {
                startCheckPermission();
            }
        }
        ActivityHandler.getInstance().onActivityFocusChanged(this, hasFocus);
        if (mSystemBarColorManager != null) {
            mSystemBarColorManager.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // AppTerminator sees the new configuration before super.onConfigurationChanged;
        // ActivityHandler and the extension see it after.
        AppTerminator.getInstance().onConfigurationChanged(newConfig, this);
        super.onConfigurationChanged(newConfig);
        ActivityHandler.getInstance().onActivityConfigurationChanged(this, newConfig);

        WindowExtension mActivityExt = AppManifest.getInstance().queryExtension(WindowExtension.class, null);

        if (mActivityExt != null) {
            mActivityExt.onActivityConfigurationChanged(this, newConfig);
        }

    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        AppTerminator.getInstance().onMultiWindowModeChanged(isInMultiWindowMode);
    }

    /**
     * Holds at most one callback. Each call to setRequestPermissionsResultCallback replaces the
     * previous one, and setting null stops forwarding.
     */
    private PermissionCallback mRequestPermissionsResultCallback = null;

    // Forwards the permission request result to the registered callback, if any.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(mRequestPermissionsResultCallback != null) {
            mRequestPermissionsResultCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
        
    public void setRequestPermissionsResultCallback(PermissionCallback callback) {
        mRequestPermissionsResultCallback = callback;
    }

    /**
     * @param requestInfo 授权请求
     * @param callback 授权结果回调
     *
     */
    public void registerPermissionCheck(PermissionRequestInfo requestInfo, PermissionRequestInfo.PermissionListener callback) {
        // Both overloads hand the request to PermissionManager; the second also passes
        // statsBeforeReject to requestPermissionsWithRationale.
        mPermissionManager.requestPermissions(requestInfo, callback);
    }

    public void registerPermissionCheck(PermissionRequestInfo requestInfo, PermissionRequestInfo.PermissionListener callback,
            String statsBeforeReject) {
        mPermissionManager.requestPermissionsWithRationale(requestInfo, callback, statsBeforeReject);
    }

    public void unRegisterPermissionCheck(PermissionRequestInfo requestInfo) {
        mPermissionManager.cancelRequest(requestInfo);
    }

    public void startCheckPermission() {
        mPermissionManager.processPendingRequest();
    }
    
    /**
     * @param requestInfo
     * 
     * @return true 有权限. false 没权限
     */
    public boolean hasPermission(PermissionRequestInfo requestInfo) {
        // Before onCreate the manager is null, so this reports true as if every permission were
        // held.
        if(mPermissionManager != null) {
            return mPermissionManager.hasAllPermissions(requestInfo);
        }
        return true;
    }

    /**
     * 子类可以通过重写该方法来修改是否检查权限
     */
    protected boolean shouldCheckPermission() {
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false makes Handler fall back to its own handleMessage. Subclasses override
        // this to act on messages sent through mHandler.
        return false;
    }

    private SystemBarColorManager mSystemBarColorManager;

    protected boolean needHalfScreenSlide(){
        // True on phone layout, or on a tablet in landscape. For example, a tablet in portrait
        // that is not on phone layout gets false.
        return BaseSettings.getInstance().isPhoneLayout() || (ScreenUtils.isTabletDevice() && ScreenUtils.isLandscape());
    }

    // Window Mask
    View mMaskView = null;
    FrameLayout mContainer;

    private void initMaskViewIfNeed() {

        // The container is looked up again on every call, and removeMaskView uses the one found by
        // the most recent call.
        mContainer = (FrameLayout)findViewById(android.R.id.content);

        // The mask is built once and reused. Tapping it goes back one step when canBack allows;
        // otherwise it finishes the activity.
        if(mMaskView == null) {
            mMaskView = new View(this);
            mMaskView.setBackgroundResource(R.drawable.mask_background);
            mMaskView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            mMaskView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(canBack()) {
                        back(true);
                    } else {
                        finish();
                    }
                }
            });
        }

        // Added only when not already attached, so repeated fragment additions do not stack masks.
        // Each add fades the mask in from 0 to 1 over 800 ms.
        if(mMaskView.getParent() == null) {
            mContainer.addView(mMaskView);
            ViewPropertyUtils.setAlpha(mMaskView,0);
            ViewAnimationBuilder.animate(mMaskView).alpha(1).setDuration(800).start();
        }
    }

    public void removeMaskView(boolean animate)
    {
        // Does nothing off phone layout or when the mask is not attached. Without animation the
        // mask is removed at once. With animation it fades to 0 over 100 ms, and the end action
        // posts the removal to the mask's queue rather than removing it directly.
        if(BaseSettings.getInstance().isPhoneLayout() && mMaskView != null && mMaskView.getParent() != null) {

            if(!animate) {
                mContainer.removeView(mMaskView);
            } else {
                ViewAnimationBuilder.animate(mMaskView).alpha(0).setDuration(100).withEndAction(new Runnable() {

                    @Override
                    public void run() {
                        mMaskView.post(new Runnable() {

                            @Override
                            public void run() {
                                mContainer.removeView(mMaskView);
                            }
                        });
                    }
                }).start();
            }
        }
    }

    @Override
    protected int[] getDefaultAnimation(boolean canGoback) {
        // Returns four animation ids with zeros in the two middle slots. Phone layout always gets
        // the half-screen pair and attaches the mask as a side effect. Otherwise, canGoback true
        // picks the function-window pair and false defers to the superclass. Example: phone layout
        // with canGoback false yields {half_screen_enter, 0, 0, half_screen_exit} and a mask
        // fading in.
        if(canGoback) {
            if (!BaseSettings.getInstance().isPhoneLayout()) {
                int[] animations =
                        {R.anim.function_window_enter, 0, 0, R.anim.function_window_exit};
                return animations;
            } else {
                initMaskViewIfNeed();
                int[] animations =
                        {R.anim.half_screen_enter, 0, 0, R.anim.half_screen_exit};
                return animations;
            }
        } else {
            if (!BaseSettings.getInstance().isPhoneLayout()) {
                return super.getDefaultAnimation(canGoback);
            } else {
                initMaskViewIfNeed();
                int[] animations =
                        {R.anim.half_screen_enter, 0, 0, R.anim.half_screen_exit};
                return animations;
            }
        }
    }

    @Override
    public void addFragment(BaseFragment page, boolean canGoback)
    {
        // A null page is ignored.
        if(page != null) {
            // getDecorView installs the window decor if it is not there yet, so the content view
            // exists before the fragment is added.
            getWindow().getDecorView();
            BaseFragment fragment = getCurFragment();

            // Animation is enabled only when a different fragment is already current and the
            // caller allows going back. The first fragment, or a re-add of the current one, gets
            // no animation and canGoback false, which also selects the animation set below.
            if (fragment != null && fragment != page) {
                if (canGoback) {
                    page.setAnimationEnabled(true);
                } else {
                    canGoback = false;
                }
            } else {
                page.setAnimationEnabled(false);
                canGoback = false;
            }

            // getDefaultAnimation is evaluated here, so on phone layout the mask is attached as
            // part of adding the fragment.
            super.addFragement(page, getDefaultAnimation(canGoback));

            // Every window except the one named browserwindow is reported to AppWindowController.
            if (!StringUtils.isStringEqual(page.getWindowName(),
                    "browserwindow")) {
                AppWindowController.getInstance().onWindowAdded(page);
            }
        }
    }

    /**
     * Default hooks for subclasses: no browser fragment is kept, and isMainActivity returning
     * false keeps mIsFirstAttach false.
     */
    public void setBrowserFragment(BrowserFragment browserFragment)
    {

    }

    public BrowserFragment getBrowserFragment()
    {
        return null;
    }

    public boolean isMainActivity()
    {
        return false;
    }

    /**
     * Empty override, so the system back key does not finish this activity unless a subclass
     * handles it.
     */
    @Override
    public void onBackPressed()
    {
    }

    public boolean isStatusbarTinted() {
        // False when no SystemBarColorManager was created.
        if (mSystemBarColorManager != null) {
            return mSystemBarColorManager.isStatusBarTinted();
        }
        return false;
    }

    @Override
    public void onZoneChanged() {
        // Zone, size and mode changes are only forwarded to the WindowExtension, and only when one
        // is registered.
        WindowExtension mActivityExt = AppManifest.getInstance().queryExtension(WindowExtension.class, null);
        if (mActivityExt != null) {
            mActivityExt.onActivityZoneChanged(this);
        }

    }

    @Override
    public void onSizeChanged() {
        WindowExtension mActivityExt = AppManifest.getInstance().queryExtension(WindowExtension.class, null);
        if (mActivityExt != null) {
            mActivityExt.onActivitySizeChanged(this);
        }
    }

    @Override
    public void onModeChanged(boolean isCompat) {
        WindowExtension mActivityExt = AppManifest.getInstance().queryExtension(WindowExtension.class, null);
        if (mActivityExt != null) {
            mActivityExt.onActivityModeChanged(this, isCompat);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are dispatched to ActivityHandler after the superclass has seen them.
        ActivityHandler.getInstance().dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Low memory is reported to the superclass first, then to the extension.
        WindowExtension mActivityExt = AppManifest.getInstance().queryExtension(WindowExtension.class, null);
        if (mActivityExt != null) {
            mActivityExt.onActivityLowMemory(this);
        }
    }
}
