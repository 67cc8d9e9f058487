/*
 * Routes incoming raw push messages by type to the browser UI, the bubble manager, QBContext
 * services or the IPushMsgReceiver extensions registered under the message's app id, and reports
 * whether each was handled. onReceivePush converts the payload with PushMessageConverter, then
 * decides which of these gets it. onReceivePushList runs each item through onReceivePush.
 * handlePushRet parses the extend messages of one app before passing them to the plugin service.
 * The other overrides answer state queries through the boot service and the current activity.
 */
package com.tencent.mtt.browser.push.ui;

import MTT.AppMsg;
import MTT.ChgIconMsg;
import MTT.CmdMsg;
import MTT.CommMsg;
import MTT.ExtendMsg;
import MTT.PlugInPushCmdS;
import MTT.ShowAppBubbleEvent;
import MTT.TipsMsg;

import android.os.Bundle;
import android.os.RemoteException;

import com.taf.JceUtil;
import com.tencent.common.manifest.AppManifest;
import com.tencent.common.plugin.QBPluginServiceImpl;
import com.tencent.common.plugin.QBPluginSystem;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.account.facade.INewMessageCenter;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.geolocation.GeolocationManager;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.boot.facade.IBootService;
import com.tencent.mtt.browser.BrowserFragment;
import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.browser.push.RawPushData;
import com.tencent.mtt.browser.push.facade.IPushMsgReceiver;
import com.tencent.mtt.browser.push.facade.PushBubbleData;
import com.tencent.mtt.browser.push.service.receiver.AbsPushMsgReceiver;
import com.tencent.mtt.browser.weather.WeatherProvider;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.qbcontext.interfaces.wup.IBrowserCmdService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PushMsgReceiver extends AbsPushMsgReceiver
{
  /**
   * The result starts true, so unknown types and null conversions in types 3 and 6 count as
   * handled; it becomes false for a null message, and for types 4 and 6 when no receiver claims
   * the message.
   */
  @Override
  public boolean onReceivePush(RawPushData pushData)
  {
    boolean result = true;
    LogUtils.d("PushMsgReceiver", "[onReceivePush] data:" + pushData);
    if (pushData == null)
    {
      StatManager.getInstance().statEvent("AWNWF51_PUSH_DATA_NULL");
      result = false;
    }
    else
    {
      LogUtils.d("PushMsgReceiver", "[onReceivePush] data.getType():" + pushData.type);
      switch (pushData.type)
      {
      case 1:
      {
        // The stat key is appId, an underscore and msgId: app 5 with message 42 gives "5_42".
        com.tencent.mtt.operation.stat.OperationStatManager.sendStat(Integer.valueOf(2), new StringBuilder(String.valueOf(pushData.appId)).append("_").append(pushData.msgId).toString(), Integer.valueOf(-1), Integer.valueOf(27), Integer.valueOf(1));
        TipsMsg tipsMsg = com.tencent.mtt.browser.push.PushMessageConverter.toTipsMsg(pushData);
        // Every registered receiver gets the tip before the code picks the browser or bubble path.
        IPushMsgReceiver[] tipsReceivers = AppManifest.getInstance().queryExtensions(IPushMsgReceiver.class, Integer.valueOf(pushData.appId));
        if ((tipsReceivers != null) && (tipsReceivers.length > 0))
        {
          int count = tipsReceivers.length;
          for (int i = 0; i < count; ++i)
            tipsReceivers[i].onTipsMsg(pushData.appId, tipsMsg);
        }
        // click event type 18 shows a quick link bubble on the start page
        if ((tipsMsg == null) || (tipsMsg.clickEvent == null) || (tipsMsg.clickEvent.opType != 18))
        {
          // Ordinary tips go to the browser UI, and its answer becomes the result.
          result = PushUiManager.getInstance().showInBrowser(pushData);
          break;
        }
        com.tencent.mtt.operation.log.OperationLogger.log("PushTips", "aID[" + pushData.appId + "]/mID[" + pushData.msgId + "]", "展示起始页快链气泡", "", "devuser", 2);
        // The bubble's app id, text, style, target and extra come from the decoded click event
        // data; message id, extra info and stat info come from the push itself.
        ShowAppBubbleEvent bubbleEvent = com.tencent.mtt.browser.push.PushMessageConverter.toShowAppBubbleEvent(tipsMsg.clickEvent.eventData);
        LogUtils.d("PushMsgReceiver", "[onReceivePush] _EMT_TIPS_MSG:appBubbleEvent.iAppId:" + bubbleEvent.appId + " text" + bubbleEvent.text);
        PushBubbleData bubbleData = new PushBubbleData();
        bubbleData.type = pushData.type;
        bubbleData.msgId = pushData.msgId;
        bubbleData.appId = bubbleEvent.appId;
        bubbleData.extraInfo = pushData.extraInfo;
        bubbleData.text = bubbleEvent.text;
        bubbleData.style = bubbleEvent.style;
        bubbleData.statInfo = pushData.statInfo;
        bubbleData.targetType = bubbleEvent.targetType;
        bubbleData.extra = bubbleEvent.extra;
        // Persistent tips get -1 as expiry; others expire validSeconds from now, in milliseconds:
        // 600 seconds at time T gives T + 600000.
        if (tipsMsg.persistent == 1)
          bubbleData.expireTime = -1L;
        else
          bubbleData.expireTime = (tipsMsg.validSeconds * 1000 + System.currentTimeMillis());
        com.tencent.mtt.operation.stat.OperationStatManager.sendStat(Integer.valueOf(2), new StringBuilder(String.valueOf(pushData.appId)).append("_").append(pushData.msgId).toString(), Integer.valueOf(-1), Integer.valueOf(28), Integer.valueOf(4));
        StatManager.getInstance().statEvent("CFQP001");
        // The bubble goes to addData and then to notifyData, the same order case 2 uses; case 3
        // only notifies.
        com.tencent.mtt.browser.push.bubble.PushBubbleManager.getInstance().addData(bubbleData);
        com.tencent.mtt.browser.push.bubble.PushBubbleManager.getInstance().notifyData(bubbleData);
        break;
      }
      case 2:
      {
        AppMsg appMsg = com.tencent.mtt.browser.push.PushMessageConverter.toAppMsg(pushData);
        if (appMsg != null)
        {
          PushBubbleData bubbleData = new PushBubbleData();
          bubbleData.type = pushData.type;
          bubbleData.extraInfo = pushData.extraInfo;
          bubbleData.text = appMsg.text;
          bubbleData.description = appMsg.description;
          bubbleData.detail = appMsg.detail;
          bubbleData.msgId = pushData.msgId;
          bubbleData.targetType = appMsg.targetType;
          bubbleData.style = appMsg.style;
          // With target type 1 the bubble belongs to the message's target app; otherwise it
          // belongs to the app that sent the push.
          if (appMsg.targetType == 1)
            bubbleData.appId = appMsg.targetAppId;
          else
            bubbleData.appId = pushData.appId;
          // -1, the value that persistent tips get in case 1.
          bubbleData.expireTime = -1L;
          com.tencent.mtt.browser.push.bubble.PushBubbleManager.getInstance().addData(bubbleData);
          com.tencent.mtt.browser.push.bubble.PushBubbleManager.getInstance().notifyData(bubbleData);
        }
        // Receivers are called even when conversion gave null, so they may get a null appMsg.
        IPushMsgReceiver[] appReceivers = AppManifest.getInstance().queryExtensions(IPushMsgReceiver.class, Integer.valueOf(pushData.appId));
        int count = appReceivers.length;
        for (int i = 0; i < count; ++i)
          appReceivers[i].onAppMsg(pushData.appId, appMsg);
        break;
      }
      case 3:
      {
        ChgIconMsg iconMsg = com.tencent.mtt.browser.push.PushMessageConverter.toChgIconMsg(pushData);
        if (iconMsg != null)
        {
          // Icon changes are only notified, not stored with addData, and carry no message id or
          // expiry.
          PushBubbleData iconData = new PushBubbleData();
          iconData.type = pushData.type;
          iconData.appId = pushData.appId;
          iconData.iconUrl = iconMsg.iconUrl;
          iconData.iconText = iconMsg.iconText;
          iconData.iconExtra = iconMsg.iconExtra;
          com.tencent.mtt.browser.push.bubble.PushBubbleManager.getInstance().notifyData(iconData);
        }
        break;
      }
      case 4:
      {
        CommMsg commMsg = com.tencent.mtt.browser.push.PushMessageConverter.toCommMsg(pushData);
        IPushMsgReceiver[] commReceivers = AppManifest.getInstance().queryExtensions(IPushMsgReceiver.class, Integer.valueOf(pushData.appId));
        if ((commReceivers != null) && (commReceivers.length > 0))
        {
          // Every receiver is called even after one returns true; handled only records whether any
          // did.
          int handled = 0;
          int count = commReceivers.length;
          for (int i = 0; i < count; ++i)
          {
            IPushMsgReceiver receiver = commReceivers[i];
            if (receiver.onCommMsg(pushData.appId, commMsg))
              handled = 1;
          }
          if (handled != 0)
            break;
        }
        // Reached when no receiver is registered or none returns true.
        result = false;
        break;
      }
      case 5:
      {
        CmdMsg cmdMsg = com.tencent.mtt.browser.push.PushMessageConverter.toCmdMsg(pushData);
        // The command service's answer becomes the result; the raw cmdParam is passed along with
        // the converted message.
        result = QBContext.getInstance().getService(IBrowserCmdService.class).sendCmd(pushData.appId, pushData.msgId, pushData.cmdParam, cmdMsg);
        break;
      }
      case 6:
      {
        // Converts only the data bytes, unlike the other cases, which pass the whole push.
        ExtendMsg extendMsg = com.tencent.mtt.browser.push.PushMessageConverter.toExtendMsg(pushData.data);
        if (extendMsg != null)
        {
          int appId = pushData.appId;
          LogUtils.d("PushMsgReceiver", "[onReceivePush:] EXTEND_MSG, APPID: " + appId);
          // The fixed app ids below go straight to their handlers and count as handled whatever
          // the handler does; any other id goes to the extension receivers.
          if (appId == 220)
          {
            handlePushRet(extendMsg.data);
            break;
          }
          if (appId == 223)
          {
            WeatherProvider.getInstance().handlePushWeatherData(extendMsg.data);
            break;
          }
          if (appId == 260)
          {
            QBContext.getInstance().getService(IBussinessDownloadService.class).handleGameReservationData(extendMsg.data, pushData.msgId, true);
            // Logs a stat with the message id as text, marking that reservation data arrived on
            // this path.
            HashMap params = new HashMap();
            params.put("errorType", "RecDataInMain");
            params.put("msgId", "" + pushData.msgId);
            StatManager.getInstance().statEventWithParams("GAME_RESERVATION_DEBUG", params);
            break;
          }
          if (appId == 301)
          {
            GeolocationManager geolocationManager;
            // The instance is fetched while holding the app context's monitor, which orders this
            // fetch with other code that locks the same object; onPushData runs after the lock is
            // released.
            synchronized (ContextHolder.getAppContext())
            {
              geolocationManager = GeolocationManager.getInstance();
            }
            geolocationManager.onPushData(extendMsg.data);
            break;
          }
          if (appId == 170902)
          {
            QBContext.getInstance().getService(INewMessageCenter.class).handlePushMessage(extendMsg.data, appId, pushData.msgId);
            break;
          }
          IPushMsgReceiver[] extendReceivers = AppManifest.getInstance().queryExtensions(IPushMsgReceiver.class, Integer.valueOf(appId));
          if ((extendReceivers != null) && (extendReceivers.length > 0))
          {
            int handled = 0;
            int count = extendReceivers.length;
            for (int i = 0; i < count; ++i)
            {
              IPushMsgReceiver receiver = extendReceivers[i];
              if (receiver.onExtendMsg(appId, extendMsg))
                handled = 1;
            }
            if (handled != 0)
              break;
          }
          // Also reached when receivers exist but none returns true.
          result = false;
        }
        break;
      }
      default:
        break;
      }
    }
    return result;
  }

  @Override
  public int getMainState()
  {
    return QBContext.getInstance().getService(IBootService.class).getMainState();
  }

  @Override
  public boolean onReceivePushList(int pushType, List<RawPushData> list)
  {
    // Returns the result of the last item only, so results true then false give false. A null or
    // empty list, or push type 4, returns false; null items go to onReceivePush, which counts them
    // as unhandled.
    boolean result = false;
    if ((list != null) && (pushType != 4))
    {
      Iterator iterator = list.iterator();
      while (true)
      {
        if (!iterator.hasNext())
          return result;
        RawPushData pushData = (RawPushData)iterator.next();
        result = onReceivePush(pushData);
      }
    }
    return false;
  }

  @Override
  public boolean handleBundle(Bundle bundle)
    throws RemoteException
  {
    boolean handled = false;
    if (bundle != null)
    {
      // Passes the bundle on unchanged as message 63 with zero arguments and reports it handled
      // whenever it is non-null.
      QBContext.getInstance().getService(IFrameworkDelegate.class).handleMttMessage(63, 0, 0, bundle, 0L);
      handled = true;
    }
    return handled;
  }

  @Override
  public boolean isBrowserActive()
    throws RemoteException
  {
    BrowserFragment browserFragment = null;
    // False when there is no current activity, it has no fragment, or the fragment is inactive.
    if (FunctionWindowManager.getInstance().getCurrentActivity() != null)
      browserFragment = FunctionWindowManager.getInstance().getCurrentActivity().getBrowserFragment();
    return (browserFragment != null) && (browserFragment.isActive());
  }

  /**
   * Reached for extend messages from app 220.
   */
  public void handlePushRet(byte[] data)
  {
    LogUtils.d("PushMsgReceiver", ">>>> handlePushRet...");
    PlugInPushCmdS pushCmd;
    try
    {
      // Any parse failure is treated as a null result and only logged.
      pushCmd = JceUtil.parseRawData(PlugInPushCmdS.class, data);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      pushCmd = null;
    }
    LogUtils.d("PushMsgReceiver", "ret: " + pushCmd);
    if (pushCmd == null)
    {
      LogUtils.d("PushMsgReceiver", "pushData is null ");
    }
    else
    {
      LogUtils.d("PushMsgReceiver", "ret code: " + pushCmd.retCode);
      // Only return code 0 goes on. QBPluginSystem.getInstance is called with its result
      // discarded, and the plugin service gets the original bytes, not the parsed object.
      if (pushCmd.retCode == 0)
      {
        QBPluginSystem.getInstance(ContextHolder.getAppContext());
        QBPluginServiceImpl.getInstance().handlePushRet(data);
      }
    }
  }
}
