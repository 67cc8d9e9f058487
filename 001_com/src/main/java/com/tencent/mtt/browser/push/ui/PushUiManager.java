/*
 * Decides whether an incoming push message can be shown inside the running browser, and shows it
 * either as a tips bar or as an overlay view. showInBrowser converts the raw message, checks its
 * type and, when needed, downloads a picture first, then hands over to handleTipsInQb.
 * handleTipsInQb filters the message and posts it to a main-looper Handler through
 * sendShowMessage. handleMessage drops expired messages, retries every five seconds while
 * canShowMsg or canShowTipsBar reject, and calls doShowTips, which re-checks filtering and the URL
 * rule before displaying. Each decision point logs an event and sends an operation stat, and the
 * singleton holds the handler and the pending start-page flags.
 */
package com.tencent.mtt.browser.push.ui;

import MTT.ClickEvent;
import MTT.InstallWebAppEvent;
import MTT.MultiClickEvent;
import MTT.OpenPushEvent;
import MTT.OpenUrlEvent;
import MTT.TipsMsg;
import MTT.UnstallWebAppEvent;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.taf.JceUtil;
import com.tencent.common.task.TaskCallback;
import com.tencent.common.task.TaskScheduler;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.account.facade.UserSwitchListener;
import com.tencent.mtt.base.dialog.manager.DialogManager;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.notification.facade.INotify;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.task.PictureTask;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.utils.QBUrlUtils;
import com.tencent.mtt.boot.facade.IBootService;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.browser.homepage.facade.IHomePage;
import com.tencent.mtt.browser.homepage.facade.IPointDataService;
import com.tencent.mtt.browser.inputmethod.facade.IInputMethodStatusMonitor;
import com.tencent.mtt.browser.memstat.facade.IMemoryUsageStatService;
import com.tencent.mtt.browser.push.RawPushData;
import com.tencent.mtt.browser.push.service.PushEventReporter2;
import com.tencent.mtt.browser.push.PushMessageConverter;
import com.tencent.mtt.browser.push.facade.IServiceManager;
import com.tencent.mtt.browser.push.facade.TipsNotifyData;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.FullScreenManager;
import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.external.cooperate.facade.ICooperateService;
import com.tencent.mtt.operation.event.EventLogger;
import com.tencent.mtt.operation.stat.OperationStatManager;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.BaseSettings;
import com.tencent.mtt.uifw2.base.ui.widget.ToastWidget;

import java.util.Iterator;

/**
 * Singleton coordinator. As a Handler.Callback it receives the messages of the handler built in
 * the constructor, and as a UserSwitchListener it receives account changes once
 * registerUserSwitchListener has run.
 */
public final class PushUiManager implements Handler.Callback, UserSwitchListener
{
  /**
   * Created on the first call to getInstance, which assigns it inside a lock on the class.
   */
  private static PushUiManager instance = null;
    
  /**
   * Set to true together with pendingTipsType when a start-page tips cannot be shown because the
   * home page is not active; this class only writes it.
   */
  private boolean pendingShow = false;
  /**
   * Type of the last deferred start-page tips; it holds -1 until the first deferral.
   */
  private int pendingTipsType = -1;
  /**
   * Built in the constructor on the main looper; every show request passes through it.
   */
  private Handler handler = null;
  /**
   * Set by onUserSwitch and never reset in this class.
   */
  private boolean userSwitched = false;

