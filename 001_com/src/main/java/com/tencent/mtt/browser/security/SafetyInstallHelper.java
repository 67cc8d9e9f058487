/*
 * Static helpers that check for an external security app, launch it or start its service, and open
 * the browser's cleanup or security-settings windows. The install check returns UNINSTALL when the
 * package is absent and INSTALL_UNKNOWN on every other path. openCleanupPage uses that result to
 * choose between launching the app and loading the built-in cleanup window. The launch and
 * service-start helpers print and swallow exceptions, and they record a behaviour stat only after
 * the start call returns.
 */
package com.tencent.mtt.browser.security;

import com.tencent.mtt.browser.security.facade.state.InstallState;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.PackageUtils2;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.browser.security.facade.SafetySettingKeys;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.util.List;

class SafetyInstallHelper {
  public static InstallState getSecurityAppStatus() {
    if (!PackageUtils2.isPackageInstalled(
      "com.tencent.qqpimsecure", ContextHolder.getAppContext()))
    {
      return InstallState.UNINSTALL;
    }

    // On SDK levels above 21 the check stops here without reading running processes.
    if (ScreenUtils.getSdkVersion() > 21)
    {
      return InstallState.INSTALL_UNKNOWN;
    }

    ActivityManager activityManager = (ActivityManager)ContextHolder.getAppContext().getSystemService("activity");
    List<ActivityManager.RunningAppProcessInfo> processes = null;
    if (activityManager != null)
    {
      try
      {
        processes = activityManager.getRunningAppProcesses();
      } catch (Exception e) {
        e.printStackTrace();
      }

      // The process list is read, but its contents do not change the result; both returns below
      // give INSTALL_UNKNOWN.
      if (processes != null)
      {
        processes.size();
      }

      return InstallState.INSTALL_UNKNOWN;
    }

    return InstallState.INSTALL_UNKNOWN;
  }

  /**
   * Does nothing when context is null or the package has no launch intent. destView is added to
   * the bundle only when it is positive, and one specific value also adds an ignore-package extra.
   */
  public static void launchSecurityApp(Context context, int destView)
  {
    if (context == null) {
      return;
    }

    PackageManager packageManager = context.getPackageManager();
    Intent intent = packageManager.getLaunchIntentForPackage("com.tencent.qqpimsecure");

    if (intent != null) {
      Bundle bundle = new Bundle();

      bundle.putString("platform_id", "com.tencent.mtt");
      bundle.putString("show_channel", "10223");

      if (destView > 0) {
        bundle.putInt("dest_view", destView);
        // This extra goes on the intent directly rather than into the bundle.
        if (destView == 9633793) {
          intent.putExtra("extra_optimize_ignore_pkg", "com.tencent.xiafan");
        }
      }

      intent.putExtras(bundle);
      // NEW_TASK is needed because callers such as openCleanupPage pass the application context,
      // and starting an activity from a non-activity context requires it.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      try {
        context.startActivity(intent);
        StatManager.getInstance().statUserBehavior("AWNA102");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public static void startSecurityService(Context context, boolean force) {
    // The service starts only when forced or when background services are not restricted; the null
    // check on context comes after that test.
    if ((force) || (!ScreenUtils.isBackgroundServiceRestricted())) {
      if (context == null) {
        return;
      }

      Intent intent = new Intent();
      intent.setAction("com.tencent.qqpimsecure.TMS_LITE_SERVICE");
      intent.putExtra("platform_id", "com.tencent.mtt");
      // The explicit component names the target service, so delivery does not depend on resolving
      // the action.
      intent.setComponent(new ComponentName("com.tencent.qqpimsecure", "com.tencent.qqpimsecure.service.TMSLiteService"));

      try
      {
        context.startService(intent);
        StatManager.getInstance().statUserBehavior("AWNA101");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public static void openCleanupPage()
  {
    // Any status other than UNINSTALL, including INSTALL_UNKNOWN, counts as installed and launches
    // the app.
    if (getSecurityAppStatus() != InstallState.UNINSTALL) {
      launchSecurityApp(ContextHolder.getAppContext(), 9502721);
    } else {
      WindowRequest request = new WindowRequest("function/tmsrubbishclean").setWindowType(2).setExtras((Bundle) null).setAnimated(true);

      QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(request);
    }
  }

  public static void openSecuritySetting(final int level, final String url)
  {
    // An unknown level opens nothing.
    if (!MttSecurityManager.getInstance().isKnownLevel(level)) {
      return;
    }
    final Bundle bundle = new Bundle();
    bundle.putInt("enterType", 41);
    bundle.putInt("securityLevel", level);

    if (!TextUtils.isEmpty(url)) {
      bundle.putString("url", url);
    }

    bundle.putInt("ViewID", 31);

    // The bundle is built on the calling thread, and only the window load is posted to the main
    // thread.
    BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable()
    {
      @Override
      public void run() {
        WindowRequest request = new WindowRequest("function/setting").setWindowType(2).setExtras(bundle).setAnimated(true).setActivityClass(MttFunctionActivity.class);

        QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(request);
      }
    });
  }
}
