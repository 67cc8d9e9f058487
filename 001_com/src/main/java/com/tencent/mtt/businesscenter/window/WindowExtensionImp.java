/*
 * Process-wide singleton that receives activity and window events from the framework and forwards
 * them to the screen-rotation, boot, statistics, plugin, full-screen and notification services.
 * Most callbacks fetch IRotateScreenManagerService from QBContext and skip their work when it is
 * absent. checkAllowed returns a yes/no answer by combining the current rotation request,
 * multi-window mode, the browser window type and a set of request bits, and setWindowFlags maps
 * window flags to toolbar and notification visibility. checkShuttingStatus can end the process
 * after scheduling a relaunch. The boot service's main state is set to 0 when an activity is
 * unregistered and to 1 by setMainStateActive.
 */
package com.tencent.mtt.businesscenter.window;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Configuration;
import android.os.BadParcelableException;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ActivityBase;
import com.tencent.mtt.FocusContainer;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.WindowExtension;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.functionwindow.AppWindowController;
import com.tencent.mtt.base.functionwindow.BusinessController;
import com.tencent.mtt.base.functionwindow.FunctionWindow;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.base.notification.facade.INotify;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.stat.facade.IStatisticsModuleService;
import com.tencent.mtt.base.stat.facade.IUserActionStatServer;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.boot.facade.IBootService;
import com.tencent.mtt.browser.BrowserFragment;
import com.tencent.mtt.browser.plugin.facade.IPluginService;
import com.tencent.mtt.browser.window.FullScreenManager;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.businesscenter.page.PageNameUtils;
import com.tencent.mtt.external.setting.facade.IRotateScreenManagerService;
import com.tencent.mtt.qbcontext.core.QBContext;

@ExtensionImpl(createMethod = CreateMethod.GET, extension = WindowExtension.class)
public class WindowExtensionImp implements WindowExtension
{
    private static WindowExtensionImp instance = null;

    private WindowExtensionImp() {}

    /**
     * Creates the instance lazily; the check inside the synchronized block keeps threads that race
     * past the outer check from creating a second instance.
     */
    public static WindowExtensionImp getInstance() {
        if (instance == null)
        {
            synchronized (WindowExtensionImp.class)
            {
                if (instance == null) {
                    instance = new WindowExtensionImp();
                }
            }
        }
        return instance;
    }
    @Override
    public void onActivityAttached(boolean isFirstAttached, QbActivityBase activity) {
        // Only a re-attach of the main activity reports the current orientation; first attaches,
        // null activities and other activities return at once.
        if ((isFirstAttached) || (activity == null) || (!activity.isMainActivity())) {
            return;
        }
        IRotateScreenManagerService rotateService = QBContext.getInstance().getService(IRotateScreenManagerService.class);
        if (rotateService != null) {
            rotateService.onScreenChange(activity, activity.getResources().getConfiguration().orientation);
        }
    }
    public void onActivityCreate(QbActivityBase activity) {
    }
    @Override
    public boolean checkShuttingStatus(QbActivityBase activity, boolean needDelayToRestartActivity) {
        // Returns false only when the shut phase is negative and no restart is requested; any
        // other case ends the process.
        if ((QBContext.getInstance().getService(IBootService.class).getShutPhase() < 0) && (!needDelayToRestartActivity)) {
            return false;
        }

        try
        {
            AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
            // Relaunches with the activity's own intent, and 268435456 is
            // PendingIntent.FLAG_CANCEL_CURRENT, which replaces any pending intent that matches.
            PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, activity.getIntent(), 268435456);
            // Fires 300 ms later on the wall clock (type 1, AlarmManager.RTC), giving the process
            // time to exit before the activity comes back.
            alarmManager.set(1, System.currentTimeMillis() + 300L, pendingIntent);
        }
        catch (BadParcelableException e)
        {
            // If the intent cannot be parcelled, no relaunch is scheduled, but the activity still
            // finishes and the process still exits.
            e.printStackTrace();
        }
        activity.finish();