  /**
   * Entry point for a raw push. It returns false when a type 1 tips is rejected here, or when
   * handleTipsInQb returns false on the direct path. The picture path always returns true, because
   * its outcome arrives later in the download callbacks and is not reported back to the caller.
   */
  public boolean showInBrowser(RawPushData message)
  {
    boolean result = true;

    EventLogger.recordEventLegacy("PushTips", "aID[" + message.appId + "]/mID[" + message.msgId + "]", "尝试展示内部通知", "devuser");  

    // A null result means the conversion failed; the message is counted and reported as handled,
    // so nothing else tries to show it.
    TipsMsg tips = PushMessageConverter.toTipsMsg(message);

    LogUtils.d("PushUiManager", "tips:" + tips);

    if (tips == null)
    {
      StatManager.getInstance().reportUserAction("AWNWF51_PUSH_TIPS_NULL");

      result = true;
    }
    else
    {
      OperationStatManager.sendStat(Integer.valueOf(2), message.appId + "_" + message.msgId, Integer.valueOf(-1), Integer.valueOf(29), Integer.valueOf(0));

      byte tipsType = tips.tipsType;

      LogUtils.d("PushUiManager", "[handleTipsMsg] tipsType:" + tipsType);

      // Types outside canShowTipsType's accepted set stop here. For type 1 the answer depends on
      // whether the browser activity is on top at this moment.
      if (!canShowTipsType(tipsType))
      {
        EventLogger.recordEventLegacy("PushTips", "aID[" + message.appId + "]/mID[" + message.msgId + "]",  "不符合浏览器界面内展示的条件", "devuser");

        LogUtils.d("PushUiManager", "canShowInBrowser tips false type:" + tipsType);

        if (tipsType == 1)
        {
          EventLogger.recordEventLegacy("PushTips", "aID[" + message.appId + "]/mID[" + message.msgId + "]",  "尝试展示外部通知", "", "devuser", 2);

          OperationStatManager.sendStat(Integer.valueOf(2), message.appId + "_" + message.msgId, Integer.valueOf(-1), Integer.valueOf(62), Integer.valueOf(0));

          result = false;            
        }
        else
        {
          EventLogger.recordEventLegacy("PushTips", "aID[" + message.appId + "]/mID[" + message.msgId + "]",  "无法处理的通知", tips.getDescription(), "devuser", -1);

          OperationStatManager.sendStat(Integer.valueOf(2), message.appId + "_" + message.msgId, Integer.valueOf(-1), Integer.valueOf(30), Integer.valueOf(5));

          result = true;
        }

      }
      else if ((tips.pictureType == 1) && (tips.tipsType != 13))
      {
        OperationStatManager.sendStat(Integer.valueOf(2), message.appId + "_" + message.msgId, Integer.valueOf(-1), Integer.valueOf(31), Integer.valueOf(0));

        // Download the picture first, then handle the tips with the picture attached
        TaskScheduler.getInstance().addTask(new PictureTask(tips.pictureUrl, new TaskCallback()
        {
          @Override
          public void onTaskFailed(Task temp)
          {
            // A failed download does not drop the tips; it is still handled, only without
            // pictureData.
            EventLogger.recordEventLegacy("PushTips", "aID[" + message.appId + "]/mID[" + message.msgId + "]", "拉取网络图片失败",  "图片URL ： " + temp.getTaskUrl(), "devuser", 0);

            OperationStatManager.sendStat(Integer.valueOf(2), message.appId + "_" + message.msgId, Integer.valueOf(-1), Integer.valueOf(69), Integer.valueOf(0));

            PushUiManager.this.handleTipsInQb(message, tips);
          }

          @Override
          public void onTaskCompleted(Task temp)
          {
            EventLogger.recordEventLegacy("PushTips", "aID[" + message.appId + "]/mID[" + message.msgId + "]",  "拉取网络图片成功", "", "devuser");

            try
            {
              PictureTask task = (PictureTask)temp;
              // Decodes the downloaded bytes and re-encodes them into pictureData. Any exception
              // or OutOfMemoryError here skips handleTipsInQb, so in that case the tips is never
              // shown.
              Bitmap bitmaptemp = BitmapUtils.getBitmaptemp(task.getResponseData());

              tips.pictureData = BitmapUtils.Bitmap2Bytes(bitmaptemp);

              PushUiManager.this.handleTipsInQb(message, tips);
            }

            catch (Exception ex)
            {
              OperationStatManager.sendStat(Integer.valueOf(2), message.appId + "_" + message.msgId, Integer.valueOf(-1), Integer.valueOf(32), Integer.valueOf(5));
              ICooperateService cooperate_service = QBContext.getInstance().getService(ICooperateService.class);

              if (cooperate_service != null) {
                cooperate_service.reportException(Thread.currentThread(), new Exception("PushNotificationException32", ex), "", null);
              }
            }
            catch (OutOfMemoryError e)
            {
              ICooperateService cooperate_service = QBContext.getInstance().getService(ICooperateService.class);

              if (cooperate_service != null) {
                cooperate_service.reportException(Thread.currentThread(), new Exception("PushNotificationException33", e), "", null);
              }

              OperationStatManager.sendStat(Integer.valueOf(2), message.appId + "_" + message.msgId, Integer.valueOf(-1), Integer.valueOf(33), Integer.valueOf(5));

              QBContext.getInstance().getService(IMemoryUsageStatService.class).onOutOfMemory(0);
            }
          }
        }
        , false, null, (byte)0));
      }
      else
      {
        // With no picture to fetch, the outcome of handleTipsInQb becomes this method's result.
        result = handleTipsInQb(message, tips);
      }
    }
    return result;
  }

