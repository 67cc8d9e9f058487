package com.tencent.mtt.browser.share.export.devicebind;

import MTT.CommMsg;
import MTT.MessageBindChange;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.taf.JceDecodeException;
import com.taf.JceInputStream;
import com.taf.JceUtil;
import com.tencent.common.data.FilePageParam;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.dialog.AlertDialog2;
import com.tencent.mtt.base.dialog.DialogConfig;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.notification.facade.INotify;
import com.tencent.mtt.base.notification.facade.NotificationBuilder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.file.facade.IFileManagerOpenParamFactory;
import com.tencent.mtt.browser.file.facade.IFilePageParamFactory;
import com.tencent.mtt.browser.share.export.protocol.MTT.MessageFile;
import com.tencent.mtt.browser.share.export.protocol.MTT.MessageImage;
import com.tencent.mtt.browser.share.export.protocol.MTT.MessageUrl;
import com.tencent.mtt.browser.share.export.protocol.MTT.MessageVideo;
import com.tencent.mtt.browser.share.facade.IShare;
import com.tencent.mtt.browser.share.facade.ShareItem;
import com.tencent.mtt.browser.video.facade.IVideoService;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.external.reader.image.facade.IImageReaderOpen;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.xiafan.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class ShareNotifyCenter
{
  private static ShareNotifyCenter instance = null;
  private NotifyHandler handler;
  private final int kindFirst = 1;
  private final int kindSecond = 2;
  List<ShareItem> pendingItems = new ArrayList();
  private SparseArray<ArrayList<ShareItem>> itemsByType = new SparseArray();
  private int lastType = -1;
  HashMap<String, Dialog> dialogs = new HashMap();

  public static ShareNotifyCenter getInstance()
  {
    if (instance == null) {
      instance = new ShareNotifyCenter();
    }
    return instance;
  }

  public void addMessages(final List<CommMsg> msgs)
  {
    if ((msgs == null) || (msgs.size() == 0)) {
      return;
    }
    BrowserExecutorSupplier.getInstance();
    // Parsing runs on a background thread. The pending list is cleared first, so each call
    // replaces the previous batch instead of adding to it, and messages that fail to parse are
    // skipped silently.
    BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable()
    {
      public void doRun()
      {
        pendingItems.clear();
        for (CommMsg localCommMsg : msgs)
        {
          try
          {
            ShareItem localShareItem = parseMessage(localCommMsg);
            if (localShareItem == null)
              continue;
            pendingItems.add(localShareItem);
          }
          catch (Throwable localThrowable)
          {
          }
        }
      }
    });
  }

  /**
   * Removes every pending item of the given type and cancels that type's notification (id 94 plus
   * type). Matching items are collected first and removed afterwards, because removing while
   * iterating would throw ConcurrentModificationException.
   */
  public void removeByType(int paramInt)
  {
    ArrayList localArrayList = new ArrayList();
    Iterator localIterator = this.pendingItems.iterator();
    while (true)
    {
      if (!localIterator.hasNext())
      {
        this.pendingItems.removeAll(localArrayList);
        NotificationManager localNotificationManager = (NotificationManager)ContextHolder.getAppContext().getSystemService("notification");
        localNotificationManager.cancel(94 + paramInt);
        return;
      }
      ShareItem localShareItem = (ShareItem)localIterator.next();
      if (localShareItem.type != paramInt)
        continue;
      localArrayList.add(localShareItem);
    }
  }

  public void postMessage(boolean paramBoolean, CommMsg paramCommMsg)
  {
    // The handler is created lazily on the main looper, so the notification work in handleMessage
    // always runs on the UI thread.
    if (this.handler == null)
      this.handler = new NotifyHandler(Looper.getMainLooper());
    try
    {
      // A parse failure is logged and no message is sent. If the result is not a ShareItem,
      // handleMessage ignores it.
      ShareItem localShareItem = parseMessage(paramCommMsg);
      Message localMessage = this.handler.obtainMessage();
      localMessage.what = 1;
      localMessage.obj = localShareItem;
      localMessage.sendToTarget();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  /**
   * Always returns 0, so handleMessage always takes the pending-list path and never the
   * showNotifyOnce path.
   */
  int processItem(ShareItem paramShareItem, boolean paramBoolean)
  {
    return 0;
  }

  /**
   * Decodes the outer Message from the raw data, then decodes its content with the inner struct
   * chosen by type. Decode errors and a null paramCommMsg propagate to the caller.
   */
  ShareItem parseMessage(CommMsg paramCommMsg)
  {
    MTT.Message localMessage = JceUtil.parseRawData(MTT.Message.class, paramCommMsg.data);
    ShareItem localShareItem = new ShareItem();
    localShareItem.deviceName = localMessage.deviceName;
    localShareItem.extra = localMessage.extra;
    JceInputStream localJceInputStream = new JceInputStream(localMessage.data);
    localJceInputStream.setServerEncoding("utf8");
    switch (localMessage.type)
    {
    case 0:
    {
      MessageUrl localMessageUrl = new MessageUrl();
      localMessageUrl.readFrom(localJceInputStream);
      localShareItem.type = 0;
      localShareItem.title = localMessageUrl.title;
      localShareItem.url = localMessageUrl.url;
      break;
    }
    case 2:
    {
      MessageVideo localMessageVideo = new MessageVideo();
      localMessageVideo.readFrom(localJceInputStream);
      localShareItem.type = 2;
      localShareItem.title = localMessageVideo.title;
      localShareItem.url = localMessageVideo.url;
      localShareItem.videoUrl = localMessageVideo.videoUrl;
      // Position and duration are scaled by 1000, which suggests the message carries seconds and
      // ShareItem stores milliseconds; a 90 becomes 90000. The cast to int happens before the
      // multiply, so values above about 2.1 million seconds overflow.
      localShareItem.videoPosition = (1000 * localMessageVideo.seconds);
      localShareItem.videoDuration = (1000 * localMessageVideo.totalSeconds);
      break;
    }
    case 4:
    {
      MessageImage localMessageImage = new MessageImage();
      localMessageImage.readFrom(localJceInputStream);
      localShareItem.type = 4;
      localShareItem.title = localMessageImage.title;
      localShareItem.url = localMessageImage.url;
      break;
    }
    case 5:
    {
      MessageFile localMessageFile = new MessageFile();
      localMessageFile.readFrom(localJceInputStream);
      localShareItem.type = 5;
      localShareItem.title = localMessageFile.title;
      localShareItem.url = localMessageFile.url;
      localShareItem.fileSize = localMessageFile.fileSize;
      localShareItem.fileExt = localMessageFile.fileType;
      break;
    }
    // Unknown message types still return an item with only deviceName and extra filled in and its
    // type left at the ShareItem default; callers switch on type and ignore such items.
    default:
      break;
    }
    return localShareItem;
  }

  void showNotifyOnce(String deviceName, String title, String url, int msgType)
  {
    LogUtils.d("FastSpreadNotifyCenter", "[showInNotifyBarOnce] deviceName:" + deviceName + ", title:" + title + ", msgType:" + msgType + ", url:" + url);
    String typeName = ContextHolder.getAppContext().getString(R.string.share_type_url);
    if (msgType == 4)
    {
      typeName = ContextHolder.getAppContext().getString(R.string.share_type_image);
      StatManager.getInstance().statEvent("img_rev_suc");
    }
    else if (msgType == 2)
    {
      typeName = ContextHolder.getAppContext().getString(R.string.share_type_video);
      StatManager.getInstance().statEvent("video_rev_suc");
    }
    else if (msgType == 5)
    {
      typeName = ContextHolder.getAppContext().getString(R.string.share_type_file);
      StatManager.getInstance().statEvent("video_rev_suc");
    }
    Resources localResources = ContextHolder.getAppContext().getResources();
    // Request code 94 here is not offset by type, so every single-shot notification shares one
    // PendingIntent slot, and the empty Intent opens nothing when tapped.
    PendingIntent localPendingIntent = PendingIntent.getActivity(ContextHolder.getAppContext(), 94, new Intent(), PendingIntent.FLAG_IMMUTABLE);
    NotificationBuilder localBuilder = QBContext.getInstance().getService(INotify.class).createNotificationBuilder();
    localBuilder.setWhen(System.currentTimeMillis());
    localBuilder.setAutoCancel(true);
    localBuilder.setOngoing(false);
    localBuilder.setContentIntent(localPendingIntent);
    localBuilder.setLargeIcon(QBContext.getInstance().getService(INotify.class).getNotificationLargeIcon(ContextHolder.getAppContext()));
    localBuilder.setSmallIcon(R.drawable.share_notify_icon);
    String contentTitle = deviceName + localResources.getString(R.string.share_received_from, typeName);
    LogUtils.d("FastSpreadNotifyCenter", "[showInNotifyBarOnce] strContent:" + contentTitle);
    localBuilder.setTicker(contentTitle);
    localBuilder.setContentTitle(contentTitle);
    localBuilder.setContentText("\"" + title + "\"");
    NotificationManager localNotificationManager = (NotificationManager)ContextHolder.getAppContext().getSystemService("notification");
    // The notification id is 94 plus the message type, so a URL uses 94, a video 96, an image 98
    // and a file 99; removeByType and sendToNotifyBar cancel the same ids.
    localNotificationManager.notify(94 + msgType, localBuilder.build());
  }

  /**
   * Builds the bundle but never sends or stores it, so calling this has no visible effect. Only
   * the last item's URL ends up under "ExtraNewUrl", because each pass through the loop overwrites
   * it.
   */
  void sendNotifyBundle(List<ShareItem> paramList, int paramInt1, int paramInt2)
  {
    Bundle localBundle = new Bundle();
    localBundle.putString("type", "notifyInfo");
    localBundle.putBoolean("internal_back", true);
    localBundle.putBoolean("share_open_page", true);
    localBundle.putInt("share_msg_type", paramInt1);
    localBundle.putInt("share_open_type", paramInt2);
    localBundle.putByte("fromWhere", (byte)27);
    for (ShareItem localShareItem : paramList)
    {
      localBundle.putString("ExtraNewUrl", localShareItem.url);
    }
    localBundle.putSerializable("ExtraUrlList", (Serializable)paramList);
  }

  void sendToNotifyBar(List<ShareItem> paramList, int msgType)
  {
    LogUtils.d("FastSpreadNotifyCenter", "[sendMsgToNotifyBar]");
    Resources localResources = ContextHolder.getAppContext().getResources();
    Intent localIntent = new Intent(ContextHolder.getAppContext(), ActivityHandler.cachedClass);
    localIntent.setAction("com.tencent.QQBrowser.action.VIEW_IN_VALID_WND");
    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    localIntent.putExtra("share_open_type", 0);
    localIntent.putExtra("share_msg_type", msgType);
    localIntent.putExtra("internal_back", true);
    localIntent.putExtra("fromWhere", (byte)27);
    if ((paramList == null) || (paramList.size() <= 0))
      return;
    // The newest item is the last one in the list; its URL and title drive the ticker and the
    // single-item text.
    ShareItem localShareItem = paramList.get(-1 + paramList.size());
    // The current time is appended to the URL so that each Intent gets distinct data and a newer
    // list is not matched to an older PendingIntent.
    localIntent.setData(Uri.parse(localShareItem.url + System.currentTimeMillis()));
    localIntent.putExtra("ExtraUrlList", (Serializable)paramList);
    // Flags of 0 keep an existing PendingIntent with the same request code and data, which is why
    // the data above is made distinct on every call.
    PendingIntent localPendingIntent = PendingIntent.getActivity(ContextHolder.getAppContext(), 94 + msgType, localIntent, 0);
    NotificationBuilder localBuilder = QBContext.getInstance().getService(INotify.class).createNotificationBuilder();
    localBuilder.setWhen(System.currentTimeMillis());
    localBuilder.setAutoCancel(true);
    localBuilder.setOngoing(false);
    localBuilder.setContentIntent(localPendingIntent);
    String typeName = ContextHolder.getAppContext().getString(R.string.share_type_url);
    if (msgType == 4)
      typeName = ContextHolder.getAppContext().getString(R.string.share_type_image);
    else if (msgType == 2)
      typeName = ContextHolder.getAppContext().getString(R.string.share_type_video);
    else if (msgType == 5)
      typeName = ContextHolder.getAppContext().getString(R.string.share_type_file);
    localBuilder.setLargeIcon(QBContext.getInstance().getService(INotify.class).getNotificationLargeIcon(ContextHolder.getAppContext()));
    localBuilder.setSmallIcon(R.drawable.share_notify_icon);
    localBuilder.setTicker(localResources.getString(R.string.share_received_new, typeName) + "-\"" + localShareItem.title + "\"");
    if ((paramList.size() == 1) && (!TextUtils.isEmpty(localShareItem.deviceName)))
    {
      String contentTitle = localShareItem.deviceName + localResources.getString(R.string.share_received_from, typeName);
      localBuilder.setContentTitle(contentTitle);
      localBuilder.setContentText("\"" + localShareItem.title + "\"");
    }
    else
    {
      localBuilder.setContentTitle(ContextHolder.getAppContext().getString(R.string.share_received_count, Integer.valueOf(paramList.size()), typeName));
      String titles = "";
      // Titles are joined newest first, each quoted and followed by the separator "、".
      for (int i = -1 + paramList.size(); i >= 0; i--)
      {
        titles = titles + "\"" + paramList.get(i).title + "\"、";
      }
      // The trailing separator is dropped; the list is known to be non-empty here, so the string
      // is never empty.
      localBuilder.setContentText(titles.substring(0, -1 + titles.length()));
    }
    NotificationManager localNotificationManager = (NotificationManager)ContextHolder.getAppContext().getSystemService("notification");
    // The old notification for this type is cancelled before posting, so the bar shows one entry
    // per type that holds the whole list.
    localNotificationManager.cancel(94 + msgType);
    localNotificationManager.notify(94 + msgType, localBuilder.build());
  }

  public void showLogoutNotification(final byte[] paramArrayOfByte)
  {
    LogUtils.d("PushResp", "showDeviceLogoutNotification");
    // Called from a background thread, the method re-posts itself to the main looper and returns;
    // the real work only runs on the main thread.
    if (Looper.myLooper() != Looper.getMainLooper())
    {
      if (this.handler == null)
        this.handler = new NotifyHandler(Looper.getMainLooper());
      this.handler.post(new Runnable()
      {
        public void run()
        {
          ShareNotifyCenter.this.showLogoutNotification(paramArrayOfByte);
        }
      });
      return;
    }
    if ((paramArrayOfByte == null) || (paramArrayOfByte.length <= 0))
      return;
    LogUtils.d("PushResp", "unpacket");
    MessageBindChange localMessageBindChange = new MessageBindChange();
    JceInputStream localJceInputStream = new JceInputStream(paramArrayOfByte);
    localJceInputStream.setServerEncoding("UTF-8");
    try
    {
      localMessageBindChange.readFrom(localJceInputStream);
    }
    catch (JceDecodeException localJceDecodeException)
    {
      localJceDecodeException.printStackTrace();
      return;
    }
    LogUtils.d("PushResp", "unpacket rsp:" + localMessageBindChange);
    // Only changeType 3 produces the logout notification; any other bind change is ignored.
    if ((localMessageBindChange == null) || (localMessageBindChange.changeType != 3))
      return;
    Intent localIntent = new Intent(ContextHolder.getAppContext(), ActivityHandler.cachedClass);
    localIntent.setAction("device_logout");
    PendingIntent localPendingIntent = PendingIntent.getActivity(ContextHolder.getAppContext(), 0, localIntent, 0);
    NotificationBuilder localBuilder = QBContext.getInstance().getService(INotify.class).createNotificationBuilder();
    localBuilder.setWhen(System.currentTimeMillis());
    localBuilder.setAutoCancel(true);
    localBuilder.setOngoing(false);
    localBuilder.setContentIntent(localPendingIntent);
    localBuilder.setLargeIcon(QBContext.getInstance().getService(INotify.class).getNotificationLargeIcon(ContextHolder.getAppContext()));
    localBuilder.setSmallIcon(R.drawable.device_logout_notify_icon);
    String appName = ContextHolder.getAppContext().getString(R.string.app_name);
    String logoutText = ContextHolder.getAppContext().getString(R.string.device_logout_content);
    localBuilder.setContentTitle(appName);
    localBuilder.setTicker(logoutText);
    localBuilder.setContentText(logoutText);
    ((NotificationManager)ContextHolder.getAppContext().getSystemService("notification")).notify(93, localBuilder.build());
  }

  public void handleBundle(Bundle paramBundle)
  {
    int i = paramBundle.getInt("share_open_type", -1);
    // Open type 3 shows a verification-code dialog keyed by uuid; any dialog already showing for
    // the same uuid is dismissed first.
    if (i == 3)
    {
      final String uuid = paramBundle.getString("uuid");
      if (this.dialogs.containsKey(uuid))
      {
        Dialog localDialog2 = this.dialogs.get(uuid);
        if ((localDialog2 != null) && (localDialog2.isShowing()))
          localDialog2.dismiss();
      }
      QbActivityBase localQbActivityBase = ActivityHandler.getInstance().getRecordActivity();
      final AlertDialog2 localAlertDialog2 = new AlertDialog2(localQbActivityBase, "   ", "确定", 1, null, 0, null, 0, DialogConfig.Style.WHITE_WITHOUT_HEADER, true, (byte)101, -1, null, false);
      LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      localLayoutParams1.gravity = 1;
      QBImageView localQBImageView = new QBImageView(localQbActivityBase);
      localQBImageView.setLayoutParams(localLayoutParams1);
      localQBImageView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.share_pc_connect_icon));
      localAlertDialog2.addContent(localQBImageView);
      QBTextView localQBTextView1 = new QBTextView(localQbActivityBase);
      ViewGroup.LayoutParams localLayoutParams2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      localQBTextView1.setLayoutParams(localLayoutParams2);
      localQBTextView1.setText("电脑验证码: ");
      localQBTextView1.setTextColor(ResourceUtils.getColor(R.color.share_code_text));
      localQBTextView1.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.d017));
      QBTextView localQBTextView2 = new QBTextView(localQbActivityBase);
      ViewGroup.LayoutParams localLayoutParams3 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      localQBTextView2.setLayoutParams(localLayoutParams3);
      localQBTextView2.setText(paramBundle.getString("code"));
      localQBTextView2.setTextColor(ResourceUtils.getColor(R.color.share_code_text));
      localQBTextView2.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.d021));
      QBLinearLayout localQBLinearLayout = new QBLinearLayout(localQbActivityBase);
      localQBLinearLayout.setGravity(Gravity.BOTTOM);
      localQBLinearLayout.setLayoutParams(localLayoutParams1);
      localQBLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
      int j = ResourceUtils.getDimensionPixelSize(R.dimen.d019);
      int k = ResourceUtils.getDimensionPixelSize(R.dimen.d019);
      localQBLinearLayout.setPadding(k, j, k, 0);
      localQBLinearLayout.addView(localQBTextView1);
      localQBLinearLayout.addView(localQBTextView2);
      localAlertDialog2.addContent(localQBLinearLayout);
      QBTextView localQBTextView3 = new QBTextView(localQbActivityBase);
      localQBTextView3.setLayoutParams(localLayoutParams1);
      localQBTextView3.setText(paramBundle.getString("name") + "申请建立连接。\r\n" + "如果不是本人，请忽略此提示。");
      localQBTextView3.setGravity(Gravity.CENTER);
      localQBTextView3.setTextColor(ResourceUtils.getColor(R.color.share_tip_text));
      localQBTextView3.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.d017));
      localQBTextView3.setPadding(k, j, k, 0);
      localAlertDialog2.addContent(localQBTextView3);
      localAlertDialog2.setButtonListener(new View.OnClickListener()
      {
        public void onClick(View paramView)
        {
          if ((paramView.getId() == 101) || (paramView.getId() == 100))
          {
            localAlertDialog2.dismiss();
            StatManager.getInstance().statEvent("AHNG904");
          }
        }
      });
      localAlertDialog2.setOnDismissListener(new DialogInterface.OnDismissListener()
      {
        public void onDismiss(DialogInterface paramDialogInterface)
        {
          dialogs.remove(uuid);
        }
      });
      // The dialog is recorded in the map only once it is showing and removed on dismiss, so the
      // map holds only dialogs currently on screen.
      localAlertDialog2.setOnShowListener(new DialogInterface.OnShowListener()
      {
        public void onShow(DialogInterface paramDialogInterface)
        {
          dialogs.put(uuid, localAlertDialog2);
        }
      });
      localAlertDialog2.show();
      return;
    }
    // Open type 4 closes the dialog for the given uuid, if it is still showing.
    if (i == 4)
    {
      String uuid = paramBundle.getString("uuid");
      Dialog localDialog1 = this.dialogs.get(uuid);
      if ((localDialog1 != null) && (localDialog1.isShowing()))
        localDialog1.dismiss();
      return;
    }
    ArrayList localArrayList = (ArrayList)paramBundle.getSerializable("ExtraUrlList");
    if (localArrayList != null)
    {
      int k = paramBundle.getInt("share_msg_type", -1);
      // Open type 1 hands the whole list to the framework as message 61, with the message type as
      // the first argument.
      if (i == 1)
      {
        if (localArrayList != null)
          QBContext.getInstance().getService(IFrameworkDelegate.class).handleMttMessage(61, k, 0, localArrayList, 0L);
        StatManager.getInstance().statEvent("N181");
        return;
      }
      // Open type 2 adds the items to the per-type store and shows the group for the last type
      // stored.
      if (i == 2)
      {
        storeItems(localArrayList);
        List localList = getCurrentItems();
        QBContext.getInstance().getService(INotify.class).showShareItems(localList);
        StatManager.getInstance().statEvent("N178");
        for (int j = 0; j < localArrayList.size(); j++)
        {
          if (localArrayList.get(j) == null)
            continue;
          DeviceGroupBindController.checkUrlDataType(((ShareItem)localArrayList.get(j)).title, true);
        }
      }
    }
  }

  /**
   * Returns null when nothing has been stored for the last type, or when lastType is still -1.
   */
  public List<ShareItem> getCurrentItems()
  {
    return (List)this.itemsByType.get(this.lastType);
  }

  /**
   * Returns the first non-empty group in this fixed priority: URL 0, image 4, video 2, file 5. It
   * records the group as lastType, or returns null when every group is empty.
   */
  public List<ShareItem> pollNextItems()
  {
    ArrayList localArrayList1 = (ArrayList)this.itemsByType.get(0);
    if ((localArrayList1 != null) && (localArrayList1.size() > 0))
    {
      this.lastType = 0;
      return localArrayList1;
    }
    ArrayList localArrayList2 = (ArrayList)this.itemsByType.get(4);
    if ((localArrayList2 != null) && (localArrayList2.size() > 0))
    {
      this.lastType = 4;
      return localArrayList2;
    }
    ArrayList localArrayList3 = (ArrayList)this.itemsByType.get(2);
    if ((localArrayList3 != null) && (localArrayList3.size() > 0))
    {
      this.lastType = 2;
      return localArrayList3;
    }
    ArrayList localArrayList4 = (ArrayList)this.itemsByType.get(5);
    if ((localArrayList4 != null) && (localArrayList4.size() > 0))
    {
      this.lastType = 5;
      return localArrayList4;
    }
    return null;
  }

  /**
   * Groups items by type into lists that are created on first use. lastType follows the last item
   * processed, even when that item's type is unknown and was not stored.
   */
  public void storeItems(List<ShareItem> paramList)
  {
    for (ShareItem localShareItem : paramList)
    {
      switch (localShareItem.type)
      {
      case 0:
      {
        ArrayList localArrayList4 = (ArrayList)this.itemsByType.get(0);
        if (localArrayList4 == null)
        {
          localArrayList4 = new ArrayList();
          this.itemsByType.put(0, localArrayList4);
        }
        localArrayList4.add(localShareItem);
        break;
      }
      case 2:
      {
        ArrayList localArrayList2 = (ArrayList)this.itemsByType.get(2);
        if (localArrayList2 == null)
        {
          localArrayList2 = new ArrayList();
          this.itemsByType.put(2, localArrayList2);
        }
        localArrayList2.add(localShareItem);
        break;
      }
      case 4:
      {
        ArrayList localArrayList3 = (ArrayList)this.itemsByType.get(4);
        if (localArrayList3 == null)
        {
          localArrayList3 = new ArrayList();
          this.itemsByType.put(4, localArrayList3);
        }
        localArrayList3.add(localShareItem);
        break;
      }
      case 5:
      {
        ArrayList localArrayList1 = (ArrayList)this.itemsByType.get(5);
        if (localArrayList1 == null)
        {
          localArrayList1 = new ArrayList();
          this.itemsByType.put(5, localArrayList1);
        }
        localArrayList1.add(localShareItem);
        break;
      }
      default:
        break;
      }
      this.lastType = localShareItem.type;
    }
  }

  public void release()
  {
  }

  public void dispatchByType(List<ShareItem> paramList, int paramInt)
  {
    switch (paramInt)
    {
    case 0:
      openUrlList(paramList);
      break;
    case 2:
      showVideoList(paramList);
      StatManager.getInstance().statEvent("N160");
      break;
    case 4:
      showImageList(paramList);
      StatManager.getInstance().statEvent("N161");
      break;
    case 5:
      openFileList(paramList);
      break;
    default:
      break;
    }
  }

  /**
   * Expects a non-empty list; an empty one throws on get(-1).
   */
  private void showVideoList(List<ShareItem> paramList)
  {
    // The newest video, the last in the list, plays directly. The rest open as pages, newest
    // first, each 200 ms later; all of them share the same delay.
    ShareItem localShareItem1 = paramList.get(-1 + paramList.size());
    H5VideoInfo localH5VideoInfo = new H5VideoInfo();
    localH5VideoInfo.mWebUrl = localShareItem1.url;
    localH5VideoInfo.mVideoUrl = localShareItem1.videoUrl;
    localH5VideoInfo.mWebTitle = localShareItem1.title;
    localH5VideoInfo.mPostion = localShareItem1.videoPosition;
    IVideoService localIVideoService = QBContext.getInstance().getService(IVideoService.class);
    if (localIVideoService != null)
      localIVideoService.playVideo(localH5VideoInfo);
    for (int i = -2 + paramList.size(); i >= 0; i--)
    {
      final ShareItem localShareItem2 = paramList.get(i);
      new Handler().postDelayed(new Runnable()
      {
        public void run()
        {
          ShareNotifyCenter.this.loadUrlInWindow(localShareItem2, 15);
        }
      }
      , 200L);
    }
  }

  private void openFileList(List<ShareItem> paramList)
  {
    boolean bool = false;
    // Items with web URLs go to the file receiver. For the others, the file page for the share
    // cache directory opens at most once, whatever their number.
    for (int i = 0; i < paramList.size(); i++)
    {
      ShareItem localShareItem = paramList.get(i);
      if (UrlUtils.isWebUrl(localShareItem.url))
      {
        ShareFileController.getInstance().getFileReceiver().receive(localShareItem);
        continue;
      }
      if (bool)
        continue;
      bool = true;
      IFileManagerOpenParamFactory localIFileManagerOpenParamFactory = QBContext.getInstance().getService(IFileManagerOpenParamFactory.class);
      IFilePageParamFactory localIFilePageParamFactory = QBContext.getInstance().getService(IFilePageParamFactory.class);
      IShare localIShare = QBContext.getInstance().getService(IShare.class);
      if ((localIFileManagerOpenParamFactory == null) || (localIFilePageParamFactory == null) || (localIShare == null))
        continue;
      Bundle localBundle = new Bundle();
      localBundle.putString("key:filepath", localIShare.getShareCacheDir(2).getAbsolutePath());
      localBundle.putBoolean("key:animation", true);
      FilePageParam localFilePageParam = localIFilePageParamFactory.createPageParam(3, localBundle);
      localFilePageParam.isFromShare = true;
      Bundle localBundle1 = localIFileManagerOpenParamFactory.createOpenBundle(localFilePageParam, true);
      localBundle1.putInt("filefromwhere", 13);
      WindowRequest localWindowRequest = new WindowRequest("function/file").setWindowType(2).setExtra(localBundle1).setNeedAnimation(true);
      QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(localWindowRequest);
    }
  }

  private void showImageList(List<ShareItem> paramList)
  {
    LinkedHashMap<String, Bitmap> localLinkedHashMap = new LinkedHashMap();
    // Images are added newest first, and the insertion order of the LinkedHashMap keeps that order
    // for the reader. Duplicate URLs collapse into one entry.
    for (int i = -1 + paramList.size(); i >= 0; i--)
    {
      localLinkedHashMap.put(paramList.get(i).url, null);
    }
    IImageReaderOpen localIImageReaderOpen = QBContext.getInstance().getService(IImageReaderOpen.class);
    if (localIImageReaderOpen != null)
      localIImageReaderOpen.openBitmapMapWithKey(localLinkedHashMap, 0, null);
  }

  private void openUrlList(List<ShareItem> paramList)
  {
    for (int i = -1 + paramList.size(); i >= 0; i--)
    {
      final ShareItem localShareItem = paramList.get(i);
      // The newest URL loads right away with open type 60; the older ones follow 200 ms later with
      // type 15.
      if (i == -1 + paramList.size())
        loadUrlInWindow(localShareItem, 60);
      else
        new Handler().postDelayed(new Runnable()
        {
          public void run()
          {
            ShareNotifyCenter.this.loadUrlInWindow(localShareItem, 15);
          }
        }
        , 200L);
    }
  }

  public int getLastType()
  {
    return this.lastType;
  }

  public void clearByType(int paramInt)
  {
    QBContext.getInstance().getService(INotify.class).hideShareItems();
    if (this.itemsByType.get(paramInt) != null)
      ((ArrayList)this.itemsByType.get(paramInt)).clear();
  }

  public int clearAndRefresh()
  {
    clearByType(this.lastType);
    // After the current type is cleared, the next non-empty group is shown 300 ms later. The value
    // returned is the type that was cleared, because pollNextItems has not run yet.
    new Handler().postDelayed(new Runnable()
    {
      public void run()
      {
        List localList = ShareNotifyCenter.getInstance().pollNextItems();
        if (localList != null)
          QBContext.getInstance().getService(INotify.class).showShareItems(localList);
      }
    }
    , 300L);
    return this.lastType;
  }

  void loadUrlInWindow(ShareItem paramShareItem, int paramInt)
  {
    String str = paramShareItem.url;
    LogUtils.d("FastSpreadNotifyCenter", "doLoadUrlNew threadname:" + Thread.currentThread().getName());
    BrowserWindowManager localBrowserWindowManager = BrowserWindowManager.getInstance();
    int n;
    // Open types 2 and 15 are passed through unchanged; 33 loads in the current window with an
    // "opentype" extra; 60 reuses the window only when it shows the home page and opens a new one
    // otherwise.
    if ((paramInt == 2) || (paramInt == 15))
    {
      n = new WindowRequest(str).setOpenType(paramInt != 15 ? 2 : 15).setFromWhere((byte)27).setExtra((Bundle)null).performLoad();
    }
    else if (paramInt == 33)
    {
      Bundle localBundle = null;
      if (localBundle == null)
        localBundle = new Bundle();
      localBundle.putInt("opentype", 33);
      n = new WindowRequest(str).setOpenType(1).setFromWhere((byte)27).setExtra(localBundle).performLoad();
    }
    else if (paramInt == 60)
    {
      if ((localBrowserWindowManager.getBrowserWindow() != null) && (localBrowserWindowManager.getBrowserWindow().isHomePage()))
        new WindowRequest(str).setOpenType(1).setFromWhere((byte)27).setExtra((Bundle)null).load();
      else
        new WindowRequest(str).setOpenType(2).setFromWhere((byte)27).setExtra((Bundle)null).load();
      // Type 60 and unknown types give no window id, so no video time is recorded for them.
      n = -1;
    }
    else
    {
      n = -1;
    }
    LogUtils.d("videotime", "windownId:" + n);
    // The shared video position is set only when a window id exists and the item has a position
    // other than -1.
    if ((paramShareItem.videoPosition == -1) || (n == -1))
      return;
    PageFrame localPageFrame = BrowserWindowManager.getInstance().getPageFrameById(n);
    if (localPageFrame == null)
      return;
    localPageFrame.setSharedVideoTime(paramShareItem.videoPosition);
  }

  @SuppressLint({"HandlerLeak"})
  private class NotifyHandler extends Handler
  {
    public NotifyHandler(Looper paramLooper)
    {
      super(paramLooper);
    }

    public void handleMessage(Message paramMessage)
    {
      super.handleMessage(paramMessage);
      switch (paramMessage.what)
      {
      case 1:
        if (paramMessage.obj instanceof ShareItem)
        {
          ShareItem localShareItem1 = (ShareItem)paramMessage.obj;
          switch (localShareItem1.type)
          {
          case 0:
          case 2:
          case 4:
          case 5:
            // With processItem always returning 0, each item is added to the pending list and its
            // type's group is sent to the notification bar.
            int k = processItem(localShareItem1, false);
            if ((k == 1) || (k == 2))
            {
              ShareNotifyCenter.this.showNotifyOnce(localShareItem1.deviceName, localShareItem1.title, localShareItem1.url, localShareItem1.type);
              ArrayList localArrayList2 = new ArrayList();
              localArrayList2.add(localShareItem1);
              ShareNotifyCenter.this.sendNotifyBundle(localArrayList2, localShareItem1.type, k);
              break;
            }
            if (k == 0)
            {
              pendingItems.add(localShareItem1);
              dispatchList(pendingItems, localShareItem1.type, k);
            }
            break;
          default:
            break;
          }
        }
        break;
      case 2:
      {
        List localList = (List)paramMessage.obj;
        ArrayList localArrayList1 = new ArrayList();
        for (CommMsg localCommMsg : (List<CommMsg>)localList)
        {
          // A message that fails to parse throws out of handleMessage on the main thread, and in
          // that case none of the batch is added.
          localArrayList1.add(ShareNotifyCenter.this.parseMessage(localCommMsg));
        }
        pendingItems.addAll(localArrayList1);
        ShareItem localShareItem2 = null;
        // The batch path passes a null item to processItem; any change to processItem must allow
        // for null here.
        int j = processItem(localShareItem2, true);
        dispatchList(pendingItems, -1, j);
        break;
      }
      default:
        break;
      }
    }

    // Splits the items by message type and forwards the requested type, or every type for -1
    private void dispatchList(List<ShareItem> paramList, int paramInt1, int paramInt2)
    {
      ArrayList localArrayList1 = new ArrayList();
      ArrayList localArrayList2 = new ArrayList();
      ArrayList localArrayList3 = new ArrayList();
      ArrayList localArrayList4 = new ArrayList();
      for (ShareItem localShareItem : paramList)
      {
        switch (localShareItem.type)
        {
        case 0:
          localArrayList1.add(localShareItem);
          break;
        case 2:
          localArrayList3.add(localShareItem);
          break;
        case 4:
          localArrayList2.add(localShareItem);
          break;
        case 5:
          localArrayList4.add(localShareItem);
          break;
        default:
          break;
        }
      }
      // With -1, every non-empty group is sent in the order URL, image, video, file.
      if (paramInt1 == -1)
      {
        if (localArrayList1.size() > 0)
          sendList(localArrayList1, 0, paramInt2);
        if (localArrayList2.size() > 0)
          sendList(localArrayList2, 4, paramInt2);
        if (localArrayList3.size() > 0)
          sendList(localArrayList3, 2, paramInt2);
        if (localArrayList4.size() > 0)
          sendList(localArrayList4, 5, paramInt2);
        return;
      }
      if (paramInt1 == 0)
      {
        if (localArrayList1.size() > 0)
          sendList(localArrayList1, 0, paramInt2);
        return;
      }
      if (paramInt1 == 4)
      {
        if (localArrayList2.size() > 0)
          sendList(localArrayList2, 4, paramInt2);
        return;
      }
      if (paramInt1 == 2)
      {
        if (localArrayList3.size() > 0)
          sendList(localArrayList3, 2, paramInt2);
        return;
      }
      if ((paramInt1 != 5) || (localArrayList4.size() <= 0))
        return;
      sendList(localArrayList4, 5, paramInt2);
    }

    private void sendList(List<ShareItem> paramList, int paramInt1, int paramInt2)
    {
      // Action 0 posts to the notification bar and 2 builds the bundle; any other value does
      // nothing.
      if (paramInt2 == 0)
        ShareNotifyCenter.this.sendToNotifyBar(paramList, paramInt1);
      else if (paramInt2 == 2)
        ShareNotifyCenter.this.sendNotifyBundle(paramList, paramInt1, paramInt2);
    }
  }
}
