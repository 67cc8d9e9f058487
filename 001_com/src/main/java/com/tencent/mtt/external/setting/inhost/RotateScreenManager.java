/*
 * Keeps per-activity screen-orientation requests and turns them into setRequestedOrientation
 * calls. requestRotate stores a request and a level in the activity's ActivityRotateMeta, which
 * holds the current request and one older request that cancelRotate falls back to. applyRequest
 * maps the current request, or the user's "rotate" setting when no request is set, to an
 * ActivityInfo orientation and passes it to forceRotate. forceRotate applies level 2 at once and
 * queues other levels on the short-task looper. onScreenChange reacts to real orientation changes
 * by adjusting toolbar, full-screen state and registered views, then notifies listeners.
 */
package com.tencent.mtt.external.setting.inhost;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ServiceImpl;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.app.state.AppStateRegistry;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.ListenerList;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.boot.facade.IBootService;
import com.tencent.mtt.browser.window.BrowserWindow;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.FullScreenManager;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.external.qrcode.facade.IQrcodeService;
import com.tencent.mtt.external.setting.facade.ActivityRotateMeta;
import com.tencent.mtt.external.setting.facade.IRotateScreenManagerService;
import com.tencent.mtt.external.setting.facade.RotateRequest;
import com.tencent.mtt.external.setting.facade.ScreenChangeListener;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.BaseSettings;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The constructor is private, so the object is obtained through getInstance, which creates it on
 * first use.
 */
@ServiceImpl(service = IRotateScreenManagerService.class, createMethod = CreateMethod.GET)
public class RotateScreenManager implements IRotateScreenManagerService {
    private static String LOG_TAG = "RotateScreenManager";
    private static RotateScreenManager sInstance;
    /**
     * When true, forceRotate drops every change, queued or immediate; syncUserSetting does not
     * check it.
     */
    private boolean forbidRotate = false;

    /**
     * One entry per activity that made a request; getMeta matches entries by reference and
     * requestRotate adds them.
     */
    private ArrayList<ActivityRotateMeta> metaList = new ArrayList();
    private ListenerList<ScreenChangeListener> listeners = new ListenerList();
    /**
     * Views shown when the current activity turns landscape and hidden when it turns portrait;
     * addRotateWindow keeps each view once.
     */
    private ArrayList<View> rotateWindows = new ArrayList<View>();

    /**
     * Builds a log label: the code in brackets plus a Chinese label for codes 3 through 10; any
     * other code, including 0, gets only the bracketed number.
     */
    private static String describeRequest(int request){
        String descr = "[" + request +"]";
        switch (request){
            case 3:
                descr += "强制竖屏";
                break;
            case 4:
                descr += "强制横屏";
                break;
            case 5:
                descr += "保持不动";
                break;
            case 6:
                descr += "跟随系统";
                break;
            case 7:
                descr += "横屏反方向锁定";
                break;
            case 8:
                descr += "横屏正方向锁定";
                break;
            case 9:
                descr += "竖屏正向";
                break;
            case 10:
                descr += "自动转屏忽略下饭视频设置";
                break;
        }
        return descr;
    }

    /**
     * Same pattern for ActivityInfo values; unlisted values such as SCREEN_ORIENTATION_UNSPECIFIED
     * or REVERSE_LANDSCAPE get the default label.
     */
    private static String describeOption(int option){
        String descr = "[" + option +"]";
        switch (option){
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                descr += "指定横屏";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                descr += "指定竖屏";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_USER:
                descr += "根据用户朝向";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR:
                descr += "根据重力变换朝向";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                descr += "竖屏动态转换";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                descr += "横屏动态转换";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_NOSENSOR:
                descr += "不受重力影响";
                break;
            default:
                descr += "未指定";
                break;
        }
        return descr;
    }


    private RotateScreenManager()
    {
    }

    private Handler handler = null;

    /**
     * Optional early setup; forceRotate also creates the handler on demand, so init need not run
     * before a rotation request.
     */
    public void init()
    {
        if (handler == null)
            initHandler();
    }