  /**
   * Filters the tips and queues it for display. It is called directly from showInBrowser or from a
   * download callback, so it re-checks the browser state and the type, since time may have passed.
   * It returns false when the browser is not running, when a type 1 tips is rejected, or when a
   * start-page tips is deferred. It returns true when the tips was consumed, dropped as filtered
   * or queued.
   */
  boolean handleTipsInQb(RawPushData message, TipsMsg tips)
  {
    boolean result = false;

    if (!QBContext.getInstance().getService(IBootService.class).isRunning())
    {
      EventLogger.recordEventLegacy("PushTips", "aID[" + message.appId + "]/mID[" + message.msgId + "]",  "QB没有运行", "", "devuser", 0);

      if (tips.tipsType == 1)
        OperationStatManager.sendStat(Integer.valueOf(2), message.appId + "_" + message.msgId, Integer.valueOf(-1), Integer.valueOf(34), Integer.valueOf(0));
      else {
        OperationStatManager.sendStat(Integer.valueOf(2), message.appId + "_" + message.msgId, Integer.valueOf(-1), Integer.valueOf(63), Integer.valueOf(2));
      }
    }
    else if (isTipsFiltered(tips))
    {
      EventLogger.recordEventLegacy("PushTips", "aID[" + message.appId + "]/mID[" + message.msgId + "]",  "push已生效", "功能URL：" + tips.pendingRequest, "devuser", 0);

      OperationStatManager.sendStat(Integer.valueOf(2), message.appId + "_" + message.msgId, Integer.valueOf(-1), Integer.valueOf(35), Integer.valueOf(5));

      result = true;
    }
    else
    {
      byte tipsType = tips.tipsType;

      LogUtils.d("PushUiManager", "[handleTipsMsg] tipsType:" + tipsType);

      if (!canShowTipsType(tipsType))
      {
        EventLogger.recordEventLegacy("PushTips", "aID[" + message.appId + "]/mID[" + message.msgId + "]", "不能在QB内处理", "", "devuser", 0);

        LogUtils.d("PushUiManager", "Invalid tips type:" + tipsType);

        if (tipsType == 1)
        {
          OperationStatManager.sendStat(Integer.valueOf(2), message.appId + "_" + message.msgId, Integer.valueOf(-1), Integer.valueOf(36), Integer.valueOf(0));

          EventLogger.recordEventLegacy("PushTips", "aID[" + message.appId + "]/mID[" + message.msgId + "]",  "尝试外部通知", "", "devuser", 0);
        }
        else
        {
          OperationStatManager.sendStat(Integer.valueOf(2), message.appId + "_" + message.msgId, Integer.valueOf(-1), Integer.valueOf(37), Integer.valueOf(5));

          result = true;
        }
      }
      else
      {
        // Start-page types 4, 5 and 8 need the home page to be active right now. Otherwise only
        // the pending flags are recorded, the tips itself is not queued, and false is returned.
        if (isStartPageType(tipsType))
        {
          if (!isHomePageActive(tipsType)) {
            EventLogger.recordEventLegacy("PushTips", "aID[" + message.appId + "]/mID[" + message.msgId + "]",  "当前不能展示起始页通知，入缓存", "起始页不在前台", "devuser", 0);

            setPendingTipsType(tipsType);

            setPendingShow(true);

            if (tips.tipsType == 1) {
              OperationStatManager.sendStat(Integer.valueOf(2), message.appId + "_" + message.msgId, Integer.valueOf(-1), Integer.valueOf(66), Integer.valueOf(0));
            }
            else
            {
              OperationStatManager.sendStat(Integer.valueOf(2), message.appId + "_" + message.msgId, Integer.valueOf(-1), Integer.valueOf(38), Integer.valueOf(2));
            }

            return result;
          }

        }
        else if (tipsType == 7)
        {
          EventLogger.recordEventLegacy("PushTips", "aID[" + message.appId + "]/mID[" + message.msgId + "]",  "微云功能已下线！！", "", "devuser", -1);

          OperationStatManager.sendStat(Integer.valueOf(2), message.appId + "_" + message.msgId, Integer.valueOf(-1), Integer.valueOf(39), Integer.valueOf(5));

          return true;
        }
        else if (tipsType == 13)
        {
          StatManager.getInstance().reportUserAction("AWNWF51_MENU-TIPS-" + message.appId + "-" + message.msgId);

          // A type 13 tips with pictureType 0 is dropped before it reaches the service.
          if (tips.pictureType == 0)
          {
            EventLogger.recordEventLegacy("PushTips", "aID[" + message.appId + "]/mID[" + message.msgId + "]", "菜单运营却带了图片数据？？？", "这种消息被终端强制屏蔽了，为什么？", "devuser", -1);

            OperationStatManager.sendStat(Integer.valueOf(2), message.appId + "_" + message.msgId, Integer.valueOf(-1), Integer.valueOf(40), Integer.valueOf(5));

            return true;
          }

          IPointDataService menu_service = QBContext.getInstance().getService(IPointDataService.class);

          if (menu_service != null)
          {
            EventLogger.recordEventLegacy("PushTips", "aID[" + message.appId + "]/mID[" + message.msgId + "]",  "交给个人中心处理菜单运营态（老代码）", "devuser");

            menu_service.handleMenuTips(tips.pictureUrl, tips.pendingRequest, tips.extraInfo, message.appId, String.valueOf(message.msgId));
          }

          OperationStatManager.sendStat(Integer.valueOf(2), message.appId + "_" + message.msgId, Integer.valueOf(-1), Integer.valueOf(41), Integer.valueOf(4));

          return true;
        }
        // 0 means no expiry. sendShowMessage then attaches no bundle, and handleMessage skips the
        // expiry check.
        long expireTime = 0L;

        if (tips.expireSeconds > 0L) {
          // The expiry is absolute, counted in milliseconds from receiveTime. For example,
          // expireSeconds 60 gives receiveTime + 60000, which is later compared with
          // System.currentTimeMillis().
          expireTime = message.receiveTime + tips.expireSeconds * 1000L;
        }

        sendShowMessage(message.appId, message.msgId, expireTime, tips);

        OperationStatManager.sendEvent(Integer.valueOf(2), message.appId + "_" + message.msgId);

        result = true;
      }

    }

    return result;
  }

  /**
   * Type 1 is allowed only while PushUtils.isTopActivity() is true. Types 4, 5, 6, 7, 8, 10 and 13
   * are always allowed, and every other value, including negatives, is rejected.
   */
  private static boolean canShowTipsType(int tipsType)
  {
    boolean result = false;

    switch (tipsType) {
    case 1:
      result = PushUtils.isTopActivity(); break;
    case 7:
    case 13:
    case 4:
    case 5:
    case 6:
    case 8:
    case 10:
      result = true; break;
    default:
      result = false; break;
    }

    return result;
  }

