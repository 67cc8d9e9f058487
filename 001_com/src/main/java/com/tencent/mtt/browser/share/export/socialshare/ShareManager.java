package com.tencent.mtt.browser.share.export.socialshare;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.wup.DomainWhiteListManager;
import com.tencent.mtt.browser.share.export.ShareImpl;
import com.tencent.mtt.browser.share.facade.ShareEventListener;
import com.tencent.mtt.browser.share.facade.ShareMessage;
import com.tencent.mtt.browser.share.facade.ShareStateListener;
import com.tencent.mtt.external.qrcode.facade.QrCodeListener;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import com.tencent.xiafan.R;

public class ShareManager
  implements DialogInterface.OnDismissListener
{
  private static ShareManager instance = null;
  /**
   * A copy-on-write list lets listeners, such as the one in QzoneShareItem, remove themselves
   * while a notification loop is running.
   */
  private CopyOnWriteArrayList<ShareStateListener> listeners = new CopyOnWriteArrayList<ShareStateListener>();
  private ShareMessage currentMessage;
  /**
   * The menu currently shown, or null; onDismiss clears it and each showMenu call replaces it.
   */
  private ShareMenuView menu;

  private void showMenu(Activity activity, ShareMessage message)
  {
    // Any open menu is dismissed first so only one exists at a time; the null check that follows
    // is then always true.
    if (this.menu != null)
    {
      this.menu.dismiss();
      this.menu = null;
    }
    if (this.menu == null)
    {
      // Without a given activity, the recorded one is used; if that is also null, no menu is shown
      // and nothing is reported.
      if (activity == null)
        activity = ActivityHandler.getInstance().getRecordActivity();
      if (activity != null)
      {
        this.menu = new ShareMenuView(activity);
        this.menu.setShareMessage(message);
        this.menu.setOnDismissListener(this);
        this.menu.show();
        QBContext.getInstance().getService(IAccountService.class).reportUserBehaviour(1);
      }
    }
  }

  @Override
  public void onDismiss(DialogInterface dialog)
  {
    this.menu = null;
  }

  public static ShareManager getInstance()
  {
    if (instance == null)
      instance = new ShareManager();
    return instance;
  }

  private ShareManager()
  {
  }

  public void addListener(ShareStateListener listener)
  {
    // Duplicates are ignored, so a listener added twice is still called once per notification.
    if (!this.listeners.contains(listener))
      this.listeners.add(listener);
  }

  public void removeListener(ShareStateListener listener)
  {
    this.listeners.remove(listener);
  }

  public void share(ShareMessage message)
  {
    doShare(message.activity, message);
  }

  private void doShare(Activity activity, ShareMessage message)
  {
    // A message with type -1 is dropped silently, before currentMessage is replaced.
    if ((message == null) || (message.type == -1))
      return;
    this.currentMessage = message;
    // Must come after the assignment above, because handleFileUrl writes into currentMessage.
    handleFileUrl(this.currentMessage.url);
    if (message.toApp == -1)
    {
      showMenu(activity, message);
    }
    else
    {
      // A rejected target has already shown its toast and notified -2 inside isTargetAvailable.
      if (!isTargetAvailable(message.toApp))
        return;
      ShareItem shareItem = ShareItemFactory.create(message.toApp);
      // EmptyShareItem means the factory does not know this channel number, so nothing is shared
      // and nothing is reported.
      if ((shareItem instanceof EmptyShareItem))
        return;
      shareItem.bindMessage(message);
      shareItem.share();
      QBContext.getInstance().getService(IAccountService.class).reportUserBehaviour(1);
      statLoginType();
    }
  }

  public void shareFromIntent(Intent intent)
  {
    if (intent == null)
      return;
    // Unlike share(), the message here is built from intent extras, and its activity is filled
    // from the recorded activity when absent.
    this.currentMessage = parseMessage(intent);
    if (this.currentMessage.activity == null)
      this.currentMessage.activity = ActivityHandler.getInstance().getRecordActivity();
    handleFileUrl(this.currentMessage.url);
    int toApp = intent.getIntExtra("toApp", -1);
    if (toApp == -1)
    {
      showMenu(null, this.currentMessage);
    }
    else
    {
      if (!isTargetAvailable(toApp))
        return;
      ShareItem shareItem = ShareItemFactory.create(toApp);
      if ((shareItem instanceof EmptyShareItem))
        return;
      // The item may consume the intent itself; in that case binding, sharing and the stats are
      // all skipped.
      if (shareItem.handleIntent(intent))
        return;
      shareItem.bindMessage(this.currentMessage);
      shareItem.share();
      QBContext.getInstance().getService(IAccountService.class).reportUserBehaviour(1);
      statLoginType();
    }
  }

  static void statLoginType()
  {
    // 0 without a valid login, 1 when isQQAccount holds, 2 when isWXAccount holds. For example, a
    // valid QQ login records CCSH01_1.
    int loginType = 0;
    AccountInfo accountInfo = QBContext.getInstance().getService(IAccountService.class).getCurrentUserInfo();
    if ((accountInfo != null) && (accountInfo.isValidLogin()))
    {
      if (accountInfo.isQQAccount())
        loginType = 1;
      else if (accountInfo.isWXAccount())
        loginType = 2;
    }
    StatManager.getInstance().statUserBehavior("CCSH01" + "_" + loginType);
  }

  public void shareWithCallback(final ShareMessage message, final int width, final int height, final int margin, final QrCodeListener listener)
  {
    if ((message == null) || (message.type == -1))
      return;
    // Fills in default channel 1 and a fixed shareApp of 1200 before building the URL; this
    // changes the caller's message object.
    if (message.shareChannel == -1)
      message.shareChannel = 1;
    message.shareApp = 1200;
    ShareUrlBuilder builder = new ShareUrlBuilder();
    String appId = String.valueOf(13);
    // The callback ignores the result code and uses the returned URL both for the message and for
    // the QR code.
    builder.build(message, appId, new ShareUrlBuilder.Callback()
    {
      @Override
      public void onResult(int result, String url, String title, String description, String iconUrl, String imageUrl, String extra, int flags)
      {
        message.url = url;
        QrCodeShareHelper.showQrCode(url, width, height, margin, listener);
      }
    });
  }

  private void handleFileUrl(String url)
  {
    if ((TextUtils.isEmpty(url)) || (!url.startsWith("file://")))
      return;
    String path = UrlUtils.decode(url);
    path = path.replaceFirst("file://", "");
    File file = new File(path);
    // Only an existing file switches the message to type 4 and sets srcPath; otherwise the message
    // is left unchanged.
    if (file.exists())
    {
      this.currentMessage.type = 4;
      this.currentMessage.srcPath = path;
    }
  }

  private boolean isTargetAvailable(int toApp)
  {
    ContextHolder.getAppContext();
    // Each failing check shows a toast, reports -2 to listeners using currentMessage.toApp rather
    // than the toApp argument, and rejects the target. Channels other than 3, 4, 1 and 8 pass
    // without a check.
    if ((toApp == 3) && (!ShareImpl.getInstance().isSupportQZone(this.currentMessage.fromWhere)))
    {
      MttToaster.show(R.string.qzone_not_installed, 0);
      getInstance().notifyShareFinished(-2, this.currentMessage.toApp);
      return false;
    }
    if ((toApp == 4) && (!ShareImpl.getInstance().isSupportQQ()))
    {
      MttToaster.show(R.string.qq_not_installed, 0);
      getInstance().notifyShareFinished(-2, this.currentMessage.toApp);
      return false;
    }
    if (((toApp == 1) || (toApp == 8)) && (!ShareImpl.getInstance().isSupporWx()))
    {
      MttToaster.show(R.string.wx_not_installed, 0);
      getInstance().notifyShareFinished(-2, this.currentMessage.toApp);
      return false;
    }
    return true;
  }

  public void notifyShareEvent(int event, int appType)
  {
    // Only listeners that also implement ShareEventListener receive events; all others are
    // skipped.
    for (ShareStateListener listener : this.listeners)
    {
      if ((listener instanceof ShareEventListener))
        ((ShareEventListener)listener).onShareEvent(event, appType);
    }
  }

  public void notifyShareInfoUpdated()
  {
    for (ShareStateListener listener : this.listeners)
    {
      if (listener != null)
        listener.onShareInfoUpdated();
    }
  }

  public void notifyShareFinished(int result, int appType)
  {
    // Iterates over a snapshot array, since some listeners, such as the one in QzoneShareItem,
    // remove themselves inside onShareFinished.
    ShareStateListener[] snapshot = this.listeners.toArray(new ShareStateListener[this.listeners.size()]);
    for (ShareStateListener listener : snapshot)
    {
      if (listener == null)
        continue;
      listener.onShareFinished(result, appType);
    }
    // Records an extra stat when the current message came from source 13 and the finished app type
    // is 1 or 8.
    if ((this.currentMessage != null) && (this.currentMessage.fromWhere == 13) && ((appType == 8) || (appType == 1)))
      StatManager.getInstance().statUserBehavior("AWNJ114");
  }

  public ShareMessage parseMessage(Intent intent)
  {
    // Missing extras fall back to the defaults given here (0, -1, false or null); fromWhere and
    // supportedChannels are not read from the intent.
    ShareMessage message = new ShareMessage(intent.getIntExtra("type", 0));
    message.title = intent.getStringExtra("title");
    message.customText = intent.getStringExtra("customTxt");
    message.url = intent.getStringExtra("url");
    message.srcPath = intent.getStringExtra("srcPath");
    message.description = intent.getStringExtra("des");
    message.validUrl = intent.getBooleanExtra("validurl", false);
    message.shareChannel = intent.getIntExtra("eShareChannel", -1);
    message.shareApp = intent.getIntExtra("eShareApp", -1);
    message.sharePicUrl = intent.getStringExtra("sharePicUrl");
    message.customInfo = intent.getByteArrayExtra("customInfo");
    message.toApp = intent.getIntExtra("toApp", -1);
    return message;
  }

  public String getShareUrlBase()
  {
    // Uses the first domain of white list 46 followed by "/", so "share.example.com" gives
    // "share.example.com/". An empty or missing list gives the fixed default URL.
    ArrayList<String> domains = DomainWhiteListManager.getInstance().getDomainList(46);
    String str = (domains != null) && (domains.size() > 0) ? domains.get(0) : "";
    if (StringUtils.isEmpty(str))
      return "http://share.example/fx/";
    domains = DomainWhiteListManager.getInstance().getDomainList(46);
    str = (domains != null) && (domains.size() > 0) ? domains.get(0) : "";
    return str + "/";
  }

  public void applyDefaults(ShareMessage message)
  {
    // Only types 0 and 1 get defaults, and only for fields still at -1. Type 0 gets channel 1,
    // type 1 gets channel 3, and both get shareApp 100.
    switch (message.type)
    {
    case 0:
      if (message.shareChannel == -1)
        message.shareChannel = 1;
      if (message.shareApp == -1)
        message.shareApp = 100;
      break;
    case 1:
      if (message.shareChannel == -1)
        message.shareChannel = 3;
      if (message.shareApp != -1)
        break;
      message.shareApp = 100;
      break;
    }
  }
}
