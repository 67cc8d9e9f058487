package com.tencent.mtt.base.notification.facade;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.tencent.mtt.browser.push.facade.TipsNotifyData;

import java.util.List;

import MTT.CommMsg;

/**
 * The browser's notices: system notifications, tips, heads-up and desktop tips, and the views
 * shown over the page (by event id).
 */
public interface INotify {
    /** The notification id of the share card. */
    int SHARE_CARD_NOTIFY_ID = 98;

    enum HeadsUpType {
        HEADSUP_DURING_AUTO_DISMISS, HEADSUP_DURING_PERMANENT
    }

    enum HeadsupMode {
        HEADSUP_DURING_AUTO_DISMISS, HEADSUP_DURING_PERMANENT
    }

    NotificationBuilder createNotificationBuilder();

    NotificationBuilder createBuilder();

    Notification buildNotification(Context context, int smallIcon, Bitmap largeIcon, String ticker, String title, String text,
                                   PendingIntent contentIntent, boolean ongoing, boolean autoCancel, RemoteViews content,
                                   PendingIntent deleteIntent, Bitmap bigPicture, String subText);

    Notification createNotification(Context context, int smallIcon, Bitmap largeIcon, String ticker, String title, String text,
                                    PendingIntent contentIntent, boolean ongoing, boolean autoCancel, RemoteViews content,
                                    PendingIntent deleteIntent, Bitmap bigPicture, String subText);

    void prepareNotification(Notification notification, String key);

    int nextNotificationId();

    int getNotifyId();

    int getNotificationId();

    void registerNotificationId(int id);

    void addNotificationId(int id);

    void removeNotificationId(int id);

    void cancelNotification(Context context, int id);

    Bitmap getNotificationLargeIcon(Context context);

    Bitmap getLargeIcon(Context context);

    Bitmap getDefaultLargeIcon(Context context);

    Bitmap getDefaultIcon(Context context);

    Bitmap getAppIcon(Context context);

    void showShareItems(List items);

    void hideShareItems();

    void showShareNotification(List items);

    void prepareRecoverTip();

    void showRecoverTip(long delay);

    boolean isTipsShowing(int type);

    void showTips(TipsNotifyData data);

    void handlePushNotify(CommMsg msg, int appId, int msgId);

    void showDesktopTip(Drawable largeIcon, Drawable smallIcon, String title, DesktopTipCallback callback);

    boolean isHeadsupAllowed();

    void showHeadsUp(String url, Drawable iconBg, Drawable icon, String title, String content, Object extra,
                     IHeadsUpCallback callback, HeadsUpType type, int priority);

    void showHeadsup(String url, Drawable iconBg, Drawable icon, String title, String content, Object extra,
                     HeadsupCallback callback, HeadsupMode mode, int priority, int showMillis);

    void requestPermission(PermissionRequest request);

    void refreshNotifyBar(boolean force);

    void refreshPushSetting(Context context);

    void setNeedHidden(boolean hidden);

    void showCopiedNotify(String url);

    void showNotify(String message, String folder, String fileName, boolean longTime);

    /** A plain notice; headsUp asks for it to show over the screen as well. */
    void showNotification(String title, String text, boolean headsUp);

    /** A notice of a file in folder, as showNotify. */
    void showFileNotification(String title, String folder, String fileName, boolean longTime);

    void showSavedNotify(String message, String folder, String fileName, boolean longTime);

    void show(ViewGroup view);

    void cancel(int eventId);

    void hideByEvent(int eventId);
}