  /**
   * Tips whose click opType is 14 or 17 are shown through WebPushTipsView in doShowTips. All
   * others, including tips without a click event, go to INotify.
   */
  private static boolean isEventTipsType(TipsMsg tips)
  {
    boolean result = false;
    if ((tips.clickEvent != null) && ((tips.clickEvent.opType == 14) || (tips.clickEvent.opType == 17))) {
      result = true;
    }
    return result;
  }

  /**
   * Packs the tips into a message with what 1, appId in arg1 and msgId in arg2, with the TipsMsg
   * as obj. The expiry goes into the data bundle only when it is positive. getData creates that
   * bundle, so a message without expiry carries none and peekData later returns null. The message
   * is posted to the main-looper handler, so the show path runs on the UI thread whatever thread
   * calls this.
   */
  public void sendShowMessage(int appId, int msgId, long expireTime, TipsMsg obj)
  {
    Message msg = this.handler.obtainMessage(1, appId, msgId, obj);

    if (expireTime > 0L) {
      Bundle b = msg.getData();
      b.putLong("exp", expireTime);
    }
    msg.sendToTarget();
  }

  /**
   * Runs on the main thread. Only what 1 is handled, and the result is true only when the tips was
   * passed to doShowTips.
   */
  @Override
  public boolean handleMessage(Message msg)
  {
    boolean result = false;

    if (msg == null)
    {
      result = false;
    }
    else
    {
      switch (msg.what)
      {
      case 1:
      {
        int appId = msg.arg1;

        int msgId = msg.arg2;

        TipsMsg obj = (TipsMsg)msg.obj;
        OperationStatManager.sendStat(Integer.valueOf(2), appId + "_" + msgId, Integer.valueOf(-1), Integer.valueOf(80), Integer.valueOf(1));

        // peekData does not create a bundle, so messages queued without an expiry skip this block.
        // Example: receiveTime 1000000 with expireSeconds 60 stores 1060000, so any attempt at
        // 1060000 ms or later drops the tips.
        Bundle b = msg.peekData();

        if (b != null)
        {
          long lExp = b.getLong("exp");

          long lCurTime = System.currentTimeMillis();

          if (lCurTime >= lExp) {
            EventLogger.recordEventLegacy("PushTips", "aID[" + appId + "]/mID[" + msgId + "]",  "消息超时，删除", "", "devuser", -1);

            LogUtils.d("PushUiManager", "Tips Message appId:" + appId + "msgId:" + msgId + " expired; drop");

            LogUtils.d("PushUiManager", "Tips Message appId:" + appId + "msgId:" + msgId + " expired; drop");

            OperationStatManager.sendStat(Integer.valueOf(2), appId + "_" + msgId, Integer.valueOf(-1), Integer.valueOf(42), Integer.valueOf(3));

            return false;
          }
        }
        // canShowTipsBar runs only when canShowMsg passes, because of the short-circuit. A
        // start-page tips rejected by canShowMsg therefore sets the pending flags again on every
        // retry.
        if ((!canShowMsg(obj.tipsType, appId, msgId)) || (!canShowTipsBar(appId, msgId))) {
          EventLogger.recordEventLegacy("PushTips", "aID[" + appId + "]/mID[" + msgId + "]", "5秒钟后再尝试展示", "", "devuser");

          // Retry the same message a little later
          Message temp = Message.obtain(msg);
          this.handler.sendMessageDelayed(temp, 5000L);
          result = false;
        }
        else
        {
          doShowTips(appId, msgId, obj);
          result = true;
        }
        break;
      }
      default:
        break;
      }

    }

    return result;
  }

  /**
   * Type-specific gate, run before every display attempt; payItem is the tipsType. It returns
   * false for types 4, 5 and 8 when the home page is not active, and for types 4, 5, 6 and 8 when
   * the recorded activity is not the current one. It also returns false for any type during the
   * first 30 seconds after a first boot. Only the first case sets the pending flags.
   */
  public boolean canShowMsg(int payItem, int appId, int msgId)
  {
    boolean result = true;

    LogUtils.d("PushUiManager", "[canShowMsg] tipsType:" + payItem);

    if (((payItem == 5) || (payItem == 4) || (payItem == 8)) && (!(isHomePageActive(payItem))))
    {
      EventLogger.recordEventLegacy("PushTips", "aID[" + appId + "]/mID[" + msgId + "]", "起始页push，不符合展示条件", "起始页不在前台", "devuser");

      setPendingTipsType(payItem);

      setPendingShow(true);

      OperationStatManager.sendStat(Integer.valueOf(2), appId + "_" + msgId, Integer.valueOf(-1), Integer.valueOf(81), Integer.valueOf(2));

      result = false;
    }
    else
    {
      if ((payItem == 6) || (payItem == 5) || (payItem == 4) || (payItem == 8))
      {
        LogUtils.d("PushUiManager", "[canShowMsg] CurrentActivity:" + ActivityHandler.getInstance().getRecordActivity());

        LogUtils.d("PushUiManager", "[canShowMsg] MainActivity:" + ActivityHandler.getInstance().getCurrentActivity());

        // Compares the two activity references directly, so any other activity in front holds the
        // tips back until a later retry.
        if (ActivityHandler.getInstance().getRecordActivity() != ActivityHandler.getInstance().getCurrentActivity())
        {
          EventLogger.recordEventLegacy("PushTips", "aID[" + appId + "]/mID[" + msgId + "]", "功能窗口，不能显示内push", "", "devuser");

          OperationStatManager.sendStat(Integer.valueOf(2), appId + "_" + msgId, Integer.valueOf(-1), Integer.valueOf(82), Integer.valueOf(2));

          return false;
        }

      }

      IBootService bootService = QBContext.getInstance().getService(IBootService.class);

      // Example: with key_boot_firstboot_time at 100000 and now at 120000, the 20000 ms gap is
      // under 30000, so the result is false, and the five-second retries pass from 130000 on. If
      // the key is missing, the default 0 makes the gap large and the check passes.
      if ((bootService != null) && (bootService.isFirstBoot()))
      {
        long bootTime = BaseSettings.getInstance().getLong("key_boot_firstboot_time", 0L);

        if (System.currentTimeMillis() - bootTime < 30000L) {
          OperationStatManager.sendStat(Integer.valueOf(2), appId + "_" + msgId, Integer.valueOf(-1), Integer.valueOf(93), Integer.valueOf(2));

          return false;
        }
      }

    }

    return result;
  }

