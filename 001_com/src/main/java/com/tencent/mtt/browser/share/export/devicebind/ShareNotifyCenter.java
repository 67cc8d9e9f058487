/*
 * Turns binary share messages pushed from bound devices into ShareItem objects and presents them
 * as system notifications, dialogs and opened pages. Raw CommMsg data is decoded by parseMessage,
 * then either collected into pendingItems by addMessages on a background thread, or passed by
 * postMessage through NotifyHandler on the main looper, which groups items by type and posts them
 * to the notification bar under id 94 plus the type. When a notification is opened, handleBundle
 * receives its extras. Depending on the open type, it forwards the list, stores it into
 * itemsByType and hands it to showShareItems, or shows or dismisses a connection-code dialog keyed
 * by uuid. itemsByType and lastType hold the shared display state: storeItems fills it,
 * pollNextItems and clearAndRefresh move through the types, and dispatchByType opens the items of
 * one type as pages, a video, an image viewer or files. A separate path, showLogoutNotification,
 * decodes a bind-change message and posts id 93.
 */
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
  /**
   * Single shared instance, created by getInstance on first call and never reset here.
   */
  private static ShareNotifyCenter instance = null;
  /**
   * Created on first need by postMessage or showLogoutNotification and bound to the main looper,
   * so every message it handles runs on the UI thread.
   */
  private NotifyHandler handler;
  private final int kindFirst = 1;
  private final int kindSecond = 2;
  /**
   * Received items not yet opened. Messages of kind 1 append to it and notify with all pending
   * items of the same type, so the summary grows with each message. addMessages replaces its
   * contents wholesale.
   */
  List<ShareItem> pendingItems = new ArrayList();
  /**
   * Items handed to showShareItems, bucketed by message type 0 (URL), 2 (video), 4 (image) or 5
   * (file). A bucket is created with the first item of its type and is emptied, not removed, by
   * clearByType.
   */
  private SparseArray<ArrayList<ShareItem>> itemsByType = new SparseArray();
  /**
   * Type of the bucket currently shown. It stays -1 until storeItems or pollNextItems sets it, and
   * while it is -1 getCurrentItems returns null.
   */
  private int lastType = -1;
  /**
   * Open connection-code dialogs keyed by uuid. An entry is added when its dialog is shown and
   * removed when it is dismissed.
   */
  HashMap<String, Dialog> dialogs = new HashMap();

  public static ShareNotifyCenter getInstance()
  {
    // The instance is created on the first call; later calls return the same object.
    if (instance == null) {
      instance = new ShareNotifyCenter();
    }
    return instance;
  }

  /**
   * Parses msgs on a background thread and replaces pendingItems with the result; the method
   * returns before parsing ends. A null or empty list leaves pendingItems untouched.
   */
  public void addMessages(final List<CommMsg> msgs)
  {
    if ((msgs == null) || (msgs.size() == 0)) {
      return;
    }
    BrowserExecutorSupplier.getInstance();
    BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable()
    {
      public void doRun()
      {
        // Clearing first means items from earlier batches are dropped rather than merged with this
        // batch.
        pendingItems.clear();
        for (CommMsg msg : msgs)
        {
          // A message that fails to decode is skipped so the rest of the batch still lands; null
          // results are skipped as well.
          try
          {
            ShareItem item = parseMessage(msg);
            if (item == null)
              continue;
            pendingItems.add(item);
          }
          catch (Throwable e)
          {
          }
        }
      }
    });
  }

  /**
   * Removes every pending item of the given type and cancels that type's notification, whose id is
   * 94 plus the type (for example 96 for type 2).
   */
  public void removeByType(int type)
  {
    ArrayList matches = new ArrayList();
    Iterator iterator = this.pendingItems.iterator();
    while (true)
    {
      if (!iterator.hasNext())
      {
        // Matches are removed after the walk, since removing from the list while the iterator is
        // in use would break it.
        this.pendingItems.removeAll(matches);
        NotificationManager notificationManager = (NotificationManager)ContextHolder.getAppContext().getSystemService("notification");
        notificationManager.cancel(94 + type);
        return;
      }
      ShareItem item = (ShareItem)iterator.next();
      if (item.type != type)
        continue;
      matches.add(item);
    }
  }

  /**
   * Decodes one message and hands it to NotifyHandler as what 1, so the notification work happens
   * on the main looper whatever the caller's thread. paramBoolean is not read.
   */
  public void postMessage(boolean paramBoolean, CommMsg msg)
  {
    if (this.handler == null)
      this.handler = new NotifyHandler(Looper.getMainLooper());
    try
    {
      ShareItem item = parseMessage(msg);
      Message message = this.handler.obtainMessage();
      message.what = 1;
      message.obj = item;
      message.sendToTarget();
    }
    catch (Exception e)
    {
      // A decode failure is printed and nothing is posted.
      e.printStackTrace();
    }
  }

  /**
   * Returns 0 for any arguments, which sends NotifyHandler down its openType 0 branch: the item
   * joins pendingItems and the notification bar is updated.
   */
  int processItem(ShareItem item, boolean paramBoolean)
  {
    return 0;
  }

  /**
   * Decodes the outer Message from the raw data, then decodes its content with the inner struct
   * chosen by type. Decode errors and a null msg propagate to the caller.
   */
  ShareItem parseMessage(CommMsg msg)
  {
    MTT.Message message = JceUtil.parseRawData(MTT.Message.class, msg.data);
    ShareItem item = new ShareItem();
    item.deviceName = message.deviceName;
    item.extra = message.extra;
    // The inner payload is read from message.data as its own stream with UTF-8 text, separate from
    // the outer buffer.
    JceInputStream inputStream = new JceInputStream(message.data);
    inputStream.setServerEncoding("utf8");
    // Types other than 0, 2, 4 and 5 fall to default. That path still returns an item, but it
    // carries only deviceName and extra, and its type keeps ShareItem's default.
    switch (message.type)
    {
    case 0:
    {
      MessageUrl messageUrl = new MessageUrl();
      messageUrl.readFrom(inputStream);
      item.type = 0;
      item.title = messageUrl.title;
      item.url = messageUrl.url;
      break;
    }
    case 2:
    {
      MessageVideo messageVideo = new MessageVideo();
      messageVideo.readFrom(inputStream);
      item.type = 2;
      item.title = messageVideo.title;
      item.url = messageVideo.url;
      item.videoUrl = messageVideo.videoUrl;
      // Seconds are scaled to milliseconds: a message with seconds 90 gives videoPosition 90000.
      item.videoPosition = (1000 * messageVideo.seconds);
      item.videoDuration = (1000 * messageVideo.totalSeconds);
      break;
    }
    case 4:
    {
      MessageImage messageImage = new MessageImage();
      messageImage.readFrom(inputStream);
      item.type = 4;
      item.title = messageImage.title;
      item.url = messageImage.url;
      break;
    }
    case 5:
    {
      MessageFile messageFile = new MessageFile();
      messageFile.readFrom(inputStream);
      item.type = 5;
      item.title = messageFile.title;
      item.url = messageFile.url;
      item.fileSize = messageFile.fileSize;
      // The message's fileType is stored as the item's extension.
      item.fileExt = messageFile.fileType;
      break;
    }
    default:
      break;
    }
    return item;
  }

  /**
   * Posts a notification for one item under id 94 plus msgType, replacing any earlier notification
   * of the same type. The type label defaults to the URL string for types other than 4, 2 and 5,
   * and those three branches also log a receive event.
   */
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
    Resources resources = ContextHolder.getAppContext().getResources();
    // Request code 94 here is not offset by type, so every single-shot notification shares one
    // PendingIntent slot, and the empty Intent opens nothing when tapped.
    PendingIntent pendingIntent = PendingIntent.getActivity(ContextHolder.getAppContext(), 94, new Intent(), PendingIntent.FLAG_IMMUTABLE);
    NotificationBuilder builder = QBContext.getInstance().getService(INotify.class).createNotificationBuilder();
    builder.setWhen(System.currentTimeMillis());
    builder.setAutoCancel(true);
    builder.setOngoing(false);
    builder.setContentIntent(pendingIntent);
    builder.setLargeIcon(QBContext.getInstance().getService(INotify.class).getNotificationLargeIcon(ContextHolder.getAppContext()));
    builder.setSmallIcon(R.drawable.share_notify_icon);
    // The title is the device name followed by the formatted share_received_from string filled
    // with the type label.
    String contentTitle = deviceName + resources.getString(R.string.share_received_from, typeName);
    LogUtils.d("FastSpreadNotifyCenter", "[showInNotifyBarOnce] strContent:" + contentTitle);
    builder.setTicker(contentTitle);
    builder.setContentTitle(contentTitle);
    builder.setContentText("\"" + title + "\"");
    NotificationManager notificationManager = (NotificationManager)ContextHolder.getAppContext().getSystemService("notification");
    notificationManager.notify(94 + msgType, builder.build());
  }

  /**
   * Fills a Bundle with the same keys handleBundle reads: share_open_type, share_msg_type and
   * ExtraUrlList. ExtraNewUrl is overwritten on each pass, so only the last item's URL remains.
   */
  void sendNotifyBundle(List<ShareItem> items, int msgType, int openType)
  {
    Bundle bundle = new Bundle();
    bundle.putString("type", "notifyInfo");
    bundle.putBoolean("internal_back", true);
    bundle.putBoolean("share_open_page", true);
    bundle.putInt("share_msg_type", msgType);
    bundle.putInt("share_open_type", openType);
    bundle.putByte("fromWhere", (byte)27);
    for (ShareItem item : items)
    {
      bundle.putString("ExtraNewUrl", item.url);
    }
    bundle.putSerializable("ExtraUrlList", (Serializable)items);
  }

  /**
   * Builds one notification summarising every item of msgType. Tapping it launches
   * ActivityHandler.cachedClass with the list in ExtraUrlList and share_open_type 0.
   */
  void sendToNotifyBar(List<ShareItem> items, int msgType)
  {
    LogUtils.d("FastSpreadNotifyCenter", "[sendMsgToNotifyBar]");
    Resources resources = ContextHolder.getAppContext().getResources();
    Intent intent = new Intent(ContextHolder.getAppContext(), ActivityHandler.cachedClass);
    intent.setAction("com.tencent.QQBrowser.action.VIEW_IN_VALID_WND");
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("share_open_type", 0);
    intent.putExtra("share_msg_type", msgType);
    intent.putExtra("internal_back", true);
    intent.putExtra("fromWhere", (byte)27);
    // The extras are set before this check, so a null or empty list discards the prepared intent
    // and posts nothing.
    if ((items == null) || (items.size() <= 0))
      return;
    ShareItem lastItem = items.get(-1 + items.size());
    // Appending the current time to the data URI makes each intent differ under
    // Intent.filterEquals. With flags 0, PendingIntent therefore creates a new intent instead of
    // returning an earlier one that still holds old extras.
    intent.setData(Uri.parse(lastItem.url + System.currentTimeMillis()));
    intent.putExtra("ExtraUrlList", (Serializable)items);
    // The request code is 94 plus msgType, the same number as the notification id, for example 98
    // for images.
    PendingIntent pendingIntent = PendingIntent.getActivity(ContextHolder.getAppContext(), 94 + msgType, intent, 0);
    NotificationBuilder builder = QBContext.getInstance().getService(INotify.class).createNotificationBuilder();
    builder.setWhen(System.currentTimeMillis());
    builder.setAutoCancel(true);
    builder.setOngoing(false);
    builder.setContentIntent(pendingIntent);
    String typeName = ContextHolder.getAppContext().getString(R.string.share_type_url);
    if (msgType == 4)
      typeName = ContextHolder.getAppContext().getString(R.string.share_type_image);
    else if (msgType == 2)
      typeName = ContextHolder.getAppContext().getString(R.string.share_type_video);
    else if (msgType == 5)
      typeName = ContextHolder.getAppContext().getString(R.string.share_type_file);
    builder.setLargeIcon(QBContext.getInstance().getService(INotify.class).getNotificationLargeIcon(ContextHolder.getAppContext()));
    builder.setSmallIcon(R.drawable.share_notify_icon);
    builder.setTicker(resources.getString(R.string.share_received_new, typeName) + "-\"" + lastItem.title + "\"");
    // A single item with a known device name gets the "from device" wording. Several items, or one
    // item without a device name, get a count title and a list of titles.
    if ((items.size() == 1) && (!TextUtils.isEmpty(lastItem.deviceName)))
    {
      String contentTitle = lastItem.deviceName + resources.getString(R.string.share_received_from, typeName);
      builder.setContentTitle(contentTitle);
      builder.setContentText("\"" + lastItem.title + "\"");
    }
    else
    {
      builder.setContentTitle(ContextHolder.getAppContext().getString(R.string.share_received_count, Integer.valueOf(items.size()), typeName));
      String titles = "";
      // Walks from the last item back, so items [A, B] give "B"、"A"、; the substring below then
      // drops the final separator character.
      for (int i = -1 + items.size(); i >= 0; i--)
      {
        titles = titles + "\"" + items.get(i).title + "\"、";
      }
      builder.setContentText(titles.substring(0, -1 + titles.length()));
    }
    NotificationManager notificationManager = (NotificationManager)ContextHolder.getAppContext().getSystemService("notification");
    notificationManager.cancel(94 + msgType);
    notificationManager.notify(94 + msgType, builder.build());
  }

  /**
   * Shows the device-logout notification. Calls from other threads re-post themselves to the main
   * looper and return, so decoding and notifying only run on the UI thread.
   */
  public void showLogoutNotification(final byte[] data)
  {
    LogUtils.d("PushResp", "showDeviceLogoutNotification");
    if (Looper.myLooper() != Looper.getMainLooper())
    {
      if (this.handler == null)
        this.handler = new NotifyHandler(Looper.getMainLooper());
      this.handler.post(new Runnable()
      {
        public void run()
        {
          ShareNotifyCenter.this.showLogoutNotification(data);
        }
      });
      return;
    }
    // Null or empty data does nothing.
    if ((data == null) || (data.length <= 0))
      return;
    LogUtils.d("PushResp", "unpacket");
    MessageBindChange bindChange = new MessageBindChange();
    JceInputStream inputStream = new JceInputStream(data);
    inputStream.setServerEncoding("UTF-8");
    try
    {
      // A payload that fails to decode is printed and dropped.
      bindChange.readFrom(inputStream);
    }
    catch (JceDecodeException e)
    {
      e.printStackTrace();
      return;
    }
    LogUtils.d("PushResp", "unpacket rsp:" + bindChange);
    // Only changeType 3 produces a notification; other bind changes are ignored.
    if ((bindChange == null) || (bindChange.changeType != 3))
      return;
    // Tapping the notification launches ActivityHandler.cachedClass with action device_logout.
    Intent intent = new Intent(ContextHolder.getAppContext(), ActivityHandler.cachedClass);
    intent.setAction("device_logout");
    PendingIntent pendingIntent = PendingIntent.getActivity(ContextHolder.getAppContext(), 0, intent, 0);
    NotificationBuilder builder = QBContext.getInstance().getService(INotify.class).createNotificationBuilder();
    builder.setWhen(System.currentTimeMillis());
    builder.setAutoCancel(true);
    builder.setOngoing(false);
    builder.setContentIntent(pendingIntent);
    builder.setLargeIcon(QBContext.getInstance().getService(INotify.class).getNotificationLargeIcon(ContextHolder.getAppContext()));
    builder.setSmallIcon(R.drawable.device_logout_notify_icon);
    String appName = ContextHolder.getAppContext().getString(R.string.app_name);
    String logoutText = ContextHolder.getAppContext().getString(R.string.device_logout_content);
    builder.setContentTitle(appName);
    builder.setTicker(logoutText);
    // The notification is posted under fixed id 93, just below the 94-plus-type ids used by share
    // notifications.
    builder.setContentText(logoutText);
    ((NotificationManager)ContextHolder.getAppContext().getSystemService("notification")).notify(93, builder.build());
  }

  /**
   * Acts on the extras of an opened share intent according to share_open_type, which is -1 when
   * the key is absent. Value 3 shows a connection-code dialog and 4 closes it. With an item list
   * present, 1 forwards the list to the framework and 2 stores it and shows it through
   * showShareItems; other values do nothing.
   */
  public void handleBundle(Bundle bundle)
  {
    int openType = bundle.getInt("share_open_type", -1);
    if (openType == 3)
    {
      final String uuid = bundle.getString("uuid");
      // A dialog already registered for this uuid is closed first, so a repeated request replaces
      // the old dialog instead of stacking a second one.
      if (this.dialogs.containsKey(uuid))
      {
        Dialog oldDialog = this.dialogs.get(uuid);
        if ((oldDialog != null) && (oldDialog.isShowing()))
          oldDialog.dismiss();
      }
      QbActivityBase activity = ActivityHandler.getInstance().getRecordActivity();
      // The dialog is attached to the recorded activity, and its button clicks go to the listener
      // set below.
      final AlertDialog2 dialog = new AlertDialog2(activity, "   ", "确定", 1, null, 0, null, 0, DialogConfig.Style.WHITE_WITHOUT_HEADER, true, (byte)101, -1, null, false);
      LinearLayout.LayoutParams centeredParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      // Gravity value 1 is CENTER_HORIZONTAL. The same params object is reused by the icon, the
      // code row and the tip text.
      centeredParams.gravity = 1;
      QBImageView iconView = new QBImageView(activity);
      iconView.setLayoutParams(centeredParams);
      iconView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.share_pc_connect_icon));
      dialog.addContent(iconView);
      QBTextView codeLabel = new QBTextView(activity);
      ViewGroup.LayoutParams codeLabelParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      codeLabel.setLayoutParams(codeLabelParams);
      codeLabel.setText("电脑验证码: ");
      codeLabel.setTextColor(ResourceUtils.getColor(R.color.share_code_text));
      codeLabel.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.d017));
      QBTextView codeView = new QBTextView(activity);
      ViewGroup.LayoutParams codeParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      codeView.setLayoutParams(codeParams);
      codeView.setText(bundle.getString("code"));
      codeView.setTextColor(ResourceUtils.getColor(R.color.share_code_text));
      codeView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.d021));
      QBLinearLayout codeLayout = new QBLinearLayout(activity);
      codeLayout.setGravity(Gravity.BOTTOM);
      codeLayout.setLayoutParams(centeredParams);
      codeLayout.setOrientation(LinearLayout.HORIZONTAL);
      // Both paddings read the same dimension, so the code row and the tip get equal top and side
      // padding and no bottom padding.
      int paddingTop = ResourceUtils.getDimensionPixelSize(R.dimen.d019);
      int paddingSide = ResourceUtils.getDimensionPixelSize(R.dimen.d019);
      codeLayout.setPadding(paddingSide, paddingTop, paddingSide, 0);
      codeLayout.addView(codeLabel);
      codeLayout.addView(codeView);
      dialog.addContent(codeLayout);
      QBTextView tipView = new QBTextView(activity);
      tipView.setLayoutParams(centeredParams);
      tipView.setText(bundle.getString("name") + "申请建立连接。\r\n" + "如果不是本人，请忽略此提示。");
      tipView.setGravity(Gravity.CENTER);
      tipView.setTextColor(ResourceUtils.getColor(R.color.share_tip_text));
      tipView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.d017));
      tipView.setPadding(paddingSide, paddingTop, paddingSide, 0);
      dialog.addContent(tipView);
      dialog.setButtonListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          // View ids 100 and 101 both close the dialog and log the same event; clicks from other
          // views are ignored.
          if ((view.getId() == 101) || (view.getId() == 100))
          {
            dialog.dismiss();
            StatManager.getInstance().statEvent("AHNG904");
          }
        }
      });
      // Registration on show and removal on dismiss keep the dialogs map in step with what is on
      // screen, whichever path closes the dialog.
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
      {
        public void onDismiss(DialogInterface dialogInterface)
        {
          dialogs.remove(uuid);
        }
      });
      dialog.setOnShowListener(new DialogInterface.OnShowListener()
      {
        public void onShow(DialogInterface dialogInterface)
        {
          dialogs.put(uuid, dialog);
        }
      });
      dialog.show();
      return;
    }
    // Closes the dialog for uuid if it is showing; its dismiss listener then removes the map
    // entry.
    if (openType == 4)
    {
      String uuid = bundle.getString("uuid");
      Dialog dialog = this.dialogs.get(uuid);
      if ((dialog != null) && (dialog.isShowing()))
        dialog.dismiss();
      return;
    }
    // ExtraUrlList must hold an ArrayList; when it is null, nothing further happens.
    ArrayList items = (ArrayList)bundle.getSerializable("ExtraUrlList");
    if (items != null)
    {
      int msgType = bundle.getInt("share_msg_type", -1);
      if (openType == 1)
      {
        if (items != null)
          QBContext.getInstance().getService(IFrameworkDelegate.class).handleMttMessage(61, msgType, 0, items, 0L);
        StatManager.getInstance().statEvent("N181");
        return;
      }
      if (openType == 2)
      {
        // Items are appended to their type buckets, and showShareItems receives the bucket of the
        // last stored item's type. The loop after that passes each non-null item's title to
        // checkUrlDataType.
        storeItems(items);
        List currentItems = getCurrentItems();
        QBContext.getInstance().getService(INotify.class).showShareItems(currentItems);
        StatManager.getInstance().statEvent("N178");
        for (int j = 0; j < items.size(); j++)
        {
          if (items.get(j) == null)
            continue;
          DeviceGroupBindController.checkUrlDataType(((ShareItem)items.get(j)).title, true);
        }
      }
    }
  }

  public List<ShareItem> getCurrentItems()
  {
    // Returns the stored bucket itself, or null when lastType is -1 or has no bucket.
    return (List)this.itemsByType.get(this.lastType);
  }

  /**
   * Picks the first non-empty bucket in the fixed order URL 0, image 4, video 2, file 5, makes it
   * current and returns it. For example, with only video and file items left, type 2 is chosen.
   * When every bucket is empty it returns null and leaves lastType unchanged.
   */
  public List<ShareItem> pollNextItems()
  {
    ArrayList urlItems = (ArrayList)this.itemsByType.get(0);
    if ((urlItems != null) && (urlItems.size() > 0))
    {
      this.lastType = 0;
      return urlItems;
    }
    ArrayList imageItems = (ArrayList)this.itemsByType.get(4);
    if ((imageItems != null) && (imageItems.size() > 0))
    {
      this.lastType = 4;
      return imageItems;
    }
    ArrayList videoItems = (ArrayList)this.itemsByType.get(2);
    if ((videoItems != null) && (videoItems.size() > 0))
    {
      this.lastType = 2;
      return videoItems;
    }
    ArrayList fileItems = (ArrayList)this.itemsByType.get(5);
    if ((fileItems != null) && (fileItems.size() > 0))
    {
      this.lastType = 5;
      return fileItems;
    }
    return null;
  }

  /**
   * Appends each item to the bucket for its type and sets lastType after every item, so lastType
   * ends as the last item's type. This holds even for a type that falls to default and has no
   * bucket; for example, items of types 0 then 4 leave lastType at 4.
   */
  public void storeItems(List<ShareItem> items)
  {
    for (ShareItem item : items)
    {
      switch (item.type)
      {
      case 0:
      {
        ArrayList urlItems = (ArrayList)this.itemsByType.get(0);
        if (urlItems == null)
        {
          urlItems = new ArrayList();
          this.itemsByType.put(0, urlItems);
        }
        urlItems.add(item);
        break;
      }
      case 2:
      {
        ArrayList videoItems = (ArrayList)this.itemsByType.get(2);
        if (videoItems == null)
        {
          videoItems = new ArrayList();
          this.itemsByType.put(2, videoItems);
        }
        videoItems.add(item);
        break;
      }
      case 4:
      {
        ArrayList imageItems = (ArrayList)this.itemsByType.get(4);
        if (imageItems == null)
        {
          imageItems = new ArrayList();
          this.itemsByType.put(4, imageItems);
        }
        imageItems.add(item);
        break;
      }
      case 5:
      {
        ArrayList fileItems = (ArrayList)this.itemsByType.get(5);
        if (fileItems == null)
        {
          fileItems = new ArrayList();
          this.itemsByType.put(5, fileItems);
        }
        fileItems.add(item);
        break;
      }
      default:
        break;
      }
      this.lastType = item.type;
    }
  }

  public void release()
  {
  }

  /**
   * Opens the items of one type: 0 in browser windows, 2 as a video, 4 in the image reader and 5
   * through the file flow, logging events for video and image. Other types do nothing.
   */
  public void dispatchByType(List<ShareItem> items, int type)
  {
    switch (type)
    {
    case 0:
      openUrlList(items);
      break;
    case 2:
      showVideoList(items);
      StatManager.getInstance().statEvent("N160");
      break;
    case 4:
      showImageList(items);
      StatManager.getInstance().statEvent("N161");
      break;
    case 5:
      openFileList(items);
      break;
    default:
      break;
    }
  }

  /**
   * Plays the last item's video from its stored position, and opens the page of every earlier item
   * with openType 15 after 200 ms. All those loads share the same delay. An empty list fails at
   * the first get, because the index is -1.
   */
  private void showVideoList(List<ShareItem> items)
  {
    ShareItem lastItem = items.get(-1 + items.size());
    H5VideoInfo videoInfo = new H5VideoInfo();
    videoInfo.mWebUrl = lastItem.url;
    videoInfo.mVideoUrl = lastItem.videoUrl;
    videoInfo.mWebTitle = lastItem.title;
    videoInfo.mPostion = lastItem.videoPosition;
    IVideoService videoService = QBContext.getInstance().getService(IVideoService.class);
    if (videoService != null)
      videoService.playVideo(videoInfo);
    for (int i = -2 + items.size(); i >= 0; i--)
    {
      final ShareItem item = items.get(i);
      // new Handler() binds to the calling thread's looper, so this method must run on a thread
      // that has one, such as the main thread.
      new Handler().postDelayed(new Runnable()
      {
        public void run()
        {
          ShareNotifyCenter.this.loadUrlInWindow(item, 15);
        }
      }
      , 200L);
    }
  }

  /**
   * Web URLs go to the file receiver one by one. The first item with a non-web URL opens the file
   * page on the share cache directory, and later non-web items are skipped.
   */
  private void openFileList(List<ShareItem> items)
  {
    boolean filePageOpened = false;
    for (int i = 0; i < items.size(); i++)
    {
      ShareItem item = items.get(i);
      if (UrlUtils.isWebUrl(item.url))
      {
        ShareFileController.getInstance().getFileReceiver().receive(item);
        continue;
      }
      if (filePageOpened)
        continue;
      // The flag is set before the service check, so if a service is missing no later item tries
      // to open the page again.
      filePageOpened = true;
      IFileManagerOpenParamFactory openParamFactory = QBContext.getInstance().getService(IFileManagerOpenParamFactory.class);
      IFilePageParamFactory pageParamFactory = QBContext.getInstance().getService(IFilePageParamFactory.class);
      IShare share = QBContext.getInstance().getService(IShare.class);
      if ((openParamFactory == null) || (pageParamFactory == null) || (share == null))
        continue;
      Bundle pageBundle = new Bundle();
      pageBundle.putString("key:filepath", share.getShareCacheDir(2).getAbsolutePath());
      pageBundle.putBoolean("key:animation", true);
      FilePageParam pageParam = pageParamFactory.createPageParam(3, pageBundle);
      pageParam.isFromShare = true;
      Bundle openBundle = openParamFactory.createOpenBundle(pageParam, true);
      openBundle.putInt("filefromwhere", 13);
      WindowRequest request = new WindowRequest("function/file").setWindowType(2).setExtra(openBundle).setNeedAnimation(true);
      QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(request);
    }
  }

  private void showImageList(List<ShareItem> items)
  {
    LinkedHashMap<String, Bitmap> imagesByUrl = new LinkedHashMap();
    // Keys are inserted from the last item back, so the last item sits first in the map. Duplicate
    // URLs collapse into one entry that keeps its first insertion position.
    for (int i = -1 + items.size(); i >= 0; i--)
    {
      imagesByUrl.put(items.get(i).url, null);
    }
    IImageReaderOpen imageReader = QBContext.getInstance().getService(IImageReaderOpen.class);
    if (imageReader != null)
      imageReader.openBitmapMapWithKey(imagesByUrl, 0, null);
  }

  /**
   * The last item loads at once with openType 60, and the others load with openType 15 after a
   * single shared 200 ms delay. An empty list does nothing.
   */
  private void openUrlList(List<ShareItem> items)
  {
    for (int i = -1 + items.size(); i >= 0; i--)
    {
      final ShareItem item = items.get(i);
      if (i == -1 + items.size())
        loadUrlInWindow(item, 60);
      else
        new Handler().postDelayed(new Runnable()
        {
          public void run()
          {
            ShareNotifyCenter.this.loadUrlInWindow(item, 15);
          }
        }
        , 200L);
    }
  }

  public int getLastType()
  {
    return this.lastType;
  }

  public void clearByType(int type)
  {
    // Hides the shared items and empties the bucket of that type; the empty bucket stays in
    // itemsByType for reuse.
    QBContext.getInstance().getService(INotify.class).hideShareItems();
    if (this.itemsByType.get(type) != null)
      ((ArrayList)this.itemsByType.get(type)).clear();
  }

  /**
   * Clears the current bucket, then 300 ms later shows the next non-empty bucket found by
   * pollNextItems. The returned value is lastType as it was at call time, since pollNextItems has
   * not run yet: clearing type 0 returns 0 even if images are shown next.
   */
  public int clearAndRefresh()
  {
    clearByType(this.lastType);
    new Handler().postDelayed(new Runnable()
    {
      public void run()
      {
        List nextItems = ShareNotifyCenter.getInstance().pollNextItems();
        if (nextItems != null)
          QBContext.getInstance().getService(INotify.class).showShareItems(nextItems);
      }
    }
    , 300L);
    return this.lastType;
  }

  /**
   * Opens item.url according to openType. Values 2 and 15 go through performLoad and yield a
   * window id. Value 33 loads with openType 1 plus an opentype extra, and 60 loads with openType 1
   * when the current window is the home page and 2 otherwise. Any other value loads nothing.
   */
  void loadUrlInWindow(ShareItem item, int openType)
  {
    String url = item.url;
    LogUtils.d("FastSpreadNotifyCenter", "doLoadUrlNew threadname:" + Thread.currentThread().getName());
    BrowserWindowManager windowManager = BrowserWindowManager.getInstance();
    int windowId;
    if ((openType == 2) || (openType == 15))
    {
      // openType can only be 2 or 15 here, so the conditional passes the same value through.
      windowId = new WindowRequest(url).setOpenType(openType != 15 ? 2 : 15).setFromWhere((byte)27).setExtra((Bundle)null).performLoad();
    }
    else if (openType == 33)
    {
      Bundle extras = null;
      if (extras == null)
        extras = new Bundle();
      extras.putInt("opentype", 33);
      windowId = new WindowRequest(url).setOpenType(1).setFromWhere((byte)27).setExtra(extras).performLoad();
    }
    else if (openType == 60)
    {
      if ((windowManager.getBrowserWindow() != null) && (windowManager.getBrowserWindow().isHomePage()))
        new WindowRequest(url).setOpenType(1).setFromWhere((byte)27).setExtra((Bundle)null).load();
      else
        new WindowRequest(url).setOpenType(2).setFromWhere((byte)27).setExtra((Bundle)null).load();
      // load() returns no window id, so the shared video time is not applied on this path.
      windowId = -1;
    }
    else
    {
      windowId = -1;
    }
    LogUtils.d("videotime", "windownId:" + windowId);
    // The video position is applied only when a window id is known and videoPosition is not -1.
    // Items loaded with openType 60, such as openUrlList's first item, never get it.
    if ((item.videoPosition == -1) || (windowId == -1))
      return;
    PageFrame pageFrame = BrowserWindowManager.getInstance().getPageFrameById(windowId);
    if (pageFrame == null)
      return;
    pageFrame.setSharedVideoTime(item.videoPosition);
  }

  @SuppressLint({"HandlerLeak"})
  private class NotifyHandler extends Handler
  {
    public NotifyHandler(Looper looper)
    {
      super(looper);
    }

    public void handleMessage(Message msg)
    {
      super.handleMessage(msg);
      switch (msg.what)
      {
      case 1:
        if (msg.obj instanceof ShareItem)
        {
          ShareItem item = (ShareItem)msg.obj;
          switch (item.type)
          {
          case 0:
          case 2:
          case 4:
          case 5:
            // An openType of 1 or 2 posts a one-off notification and fills a bundle. An openType
            // of 0 adds the item to pendingItems and notifies with all pending items of this type.
            int openType = processItem(item, false);
            if ((openType == 1) || (openType == 2))
            {
              ShareNotifyCenter.this.showNotifyOnce(item.deviceName, item.title, item.url, item.type);
              ArrayList singleItem = new ArrayList();
              singleItem.add(item);
              ShareNotifyCenter.this.sendNotifyBundle(singleItem, item.type, openType);
              break;
            }
            if (openType == 0)
            {
              pendingItems.add(item);
              dispatchList(pendingItems, item.type, openType);
            }
            break;
          default:
            break;
          }
        }
        break;
      case 2:
      {
        // For what 2, obj must be a List of CommMsg; each message is parsed and appended to
        // pendingItems.
        List msgs = (List)msg.obj;
        ArrayList items = new ArrayList();
        for (CommMsg commMsg : (List<CommMsg>)msgs)
        {
          items.add(ShareNotifyCenter.this.parseMessage(commMsg));
        }
        pendingItems.addAll(items);
        ShareItem localShareItem2 = null;
        // processItem is called with no item and true; its result of 0 sends every type in
        // pendingItems to the notification bar.
        int openType = processItem(localShareItem2, true);
        dispatchList(pendingItems, -1, openType);
        break;
      }
      default:
        break;
      }
    }

    // Splits the items by message type and forwards the requested type, or every type for -1
    private void dispatchList(List<ShareItem> items, int msgType, int openType)
    {
      ArrayList urlItems = new ArrayList();
      ArrayList imageItems = new ArrayList();
      ArrayList videoItems = new ArrayList();
      ArrayList fileItems = new ArrayList();
      for (ShareItem item : items)
      {
        switch (item.type)
        {
        case 0:
          urlItems.add(item);
          break;
        case 2:
          videoItems.add(item);
          break;
        case 4:
          imageItems.add(item);
          break;
        case 5:
          fileItems.add(item);
          break;
        default:
          break;
        }
      }
      // For -1, each non-empty group goes out as its own notification, in the order URL, image,
      // video, file.
      if (msgType == -1)
      {
        if (urlItems.size() > 0)
          sendList(urlItems, 0, openType);
        if (imageItems.size() > 0)
          sendList(imageItems, 4, openType);
        if (videoItems.size() > 0)
          sendList(videoItems, 2, openType);
        if (fileItems.size() > 0)
          sendList(fileItems, 5, openType);
        return;
      }
      if (msgType == 0)
      {
        if (urlItems.size() > 0)
          sendList(urlItems, 0, openType);
        return;
      }
      if (msgType == 4)
      {
        if (imageItems.size() > 0)
          sendList(imageItems, 4, openType);
        return;
      }
      if (msgType == 2)
      {
        if (videoItems.size() > 0)
          sendList(videoItems, 2, openType);
        return;
      }
      // The file group is sent only for msgType 5; any other unmatched type sends nothing.
      if ((msgType != 5) || (fileItems.size() <= 0))
        return;
      sendList(fileItems, 5, openType);
    }

    // openType 0 posts to the notification bar and 2 fills a bundle; any other value drops the
    // list.
    private void sendList(List<ShareItem> items, int msgType, int openType)
    {
      if (openType == 0)
        ShareNotifyCenter.this.sendToNotifyBar(items, msgType);
      else if (openType == 2)
        ShareNotifyCenter.this.sendNotifyBundle(items, msgType, openType);
    }
  }
}