        ActivityUtils.exitProcess();
        return true;

    }
    @Override
    public void onActivityStart(QbActivityBase activity) {
    }
    public void onActivityRestart(QbActivityBase activity) {
    }
    @Override
    public void onActivityConfigurationChanged(QbActivityBase activity, Configuration newConfig)
    {
        IRotateScreenManagerService rotateService = QBContext.getInstance().getService(IRotateScreenManagerService.class);
        if (rotateService != null) {
            rotateService.onScreenChange(activity, newConfig.orientation);
        }
    }
    /**
     * Pause and stop both report orientation 0 to the rotation service.
     */
    public void onActivityPause(QbActivityBase activity) {
        IRotateScreenManagerService rotateService = QBContext.getInstance().getService(IRotateScreenManagerService.class);
        if (rotateService != null) {
            rotateService.onScreenChange(activity, 0);
        }

    }

    public void onActivityStop(QbActivityBase activity) {
        IRotateScreenManagerService rotateService = QBContext.getInstance().getService(IRotateScreenManagerService.class);
        if (rotateService != null) {
            rotateService.onScreenChange(activity, 0);
        }
    }
    @Override
    public void onActivityModeChanged(QbActivityBase activity, boolean isCompat) {
        IRotateScreenManagerService rotateService = QBContext.getInstance().getService(IRotateScreenManagerService.class);
        if (rotateService != null)
        {
            // Non-compat mode reports 2 in landscape and 1 otherwise; compat mode always reports
            // 1.
            if (!isCompat) {
                if (ScreenUtils.isLandscape()) {
                    rotateService.onScreenChange(activity, 2);
                } else {
                    rotateService.onScreenChange(activity, 1);
                }
            } else {
                rotateService.onScreenChange(activity, 1);
            }

        }
    }

    /**
     * Directions 33 and 1 (View.FOCUS_UP and FOCUS_BACKWARD) take the first branch, and 17 and 66
     * take none. Every path returns the first view argument as it came in.
     */
    public View onFocusSearch(FocusContainer focusContainer, View paramView1, View paramView2, int paramInt) {
        switch (paramInt) {
            case 33:
            case 1:
                if ((paramView1 == null) && ("x5webviewadapter".equalsIgnoreCase(paramView2.getClass().getSimpleName()))) {
                    paramView1 = null;
                }
                break;
        case 17:
        case 66:
        }
        return paramView1;
    }

    @Override
    public void onActivityLowMemory(Activity activity) {
        // Only MttFunctionActivity instances are handled; it sends the same message 130 as
        // BrowserFragmentImp.onLowMemory but records action 5203 instead of 5202.
        if ((activity instanceof MttFunctionActivity))
        {
            QBContext.getInstance().getService(IUserActionStatServer.class).addUserAction(5203);
            QBContext.getInstance().getService(IFrameworkDelegate.class).handleMttMessage(130, 0, 0, null, 0L);
        }
    }

    @Override
    public int getActivityFlags(ActivityBase activity)
    {
        int ret = 0;
        IRotateScreenManagerService rotateService = QBContext.getInstance().getService(IRotateScreenManagerService.class);
        if (rotateService != null)
        {
            // The rotate service's current request is read before any rotate request below, so
            // that earlier value is what the method returns.
            ret = rotateService.getCurrentRequest();
            if (activity.getIntent() != null	&& activity.getIntent().getExtras() != null)
            {
                // Bundle.getInt gives 0 when "screenmode" is missing, so a missing key and an
                // explicit 0 both lead to syncUserSetting.
                int screenMode = activity.getIntent().getExtras().getInt("screenmode");
                if (screenMode != 0)
                {
                    // An explicit screen mode from the intent wins over the user's setting, which
                    // is then not synced.
                    rotateService.requestRotate(null, screenMode, 2);
                    return ret;
                }
            }
            rotateService.syncUserSetting(activity);

        }
        // Stays 0 when the rotation service is unavailable.
        return ret;
    }

    @Override
    public void addFunctionWindow(FunctionWindow function)
    {
        IRotateScreenManagerService rotateService = QBContext.getInstance().getService(IRotateScreenManagerService.class);
        if (rotateService != null) {
            rotateService.addScreenChangeListener(function);
        }
    }

    @Override
    public void onWindowActive(boolean onlyMe, BusinessController controller)
    {
        String functionName = null;
        IStatisticsModuleService statService;
        // A null controller records nothing; otherwise the function name is mapped to a stat name
        // and a page enter is logged.
        if (controller != null)
        {
            functionName = controller.getFunctionName();
            statService = QBContext.getInstance().getService(IStatisticsModuleService.class);
            if (statService != null) {
                StatManager.getInstance().pageEnter(statService.getStatName(functionName), (byte)-1);
            }
        }
    }

    @Override
    public void onWindowDeactive(boolean nextFragment, BusinessController controller)
    {
        String functionName = null;
        IStatisticsModuleService statService;
        if (controller != null)
        {
          // Mirrors onWindowActive and logs the matching page exit for the same stat name.
          functionName = controller.getFunctionName();
          statService = QBContext.getInstance().getService(IStatisticsModuleService.class);
          if (statService != null)
          {
            StatManager.getInstance().pageExit(statService.getStatName(functionName), (byte)-1);
          }
        }

    }

    @Override
    public void removeFunctionWindow(FunctionWindow function)
    {
        IRotateScreenManagerService rotateService = QBContext.getInstance().getService(IRotateScreenManagerService.class);
        if (rotateService != null) {
            rotateService.removeScreenChangeListener(function);
        }
    }

    @Override
    public void onWindowFinish(QbActivityBase activity, int flags) {
        IRotateScreenManagerService rotateService = QBContext.getInstance().getService(IRotateScreenManagerService.class);
        if (rotateService != null) {
            rotateService.requestRotate(activity, flags, 1);
        }

    }

    @Override
    public void setWindowFlags(Window window, int flags) {
        // The full-screen manager's permission for this window becomes the first toolbar argument.
        boolean mallowed = FullScreenManager.getInstance().isFullScreenAllowed(window);
        // True only when none of the six bits 0x1, 0x2, 0x20, 0x800, 0x1000 and 0x8000 is set. For
        // example, flags 0x100 give true, and 0x102 give false.
        boolean soverride = ((flags & 1) == 0) && ((flags & 0x2) == 0)
                && ((flags & 0x1000) == 0)
                && ((flags & 0x800) == 0)
                && ((flags & 0x20) == 0) && ((flags & 0x8000) == 0);
        // Bit 0x100 becomes the last toolbar argument; with flags 0x100 both this and the value
        // above are true.
        boolean restore = (flags & 0x100) != 0;
        setToolbarVisibility(window, mallowed, soverride, restore);
        // Notification visibility is refreshed after every window-flag change, not only when the
        // toolbar changes.
        updateNotifyVisibility();
    }

    @Override
    public boolean checkAllowed(boolean enable, int requestState)
    {
        boolean ret = false;
        int i = 0;

        IRotateScreenManagerService rotateService = QBContext.getInstance().getService(IRotateScreenManagerService.class);
        if (rotateService != null) {
            // A current request of 3 sets i to 1; the later checks can only raise i to 1, never
            // clear it. This lookup assumes getMeta returns a non-null value for the current
            // activity.
            i = rotateService.getMeta(
                    ActivityHandler.getInstance().getCurrentActivity()).curRequest.mCurRequest == 3 ?
                    1 : 0;
        }
        if (ScreenUtils.isMultiWindowMode()) {
            i = 1;
        }
        BrowserFragment browserFragment = null;
        if (ActivityHandler.getInstance().getCurrentActivity() != null) {
            browserFragment = ActivityHandler.getInstance().getCurrentActivity().getBrowserFragment();
        }
        if (browserFragment != null)
        {
            int windowType = browserFragment.getWindowType();
            // Any window type other than 2 forces i to 1.
            i |= windowType != 2 ? 1 : 0;
        }

        // With i at 0, landscape with a screen height over 320 refuses. Bit 0x200 refuses at all
        // times, and bit 0x2000 refuses on large screens. These refusals are checked before any
        // rule that allows.
        if (((ScreenUtils.isLandscape()) && (ScreenUtils.getScreenHeight() > 320) && (i == 0))
                || ((requestState & 0x200) != 0)
                || (((requestState & 0x2000) != 0) && (ScreenUtils.isLargeScreen())))
        {
            ret = false;
        }
        else if ((!enable) && ((requestState & 0x800) != 0))
        {
            ret = true;
        }
        else if (((requestState & 0x1) == 0) && ((requestState & 0x400) == 0)
                && ((requestState & 0x20) == 0) && ((requestState & 0x8000) == 0))
        {
            if ((requestState & 0x100) != 0) {
                ret = true;
            } else if (((requestState & 0x2) == 0) && ((requestState & 0x1000) == 0)
                    && ((requestState & 0x10) == 0)
                    && ((requestState & 0x4000) == 0))
            {
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public boolean isTouchIntercepted()
    {
        return false;
    }

    @Override
    public void onActivityDestroy(QbActivityBase activity)
    {
        IRotateScreenManagerService rotateService = QBContext.getInstance().getService(IRotateScreenManagerService.class);
        if (rotateService != null) {
            rotateService.removeMeta(activity);
        }
    }

    @Override
    public void onActivityResume(QbActivityBase activity)
    {
        // An activity is passed to ActivityHandler unless it is the main activity while the boot
        // service is not running; a null activity is passed on as well.
        if ((activity == null) || (!activity.isMainActivity()) || (QBContext.getInstance().getService(IBootService.class).isRunning())) {
            ActivityHandler.getInstance().onActivityResumed(activity);
        }

    }

    @Override
    public void onActivityFocusChanged(QbActivityBase activity, boolean hasFocus)
    {
        // Uses the same filter as onActivityResume, and only when focus is gained.
        if ((hasFocus) && ((activity == null) || (!activity.isMainActivity()) || (QBContext.getInstance().getService(IBootService.class).isRunning()))) {
            ActivityHandler.getInstance().onActivityFocused(activity);
        }

    }

    @Override
    public void onActivityUnregistered(QbActivityBase activity)
    {
        QbActivityBase activityBase = ActivityHandler.getInstance().getCurrentActivity();
        // Main state becomes 0 when the unregistered activity is the current one or shares its
        // task.
        if ((activityBase != null) && ((activityBase == activity) || (activityBase.getTaskId() ==ActivityHandler.getInstance().getTaskIdOf(activity)))) {
            QBContext.getInstance().getService(IBootService.class).setMainState(0);
        }

    }

    @Override
    public void onActivityConfigurationUpdated(QbActivityBase activity, Configuration newConfig)
    {
        QBContext.getInstance().getService(IPluginService.class).onConfigurationChanged(newConfig);
    }

    public void setMainStateActive()
    {
        QBContext.getInstance().getService(IBootService.class).setMainState(1);
    }

    @Override
    public void removeNamedEvent(String name)
    {
        // A null or empty name falls back to "light_wnd"; otherwise the name is mapped through
        // PageNameUtils.
        String pageName = "light_wnd";
        if (!TextUtils.isEmpty(name)) {
            pageName = PageNameUtils.getPageName(name);
        }
        // Logs a page enter, with the same effect as onNamedEvent.
        StatManager.getInstance().pageEnter(pageName, (byte)0);
    }

    @Override
    public void onNamedEvent(String name)
    {
        String pageName = "light_wnd";
        if (!TextUtils.isEmpty(name)) {
            pageName = PageNameUtils.getPageName(name);
        }
        StatManager.getInstance().pageEnter(pageName, (byte)0);
    }

    @Override
    public void clearNamedEvent(String name)
    {
        String pageName = "light_wnd";
        if (!TextUtils.isEmpty(name)) {
            pageName = PageNameUtils.getPageName(name);
        }
        // Logs a page exit; hasNamedEvent below does the same.
        StatManager.getInstance().pageExit(pageName, (byte)0);
    }

    @Override
    public void hasNamedEvent(String name)
    {
        String pageName = "light_wnd";
        if (!TextUtils.isEmpty(name)) {
            pageName = PageNameUtils.getPageName(name);
        }
        StatManager.getInstance().pageExit(pageName, (byte)0);
    }

    public void prepareFunctionWindow(String windowId)
    {
        // Switching on a String throws NullPointerException for a null windowId, so callers must
        // pass a non-null id. The four ids listed here are prepared on every call.
        switch(windowId){
            case "function/setting":
            case "function/download":
            case "function/video":
            case "function/tmsfreewifi":
                AppWindowController.getInstance().prepareWindow(windowId);
                break;
        }
        if("function/tmsrubbishclean".equals(windowId)) {
            // The rubbish-clean window is prepared only if it is not already prepared, so repeated
            // calls do not prepare it again.
            if(!AppWindowController.getInstance().isWindowPrepared(windowId)){
                AppWindowController.getInstance().prepareWindow(windowId);
            }
        }
    }

    @Override
    public void onActivityZoneChanged(QbActivityBase activity) {
    }

    @Override
    public void onActivitySizeChanged(QbActivityBase activity) {
    }

    @Override
    public void onAppForeground(QbActivityBase activity) {
    }

    @Override
    public void onAppBackground() {
    }

    private void setToolbarVisibility(Window window, boolean isShow, boolean doAnimation, boolean isForce)
    {
        LogUtils.d("WindowExtensionImp","setToolbarVisibility1:"+isShow+" animation:"+doAnimation);
        LogUtils.d("WindowExtensionImp","setToolbarVisibility2:"+isShow+" animation:"+doAnimation
                +" showHoverBtn:"+FullScreenManager.getInstance().canShowNavigation(window));

        // Passes the values on to the framework delegate, which applies them only if its toolbar
        // is initialised. The third argument is whether the full-screen manager allows navigation
        // for this window.
        QBContext.getInstance().getService(IFrameworkDelegate.class).setToolbarVisibilityIfInit(isShow,
                doAnimation,
                FullScreenManager.getInstance().canShowNavigation(window),
                isForce);
    }

    private void updateNotifyVisibility()
    {
        // The notification service is told to hide exactly when the full-screen manager reports
        // that the screen is not in image full-screen.
        boolean bNeedHidden = FullScreenManager.getInstance().isNotImageFullScreen();
        QBContext.getInstance().getService(INotify.class).setNeedHidden(bNeedHidden);
    }
}