  public void setPendingShow(boolean liveState) {
    this.pendingShow = liveState;
  }

  private void setPendingTipsType(int pendingTipsType) {
    this.pendingTipsType = pendingTipsType;
  }

  /**
   * The same three types that canShowMsg tests against the home page.
   */
  private static boolean isStartPageType(int tipsType) {
    return (tipsType == 5) || (tipsType == 4) || (tipsType == 8);
  }

  /**
   * Returns false when there is no current page or no home page in its window; otherwise the
   * result is the home page's own isActive answer.
   */
  private static boolean isHomePageActive(int tipsType) {
    boolean result = false;
    PageFrame pageframe = BrowserWindowManager.getInstance().getCurrentPage();

    if (pageframe == null) {
      return false;
    }

    IHomePage homePage = (IHomePage)pageframe.getHomePageInWindow();

    if (homePage == null) {
      return false;
    }

    result = homePage.isActive();

    return result;
  }

  /**
   * Lazily creates the shared instance, whose constructor builds the main-looper handler.
   */
  public static PushUiManager getInstance() {
    if (instance == null) {
      synchronized (PushUiManager.class) {
        instance = new PushUiManager();
      }
    }
    return instance;
  }

  public PushUiManager() {
    this.handler = new Handler(Looper.getMainLooper(), this);
  }

