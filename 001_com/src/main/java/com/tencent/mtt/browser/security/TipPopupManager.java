/*
 * Singleton that turns security check results into tip popups and relays install and uninstall of
 * an external security app to listeners. Results arrive as message 4. For levels 2 and 3 it turns
 * the tip setting on and counts the page in preferences. Unless the host is ignored, it then
 * builds or reuses one SafetyTipPopup and posts message 5 to show it at the current decor view.
 * Package broadcasts become messages 0 and 1 on the main handler, so listeners are notified on the
 * main thread.
 */
package com.tencent.mtt.browser.security;

import com.tencent.mtt.browser.security.facade.state.InstallState;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.lifecycle.ShutdownListener;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.utils.PackageUtils2;
import com.tencent.mtt.browser.engine.AppBroadcastObserver;
import com.tencent.mtt.browser.engine.AppBroadcastReceiver;
import com.tencent.mtt.browser.security.facade.SafetyEventListener;
import com.tencent.mtt.browser.security.facade.SafetySettingKeys;
import com.tencent.mtt.browser.security.facade.SafetyUtils;
import com.tencent.mtt.browser.security.facade.SecurityCheckResult;
import com.tencent.mtt.settings.PreferenceStore;
import com.tencent.mtt.settings.PublicSettingManager2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class TipPopupManager extends PreferenceStore implements Handler.Callback, ShutdownListener, AppBroadcastObserver {
  final int msgSpare3;
  boolean tipEnabled;
  /**
   * Compared, ignoring case, against only the host part of a popup's url in isSuppressed.
   */
  public String pageUrl;
  private static TipPopupManager sInstance = null;
  final int msgSecurityEvent;
  List<SafetyEventListener> listeners;
  final int msgPackageAdded;
  private SafetyTipPopup securityDialog;
  public Handler mainHandler;
  final int msgPackageRemoved;
  Set<String> ignoredHosts;
  boolean tipChecked;
  final int msgSpare2;
  private Handler workerHandler;

  private TipPopupManager() {
    super("safety_records", 0);
    this.msgPackageAdded = 0;
    this.msgPackageRemoved = 1;
    this.msgSpare2 = 2;
    this.msgSpare3 = 3;
    this.msgSecurityEvent = 4;
    // Both handlers use this object as callback, so messages sent to either one end up in
    // handleMessage; one runs on the main looper, the other on the short-task looper.
    this.mainHandler = new Handler(Looper.getMainLooper(), this);
    this.workerHandler = new Handler(BrowserExecutorSupplier.getLooperForRunShortTime(),
                                     this);
    AppBroadcastReceiver.getInstance().addBroadcastObserver(this);
  }

  /**
   * Synchronized so that concurrent first calls create one instance, and the broadcast
   * registration in the constructor happens once.
   */
  public static synchronized TipPopupManager getInstance() {
    if (sInstance == null)
    {
      sInstance = new TipPopupManager();
    }

    return sInstance;
  }

  /**
   * Writes the preference and the cache together and marks the flag as checked, so isTipEnabled
   * skips the stored read afterwards.
   */
  public void setTipEnabled(boolean enabled) {
    setBoolean(SafetySettingKeys.KEY_TIP_ENABLED, enabled);
    this.tipEnabled = enabled;
    this.tipChecked = true;
  }

  /**
   * The stored flag, default false, is read only on the first call; later calls return the cached
   * value.
   */
  public boolean isTipEnabled() {
    if (!this.tipChecked) {
      this.tipEnabled = getBoolean(SafetySettingKeys.KEY_TIP_ENABLED, false);
      this.tipChecked = true;
    }

    return this.tipEnabled;
  }

  /**
   * Ignored hosts are kept only in memory, in a set created on the first add.
   */
  public void addIgnoredHost(String host) {
    if (this.ignoredHosts == null) {
      this.ignoredHosts = new HashSet();
    }
    this.ignoredHosts.add(host);
  }

  public boolean isHostIgnored(String host) {
    if (this.ignoredHosts != null) {
      return this.ignoredHosts.contains(host);
    }

    return false;
  }

  /**
   * Null and duplicate listeners are ignored.
   */
  public void addListener(SafetyEventListener listener) {
    if (listener != null) {
      if (this.listeners == null) {
        this.listeners = new ArrayList<>();
      }
      if (!this.listeners.contains(listener)) {
        this.listeners.add(listener);
      }
    }
  }

  /**
   * The list is dropped when its last listener is removed, so the null checks in handleMessage
   * also cover the empty case.
   */
  public void removeListener(SafetyEventListener listener) {
    if ((this.listeners != null) && (listener != null)
      && this.listeners.remove(listener) && (this.listeners.size() == 0)) {
      this.listeners = null;
    }
  }

  public void dismissDialog()
  {
    if (this.securityDialog != null) {
      // Removing pending message 5 first stops a queued show from reopening the popup that is
      // being dismissed.
      this.mainHandler.removeMessages(5);
      this.securityDialog.dismiss();
    }
  }

  private void handleSecurityEvent(SecurityCheckResult result) {
    if (result == null) {
      return;
    }
    int i = result.level;
    String url = result.url;

    // Both branches act only on levels 2 and 3, and any other level returns with no side effects.
    // They differ in the popup page type, and only the pervasive branch may also start the
    // security service.
    if (!SafetyUtils.isPervasiveTipEnabled()) {
      switch (i) {
      case 2:
      case 3:
        if (!isTipEnabled())
        {
          setTipEnabled(true);
        }

        // The count is raised even when the host is ignored and no popup is shown; for example, a
        // stored 4 becomes 5.
        int j = getInt(
          SafetySettingKeys.KEY_DANGER_PAGE_COUNT, 0);

        setInt(
          SafetySettingKeys.KEY_DANGER_PAGE_COUNT, j + 1);

        if (!isHostIgnored(UrlUtils.getHost(url))) {
          showDialog(url, result, SafetyTipPopup.PageType.DANGER_PAGE_DEFAULT, false);break;
        }

        break;
      default:
        return;
      }
    }else switch (i) {
      case 2:
      case 3:
        if (!isTipEnabled())
        {
          setTipEnabled(true);
        }

        int k = getInt(
          SafetySettingKeys.KEY_DANGER_PAGE_COUNT, 0);

        setInt(
          SafetySettingKeys.KEY_DANGER_PAGE_COUNT, k + 1);

        if (!isHostIgnored(UrlUtils.getHost(url))) {
          showDialog(url, result, SafetyTipPopup.PageType.DANGER_PAGE_PERVASIVE, false);
        }

        // Starting the service is considered only when the stored description type is 0.
        if (PublicSettingManager2.getInstance().getInt("key_safety_tip_desc_type", 0) != 0) {
          break;
        }

        // The security service is only started when the app's state is off or unknown.
        InstallState installState = SafetyInstallHelper.getSecurityAppStatus();
        // With the install check in SafetyInstallHelper, a missing app gives UNINSTALL and skips
        // this step, while an installed app gives INSTALL_UNKNOWN and starts the service unforced.
        if ((installState != InstallState.INSTALL_OFF) &&
          (installState != InstallState.INSTALL_UNKNOWN)) break;
        SafetyInstallHelper.startSecurityService(ContextHolder.getAppContext(), false); break;
      default:
        return;
      }
  }

  /**
   * A null popup counts as stale; otherwise the answer comes from isUrlDifferent on the popup's
   * url.
   */
  public boolean isDialogStale(SafetyTipPopup dialog) {
    if (dialog == null) {
      return true;
    }
    return isUrlDifferent(dialog.getUrl(), "");
  }

  /** A tip for the host the user chose to continue to (see SecurityConfirmDialog) is not shown. */
  public boolean isSuppressed(SafetyTipPopup popup) {
    return !TextUtils.isEmpty(this.pageUrl) && this.pageUrl.equalsIgnoreCase(UrlUtils.getHost(popup.getUrl()));
  }

  public boolean isUrlDifferent(String url, String otherUrl)
  {
    String strippedOther = stripUrl(otherUrl);
    String strippedUrl = stripUrl(url);
    // An empty stripped url counts as different even if the other one is also empty. Example:
    // "a.com/x?q=1" and "A.COM/x#top" both strip to the same path ignoring case, so they are not
    // different.
    return (TextUtils.isEmpty(strippedUrl)) || (!strippedUrl.equalsIgnoreCase(strippedOther));
  }

  // Cuts the url before its query or fragment, whichever comes first.
  private String stripUrl(String url) {
    // Null, empty or blank input is returned unchanged.
    if ((!TextUtils.isEmpty(url)) && (!"".equalsIgnoreCase(url.trim()))) {
      int i = url.indexOf("#");
      int j = url.indexOf("?");

      if ((j != -1) && (i != -1)) {
        // Example: "p?a#b" has '?' at 1 and '#' at 3, so it is cut at 1 to "p"; "p#b?a" also gives
        // "p".
        url = url.substring(0, j < i ? j : i);
      } else if (j != -1) {
        url = url.substring(0, j);
      } else if (i != -1) {
        url = url.substring(0, i);
      }
    }
    return url;
  }

  public void showDialog(String url, SecurityCheckResult result, SafetyTipPopup.PageType pageType, boolean delayed) {
    if (TextUtils.isEmpty(url)) {
      return;
    }

    // A popup is offered only when the current activity is also the record activity and a result
    // is present.
    QbActivityBase activity = ActivityHandler.getInstance().getCurrentActivity();
    if ((activity == null) || 
      (activity != ActivityHandler.getInstance().getRecordActivity())
      || (result == null)) {
      return;
    }

    // The popup is reused only within the same activity. With the same url and page type it
    // returns if already showing, and otherwise is rescheduled. With a different type or url it is
    // dismissed and retargeted in place. For another activity, or when there is no popup yet, a
    // new one is built.
    if ((this.securityDialog != null) && (activity == this.securityDialog.context))
    {
      String dialogUrl = this.securityDialog.getUrl();
      if ((!TextUtils.isEmpty(dialogUrl)) && (dialogUrl.equalsIgnoreCase(url)))
      {
        if (this.securityDialog.getPageType() != pageType) {
          this.securityDialog.dismiss();
          this.securityDialog.updateTip(pageType, result.level, result.type, url);
        }
        else if (this.securityDialog.isShowing()) {
          return;
        }
      }
      else {
        this.securityDialog.dismiss();
        this.securityDialog.updateTip(pageType, result.level, result.type, url);
      }
    }
    else {
      this.securityDialog = new SafetyTipPopup(activity, pageType, result.level, result.type, url);
    }

    scheduleDialogShow(delayed);
  }

  /**
   * The current activity's decor view at posting time becomes the anchor. With no activity,
   * msg.obj stays null and message 5 shows nothing. Delayed posts wait 600 ms.
   */
  public void scheduleDialogShow(boolean delayed)
  {
    if (this.securityDialog != null) {
      Message message = Message.obtain();
      message.what = 5;
      QbActivityBase activity = ActivityHandler.getInstance().getCurrentActivity();
      if (activity != null) {
        message.obj = activity.getWindow().getDecorView();
      }
      if (delayed) {
        this.mainHandler.sendMessageDelayed(message, 600L);
      }
      else
        this.mainHandler.sendMessage(message);
    }
  }

  @Override
  public void onBroadcastReceiver(Intent intent)
  {
    if (intent == null) {
      return;
    }
    // Only the security app's package, compared ignoring case, is relayed; the other packages are
    // only logged.
    if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
      LogUtils.d("SafetyPerceptionManager", "package added");
      if ("com.tencent.qqpimsecure".equalsIgnoreCase(PackageUtils2.getPackageName(intent))) {
        LogUtils.d("SafetyPerceptionManager", "qqpimsecure is added");
        this.mainHandler.sendEmptyMessage(0);
      }
    }
    else if ("android.intent.action.PACKAGE_REMOVED".equals(intent.getAction())) {
      LogUtils.d("SafetyPerceptionManager", "package removed");
      if ("com.tencent.qqpimsecure".equalsIgnoreCase(PackageUtils2.getPackageName(intent))) {
        LogUtils.d("SafetyPerceptionManager", "qqpimsecure removed");
        this.mainHandler.sendEmptyMessage(1);
      }
    }
  }

  @Override
  public void onShutdown()
  {
    // Undoes the broadcast registration made in the constructor.
    AppBroadcastReceiver.getInstance().removeBroadcastObserver(this);
  }

  // 0: app installed, 1: app removed, 4: security result, 5: show dialog, 6: dismiss dialog.
  @Override
  public boolean handleMessage(Message msg)
  {
    switch (msg.what) {
    case 0:
      if (this.listeners != null) {
        Iterator<SafetyEventListener> iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
          SafetyEventListener listener = iterator.next();
          listener.onQQSecureInstall();
        }
      }
      break;
    case 1:
      if (this.listeners != null) {
        Iterator<SafetyEventListener> iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
          SafetyEventListener listener = iterator.next();
          listener.onQQSecureUninstall();
        }
      }
      break;
    case 4:
      if ((msg.obj instanceof SecurityCheckResult))
        handleSecurityEvent((SecurityCheckResult)msg.obj);
      break;
    case 5:
      // Message 5 takes either a bare anchor View, which is shown with the current popup, or a
      // two-element array holding a specific popup and its anchor; anything else is dropped.
      if ((msg.obj instanceof View)) {
        if (this.securityDialog != null)
          this.securityDialog.show((View)msg.obj);
      }
      else if (((msg.obj instanceof Object[])) && 
        (((Object[])msg.obj).length == 2))
      {
        Object[] pair = (Object[])msg.obj;
        if (((pair[0] instanceof SafetyTipPopup)) && ((pair[1] instanceof View)))
        {
          ((SafetyTipPopup)pair[0]).show((View)pair[1]);
        }
      }
      break;
    case 6:
      // Message 6 calls reshow on the popup carried in obj, or on the current popup when obj is
      // not one.
      if ((msg.obj instanceof SafetyTipPopup))
        ((SafetyTipPopup)msg.obj).reshow();
      else if (this.securityDialog != null) {
        this.securityDialog.reshow();
      }
      break;
    // Codes 2 and 3 are reported as handled but do nothing; unknown codes return false.
    case 2:
    case 3:
      break;
    default:
      return false;
    }
    return true;
  }
}
