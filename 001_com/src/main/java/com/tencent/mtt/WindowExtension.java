/*
 * Extension contract, marked with @Extension, for callbacks about activity lifecycle, function
 * windows, named events and full-screen checks. QbActivityBase looks up the implementation through
 * AppManifest at each event and skips the call when none is registered. It calls the attach,
 * shutting-status, start, resume, configuration, destroy, zone, size, mode and low-memory methods.
 */
package com.tencent.mtt;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.Window;

import com.tencent.common.manifest.annotation.Extension;
import com.tencent.mtt.base.functionwindow.BusinessController;
import com.tencent.mtt.base.functionwindow.FunctionWindow;

@Extension
public interface WindowExtension {
    public void onActivityResume(QbActivityBase activity);

    public void onActivityDestroy(QbActivityBase activity);

    public void onActivityStart(QbActivityBase activity);

    public void onActivityZoneChanged(QbActivityBase activity);

    public void onActivitySizeChanged(QbActivityBase activity);

    public void onActivityModeChanged(QbActivityBase activity, boolean isCompat);

    /**
     * Takes a plain Activity; QbActivityBase calls it from onLowMemory after the superclass has
     * run.
     */
    public void onActivityLowMemory(Activity activity);

    public void setWindowFlags(Window window, int flag);

    public void onActivityConfigurationChanged(QbActivityBase activity, Configuration newConfig);

    public void onActivityConfigurationUpdated(QbActivityBase activity, Configuration newConfig);

    public void onNamedEvent(String name);

    public void clearNamedEvent(String name);

    public void removeNamedEvent(String name);

    public void removeFunctionWindow(FunctionWindow fun);

    public void addFunctionWindow(FunctionWindow fun);

    public void onActivityFocusChanged(QbActivityBase activity, boolean hasFocus);

    /**
     * QbActivityBase returns this result from its own checkShuttingStatus, passing goBack through
     * unchanged.
     */
    public boolean checkShuttingStatus(QbActivityBase activity, boolean goBackIfFlag);

    /**
     * QbActivityBase passes false until a main activity has attached once, and true after that.
     */
    public void onActivityAttached(boolean isFirstAttached, QbActivityBase activity);
    
    public int getActivityFlags(ActivityBase activity);

    public void onActivityUnregistered(QbActivityBase activity);

    public void onAppForeground(QbActivityBase activity);

    public void onAppBackground();

    /** Whether full-screen request bit requestState may be applied (enable true) or cleared. */
    public boolean checkAllowed(boolean enable, int requestState);

    public boolean isTouchIntercepted();

    public void onWindowActive(boolean onlyMe, BusinessController controller);

    public void onWindowDeactive(boolean nextFragment, BusinessController controller);

    /** A function window finishes; flags is what getActivityFlags gave when it was made. */
    public void onWindowFinish(QbActivityBase activity, int flags);

    public void hasNamedEvent(String name);
}