  /**
   * Global UI gate that does not depend on the tips type. The checks run in a fixed order and the
   * first failure returns false with its own stat code, so reordering them changes which reason
   * gets recorded. The order is: splash, browser not running, start level, window manager, dialog,
   * other tips, foreground, input method, full screen, toast.
   */
  public static boolean canShowTipsBar(int appId, int msgId)
  {
    LogUtils.d("tipsdebug", "canShowTipsBar");

    if (QBContext.getInstance().getService(IBootService.class).isSplashShowing()) {
      LogUtils.d("PushUiManager", "正在展示闪屏");
      EventLogger.recordEventLegacy("PushTips", "aID[" + appId + "]/mID[" + msgId + "]", "正在展示闪屏，不能显示tips", "devuser");

      OperationStatManager.sendStat(Integer.valueOf(2), appId + "_" + msgId, Integer.valueOf(-1), Integer.valueOf(83), Integer.valueOf(2));

      LogUtils.d("PushUiManager", "splash is showing");
      return false;
    }
    if (!QBContext.getInstance().getService(IBootService.class).isRunning()) {
      LogUtils.d("PushUiManager", "浏览器没有运行");
      EventLogger.recordEventLegacy("PushTips", "aID[" + appId + "]/mID[" + msgId + "]", "浏览器没有运行", "devuser");

      OperationStatManager.sendStat(Integer.valueOf(2), appId + "_" + msgId, Integer.valueOf(-1), Integer.valueOf(84), Integer.valueOf(2));

      LogUtils.d("PushUiManager", "[canShowTipsBar] !isRuning");
      return false;
    }
    int startLevel = QBContext.getInstance().getService(IBootService.class).getStartLevel();

    LogUtils.d("PushUiManager", "[canShowTipsBar] startLevel:" + startLevel);

    // Only start levels 0, 4 and 9 allow tips; for example, startLevel 4 passes and startLevel 1
    // is rejected.
    if ((startLevel != 0) && (startLevel != 9) && (startLevel != 4)) {
      LogUtils.d("PushUiManager", "启动方式禁止显示Tips");
      EventLogger.recordEventLegacy("PushTips", "aID[" + appId + "]/mID[" + msgId + "]", "启动方式禁止显示Tips", "startLevel：" + startLevel, "devuser");

      OperationStatManager.sendStat(Integer.valueOf(2), appId + "_" + msgId, Integer.valueOf(-1), Integer.valueOf(85), Integer.valueOf(2));

      return false;
    }
    BrowserWindowManager wm = BrowserWindowManager.getInstance();
    if (wm == null) {
      OperationStatManager.sendStat(Integer.valueOf(2), appId + "_" + msgId, Integer.valueOf(-1), Integer.valueOf(86), Integer.valueOf(2));

      LogUtils.d("PushUiManager", "[canShowTipsBar] wm:" + wm);
      return false;
    }

    if (DialogManager.getInstance().isDialogShowing(true)) {
      EventLogger.recordEventLegacy("PushTips", "aID[" + appId + "]/mID[" + msgId + "]",  "正在显示对话框", "", "devuser");

      OperationStatManager.sendStat(Integer.valueOf(2), appId + "_" + msgId, Integer.valueOf(-1), Integer.valueOf(87), Integer.valueOf(2));

      LogUtils.d("PushUiManager", "[canShowTipsBar] dialog is showing");
      return false;
    }

    QBContext.getInstance();
    if (QBContext.getInstance().getService(INotify.class).isTipsShowing(255)) {
      EventLogger.recordEventLegacy("PushTips", "aID[" + appId + "]/mID[" + msgId + "]",  "正在显示其他tips", "", "devuser");

      OperationStatManager.sendStat(Integer.valueOf(2), appId + "_" + msgId, Integer.valueOf(-1), Integer.valueOf(88), Integer.valueOf(2));

      LogUtils.d("PushUiManager", "[canShowTipsBar] Tips is showing");
      return false;
    }
    IServiceManager manager = QBContext.getInstance().getService(IServiceManager.class);

    LogUtils.d("PushUiManager", "manager.isBrowserForground()" + ((manager == null) ? "null" : String.valueOf(manager.isBrowserForeground())));
    // A missing IServiceManager does not block the tips; only an explicit not-foreground answer
    // does.
    if ((manager != null) && (!(manager.isBrowserForeground()))) {
      EventLogger.recordEventLegacy("PushTips", "aID[" + appId + "]/mID[" + msgId + "]", "QB不在前台", "", "devuser");

      OperationStatManager.sendStat(Integer.valueOf(2), appId + "_" + msgId, Integer.valueOf(-1), Integer.valueOf(89), Integer.valueOf(2));

      LogUtils.d("PushUiManager", "[canShowTipsBar] not top activity");
      return false;
    }
    IInputMethodStatusMonitor inputMethod = QBContext.getInstance().getService(IInputMethodStatusMonitor.class);

    // As with the foreground check, a missing input-method service lets the tips through.
    if ((inputMethod != null) && (inputMethod.isInputMethodShowing())) {
      EventLogger.recordEventLegacy("PushTips", "aID[" + appId + "]/mID[" + msgId + "]", "正在显示输入法", "", "devuser");

      OperationStatManager.sendStat(Integer.valueOf(2), appId + "_" + msgId, Integer.valueOf(-1), Integer.valueOf(90), Integer.valueOf(2));

      LogUtils.d("PushUiManager", "[canShowTipsBar] input method is showing");
      return false;
    }
    if (!(FullScreenManager.getInstance().isNotImageFullScreen())) {
      EventLogger.recordEventLegacy("PushTips", "aID[" + appId + "]/mID[" + msgId + "]",  "屏蔽内PUSH的全屏状态", "", "devuser");

      OperationStatManager.sendStat(Integer.valueOf(2), appId + "_" + msgId, Integer.valueOf(-1), Integer.valueOf(91), Integer.valueOf(2));

      LogUtils.d("PushUiManager", "[canShowTipsBar] fullScreen");
      return false;
    }
    if (ToastWidget.isShowing()) {
      EventLogger.recordEventLegacy("PushTips", "aID[" + appId + "]/mID[" + msgId + "]", "正在显示其他toast", "", "devuser");

      OperationStatManager.sendStat(Integer.valueOf(2), appId + "_" + msgId, Integer.valueOf(-1), Integer.valueOf(92), Integer.valueOf(2));

      LogUtils.d("PushUiManager", "Toaster is showing");
      return false;
    }

    return true;
  }