    private void initHandler()
    {
        // Each message carries the orientation in arg1 and the Activity in obj, as built by
        // forceRotate. The requested orientation is read again here because it can change between
        // queueing and handling. Any exception from the activity is swallowed.
        handler = new Handler(BrowserExecutorSupplier.getLooperForRunShortTime()) {
            public void handleMessage(Message message) {

                final int options = message.arg1;
                final Activity activity = (Activity) message.obj;

                try {
                    int currentOri = activity.getRequestedOrientation();


                        if (currentOri != options) {
                            LogUtils.d(LOG_TAG, "Handler setRequestedOrientation activity=" + activity + " option="+describeOption(options));
                            activity.setRequestedOrientation(options);
                        }

                } catch (Throwable e) {
                }
            }
        };
    }

    @Override
    public void setForbidRotate(boolean forbid)
    {
        this.forbidRotate = forbid;
    }

    public static RotateScreenManager getInstance()
    {
        if (sInstance == null)
            sInstance = new RotateScreenManager();
        return sInstance;
    }


    @Override
    public ActivityRotateMeta getMeta(Activity activity)
    {
        Activity targetActivity;
        targetActivity = activity;

        // With no activity given, the recorded activity is used. When the QR code service is
        // available, null is returned if there is no recorded activity or it is the QR code
        // activity, so such activities never get a meta.
        if(targetActivity == null)
        {
            targetActivity = ActivityHandler.getInstance().getRecordActivity();
            IQrcodeService service = QBContext.getInstance().getService(IQrcodeService.class);
            if(service != null && (targetActivity == null || service.isQrcodeActivity(targetActivity))){
                return null;
            }
        }

        for (ActivityRotateMeta meta : metaList) {
            if (meta.activity == targetActivity) {
                return meta;
            }
        }

        // A fresh meta is returned without being stored; requestRotate adds it to metaList, while
        // the other callers only read it.
        return new ActivityRotateMeta(targetActivity);
    }

    @Override
    public void removeMeta(Activity activity)
    {
        if(activity == null)
            return;

        // The loop runs over a copy because entries are removed from metaList inside it; clearing
        // meta.activity also drops the activity reference from any meta a caller still holds.
        ArrayList<ActivityRotateMeta> metaList2 = new ArrayList<ActivityRotateMeta>(metaList);
        for (ActivityRotateMeta meta: metaList2) {
            if (meta.activity == activity) {
                meta.activity = null;
                metaList.remove(meta);
            }
        }
    }


    /**
     * Level-1 request. Returns false with no change when a level-2 request is current or the same
     * code is already current. Example: current (4,1), request 3 gives old (4,1), current (3,1),
     * applies it and returns true.
     */
    @Override
    public boolean requestRotate(Activity activity, int request)
    {
        ActivityRotateMeta meta = getMeta(activity);
        if (null == meta)
            return false;
        LogUtils.d(LOG_TAG, "updateMeta activity=" + meta.activity + " option=" + describeRequest(request));
        // getMeta may have returned a new meta; registering it here lets applyRequest find the
        // same object again.
        if (!metaList.contains(meta))
            metaList.add(meta);
        RotateRequest curRequest = meta.curRequest;
        RotateRequest oldRequest = meta.oldRequest;

        if(curRequest.mCurRequest == 0) {
            curRequest.set(request, 1);
        }else if(curRequest.mLevel == 2){
            return false;
        }else if(curRequest.mCurRequest != request){
            // The replaced request is kept as oldRequest so cancelRotate can fall back to it.
            oldRequest.copyFrom(curRequest);
            curRequest.set(request, 1);
        }else{
            return false;
        }
        applyRequest(activity, 1);
        return true;
    }

    /**
     * Unlike the two-argument form, a request equal to the current code falls through and is
     * re-applied, keeping the stored level, and returns true. While a level-2 request is current,
     * another level 2 is refused and a lower level is stored as oldRequest, taking over once the
     * level-2 request is cancelled. Example: current (8,2), request (3,1) gives old (3,1) with
     * current unchanged.
     */
    @Override
    public boolean requestRotate(Activity activity, int request, int level)
    {
        ActivityRotateMeta meta = getMeta(activity);
        if (null == meta)
            return false;
        if (!this.metaList.contains(meta))
            this.metaList.add(meta);
        RotateRequest curRequest = meta.curRequest;
        RotateRequest oldRequest = meta.oldRequest;
        if (curRequest.mCurRequest == 0) {
            curRequest.set(request, level);
        }else if(curRequest.mLevel == 2){
            if(level == 2){
                return false;
            }else{
                oldRequest.set(request, level);
            }
        } else if (curRequest.mCurRequest != request) {
            oldRequest.copyFrom(curRequest);
            curRequest.set(request, level);
        }
        // The level is passed on, but applyRequest uses it only for request 5.
        applyRequest(activity, level);
        return true;
    }