  /**
   * Final step on the main thread. It drops the tips when the browser is quitting, or when the
   * tips has become filtered since it was queued. It then applies the host rule and picks the
   * display path. Nothing is returned, so each drop only logs and counts.
   */
  void doShowTips(int appId, int msgId, TipsMsg tips)
  {
    LogUtils.d("PushUiManager", "doShowPushTips appId:" + appId + "msgId:" + msgId + ".");

    if (QBContext.getInstance().getService(IFrameworkDelegate.class).isQuiting()) {
      EventLogger.recordEventLegacy("PushTips", "aID[" + appId + "]/mID[" + msgId + "]",  "浏览器正在退出", "", "devuser", -1);

      LogUtils.d("PushUiManager", "Tips Message appId:" + appId + "msgId:" + msgId + " drop for QB isQuiting.");

      LogUtils.d("PushUiManager", "Tips Message appId:" + appId + "msgId:" + msgId + " drop for QB isQuiting.");

      OperationStatManager.sendStat(Integer.valueOf(2), appId + "_" + msgId, Integer.valueOf(-1), Integer.valueOf(44), Integer.valueOf(5));

      return;
    }

    if (isTipsFiltered(tips)) {
      EventLogger.recordEventLegacy("PushTips", "aID[" + appId + "]/mID[" + msgId + "]", "tips已经生效", "sOpenUrl : " + tips.pendingRequest, "devuser", -1);

      LogUtils.d("PushUiManager", "Tips Message appId:" + appId + "msgId:" + msgId + " drop for filterTipsMessage.");

      OperationStatManager.sendStat(Integer.valueOf(2), appId + "_" + msgId, Integer.valueOf(-1), Integer.valueOf(45), Integer.valueOf(5));

      LogUtils.d("PushUiManager", "Tips Message appId:" + appId + "msgId:" + msgId + " drop for filterTipsMessage.");

      return;
    }

    BrowserWindowManager wm = BrowserWindowManager.getInstance();
    int bMatchHost = 0;

    WebPage curWindow = null;
    String url = "";
    // An empty tipsHost skips URL matching, and the tips shows on whatever page is current. A
    // non-empty tipsHost needs a current web view whose URL passes the rule.
    if (!(TextUtils.isEmpty(tips.tipsHost))) {
      OperationStatManager.sendStat(Integer.valueOf(2), appId + "_" + msgId, Integer.valueOf(-1), Integer.valueOf(46), Integer.valueOf(0));

      curWindow = wm.getCurrentWebView();
      if (curWindow != null) {
        url = curWindow.getUrl();
        // matchType 1: host suffix match, 2: same url path and all tips params present
        if (tips.matchType == 1) {
          LogUtils.d("PushUiManager", "检测域名是否相同");
          String host = UrlUtils.getHost(curWindow.getUrl());

          // Suffix test on the host: a tipsHost of example.com matches a page on news.example.com.
          if ((host != null) && (host.endsWith(tips.tipsHost)))
            bMatchHost = 1;
        }
        else if (tips.matchType == 2)
        {
          LogUtils.d("PushUiManager", "检测url是否相同   sTipsHost:" + tips.tipsHost + "    url:" + url);

          // Params are raw name=value strings split on '&' and compared as exact text, so their
          // order does not matter but encoding and spacing do.
          String[] arrTips = getUrlParams(tips.tipsHost);
          String[] arrUrl = (url != null) ? getUrlParams(url) : null;

          if ((tips.tipsHost != null) && (url != null) && (getUrlWithoutQuery(tips.tipsHost).equals(getUrlWithoutQuery(url))))
          {
            bMatchHost = (arrTips == null) ? 1 : 0;

            if ((arrTips != null) && (arrUrl != null))
            {
              bMatchHost = 1;

              for (String temp : arrTips)
              {
                if (!(containsParam(arrUrl, temp))) {
                  LogUtils.d("PushUiManager", "参数不匹配");
                  bMatchHost = 0;
                }
              }
            }
          }
          else {
            bMatchHost = 0;
          }
        }
      }
      else {
        bMatchHost = 0;
      }
      // A matchType other than 1 or 2 also leaves 0 here, so such a tips is dropped whenever
      // tipsHost is set.
      if (bMatchHost == 0) {
        EventLogger.recordEventLegacy("PushTips", "aID[" + appId + "]/mID[" + msgId + "]",  "不符合域名匹配规则，取消显示", "当前URL ： " + url + "\r\n需要匹配的URL ： " + tips.tipsHost, "devuser", -1);

        OperationStatManager.sendStat(Integer.valueOf(2), appId + "_" + msgId, Integer.valueOf(-1), Integer.valueOf(47), Integer.valueOf(5));

        PushEventReporter2.getInstance().statShow(appId, msgId, 13);

        return;
      }
    }
    if (isEventTipsType(tips)) {
      EventLogger.recordEventLegacy("PushTips", "aID[" + appId + "]/mID[" + msgId + "]",  "显示压屏 over", "", "devuser", 2);

      OperationStatManager.sendStat(Integer.valueOf(2), appId + "_" + msgId, Integer.valueOf(-1), Integer.valueOf(48), Integer.valueOf(0));

      PushTipInfo info = PushTipInfo.fromMsg(appId, msgId, tips);

      WebPushTipsView.show(ContextHolder.getAppContext(), info, tips);
    }
    else {
      EventLogger.recordEventLegacy("PushTips", "aID[" + appId + "]/mID[" + msgId + "]",  "显示TIPS over", "", "devuser", 2);

      OperationStatManager.sendStat(Integer.valueOf(2), appId + "_" + msgId, Integer.valueOf(-1), Integer.valueOf(56), Integer.valueOf(4));

      TipsNotifyData facadeMsg = TipsNotifyData.fromTipsMsg(tips);
      // The ids come from the handler message rather than from the converted tips.
      facadeMsg.appId = appId;
      facadeMsg.msgId = msgId;

      QBContext.getInstance();
      INotify notify = QBContext.getInstance().getService(INotify.class);

      notify.showTips(facadeMsg);
    }
  }

  /**
   * Returns the part before the first '?', or the whole string if it has none. String.split drops
   * trailing empty pieces, so a string made only of '?' characters gives an empty array and null
   * is returned.
   */
  public String getUrlWithoutQuery(String url) {
    String[] params = url.split("\\?");
    if (params.length >= 1) {
      return params[0];
    }

    return null;
  }

  /**
   * Linear exact-text search; an empty array gives false.
   */
  public boolean containsParam(String[] arr, String tar)
  {
    boolean bHas = false;

    for (String temp : arr) {
      if (temp.equals(tar))
        bHas = true;
    }
    return bHas;
  }

  public String[] getUrlParams(String url)
  {
    String[] params = url.split("\\?");

    String[] result = null;

    if (params.length == 2)
    {
      String parasString = params[1];

      result = parasString.split("\\&");

      return result;
    }

    return result;
  }

  /**
   * Must be called before onUserSwitch can be delivered.
   */
  public void registerUserSwitchListener() {
    QBContext.getInstance().getService(IAccountService.class).addUserSwitchListener(this);
  }

  /**
   * Marks the switch, then disables the token service, asks it for a token and clears the stored
   * token, in that order.
   */
  @Override
  public void onUserSwitch(String s, String e) {
    this.userSwitched = true;
    PushTokenService.getInstance().setEnabled(false);
    PushTokenService.getInstance().requestToken();
    PushTokenService.getInstance().clearToken();
  }

    /**
     * A tips counts as filtered when its pendingRequest URL is already satisfied or its click
     * event is filtered. The click event is examined only when the URL check does not filter. This
     * runs both before queueing and again just before display.
     */
    public static boolean isTipsFiltered(TipsMsg tips)
    {
        boolean bfilted = false;

        if (isUrlAlreadySatisfied(tips.pendingRequest)) {
            bfilted = true;
        }
        if (!bfilted) {
            bfilted = isClickEventFiltered(tips.clickEvent);
        }

        return bfilted;
    }

    /**
     * Decodes evt.eventData with JceUtil according to opType. Unparsable data filters the event
     * for types 7, 8, 2, 9, 13 and 14, but not for type 1. A null event and unknown types are
     * never filtered.
     */
    public static boolean isClickEventFiltered(ClickEvent evt)
    {
        if (evt == null) {
            return false;
        }

        boolean bfilter = false;
        switch (evt.opType) {
          case 7:
          case 8:
            OpenPushEvent push_event = JceUtil.parseRawData(OpenPushEvent.class, evt.eventData);

            if (push_event == null)
            {
                LogUtils.d("PushUiManager", "Invalid OpenPushEvent; ignore");

                bfilter = true;
            }
            else if (PushAuthorizeAppCache.getInstance().isEnabled(push_event.appId))
            {
                LogUtils.d("PushUiManager", "alreay authorized; ignore");

                bfilter = true;
            } break;
          case 2:
          case 9:
            InstallWebAppEvent install_app_event = JceUtil.parseRawData(InstallWebAppEvent.class, evt.eventData);

            if (install_app_event == null)
            {
                LogUtils.d("PushUiManager", "Invalid install webapp evt; ignore");

                bfilter = true;
            }
            else if (install_app_event.appId > 0)
            {
              bfilter = false;
            } break;
          case 13:
            UnstallWebAppEvent unstall_app_evt = JceUtil.parseRawData(UnstallWebAppEvent.class, evt.eventData);

            if ((unstall_app_evt == null) || (unstall_app_evt.appIds == null) || (unstall_app_evt.appIds.isEmpty()))
            {
                LogUtils.d("PushUiManager", "Invalid uninstall webapp event; ignore");

                bfilter = true;
            }
            else
            {
              unstall_app_evt.appIds.get(0).intValue(); } break;
          case 1:
            OpenUrlEvent open_url_event = JceUtil.parseRawData(OpenUrlEvent.class, evt.eventData);

            if (open_url_event == null)
            {
              bfilter = false;
            }
            else {
                // Type 1 reuses the same URL test that isTipsFiltered applies to pendingRequest.
                bfilter = isUrlAlreadySatisfied(open_url_event.url); } break;
          case 14:
            MultiClickEvent multi_click_event = JceUtil.parseRawData(MultiClickEvent.class, evt.eventData);

            if ((multi_click_event == null) || (multi_click_event.events == null) || (multi_click_event.events.size() == 0))
            {
              LogUtils.d("PushUiManager", "Invalid MultiClickEvent; ignore");

              bfilter = true;
            } else {
              // Type 14 recurses into each child and is filtered as soon as one child is, so
              // nested type 14 events recurse further.
              Iterator<ClickEvent> iterator = multi_click_event.events.iterator();

              while (iterator.hasNext()) {
                  ClickEvent evt0 = iterator.next();

                  if (isClickEventFiltered(evt0)) {
                      bfilter = true;

                      break;
                  }
              }
            }
            break;
          default:
            break;
        }

        return bfilter;
    }

    public static boolean isUrlAlreadySatisfied(String url)
    {
        boolean bfilter = false;

        if (QBUrlUtils.isQBUrl(url)) {
            if ("qb://ext/db".equals(url)) {
                if (BrowserFeatureHolder.getInstance().isDefaultBrowser())
                {
                    LogUtils.d("PushUiManager", "qb is already default browser; ignore");

                    bfilter = true;
                }
            } else if (url.equals("qb://account")) {
                if (QBContext.getInstance().getService(IAccountService.class).isUserLogined())
                {
                    LogUtils.d("PushUiManager", "Already logged in; ignore");

                    bfilter = true;
                }
            } else if (url.equals("qb://plugin/night")) {
                if (!(SkinManager.isLightOpened()))
                {
                    LogUtils.d("PushUiManager", "Already in night mode; ignore");

                    bfilter = true;
                }
            }
        }
        return bfilter;

    }

}