    /**
     * Cancels only when the code matches and the caller's level is at least the stored one.
     * Example: current (3,1), old (4,1); cancel (3,1) gives current (4,1), clears old and applies
     * 4. Cancelling (3,1) while current is (3,2) leaves it. If only oldRequest matches, it is
     * cleared so a later cancel cannot restore it.
     */
    @Override
    public void cancelRotate(Activity activity, int request, int level)
    {
        ActivityRotateMeta meta = getMeta(activity);
        if (null == meta)
            return;
        RotateRequest curRequest = meta.curRequest;
        RotateRequest oldRequest = meta.oldRequest;
        if (curRequest.mCurRequest == 0)
            return;
        if (curRequest.mCurRequest == request && level >= curRequest.mLevel) {
            curRequest.copyFrom(oldRequest);
            oldRequest.reset();
        } else {
            if (oldRequest.mCurRequest == request && level >= oldRequest.mLevel) {
                oldRequest.reset();
            }
        }
        // Re-applies what is now current; if that code is 0 or 6, the user setting decides.
        applyRequest(activity, level);
    }

    /**
     * Sets the orientation at once on the calling thread, ignoring metas, levels and forbidRotate.
     * The default 1, like any value other than 2 and 3, gives SCREEN_ORIENTATION_UNSPECIFIED.
     */
    @Override
    public void syncUserSetting(Activity activity) {
        LogUtils.d(LOG_TAG, "syncUserSetting activity:"+activity);
        if(activity == null){
            return;
        }
        // "rotate" setting: 2 keeps portrait, 3 keeps landscape, anything else follows the system
        final int value = BaseSettings.getInstance().getInt("rotate", 1);
        if(value == 2){
            activity.setRequestedOrientation(toSdkOrientation(1));
        }else if(value == 3){
            activity.setRequestedOrientation(toSdkOrientation(0));
        }else{
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Same mapping as syncUserSetting but sent through forceRotate at level 1, so it is queued and
     * honours forbidRotate. The landscape case also hides the toolbar for the current activity (8
     * is View.GONE).
     */
    private void applySetting(Activity activity){
        final int setting = BaseSettings.getInstance().getInt("rotate", 1);
        LogUtils.d(LOG_TAG, "applySetting activity:"+activity);
        if(setting == 2){
            forceRotate(activity, toSdkOrientation(1), 1);
        }else if(setting == 3){
            forceRotate(activity, toSdkOrientation(0), 1);
            if(activity == ActivityHandler.getInstance().getCurrentActivity())
                QBContext.getInstance().getService(IFrameworkDelegate.class).setToolbarVisibility(8);
        }else {
                forceRotate(activity, toSdkOrientation(-1), 1);
        }

    }

    /**
     * Re-applies the setting to each recorded activity unless its meta holds a request other than
     * 0 or 6, so an explicit request such as 4 keeps priority over the new setting. Activities
     * with no meta get the setting directly.
     */
    @Override
    public void notifySettingChanged() {
        int i = ActivityHandler.getInstance().getRecordCount();
        LogUtils.d(LOG_TAG, "notifySettingChanged activityCount:" + i);
        for (int j = 0; j < i; ++j) {
            Activity activity = ActivityHandler.getInstance().getActivityAt(j);
            if (activity != null) {
                boolean found = false;
                for (ActivityRotateMeta meta : metaList) {
                    if (meta.activity == activity) {
                        RotateRequest currentRequest = meta.curRequest;
                        if (currentRequest.mCurRequest != 0 && currentRequest.mCurRequest != 6) {
                            LogUtils.d(LOG_TAG, "[已经有请求了]notifySettingChanged activity:" + activity + " curRequest.mCurRequest:" + currentRequest.mCurRequest);
                        } else
                            applySetting(meta.activity);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    applySetting(activity);
                }
            }
        }
        AppStateRegistry.getInstance().notifyChanged();
    }


    /**
     * Codes 0 and 6 follow the "rotate" setting. Codes 3 and 4 give sensor portrait and landscape
     * through toSdkOrientation. Codes 7, 8, 9 and 10 give reverse landscape, landscape, portrait
     * and unspecified. Code 5 locks the orientation the screen has now. Unlisted codes change
     * nothing. Only code 5 passes the caller's level; every other code is sent at level 1 and so
     * is queued.
     */
    private void applyRequest(Activity activity, int level)
    {
        // Looked up again, so a null activity resolves to the same recorded activity that
        // requestRotate used.
        ActivityRotateMeta meta = getMeta(activity);
        if (meta == null)
            return;
        final RotateRequest currentReq = meta.curRequest;
        LogUtils.d(LOG_TAG, "rotate activity=" + meta.activity+ " option=" + describeRequest(currentReq.mCurRequest) + " Level=" + currentReq.mLevel);

        if (currentReq.mCurRequest == 0 || currentReq.mCurRequest == 6) {
            final int setting = BaseSettings.getInstance().getInt("rotate", 1);
            if (setting == 2) {
                forceRotate(meta.activity, toSdkOrientation(1), 1);
            } else if(setting == 3){
                forceRotate(meta.activity, toSdkOrientation(0), 1);
            } else{
                forceRotate(meta.activity, toSdkOrientation(-1), 1);
            }
        } else if (currentReq.mCurRequest == 3) {
            forceRotate(meta.activity, toSdkOrientation(1), 1);
        } else if (currentReq.mCurRequest == 4) {
            forceRotate(meta.activity, toSdkOrientation(0), 1);
        } else if(currentReq.mCurRequest == 7){
            forceRotate(meta.activity, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, 1);
        } else if(currentReq.mCurRequest == 8){
            forceRotate(meta.activity, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, 1);
        } else if(currentReq.mCurRequest == 10){
            forceRotate(meta.activity, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, 1);
        } else if(currentReq.mCurRequest == 9){
            forceRotate(meta.activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, 1);
        } else if(currentReq.mCurRequest == 5){
            if(ScreenUtils.isLandscape()){
                forceRotate(meta.activity, toSdkOrientation(0), level);
            } else {
                forceRotate(meta.activity, toSdkOrientation(1), level);
            }
        }
    }

    /**
     * Turns 0 and 1, the ActivityInfo LANDSCAPE and PORTRAIT values, into their sensor variants on
     * API 9 or higher. Other values, such as -1 for UNSPECIFIED, pass unchanged. Example: 1 on API
     * 9 or higher becomes SCREEN_ORIENTATION_SENSOR_PORTRAIT.
     */
    private int toSdkOrientation(int screenOptions){
        int option = screenOptions;
        if(ScreenUtils.getSdkVersion() >= 9){

            if(screenOptions == 0){
                option = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            } else if(screenOptions == 1){
                option = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            }
        }
        return option;
    }

    private void forceRotate(final Activity activity, final int options, final int level)
    {
        if (forbidRotate)
            return;

        Activity targetActivity = activity;
        if (null == targetActivity)
            targetActivity = ActivityHandler.getInstance().getRecordActivity();
        if (targetActivity == null)
            return;
        int currentOri = targetActivity.getRequestedOrientation();

        // Nothing is done when the activity already requests this orientation; the handler repeats
        // this check when the message runs.
        if (currentOri == options) {
            return;
        }

        LogUtils.d(LOG_TAG, "forceRotateScreen activity=" + targetActivity + "option=" + describeOption(options) + "lv=" + level);

        if(targetActivity.isFinishing())
            return;

        // level 2 is applied at once, other levels go through the short-task looper
        if(level == 2){
            LogUtils.d(LOG_TAG, "setRequestedOrientation activity=" + targetActivity + " option="+describeOption(options));
            targetActivity.setRequestedOrientation(options);
        }else{
            // arg1 and obj must match what handleMessage reads.
            final Message message = new Message();
            message.arg1 = options;
            message.obj = targetActivity;
            // Created here as well, so rotation works even if init never ran.
            if (null == this.handler)
                initHandler();
            this.handler.sendMessage(message);
        }

    }

    @Override
    public int getCurrentRequest()
    {
        // Uses the recorded activity; returns 0 when getMeta gives null, as for the QR code
        // activity.
        ActivityRotateMeta meta = getMeta((Activity)null);
        return meta == null ? 0 : meta.curRequest.mCurRequest;
    }

    @Override
    public void addScreenChangeListener(ScreenChangeListener listener)
    {
        this.listeners.add(listener);
    }

    @Override
    public void removeScreenChangeListener(ScreenChangeListener listener)
    {
        this.listeners.remove(listener);
    }

    @Override
    public void addRotateWindow(View window)
    {
        if (!this.rotateWindows.contains(window))
            this.rotateWindows.add(window);
    }

    @Override
    public void removeRotateWindow(View window)
    {
        this.rotateWindows.remove(window);
    }

    private void showRotateWindows(boolean show)
    {
        // GONE rather than INVISIBLE, so hidden views take no layout space.
        for (View window : this.rotateWindows)
            window.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onScreenChange(Activity activity, int orientation) {
        ActivityRotateMeta meta = getMeta(activity);
        if (meta == null)
            return;
        // When portrait layout is kept, every change is handled and reported to listeners as
        // portrait.
        if (ScreenUtils.keepsPortraitLayout()) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }

        LogUtils.d(LOG_TAG, "onScreenChange activity=" + meta.activity + " orientation="
                + (orientation == Configuration.ORIENTATION_PORTRAIT ? "竖屏"
                : (orientation == Configuration.ORIENTATION_LANDSCAPE ? "横屏"
                : String.valueOf(orientation))));
        try {
            // Toolbar, full-screen and window handling apply only to the current activity;
            // listeners hear about any activity that has a meta.
            if (activity == ActivityHandler.getInstance().getCurrentActivity()) {
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if(ScreenUtils.keepsPortraitLayout()) {
                        QBContext.getInstance().getService(IFrameworkDelegate.class).setToolbarVisibility(0);
                    } else{
                        // The toolbar is hidden and rotate windows shown only when the screen
                        // height exceeds 320; full screen is requested either way.
                        if (ScreenUtils.getScreenHeight() > 320) {
                            QBContext.getInstance().getService(IFrameworkDelegate.class).setToolbarVisibility(8);
                            showRotateWindows(true);
                        }
                    }
                    // The 8192 flag requested here is cancelled with the same value in the
                    // portrait branch, so the two must stay equal.
                    FullScreenManager.getInstance().requestFullScreen(
                            activity.getWindow(),
                            8192);
                } else {
                    if (BrowserWindowManager.hasInstances()) {
                        BrowserWindow window = BrowserWindowManager.getInstance()
                                .getBrowserWindow();
                        if (window != null) {
                            window.prepareCurrentWebView(false);
                        }
                    }
                    // bit flags of the current full-screen requests
                    int state = FullScreenManager.getInstance().getRequestState(
                            null);
                    // Worked cases: state 0 makes both flags true, and pause wins because it is
                    // tested first; state 0x2 makes requestPause false and requestResume true, so
                    // the window is shown; any state with 0x100 set pauses.
                    boolean requestPause = ((state & 2) == 0
                            && (state & 0x1000) == 0
                            && (state & 1) == 0
                            && (state & 0x10) == 0
                            && (state & 0x20) == 0)
                            || (state & 0x100) != 0;
                    boolean requestResume = (state & 1) == 0
                            && (state & 0x20) == 0
                            && (state & 0x100) == 0
                            && (state & 0x200) == 0;

                    if (requestPause && BrowserWindowManager.hasInstances()) {
                        BrowserWindowManager.getInstance().onWindowPaused();
                    } else if (requestResume && BrowserWindowManager.hasInstances()) {
                        WebPage view = BrowserWindowManager.getInstance().getCurrentWebView();
                        // onWindowShown is skipped when the current page is a native page that
                        // covers the toolbar.
                        if (!(view instanceof NativePage && ((NativePage)view).coverToolbar())){
                            BrowserWindowManager.getInstance().onWindowShown();
                        }

                    }
                    FullScreenManager.getInstance().cancelRequest(
                            activity.getWindow(),
                            8192);
                    showRotateWindows(false);
                }
            }

            // Counts the N50 action only while the boot service reports it is running.
            if (QBContext.getInstance().getService(IBootService.class).isRunning())
                StatManager.getInstance().countAction("N50");
            Iterator iterator = this.listeners.getAll().iterator();
            while (iterator.hasNext()) {
                ScreenChangeListener l = (ScreenChangeListener) iterator.next();
                l.onScreenChange(activity, orientation);
            }

        } catch (Throwable e) {
            // Any failure, including one in a listener, is logged here and stops the remaining
            // listeners from being called.
            LogUtils.e(LOG_TAG, e);
        }

    }

}
